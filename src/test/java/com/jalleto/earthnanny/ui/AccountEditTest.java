/*
 * Tests the account screens against the shared backend, each with a newly registered user or the
 * fixed one. They check that profile edits, including a region from the location selector, reach
 * the backend, and that password changes go through or are refused. They also cover the settings
 * list (update check, cache clearing, navigation) and the share text. The helpers build a fresh
 * activity for each case, and confirm idles the looper, because dialog callbacks are posted.
 */
package com.jalleto.earthnanny.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.ui.activity.EditUserDataActivity;
import com.jalleto.earthnanny.ui.activity.LeaveMSGActivity;
import com.jalleto.earthnanny.ui.activity.LoginActivity;
import com.jalleto.earthnanny.ui.activity.PasswordActivity;
import com.jalleto.earthnanny.ui.activity.SettingActivity;
import com.jalleto.earthnanny.ui.activity.ShareSActivity;
import com.jalleto.earthnanny.ui.fragment.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountEditTest extends BackendTest {
    @Test
    public void editsProfileWithRegionFromSelector() {
        String phone = newUser().UserName;
        EditUserDataActivity a = Robolectric.buildActivity(EditUserDataActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        // Item 1 is the name row; clicking it opens a support AlertDialog with an edit field.
        list.performItemClick(null, 1, 1);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.searchC)).setText("王农");
        confirm(name);
        assertEquals("姓名:王农", list.getAdapter().getItem(1));

        list.performItemClick(null, 6, 6);
        Dialog region = ShadowDialog.getLatestDialog();
        // Province 15 with city 1 gives 山东省青岛 through the selector's join of the two labels.
        pick(region.findViewById(com.mimefen.dateselector.R.id.wv_province), 15);
        pick(region.findViewById(com.mimefen.dateselector.R.id.wv_city), 1);
        confirm(region);
        assertEquals("地区:山东省青岛", list.getAdapter().getItem(6));

        click(a, R.id.btn_commit);
        // Commit is asynchronous, so this waits for the backend's address before the name is
        // checked.
        waitFor(() -> "山东省青岛".equals(server.user(phone).get("Addr").getAsString()));
        assertEquals("王农", server.user(phone).get("NickName").getAsString());
        // The result code tells the user page to refresh.
        assertEquals(UserFragment.Refresh, shadowOf(a).getResultCode());
    }

    @Test
    public void changesPasswordAndLogsInAgain() {
        String phone = newUser().UserName;
        PasswordActivity a = password(PWD, "newpass1", "newpass1");
        // A finishing activity marks a successful change.
        waitFor(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(UserFragment.KILLME, shadowOf(a).getResultCode());
        // The locally stored password is updated too, not just the backend's.
        assertEquals("newpass1", AccountData.loadAccount(a).localPwd);
        assertEquals("newpass1", server.user(phone).get("UserPwd").getAsString());
    }

    @Test
    public void refusesWrongOldShortLongOrUnmatchedPassword() {
        String phone = newUser().UserName;
        // Each case is old password, new, repeat, and the expected toast: 5 characters is too
        // short, 15 is too long, and the last pair differs.
        String[][] cases = {{"wrong1", "newpass1", "newpass1", "原密码输入错误..."},
                {PWD, "12345", "12345", "请输入6位-14位长度的密码"},
                {PWD, "123456789012345", "123456789012345", "请输入6位-14位长度的密码"},
                {PWD, "newpass1", "newpass2", "输入的密码不一致..."}};
        for (String[] c : cases) {
            PasswordActivity a = password(c[0], c[1], c[2]);
            // Read straight after the click with no wait, since these checks are expected to toast
            // before any request.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        // None of the refused attempts changed the stored password.
        assertEquals(PWD, server.user(phone).get("UserPwd").getAsString());
    }

    @Test
    public void settingsChecksVersionClearsCacheAndOpensItems() throws Exception {
        login();
        // Position 0 starts the update check, whose dialog is a framework AlertDialog.
        SettingActivity a = setting(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The backend reports a versionCode higher than the installed one, so the new-version
        // dialog appears.
        assertEquals("发现新版本 1.09beta", shadowOf(update).getTitle().toString());
        confirm(update);
        // The positive button views the apkUrl, which is an address on the test backend.
        assertEquals(server("download/earthnanny-1.09.apk"), started(a).getDataString());

        File cached = new File(a.getCacheDir(), "page.tmp");
        // Puts a file in the cache so that the clear at position 3 can be seen to delete it.
        assertTrue(cached.createNewFile());
        ((ListView) a.findViewById(R.id.listview)).performItemClick(null, 3, 3);
        assertEquals("清除完成...", toast());
        assertFalse(cached.exists());

        // Indexed by list position; the nulls fill positions 0 and 3, which this loop does not
        // open.
        Class<?>[] opens = {null, ShareSActivity.class, LeaveMSGActivity.class, null, LoginActivity.class};
        for (int i : new int[]{1, 2, 4}) {
            SettingActivity s = setting(i);
            waitFor(s::isFinishing);
            assertEquals(opens[i].getName(), started(s).getComponent().getClassName());
            // Position 4 also sets the result that ends the user page.
            if (i == 4) assertEquals(UserFragment.KILLME, shadowOf(s).getResultCode());
        }
    }

    @Test
    public void sharesReferrerText() {
        login();
        ShareSActivity a = Robolectric.buildActivity(ShareSActivity.class).setup().get();
        String text = text(a, R.id.text_share);
        // The share text carries the logged-in phone as the referrer code.
        assertTrue(text.contains("推荐码" + PHONE));
        click(a, R.id.btn_share);
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Fills the three password fields and clicks commit on a new activity; the caller checks the
     * outcome.
     */
    private static PasswordActivity password(String old, String pwd, String pwd2) {
        PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        type(a, R.id.edit_password_old, old);
        type(a, R.id.edit_password, pwd);
        type(a, R.id.edit_password2, pwd2);
        click(a, R.id.btn_commit);
        return a;
    }

    private static SettingActivity setting(int position) {
        // A new activity for each position, so the started intents and results of one click stay
        // separate.
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ListView) a.findViewById(R.id.listview)).performItemClick(null, position, position);
        return a;
    }

    /** Taps the dialog's positive button; its callback comes from a posted message. */
    private static void confirm(Dialog d) {
        // Support and framework AlertDialog share no getButton type, so each is cast on its own;
        // the location selector gives the framework one.
        View button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        // The button's listener is delivered through a posted message, so idling makes it run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
