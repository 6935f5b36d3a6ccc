// Stands in for AMap's geocoding service: looks names and points up in com.amap.api.Places and
// answers on the main thread with result code 0; a name that matches nothing gives an empty list.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Places.Place place = Places.find(query.name);
                List<GeocodeAddress> list = new ArrayList<>();
                if (place != null) {
                    list.add(new GeocodeAddress(place));
                }
                // Always code 0, even for an empty list, where the real service reports failures
                // through other codes.
                listener.onGeocodeSearched(new GeocodeResult(list), 0);
            }
        });
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Places.Place place = Places.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude());
                listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(place)), 0);
            }
        });
    }
}
