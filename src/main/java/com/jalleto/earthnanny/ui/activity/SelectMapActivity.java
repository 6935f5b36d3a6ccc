/*
 * Shows an AMap 2D map with the device's location and lets the user pick a point. Each tap
 * replaces the single marker with a new one at the tapped spot; tapping that marker's info window
 * returns the point to the caller under "mLatLng" with result code 100 and closes the screen.
 * Location updates flow from an AMapLocationClient through mLocationListener into the map's
 * OnLocationChangedListener, which the map supplies through locationSource.activate. The MapView
 * lifecycle calls are forwarded from the activity, and pausing stops and discards the location
 * client.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.socks.library.KLog;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;

/**
 * 定位到地图
 */
public class SelectMapActivity extends BaseActivity{

    private MapView mapView;
    private AMap aMap;
    /**
     * Stays null until the first map tap; the info-window handler checks it to decide whether to
     * set a result.
     */
    private LatLng mLatLng = null;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Set in activate and cleared in deactivate; location fixes that arrive while it is null are
     * ignored.
     */
    private LocationSource.OnLocationChangedListener mListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectmap);

        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // The source is set before the location layer is enabled on the next lines, because
        // enabling that layer is what makes the map call activate on it.
        aMap.setLocationSource(locationSource);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mLatLng = latLng;
                // Clearing first leaves at most one marker on the map, so the info window shown
                // always belongs to the latest tap.
                aMap.clear();
                aMap.addMarker(new MarkerOptions().position(latLng).title("定位至此?")).showInfoWindow();
            }
        });
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // With no point chosen the activity finishes without calling setResult, so the
                // caller gets the default cancelled result and no intent data.
                if(mLatLng!=null) {
                    KLog.d();
                    Intent intent = new Intent();
                    intent.putExtra("mLatLng",mLatLng);
                    // The caller must check this same result code before reading the "mLatLng"
                    // extra.
                    setResult(100,intent);
                }
                finish();
            }
        });
    }
    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops updates while paused. deactivate also nulls the client, so any later activate
        // builds a fresh one.
        locationSource.deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    //定位资源
    private LocationSource locationSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mListener = onLocationChangedListener;
            // The client is created only when none exists; a repeated activate just swaps
            // mListener and keeps the running client.
            if (mLocationClient == null) {
                mLocationClient = new AMapLocationClient(SelectMapActivity.this);
                mLocationOption = new AMapLocationClientOption();
                //设置定位监听
                mLocationClient.setLocationListener(mLocationListener);
                //设置为高精度定位模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置定位参数
                mLocationOption.setInterval(10000);
                mLocationClient.setLocationOption(mLocationOption);
                mLocationClient.startLocation();//启动定位
            }
        }

        @Override
        public void deactivate() {
            mListener = null;
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
            mLocationClient = null;
        }
    };

    //定位监听
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (mListener != null && amapLocation != null) {
                if (amapLocation != null
                        && amapLocation.getErrorCode() == 0) {
                    mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                } else {
                    String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                    Log.e("AmapErr",errText);
                }
            }
        }
    };

}
