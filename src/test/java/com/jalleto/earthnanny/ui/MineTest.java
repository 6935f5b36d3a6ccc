/*
 * Tests the user's own screens (favourites, orders and posts) end to end against the backend. Data
 * is set up through API calls as the currently logged-in user: publishing, grabbing, favouriting
 * and logging in. Each screen is then built under Robolectric and its rows, dialogs and toasts are
 * checked as the backend state changes. Two tests push made-up status values into a fragment's
 * private list by reflection to check each status word and the visibility of the action buttons.
 * Another test checks that lists can still be scrolled while they are emptied for a reload after a
 * delete or a confirmation.
 */
package com.jalleto.earthnanny.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.model.MyOrder;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.ui.activity.MyFavoriteActivity;
import com.jalleto.earthnanny.ui.activity.MyOrderActivity;
import com.jalleto.earthnanny.ui.activity.MyXinXiActivity;
import com.jalleto.earthnanny.ui.activity.ProductItemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My favourites, my orders, my posts and their status words. */
public class MineTest extends BackendTest {

    @Test
    public void favouriteAddedFromProductMenuIsListedOpenedAndDeleted() {
        User me = newUser();
        // The product is passed as the serializable "p" extra, in the form the details API returns
        // it.
        ProductItemActivity item = Robolectric.buildActivity(ProductItemActivity.class,
                new Intent().putExtra("p", product("p3"))).setup().get();
        Menu menu = ((Toolbar) item.findViewById(R.id.toolbar)).getMenu();
        assertEquals("收藏", menu.getItem(0).getTitle().toString());
        // Fires the first toolbar item, the favourite action, as a tap would.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        toastIs("收藏成功");

        MyFavoriteActivity a = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("转让九成新播种机", text(row(lv, 0), R.id.title));
        // Position and id 0 stand for the only favourite.
        lv.performItemClick(row(lv, 0), 0, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = started(a);
        assertEquals(ProductItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p3", ((Product) open.getSerializableExtra("p")).pId);

        row(lv, 0).findViewById(R.id.delete).performClick();
        toastIs("删除成功");
        waitFor(() -> lv.getFooterViewsCount() == 1 && count(lv) == 0); // the "no content" row
        assertFalse(lv.getAdapter().isEnabled(0)); // a tap on it opens nothing
        // After the delete, the server must hold no favourite row for this user.
        for (JsonObject f : server.rows("favorites")) assertTrue(!f.get("fUserId").getAsString().equals(me.UserId));
    }

    @Test
    public void ordersListBothSidesThenConfirmOrderAndPayment() {
        User b = newUser();
        String onB = publish("需求" + b.UserName);
        User a = newUser();
        String onA = publish("需求" + a.UserName);
        // API calls run as the current login, so user a grabs b's post here, and after the next
        // login user b grabs a's post.
        call("api/Products/GrabGogo/" + onB, null);
        login(b.UserName, PWD);
        call("api/Products/GrabGogo/" + onA, null);
        login(a.UserName, PWD);

        MyOrderActivity act = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        // Tab "0" lists what the current user grabbed: b's demand, which offers no confirm button.
        ListView grabbed = list(act, "0");
        waitFor(() -> count(grabbed) == 1);
        assertEquals("需求" + b.UserName, text(row(grabbed, 0), R.id.text_content));
        assertEquals(View.GONE, row(grabbed, 0).findViewById(R.id.queren).getVisibility());

        ((TabLayout) act.findViewById(R.id.tablayout)).getTabAt(1).select();
        ListView mine = list(act, "1");
        waitFor(() -> count(mine) == 1);
        assertEquals("需求" + a.UserName, text(row(mine, 0), R.id.text_content));
        // The two confirmations move the order from grabbed to in progress, then from in progress
        // to done with payment.
        confirm(mine, "已被抢（待确认）", "确定确认此订单？", "订单已确认", "进行中（待确认）");
        confirm(mine, "进行中（待确认）", "确定确认此订单？（将会付款给供应方！！！）", "已确认付款，订单完成", "已完成");
        assertEquals(View.GONE, row(mine, 0).findViewById(R.id.queren).getVisibility());
        // The finished order is stored with status 8, the value that shows as 已完成 in the
        // status-word test below.
        for (JsonObject o : server.rows("orders")) if (o.get("pId").getAsString().equals(onA)) assertEquals("8", o.get("oStatus").getAsString());
        // Each post is removed by its owner, hence the login in between.
        unpublish(onA);
        login(b.UserName, PWD);
        unpublish(onB);
    }

    /** Taps the first row's confirm, agrees, and waits for the list to reload with the next state. */
    private static void confirm(ListView lv, String state, String ask, String answer, String next) {
        View r = row(lv, 0);
        assertEquals(state, text(r, R.id.state));
        r.findViewById(R.id.queren).performClick();
        // The question dialog appears first; agreeing sends the request, and the answer comes in a
        // second dialog.
        AlertDialog d = dialog(null);
        assertEquals(ask, message(d));
        ok(d);
        d = dialog(d);
        assertTrue(message(d).contains(answer));
        ok(d);
        // The list is reloaded from the backend; waiting for both the row count and the new state
        // avoids reading a row while the list is empty mid-reload.
        waitFor(() -> count(lv) == 1 && text(row(lv, 0), R.id.state).equals(next));
    }

    @Test
    public void orderStatusWordsPerBit() throws Exception {
        newUser(); // no orders: each list loads empty
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Statuses pair with words by index. For example, 18 is 16 plus 2 and shows 已删除, the same
        // as 16, and 32 shows 已完成, the same as 8.
        int[] bits = {0, 2, 4, 8, 16, 32, 18};
        String[] words = {"已被抢（待确认）", "进行中（待确认）", "已取消", "已完成", "已删除", "已完成", "已删除"};
        for (String type : new String[]{"0", "1"}) {
            ListView lv = list(a, type);
            // Two footer views mark the finished empty load, so no late answer can replace the
            // rows added next.
            waitFor(() -> lv.getFooterViewsCount() == 2);
            // The tab fragments are tagged by type; the adapter reads this private list, so rows
            // added to it are shown.
            List<MyOrder> list = field(a.getSupportFragmentManager().findFragmentByTag(type), "list");
            for (int bit : bits) {
                MyOrder o = new MyOrder();
                o.oStatus = String.valueOf(bit);
                list.add(o);
            }
            for (int i = 0; i < bits.length; i++) {
                assertEquals(words[i], text(row(lv, i), R.id.state));
                // Only tab "1" offers confirmation, and only for statuses 0 and 2, the first two
                // entries.
                boolean canConfirm = type.equals("1") && i < 2;
                assertEquals(canConfirm ? View.VISIBLE : View.GONE, row(lv, i).findViewById(R.id.queren).getVisibility());
            }
        }
    }

    @Test
    public void postsListWithStatusAndDelete() {
        User me = newUser();
        String title = "需求" + me.UserName, pid = publish(title);
        MyXinXiActivity a = Robolectric.buildActivity(MyXinXiActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> count(lv) == 1);
        // The row's content starts with the title followed by a line break.
        assertTrue(text(row(lv, 0), R.id.content).startsWith(title + "\n"));
        assertEquals("未审核", text(row(lv, 0), R.id.zhuangtai));
        row(lv, 0).findViewById(R.id.delete).performClick();
        AlertDialog d = dialog(null);
        assertTrue(message(d).contains("删除成功"));
        ok(d);
        // A deleted post stays in the list with the state 已删除.
        waitFor(() -> count(lv) == 1 && text(row(lv, 0), R.id.zhuangtai).equals("已删除"));
        // On the server the post's status has bit 8 set; for example, a status of 8 gives 8 & 8 =
        // 8.
        for (JsonObject p : server.rows("products")) if (p.get("pId").getAsString().equals(pid)) assertEquals(8, p.get("pStatus").getAsInt() & 8);
    }

    @Test
    public void postStatusWordsPerBit() throws Exception {
        newUser(); // no posts: the list loads empty
        MyXinXiActivity a = Robolectric.buildActivity(MyXinXiActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.listview);
        // Two footer views mark the finished empty load, as in the order test.
        waitFor(() -> lv.getFooterViewsCount() == 2);
        // For example, 66 is 64 plus 2 and shows 已被抢 like 64; 24 is 16 plus 8 and shows the word
        // for 16; 4 shows 已完成 like 32.
        int[] bits = {0, 2, 64, 8, 16, 32, 4, 66, 24};
        String[] words = {"未审核", "已审核", "已被抢", "已删除", "已被抢(确认后完成此订单）", "已完成", "已完成", "已被抢", "已被抢(确认后完成此订单）"};
        // The posts fragment sits in the R.id.content container rather than under a tag.
        List<Product> list = field(a.getSupportFragmentManager().findFragmentById(R.id.content), "list");
        for (int bit : bits) {
            Product p = new Product();
            p.pStatus = bit;
            list.add(p);
        }
        for (int i = 0; i < bits.length; i++) {
            assertEquals(words[i], text(row(lv, i), R.id.zhuangtai));
            // The revoke button stays hidden for every status.
            assertEquals(View.GONE, row(lv, i).findViewById(R.id.revoke).getVisibility());
        }
    }

    @Test
    public void listsStillScrollWhileReloadingAfterAnAction() {
        User me = newUser();
        List<String> mine = new ArrayList<>();
        for (int i = 0; i < 10; i++) mine.add(publish("需求" + i + me.UserName)); // the first three are free, so open
        // Four other users each grab the first three posts.
        for (int i = 0; i < 4; i++) {
            newUser();
            for (String pid : mine.subList(0, 3)) call("api/Products/GrabGogo/" + pid, null);
        }
        login(me.UserName, PWD);
        // Back as the owner, every post is favourited, so all three lists hold ten rows.
        for (String pid : mine) call("api/MyFavorite/Post", "=" + pid);

        MyXinXiActivity posts = Robolectric.buildActivity(MyXinXiActivity.class).setup().get();
        ListView lv = (ListView) posts.findViewById(R.id.listview);
        waitFor(() -> count(lv) == 10);
        // Deleting asks for agreement, then reloads; the deleted post stays listed, so the count
        // returns to ten.
        row(lv, 0).findViewById(R.id.delete).performClick();
        ok(dialog(null));
        scrollWhileReloading(lv);
        waitFor(() -> count(lv) == 10);

        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ((TabLayout) orders.findViewById(R.id.tablayout)).getTabAt(1).select();
        ListView onMine = list(orders, "1");
        waitFor(() -> count(onMine) == 10);
        // Confirming shows a question dialog and then an answer dialog, and both must be dismissed
        // before the reload.
        row(onMine, 0).findViewById(R.id.queren).performClick();
        AlertDialog d = dialog(null);
        ok(d);
        ok(dialog(d));
        scrollWhileReloading(onMine);
        waitFor(() -> count(onMine) == 10);

        MyFavoriteActivity favourites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        ListView fv = (ListView) favourites.findViewById(R.id.listview);
        waitFor(() -> count(fv) == 10);
        // A favourite is deleted without any dialog, and the reload lists nine.
        row(fv, 0).findViewById(R.id.delete).performClick();
        scrollWhileReloading(fv);
        waitFor(() -> count(fv) == 9);
        // Removes all ten posts so later tests start clean.
        for (String pid : mine) unpublish(pid);
    }

    // Steps shared by the tests of this part.

    /** A product as the details API gives it to the app. */
    static Product product(String pid) {
        // Converts the first element of the details answer's "result" array into a Product with
        // Gson.
        return new Gson().fromJson(call("api/Products/Details/" + pid, null).getAsJsonArray("result").get(0), Product.class);
    }

    /** The list of the fragment with the given tag, once it is shown. */
    private static ListView list(FragmentActivity a, String tag) {
        // After a tab change, the fragment and its view appear only once the pending transaction
        // has run, so both are awaited.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (ListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listview);
    }

    /** The rows of a list, without its header and footer views. */
    private static int count(ListView lv) {
        // For example, an adapter count of 12 with no header and 2 footers gives 10 rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Runs the app's tasks one by one until the list is emptied for its reload, then scrolls it on before the reload comes. */
    private static void scrollWhileReloading(ListView lv) {
        // A 10-second budget is checked after every task, so a list that never empties fails
        // instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (count(lv) != 0) {
            // Running a single main-looper task at a time stops exactly when the list is empty,
            // before the reload's answer is delivered.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(System.currentTimeMillis() < end);
        }
        scroll(lv);
    }

    /** The list a fragment fills from the backend's answers. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> field(Fragment f, String name) throws Exception {
        // getDeclaredField looks only at the fragment's own class and throws NoSuchFieldException
        // if the field is not declared there.
        Field field = f.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The unchecked cast leaves the element type to the caller.
        return (List<T>) field.get(f);
    }
}
