package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps API's MarkerOptions: the description of a marker to add to a map.
 */
public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
