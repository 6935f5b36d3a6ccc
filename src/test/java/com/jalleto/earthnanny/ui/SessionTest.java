/*
 * Runs the app's session flows in Robolectric: each test builds activities, acts on their views,
 * then checks the intent an activity started, the dialog shown or the latest toast, using helpers
 * from BackendTest. The flows are launch through HomeActivity to LoginActivity, the two-step
 * forgotten-password screen, an expired session sending the user back to login, and SimpleIon's
 * split between parsed data and toasted errors. request() turns SimpleIon's asynchronous callback
 * into a return value by waiting for either the callback or a toast.
 */
package com.jalleto.earthnanny.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.google.gson.reflect.TypeToken;
import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.Category;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.ui.activity.ForgetPWDActivity;
import com.jalleto.earthnanny.ui.activity.HomeActivity;
import com.jalleto.earthnanny.ui.activity.ListMSGActivity;
import com.jalleto.earthnanny.ui.activity.LoginActivity;
import com.jalleto.earthnanny.ui.activity.test.TestActivity;
import com.jalleto.earthnanny.util.CookieUtils;
import com.jalleto.earthnanny.util.SimpleIon;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends BackendTest {
    /**
     * The launcher intent must name TestActivity, which leads on to HomeActivity. Built before
     * login(), HomeActivity starts LoginActivity and finishes itself. Rebuilt from the same intent
     * after login(), it must stay open, so login() has to sit between the two builds.
     */
    @Test
    public void launcherOpensHomeOrLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalleto.earthnanny");
        assertEquals(TestActivity.class.getName(), launch.getComponent().getClassName());
        Activity test = Robolectric.buildActivity(TestActivity.class, launch).setup().get();
        Intent home = started(test);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Activity out = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals(LoginActivity.class.getName(), started(out).getComponent().getClassName());
        assertTrue(out.isFinishing());
        login();
        assertFalse(Robolectric.buildActivity(HomeActivity.class, home).setup().get().isFinishing());
    }

    /**
     * Both forgot-password steps live in one ForgetPWDActivity: btn_next only swaps the toolbar
     * title to the new-password step, and btn_commit ends in a toast saying the feature is not
     * open yet.
     */
    @Test
    public void forgotPasswordEndsInNotYetOpen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.text_forget);
        Activity a = Robolectric.buildActivity(ForgetPWDActivity.class, started(login)).setup().get();
        assertEquals("忘记密码", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        click(a, R.id.btn_next);
        assertEquals("设置新密码", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        click(a, R.id.btn_commit);
        assertEquals("此功能因特殊原因暂未开放，下个版本开放...", toast());
    }

    /**
     * Logs in, then replaces the local cookie with the value "expired" and empties Ion's store,
     * and expects ListMSGActivity to raise the expired-login dialog, whose OK must lead to
     * LoginActivity.
     */
    @Test
    public void expiredSessionAsksToLogInAgain() {
        login();
        CookieUtils.saveLocalCookie(RuntimeEnvironment.getApplication(), "expired");
        // Ion's cookie store lives as long as the run: drop sessions that other tests left there
        CookieUtils.clearCookie(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(ListMSGActivity.class).setup().get();
        AlertDialog d = dialog(null);
        assertEquals("登录已过期，请重新登录", message(d));
        ok(d);
        // Idling runs whatever the OK click left queued on the main thread, so the LoginActivity
        // start is in place before started(a) reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
    }

    /**
     * The category list arrives as parsed Category objects, one per row the server holds. An
     * unknown product leaves the result null and toasts the server's not-found text. The logout
     * URL also leaves it null, with the generic error toast.
     */
    @Test
    public void simpleIonUnwrapsCodeOneAndToastsTheRest() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] got = request(a, APIs.apiGetCategory);
        assertEquals(server.rows("categories").size(), ((List<?>) got[0]).size());
        assertTrue(((List<?>) got[0]).get(0) instanceof Category);
        assertNull(request(a, APIs.apiProductsGet + "none")[0]);
        assertEquals("信息不存在", toast());
        assertNull(request(a, APIs.apiLoginOut)[0]);
        assertEquals("出错啦......", toast());
    }

    /** Runs one SimpleIon request; gives what its callback got, once it called back or toasted. */
    private static Object[] request(Activity a, String url) {
        // A one-slot array, because the lambda can only capture effectively final locals and must
        // still hand the result back.
        Object[] got = new Object[1];
        // Clears the latest toast, so a toast from an earlier request cannot end the wait at once.
        ShadowToast.reset();
        SimpleIon.createRequestFuture(a, Ion.with(a).load(url).as(new TypeToken<DataResult<Category>>() {
        }), result -> got[0] = result);
        // got[0] stays null unless the callback received a value, so a null return means only a
        // toast ended the wait.
        waitFor(() -> got[0] != null || ShadowToast.getLatestToast() != null);
        return got;
    }
}
