/*
 * Shows nearby products on a map. It requests the first seven products around the lat and lon
 * arguments and adds one marker per product, with the Product attached to that marker. Tapping a
 * marker's info window opens ProductItemActivity with that product. The MapView is built in code
 * and receives the fragment's lifecycle calls.
 */
package com.jalleto.earthnanny.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.Product;
import com.jalleto.earthnanny.ui.activity.ProductItemActivity;
import com.jalleto.earthnanny.ui.fragment.base.BaseFragment;
import com.jalleto.earthnanny.util.SimpleIon;

import java.io.Serializable;
import java.util.List;

/**
 * 附近的信息, one marker per product
 */
public class NearbyMapFragment extends BaseFragment {

    /**
     * Built in onCreateView and forwarded every lifecycle callback below.
     */
    private MapView mapView;
    /**
     * Set in onViewCreated and used by the request callback to clear the map and add markers.
     */
    private AMap aMap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mapView = new MapView(getActivity(), null);
        // The map receives the saved state here, and this must run before getMap is called in
        // onViewCreated.
        mapView.onCreate(savedInstanceState);
        return mapView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(getActivity(), ProductItemActivity.class);
                // The object on each marker is the Product it was added with, passed on as the p
                // extra.
                intent.putExtra("p", (Serializable) marker.getObject());
                startActivity(intent);
            }
        });
        // the same request as the list's first page
        SimpleIon.createRequestFuture(getActivity(), Ion.with(this).load("GET", APIs.apiGetProducts)
                .addQuery("pageSize", "7")
                .addQuery("pageIndex", "0")
                .addQuery("categoryId", "")
                .addQuery("key", "")
                .addQuery("addr", "")
                .addQuery("order", "d1")
                .addQuery("lat", getArguments().getString("lat"))
                .addQuery("lon", getArguments().getString("lon"))
                .addQuery("type", "1")
                .as(new TypeToken<DataResult<Product>>() {
                }), new SimpleIon.RequestCallback() {
            // object is cast to a list of Product, so the request must complete with that list.
            @Override
            public void onRequestComplete(Object object) {
                // Clearing first removes the markers of any earlier load before the new ones are
                // added.
                aMap.clear();
                for (Product p : (List<Product>) object) {
                    // pLat and pLon are strings that must parse as decimals, such as "30.27".
                    // parseDouble throws on anything else, which ends the loop.
                    LatLng latLng = new LatLng(Double.parseDouble(p.pLat), Double.parseDouble(p.pLon));
                    aMap.addMarker(new MarkerOptions().position(latLng).title(p.pTitle)).setObject(p);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is released in the fragment's onDestroy, after the fragment's own cleanup.
        mapView.onDestroy();
    }
}
