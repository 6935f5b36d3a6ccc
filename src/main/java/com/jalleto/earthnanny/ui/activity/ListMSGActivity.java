/*
 * Shows a list of feedback messages fetched from the server. onCreate finds the ListView and calls
 * getData, which requests the first page of feedback. When the request completes, the callback
 * stores the list and sets an anonymous adapter. That adapter binds each Feedback to an
 * item_feedback row through a ListFeedbackHolder kept in the row view's tag.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.Feedback;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

/**
 * The ListView stays without an adapter until the feedback request completes, so the screen shows
 * nothing before then.
 */
public class ListMSGActivity extends BaseActivity {

    private ListView listView;

    /**
     * Starts as an empty list and is then replaced as a whole by the list from the request
     * callback; the adapter reads this field on every call, not a copy.
     */
    private List<Feedback> feedbackList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listmsg);

        listView = (ListView) findViewById(R.id.listview);

        getData();

    }

    /**
     * Only one page is requested: pageIndex 0 with pageSize 20, so at most the first page the
     * server returns is shown, and no later pages are loaded.
     */
    private void getData() {

        int pageSize = 20, pageIndex = 0;

        // The two ints are filled into the format placeholders of APIs.apiFeedbackList in that
        // order, size first and index second; the TypeToken tells Ion to parse the body as
        // DataResult<Feedback>.
        SimpleIon.createRequestFuture(this, Ion.with(ListMSGActivity.this).load(String.format(APIs.apiFeedbackList, pageSize, pageIndex)).as(new TypeToken<DataResult<Feedback>>() {
        }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object s) {

                // The callback hands back a plain Object that this code casts to the list of
                // Feedback; a different type would fail here with a ClassCastException.
                feedbackList = (List<Feedback>) s;

                listView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        // The count is read from the field on each call, so it always matches the
                        // list assigned by the callback.
                        return feedbackList.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return feedbackList.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // Rows are recycled: a new row is inflated and given a holder only when
                        // convertView is null; otherwise the holder saved in the tag is reused,
                        // which skips repeated findViewById calls.
                        ListFeedbackHolder holder = null;
                        if(convertView == null){
                            convertView = getLayoutInflater().inflate(R.layout.item_feedback, parent, false);
                            holder = new ListFeedbackHolder(convertView);
                            convertView.setTag(holder);
                        }else {
                            holder = (ListFeedbackHolder) convertView.getTag();
                        }

                        Feedback feedback = (Feedback) getItem(position);
                        holder.title.setText("标题：" +feedback.Title);
                        holder.content.setText("内容：" +feedback.Content);

                        // State picks the status text and color: 0 uses red, 1 uses colorPrimary
                        // and 2 uses lanse. Any other value matches no case, so a recycled row
                        // keeps the status text and color from the item it showed before.
                        switch (feedback.State){

                            case 0:
                                holder.status.setText("当前状态：未回复");
                                holder.status.setTextColor(getResources().getColor(R.color.red));
                                break;
                            case 1:
                                holder.status.setText("当前状态：已回复");
                                holder.status.setTextColor(getResources().getColor(R.color.colorPrimary));
                                break;
                            case 2:
                                holder.status.setText("当前状态：已读过");
                                holder.status.setTextColor(getResources().getColor(R.color.lanse));
                                break;
                        }

                        // Both reply views are set in each branch, so a recycled row never keeps
                        // an old reply; with no reply the date line is cleared to an empty string.
                        if(TextUtils.isEmpty(feedback.reContent)){
                            holder.replyContent.setText("暂无回复内容");
                            holder.replyDt.setText("");
                        }else{
                            holder.replyContent.setText(feedback.reContent);
                            // Manager and date are joined by two tab characters on one line.
                            holder.replyDt.setText(feedback.reManager +"\t\t" + feedback.reDt);
                        }

                        return convertView;
                    }
                });

            }
        });

    }

    /**
     * Holds the five TextViews of one item_feedback row so getView can rebind them without looking
     * them up again.
     */
    class ListFeedbackHolder{

        public TextView title,content,status,replyContent,replyDt;

        public ListFeedbackHolder(View v){

            title = (TextView) v.findViewById(R.id.title);
            content = (TextView) v.findViewById(R.id.content);
            status = (TextView) v.findViewById(R.id.status);

            replyContent = (TextView) v.findViewById(R.id.replyContent);
            replyDt = (TextView) v.findViewById(R.id.replyDt);
        }

    }
}
