/*
 * Starts one local backend for the whole JVM and points the app at it, then offers the shared
 * steps tests rely on. These steps log in or register through the backend's HTTP API and store the
 * account and token as the app does. They also drive views and pickers, and wait for asynchronous
 * answers by idling the main looper. Most waits poll Robolectric shadows (toasts, dialogs, started
 * intents) until a condition holds or ten seconds pass. The login helpers must run before any call
 * that needs the saved token.
 */
package com.jalleto.earthnanny;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.util.CookieUtils;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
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
    /**
     * The account that login() uses; tests also expect PHONE to appear as the referrer code.
     */
    protected static final String PHONE = "13800138000", PWD = "123456";
    protected static final BackendServer server;

    static {
        // Port 0 lets the backend take any free port, and the static block runs once before any
        // subclass test.
        server = BackendServer.start(0);
        // Must be set before the app first reads earthnanny.host, which is why it is done here and
        // not per test.
        System.setProperty("earthnanny.host", "http://127.0.0.1:" + server.port() + "/");
    }

    /** Idles the main looper until the condition holds: Ion answers on its own threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        // Ten-second deadline shared by every waiting helper.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs the work posted to the main thread, such as Ion callbacks, so their effects
                // are visible before the check.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                // fail throws an AssertionError, which is not an Exception, so it passes the catch
                // below unchanged.
                if (System.currentTimeMillis() > end) fail("timed out");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition and interruptions of the sleep both become test
            // failures.
            throw new AssertionError(e);
        }
    }

    /** Waits for a toast and gives its text. */
    protected static String toast() {
        // The latest toast stays set until ShadowToast.reset, so this returns at once if an
        // earlier toast exists; refusal resets first for that reason.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in at the backend as LoginActivity does and keeps the account and token the same way. */
    protected static User login(String phone, String pwd) {
        // A one-element array lets the private call hand back its connection, so the Set-Cookie
        // header can be read.
        HttpURLConnection[] c = new HttpURLConnection[1];
        JsonObject body = call("api/Account/login", "UserName=" + phone + "&UserPwd=" + pwd, c);
        // The user is the first element of the result array in the login reply.
        User u = new Gson().fromJson(body.getAsJsonArray("result").get(0), User.class);
        u.localPwd = pwd;
        AccountData.saveAccount(RuntimeEnvironment.getApplication(), u);
        // Saves the value of the first cookie in Set-Cookie; call sends it later as the
        // Authorization header.
        CookieUtils.saveLocalCookie(RuntimeEnvironment.getApplication(),
                HttpCookie.parse(c[0].getHeaderField("Set-Cookie")).get(0).getValue());
        return u;
    }

    protected static User login() {
        return login(PHONE, PWD);
    }

    protected static String server(String path) {
        return "http://127.0.0.1:" + server.port() + "/" + path;
    }

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity a) {
        // Each call takes the next recorded intent off the shadow's queue, so repeated calls
        // return successive starts.
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Idles after the click, so work the handler posts has run before the test looks.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone number the backend does not know yet. */
    protected static String newPhone() {
        String phone;
        while (server.user(phone = String.format("13%09d", new Random().nextInt(1000000000))) != null) ;
        return phone;
    }

    /** Registers a user of the test's own (password PWD) through the backend's API and logs it in. */
    protected static User newUser() {
        String phone = newPhone();
        // Must precede Register, because smsCode reads the code the backend issued for this phone.
        call("api/Account/SendSMS", "=" + phone);
        call("api/Account/Register", "UserName=" + phone + "&UserPwd=" + PWD + "&smsKey=" + server.smsCode(phone));
        return login(phone, PWD);
    }

    /** Sends a form (null: a GET) to the backend with the saved token and gives the answer. */
    protected static JsonObject call(String path, String form) {
        return call(path, form, new HttpURLConnection[1]);
    }

    /** The same, leaving the connection in c[0] for its headers. */
    private static JsonObject call(String path, String form, HttpURLConnection[] c) {
        try {
            c[0] = (HttpURLConnection) new URL(server(path)).openConnection();
            // Sends the saved cookie on every request, including calls made before any login.
            c[0].setRequestProperty("Authorization", CookieUtils.getLocalCookie(RuntimeEnvironment.getApplication()));
            // A null form leaves the request as a GET; a non-null one turns on output, which makes
            // it a POST.
            if (form != null) {
                c[0].setDoOutput(true);
                try (OutputStream out = c[0].getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // An error status makes getInputStream throw, which the catch turns into a test
            // failure.
            return JsonParser.parseReader(new InputStreamReader(c[0].getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Publishes a demand (which others may grab) as the user logged in; gives its id. */
    protected static String publish(String title) {
        try {
            JsonObject r = call("api/products/post", "type=1&category=c7&title=" + URLEncoder.encode(title, "UTF-8"));
            // The new post's id is pid in the first element of result.
            return r.getAsJsonArray("result").get(0).getAsJsonObject().get("pid").getAsString();
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Deletes a post of the user logged in, so that the shared lists are as they were. */
    protected static void unpublish(String pid) {
        // Null form, so the delete is sent as a GET.
        call("api/Products/Delete/" + pid, null);
    }

    /** Gives the GPS this last known fix. */
    protected static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        LocationManager m = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider's last known fix is set; other providers keep what they had.
        shadowOf(m).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Waits until no request of the app is loading (each shows a progress dialog meanwhile). */
    protected static void settle() {
        waitFor(() -> {
            // Any ProgressDialog still showing means a request is in flight.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    protected static void toastIs(String text) {
        // Keeps polling until the latest toast's text matches, so an earlier different toast does
        // not end the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the button and gives the toast that answers it. */
    protected static String refusal(Activity a, int button) {
        // Clears earlier toasts, so toast() waits for the one this click causes.
        ShadowToast.reset();
        click(a, button);
        return toast();
    }

    /** Waits for an alert dialog other than the given one and gives it. */
    protected static AlertDialog dialog(Dialog old) {
        // Compares old by identity and also requires it to be showing, so a dismissed or earlier
        // dialog is not returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != old
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog d) {
        // android.R.id.message is the view in which an AlertDialog shows its message.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Scrolls the picker to a value as a user would: the value changes and its listener hears of it. */
    protected static void pick(NumberPicker p, int value) {
        int old = p.getValue();
        // setValue does not call the change listener, so the listener is called by hand below with
        // the old and new values.
        p.setValue(value);
        NumberPicker.OnValueChangeListener l = shadowOf(p).getOnValueChangeListener();
        // For the location selector, picking a province this way reloads the city picker and
        // resets it to 0.
        if (l != null) l.onValueChange(p, old, value);
    }

    /** Picks a province and one of its cities in the location selector that the button opens. */
    protected static void pickPlace(Activity a, int button, int province, int city) {
        click(a, button);
        // The location selector builds a framework AlertDialog, not the support one imported
        // above.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The province is picked first, because changing it replaces the city list and resets the
        // city.
        pick(d.findViewById(R.id.wv_province), province);
        pick(d.findViewById(R.id.wv_city), city);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits out any request the confirmed location starts.
        settle();
    }

    /** Pulls the list down from its top and lets go, as a user pulling to refresh does. */
    protected static void pull(ListView lv) {
        // Down at y 0, a move to y 400, then up at y 400, all at x 10 with a downTime of 0.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            lv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), e[0], 10, e[1], 0));
        }
    }

    /** Scrolls the list on at once, as a fling still under way does, before any answer is let in. */
    protected static void scroll(ListView lv) {
        // Moves the list by one full visible height in a single step.
        lv.scrollListBy(lv.getHeight());
    }

    /** Row i as the list's adapter draws it. */
    protected static View row(ListView lv, int i) {
        // Adapter positions count header views, so i = 0 is the first data row.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
