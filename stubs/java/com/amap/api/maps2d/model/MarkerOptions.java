// Stands in for AMap's marker options: where a marker stands and the title of its info window.
package com.amap.api.maps2d.model;

public class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
