/*
 * Shows a list of specialty items for the region code and category that the launching intent
 * supplies, and opens SpecialtyActivity for a tapped item. onCreate reads the extras and calls
 * getData. getData sends a GET through Ion, wrapped by SimpleIon. Its callback replaces cropList
 * and only then attaches a new CropsAdapter. The adapter has no list of its own and reads the
 * activity's cropList field on every call, so that field must hold the loaded items before
 * setAdapter runs.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

public class CropsActivity extends BaseActivity {

    private CropsAdapter cropsAdapter;
    private List<HuiNongActivity.Specialty> cropList = new ArrayList<>();
    private ListView listView;
    /**
     * Replaced in onCreate by the "code" extra, which is null rather than this default when the
     * intent lacks it.
     */
    private String code = "000000";
    private String category = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crops);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        code = getIntent().getStringExtra("code");
        category = getIntent().getStringExtra("category");
        listView = (ListView) findViewById(R.id.listview);
        getData(code, category);
    }

    private void getData(String code, String category) {

        SimpleIon.createRequestFuture(this,
               Ion.with(this).load("GET", APIs.getCrops).addQuery("regionCode",code).addQuery("category", category).as(new TypeToken<DataResult<HuiNongActivity.Specialty>>() {
               }),
                new  SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object res) {
                        // The adapter built next reads this field directly, so assigning it first
                        // is what lets the rows show the loaded items.
                        cropList = (List<HuiNongActivity.Specialty>) res;
                        cropsAdapter = new CropsAdapter();
                        // A footer shows even when the adapter has zero rows, so the empty-result
                        // view is added before setAdapter and appears in place of items.
                        if(cropList.size() == 0) {
                            View footerView = LayoutInflater.from(CropsActivity.this).inflate(R.layout.item_meiyouneirong, null);
                            listView.addFooterView(footerView);
                        }
                        listView.setAdapter(cropsAdapter);
                    }

                });

    }

    private class CropsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cropList.size();
        }

        @Override
        public Object getItem(int position) {
            return cropList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are only inflated when no recycled view is offered, so a reused row keeps its
            // layout and is simply rebound below.
            if(convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.item_list_techan, null);
            TextView textView = (TextView) convertView.findViewById(R.id.textview);
            textView.setText(cropList.get(position).iTitle);
            // The image URL is APIs.HOST joined with the item's iPic path. The same drawable is
            // shown while loading and on failure. fit() makes Picasso size the image to the
            // ImageView's measured bounds.
            Picasso.with(CropsActivity.this)
                    .load(APIs.HOST + cropList.get(position).iPic)
                    .placeholder(R.mipmap.test_1)
                    .error(R.mipmap.test_1)
                    .centerCrop()
                    .fit()
                    .into((ImageView) convertView.findViewById(R.id.imageview));

            // The listener is set again on every bind, so a recycled row opens the item at its
            // current position and not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CropsActivity.this, SpecialtyActivity.class);
                    // Passing the item as an extra needs Specialty to be Serializable or
                    // Parcelable.
                    intent.putExtra("techan", cropList.get(position));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
