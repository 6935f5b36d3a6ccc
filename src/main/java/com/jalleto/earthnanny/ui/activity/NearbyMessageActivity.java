/*
 * Finds the device location once and then shows nearby items as a list or on a map. onCreate sets
 * up two tabs, starts a one-shot location request with the AMap client, and shows a progress
 * dialog that cannot be cancelled. When a fix arrives, the listener saves latitude and longitude
 * as strings, closes the dialog and adds the list fragment. createFragment passes those strings to
 * either fragment in a Bundle.
 */
package com.jalleto.earthnanny.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.socks.library.KLog;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.FragmentManagerActivity;
import com.jalleto.earthnanny.ui.fragment.NearbyListFragment;
import com.jalleto.earthnanny.ui.fragment.NearbyMapFragment;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;

public class NearbyMessageActivity extends FragmentManagerActivity {

    private TabLayout tabLayout;

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    /**
     * Stay empty strings until a location fix succeeds; createFragment reads them when it runs, so
     * a fragment made before a fix gets empty values.
     */
    String lat = "";
    String lon = "";

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nearbymessage);
        initTablayout();

        // 进入页面 开始定位 定位成功后 传入经度纬度 到列表
        initMapLocation();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("正在定位...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void initMapLocation() {

        mLocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        // One-shot, battery-saving mode: the listener is expected to be called once, not on each
        // movement.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // mLocationListener is set by a field initializer, so it already exists when onCreate
        // calls this method.
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }

    private AMapLocation mAMapLocation;
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            if (amapLocation != null) {
                // A non-zero error code is a failed fix. The dialog is closed but no fragment is
                // added, so the screen is left with only the tabs.
                if (amapLocation == null || amapLocation.getErrorCode() != 0) {
                    /**
                     * 定位失败的时候，可以通过ErrorCode(错误码)信息来确定失败的原因，errInfo是错误信息。
                     */
                    String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                    KLog.e("AmapErr", errText);
                    progressDialog.dismiss();
                } else {
                    mAMapLocation = amapLocation;// 赋值全局变量
                    if (mAMapLocation != null) {
                        // 定位成功 记录经纬度
                        lat = mAMapLocation.getLatitude() + "";
                        lon = mAMapLocation.getLongitude() + "";
                    }
                    // 定位成功后 再加载fragment 把经纬度传进去
                    progressDialog.dismiss();
                    // The list fragment is added only after lat and lon are set, so it receives
                    // the real coordinates.
                    addFragment(0);
                }
            }
        }
    };


    private void initTablayout() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.addTab(tabLayout.newTab().setText("列表展示"));
        tabLayout.addTab(tabLayout.newTab().setText("地图展示"));
        // Tab position 0 is the list and position 1 is the map, matching the order of the addTab
        // calls. Choosing a tab before a fix arrives creates the fragment with empty coordinates.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                switch (tab.getPosition()) {
                    case 0:
                        addFragment(0);
                        break;
                    case 1:
                        addFragment(1);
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
    }

    @Override
    public Fragment createFragment(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new NearbyListFragment();

                Bundle bundle = new Bundle();
                bundle.putString("lat",lat);
                bundle.putString("lon",lon);
                fragment.setArguments(bundle);

                break;
            case 1:
                fragment = new NearbyMapFragment();

                Bundle b = new Bundle();
                b.putString("lat",lat);
                b.putString("lon",lon);
                fragment.setArguments(b);

                break;
        }
        return fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client. It was created in onCreate, so it is never null here.
        mLocationClient.onDestroy();
    }
}
