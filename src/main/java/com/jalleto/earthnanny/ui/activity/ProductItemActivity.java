/*
 * Shows one Product passed in through the Intent extra "p" in a detail screen: its text fields, a
 * row of photo thumbnails, a playable audio attachment, and actions to dial, open a map, grab the
 * order or add it to favourites. onCreate fills the views and wires every click listener. It then
 * calls initPhoto, which splits product.Attouchments into the photo and luyin lists. The luyin
 * click handler and the thumbnail row both read those lists. Server calls go through SimpleIon
 * callbacks, and AudioWife playback is released in onPause.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.skd.audiowife.AudioWife;
import com.socks.library.KLog;
import com.squareup.picasso.Picasso;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.Attouchment;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductItemActivity extends BaseActivity {

    /**
     * Set once in onCreate from the Intent. Every listener below reads it, so they all depend on
     * the null check that ends onCreate early.
     */
    private Product product;
    /**
     * Both lists are filled only by initPhoto. An attachment with aFileType 1 goes to photo, and
     * every other type goes to luyin.
     */
    private List<Attouchment> photo = new ArrayList<>();
    private List<Attouchment> luyin = new ArrayList<>();
    private Button button;
    private TextView textView;

    private boolean isPlayed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the null check, so the toast appears over an inflated screen
        // just before finish().
        product = (Product) getIntent().getSerializableExtra("p");
        setContentView(R.layout.activity_product_item);
        // Returning right after finish() keeps the code below from dereferencing a null product.
        if (product == null) {
            Toast.makeText(this, "获取数据失败...", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ((TextView) findViewById(R.id.add)).setText(product.pShengshi + product.pAddress);
        // Passes title, lat and lon to ShowMapActivity under those exact extra keys.
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductItemActivity.this, ShowMapActivity.class);
                intent.putExtra("title", product.pTitle);
                intent.putExtra("lat", product.pLat);
                intent.putExtra("lon", product.pLon);
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.title)).setText(product.pTitle);
        ((TextView) findViewById(R.id.time)).setText(product.pStartDt);
        ((TextView) findViewById(R.id.content)).setText(product.pContent);
        ((TextView) findViewById(R.id.youxiaoqi)).setText(product.pEndDt);
        ((TextView) findViewById(R.id.jiage)).setText(product.pNowPrice);
        ((TextView) findViewById(R.id.lianxiren)).setText(product.pContact);
        ((TextView) findViewById(R.id.dianhua)).setText(product.pTel);

        button = ((Button) findViewById(R.id.btn_commit));

        // Products with pType 2 get no grab button. Every other type shows it.
        if (product.pType == 2) {
            button.setVisibility(View.GONE);
        } else
            button.setVisibility(View.VISIBLE);


        textView = ((TextView) findViewById(R.id.luyin));
        findViewById(R.id.dianhua).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so the call itself
                // is still placed by the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + product.pTel));
                startActivity(intent);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares the publisher with the UserId of the account stored through
                // AccountData. A user cannot grab their own order, and no request is sent in that
                // case.
                if (product.pPublisherId.equals(AccountData.loadAccount(ProductItemActivity.this).UserId)) {
                    Toast.makeText(ProductItemActivity.this, "您不能抢自己的订单...", Toast.LENGTH_SHORT).show();
                } else {
                    // Sends a GET to GrabGogo with the product id appended to the path. The
                    // callback receives the raw response body as a String.
                    SimpleIon.createRequestFuture(ProductItemActivity.this, Ion.with(ProductItemActivity.this).
                            load(APIs.HOST + "api/Products/GrabGogo/" + product.pId).asString(), new SimpleIon
                            .RequestCallback() {
                        @Override
                        public void onRequestComplete(Object data) {
                            String str = (String) data;

                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                String result = jsonObject.optString("result");
                                String code = jsonObject.optString("code");
                                // A non-empty "code" of "1" shows the success layout with the
                                // "result" text. Any other non-empty code shows "result" in a
                                // warning dialog. A missing or empty code falls through to the
                                // error toast.
                                if (!TextUtils.isEmpty(code) && code.equals("1")) {
                                    View v = LayoutInflater.from(ProductItemActivity.this).inflate(R.layout.item_chenggong, null);
                                    ((TextView) v.findViewById(R.id.text)).setText(result);
                                    new AlertDialog.Builder(ProductItemActivity.this)
                                            .setView(v)
                                            .setPositiveButton("确认", null)
                                            .show();

                                } else if (!TextUtils.isEmpty(code)) {

                                    new AlertDialog.Builder(ProductItemActivity.this)
                                            .setMessage(result)
                                            .setTitle("警告！")
                                            .setPositiveButton("确认", null)
                                            .show();

                                } else
                                    Toast.makeText(ProductItemActivity.this, "抢单错误...", Toast.LENGTH_SHORT).show();


                            } catch (JSONException e) {
                                // A body that is not a JSON object lands here and gets the same
                                // error toast as an empty code.
                                e.printStackTrace();
                                Toast.makeText(ProductItemActivity.this, "抢单错误...", Toast.LENGTH_SHORT).show();
                            }
                            // The raw response is logged after every branch, including the parse
                            // failure.
                            KLog.d(data);
                        }
                    });
                }
            }
        });

        // initPhoto has to run here because it is the only code that fills luyin. The handler set
        // by initLuyin reads that list when it is clicked.
        initPhoto();
        initLuyin();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // An item added with only a title gets item id 0, which is the value the switch in
        // onOptionsItemSelected matches.
        menu.add("收藏");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0://收藏
                favorite();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the product id as a body parameter to the favourites endpoint, parsing the reply as
     * DataResult<String>. The callback shows the first string as a toast, or a network-error toast
     * if that string is empty.
     */
    private void favorite() {
        SimpleIon.createRequestFuture(this, Ion.with(this)
                .load(APIs.apiMyFavoritePost)
                .setBodyParameter("", product.pId)
                .as(new TypeToken<DataResult<String>>
                        () {
                }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object data) {
                // The callback data is cast to a list, and only element 0 is read.
                List<String> strings = (List<String>) data;
                String s = strings.get(0);
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(ProductItemActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProductItemActivity.this, s, Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * Only the first luyin attachment is ever played. An empty list shows a toast instead of
     * starting playback.
     */
    private void initLuyin() {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (luyin.size() == 0) {
                    Toast.makeText(ProductItemActivity.this, "没有录音...", Toast.LENGTH_SHORT).show();
                } else {
                    // Builds the file URL as HOST + aDirectory + aFileName + aFileExt, with no
                    // separators added between the parts.
                    String url = APIs.HOST + luyin.get(0).aDirectory + luyin.get(0).aFileName + (luyin.get(0).aFileExt);
                    // A new, unattached View is passed as the play view, so AudioWife gets no
                    // on-screen control. Playback starts at once and stops only when onPause
                    // releases the shared instance.
                    AudioWife.getInstance()
                            .init(ProductItemActivity.this, Uri.parse(url))
                            .setPlayView(new View(ProductItemActivity.this))
                            .play();
                }
            }
        });
    }

    /**
     * Sorts the attachments into photo and luyin, then adds one square thumbnail per photo to
     * ll_photo in list order.
     */
    private void initPhoto() {

        for (int i = 0; i < product.Attouchments.size(); i++) {
            Attouchment attouchment = product.Attouchments.get(i);
            if (attouchment.aFileType == 1)
                photo.add(attouchment);
            else
                luyin.add(attouchment);
        }

        LinearLayout ll = ((LinearLayout) findViewById(R.id.ll_photo));

        for (int i = 0; i < photo.size(); i++) {
            final Attouchment att = photo.get(i);
            // Thumbnails load from aThumName1, while a tap opens the full file built from
            // aFileName + aFileExt.
            String url = APIs.HOST + att.aDirectory + att.aThumName1;
            KLog.d(url);
            ImageView imageView = new ImageView(this);
            // 150dp square, with 3dp padding on every side. test_1 is shown both while loading and
            // if loading fails.
            imageView.setLayoutParams(new LinearLayout.LayoutParams((int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 150),
                    (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 150)));
            int padding = (int) getRawSize(TypedValue.COMPLEX_UNIT_DIP, 3);
            imageView.setPadding(padding, padding, padding, padding);
            Picasso.with(this).load(url).placeholder(R.mipmap.test_1).
                    error(R.mipmap.test_1).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductItemActivity.this, ShowImageActivity.class);
                    intent.putExtra("url", APIs.HOST + att.aDirectory + att.aFileName + att.aFileExt);
                    startActivity(intent);
                }
            });
            ll.addView(imageView);
        }
    }

    /**
     * Converts a value in the given unit to pixels for the current display metrics. For example,
     * 150 dip at density 2.0 gives 300.0, and callers cast the result to int, which truncates it.
     */
    public float getRawSize(int unit, float size) {
        Resources res = getResources();
        return TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
    }

    @Override
    public void onPause() {
        // Releases the shared AudioWife player before the activity pauses, so audio does not keep
        // playing after the screen leaves the foreground.
        AudioWife.getInstance().release();
        super.onPause();
    }
}
