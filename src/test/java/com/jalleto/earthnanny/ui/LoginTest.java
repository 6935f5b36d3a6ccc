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
import static org.junit.Assert.assertTrue;

public class LoginTest extends BackendTest {
    @Test
    public void logsInAndOpensHome() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edit_phone, PHONE);
        type(a, R.id.edit_password, PWD);
        click(a, R.id.btn_login);
        waitFor(() -> a.isFinishing());
        Intent next = started(a);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountData.isLogin(a));
        assertEquals("张农", AccountData.loadAccount(a).NickName);
    }
}
