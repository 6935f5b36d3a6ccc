/*
 * Checks the two posting screens: PostActivity posts a question with a photo from the gallery, and
 * PostLFSActivity posts a market offer with place, map point, category and stock fields. Each test
 * logs a user in and drives the form. It then reads the stored row back from the test backend's
 * tables to check what was sent. The form helpers come from ReleaseTest, so the market form is
 * filled and refused the same way as the release form.
 */
package com.jalleto.earthnanny.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonObject;
import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.ui.activity.PostActivity;
import com.jalleto.earthnanny.ui.activity.PostLFSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.jalleto.earthnanny.ui.ReleaseTest.addCategory;
import static com.jalleto.earthnanny.ui.ReleaseTest.fill;
import static com.jalleto.earthnanny.ui.ReleaseTest.image;
import static com.jalleto.earthnanny.ui.ReleaseTest.product;
import static com.jalleto.earthnanny.ui.ReleaseTest.refusals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostTest extends BackendTest {
    @Test
    public void postsQuestionWithPhotoFromGallery() throws Exception {
        User u = newUser();
        PostActivity a = Robolectric.buildActivity(PostActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PostActivity.class).putExtra("title", "云农120")).setup().get();
        assertEquals("云农120", a.getSupportActionBar().getTitle());
        // An empty form is refused before anything else is asked.
        assertEquals("标题或者内容不能为空...", refusal(a, R.id.publish));
        click(a, R.id.addImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1, the second one in the photo source dialog, leads to the gallery, seen as an
        // ACTION_PICK intent.
        Intent pick = started(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a file URI pointing to a real PNG written by image().
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image(a)))));
        // The delete button showing is the sign that the photo was taken into the form.
        waitFor(() -> a.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        type(a, R.id.titleEdit, "玉米叶子有斑点");
        type(a, R.id.contentEdit, "是什么病？");
        click(a, R.id.publish);
        assertEquals("发布成功...", toast());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Scans the rows for this user's question. The first match ends the test, and falling out
        // of the loop means nothing was stored.
        for (JsonObject q : server.rows("questions")) {
            if (u.UserId.equals(q.get("UserId").getAsString())) {
                assertEquals("玉米叶子有斑点", q.get("Title").getAsString());
                // The backend stores the photo under its own uploadfiles/bbs/ path, not the local
                // file path.
                assertTrue(q.get("Photo").getAsString().startsWith("uploadfiles/bbs/"));
                return;
            }
        }
        throw new AssertionError("question not posted");
    }

    @Test
    public void postsMarketInformation() {
        User u = newUser();
        PostLFSActivity a = open();
        // Picking a place fills sp2 with the city; the two tabs are part of the expected text.
        pickPlace(a, R.id.sp1, 15, 0);
        assertEquals("济南\t\t", text(a, R.id.sp2));
        click(a, R.id.text_map_select);
        // The map screen answers with request code 100 and a point, and the city then becomes the
        // one at that point.
        shadowOf(a).receiveResult(started(a), 100, new Intent().putExtra("mLatLng", new LatLng(36.07, 120.38)));
        waitFor(() -> text(a, R.id.sp2).equals("青岛\t\t"));
        addCategory(a, 1);
        type(a, R.id.edit_qidingliang, "10");
        type(a, R.id.edit_gongyingshijian, "六月");
        type(a, R.id.edit_style, "50公斤/袋");
        type(a, R.id.edit_kucun, "200");
        fill(a, "新玉米上市");
        click(a, R.id.text_qiugou);
        // A lone dot is not a price, so the commit is refused until a number is typed.
        type(a, R.id.edit_jiage, ".");
        assertEquals("请输入价格...", refusal(a, R.id.btn_commit));
        type(a, R.id.edit_jiage, "0.29");
        // Clears the toasts from the refusals, so the success message read next cannot be an older
        // one.
        ShadowToast.reset();
        click(a, R.id.btn_commit);
        assertEquals("发布成功...", toast());
        JsonObject p = product(u, "新玉米上市");
        assertEquals("山东省-青岛", p.get("pShengshi").getAsString());
        assertEquals("370200", p.get("pShengshiCode").getAsString());
        // The price is stored in hundredths, so 0.29 becomes 29.
        assertEquals(29, p.get("pMallPrice").getAsInt());
        // The category added at index 1 is stored as its code, l2.
        assertEquals("l2", p.get("pCategory").getAsString());
        assertEquals("10", p.get("MinBuyCount").getAsString());
        assertEquals(200, p.get("pStockCount").getAsInt());
        assertEquals(1, p.get("pType").getAsInt());
        // Removes the post again so it does not stay among the backend's products.
        unpublish(p.get("pId").getAsString());
    }

    @Test
    public void marketFormRefusesEachMissingField() {
        login();
        PostLFSActivity a = open();
        // The ids follow the order in which the form checks its fields, and each message names the
        // same field in the same place. A 0 marks the place picker, which has no text to empty.
        refusals(a, new int[]{R.id.edit_qidingliang, 0, R.id.edit_gongyingshijian, R.id.edit_style, R.id.edit_kucun,
                        R.id.edit_lianxiren, R.id.edit_dinahua, R.id.edit_biaoti, R.id.edit_neirong, R.id.edit_jiage,
                        R.id.edit_youxiaoqi, R.id.edit_dizhi},
                "起订量", "省市", "供应时间", "规格", "库存", "联系人", "电话", "标题", "内容", "价格", "有效期", "详细地址");
        // Once every field is filled, the missing category is the last refusal.
        assertEquals("请添加至少一个分类...", refusal(a, R.id.btn_commit));
    }

    /**
     * Opens the market form with a title extra, as its callers do, and lets its first requests
     * finish before any field is typed.
     */
    private static PostLFSActivity open() {
        PostLFSActivity a = Robolectric.buildActivity(PostLFSActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PostLFSActivity.class).putExtra("title", "云行情")).setup().get();
        settle();
        return a;
    }
}
