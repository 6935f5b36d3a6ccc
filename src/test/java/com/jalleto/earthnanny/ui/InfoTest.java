/*
 * Tests the information screens against the shared backend: search results, the farm home with its
 * region, specialty, crop and question links, the price lists down to one item's photos and chart,
 * the web screen's cookie and publish menu, and the test screens. open builds whichever activity
 * an intent names, so each screen a click starts can be driven next. next waits for a start that
 * comes asynchronously, while started() is used when the start is synchronous. Rows are read by
 * building them from the adapter rather than from laid-out children.
 */
package com.jalleto.earthnanny.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.ui.activity.DefaultWebActivity;
import com.jalleto.earthnanny.ui.activity.HomeActivity;
import com.jalleto.earthnanny.ui.activity.HuiNongActivity;
import com.jalleto.earthnanny.ui.activity.PostActivity;
import com.jalleto.earthnanny.ui.activity.PostLFSActivity;
import com.jalleto.earthnanny.ui.activity.RegionInfoActivity;
import com.jalleto.earthnanny.ui.activity.SearchActivity;
import com.jalleto.earthnanny.ui.activity.YHQItemActivity;
import com.jalleto.earthnanny.ui.activity.YHQListActivity;
import com.jalleto.earthnanny.ui.activity.test.Test2Activity;
import com.jalleto.earthnanny.ui.activity.test.Test3Activity;
import com.jalleto.earthnanny.ui.activity.test.TestActivity;
import com.jalleto.earthnanny.util.CookieUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoTest extends BackendTest {
    @Test
    public void searchShowsServicesAndInformationAndOpensThem() {
        // The keyword arrives as an extra, and the screen searches with it on start.
        SearchActivity a = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keyword", "小麦"));
        ListView services = (ListView) a.findViewById(R.id.listview0), infos = (ListView) a.findViewById(R.id.listview1);
        waitFor(() -> infos.getAdapter() != null);
        assertEquals("出售新小麦10吨", text(services, 0, R.id.title));
        assertEquals("冬小麦", text(infos, 0, R.id.title));
        click(services, 0);
        // A service row opens with its Product as the serializable extra p.
        assertEquals("p6", ((Product) next(a).getSerializableExtra("p")).pId);
        click(infos, 0);
        // Information rows open a specialty screen, which is driven on its own.
        AppCompatActivity specialty = open(next(a));
        assertEquals("冬小麦", text(specialty, R.id.title));
        // more1 opens the full information list for the keyword.
        click(a, R.id.more1);
        Activity more = open(next(a));
        ListView list = (ListView) more.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("冬小麦", text(list, 0, R.id.textview));
    }

    @Test
    public void farmHomeShowsTheRegionItsSpecialtiesAndQuestions() {
        // as the home screen starts it while the region has not arrived yet: it finds the region itself
        Activity early = open(new Intent(RuntimeEnvironment.getApplication(), RegionInfoActivity.class)
                .putExtra("city", "山东省济南").putExtra("position", 0));
        // Started with only a city, the screen loads the region's text itself.
        waitFor(() -> "山东省中西部，南依泰山，北跨黄河".equals(text(early, R.id.content)));
        HuiNongActivity a = Robolectric.buildActivity(HuiNongActivity.class).setup().get();
        waitHome(a);
        assertEquals("正在定位... ▼ ", text(a, R.id.text_toolbar_center));
        assertEquals("明水香稻", text(a, R.id.texttechan4));
        ListView questions = (ListView) a.findViewById(R.id.listview);
        // The question row is built from the adapter and clicked directly, and it opens a web page
        // for that question's Id.
        questions.getAdapter().getView(0, null, questions).performClick();
        assertTrue(started(a).getStringExtra("url").startsWith(APIs.HOST + "ny120/question?Id="));
        click(a, R.id.text_dixing);
        // The region screen takes the city as its title.
        AppCompatActivity region = open(started(a));
        assertEquals("山东省济南", region.getSupportActionBar().getTitle());
        assertEquals("南高北低，山地丘陵与平原相间", text(region, R.id.content));
        ((TabLayout) region.findViewById(R.id.tablayout)).getTabAt(3).select();
        assertEquals("褐土、潮土", text(region, R.id.content));
    }

    @Test
    public void specialtiesCropsAndTheirSearchOpenFromTheFarmHome() {
        HuiNongActivity a = Robolectric.buildActivity(HuiNongActivity.class).setup().get();
        waitHome(a);
        // text3 opens the specialties list of the region.
        click(a, R.id.text3);
        assertEquals("章丘大葱", firstRow(open(started(a))));
        click(a, R.id.datian);
        AppCompatActivity crops = open(started(a));
        assertEquals("大田作物", crops.getSupportActionBar().getTitle());
        assertEquals("冬小麦", firstRow(crops));
        // The search box text is passed to the search that imageView starts.
        type(a, R.id.search_edit, "玫瑰");
        click(a, R.id.imageView);
        assertEquals("平阴玫瑰", firstRow(open(started(a))));
        // img2 opens a specialty straight away.
        click(a, R.id.img2);
        Activity specialty = open(started(a));
        assertEquals("平阴玫瑰", text(specialty, R.id.title));
        assertEquals("\t\t花大色艳，香气浓郁", text(specialty, R.id.content));
    }

    @Test
    public void pricesDrillDownToAnItemWithItsPhotosAndChart() {
        // cid 0 asks for the top level of the price categories.
        Activity top = open(new Intent(RuntimeEnvironment.getApplication(), YHQListActivity.class).putExtra("cid", "0"));
        AbsListView kinds = (AbsListView) top.findViewById(R.id.gridview1);
        waitFor(() -> kinds.getAdapter() != null);
        assertEquals("水果", text(kinds, 1, R.id.textview));
        click(kinds, 0);
        // The first category opens the vegetable list, which is read once its adapter arrives.
        Activity veg = open(next(top));
        AbsListView items = (AbsListView) veg.findViewById(R.id.gridview2);
        waitFor(() -> items.getAdapter() != null);
        assertEquals("大白菜", text(items, 0, R.id.textview));
        click(items, 0);
        Intent item = next(veg);
        AppCompatActivity a = open(item);
        assertEquals("更新时间：2016-05-20", text(a, R.id.time));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // Waits for the pager and for its first page's photo grid.
        waitFor(() -> pager.getAdapter() != null && a.findViewById(R.id.gridview) != null);
        assertEquals("价格走势", ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(1).getText());
        assertEquals("　　济南批发市场大白菜价格", text(a, R.id.content));
        AbsListView photos = (AbsListView) a.findViewById(R.id.gridview);
        click(photos, 1);
        // Photo 1 opens its large image URL.
        assertEquals(APIs.HOST + "uploadfiles/iproducts/y1b.jpg", next(a).getStringExtra("url"));
        pager.setCurrentItem(1);
        waitFor(() -> a.findViewById(R.id.chart) != null);
        // Page 1 holds the chart, whose labels are compared in drawing order.
        assertEquals("2016-05-14 2016-05-16 2016-05-18 2016-05-20", labels(a.findViewById(R.id.chart)));

        // The same intent, sent to YHQItemActivity, must show the same chart on its own.
        Activity one = open(new Intent(item).setClass(a, YHQItemActivity.class));
        waitFor(() -> !labels(one.findViewById(R.id.chart)).isEmpty());
        assertEquals("2016-05-14 2016-05-16 2016-05-18 2016-05-20", labels(one.findViewById(R.id.chart)));
    }

    @Test
    public void webPageCarriesTheLoginCookieAndOffersPublishing() {
        login();
        String url = APIs.HOST + "ny120/";
        String[][] cases = {{"云农120", PostActivity.class.getName()}, {"云行情", PostLFSActivity.class.getName()}, {"专家团队", null}};
        for (String[] c : cases) {
            AppCompatActivity a = open(new Intent(RuntimeEnvironment.getApplication(), DefaultWebActivity.class)
                    .putExtra("title", c[0]).putExtra("url", url));
            WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.content)).getChildAt(0);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            // The web view cookie is the saved token with "basic " turned into ".AuthCookie=",
            // e.g. "basic abc" becomes ".AuthCookie=abc".
            assertEquals(CookieUtils.getLocalCookie(a).replace("basic ", ".AuthCookie="), CookieManager.getInstance().getCookie(url));
            Toolbar bar = (Toolbar) a.findViewById(R.id.toolbar);
            // Pages with no publish target show an empty menu.
            if (c[1] == null) {
                assertEquals(0, bar.getMenu().size());
                continue;
            }
            assertEquals("我要发布", bar.getMenu().getItem(0).getTitle());
            // Runs the menu item as a tap would, and it starts the matching post screen.
            bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
            Intent post = started(a);
            assertEquals(c[1], post.getComponent().getClassName());
            // The post screen gets the same title as the page.
            assertEquals(c[0], post.getStringExtra("title"));
        }
    }

    @Test
    public void testScreensLeadOnOrShowTheNoticeOfWorkInProgress() {
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        // TestActivity starts the home activity as soon as it is set up.
        assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
        click(a, R.id.textview_test2);
        assertEquals(Test2Activity.class.getName(), started(a).getComponent().getClassName());
        click(a, R.id.textview_test);
        assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
        // the home grid's unfinished functions open this
        Activity building = open(new Intent(a, Test3Activity.class));
        View notice = ((ViewGroup) building.findViewById(android.R.id.content)).getChildAt(0);
        // The notice text is the second child of the content's first view.
        assertEquals("此功能正在搭建中...", ((TextView) ((ViewGroup) notice).getChildAt(1)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent i) {
        try {
            // Needs an explicit component; the class is looked up by name so any activity the app
            // starts can be built.
            return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one starts next, once it has. */
    private static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        // The array carries the intent out of the lambda, because started() removes each one as it
        // returns it.
        waitFor(() -> (i[0] = started(a)) != null);
        return i[0];
    }

    private static void waitHome(HuiNongActivity a) {
        // Ready once the first specialty and at least one question have loaded.
        waitFor(() -> "章丘大葱".equals(text(a, R.id.texttechan1))
                && ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount() > 0);
    }

    private static String text(AdapterView<?> l, int row, int id) {
        // Builds a fresh row view from the adapter, so no layout or scrolling is needed.
        return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
    }

    private static void click(AdapterView<?> l, int row) {
        // Passes the view built for that row, as a real tap would.
        l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
    }

    /** The title of the first row of a list of specialties or crops, once it has come. */
    private static String firstRow(Activity a) {
        ListView l = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> l.getAdapter() != null);
        return text(l, 0, R.id.textview);
    }

    /** The x labels that a chart draws. */
    private static String labels(View chart) {
        // Draws onto a 400 by 300 bitmap canvas, whose shadow records each text drawn.
        Canvas c = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // Without a layout the chart has zero size and draws nothing.
        chart.layout(0, 0, 400, 300);
        chart.draw(c);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) {
            // Joins every recorded text in order with single spaces.
            b.append(i == 0 ? "" : " ").append(shadowOf(c).getDrawnTextEvent(i).text);
        }
        return b.toString();
    }
}
