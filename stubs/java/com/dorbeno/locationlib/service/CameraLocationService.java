package com.dorbeno.locationlib.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dorbeno.logger.Logger;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the maker's location service: when started it takes one position from the device's
 * LocationManager (the best last known fix, or the next update) and hands it to the callback as
 * {"latitude","longitude","accuracy","time","provider"}.
 */
public class CameraLocationService extends Service {
    static Logger logger = Logger.getLogger(CameraLocationService.class);

    public interface Callback {
        void getCurrentLocation(String sessionId, JSONObject location);
    }

    private static Callback callback;
    private LocationManager locationManager;
    private LocationListener listener;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String sessionId = UUID.randomUUID().toString();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = locationManager.getProviders(true);
            Location best = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            }
            if (best != null) {
                report(sessionId, best);
            } else if (!providers.isEmpty()) {
                listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        locationManager.removeUpdates(this);
                        report(sessionId, location);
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
                };
                locationManager.requestLocationUpdates(providers.get(0), 0, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            logger.error(e);
        }
        return START_NOT_STICKY;
    }

    private void report(String sessionId, Location location) {
        JSONObject json = new JSONObject();
        json.put("latitude", location.getLatitude());
        json.put("longitude", location.getLongitude());
        json.put("accuracy", location.getAccuracy());
        json.put("time", location.getTime());
        json.put("provider", location.getProvider());
        if (callback != null) {
            callback.getCurrentLocation(sessionId, json);
        }
    }

    @Override
    public void onDestroy() {
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        super.onDestroy();
    }
}
