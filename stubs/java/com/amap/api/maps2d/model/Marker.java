// Stands in for AMap's marker: a point on a MapView with a title shown in its info window, and an
// object that the app may attach to it.
package com.amap.api.maps2d.model;

import android.view.View;

public class Marker {
    private final LatLng position;
    private final String title;
    private final View view;
    private boolean shown;
    private Object object;

    public Marker(MarkerOptions options, View view) {
        position = options.position;
        title = options.title;
        this.view = view;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void showInfoWindow() {
        shown = true;
        view.invalidate();
    }

    public void hideInfoWindow() {
        shown = false;
        view.invalidate();
    }

    public boolean isInfoWindowShown() {
        return shown;
    }
}
