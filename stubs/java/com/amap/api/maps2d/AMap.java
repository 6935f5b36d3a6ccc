// Stands in for AMap's 2D map controller: holds the markers, the my-location point and the listeners
// that its MapView draws and calls.
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    final List<Marker> markers = new ArrayList<>();
    LatLng myLocation;
    OnMapClickListener mapClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private LocationSource locationSource;

    AMap(MapView view) {
        this.view = view;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    // The map draws no buttons.
    public static class UiSettings {
        public void setMyLocationButtonEnabled(boolean enabled) {
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (!enabled) {
            locationSource.deactivate();
            return;
        }
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                view.invalidate();
            }
        });
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    // Removes the markers; the my-location point stays.
    public void clear() {
        markers.clear();
        view.invalidate();
    }
}
