/*
 * Shows a map with one marker at the lat and lon extras, titled from the title extra, with its
 * info window open. Each lifecycle callback is passed on to the MapView, which needs them to run
 * and save its state.
 */
package com.jalleto.earthnanny.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;

/**
 * 显示一个位置
 */
public class ShowMapActivity extends BaseActivity {

    private MapView mapView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showmap);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView's onCreate runs before the early return, so the map is still shown when
        // there is no marker.
        mapView.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(getIntent().getStringExtra("lat"))) {
            return; // a post published without a place: the map, without a marker
        }
        // lon is read only when lat is non-empty, and both must be decimal strings such as "30.5",
        // otherwise parseDouble throws NumberFormatException.
        LatLng latLng = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
                Double.parseDouble(getIntent().getStringExtra("lon")));
        mapView.getMap().addMarker(new MarkerOptions().position(latLng)
                .title(getIntent().getStringExtra("title"))).showInfoWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map resumes after the activity does, and pauses when it pauses below.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is destroyed after the activity's own onDestroy, so it is released when the
        // screen goes away.
        mapView.onDestroy();
    }
}
