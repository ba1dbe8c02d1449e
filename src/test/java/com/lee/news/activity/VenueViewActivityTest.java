/*
 * Checks that the venue map screen places one marker at the latitude and longitude passed as
 * string extras. It covers a plain launch and a recreate that follows a launch with no active
 * network. assertMarkerAtTheVenue drains the main looper, asks the map fragment for its map
 * asynchronously, drains again and then reads the map's markers.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lee.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VenueViewActivityTest {

    /**
     * The coordinates go in as strings, and the assertions compare them as doubles within 1e-9.
     */
    private static Intent venue() {
        return new Intent(RuntimeEnvironment.getApplication(), VenueViewActivity.class)
                .putExtra("lat", "41.5853").putExtra("lng", "-93.6290").putExtra("assetId", "ev-jazz-park");
    }

    @Test
    public void venueScreenPlacesItsMarkerAtTheGivenPosition() {
        VenueViewActivity activity = Robolectric.buildActivity(VenueViewActivity.class, venue()).setup().get();
        assertMarkerAtTheVenue(activity);
    }

    @Test
    public void venueScreenOpenedOfflinePlacesItsMarkerWhenRecreatedOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the same network info can be restored after the offline launch.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Null active network info is how ConnectivityManager reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<VenueViewActivity> venue = Robolectric.buildActivity(VenueViewActivity.class, venue()).setup();

        // Back online, a rotation recreates the screen from its saved state.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        venue.recreate();
        assertMarkerAtTheVenue(venue.get());
    }

    private static void assertMarkerAtTheVenue(VenueViewActivity activity) {
        // Idling first lets work posted during setup or recreate run before the map fragment is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        final List<GoogleMap> maps = new ArrayList<GoogleMap>();
        mapFragment.getMapAsync(maps::add);
        // The map callback may be posted rather than called at once, so the looper is idled before
        // maps.get(0) is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, maps.get(0).getMarkers().size());
        LatLng position = maps.get(0).getMarkers().get(0).getPosition();
        assertEquals(41.5853, position.latitude, 1e-9);
        assertEquals(-93.6290, position.longitude, 1e-9);
    }
}
