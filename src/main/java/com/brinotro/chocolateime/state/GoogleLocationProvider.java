/*
 * Requests network-provider updates from the Android LocationManager as a single shared location
 * Task. start() registers GoogleLocationListener and launches a GoogleTimeoutThread. The listener
 * passes a fix in range to setLocation, which stores it and sets done, and then sets
 * locationReceived, which ends the thread's wait. The thread calls stop(), which removes the
 * updates, and reports isDone(). When network location is off, start() reports failure at once
 * with the 10000 coordinates.
 */
package com.brinotro.chocolateime.state;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.cloudword.NetworkAccessLimiter;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.Logger;

public class GoogleLocationProvider extends Task {
    public static final String NAME = "GoogleLocationService";
    /**
     * Static and reassigned by every constructor call; stop() removes whichever listener is held
     * here when it runs.
     */
    private static GoogleLocationListener locationListener;
    private static LocationManager locationManager;
    private static GoogleLocationProvider instance;
    private static final String TAG = GoogleLocationProvider.class.getSimpleName();
    private static Object stateLock = new Object();
    private Thread timeoutThread;
    private boolean started = false;
    /**
     * Reset to false by each start() and set true only when network location is enabled.
     */
    public boolean networkEnabled = false;
    private boolean running = true;
    private boolean done = false;
    volatile Boolean locationReceived = false;

    static {
        // The constructor reads ChocolateIME.appContext, so that context must be set before this
        // class is first used.
        instance = new GoogleLocationProvider();
    }

    public GoogleLocationProvider() {
        locationManager = (LocationManager) ChocolateIME.appContext.getSystemService("location");
        locationListener = new GoogleLocationListener();
        this.started = false;
        // Code 1 is below the Baidu provider's 10, so when LocationService is choosing, it takes
        // this provider only if Baidu has not finished.
        setCode(1);
    }

    private void setDone(boolean done) {
        this.done = done;
    }

    @Override
    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    public static final GoogleLocationProvider getInstance() {
        return instance;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void start() {
        // When not running, start returns without notifying the listener.
        if (!isRunning()) {
            return;
        }
        // A request already in progress is not restarted, and the second call sends no reply.
        synchronized (stateLock) {
            if (this.started) {
                return;
            }
        }
        synchronized (stateLock) {
            this.locationReceived = false;
        }
        this.networkEnabled = false;
        if (ChocolateIME.isNetworkLocationEnabled()) {
            this.networkEnabled = true;
            setTitle("network");
            synchronized (stateLock) {
                this.started = true;
            }
            FileLogger.logVerbose(TAG, "Google Location start");
            // Each real request is recorded with NetworkAccessLimiter before updates are asked
            // for.
            NetworkAccessLimiter.getInstance().recordRequest();
            setDone(false);
            // A minimum time and distance of 0 ask for updates as often as the network provider
            // delivers them, until stop() removes the listener.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0,
                    locationListener);

        // Interrupting the old timeout thread makes it exit without calling stop() or the
        // listener, so only the new thread reports.
        if (this.timeoutThread != null) {
            this.timeoutThread.interrupt();
            this.timeoutThread = null;
        }
        this.timeoutThread = new GoogleTimeoutThread(this);
        this.timeoutThread.start();
    } else {
        Logger.debug(TAG, "No Location Provider available");
        setTitle("passive");
        // Stores the invalid 10000 coordinates and reports failure at once; listener is
        // dereferenced without a check, so it must be set before start().
        setResult(false, Float.valueOf(10000.0F), Float.valueOf(10000.0F), null);
        this.listener.onChanged(this, false);
    }
}

    @Override
    public void stop() {
        synchronized (stateLock) {
            // Logged before the check, so stopping an idle provider still leaves a log line.
            FileLogger.logVerbose(TAG, "google stopped : isStarted = " + this.started);
            if (this.started) {
                this.started = false;
                // started is cleared before updates are removed, and stays cleared, so the next
                // start() can register again.
                if ((locationManager != null) && (locationListener != null)) {
                    locationManager.removeUpdates(locationListener);
                }
            }
        }
    }

    /**
     * Only a pair with both values non-null becomes a result; otherwise nothing is stored and done
     * stays false.
     */
    private void setLocation(Float lat, Float lon) {
        Logger.debug(TAG, "GoogleLocationProvider::setLocation: lat: " + lat + " lon: " + lon);
        if ((lat != null) && (lon != null)) {
            setResult(true, lat, lon, null);
            setDone(true);
        }
    }

    @Override
    public boolean isDone() {
        return this.done;
    }

    private class GoogleLocationListener
            implements LocationListener {
        private GoogleLocationListener() {
        }

        @Override
        public void onLocationChanged(Location location)
        {
            if (location != null) {
                try {
                    // Fixes outside ±90 latitude or ±180 longitude are dropped, but
                    // locationReceived is still set below, so the wait ends with done false.
                    if ((location.getLatitude() <= 90.0D) && (location.getLatitude() >= -90.0D)
                            && (location.getLongitude() <= 180.0D) && (location.getLongitude() >= -180.0D)) {
                        Logger.debug(TAG, "google onLocationChanged  lat: " + location.getLatitude() + " lon: " + location.getLongitude());
                        FileLogger.logVerbose("google location", " lat: " + location.getLatitude() + " lon: " + location.getLongitude());
                        GoogleLocationProvider.this.setLocation(Float.valueOf((float)location.getLatitude()), Float.valueOf((float)location.getLongitude()));
                    }
                }
                catch (Exception ignored) {
                }

                // Set for every non-null location, after setLocation, so the timeout thread sees
                // the stored result before it stops the provider.
                synchronized (stateLock) {
                GoogleLocationProvider.this.locationReceived = true;
                }
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            // These provider callbacks only log; they do not change started, done or the result.
            Logger.debug(TAG, String.format("Provider: %s onProviderDisabled", new Object[] {provider }));
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            Logger.debug(TAG, String.format("Provider: %s onProviderEnabled", new Object[] {provider }));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Logger.debug(TAG, String.format("Provider: %s onStatusChanged", new Object[] {provider }));
        }
    }
}
