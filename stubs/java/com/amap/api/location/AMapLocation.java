// Stands in for AMap's location result: an Android fix named after the nearest place in
// com.amap.api.Places, or, with no fix, an error code and its text.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.Places;

public class AMapLocation extends Location {
    private final Places.Place place;

    public AMapLocation(Location fix) {
        super(fix == null ? new Location("lbs") : fix);
        place = fix == null ? null : Places.nearest(fix.getLatitude(), fix.getLongitude());
    }

    public int getErrorCode() {
        return place == null ? 13 : 0;
    }

    public String getErrorInfo() {
        return place == null ? "没有可用的位置" : "success";
    }

    public String getProvince() {
        return place.province;
    }

    // A fix in a municipality or region gives that as its city.
    public String getCity() {
        return place.city.isEmpty() ? place.province : place.city;
    }

    public String getDistrict() {
        return place.district;
    }

    public String getAddress() {
        return place.address;
    }

    public String getAdCode() {
        return place.adcode;
    }
}
