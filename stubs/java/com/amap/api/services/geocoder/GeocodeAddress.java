// Stands in for AMap's geocoding answer: one place of com.amap.api.Places.
package com.amap.api.services.geocoder;

import com.amap.api.Places;
import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
    final Places.Place place;

    GeocodeAddress(Places.Place place) {
        this.place = place;
    }

    public String getFormatAddress() {
        return place.address;
    }

    public String getAdcode() {
        return place.adcode;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.lat, place.lon);
    }

    public String getProvince() {
        return place.province;
    }

    public String getCity() {
        return place.city;
    }

    public String getDistrict() {
        return place.district;
    }
}
