/*
 * Searches specialties by a keyword and region code taken from the starting intent and lists the
 * results. One request is sent from onCreate; its callback builds an adapter over the returned
 * list, showing title, content and image per row, and each row opens SpecialtyActivity with its
 * item. An empty result gets a no-content footer instead of rows.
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
import com.socks.library.KLog;
import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.List;

public class HuiNongListActivity extends BaseActivity {
    private String code = "000000";
    private ListView listView;
    private String key = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huinonglist);
        // HuiNongActivity passes both extras; code can still be "000000" if its geocode had not
        // finished, and a missing extra replaces the field default with null.
        code = getIntent().getStringExtra("code");
        key = getIntent().getStringExtra("key");
        listView = (ListView) findViewById(R.id.listview);
        KLog.d(code);
        SimpleIon.createRequestFuture(this, Ion.with(this).load("GET", APIs.searchSpecialty)
                .addQuery("keyword", key)
                .addQuery("regionCode", code)
                .as(new TypeToken<DataResult<HuiNongActivity.Specialty>>() {
                }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // Final so the adapter and row listeners below can capture it; the adapter stays
                // bound to this one list.
                final List<HuiNongActivity.Specialty> specialties = (List<HuiNongActivity.Specialty>) object;
                // The footer is added before setAdapter, so an empty result shows the no-content
                // layout under zero rows.
                if (specialties.size() == 0) {
                    View view = LayoutInflater.from(HuiNongListActivity.this).inflate(R.layout.item_meiyouneirong, null);
                    listView.addFooterView(view);
                }
                listView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return specialties.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return specialties.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        // Rows are inflated only when no recycled view is offered; every bind
                        // resets text, image and listener so a reused row shows its new position.
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(R.layout.item_list_techan, null);
                        }
                        TextView textView = (TextView) convertView.findViewById(R.id.textview);
                        textView.setText(specialties.get(position).iTitle);
                        textView = (TextView) convertView.findViewById(R.id.content);
                        textView.setText(specialties.get(position).iContent);
                        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
                        Picasso.with(HuiNongListActivity.this).load(APIs.HOST + specialties.get(position).iPic).placeholder(R.mipmap.test_1).error(R.mipmap.test_1).centerCrop().fit().into(imageView);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent1 = new Intent(HuiNongListActivity.this, SpecialtyActivity.class);
                                // Passes the whole Serializable Specialty under the same "techan"
                                // key HuiNongActivity uses.
                                intent1.putExtra("techan", specialties.get(position));
                                startActivity(intent1);
                            }
                        });
                        return convertView;
                    }
                });
            }
        });
    }
}
