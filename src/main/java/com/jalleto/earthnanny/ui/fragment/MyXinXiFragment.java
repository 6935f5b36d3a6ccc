/*
 * Shows a paged, pull-to-refresh list of the user's own products, filtered by the "sta" argument,
 * and lets each row be deleted on the server. onViewCreated reads the filter, wires the list's
 * refresh and load-more callbacks, installs the adapter and requests page 0. Each getData response
 * is appended to the shared list field, which the adapter reads directly. Refresh and a confirmed
 * delete both clear that list and restart at page 0. Load-more only advances the page counter, so
 * pages pile up in the order they were requested.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.annotation.SuppressLint;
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
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.CookieUtils;
import com.jalleto.earthnanny.util.SimpleIon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyXinXiFragment extends BaseFragment{
    /**
     * Backing data for MyOrderAdapter; responses append to it, and only a refresh or the reload
     * after a delete empties it.
     */
    private List<Product> list=new ArrayList<>();
    /**
     * Page number of the most recent request; set to 0 on refresh and raised by one per load-more.
     */
    private int index=0;
    /**
     * Status filter sent as the "sta" query parameter; it is read from the fragment arguments, so
     * getArguments must be non-null here.
     */
    private String sta="";
    private XListView listView;
    private MyOrderAdapter myOrderAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby_list,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sta= getArguments().getString("sta");
        listView = (XListView)view.findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        // Refresh clears the rows and notifies the adapter before requesting, so stale rows vanish
        // at once instead of merging with the fresh page 0.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                list.clear();
                myOrderAdapter.notifyDataSetChanged();
                index=0;
                getData(index);
            }

            @Override
            public void onLoadMore() {
                index++;
                getData(index);
            }
        });
        myOrderAdapter = new MyOrderAdapter();
        listView.setAdapter(myOrderAdapter);
        getData(index);
    }
    /**
     * The parameter shadows the index field; callers always pass that field, so the page sent
     * matches the counter. Ten rows are requested per page.
     */
    private void getData(int index)
    {
        SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity()).load("GET",APIs.getMyProducts)
                .addQuery("pageSize","10")
                .addQuery("pageIndex",String.valueOf(index))
                .addQuery("sta",sta)
                .as(new TypeToken<DataResult<Product>>(){}), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // The spinners are stopped before the rows are added, so the header and footer
                // reset whether or not the page brought any rows.
                onLoad();
                List<Product> products = (List<Product>) object;
                list.addAll(products);
                // The empty-state view is added only when there are no rows at all and the list
                // still has a single footer. Once it is added the footer count exceeds one, so
                // repeated empty responses never stack a second copy.
                if(list.size()==0&&listView.getFooterViewsCount()==1)
                {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_meiyouneirong, null);
                    listView.addFooterView(view);
                }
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
    @SuppressLint("SimpleDateFormat")
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
    /**
     * Reads the outer list field directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class MyOrderAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, so ids do not stay attached to a product across a
            // reload.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, which skips inflation and the
            // four view lookups.
            if(view==null)
            {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_myxinxi, null);
                holder.text= (TextView) view.findViewById(R.id.content);
                holder.delete= (TextView) view.findViewById(R.id.delete);
                holder.revoke= (TextView) view.findViewById(R.id.revoke);
                holder.zhuangtai= (TextView) view.findViewById(R.id.zhuangtai);
                view.setTag(holder);
            }else {
                holder= (ViewHolder) view.getTag();
            }
            holder.text.setText(list.get(position).pTitle+"\n"+list.get(position).pPubDt);
            // pStatus is a bit mask; flags checked later take precedence
            int sta=list.get(position).pStatus;
            String s="未审核";
            if((sta&2)==2)
                s="已审核";
            if((sta&64)==64)
                s="已被抢";
            if((sta&8)==8)
                s="已删除";
            if((sta&16)==16)
                s="已被抢(确认后完成此订单）";
            if((sta&32)==32)
                s="已完成";
            if((sta&4)==4)
                s="已完成";
            holder.zhuangtai.setText(s);
            // The revoke view is hidden on every bind, so a recycled row never shows it.
            holder.revoke.setVisibility(View.GONE);
            final ViewHolder finalHolder = holder;
            // The listener is reset on each bind, so a recycled row deletes the product at its
            // current position rather than the one it was first created for.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request is sent only when the button text equals 删除; any other text
                    // makes the click do nothing.
                    if(finalHolder.delete.getText().equals("删除")){
                        CookieUtils.clearCookie(getActivity());
                        // The product id is appended directly to the delete URL, and the list
                        // entry is read at click time, not at bind time.
                        SimpleIon.createRequestFuture(getActivity(), Ion.with(getActivity()).load("DELETE",APIs.deleteProducts+list.get(position).pId)
                                .as(new TypeToken<DataResult<String>>(){}), new SimpleIon.RequestCallback() {
                            @Override
                            public void onRequestComplete(Object object) {
                                // The server result's toString is shown in a dialog that cannot be
                                // cancelled, so the user has to press the button. That press
                                // triggers the reload from page 0.
                                new AlertDialog.Builder(getActivity()).setTitle("删除").setMessage(object.toString())
                                        .setCancelable(false).setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                list.clear();
                                                myOrderAdapter.notifyDataSetChanged();
                                                index=0;
                                                getData(index);
                                            }
                                        }).show();
                            }
                        });
                    }
                }
            });
            return view;
        }
        class ViewHolder{
            TextView text;
            TextView delete;
            TextView revoke;
            TextView zhuangtai;
        }
    }
}
