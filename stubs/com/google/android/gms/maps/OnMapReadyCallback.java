package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps API's OnMapReadyCallback: told when a map fragment's map is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
