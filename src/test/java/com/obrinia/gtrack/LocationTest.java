/*
 * Tests the Location map screen and the LocationDown screen. It checks the vehicle markers with
 * their titles and icon, the directions intent from an info window, the permission requests asked
 * one at a time, and the location-settings alert when both providers are off. It also checks the
 * directions that LocationDown starts by itself before finishing. setUp logs in somchai, grants
 * phone-state and both location permissions, and sets the last known GPS fix to 13.7563, 100.5018,
 * which becomes the saddr of DIRECTIONS.
 */
package com.obrinia.gtrack;

import static com.obrinia.gtrack.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The vehicles on the map, and directions on old phones. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * saddr is the last fix from setUp and daddr, 13.7314,100.5414, is the first vehicle's
     * position.
     */
    private static final String DIRECTIONS = "http://maps.google.com/maps?saddr=13.7563,100.5018&daddr=13.7314,100.5414&dirflg=d";
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        stub("reset");
        loggedIn("somchai", "101", "5001");
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = app().getSystemService(LocationManager.class);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(13.7563);
        fix.setLongitude(100.5018);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void eachVehicleIsAMarkerAndItsInfoWindowGivesDirections() throws Exception {
        Location screen = Robolectric.buildActivity(Location.class).setup().get();
        GoogleMap map = mapOf(screen, R.id.map_location);
        // The vehicle list arrives after setup, so the test waits until both markers are on the
        // map before reading them.
        await(() -> map.getMarkers().size() == 2);
        Marker first = map.getMarkers().get(0);
        assertEquals("AB 1234 Lumphini Pathum Wan Bangkok Lumphini Park", first.getTitle());
        assertEquals("CD 5678 Si Phum Mueang Chiang Mai Chiang Mai Tha Phae Gate", map.getMarkers().get(1).getTitle());
        assertEquals(R.drawable.car, first.getIcon().resourceId);

        // Clicking the first marker's info window starts the maps app with directions from the fix
        // to that vehicle.
        map.clickInfoWindow(first);
        Intent directions = shadowOf(screen).getNextStartedActivity();
        assertEquals(DIRECTIONS, directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
    }

    @Test
    public void withoutPermissionsTheScreenAsksForThemAndEachGrantGoesOn() throws Exception {
        // Fine location and phone state are taken back so that the screen must ask for them;
        // coarse location stays granted from setUp.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ActivityController<Location> controller = Robolectric.buildActivity(Location.class).setup();
        for (String permission : new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}) {
            // Idling the main looper lets the screen make its next request. The loop checks
            // exactly one permission per request, fine location first and phone state second.
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(new String[] {permission}, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
            grant(permission);
            // Grants the permission, then delivers a granted answer through Robolectric's
            // permission-result path, so the screen's result handler runs and goes on to the next
            // request.
            shadowOf(controller.get()).internalCallDispatchActivityResult("@android:requestPermissions:", 0, Activity.RESULT_OK,
                    new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
        }
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = mapOf(controller.get(), R.id.map_location);
        // Once both grants are through, the map fills with the two vehicles just as in the normal
        // path.
        await(() -> map.getMarkers().size() == 2);
    }

    @Test
    public void withLocationOffTheSettingsAlertOpensTheLocationSettings() {
        // With both the GPS and the network provider off, the screen shows an alert that leads to
        // the location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location screen = Robolectric.buildActivity(Location.class).setup().get();
        // The vehicle list's loading dialog shows over the settings alert.
        AlertDialog settings = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).findFirst().get();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void oldPhonesGetDirectionsToTheFirstVehicle() throws Exception {
        LocationDown screen = Robolectric.buildActivity(LocationDown.class).setup().get();
        // LocationDown starts the same directions intent without any click, which awaitStarted
        // waits for, and then finishes itself.
        assertEquals(DIRECTIONS, awaitStarted().getDataString());
        assertTrue(screen.isFinishing());
    }
}
