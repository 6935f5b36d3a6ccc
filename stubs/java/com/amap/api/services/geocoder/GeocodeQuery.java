// Stands in for AMap's geocoding query: a place name, and the city the real service searches in.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    final String name;

    // The table's names are unique enough without the city.
    public GeocodeQuery(String name, String city) {
        this.name = name;
    }
}
