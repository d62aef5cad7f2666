/*
 * Holds one location snapshot taken in the constructor and never updates it. canGetLocation
 * reports whether a snapshot exists, and every other getter reads from it, so those getters need
 * canGetLocation to be true first.
 */
package net.fendara.golfdistance;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The newest last known location of the enabled providers, read once when created. Without the
 * location permission there is no location.
 */
public class GPSTracker {
    private Location mLocation;

    public GPSTracker(Context context)
    {
        // Without fine-location permission the constructor returns at once, mLocation stays null
        // and canGetLocation is false.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so a disabled provider's cached fix is
        // never considered.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // A fix replaces the current one only if its time is strictly later, so on a tie the
            // provider listed first wins.
            if (location != null && (mLocation == null || location.getTime() > mLocation.getTime())) mLocation = location;
        }
    }

    public boolean canGetLocation() { return mLocation != null; }

    /**
     * This and the getters below dereference mLocation directly, so call them only after
     * canGetLocation has returned true.
     */
    public double getLatitude() { return mLocation.getLatitude(); }

    public double getLongitude() { return mLocation.getLongitude(); }

    public double getAltitude() { return mLocation.getAltitude(); }

    public float getAccuracy() { return mLocation.getAccuracy(); }

    public String getGpsType() { return mLocation.getProvider(); }

    public long getTime() { return mLocation.getTime(); }
}
