/*
 * Collects a location fix from the GPS and network providers that are on, first from each one's
 * last known fix and then from live updates until a fix is accepted. onLocationChanged keeps the
 * newest fix, and the getters read it, returning 0 when there is none. canGetLocation and
 * showSettingsAlert let callers check whether any provider is on and offer the settings screen if
 * not.
 */
package com.lansalio.nutritonaladdin.model;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Location from Android's LocationManager: the newest fix of the GPS and network providers that
 * are on. BottomSheetLocation checks the location permission before it creates one.
 */
public class GPSTracker implements LocationListener {
    /**
     * Order matters: GPS is handled first, so when both last fixes share a time, the network fix,
     * offered later, wins.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final LocationManager locationManager;
    /**
     * Null until a fix is accepted; written only by onLocationChanged.
     */
    private Location location;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Each enabled provider is registered for every update (0 ms, 0 m) and then fed its last
        // known fix, which may be null.
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, this);
                // If this accepts a fix, removeUpdates drops the listener from every provider; a
                // network provider registered afterwards stays registered until it delivers a fix
                // at least as new.
                onLocationChanged(locationManager.getLastKnownLocation(provider));
            }
        }
    }

    /**
     * True when at least one of the two providers is on, even before any fix exists.
     */
    public boolean canGetLocation() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    public double getLatitude() {
        // Returns 0 when no fix has been accepted yet.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Offers the location settings screen when every provider is off.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Location is off")
                .setMessage("Turn on location in settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Keeps the newest fix; once one is there, no more updates are needed.
     */
    @Override
    public void onLocationChanged(Location fix) {
        // A fix replaces the stored one only if its time is not earlier: a fix at time 1000
        // replaces one at 900 or 1000, but not one at 1100. Null fixes, which getLastKnownLocation
        // can give, are ignored.
        if (fix != null && (location == null || fix.getTime() >= location.getTime())) {
            location = fix;
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Status and provider changes need no handling; provider state is read only when
     * canGetLocation is called.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
