/*
 * Shows one venue as a marker on a Google map, using latitude and longitude strings from the
 * launching intent or from saved state. onCreate checks connectivity first. Without a network it
 * shows a dialog that can only close the activity, and the map is never requested. With a network
 * it asks the map fragment for the map; the map later arrives in onMapReady, which parses the
 * stored coordinate strings. Tracker sessions follow onStart and onStop, and a view event is sent
 * only when the activity is first created.
 */
package com.lee.news.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lee.analytics.AggregateTracker;
import com.lee.analytics.Tracker;
import com.lee.analytics.events.UIViewEvent;
import com.lee.news.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class VenueViewActivity extends ActionBarActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady.
     */
    private GoogleMap mMap;

    private String assetId;
    /**
     * Coordinates are kept as strings and parsed only when the map is ready.
     */
    private String lng;
    private String lat;

    protected Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tracker = AggregateTracker.getInstance();

        if(isNetworkAvailable()) {

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // onMapReady reads lat and lng, which are assigned just below in this method.
            mapFragment.getMapAsync(this);

            // A restored instance that saved its coordinates reads them from saved state and skips
            // tracking, so a view is tracked once, not again after each rotation.
            if (savedInstanceState != null && savedInstanceState.getString("lat") != null) {
                lat = savedInstanceState.getString("lat");
                lng = savedInstanceState.getString("lng");
                assetId = savedInstanceState.getString("assetId");
            } else {
                // This branch needs intent extras carrying lat, lng and assetId.
                lat = getIntent().getExtras().getString("lat");
                lng = getIntent().getExtras().getString("lng");
                assetId = getIntent().getExtras().getString("assetId");
                tracker.track(new UIViewEvent(VenueViewActivity.class, "/venue/" + assetId));
            }
        } else {
            AlertDialog noNetworkDlg = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("No Internet Access")
                    .setMessage("Your device does not have internet access now. Please try again when you have internet access.")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With setCancelable(false), this button is the only way out of the
                            // dialog, and it closes the activity.
                            finish();
                        }})
                    .setCancelable(false)
                    .create();
            
            noNetworkDlg.show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // US locale makes the dot the decimal separator whatever the device locale. For example,
        // "41.59" parses to 41.59. parse reads the longest numeric prefix, so "41.59x" also gives
        // 41.59.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        CameraUpdate center;
        CameraUpdate zoom;

        try {
            final LatLng latLng = new LatLng(numberFormat.parse(lat).doubleValue(),
                    numberFormat.parse(lng).doubleValue());

            // The camera jumps to the point at once, then the zoom to level 12 is animated.
            center = CameraUpdateFactory.newLatLng(latLng);
            zoom = CameraUpdateFactory.zoomTo(12);

            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
            mMap.addMarker(new MarkerOptions().
                    position(latLng));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        tracker.startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        tracker.endSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;

        switch (item.getItemId()) {
        // The action bar's up button only finishes this activity.
        case android.R.id.home: 
            finish();
            retValue = true;
            break;
        default:
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads; a non-null "lat" is what marks the saved state
        // as usable.
        outState.putString("lat", lat);
        outState.putString("lng", lng);
        outState.putString("assetId", assetId);
    }
    
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        
        // getActiveNetworkInfo gives null when no network is active, so the null check comes
        // first.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
