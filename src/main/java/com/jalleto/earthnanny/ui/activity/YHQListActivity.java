/*
 * Lists one category given by the "cid" extra. Two requests use the same id: one fills gridView1
 * with subcategories and one fills gridView2 with items. Tapping a subcategory opens another
 * YHQListActivity for its categoryId, so each level stacks a new screen. Tapping an item opens
 * YHQItem2Activity with that item. The adapters read list1 and list2 through the outer fields, so
 * each callback replaces its list and then creates the adapter or notifies it.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.YHQItem;
import com.jalleto.earthnanny.data.model.YHQList;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

public class YHQListActivity extends BaseActivity {

    private GridView gridView1, gridView2;
    /**
     * If the extra is missing, getStringExtra returns null and the request URLs end in "null".
     */
    private String cid = "";
    private List<YHQList> list1 = new ArrayList<>();
    private List<YHQItem> list2 = new ArrayList<>();

    /**
     * Each adapter is created on the first response for its grid.
     */
    private Grid1Adapter grid1Adapter;
    private Grid2Adapter grid2Adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cid = getIntent().getStringExtra("cid");

        setContentView(R.layout.yhqlist);
        // Both grids are looked up before getData, because the callbacks use gridView1 and
        // gridView2.
        initGridView1();
        initGridView2();

        getData(cid);
    }

    private void getData(String id) {

        // 类别

        Builders.Any.B builder = Ion.with(this).load(APIs.yhqTypeListGet + id);
        // The two requests run independently and may complete in either order.
        SimpleIon.createRequestFuture(this,
                builder.as(new TypeToken<DataResult<YHQList>>() {
                }), new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object object) {
                        list1 = (List<YHQList>) object;
                        // getData runs once per activity here, so the notify branch runs only if
                        // it is called again.
                        if (grid1Adapter == null) {
                            grid1Adapter = new Grid1Adapter();
                            gridView1.setAdapter(grid1Adapter);
                        } else grid1Adapter.notifyDataSetChanged();
                    }
                });

        // item

        Builders.Any.B builder2 = Ion.with(this).load(APIs.yhqListGet + id);
        SimpleIon.createRequestFuture(this,
                builder2.as(new TypeToken<DataResult<YHQItem>>() {
                }), new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object object) {
                        list2 = (List<YHQItem>) object;
                        // On an empty list, item_meiyouneirong is inserted before the last child
                        // of R.id.ll, so with 3 children it goes in at index 2. The adapter is
                        // still set afterwards.
                        if (list2.size() == 0) {
                            View view = LayoutInflater.from(YHQListActivity.this).inflate(R.layout.item_meiyouneirong, null);
                            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
                            linearLayout.addView(view, linearLayout.getChildCount() - 1);
                        }
                        if (grid2Adapter == null) {
                            grid2Adapter = new Grid2Adapter();
                            gridView2.setAdapter(grid2Adapter);
                        } else grid2Adapter.notifyDataSetChanged();
                    }
                });
    }

    private void initGridView1() {
        gridView1 = (GridView) findViewById(R.id.gridview1);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new screen is the same activity, opened for the tapped subcategory's id.
                String cid = list1.get(position).categoryId;
                Intent intent = new Intent(YHQListActivity.this, YHQListActivity.class);
                intent.putExtra("cid", cid);
                startActivity(intent);
            }
        });
    }

    private void initGridView2() {
        gridView2 = (GridView) findViewById(R.id.gridview2);
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(YHQListActivity.this, YHQItem2Activity.class);
                // "item" is the key YHQItem2Activity reads.
                intent.putExtra("item", list2.get(position));
                startActivity(intent);
            }
        });
    }


    /**
     * Shows the subcategory titles from list1, and its ViewHolder saves the findViewById lookup on
     * recycled views.
     */
    class Grid1Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Object getItem(int position) {
            return list1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Passing the parent with false applies the grid's layout parameters without
                // attaching the view twice.
                convertView = LayoutInflater.from(YHQListActivity.this).inflate(R.layout.item_grid_yhq1, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.textView.setText(list1.get(position).cateTitle);

            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Shows each item's title and main photo from list2.
     */
    class Grid2Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list2.size();
        }

        @Override
        public Object getItem(int position) {
            return list2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(YHQListActivity.this).inflate(R.layout.item_grid_yhq2, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.textView.setText(list2.get(position).iTitle);
            // Calling into on a recycled ImageView replaces Picasso's earlier request for it, so a
            // stale image does not land in the cell.
            Picasso.with(YHQListActivity.this).load(APIs.HOST + list2.get(position).iMainPhoto).placeholder(R.mipmap.test_1).error(R.mipmap.test_1).fit().into(viewHolder.imageView);

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView textView;
        }
    }

}
