/*
 * Stand-in for the Baidu location SDK (the old API the code calls; no registry serves it). No
 * location server is reached: start() delivers, on the main thread, the location a test has set
 * through setLocation, else a failure (type 167).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final int TYPE_SERVER_ERROR = 167;
    private static BDLocation location;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    /** The location that the next starts deliver; null makes them fail. */
    public static void setLocation(BDLocation l) {
        location = l;
    }

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation result = location != null ? location : new BDLocation(TYPE_SERVER_ERROR);
        handler.post(() -> {
            if (started) {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(result);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
