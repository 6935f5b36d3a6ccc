/*
 * Drives RobActivity, the list of orders to grab, against the test backend. rows() reads products
 * from the adapter in list order, skipping items that are not products. The assertions compare
 * them with what the backend serves: seven rows on the first page, narrowed by keyword, region or
 * category. Grabbing is checked through dialogs, toasts and the backend's orders table.
 */
package com.jalleto.earthnanny.ui;

import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.ui.activity.RobActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The grab list: filters, category bar, paging, refresh, reading aloud and grabbing. */
public class RobTest extends BackendTest {
    /**
     * Set by open() and read by the helpers below, so each test calls open() before using them.
     */
    private RobActivity a;
    private ListView lv;

    @Test
    public void filtersByKeywordAndRegionAndReadsAloud() {
        login();
        open();
        search("拖拉机");
        assertTrue(ids().contains("p2"));
        // Every row must hold the keyword in its title or content.
        for (Product p : rows()) assertTrue((p.pTitle + p.pContent).contains("拖拉机"));

        pickPlace(a, R.id.text_toolbar_center, 15, 0);
        // The toolbar shows the picked city, and every row's region code then starts with 3701.
        assertEquals("济南 ▼ ", text(a, R.id.text_toolbar_center));
        assertFalse(rows().isEmpty());
        for (Product p : rows()) assertTrue(p.pShengshiCode.startsWith("3701"));

        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        String said = shadowOf(tts).getLastSpokenText();
        // All rows are read in one utterance, each numbered from 1. It starts with row 1's title
        // and ends with the last row's.
        assertTrue(said.startsWith("    第1条    " + rows().get(0).pTitle));
        assertTrue(said.endsWith("第" + rows().size() + "条    " + rows().get(rows().size() - 1).pTitle));
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(false);
        // Unticking the box stops the speech.
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void categoryBarTogglesIconBackgroundAndFilter() {
        login();
        open();
        TextView labour = (TextView) a.findViewById(R.id.text1), machines = (TextView) a.findViewById(R.id.text2);
        labour.performClick();
        settle();
        // Selecting labour gives it its selected icon, background and white text, while machines
        // keeps its unselected look.
        bar(labour, R.mipmap.laowuxinxi2, true);
        bar(machines, R.mipmap.nongjixinxi_p, false);
        assertTrue(ids().contains("p1"));
        // A row matches when any of its three category fields equals the chosen one.
        for (Product p : rows()) assertTrue(inCategory(p, "33b2ee4c-fb9d-403a-9d6c-05b9730806f6"));

        machines.performClick();
        settle();
        bar(labour, R.mipmap.laowuxinxi2_p, false);
        bar(machines, R.mipmap.nongjixinxi, true);
        assertTrue(ids().contains("p2") && ids().contains("p3")); // p3 has it as second category
        for (Product p : rows()) assertTrue(inCategory(p, "f79db37e-7f7e-4453-948f-4c71f951f6bf"));

        machines.performClick(); // again: unselects, no category filter
        settle();
        bar(machines, R.mipmap.nongjixinxi_p, false);
        // Without a category filter, the first page holds 7 rows again.
        assertEquals(7, rows().size());
    }

    @Test
    public void loadsMoreAndRefreshDropsKeyword() {
        login();
        open();
        List<Product> first = rows();
        assertEquals(7, first.size());
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // "加载更多"
        settle();
        List<Product> more = rows();
        assertTrue(more.size() > 7);
        // Loading more appends: the first seven rows stay in place unchanged, and no id repeats.
        assertEquals(first, more.subList(0, 7));
        assertEquals(more.size(), ids().stream().distinct().count());

        search("拖拉机");
        assertTrue(rows().size() < 7);
        pull(lv);
        settle();
        // Refreshing drops the typed keyword and reloads the first page from its first row.
        assertEquals(7, rows().size());
        assertEquals(first.get(0).pId, rows().get(0).pId);
    }

    @Test
    public void grabsOthersOrderOnceButNotOwn() {
        User owner = newUser();
        String title = "需求" + owner.UserName, pid = publish(title);
        User me = newUser();
        open();
        search(title);
        // The title holds the owner's unique user name, so the search finds only this post.
        assertEquals(1, rows().size());
        row(lv, 0).findViewById(R.id.rob).performClick();
        AlertDialog d = dialog(null);
        assertEquals("抢单成功，请等待发布方确认", text(d.getWindow().getDecorView(), R.id.text));
        ok(d);
        assertTrue(server.rows("orders").stream().anyMatch(o -> o.get("pId").getAsString().equals(pid)
                && o.get("oUserId").getAsString().equals(me.UserId)));

        row(lv, 0).findViewById(R.id.rob).performClick();
        d = dialog(d);
        // A second grab by the same user gets a dialog saying the order was grabbed already.
        assertEquals("您已经抢过此单", message(d));

        login(owner.UserName, PWD);
        row(lv, 0).findViewById(R.id.rob).performClick();
        // After logging in as the owner, the same row refuses the grab with a toast.
        toastIs("您不能抢自己的订单...");
        unpublish(pid);
    }

    /** Opens the grab list the way the home grid does. */
    private void open() {
        // Stores the screen and its list for the helpers, then lets its first requests finish.
        a = Robolectric.buildActivity(RobActivity.class).setup().get();
        lv = (ListView) a.findViewById(R.id.list_view);
        settle();
    }

    private void search(String key) {
        type(a, R.id.search_edit, key);
        a.findViewById(R.id.imageView).performClick();
        scroll(lv); // before the answer comes
        settle();
    }

    private List<Product> rows() {
        List<Product> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Only Product items count, so header, footer and any other items are skipped.
            if (lv.getAdapter().getItem(i) instanceof Product) out.add((Product) lv.getAdapter().getItem(i));
        }
        return out;
    }

    private List<String> ids() {
        List<String> out = new ArrayList<>();
        for (Product p : rows()) out.add(p.pId);
        return out;
    }

    private static boolean inCategory(Product p, String c) {
        // Checks all three category fields, so a secondary category counts too.
        return c.equals(p.pCategory) || c.equals(p.pCategory1) || c.equals(p.pCategory2);
    }

    /** A category button shows the given icon, and the selected background and white text or the plain ones. */
    private static void bar(TextView t, int icon, boolean selected) {
        // The left compound drawable and the background are compared through their shadows by the
        // resource they were created from.
        assertEquals(icon, shadowOf(t.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(selected ? R.drawable.bg_rob_fenlei : R.drawable.bg_rob_fenlei2, shadowOf(t.getBackground()).getCreatedFromResId());
        assertEquals(selected ? Color.WHITE : Color.BLACK, t.getCurrentTextColor());
    }
}
