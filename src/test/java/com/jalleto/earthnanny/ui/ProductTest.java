/*
 * Opens ProductItemActivity on a Product that MineTest.product builds for an id. It checks what
 * the details show and which screen, intent, toast or backend order each button leads to. Playback
 * is seen through Robolectric's media player shadow, which only plays sources registered in
 * advance. Grabbing is checked against the backend's orders table.
 */
package com.jalleto.earthnanny.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.ui.activity.ProductItemActivity;
import com.jalleto.earthnanny.ui.activity.ShowImageActivity;
import com.jalleto.earthnanny.ui.activity.ShowMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.jalleto.earthnanny.ui.MineTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Product details: the fields, photos, recording, dialling, the map and grabbing. */
public class ProductTest extends BackendTest {

    @Test
    public void showsDetailsPhotosRecordingDialAndMap() {
        login();
        ProductItemActivity a = open(product("p1"));
        View root = a.getWindow().getDecorView();
        assertEquals("招收麦收临时工5名", text(root, R.id.title));
        assertEquals("山东省-历下区历下区姚家镇", text(root, R.id.add));
        assertEquals("150元/天", text(root, R.id.jiage));
        // The grab button shows for p1 but is gone for a supply such as p3.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_commit).getVisibility());

        LinearLayout photos = (LinearLayout) a.findViewById(R.id.ll_photo);
        assertEquals(1, photos.getChildCount());
        photos.getChildAt(0).performClick();
        Intent image = started(a);
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        // The photo cell passes the full URL of the product's image to the viewer.
        assertEquals(APIs.HOST + "uploadfiles/products/p1.jpg", image.getStringExtra("url"));

        String wav = APIs.HOST + "uploadfiles/products/p1.wav";
        // Registers the recording's URL with a 1000 ms length, so the shadow player can prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures the player the activity makes, so the test can ask whether
        // it plays.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        click(a, R.id.luyin);
        waitFor(() -> player[0] != null && player[0].isPlaying());

        click(a, R.id.dianhua);
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13900139000"), dial.getData());

        click(a, R.id.add);
        Intent map = started(a);
        assertEquals(ShowMapActivity.class.getName(), map.getComponent().getClassName());
        // The map screen gets the product's coordinates as string extras.
        assertEquals("36.6512", map.getStringExtra("lat"));
        assertEquals("117.1201", map.getStringExtra("lon"));

        ProductItemActivity supply = open(product("p3")); // a supply: nothing to grab, no recording
        assertEquals(View.GONE, supply.findViewById(R.id.btn_commit).getVisibility());
        click(supply, R.id.luyin);
        // With no recording, the button only shows a toast.
        toastIs("没有录音...");
    }

    @Test
    public void grabsOthersOrderButNotOwn() {
        User owner = newUser();
        // The owner publishes a demand. The new user made next is the one who grabs it, as the
        // orders row below shows.
        String pid = publish("需求" + owner.UserName);
        User me = newUser();
        ProductItemActivity a = open(product(pid));
        click(a, R.id.btn_commit);
        // A dialog confirms the grab. The order must then exist with this user as oUserId.
        AlertDialog d = dialog(null);
        assertEquals("抢单成功，请等待发布方确认", text(d.getWindow().getDecorView(), R.id.text));
        ok(d);
        assertTrue(server.rows("orders").stream().anyMatch(o -> o.get("pId").getAsString().equals(pid)
                && o.get("oUserId").getAsString().equals(me.UserId)));

        // After logging in as the owner on the same screen, the next grab would take their own
        // order, so it is refused.
        login(owner.UserName, PWD);
        click(a, R.id.btn_commit);
        toastIs("您不能抢自己的订单...");
        unpublish(pid);
    }

    /** Opens the details of a product as the lists do, with the product as extra "p". */
    private static ProductItemActivity open(Product p) {
        return Robolectric.buildActivity(ProductItemActivity.class, new Intent().putExtra("p", p)).setup().get();
    }
}
