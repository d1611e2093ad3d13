/*
 * Listens to the network and GPS location providers and adds up the straight-line distance between
 * successive fixes. startLocationUpdates registers this object with the LocationManager and seeds
 * lastLocation from a cached fix. onLocationChanged adds each new fix's distance, and
 * stopLocationUpdates unregisters and clears the state. travelledDistance uses -1 to mean no
 * distance is known; getDistanceMeters also reports -1 while there is no last fix, and
 * resetDistance zeroes the total without leaving that state.
 */
package com.zenvira.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

public class LocationTracker implements LocationListener {

    private final static String TAG = LocationTracker.class.getSimpleName();

    private final Context context;

    /**
     * Provider flags captured by the latest startLocationUpdates call; providerAvailable is true
     * once at least one of the two providers was enabled.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean providerAvailable = false;

    /**
     * Last fix received or cached; each new fix's distance is measured from it.
     */
    Location lastLocation;
    /**
     * Meters travelled, or -1 while no fix is known.
     */
    float travelledDistance;
    protected LocationManager locationManager;


    public LocationTracker(Context context) {
        this.context = context;
        // Starting at -1 makes getDistanceMeters report unknown until a fix arrives.
        this.travelledDistance = -1;
    }

    public boolean isLocationAvailable() {
        return this.providerAvailable;
    }

    public float getDistanceMeters() {

        if (lastLocation == null) {
            return -1;
        }

        return travelledDistance;
    }

    public void resetDistance() {
        // The guard keeps the -1 marker, so a reset before any fix still reports unknown.
        if (travelledDistance >= 0) {
            travelledDistance = 0;
        }
    }

    public void showGpsSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("GPS Settings");

        builder.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location source settings so the user can turn providers on;
                // Cancel only closes the dialog.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public void startLocationUpdates() {

        try {

            // Get location manager
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Get GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Get network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off nothing is registered and providerAvailable becomes false.
            if (!gpsEnabled && !networkEnabled) {
                providerAvailable = false;
                travelledDistance = -1;
                // Returning here leaves locationManager set, so a later stopLocationUpdates still
                // clears lastLocation and the distance.
                return;
            }

            // There is a provider we can listen to!
            providerAvailable = true;

            // If network enabled, then get using network
            if (networkEnabled) {

                // Get location from network
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        1000,      // Min time between updates (in ms)
                        1,         // Min distance change update (in m)
                        this
                );

                Logger.debug(TAG, "Network requesting location updates");


                if (locationManager != null) {
                    // Seeding from the cached network fix gives a starting point at once, so the
                    // first live update already adds a distance.
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {

                        // New location so reset distance to zero
                        travelledDistance = 0;
                    }
                }
            }

            // If GPS enabled, get latitude/longitude using GPS Services
            if (gpsEnabled && lastLocation == null) {

                // Get location from GPS
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        1000,      // Min time between updates (in ms)
                        1,         // Min distance change update (in m)
                        this
                );

                Logger.debug(TAG, "GPS requesting location updates");

                if (locationManager != null) {
                    // This block is reached only when network was off or had no cached fix; with
                    // network on and a cached network fix, GPS is not registered in this call even
                    // if enabled.
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {

                        // New location so reset distance to zero
                        travelledDistance = 0;
                    }
                }

            }

        } catch (Exception e) {
            // Exceptions, such as a SecurityException when location permission is missing, are
            // logged and not passed to callers.
            Logger.error(TAG, "Failed to read location: " + e.getMessage());
        }
    }

    public void stopLocationUpdates() {

        // Acts only after startLocationUpdates has obtained the manager, so a second call does
        // nothing; it also returns the distance to the unknown state.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;

            lastLocation = null;
            travelledDistance = -1;
        }
    }


    @Override
    public void onLocationChanged(Location newLocation) {

        Logger.debug(TAG, "Network location changed");

        // The first fix after an unknown state starts the count at zero, and with no previous fix
        // nothing is added.
        if (travelledDistance < 0) {
            travelledDistance = 0;
        }

        if (lastLocation != null) {
            // Example: with lastLocation set and a new fix 12.5 m away, a total of 30 becomes
            // 42.5; when both providers are registered, both add to this same sum.
            travelledDistance += lastLocation.distanceTo(newLocation);
        }

        lastLocation = newLocation;
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger.debug(TAG, "onProviderDisabled");

        // A single provider being disabled drops the state back to unknown, even if the other
        // provider is still delivering fixes.
        lastLocation = null;
        travelledDistance = -1;
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.debug(TAG, "onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.debug(TAG, "onStatusChanged");
    }
}
