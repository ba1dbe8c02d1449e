package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Google Maps API's GoogleMap: renders nothing; it keeps the camera and the
 * markers it is given and logs each change (tag "Maps-standin"). getMarkers is the stand-in's own
 * read side, for tests of the screens that add markers.
 */
public final class GoogleMap {

    private static final String TAG = "Maps-standin";

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
        Log.i(TAG, "camera at " + cameraTarget + " zoom " + cameraZoom);
    }

    /** Nothing is drawn, so there is nothing to animate: the move is applied at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        Log.i(TAG, "marker at " + options.getPosition());
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
