/*
 * Checks ReleaseActivity, the form for publishing a post, and OnLinePayActivity, where posts
 * beyond the free ones are paid for. Each form test opens the screen with a GPS fix, fills it
 * through the shared helpers and commits. It then reads the stored product back from the backend
 * to compare fields, and unpublish() removes it afterwards. PostTest reuses the static helpers,
 * and refusals relies on a form checking its fields in a fixed order. Billing is a stub whose paid
 * answer is static state, so the test that changes it restores it.
 */
package com.jalleto.earthnanny.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.model.Order;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.ui.activity.OnLinePayActivity;
import com.jalleto.earthnanny.ui.activity.RecorderActivity;
import com.jalleto.earthnanny.ui.activity.ReleaseActivity;
import com.jalleto.earthnanny.ui.activity.SelectMapActivity;
import com.jalleto.earthnanny.util.Utils;
import com.stub.billing.Billing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReleaseTest extends BackendTest {
    @Test
    public void publishesWithLocationMapPickPhotoAudioAndCategory() throws Exception {
        User u = newUser();
        ReleaseActivity a = open();
        // The fix set in open() preselects the province and prefills the address.
        assertEquals("山东省\t\t", text(a, R.id.sp1));
        assertEquals("山东省济南", text(a, R.id.edit_dizhi));
        click(a, R.id.text_map_select);
        Intent map = started(a);
        assertEquals(SelectMapActivity.class.getName(), map.getComponent().getClassName());
        // The map picker answers with request code 100 and a LatLng extra, and the city becomes
        // the one at that point.
        shadowOf(a).receiveResult(map, 100, new Intent().putExtra("mLatLng", new LatLng(36.07, 120.38)));
        waitFor(() -> text(a, R.id.sp2).equals("青岛\t\t"));
        click(a, R.id.text_qiugou);
        // Index 6 in the category dialog is stored below as c7.
        addCategory(a, 6);
        ((GridView) a.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // Clicking the first grid cell asks for photos. The picker answers with a list of paths
        // under select_result, and one photo makes the grid two cells.
        Intent pick = started(a);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(image(a)))));
        assertEquals(2, ((GridView) a.findViewById(R.id.gridView)).getAdapter().getCount());
        click(a, R.id.luyin);
        Intent rec = started(a);
        assertEquals(RecorderActivity.class.getName(), rec.getComponent().getClassName());
        // Writes a 48-byte WAV in place of a recording. The fields are little-endian and the
        // header fills 44 bytes. The int at offset 40 is 4, the size of the four zero bytes that
        // follow.
        Files.write(new File(Utils.getAudioFileName(a)).toPath(), ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes()).putInt(40).put("WAVEfmt ".getBytes()).putInt(16).putInt(0x10001).putInt(8000)
                .putInt(16000).putInt(0x100002).put("data".getBytes()).putInt(4).array());
        // The recorder's answer carries RESULT_OK and no data.
        shadowOf(a).receiveResult(rec, Activity.RESULT_OK, null);
        assertTrue(toast().startsWith("录音已保存"));
        fill(a, "求购大葱");
        click(a, R.id.btn_commit);
        assertEquals("发布成功", answer());
        JsonObject p = product(u, "求购大葱");
        assertEquals("山东省-青岛", p.get("pShengshi").getAsString());
        assertEquals("370200", p.get("pShengshiCode").getAsString());
        assertEquals("c7", p.get("pCategory").getAsString());
        assertEquals(1, p.get("pType").getAsInt());
        // Two attachments are stored, and the second has file type 2.
        assertEquals(2, p.getAsJsonArray("Attouchments").size());
        assertEquals(2, p.getAsJsonArray("Attouchments").get(1).getAsJsonObject().get("aFileType").getAsInt());
        assertFalse(p.get("pPhotos").getAsString().isEmpty());
        unpublish(p.get("pId").getAsString());
    }

    @Test
    public void releaseFormRefusesEachMissingField() {
        login();
        ReleaseActivity a = open();
        refusals(a, new int[]{R.id.edit_lianxiren, R.id.edit_dinahua, R.id.edit_biaoti, R.id.edit_neirong,
                R.id.edit_jiage, R.id.edit_youxiaoqi, R.id.edit_dizhi}, "联系人", "电话", "标题", "内容", "价格", "有效期", "详细地址");
        assertEquals("请添加至少一个分类...", refusal(a, R.id.btn_commit));
    }

    @Test
    public void postBeyondFreeOnesGoesToPayment() {
        User u = newUser();
        // Reads the free post count and the fee from the backend's own data file, so the test
        // follows whatever rules it holds.
        JsonObject rules = JsonParser.parseReader(new InputStreamReader(BackendServer.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("rules");
        // Uses up the free posts by publishing each one and removing it. Removing does not give
        // the quota back, as the charged post below shows. With freePosts 3 this posts free3,
        // free2 and free1.
        for (int i = rules.get("freePosts").getAsInt(); i > 0; i--) {
            unpublish(publish("free" + i));
        }
        ReleaseActivity a = open();
        addCategory(a, 0);
        fill(a, "收费信息");
        click(a, R.id.btn_commit);
        // The post beyond the quota is still stored, since its pId is what the payment screen
        // receives.
        assertEquals("免费发布次数已用完，请支付发布费", answer());
        Intent pay = started(a);
        assertEquals(OnLinePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(product(u, "收费信息").get("pId").getAsString(), pay.getStringExtra("pid"));
        assertEquals(rules.get("fee").getAsInt(), pay.getIntExtra("fee", 0));
        assertEquals("收费信息", ((Order) pay.getSerializableExtra("mOrder")).title);
    }

    @Test
    public void paysPostingFeeOnlyWhenBillingSaysPaid() {
        Order o = new Order();
        o.title = "收费信息";
        OnLinePayActivity a = Robolectric.buildActivity(OnLinePayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OnLinePayActivity.class).putExtra("mOrder", o).putExtra("pid", "p").putExtra("fee", 500)).setup().get();
        assertEquals("收费信息", text(a, R.id.title));
        // The fee extra is in hundredths, so 500 shows as 5.00.
        assertEquals("发布费用：5.00元", text(a, R.id.jiage));
        // The stub answers unpaid by default, so the first attempt is refused and the screen stays
        // open.
        click(a, R.id.btn_pay);
        assertEquals("支付未完成", toast());
        assertFalse(a.isFinishing());
        Billing.setAnswerPaid(true);
        try {
            click(a, R.id.btn_pay);
            assertEquals("支付成功", toast());
            assertTrue(a.isFinishing());
        } finally {
            // Restores the unpaid default, which is static and would otherwise carry into later
            // tests.
            Billing.setAnswerPaid(false);
        }
    }

    /** The release form with a GPS fix in Jinan and its first requests answered. */
    private static ReleaseActivity open() {
        fix(36.65, 117.12);
        ReleaseActivity a = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        // Lets the screen's first requests finish before the test reads or types anything.
        settle();
        return a;
    }

    /**
     * Fills the fields both forms share with fixed values: price 12.5, validity 30 and an address.
     * PostTest later retypes the price.
     */
    static void fill(Activity a, String title) {
        type(a, R.id.edit_biaoti, title);
        type(a, R.id.edit_neirong, "内容");
        type(a, R.id.edit_jiage, "12.5");
        type(a, R.id.edit_youxiaoqi, "30");
        type(a, R.id.edit_dizhi, "历下区");
    }

    /**
     * Returns the first products row with this publisher id and title, and fails the test if there
     * is none.
     */
    static JsonObject product(User u, String title) {
        for (JsonObject p : server.rows("products")) {
            if (u.UserId.equals(p.get("pPublisherId").getAsString()) && title.equals(p.get("pTitle").getAsString())) return p;
        }
        throw new AssertionError("no post " + title);
    }

    /** A small PNG file written for the test. */
    static String image(Context c) throws Exception {
        // The name in the files directory never changes, so each call overwrites the last image.
        File f = new File(c.getFilesDir(), "photo.png");
        // An 8 by 8 RGB image, left black since nothing is drawn on it.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    /** The message of the dialog shown once the post is answered. */
    private static String answer() {
        return text(dialog(null).getWindow().getDecorView(), R.id.text);
    }

    /** Adds the category at this place of the list through the add cell's dialog. */
    static void addCategory(Activity a, int index) {
        GridView g = (GridView) a.findViewById(R.id.grid_fenlei);
        // The add cell is the grid's last child, so it is found however many categories are
        // already there.
        g.getChildAt(g.getChildCount() - 1).findViewById(R.id.img_add).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both the position and the id are the given index.
        d.getListView().performItemClick(null, index, index);
        ok(d);
        settle();
    }

    /** Empties the fields, then fills them one by one, each refused while empty; id 0 stands for the place. */
    static void refusals(Activity a, int[] ids, String... missing) {
        // Empties every listed text field first, so no earlier or default value can pass a check.
        // An id of 0 is skipped because it has no text.
        for (int id : ids) if (id != 0) type(a, id, "");
        for (int i = 0; i < ids.length; i++) {
            // Strips the leading 请输入 or 请选择 and a trailing ... down to the field name, so 请输入价格...
            // becomes 价格. missing must be as long as ids and in the order the form checks.
            assertEquals(missing[i], refusal(a, R.id.btn_commit).replaceAll("^请(输入|选择)|\\.\\.\\.$", ""));
            // Filling the field just refused lets the next commit reach the next check.
            if (ids[i] == 0) pickPlace(a, R.id.sp1, 15, 0);
            else type(a, ids[i], "1");
        }
    }
}
