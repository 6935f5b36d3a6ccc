/*
 * Covers registration by phone and SMS code. The code is read from the test backend, and the form
 * is filled through fill(). A successful registration is followed by an automatic login, which the
 * tests check in the stored account, the cookie and the backend row. One test makes that login
 * fail by changing the password before the success dialog is dismissed. Another walks the form's
 * checks in the order it applies them.
 */
package com.jalleto.earthnanny.ui;

import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.ui.activity.HomeActivity;
import com.jalleto.earthnanny.ui.activity.RegistActivity;
import com.jalleto.earthnanny.util.CookieUtils;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegistTest extends BackendTest {
    @Test
    public void registersWithSmsCodeAndLogsStraightIn() {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String phone = newPhone();
        type(a, R.id.edit_phone, phone);
        click(a, R.id.btn_yanzheng);
        assertEquals("短信验证码已发送至您的手机...", toast());
        // The code the backend sent to this phone is typed, along with matching passwords and the
        // agreement ticked.
        fill(a, "abc1234", "abc1234", server.smsCode(phone), true);
        click(a, R.id.btn_regist);
        // Confirming the success dialog starts the login. Once it succeeds, the screen finishes
        // and opens the home screen.
        ok(dialog(null));
        waitFor(() -> a.isFinishing());
        assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(AccountData.isLogin(a));
        assertEquals(phone, AccountData.loadAccount(a).UserName);
        assertFalse(CookieUtils.getLocalCookie(a).isEmpty());
        // The backend keeps the password exactly as typed.
        assertEquals("abc1234", server.user(phone).get("UserPwd").getAsString());
    }

    @Test
    public void refusedStraightLoginIsReported() throws Exception {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String phone = newPhone();
        type(a, R.id.edit_phone, phone);
        click(a, R.id.btn_yanzheng);
        toast();
        fill(a, PWD, PWD, server.smsCode(phone), true);
        click(a, R.id.btn_regist);
        AlertDialog d = dialog(null);
        // Before the dialog is confirmed, the account logs in and changes its password, so the
        // automatic login with PWD fails.
        login(phone, PWD);
        Ion.with(a).load(APIs.apiUpdate).setBodyParameter("UserPwd", "abc1234").asString().get(); // changed on another phone
        ok(d);
        toastIs("出错啦...");
        // On failure the error toast shows and the screen stays open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void refusesEachCheck() {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String phone = newPhone();
        // A ten-digit number is refused by both buttons with the same message.
        type(a, R.id.edit_phone, "1390013900");
        assertEquals("请输入11位手机号码", refusal(a, R.id.btn_yanzheng));
        assertEquals("请输入11位手机号码", refusal(a, R.id.btn_regist));
        type(a, R.id.edit_phone, PHONE);
        // A number that already has an account is refused before any code is sent.
        assertEquals("此用户已存在", refusal(a, R.id.btn_yanzheng));
        type(a, R.id.edit_phone, phone);
        // The checks run in this order: password length 6 to 14, code present, passwords equal,
        // agreement ticked, then the code itself. Each fill() below passes the earlier checks and
        // fails only the next one.
        fill(a, "12345", "12345", "123456", true);
        assertEquals("请输入6位-14位长度的密码", refusal(a, R.id.btn_regist));
        fill(a, "123456", "123456", "", true);
        assertEquals("请输入验证码", refusal(a, R.id.btn_regist));
        fill(a, "123456", "1234567", "123456", true);
        assertEquals("输入的密码不一致...", refusal(a, R.id.btn_regist));
        fill(a, "123456", "123456", "123456", false);
        assertEquals("请同意并愿意接受《地保姆》用户协议", refusal(a, R.id.btn_regist));
        fill(a, "123456", "123456", "123456", true);
        // A well-formed but wrong code is refused by the backend, and no user row is created for
        // the phone.
        assertEquals("验证码错误", refusal(a, R.id.btn_regist));
        assertNull(server.user(phone));
    }

    /**
     * Sets both password fields, the code and the agreement box in one step. Every call sets all
     * four, so no value carries over from an earlier call.
     */
    private static void fill(RegistActivity a, String pwd, String pwd2, String code, boolean agree) {
        type(a, R.id.edit_password, pwd);
        type(a, R.id.edit_password2, pwd2);
        type(a, R.id.edit_yanzheng, code);
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(agree);
    }
}
