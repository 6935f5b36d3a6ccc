// Stands in for AMap's reverse geocoding query: a point, with the radius and coordinate type that the
// real service takes.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String type) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
