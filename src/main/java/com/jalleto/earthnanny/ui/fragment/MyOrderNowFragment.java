/*
 * Shows a paged, pull-to-refresh list of MyOrder records of one type, loading ten per page with
 * Ion and appending each page to a list shared with the adapter. Refresh clears that list and
 * restarts at page 0, while load-more advances the page index. Each row decodes the order's status
 * bits into a label. For the two awaiting-confirmation labels it shows a confirm button that posts
 * to ConfirmOrder or ConfirmPay after a dialog, then reloads from page 0 once the server's reply
 * is acknowledged.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.markmao.pulltorefresh.widget.XListView;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.MyOrder;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.CookieUtils;
import com.jalleto.earthnanny.util.SimpleIon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyOrderNowFragment extends BaseFragment {
    private XListView listView;
    private MyOrderAdapter myOrderAdapter;
    /**
     * Shared backing data: getData appends pages to it, the adapter reads it by position, and a
     * refresh or a confirmation clears it.
     */
    private List<MyOrder> list = new ArrayList<MyOrder>();
    /**
     * Page index sent as pageIndex; it starts at 0, is reset to 0 on refresh and after a
     * confirmation, and is incremented by load-more.
     */
    private int index = 0;
    private String type = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires arguments with a "type" entry; the value is sent as the type query and, when it
        // equals "0", hides every confirm button.
        type = getArguments().getString("type");
        listView = (XListView) view.findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Clearing and notifying before the request empties the visible list right away,
                // and the index reset makes the next request fetch the first page.
                list.clear();
                myOrderAdapter.notifyDataSetChanged();
                index = 0;
                getData(index);
            }

            @Override
            public void onLoadMore() {
                // Advances the index before fetching, so the next call asks for the following page
                // and its items are appended after the current ones.
                index += 1;
                getData(index);
            }
        });
        myOrderAdapter = new MyOrderAdapter();
        listView.setAdapter(myOrderAdapter);
        getData(index);
    }

    private void getData(final int index) {
        // Requests ten orders per page at pageIndex for the fragment's type; the parameter shadows
        // the index field, so the value the caller passed is the one that gets sent.
        SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity())
                .load("GET", APIs.getMyOrders)
                .addQuery("pageSize", "10")
                .addQuery("pageIndex", String.valueOf(index))
                .addQuery("type", type)
                .as(new TypeToken<DataResult<MyOrder>>() {
                }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // The delivered object is cast to a list of orders and appended, so pages
                // accumulate until a refresh clears them.
                list.addAll((List<MyOrder>) object);

                // An empty-content footer is added only while the list is empty and exactly one
                // footer exists; adding it raises the count to two, so later empty loads do not
                // add it again.
                if (list.size() == 0 && listView.getFooterViewsCount() == 1) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_meiyouneirong, null);
                    listView.addFooterView(view);
                }
                // Stops both the refresh and the load-more indicators, whichever one started the
                // request, and stamps the refresh time.
                onLoad();
                myOrderAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onLoad() {
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(getTime());
        }
    }

    private String getTime() {
        // Formats the current moment as month-day and hours:minutes for the refresh time label.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    private class MyOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows inflate item_list_myorder and keep their three text views in a ViewHolder
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_myorder, null);
                viewHolder.textContent = (TextView) convertView.findViewById(R.id.text_content);
                viewHolder.state = (TextView) convertView.findViewById(R.id.state);
                viewHolder.queren = (TextView) convertView.findViewById(R.id.queren);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textContent.setText(list.get(position).pTitle);
            // oStatus must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException otherwise.
            int sta = Integer.parseInt(list.get(position).oStatus);
            // status is a bit set; later matching bits override earlier ones
            String state = "";
            // Any value ANDed with 0 is 0, so this test always passes and its label is the
            // default. Example: status 6 (bits 2 and 4) ends as cancelled, 40 (bits 8 and 32) as
            // completed, and 24 (bits 8 and 16) as deleted.
            if ((sta & 0) == 0)
                state = "已被抢（待确认）";
            if ((sta & 2) == 2)
                state = "进行中（待确认）";
            if ((sta & 4) == 4)
                state = "已取消";
            if ((sta & 32) == 32)
                state = "已完成";
            if ((sta & 8) == 8)
                state = "已完成";
            if ((sta & 16) == 16)
                state = "已删除";
            // Type "0" always hides the confirm button; other types show it only for the two
            // awaiting-confirmation labels.
            if (type.equals("0")) {
                viewHolder.queren.setVisibility(View.GONE);
            } else if (state.equals("已被抢（待确认）") || state.equals("进行中（待确认）")) {
                viewHolder.queren.setVisibility(View.VISIBLE);
            } else {
                viewHolder.queren.setVisibility(View.GONE);
            }
            // Copied into a final local so the click listener can capture it.
            final String finalState = state;
            // Set on every bind so a recycled row never keeps the listener, state or position of
            // the order it showed before.
            viewHolder.queren.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grabbed, awaiting-confirmation state posts to ConfirmOrder. The
                    // in-progress state posts to ConfirmPay after warning that payment goes to the
                    // supplier. Any other state does nothing.
                    if (finalState.equals("已被抢（待确认）")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("确认")
                                .setMessage("确定确认此订单？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CookieUtils.clearCookie(getActivity());

                                        // The order's oId is sent as a body parameter with an
                                        // empty name; position is read from the list at tap time,
                                        // so it refers to the list as it is then.
                                        SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity())
                                                        .load(APIs.ConfirmOrder)
                                                        .setBodyParameter("", list.get(position).oId)
                                                        .as(new TypeToken<DataResult<String>>() {
                                                        }),
                                                new SimpleIon.RequestCallback() {
                                                    @Override
                                                    public void onRequestComplete(Object object) {
                                                        // The server's reply is shown in a dialog that
                                                        // cannot be cancelled, so the reload below only runs
                                                        // once OK is tapped.
                                                        new AlertDialog.Builder(getActivity())
                                                                .setTitle("确认")
                                                                .setMessage(object.toString())
                                                                .setCancelable(false)
                                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Same reset as pull-to-refresh: clear, notify, and
                                                                        // fetch the list again from the first page.
                                                                        list.clear();
                                                                        myOrderAdapter.notifyDataSetChanged();
                                                                        index = 0;
                                                                        getData(index);
                                                                    }
                                                                }).show();
                                                    }
                                                });

                                    }
                                }).setNegativeButton("取消", null).show();
                    } else if (finalState.equals("进行中（待确认）")) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("确认")
                                .setMessage("确定确认此订单？（将会付款给供应方！！！）")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CookieUtils.clearCookie(getActivity());

                                        // Same flow as the order confirmation above, but the oId
                                        // is posted to ConfirmPay.
                                        SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity())
                                                        .load(APIs.ConfirmPay)
                                                        .setBodyParameter("", list.get(position).oId)
                                                        .as(new TypeToken<DataResult<String>>() {
                                                        }),
                                                new SimpleIon.RequestCallback() {
                                                    @Override
                                                    public void onRequestComplete(Object object) {
                                                        new AlertDialog.Builder(getActivity())
                                                                .setTitle("确认")
                                                                .setMessage(object.toString())
                                                                .setCancelable(false)
                                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        list.clear();
                                                                        myOrderAdapter.notifyDataSetChanged();
                                                                        index = 0;
                                                                        getData(index);
                                                                    }
                                                                }).show();
                                                    }
                                                });
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                }
            });
            viewHolder.state.setText(state);
            return convertView;
        }

        /**
         * Caches the title, status and confirm views of one row.
         */
        class ViewHolder {
            TextView textContent;
            TextView state;
            TextView queren;
        }
    }
}
