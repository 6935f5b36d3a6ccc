/*
 * Exercises leaving a message through the backend. A fresh user types text, picks a message type
 * in the spinner and commits. The list screen then shows that one message, with its title,
 * content, status and reply texts read from the row views. A second test checks the refusals for
 * an empty message and for a missing type, and that the server's suggests rows never received the
 * refused text.
 */
package com.jalleto.earthnanny.ui;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.jalleto.earthnanny.BackendTest;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.LeaveMSGActivity;
import com.jalleto.earthnanny.ui.activity.ListMSGActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends BackendTest {
    @Test
    public void leavesMessageAndListsIt() {
        // A fresh user has no earlier messages, so the list below must hold exactly the one left
        // here.
        newUser();
        LeaveMSGActivity a = Robolectric.buildActivity(LeaveMSGActivity.class).setup().get();
        type(a, R.id.edit, "希望增加病虫害预警");
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(2);
        // Idling the main looper lets the spinner's pending selection change run before the
        // commit, so the activity sees the chosen type.
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.btn_commit);
        assertEquals("留言成功...", toast());

        // The toolbar's right text starts the list screen; the test only checks that intent and
        // builds the list activity itself.
        click(a, R.id.text_toolbar_right);
        assertEquals(ListMSGActivity.class.getName(), started(a).getComponent().getClassName());
        ListMSGActivity l = Robolectric.buildActivity(ListMSGActivity.class).setup().get();
        ListView list = l.findViewById(R.id.listview);
        // The adapter is set only once the backend's answer arrives.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("标题：建议", text(row, R.id.title));
        assertEquals("内容：希望增加病虫害预警", text(row, R.id.content));
        assertEquals("当前状态：未回复", text(row, R.id.status));
        assertEquals("暂无回复内容", text(row, R.id.replyContent));
    }

    @Test
    public void refusesEmptyMessageOrNoType() {
        LeaveMSGActivity a = Robolectric.buildActivity(LeaveMSGActivity.class).setup().get();
        // Neither text nor type is given yet, so the empty-text refusal comes first.
        click(a, R.id.btn_commit);
        assertEquals("请输入留言...", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit, "没有选类型的留言");
        click(a, R.id.btn_commit);
        assertEquals("请选择留言类型...", ShadowToast.getTextOfLatestToast());
        // The refused message must not have reached the server's suggests table.
        for (JsonObject s : server.rows("suggests")) assertFalse(s.get("Content").getAsString().contains("没有选类型"));
    }
}
