/*
 * Checks the gps control: permission and device-feature queries, starting and stopping location
 * updates, and the distance built up from simulated fixes. Fixes are fed through
 * ShadowLocationManager on the network provider, and each one first moves the clock two seconds
 * forward. The fixes trace 3 m north then 4 m east, so the path length is 7 m rather than the
 * straight 5 m. Pausing and resuming the activity controller checks that updates stop and then
 * restart.
 */
package com.zenvira.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import com.zenvira.game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/** GPS distance through CoreActivity.gps after initApp("gps"). */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    private static final String NET = LocationManager.NETWORK_PROVIDER;
    /** Degrees for 3 m north and 4 m east at the equator. */
    private static final double NORTH_3M = 3 / 110574.0;
    /**
     * One degree of longitude spans about 111319.5 m at the equator, so 4 m is about 3.59e-5
     * degrees.
     */
    private static final double EAST_4M = 4 / 111319.5;

    private ActivityController<Game> run;
    private ShadowLocationManager locations;

    private Game start() {
        // The controller is kept so the second test can pause and resume the activity.
        run = Engine.start("gps");
        Game game = run.get();
        CoreActivity.initApp("gps");
        locations = shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE));
        return game;
    }

    private static float gps(String control) {
        // Idles after each control so anything it posted, such as a dialog or a listener
        // registration, runs before the test looks.
        float value = CoreActivity.gps(control);
        Engine.idle();
        return value;
    }

    private void fix(double lat, double lon) {
        // Under Robolectric, SystemClock.sleep advances the test clock, so each fix carries a
        // later time and elapsed-realtime stamp. Accuracy is set to 1 m.
        SystemClock.sleep(2000);
        Location at = new Location(NET);
        at.setLatitude(lat);
        at.setLongitude(lon);
        at.setAccuracy(1);
        at.setTime(System.currentTimeMillis());
        at.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(at);
        Engine.idle();
    }

    @Test
    public void startAsksPermissionThenTracksDistanceUntilStop() {
        Game game = start();
        // Before the grant, permission reads 0. Start then asks with request code 1 and registers
        // no listener.
        assertEquals(0, gps("permission"), 0);
        gps("start");
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(1, gps("permission"), 0);
        locations.setProviderEnabled(NET, true);
        gps("start");
        assertEquals(1, locations.getLocationUpdateListeners(NET).size());
        // get reads -1 before the first fix and 0 after it. 3 m north plus 4 m east then sums to 7
        // within 0.02.
        assertEquals(-1, gps("get"), 0);
        fix(0, 0);
        assertEquals(0, gps("get"), 0);
        fix(NORTH_3M, 0);
        fix(NORTH_3M, EAST_4M);
        assertEquals(7, gps("get"), 0.02);
        // reset zeroes the distance. stop removes the listener, and get returns -1 again.
        gps("reset");
        assertEquals(0, gps("get"), 0);
        gps("stop");
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals(-1, gps("get"), 0);

        // Started again with every provider off: the settings dialog, though one was on before.
        locations.setProviderEnabled(NET, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps("start");
        assertEquals("GPS Settings", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());

        // Below Android 6 the permission is granted at install.
        int sdk = Build.VERSION.SDK_INT;
        // The SDK level is set to 22 and restored in finally, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            assertEquals(1, gps("permission"), 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void deviceSettingsDialogResetProviderOffAndPauseResume() {
        Game game = start();
        PackageManager pm = game.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_LOCATION, false);
        // device reports FEATURE_LOCATION as 0 or 1.
        assertEquals(0, gps("device"), 0);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        assertEquals(1, gps("device"), 0);

        // every provider off: the settings dialog, whose Settings button opens location settings
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(NET, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps("start");
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("GPS Settings", shadowOf(dialog).getTitle().toString());
        // The positive button opens the location source settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Engine.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        locations.setProviderEnabled(NET, true);
        gps("start");
        gps("reset");
        // Right after a reset, get stays -1 until a fix arrives.
        assertEquals(-1, gps("get"), 0);
        fix(0, 0);
        fix(NORTH_3M, 0);
        // Turning the provider off drops the distance to -1. After it is back on, a new fix starts
        // again from 0.
        locations.setProviderEnabled(NET, false);
        Engine.idle();
        assertEquals(-1, gps("get"), 0);
        locations.setProviderEnabled(NET, true);
        fix(0, 0);
        assertEquals(0, gps("get"), 0);

        // Pausing unregisters the listener and get reads -1. Resuming registers on the network
        // provider again, and fixes 3 m apart give 3.
        run.pause();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals(-1, gps("get"), 0);
        run.resume();
        assertEquals(1, locations.getLocationUpdateListeners(NET).size());
        fix(0, 0);
        fix(NORTH_3M, 0);
        assertEquals(3, gps("get"), 0.02);
    }
}
