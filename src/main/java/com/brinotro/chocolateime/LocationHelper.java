/*
 * Asks the system LocationManager for periodic location fixes and holds the latest coordinates in
 * a two-element array; getInstance lazily creates a shared instance. startLocating clears stale
 * coordinates, picks the best enabled provider and registers both the GPS status listener and the
 * LocationUpdateListener, while stopLocating removes both registrations. GpsStatusChangeListener
 * calls startLocating again whenever GPS starts or stops, which picks the provider anew.
 * getProviderType reports which provider the last startLocating chose.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Calendar;
import java.util.List;

public class LocationHelper {
    private static final boolean DEBUG = false;

    private static LocationHelper instance;

    /**
     * Minimum time between updates asked of the provider, 10,000 ms; the minimum distance passed
     * with it is 0 metres.
     */
    private static final int UPDATE_INTERVAL_MS = 10000;

    private LocationManager locationManager;

    /**
     * Public and static, so it is shared by all instances; startLocating compares it against the
     * current time.
     */
    public static long lastUpdateTime = 0;

    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_READY = 1;

    public static final int PROVIDER_NONE = 0;
    public static final int PROVIDER_NETWORK = 1;
    public static final int PROVIDER_GPS = 2;
    public static final int PROVIDER_PASSIVE = 3;

    /**
     * Package-private; getCoordinates hands out this same array, so later writes show up in any
     * reference a caller holds.
     */
    double[] coordinates = new double[2];
    private String provider;

    private GpsStatus.Listener gpsStatusListener = new GpsStatusChangeListener(
            this);
    private LocationListener locationListener = new LocationUpdateListener(this);

    /**
     * Needs ChocolateIME.appContext to be set before the first instance is built.
     */
    public LocationHelper() {
        locationManager = (LocationManager) ChocolateIME.appContext
                .getSystemService(Context.LOCATION_SERVICE);

    }

    public void startLocating() {

        long curTime = Calendar.getInstance().getTimeInMillis();
        // Coordinates older than 2 hours (7,200,000 ms) are cleared; while lastUpdateTime is still
        // 0, any real clock time exceeds this, so the first call clears them.
        if ((curTime - lastUpdateTime) > 1000 * 60 * 60 * 2) { // 2 hours
            resetCoordinates();
        }

        locationManager.addGpsStatusListener(gpsStatusListener);

        // Only enabled providers are considered because the second argument is true; when none
        // matches, the network provider is used anyway.
        String p = locationManager.getBestProvider(createCriteria(), true);
        if (p == null) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            provider = p;
        }

        // Registering the same listener again replaces its earlier request, so repeated
        // startLocating calls from the GPS status listener do not stack.
        locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0,
                locationListener);
    }

    public void stopLocating() {
        locationManager.removeUpdates(locationListener);
        locationManager.removeGpsStatusListener(gpsStatusListener);
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }

        return instance;
    }

    public double[] getCoordinates() {

        return coordinates;
    }

    /**
     * Maps the provider string chosen by startLocating to a PROVIDER_ constant; before any
     * startLocating call, or for an unknown name, it gives PROVIDER_NONE.
     */
    public int getProviderType() {
        if (provider == null)
            return PROVIDER_NONE;
        else if (provider.equals(LocationManager.GPS_PROVIDER)) {
            return PROVIDER_GPS;
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            return PROVIDER_NETWORK;
        } else if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
            return PROVIDER_PASSIVE;
        } else {
            return PROVIDER_NONE;
        }
    }

    /**
     * True when the device lists at least one provider, enabled or not.
     */
    public boolean hasProviders() {
        List<String> providers = locationManager.getAllProviders();
        if (providers != null && providers.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    private void resetCoordinates() {
        coordinates[0] = 10000;
        coordinates[1] = 10000;
    }

    /**
     * Asks for fine accuracy with speed at low power, allowing cost and not needing bearing or
     * altitude; getBestProvider weighs these when choosing.
     */
    private Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(true);
        criteria.setCostAllowed(true);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
}
