/*
 * Tracks the device position through Android's LocationManager. The constructor and each
 * getLocation call reread which providers are on, register this object for updates and keep the
 * newest last-known fix. onLocationChanged replaces that fix later. getLatitude and getLongitude
 * read the held fix, which the constructor's getLocation call has already set.
 */
package com.welbelix.gaian.welbelix.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

/**
 * The device's position from the GPS and network providers. getLocation() asks both enabled
 * providers for updates and takes the newest fix they know; until there is one it returns a
 * Location at 0,0, never null. canGetLocation tells whether either provider is on.
 */
public class AppLocationService implements LocationListener {

    /**
     * Minimum time between updates, in milliseconds: 60000, one minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    /**
     * Minimum movement between updates, in metres.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    /**
     * Static, so every instance shares it; whichever getLocation call ran last decides its value.
     */
    public static boolean canGetLocation = false;

    public boolean isGPSEnabled = false;
    public boolean isNetworkEnabled = false;

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;

    public AppLocationService(Context context) {
        this.mContext = context;
        getLocation();
    }

    public Location getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = isGPSEnabled || isNetworkEnabled;

        // The network provider is asked first and GPS second, so when both fixes have the same
        // time the >= test lets GPS win.
        try {
            if (isNetworkEnabled) {
                useNewer(LocationManager.NETWORK_PROVIDER);
            }
            if (isGPSEnabled) {
                useNewer(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            // The location permission is asked for at run time; until it is granted there is no fix.
        }

        // Fallback when neither provider gave a fix or permission is missing: its latitude and
        // longitude are 0.0, so callers never see null.
        if (location == null) {
            location = new Location(LocationManager.GPS_PROVIDER);
        }
        return location;
    }

    private void useNewer(String provider) {
        // Updates go to the main looper, so onLocationChanged runs on the UI thread.
        locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
        Location last = locationManager.getLastKnownLocation(provider);
        // The candidate is also compared with a fix held from an earlier call or update. Example:
        // a network fix at time 5000 and a GPS fix at 5000 keeps GPS; a GPS fix at 4000 keeps the
        // network one.
        if (last != null && (location == null || last.getTime() >= location.getTime())) {
            location = last;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the held fix whatever its provider or age.
        this.location = location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * Same provider test as getLocation, without touching any field.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Tells the user that location is off and offers to open the location settings.
     */
    public void showSettingsAlert() {
        // mContext must be able to host a dialog, such as an Activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Location settings");
        alertDialog.setMessage("Location is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen is only opened, not awaited; canGetLocation changes only
                // when getLocation runs again.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
