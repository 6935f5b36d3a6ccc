package com.jalleto.earthnanny;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.util.CookieUtils;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: one backend stand-in for the whole run, the app pointed at it through
 * earthnanny.host, and the steps that many tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected static final String PHONE = "13800138000", PWD = "123456";
    protected static final BackendServer server;

    static {
        server = BackendServer.start(0);
        System.setProperty("earthnanny.host", "http://127.0.0.1:" + server.port() + "/");
    }

    /** Idles the main looper until the condition holds: Ion answers on its own threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a toast and gives its text. */
    protected static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in at the backend as LoginActivity does and keeps the account and token the same way. */
    protected static User login(String phone, String pwd) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server("api/Account/login")).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("UserName=" + phone + "&UserPwd=" + pwd).getBytes(StandardCharsets.UTF_8));
            }
            JsonObject body = new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
            User u = new Gson().fromJson(body.getAsJsonArray("result").get(0), User.class);
            u.localPwd = pwd;
            AccountData.saveAccount(RuntimeEnvironment.getApplication(), u);
            CookieUtils.saveLocalCookie(RuntimeEnvironment.getApplication(),
                    HttpCookie.parse(c.getHeaderField("Set-Cookie")).get(0).getValue());
            return u;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static User login() {
        return login(PHONE, PWD);
    }

    protected static String server(String path) {
        return "http://127.0.0.1:" + server.port() + "/" + path;
    }

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
