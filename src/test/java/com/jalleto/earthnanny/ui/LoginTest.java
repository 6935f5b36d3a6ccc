/*
 * Drives the login screen under Robolectric against the test backend that BackendTest provides. A
 * valid phone and password must finish the screen, start the home screen and store the logged-in
 * account. A short phone, a short password or a wrong password must each yield a refusal message,
 * leave the screen open and store no login.
 */
package com.jalleto.earthnanny.ui;

import android.content.Intent;

import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.ui.activity.HomeActivity;
import com.jalleto.earthnanny.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends BackendTest {
    @Test
    public void logsInAndOpensHome() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edit_phone, PHONE);
        type(a, R.id.edit_password, PWD);
        click(a, R.id.btn_login);
        // The backend answers asynchronously, so the started intent is read only after the
        // activity begins finishing.
        waitFor(() -> a.isFinishing());
        Intent next = started(a);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountData.isLogin(a));
        assertEquals("张农", AccountData.loadAccount(a).NickName);
    }

    @Test
    public void refusesBadPhonePasswordLengthAndWrongPassword() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone here has ten digits, so it is refused before any password check.
        assertEquals("请输入11位手机号码", refusal(a, "1380013800", PWD));
        // Five characters is below the six-character minimum in the message.
        assertEquals("请输入6位-14位长度的密码", refusal(a, PHONE, "12345"));
        assertEquals("用户名或密码错误", refusal(a, PHONE, "654321"));
        assertFalse(a.isFinishing());
        assertFalse(AccountData.isLogin(a));
    }

    /**
     * Fills both fields, then taps login through the inherited refusal(activity, button) helper
     * and returns the refusal text it reports, so each case in the test above can be one
     * assertion.
     */
    private static String refusal(LoginActivity a, String phone, String pwd) {
        type(a, R.id.edit_phone, phone);
        type(a, R.id.edit_password, pwd);
        return refusal(a, R.id.btn_login);
    }
}
