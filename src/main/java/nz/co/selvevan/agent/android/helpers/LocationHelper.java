/*
 * Wraps a one-off location lookup for an activity. requestLocation checks the permission, tries
 * the GPS provider's last known fix, and otherwise asks for a single update on the main thread.
 * The callback gets either a location or a permission-denied call. After the activity asks for the
 * permission with REQUEST_CODE_LOCATION, it passes the result to onPermissionResult, which calls
 * requestLocation again on a grant.
 */
package nz.co.selvevan.agent.android.helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Gets the device's location from LocationManager. Without the location permission it tells the
 * callback, which asks for it with request code REQUEST_CODE_LOCATION.
 */
public class LocationHelper {

    /**
     * Both methods run on the main thread when requestLocation is called there, and a fresh fix
     * always arrives through the main looper.
     */
    public interface LocationCallback {
        void onLocationReceived(Location location);

        void onPermissionDenied();
    }

    public static final int REQUEST_CODE_LOCATION = 821;

    private final Activity activity;
    private final LocationCallback callback;

    public LocationHelper(Activity activity, LocationCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Reports the last known fix at once, or else the next one.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        // Only fine location is checked, because both lookups below use the GPS provider.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionDenied();
            return;
        }

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The last known fix may be of any age; it is passed on as is.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            callback.onLocationReceived(location);
            return;
        }

        // The main looper makes the listener run on the main thread, whatever thread called
        // requestLocation. Only one update is delivered.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationReceived(location);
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
        }, Looper.getMainLooper());
    }

    /**
     * Returns true when the result answers the location request; a grant requests the location
     * again.
     */
    public boolean onPermissionResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode != REQUEST_CODE_LOCATION) {
            return false;
        }

        // An empty result, as a cancelled request gives, counts as not granted. A refusal leads to
        // no callback at all, and permissions is not read.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
        return true;
    }
}
