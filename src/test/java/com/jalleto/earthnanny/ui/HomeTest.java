/*
 * Tests the home activity with the shared backend: ad slider and its link, the grid's targets, and
 * switching to the user tab. They also test the user page's profile and wallet values, sign-in,
 * the password menu, and the avatar path from gallery pick to crop to upload. started() takes
 * intents off a queue, so each check reads the intent that the click just before it produced.
 */
package com.jalleto.earthnanny.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;

import com.daimajia.slider.library.SliderLayout;
import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.ui.activity.DefaultWebActivity;
import com.jalleto.earthnanny.ui.activity.HomeActivity;
import com.jalleto.earthnanny.ui.activity.HuiNongActivity;
import com.jalleto.earthnanny.ui.activity.NearbyMessageActivity;
import com.jalleto.earthnanny.ui.activity.NewsActivity;
import com.jalleto.earthnanny.ui.activity.PasswordActivity;
import com.jalleto.earthnanny.ui.activity.RobActivity;
import com.jalleto.earthnanny.ui.fragment.UserFragment;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends BackendTest {
    @Test
    public void homeShowsAdsAndGridAndTabsToUserPage() {
        login();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SliderLayout slider = a.findViewById(R.id.slider);
        // The slider fills only after the ad list arrives from the backend.
        waitFor(() -> slider.getCurrentSlider() != null);
        assertEquals("春耕好时节", slider.getCurrentSlider().getDescription());
        assertEquals(server("uploadfiles/ads/a1.jpg"), slider.getCurrentSlider().getUrl());
        // Clicking an ad opens the web screen with the ad's link and its description as the title.
        slider.getCurrentSlider().getView().performClick();
        Intent ad = started(a);
        assertEquals(DefaultWebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(server("news/details/show/n1"), ad.getStringExtra("url"));
        assertEquals("春耕好时节", ad.getStringExtra("title"));

        AdapterView<?> grid = a.findViewById(R.id.gridView);
        // The home grid always shows nine entries.
        assertEquals(9, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertEquals(RobActivity.class.getName(), started(a).getComponent().getClassName());
        grid.performItemClick(null, 0, 0);
        assertEquals(HuiNongActivity.class.getName(), started(a).getComponent().getClassName());
        grid.performItemClick(null, 5, 5);
        assertEquals(NearbyMessageActivity.class.getName(), started(a).getComponent().getClassName());
        grid.performItemClick(null, 7, 7);
        assertEquals(NewsActivity.class.getName(), started(a).getComponent().getClassName());

        FragmentManager fm = tabToUser(a);
        // Fragments are tagged by tab index: "1" the user page, "0" the home page.
        assertTrue(fm.findFragmentByTag("1") instanceof UserFragment);
        assertTrue(fm.findFragmentByTag("1").isVisible());
        assertTrue(fm.findFragmentByTag("0").isHidden());
    }

    @Test
    public void userPageShowsProfileWalletSignsInAndUploadsAvatar() throws Exception {
        String phone = newUser().UserName;
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tabToUser(a);
        // A new user's name shows as the phone, with zero red packets and a balance of 0.0.
        waitFor(() -> phone.equals(text(a, R.id.text_name)) && text(a, R.id.text_hongbao).equals("0"));
        assertEquals("0.0", text(a, R.id.text_yue));

        click(a, R.id.text_qiandao);
        assertEquals("签到成功，积分+5", toast());

        ((AdapterView<?>) a.findViewById(R.id.listview)).performItemClick(null, 4, 4);
        // The password entry is started for a result, so it is read from the for-result queue.
        ShadowActivity.IntentForResult menu = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PasswordActivity.class.getName(), menu.intent.getComponent().getClassName());

        // avatar: from the gallery, then cropped, then uploaded
        click(a, R.id.photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = started(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the pick result back; the activity answers by starting a crop.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = started(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries no data, so the activity is expected to read crop.jpg from the
        // external cache; these bytes stand in for it.
        Files.write(new File(a.getExternalCacheDir(), "crop.jpg").toPath(), new byte[]{1, 2, 3});
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals("头像上传成功...", toast());
        String photo = server.user(phone).get("Photo").getAsString();
        assertFalse(photo.isEmpty());
        User shown = AccountData.loadAccount(a);
        // The stored account takes the same photo name that the backend saved.
        assertEquals(photo, shown.Photo);
        // the address the page loads the avatar from serves the new one
        assertArrayEquals(new byte[]{1, 2, 3}, Ion.with(a).load(APIs.HOST + shown.PhotoFolder + shown.Photo).asByteArray().get());
    }

    /**
     * Selects tab 1 and waits, because the fragment is added asynchronously.
     */
    private static FragmentManager tabToUser(HomeActivity a) {
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(1).select();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("1") != null);
        return a.getSupportFragmentManager();
    }
}
