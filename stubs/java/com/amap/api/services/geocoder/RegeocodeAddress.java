// Stands in for AMap's reverse geocoding answer: the place nearest to the point asked about.
package com.amap.api.services.geocoder;

import com.amap.api.Places;

public class RegeocodeAddress extends GeocodeAddress {
    RegeocodeAddress(Places.Place place) {
        super(place);
    }

    public String getAdCode() {
        return place.adcode;
    }
}
