package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient: there is no positioning device, so the
 * position comes from the system property {@code standin.location} = "lat,lng" (e.g.
 * "22.8389,113.2486"), read at start(). When it is set, start() reports it to the registered
 * listeners on the main thread, again every scanSpan ms of the option while started (if scanSpan
 * is above 0). Without the property nothing is reported.
 */
public class LocationClient {
    private static final String LOCATION_PROPERTY = "standin.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private Runnable report;

    /** The context is not needed: nothing is read from the device. */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting == null || setting.trim().isEmpty()) {
            return;
        }
        final double[] latLng = parse(setting);
        report = new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation(latLng[0], latLng[1], 0f, 0f);
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
                if (started && option.scanSpan > 0) {
                    handler.postDelayed(this, option.scanSpan);
                }
            }
        };
        handler.post(report);
    }

    public void stop() {
        started = false;
        if (report != null) {
            handler.removeCallbacks(report);
            report = null;
        }
    }

    private static double[] parse(String setting) {
        String[] parts = setting.split(",");
        if (parts.length != 2) {
            throw new IllegalArgumentException(LOCATION_PROPERTY + " must be \"lat,lng\": " + setting);
        }
        try {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(LOCATION_PROPERTY + " must be \"lat,lng\": " + setting, e);
        }
    }
}
