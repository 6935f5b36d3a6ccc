/*
 * Shows a YHQItem from the item argument. Its iContent appears as an indented paragraph and its
 * photos in a grid, and tapping a photo opens it in ShowImageActivity.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.YHQItem;
import com.jalleto.earthnanny.ui.activity.ShowImageActivity;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;

/**
 * 价格分析: the item's text and photos
 */
public class YHQItem1Fragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yhqitem1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The item argument must be present, with non-null iContent and iPhotots.
        YHQItem yhqItem = (YHQItem) getArguments().getSerializable("item");
        ((TextView) view.findViewById(R.id.content)).setText("　　" + yhqItem.iContent);

        // iPhotots holds server paths separated by semicolons, each appended to APIs.HOST.
        // "a.jpg;b.jpg" gives two cells, "a.jpg;b.jpg;" also gives two because split drops
        // trailing empty pieces, and an empty string gives one cell with an empty path.
        final String[] ss = yhqItem.iPhotots.split(";");
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        // Resource id 0 is never inflated, because getView is overridden and inflates
        // item_grid_yhq2 itself.
        gridView.setAdapter(new ArrayAdapter<String>(getActivity(), 0, ss) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell keeps its view, and Picasso replaces any earlier load aimed at
                // the same ImageView.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_yhq2, null);
                }
                // fit() decodes the image to the ImageView's size, and test_1 is shown while
                // loading and when the load fails.
                Picasso.with(getContext()).load(APIs.HOST + ss[position]).placeholder(R.mipmap.test_1).error(R.mipmap.test_1).fit().into((ImageView) convertView.findViewById(R.id.imageview));
                return convertView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                // The full view uses the same host-plus-path url as the cell, so it shows the same
                // image.
                intent.putExtra("url", APIs.HOST + ss[position]);
                startActivity(intent);
            }
        });
    }
}
