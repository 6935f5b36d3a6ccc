/*
 * Drives the news list screen against the test backend through Robolectric. Each test builds
 * NewsActivity, waits until the row titles match an expected list, then acts through clicks, a
 * search dialog, touches on a floating button, or a pull. It then checks the started intents, the
 * category text colours, or the header and footer texts. ALL is what an unfiltered load shows, and
 * titles() reads the rows between header and footer, so every wait compares against ALL or a
 * subset of it.
 */
package com.jalleto.earthnanny.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.ui.activity.NewsActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends BackendTest {
    /**
     * Every row title, in list order, that an unfiltered load shows; the tests also use it to
     * check that a filter was lifted, or that paging and refreshing left the list as it was.
     */
    private static final List<String> ALL = Arrays.asList("夏粮收购价格公布", "农机购置补贴开始申报", "济南蔬菜价格小幅回落",
            "苹果产区开花坐果良好", "测土配方施肥技术要点", "小麦一喷三防正当时", "农村土地承包经营权确权", "新型职业农民培训启动");

    @Test
    public void newsListsSearchesOpensArticlesAndTheMallMenu() {
        NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> titles(list).equals(ALL));
        // Position 1 is the first row, since 0 is the header. Clicking it must start a screen
        // whose url extra ends with that row's id, n1.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(APIs.HOST + "news/details/show/n1", started(a).getStringExtra("url"));

        click(a, R.id.text_toolbar_center);
        // The latest dialog is the search box. Its custom frame holds the EditText as first child,
        // and typing there and confirming runs the search.
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) search.findViewById(R.id.custom)).getChildAt(0)).setText("小麦");
        ok(search);
        // The result keeps a row whose title lacks the keyword, so the match is not made on titles
        // alone.
        waitFor(() -> titles(list).equals(Arrays.asList("夏粮收购价格公布", "小麦一喷三防正当时")));

        View floating = null; // the mall button, a window of its own
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Keeps the last window view whose context is the activity itself. If none matches,
            // floating stays null and the touch below throws.
            if (v.getContext() == a) floating = v;
        }
        // A down and an up at the same point (5, 5), with zero times, make one tap on the button.
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the main looper's queued work so the popup opened by the tap is showing before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The application's latest popup is the button's sheet, and its third item leads to the
        // mall screen checked below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.fab_sheet_item_3).performClick();
        Intent mall = started(a);
        assertEquals("云商城", mall.getStringExtra("title"));
        assertEquals("http://shop.example/category.php?id=561", mall.getStringExtra("url"));
    }

    @Test
    public void categoryBarTogglesItsFilter() {
        // The state extra 4 opens the screen with the fourth category already chosen, seen in t4's
        // white text and the two rows it filters to.
        NewsActivity a = Robolectric.buildActivity(NewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("state", 4)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        TextView t1 = (TextView) a.findViewById(R.id.text1), t2 = (TextView) a.findViewById(R.id.text2),
                t3 = (TextView) a.findViewById(R.id.text3), t4 = (TextView) a.findViewById(R.id.text4);
        waitFor(() -> titles(list).equals(Arrays.asList("农村土地承包经营权确权", "新型职业农民培训启动")));
        assertEquals(Color.WHITE, t4.getCurrentTextColor());
        // Choosing another category moves the selection: text1 turns white, text4 turns black, and
        // only text1's rows remain.
        click(a, R.id.text1);
        waitFor(() -> titles(list).equals(Arrays.asList("济南蔬菜价格小幅回落", "苹果产区开花坐果良好")));
        assertEquals(Color.WHITE, t1.getCurrentTextColor());
        assertEquals(Color.BLACK, t4.getCurrentTextColor());
        // Clicking the chosen category again clears the filter, so the full list comes back.
        click(a, R.id.text1);
        waitFor(() -> titles(list).equals(ALL));
        assertEquals(Color.BLACK, t1.getCurrentTextColor());
        t2.performClick();
        scroll(list); // before the answer comes
        settle();
        // Picking text3 while text2's request may still be pending must leave only text3's rows
        // and colour, with text2 back to black.
        click(a, R.id.text3);
        waitFor(() -> titles(list).equals(Arrays.asList("测土配方施肥技术要点", "小麦一喷三防正当时")));
        assertEquals(Color.BLACK, t2.getCurrentTextColor());
        assertEquals(Color.WHITE, t3.getCurrentTextColor());
    }

    @Test
    public void loadingMoreAppendsTheNextPageAndRefreshingStartsOver() {
        // as on a phone in use: the list lays out from its top, the resting header (no height) first
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> titles(list).equals(ALL));
        // The test relies on getView handing back the same header and footer views the list shows,
        // since it reads their texts after later actions.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // all fit on the first page, so the second adds none
        footer.performClick();
        // The loading text is checked at once, before any answer arrives; afterwards the footer
        // must return to its idle text.
        assertEquals("正在加载...", footer.getText().toString());
        waitFor(() -> footer.getText().toString().equals("加载更多"));
        assertEquals(ALL, titles(list));

        pull(list);
        // Only the first line of the header is checked while refreshing. Once done, the header
        // shows its idle line followed by a last-updated line.
        assertEquals("正在刷新...", header.getText().toString().split("\n")[0]);
        waitFor(() -> header.getText().toString().startsWith("下拉刷新\n最后更新："));
        assertEquals(ALL, titles(list));
    }

    /** The titles of the rows, between the list's header and footer. */
    private static List<String> titles(ListView list) {
        // Reads positions 1 to count - 2, skipping the header at 0 and the footer at count - 1.
        // With 8 rows the count is 10, and i runs from 1 to 8.
        List<String> out = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            out.add(text(list.getAdapter().getView(i, null, list), R.id.title));
        }
        return out;
    }
}
