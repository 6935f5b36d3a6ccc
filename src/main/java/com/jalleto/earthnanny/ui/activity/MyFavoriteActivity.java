/*
 * Lists the user's favorite products and lets the user open or delete each one. initData loads the
 * favorites into myFavoriteList and sets a MyListAdapter, which reads that field directly. A row
 * click fetches the full Product by fProductId and opens ProductItemActivity with it. A row's
 * delete control sends a DELETE for its fId and, on a non-empty reply message, clears the list and
 * calls initData again to reload.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.MyFavorite;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends BaseActivity {

    private ListView listView;

    /**
     * Replaced as a whole by each load in initData; the adapter and the click handlers always read
     * the current field.
     */
    private List<MyFavorite> myFavoriteList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myfavorite);

        listView = (ListView) findViewById(R.id.listview);

        initData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is used as the list index, which is only valid after the adapter is
                // set.
                String productId = myFavoriteList.get(position).fProductId;

                SimpleIon.createRequestFuture(MyFavoriteActivity.this, Ion.with(MyFavoriteActivity.this).load("GET", APIs.apiProductsGet + productId).as(new TypeToken<DataResult<Product>>() {
                }), new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object s) {

                        // Only the first product of the reply is used. An empty list would throw
                        // at get(0).
                        List<Product> list = (List<Product>) s;

                        Product product = list.get(0);

                        Intent intent = new Intent(MyFavoriteActivity.this, ProductItemActivity.class);
                        // The Product is passed under the key "p", which is the key
                        // ProductItemActivity has to read.
                        intent.putExtra("p", product);
                        startActivity(intent);

                    }
                });
            }
        });
    }

    private void initData() {

        SimpleIon.createRequestFuture(this, Ion.with(this).load(APIs.apiMyFavoriteGet).as(new TypeToken<DataResult<MyFavorite>>() {
        }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object s) {
                myFavoriteList = (List<MyFavorite>) s;

                // 没有内容 展示页面
                if (myFavoriteList.size() == 0) {
                    View foot = LayoutInflater.from(MyFavoriteActivity.this).inflate(R.layout.item_meiyouneirong, null);
                    listView.addFooterView(foot, null, false);
                }

                // A new adapter is set on every load, including the reload after a delete.
                listView.setAdapter(new MyListAdapter());

            }
        });
    }

    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myFavoriteList.size();
        }

        @Override
        public Object getItem(int position) {
            return myFavoriteList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Viewholder viewholder = null;
            if (convertView == null) {
                // Inflated with a null parent, so the root's layout parameters from
                // item_list_myfavorite are not applied.
                convertView = LayoutInflater.from(MyFavoriteActivity.this).inflate(R.layout.item_list_myfavorite, null);
                viewholder = new Viewholder();
                viewholder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                viewholder.textView = (TextView) convertView.findViewById(R.id.title);
                viewholder.textView2 = (TextView) convertView.findViewById(R.id.state);
                viewholder.delete = (TextView) convertView.findViewById(R.id.delete);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            MyFavorite myFavorite = myFavoriteList.get(position);

            String state = "";
            // pStatus is read as bit flags, and either bit 4 or bit 8 marks the item as expired.
            // For example, 5 (4+1) gives 5&4=4 and sets the text, while 3 has neither bit, so the
            // text stays empty.
            if ((myFavorite.pStatus & 4) == 4 || (myFavorite.pStatus & 8) == 8) {
                state = "已过期";
            }

            // The image URL is APIs.HOST plus the product's photo path, and test_1 is shown both
            // while loading and on error.
            Picasso.with(MyFavoriteActivity.this).load(APIs.HOST + myFavorite.pPhotos).placeholder(R.mipmap.test_1).error(R.mipmap.test_1).centerCrop().fit().into(viewholder.imageView);
            viewholder.textView.setText(myFavorite.pTitle);
            viewholder.textView2.setText(state);

            // A new listener is attached on every bind, so it always holds the position this view
            // is currently showing.
            viewholder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleIon.createRequestFuture(MyFavoriteActivity.this, Ion.with(MyFavoriteActivity.this).load("DELETE", APIs.getApiMyFavoriteDelete + myFavoriteList.get(position).fId).as(new TypeToken<DataResult<String>>() {
                    }), new SimpleIon.RequestCallback() {
                        @Override
                        public void onRequestComplete(Object s) {
                            List<String> stringList = (List<String>) s;
                            String requestMessage = stringList.get(0);
                            // An empty first message is read as a failed delete, and the list is
                            // left as it is.
                            if (TextUtils.isEmpty(requestMessage)) {
                                Toast.makeText(MyFavoriteActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyFavoriteActivity.this, requestMessage, Toast.LENGTH_SHORT).show();
                                // 重新加载
                                myFavoriteList.clear();
                                notifyDataSetChanged();
                                initData();
                            }
                        }
                    });
                }
            });

            return convertView;
        }

        private class Viewholder {
            ImageView imageView;
            TextView textView;
            TextView textView2;
            TextView delete;
        }
    }
}
