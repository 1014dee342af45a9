/*
 * Keeps one lazily created checker that reports whether the app holds both location permissions.
 */
package mody.weather.rain.cloud.radar.live.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Checks runtime permissions granted to the app.
 */
public class PermissionChecker {

    /**
     * Null until the first getInstance call creates it.
     */
    private static PermissionChecker instance;

    /**
     * Synchronized, so two threads making the first call together still end up sharing one
     * instance.
     */
    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    /**
     * Both fine and coarse location must be granted, as for LocationService.
     */
    public boolean hasLocationPermission(Context context) {
        // A null context is treated as not granted, so callers need no null check.
        if (context == null) return false;
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
