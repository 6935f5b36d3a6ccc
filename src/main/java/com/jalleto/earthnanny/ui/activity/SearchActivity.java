/*
 * Reads the "keyword" extra, sends one search request and splits the returned groups into a
 * service list and an info list, which then fill two ListViews. Group type 0 feeds the service
 * list and type 1 feeds the info list; other types are dropped. If several groups share a type,
 * the last one wins. Both lists are built inside the request callback and handed to initListView,
 * so every view and listener is wired only after the response arrives. Tapping a row fetches the
 * full record by id before opening its detail screen.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private ListView serviceListView;
    private ListView infoListView;
    /**
     * Also captured by the "more" click listeners, which forward it as the "key" extra to the list
     * screens.
     */
    private String keyWord;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        keyWord=getIntent().getStringExtra("keyword");
        getData(keyWord);
    }

    /**
     * Runs once per search response. The adapters and click listeners all capture these two lists,
     * so the lists must not be replaced or changed afterwards or the ListViews fall out of step
     * with their data.
     */
    private void initListView(final List<Data> serviceDatas, final List<Data> infoDatas){
        // A "more" button keeps the visibility the layout gives it unless its list has at least
        // one row.
        if(serviceDatas.size()!=0) {
            findViewById(R.id.more0).setVisibility(View.VISIBLE);
            findViewById(R.id.more0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, RobActivity.class);
                    intent.putExtra("key",keyWord);
                    startActivity(intent);
                }
            });
        }
        if(infoDatas.size()!=0) {
            findViewById(R.id.more1).setVisibility(View.VISIBLE);
            findViewById(R.id.more1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, HuiNongListActivity.class);
                    intent.putExtra("code", "");
                    intent.putExtra("key",keyWord);
                    startActivity(intent);
                }
            });
        }
        serviceListView = (ListView)findViewById(R.id.listview0);
        infoListView = (ListView)findViewById(R.id.listview1);
        // Both adapters inflate item_search, reuse convertView and rewrite every field on each
        // bind, so a recycled row never keeps text or an image from an earlier row.
        serviceListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return serviceDatas.size();
            }

            @Override
            public Object getItem(int position) {
                return serviceDatas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if(convertView==null) {
                    convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search,null);
                }
                ((TextView)convertView.findViewById(R.id.type)).setText("云农服务");
                ((TextView)convertView.findViewById(R.id.title)).setText(serviceDatas.get(position).title);
                ((TextView)convertView.findViewById(R.id.summary)).setText(serviceDatas.get(position).summary);
                // pic is a path relative to APIs.HOST. test_1 is both the placeholder and the
                // error image, so a missing or failing picture still fills the slot.
                Picasso.with(SearchActivity.this).load(APIs.HOST+serviceDatas.get(position).pic)
                        .error(R.mipmap.test_1).placeholder(R.mipmap.test_1).centerCrop().fit()
                        .into(((ImageView) convertView.findViewById(R.id.imageview)));
                return convertView;
            }
        });
        infoListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return infoDatas.size();
            }

            @Override
            public Object getItem(int position) {
                return infoDatas.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if(convertView==null) {
                    convertView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search,null);
                }
                ((TextView)convertView.findViewById(R.id.type)).setText("云港信息");
                ((TextView)convertView.findViewById(R.id.title)).setText(infoDatas.get(position).title);
                ((TextView)convertView.findViewById(R.id.summary)).setText(infoDatas.get(position).summary);
                Picasso.with(SearchActivity.this).load(APIs.HOST+infoDatas.get(position).pic)
                        .error(R.mipmap.test_1).placeholder(R.mipmap.test_1).centerCrop().fit()
                        .into(((ImageView) convertView.findViewById(R.id.imageview)));
                return convertView;
            }
        });
        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's id is appended to apiProductsGet. The callback object is cast to a
                // list and its first element is sent on as the "p" extra, so the response is
                // expected to hold at least one product.
                SimpleIon.createRequestFuture(SearchActivity.this, Ion.with(SearchActivity.this).load(APIs.apiProductsGet+serviceDatas.get(position).id).as(new TypeToken<DataResult<Product>>(){}), new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object object) {
                        Product product = ((List<Product>)object).get(0);
                        Intent intent = new Intent(SearchActivity.this,ProductItemActivity.class);
                        intent.putExtra("p",product);
                        startActivity(intent);
                    }
                });
            }
        });
        infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as the service list: fetch by id from huinongGet, take the first
                // Specialty and pass it as "techan", the key SpecialtyActivity reads.
                SimpleIon.createRequestFuture(SearchActivity.this, Ion.with(SearchActivity.this).load(APIs.huinongGet+infoDatas.get(position).id).as(new TypeToken<DataResult<HuiNongActivity.Specialty>>(){}), new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object object) {
                        HuiNongActivity.Specialty specialty = ((List<HuiNongActivity.Specialty>)object).get(0);
                        Intent intent1 =  new Intent(SearchActivity.this,SpecialtyActivity.class);
                        intent1.putExtra("techan",specialty);
                        startActivity(intent1);
                    }
                });
            }
        });
        // Both lists still get adapters with zero rows; the only visible sign of no results is
        // this extra view added to the ll container.
        if(serviceDatas.size()==0&&infoDatas.size()==0){
            View view = LayoutInflater.from(this).inflate(R.layout.item_meiyouneirong,null);
            ((LinearLayout)findViewById(R.id.ll)).addView(view);
        }
    }

    private void getData(String keyword) {
        // Uri.encode keeps a null keyword as null, so the query still reads "keyword=null"
        SimpleIon.createRequestFuture(this, Ion.with(this).load("GET",APIs.homeSearch+Uri.encode(keyword)).as(new TypeToken<DataResult<Result>>(){}), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // Both lists start as empty ArrayLists, so a response with no group of a given
                // type still leaves initListView with a non-null list. For example, groups [type
                // 1, type 0] fill the info list from the first and the service list from the
                // second.
                List<Result> results = (List<Result>)object;
                List<Data> serviceDatas =new ArrayList<Data>();
                List<Data> infoDatas = new ArrayList<Data>();
                for(int i = 0;i<results.size();i++){
                    if(results.get(i).type==0){
                        serviceDatas = results.get(i).data;
                    }else if(results.get(i).type==1){
                        infoDatas = results.get(i).data;
                    }
                }
                initListView(serviceDatas,infoDatas);
            }
        });
    }

    /**
     * Shape Gson fills for each group in the search response; type selects which list receives
     * data.
     */
    private class Result{
        int type;
        String url;
        List<Data> data;
    }
    /**
     * One search hit: id is appended to the detail request URL and pic is joined to APIs.HOST to
     * load the thumbnail.
     */
    private class Data{
        String id;
        String title;
        String pic;
        String summary;
    }
}
