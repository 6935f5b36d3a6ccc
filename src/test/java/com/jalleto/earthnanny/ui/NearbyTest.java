/*
 * Tests the nearby list, the map screens and the image viewer against the backend, with the device
 * location set by fix. Map views are checked by drawing them onto a Robolectric canvas and reading
 * the recorded circles and texts. Points are tapped where the map places them, computed by at with
 * steps from dot. The nearby test covers distance order and wording, opening a post and its map,
 * that posts without a place are left out, refreshing by a pull, and opening a post by tapping on
 * the map.
 */
package com.jalleto.earthnanny.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonObject;
import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.ui.activity.NearbyMessageActivity;
import com.jalleto.earthnanny.ui.activity.SelectMapActivity;
import com.jalleto.earthnanny.ui.activity.ShowImageActivity;
import com.jalleto.earthnanny.ui.activity.ShowMapActivity;
import com.koushikdutta.ion.Ion;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearbyTest extends BackendTest {
    // Where the post "求租土地20亩" lies, away from the other seeded posts
    private static final double LAT = 36.7905, LON = 117.4102;

    @Test
    public void nearbyListsPostsByDistanceAndMapsThem() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as on a phone in use, for the pull
        newUser();
        String unplaced = publish("求购种子"); // published without a place
        fix(LAT, LON);
        NearbyMessageActivity a = Robolectric.buildActivity(NearbyMessageActivity.class).setup().get();
        // The list has a header and a footer, so a count above 2 means at least one post has
        // arrived.
        waitFor(() -> a.findViewById(R.id.listview) != null && ((ListView) a.findViewById(R.id.listview)).getCount() > 2);
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Position 1 is the nearest post, which lies at the fix itself, hence a distance of 0KM.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("求租土地20亩", text(row, R.id.text_content));
        assertEquals("距离：0KM", text(row, R.id.text_distance));
        ((Product) list.getAdapter().getItem(1)).pDis = "3"; // a whole number of km
        assertEquals("距离：3KM", text(list.getAdapter().getView(1, null, list), R.id.text_distance));
        row.performClick();
        assertEquals("p4", ((Product) started(a).getSerializableExtra("p")).pId);
        row.findViewById(R.id.dingwei).performClick();
        Intent show = started(a);
        assertEquals(ShowMapActivity.class.getName(), show.getComponent().getClassName());
        View shown = Robolectric.buildActivity(ShowMapActivity.class, show).setup().get().findViewById(R.id.map);
        assertTrue(draw(shown).contains("求租土地20亩"));
        // With empty coordinates, the map draws no label for the post.
        show.putExtra("lat", "").putExtra("lon", "");
        View noPlace = Robolectric.buildActivity(ShowMapActivity.class, show).setup().get().findViewById(R.id.map);
        assertFalse(draw(noPlace).contains("求租土地20亩"));

        List<double[]> points = new ArrayList<>();
        // Skips the header at position 0 and the footer at the end.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            Product p = (Product) list.getAdapter().getItem(i);
            assertNotEquals(unplaced, p.pId);
            points.add(new double[]{Double.parseDouble(p.pLat), Double.parseDouble(p.pLon)});
        }
        pull(list);
        scroll(list); // pulled to refresh: before the answer comes
        // After the refresh, the list again holds the same number of posts plus the header and
        // footer.
        waitFor(() -> list.getCount() == points.size() + 2);
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(1).select();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("1").getView() != null);
        View map = a.getSupportFragmentManager().findFragmentByTag("1").getView();
        // draw begins with the circle count, so this waits until at least one dot has been drawn.
        waitFor(() -> !draw(map).startsWith("0"));
        float[] at = at(map, points);
        // The first tap on the fix's dot shows its label above it; the second tap, three dot steps
        // higher, hits that label and opens the post.
        tap(map, at[0], at[1]);
        tap(map, at[0], at[1] - 3 * dot(map));
        assertEquals("p4", ((Product) started(a).getSerializableExtra("p")).pId);
        unpublish(unplaced);
    }

    @Test
    public void withoutFixTheLocatingDialogCloses() {
        Robolectric.buildActivity(NearbyMessageActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With no location fix, the locating dialog is closed once the looper has run.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectMapGivesBackTheTappedPoint() {
        fix(LAT, LON);
        SelectMapActivity a = Robolectric.buildActivity(SelectMapActivity.class).setup().get();
        View map = a.findViewById(R.id.map);
        waitFor(() -> !draw(map).startsWith("0"));
        // With only the fix framed, it lies at the map's centre, as at shows.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertTrue(draw(map).contains("定位至此?"));
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 3 * dot(map));
        assertTrue(a.isFinishing());
        // The chosen point comes back with result code 100 in the "mLatLng" extra, and must equal
        // the fix to within 1e-6.
        assertEquals(100, shadowOf(a).getResultCode());
        LatLng p = shadowOf(a).getResultIntent().getParcelableExtra("mLatLng");
        assertEquals(LAT, p.latitude, 1e-6);
        assertEquals(LON, p.longitude, 1e-6);
    }

    @Test
    public void showImageShowsTheServersImage() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        newUser();
        File png = new File(c.getCacheDir(), "a.png");
        // Writes the PNG bytes given in Base64 into the cache so they can be uploaded.
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
        // Uploads the file through Ion and blocks on get until the server answers.
        JsonObject r = Ion.with(c).load(APIs.apiUpdateUserPhoto).setMultipartFile("image", png).asJsonObject().get();
        // The image URL is built from the file name that the upload answer returns.
        String url = APIs.HOST + "uploadfiles/user/" + r.getAsJsonArray("result").get(0).getAsJsonObject().get("file").getAsString();
        Activity a = Robolectric.buildActivity(ShowImageActivity.class, new Intent(c, ShowImageActivity.class).putExtra("url", url)).setup().get();
        // Picasso hands its results over in batches, a moment apart on the host's clock
        waitFor(() -> {
            // Advancing the clock by 200 ms on each poll lets the delayed batches be delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) a.findViewById(R.id.imageview)).getDrawable() != null;
        });
    }

    /** What the view draws, as the host's canvas records it: the number of dots, then the texts. */
    private static String draw(View v) {
        // The Robolectric canvas records draw calls instead of pixels; the bitmap only gives it
        // the view's size.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        ShadowCanvas s = shadowOf(c);
        // For example, two circles and the texts "a" and "b" give "2 a b".
        StringBuilder b = new StringBuilder().append(s.getCirclePaintHistoryCount());
        for (int i = 0; i < s.getTextHistoryCount(); i++) {
            b.append(' ').append(s.getDrawnTextEvent(i).text);
        }
        return b.toString();
    }

    private static float dot(View map) {
        // Converts 8 dp to pixels, the step the taps use to reach above a dot; at density 2 it is
        // 16 px.
        return 8 * map.getResources().getDisplayMetrics().density;
    }

    /** Where the fix lies on a map framed, as the map frames them, to show the fix and these points. */
    private static float[] at(View map, List<double[]> points) {
        // The bounds start at the fix and grow to take in every point.
        double n = LAT, s = LAT, w = LON, e = LON;
        for (double[] p : points) {
            n = Math.max(n, p[0]);
            s = Math.min(s, p[0]);
            w = Math.min(w, p[1]);
            e = Math.max(e, p[1]);
        }
        // The padding is a quarter of the larger span plus 0.01 degrees. With only the fix, both
        // spans are 0, so the padding is 0.01. Then x = 0.01 / 0.02 of the width and y = 0.01 /
        // 0.02 of the height, which is the centre.
        double pad = Math.max(n - s, e - w) / 4 + 0.01;
        // x is measured from the west edge; y is measured down from the north edge, because screen
        // y grows downward.
        return new float[]{(float) ((LON - w + pad) / (e - w + 2 * pad) * map.getWidth()),
                (float) ((n + pad - LAT) / (n - s + 2 * pad) * map.getHeight())};
    }

    private static void tap(View map, float x, float y) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper lets the map handle the tap before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
