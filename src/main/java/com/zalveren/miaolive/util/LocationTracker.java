package com.zalveren.miaolive.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device location for search and live rooms. startLocating asks each enabled provider for
 * one fresh fix; getLocation gives the newest fix known so far (a fresh one or the providers'
 * last known), or null. Callers check the location permission first.
 */
public class LocationTracker implements LocationListener {

    private final LocationManager locationManager;
    private Location location;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public void startLocating() {
        if (locationManager == null) {
            return;
        }
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider: that provider gives nothing
            }
        }
    }

    public Location getLocation() {
        if (locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                try {
                    keepNewer(locationManager.getLastKnownLocation(provider));
                } catch (SecurityException e) {
                    // no permission: nothing known
                }
            }
        }
        return location;
    }

    private void keepNewer(Location candidate) {
        if (candidate != null && (location == null || candidate.getTime() > location.getTime())) {
            location = candidate;
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        keepNewer(newLocation);
    }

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
