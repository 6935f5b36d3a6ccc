/*
 * Shows farm-help information for one region. The toolbar city is geocoded with AMap's
 * GeocodeSearch, and the adcode of the first match becomes `code`, which drives Ion requests for
 * region facts and local specialties, plus a five-item NY120 question list. The starting city
 * comes from SPUtils with fixed defaults; a LocationSelectorDialogBuilder can change it, and the
 * new pair is geocoded the same way. Responses land in fields that onClick and the list adapter
 * read later, so buttons send whatever has arrived so far.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.mimefen.dateselector.widget.LocationSelectorDialogBuilder;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.Region;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SPUtils;
import com.jalleto.earthnanny.util.SimpleIon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HuiNongActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Region adcode put into requests and intents; it stays "000000" until a geocode result passes
     * the check in onGeocodeSearched, so a screen opened before that receives this value.
     */
    private String code = "000000";
    private EditText editText;
    private ImageView imageView;
    private ListView listView;
    private HuiNongAdapter huiNongAdapter;
    /**
     * Every id here gets this activity as its click listener, so each must exist in
     * activity_huinong; initView calls setOnClickListener on each findViewById result without a
     * null check, and text2 has no case in onClick.
     */
    private int[] ints = {R.id.ny120, R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text_weizhi, R.id.text_dixing, R.id.text_dili, R.id.text_turang
            , R.id.datian, R.id.datianimg, R.id.jingji, R.id.jingjiimg, R.id.shucai, R.id.shucaiimg, R.id.guoshu, R.id.guoshuimg};

    private List<Nongye120> nongye120s = new ArrayList<>();
    /**
     * Starts as an empty Region so startTudi can read its fields before the first getdata response
     * arrives.
     */
    private Region region = new Region();
    private List<Specialty> specialties = new ArrayList<>();
    /**
     * Created in initMap, which must run before initView because initView already issues a query
     * through it.
     */
    private GeocodeSearch geocoderSearch;
    private TextView textView;
    /**
     * Province and city joined with no separator, e.g. "山东省" + "济南" gives "山东省济南"; sent to
     * RegionInfoActivity as the city extra.
     */
    private String cityy = "";
    /**
     * Built on the first toolbar click and reused for every later click, keeping the listener set
     * then.
     */
    private LocationSelectorDialogBuilder locationBuilder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huinong);
        // Order matters: initView calls getFromLocationNameAsyn on geocoderSearch, which initMap
        // creates.
        initMap();
        initView();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.search_edit);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HuiNongActivity.this, HuiNongListActivity.class);
                intent.putExtra("code", code);
                intent.putExtra("key", editText.getText().toString());
                startActivity(intent);
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        huiNongAdapter = new HuiNongAdapter();
        listView.setAdapter(huiNongAdapter);
        for (int i = 0; i < ints.length; i++) {
            findViewById(ints[i]).setOnClickListener(this);
        }
        textView = (TextView) findViewById(R.id.text_toolbar_center);
        // Without saved values, the default province and city are what gets geocoded on a first
        // run.
        String province = (String) SPUtils.get(this, "province", "山东省");
        String city = (String) SPUtils.get(this, "city", "济南");
        cityy = province + city;
        // The label falls back to a different default than the query, so without a saved city it
        // shows the locating text while the query runs for the default city.
        textView.setText((String) SPUtils.get(this, "city", "正在定位...") + " ▼ ");
        GeocodeQuery query = new GeocodeQuery(province + city, province + city);
        // Asynchronous; the reply arrives in onGeocodeSearched, which sets code and calls getdata.
        geocoderSearch.getFromLocationNameAsyn(query);
        textView.setOnClickListener(onClickListener);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locationBuilder == null) {
                locationBuilder = LocationSelectorDialogBuilder.getInstance(HuiNongActivity.this);
                locationBuilder.setOnSaveLocationLister(new LocationSelectorDialogBuilder.OnSaveLocationLister() {
                    @Override
                    public void onSaveLocation(String location, String provinceId, String cityId) {
                        // The selector's province and city values are joined and geocoded like the
                        // start-up query; code only changes when that geocode result arrives,
                        // while cityy and the label change at once.
                        GeocodeQuery query = new GeocodeQuery(provinceId + cityId, provinceId + cityId);
                        geocoderSearch.getFromLocationNameAsyn(query);
                        cityy = provinceId + cityId;
                        textView.setText(cityId + " ▼ ");
                    }
                });
            }
            locationBuilder.show();
        }
    };

    /**
     * Sends three independent requests whose callbacks can finish in any order, each overwriting
     * only its own field, so a later call replaces earlier data piece by piece. The NY120 request
     * does not use code and asks for a page size of 5.
     */
    private void getdata(String code) {
        SimpleIon.createRequestFuture(this, Ion.with(this).load(APIs.getRegion + code)
                .as(new TypeToken<DataResult<Region>>() {
                }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // Keeps only the first Region in the list. Until this arrives, or when the list is
                // empty, startTudi sends the fields of the Region created with the activity.
                if (!((List) object).isEmpty())
                    region = (Region) ((List) object).get(0);
            }
        });
        SimpleIon.createRequestFuture(this, Ion.with(this).load(APIs.getSpecialty + code)
                .as(new TypeToken<DataResult<Specialty>>() {
                }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // Replaces the previous list, then setupTechan redraws the four slots from it.
                specialties = (List<Specialty>) object;
                setupTechan();

            }
        });
        SimpleIon.createRequestFuture(this, Ion.with(this).load("GET", APIs.getNY120)
                .addQuery("pageSize", "5")
                .as(new TypeToken<DataResult<Nongye120>>() {
                }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                // Replacing the field is not enough on its own; notifyDataSetChanged makes the
                // ListView query the adapter again.
                nongye120s = (List<Nongye120>) object;
                huiNongAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Fills four fixed image/text slots from the first four specialties. Each slot is hidden first
     * and shown only if a specialty exists at its index, e.g. with two results slots 1 and 2 show
     * and 3 and 4 stay gone. Only shown images get the click listener, so the img1 to img4 cases
     * in onClick read indexes the list held when they were shown.
     */
    private void setupTechan() {
        ImageView[] imageViews = new ImageView[4];
        int[] imgs = {R.id.img1, R.id.img2, R.id.img3, R.id.img4};
        TextView[] textViews = new TextView[4];
        int[] texts = {R.id.texttechan1, R.id.texttechan2, R.id.texttechan3, R.id.texttechan4};
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = (ImageView) findViewById(imgs[i]);
            textViews[i] = (TextView) findViewById(texts[i]);
            imageViews[i].setVisibility(View.GONE);
            textViews[i].setVisibility(View.GONE);
            if (i < specialties.size()) {
                imageViews[i].setVisibility(View.VISIBLE);
                textViews[i].setVisibility(View.VISIBLE);
                // Image paths are relative to APIs.HOST; the same drawable serves as placeholder
                // and error image, and fit() sizes the load to the view.
                Picasso.with(this).load(APIs.HOST + specialties.get(i).iPic).placeholder(R.mipmap.test_1).error(R.mipmap.test_1).centerCrop().fit().into(imageViews[i]);
                textViews[i].setText(specialties.get(i).iTitle);
                imageViews[i].setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // text1 and text_weizhi both open the region page at position 0, ny120 and text4 open the
        // same web page, and each crop type's text and image ids share one case.
        switch (v.getId()) {
            case R.id.ny120:
                Intent ny120 = new Intent(this, DefaultWebActivity.class);
                ny120.putExtra("url", APIs.HOST + "ny120/");
                ny120.putExtra("title", "专家团队");
                startActivity(ny120);
                break;
            case R.id.text1:
                startTudi(0);
                break;
            case R.id.text_weizhi:
                startTudi(0);
                break;
            case R.id.text_dixing:
                startTudi(1);
                break;
            case R.id.text_dili:
                startTudi(2);
                break;
            case R.id.text_turang:
                startTudi(3);
                break;
            case R.id.text3:
                Intent techan = new Intent(this, TeChanActivity.class);
                techan.putExtra("code", code);
                startActivity(techan);
                break;
            case R.id.text4:
                Intent ny120t = new Intent(this, DefaultWebActivity.class);
                ny120t.putExtra("url", APIs.HOST + "ny120/");
                ny120t.putExtra("title", "专家团队");
                startActivity(ny120t);
                break;
            case R.id.img1:
                Intent intent1 = new Intent(this, SpecialtyActivity.class);
                intent1.putExtra("techan", specialties.get(0));
                startActivity(intent1);
                break;
            case R.id.img2:
                Intent intent2 = new Intent(this, SpecialtyActivity.class);
                intent2.putExtra("techan", specialties.get(1));
                startActivity(intent2);
                break;
            case R.id.img3:
                Intent intent3 = new Intent(this, SpecialtyActivity.class);
                intent3.putExtra("techan", specialties.get(2));
                startActivity(intent3);
                break;
            case R.id.img4:
                Intent intent4 = new Intent(this, SpecialtyActivity.class);
                intent4.putExtra("techan", specialties.get(3));
                startActivity(intent4);
                break;
            // Each crop type passes a category string from "0" to "3" with its title and the
            // current code.
            case R.id.datian:
            case R.id.datianimg:
                Intent datian = new Intent(this, CropsActivity.class);
                datian.putExtra("code", code);
                datian.putExtra("title", "大田作物");
                datian.putExtra("category", "0");
                startActivity(datian);
                break;
            case R.id.jingji:
            case R.id.jingjiimg:
                Intent jingji = new Intent(this, CropsActivity.class);
                jingji.putExtra("code", code);
                jingji.putExtra("title", "经济作物");
                jingji.putExtra("category", "1");
                startActivity(jingji);
                break;
            case R.id.shucai:
            case R.id.shucaiimg:
                Intent shucai = new Intent(this, CropsActivity.class);
                shucai.putExtra("code", code);
                shucai.putExtra("title", "蔬菜");
                shucai.putExtra("category", "2");
                startActivity(shucai);
                break;
            case R.id.guoshu:
            case R.id.guoshuimg:
                Intent guoshu = new Intent(this, CropsActivity.class);
                guoshu.putExtra("code", code);
                guoshu.putExtra("title", "果树");
                guoshu.putExtra("category", "3");
                startActivity(guoshu);
                break;
        }
    }

    /**
     * Sends the four text fields of the current region with position i, which the onClick cases
     * set as 0 for text_weizhi, 1 text_dixing, 2 text_dili and 3 text_turang; fields come from the
     * last getdata response or the empty starting Region.
     */
    private void startTudi(int i) {
        Intent tudifenxi = new Intent(this, RegionInfoActivity.class);
        tudifenxi.putExtra("city", cityy);
        tudifenxi.putExtra("weizhi", region.regionPosition);
        tudifenxi.putExtra("dixing", region.regionTerrain);
        tudifenxi.putExtra("dili", region.region_GE);
        tudifenxi.putExtra("turang", region.regionSoil);
        tudifenxi.putExtra("position", i);
        startActivity(tudifenxi);
    }

    private void showAlertDialog(String title, String s) {
        // A positive button with a null listener just closes the dialog when pressed.
        new AlertDialog.Builder(this).setTitle(title).setMessage(s).setPositiveButton("确定", null).show();
    }

    /**
     * Reads nongye120s on every call, so a replaced list shows only after notifyDataSetChanged.
     */
    private class HuiNongAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nongye120s.size();
        }

        @Override
        public Object getItem(int position) {
            return nongye120s.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when the ListView offers no recycled view.
                convertView = getLayoutInflater().inflate(R.layout.item_list_huinong, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.title);
            textView.setText(nongye120s.get(position).Title);
            textView = (TextView) convertView.findViewById(R.id.huida);
            textView.setText(nongye120s.get(position).ReplyCount + "人回答");
            // The listener is reattached on every bind so a recycled row opens the question for
            // its current position, using bbsId as the Id query value.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HuiNongActivity.this, DefaultWebActivity.class);
                    intent.putExtra("title", "专家团队");
                    intent.putExtra("url", APIs.HOST + "ny120/question?Id=" + nongye120s.get(position).bbsId);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Gson fills these fields by name from the response JSON through the DataResult type token, so
     * the names must match the keys.
     */
    private class Nongye120 {
        public String Title;
        public String ReplyCount;
        public String bbsId;
    }

    /**
     * Only forward geocoding is handled; reverse geocode results are ignored.
     */
    public void initMap() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                // Acts only when the result code is 0 and the first address has a formatted
                // address; any other outcome leaves code and all loaded data unchanged.
                if (i == 0) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                            && !geocodeResult.getGeocodeAddressList().isEmpty()
                            && geocodeResult.getGeocodeAddressList().get(0).getFormatAddress() != null) {
                        // The first match's adcode becomes the region code for every later request
                        // and intent.
                        String str = geocodeResult.getGeocodeAddressList().get(0).getAdcode();
                        code = str;
                        getdata(str);
                    }
                }
            }
        });
    }

    /**
     * Serializable so an instance can be put into an intent as the "techan" extra;
     * HuiNongListActivity also uses it as its search result type.
     */
    public class Specialty implements Serializable {
        public String InfoId;
        public String iType;
        public String iCategory;
        public String iStatus;
        public String iLastUpdateDt;
        public String regionCode;
        public String iViewCount;
        public String idingCount;
        public String iPic;
        public String iKeywords;
        public String iMark;
        public String iOptInt;
        public String iOpt;
        public String iRecommond;
        public String iTitle;
        public String iContent;
        public String iPubDt;
        public String iPublisher;
    }

}
