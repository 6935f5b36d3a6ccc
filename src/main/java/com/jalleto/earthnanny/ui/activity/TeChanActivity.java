/*
 * Lists the specialties for the region code passed in the "code" extra, fetched with one request
 * when the screen opens. The request callback replaces the specialties field and only then creates
 * the adapter, so the list shows nothing until the response arrives. The inner adapter reads that
 * shared field on every call, and each row opens SpecialtyActivity with its item.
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

public class TeChanActivity extends BaseActivity {

    private ListView listView;
    /**
     * onCreate overwrites this default with the extra. getStringExtra returns null when the extra
     * is missing, and string concatenation in getData then appends "null" to the URL.
     */
    private String code = "000000";
    private TeChanAdapter teChanAdapter;
    /**
     * Replaced wholesale by the request callback. The adapter reads this field directly rather
     * than holding its own copy.
     */
    private List<HuiNongActivity.Specialty> specialties =  new ArrayList<HuiNongActivity.Specialty>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        code = getIntent().getStringExtra("code");
        setContentView(R.layout.activity_techan);
        listView = (ListView)findViewById(R.id.listview);
        getData(code);
    }

    private void getData(String code){
        SimpleIon.createRequestFuture(this, Ion.with(this).load(APIs.getSpecialty+code).as(new TypeToken<DataResult<HuiNongActivity.Specialty>>(){}), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                specialties = (List<HuiNongActivity.Specialty>)object;
                // For an empty response, the no-content view is added as a footer before
                // setAdapter, since older ListView versions reject addFooterView once an adapter
                // is set.
                if(specialties.size()==0){
                    View view = LayoutInflater.from(TeChanActivity.this).inflate(R.layout.item_meiyouneirong,null);
                    listView.addFooterView(view);
                }
                teChanAdapter= new TeChanAdapter();
                listView.setAdapter(teChanAdapter);
            }
        });
    }

    /**
     * Non-static inner class, so getCount, getItem and getView always read the activity's current
     * specialties field.
     */
    private class TeChanAdapter extends BaseAdapter{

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
            // Recycled rows have their text, image and click listener rewritten on every bind, so
            // nothing from an earlier position remains.
            if(convertView==null){
                convertView = getLayoutInflater().inflate(R.layout.item_list_techan,null);
            }
            ((TextView)convertView.findViewById(R.id.textview)).setText(specialties.get(position).iTitle);
            ((TextView)convertView.findViewById(R.id.content)).setText(specialties.get(position).iContent);
            Picasso.with(TeChanActivity.this).load(APIs.HOST+specialties.get(position).iPic)
                    .placeholder(R.mipmap.test_1)
                    .error(R.mipmap.test_1)
                    .centerCrop().fit()
                    .into(((ImageView) convertView.findViewById(R.id.imageview)));
            // A new listener is set on each bind and captures the current position, so a recycled
            // row opens the item it now shows, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 =  new Intent(TeChanActivity.this,SpecialtyActivity.class);
                    // Passed under "techan", the key SpecialtyActivity reads.
                    intent1.putExtra("techan",specialties.get(position));
                    startActivity(intent1);
                }
            });
            return convertView;
        }
    }
}
