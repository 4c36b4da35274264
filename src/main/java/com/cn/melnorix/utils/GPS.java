/*
 * Lazy singleton, created under the class lock on the first getInstance call; the context is not
 * kept. getLastKnowLocation asks every enabled provider for its cached fix and returns the most
 * accurate one without requesting a new fix.
 */
package com.cn.melnorix.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * 最近一次定位
 */
public class GPS {
    private static GPS mInstance;

    public static synchronized GPS getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GPS();
        }
        return mInstance;
    }

    /**
     * 已开启的定位方式中精度最高的最近定位；没有定位权限或没有定位时为 null
     */
    public Location getLastKnowLocation(Activity activity) {
        // Either fine or coarse permission is enough. Only when both are missing does it return
        // null.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Accuracy is a radius in meters, so the lower value wins: gps at 20 beats network at
            // 100. On a tie, the earlier provider stays.
            if (location != null && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = location;
            }
        }
        return bestLocation;
    }
}
