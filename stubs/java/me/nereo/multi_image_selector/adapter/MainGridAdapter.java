// Stands in for the multi-image-selector library's MainGridAdapter: the chosen images, each with a
// delete mark and the main one framed, then one add cell.
package me.nereo.multi_image_selector.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

public class MainGridAdapter extends BaseAdapter {

    public interface Callback {
        void callbackDelete(String path);
    }

    private final Context context;
    private final Callback callback;
    private List<Image> data = new ArrayList<>();
    private int itemSize;
    private int selectPhoto;

    public MainGridAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        itemSize = (int) (96 * context.getResources().getDisplayMetrics().density);
    }

    public void setData(List<Image> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
        notifyDataSetChanged();
    }

    public void setSelectPhoto(int selectPhoto) {
        this.selectPhoto = selectPhoto;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == data.size()) {
            TextView add = new TextView(context);
            add.setText("+");
            add.setTextSize(40);
            add.setGravity(Gravity.CENTER);
            add.setBackgroundColor(Color.LTGRAY);
            add.setLayoutParams(new AbsListView.LayoutParams(-1, itemSize));
            return add;
        }
        final String path = data.get(position).path;
        TextView delete = new TextView(context);
        delete.setText(" × ");
        delete.setTextSize(20);
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(0x88000000);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.callbackDelete(path);
            }
        });
        View cell = imageCell(context, path, itemSize, delete);
        if (position == selectPhoto) {
            cell.setPadding(6, 6, 6, 6);
            cell.setBackgroundColor(0xffff9800);
        }
        return cell;
    }

    /** A square grid cell showing the image file at path, with mark in its top right corner. */
    public static View imageCell(Context context, String path, int size, View mark) {
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(-1, size));
        ImageView image = new ImageView(context);
        cell.addView(image, -1, -1);
        Picasso.with(context).load(new File(path)).resize(size, size).centerCrop().into(image);
        cell.addView(mark, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
        return cell;
    }
}
