/*
 * Shows four text facts about a region in one TextView, switching between them with tabs. The data
 * comes from one of two sources. If the Intent carries a non-empty "weizhi", the fields are copied
 * from Intent extras. Otherwise the saved province and city are geocoded with AMap, and the first
 * result's adcode is sent to the getRegion endpoint. The Region field is shared between the tab
 * listener and both loading paths, so each tab shows whatever data has arrived by the time it is
 * selected.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.Region;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.SPUtils;
import com.jalleto.earthnanny.util.SimpleIon;

import java.util.List;

public class RegionInfoActivity extends BaseActivity {

    private TabLayout tabLayout;
    private TextView textView;
    private ViewPager viewPager;

    /**
     * Replaced wholesale when getdata returns, while the tab listener always reads the current
     * object.
     */
    Region region;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regioninfo);

        // An empty Region is created up front, so a tab switched before data arrives reads its
        // fields instead of dereferencing null.
        region = new Region();

        tabLayout = ((TabLayout) findViewById(R.id.tablayout));
        textView = (TextView) findViewById(R.id.content);

        // The first tab is selected before the listener is attached, so no onTabSelected fires for
        // it.
        tabLayout.addTab(tabLayout.newTab().setText("位置"), true);
        tabLayout.addTab(tabLayout.newTab().setText("地形"));
        tabLayout.addTab(tabLayout.newTab().setText("地理环境"));
        tabLayout.addTab(tabLayout.newTab().setText("土壤"));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab order maps to regionPosition, regionTerrain, region_GE and regionSoil. It
                // must match the order in which the tabs were added above.
                switch (tab.getPosition()) {
                    case 0:
                        textView.setText(region.regionPosition);
                        break;
                    case 1:
                        textView.setText(region.regionTerrain);
                        break;
                    case 2:
                        textView.setText(region.region_GE);
                        break;
                    case 3:
                        textView.setText(region.regionSoil);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Two loading paths: Intent extras when "weizhi" is non-empty, otherwise a geocode lookup
        // followed by a server request.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("weizhi"))) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("city"));
            region.regionPosition = getIntent().getStringExtra("weizhi");
            region.regionTerrain = getIntent().getStringExtra("dixing");
            region.region_GE = getIntent().getStringExtra("dili");
            region.regionSoil = getIntent().getStringExtra("turang");

            // Set directly because selecting tab 0 while it is already selected does not call
            // onTabSelected.
            textView.setText(region.regionPosition);
            // "position" defaults to 0. A value outside 0 to 3 makes getTabAt return null.
            tabLayout.getTabAt(getIntent().getIntExtra("position", 0)).select();
        } else {
            // Must run before the query below, because it creates geocoderSearch.
            initMap();
            // If nothing is saved, SPUtils falls back to the default province and city given here.
            String province = (String) SPUtils.get(this, "province", "山东省");
            String city = (String) SPUtils.get(this, "city", "济南");

            getSupportActionBar().setTitle(province + city);

            // The joined province + city string is passed both as the address to look up and as
            // the city argument.
            GeocodeQuery query = new GeocodeQuery(province + city, province + city);
            geocoderSearch.getFromLocationNameAsyn(query);
        }
    }


    private GeocodeSearch geocoderSearch;

    public void initMap() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                // Only status 0 is handled. Any other status, or an empty or unformatted result
                // list, leaves the screen unchanged.
                if (i == 0) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                            !geocodeResult.getGeocodeAddressList().isEmpty() &&
                            geocodeResult.getGeocodeAddressList().get(0).getFormatAddress() != null) {
                        // Only the first geocode match is used, and its adcode is what the region
                        // endpoint takes.
                        String adcode = geocodeResult.getGeocodeAddressList().get(0).getAdcode();

                        RegionInfoActivity.this.getdata(adcode);
                    }
                }
            }
        });
    }

    /**
     * Appends the adcode to getRegion and parses the reply as DataResult<Region>. The callback
     * data is cast to a list of Region.
     */
    private void getdata(String adcode) {
        SimpleIon.createRequestFuture(this, Ion.with(this).load(APIs.getRegion + adcode).
                as(new TypeToken<DataResult<Region>>(){}), new SimpleIon.RequestCallback() {

            @Override
            public void onRequestComplete(Object data) {
                List<Region> regions = (List<Region>) data;
                // Takes the first Region and shows its position text, whatever tab is selected at
                // that moment.
                region = regions.get(0);
                textView.setText(region.regionPosition);
            }
        });
    }
}
