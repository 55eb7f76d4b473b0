/*
 * Wraps the Baidu LocationClient as a single shared location Task. start() checks the CPU, the
 * running flag and connectivity, starts the client and launches a BaiduTimeoutThread that polls
 * locationReceived. onReceiveLocation stores a fix through setResult and sets done and
 * locationReceived. The timeout thread then calls stop() and reports isDone() to the listener. The
 * started flag, guarded by stateLock, keeps a second start() from restarting the client until
 * stop() clears it.
 */
package com.brinotro.chocolateime.state;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.UiUtils;

public class BaiduLocationProvider extends Task implements BDLocationListener {
    /**
     * isCpuSupported accepts only these substrings. On a device where
     * UiUtils.isCpuAbiContains("arm") is false, start() reports failure at once and stop() does
     * nothing.
     */
    private static final String[] CPU_ABIS = {
            "arm"
    };
    public static final String NAME = "baidu";
    private static final String TAG = BaiduLocationProvider.class.getSimpleName();
    private static Object stateLock = new Object();
    private LocationClient locationClient;
    /**
     * Created when the class loads, so every caller of getInstance shares this one object.
     */
    private static BaiduLocationProvider instance = new BaiduLocationProvider();
    private LocationClientOption clientOption;
    private boolean clientInitialized = false;
    /**
     * Reset by each start() and set by each onReceiveLocation; BaiduTimeoutThread reads it every
     * two seconds to end its wait.
     */
    volatile Boolean locationReceived = false;
    private Thread timeoutThread;
    /**
     * Starts true; LocationService sets it false when it chooses the Google provider, which makes
     * start() report failure at once.
     */
    private boolean running = true;
    private boolean started = false;
    private boolean done = false;

    private BaiduLocationProvider() {
        this.started = false;
        // LocationService, while choosing, takes the finished provider with the highest code; 10
        // beats the Google provider's 1, so Baidu wins when both finish.
        setCode(10);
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

    /**
     * Builds the client, registers this object as its listener and sets the fixed options once;
     * clientInitialized turns later calls into no-ops.
     */
    private void initClient() {
        if (this.clientInitialized) {
            return;
        }
        this.locationClient = new LocationClient(ChocolateIME.appContext);
        this.locationClient.registerLocationListener(this);
        this.clientOption = new LocationClientOption();
        this.clientOption.setServiceName("com.baidu.location.service_v2.9");
        this.clientOption.setPoiNumber(0);
        this.clientOption.disableCache(true);
        this.clientOption.setProdName("BaiduLocation");
        this.clientOption.setAddrType("all");
        this.clientInitialized = true;
    }

    public static final BaiduLocationProvider getInstance() {
        return instance;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void start() {
        // Replies with failure immediately when not running, or on an unsupported CPU.
        // LocationService still counts that reply.
        if (!isRunning() || (!isCpuSupported())) {
            if (this.listener != null) {
                this.listener.onChanged(this, false);
            }
            return;
        }
        // A second start() while a run is active returns without sending the listener any reply.
        synchronized (stateLock) {
            if (started) {
                return;
            }
        }
        // With network location disabled and no connection, the result gets the 10000 invalid
        // coordinates and failure is reported without starting the client.
        if ((!ChocolateIME.isNetworkLocationEnabled()) && (!NetworkState.isConnected())) {
            setResult(false, Float.valueOf(10000.0F), Float.valueOf(10000.0F), null);
            if (this.listener != null)
                this.listener.onChanged(this, false);
            return;
        }
        initClient();
        synchronized (stateLock) {
            // Cleared before the client starts, so the new timeout thread cannot see the previous
            // run's callback.
            this.locationReceived = false;
        }
        if (!this.locationClient.isStarted()) {
            // Since the check above returned when both were false, this normally holds, so GPS is
            // switched off. The options are applied only when the client is not already started.
            if ((ChocolateIME.isNetworkLocationEnabled() || NetworkState.isConnected()) && (this.clientOption != null)) {
                this.clientOption.setOpenGps(false);
                this.clientOption.setPriority(2);
            }
            if (this.clientOption != null)
                this.locationClient.setLocOption(this.clientOption);
            this.locationClient.start();
        }
        synchronized (stateLock) {
            this.started = true;
        }
        FileLogger.logVerbose(TAG, "baidu Location start");
        setDone(false);
        // Interrupting the old thread sets its cancelled flag, so it exits without stopping the
        // provider or calling the listener, and only the new thread reports.
        if (this.timeoutThread != null) {
            this.timeoutThread.interrupt();
            this.timeoutThread = null;
        }
        this.timeoutThread = new BaiduTimeoutThread(this);
        this.timeoutThread.start();
    }

    @Override
    public void stop() {
        // Mirrors start(): on an unsupported CPU the client was never created, so there is nothing
        // to stop.
        if (!isCpuSupported()) {
            return;
        }
        synchronized (stateLock) {
            if (!this.started)
                return;
            // started is cleared even when the client is null or not started, so the next start()
            // can go ahead.
            this.started = false;
            if ((this.locationClient != null) && (this.locationClient.isStarted())) {
                FileLogger.logVerbose(TAG, "baidu stopped");
                this.locationClient.stop();
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location)
    {
        int type = location.getLocType();
        Logger.debug(TAG, "baidu onReceiveLocation  type = " + type + " lat: " + location.getLatitude() + " lon: " + location.getLongitude());
        FileLogger.logVerbose("baidu location", " type = " + type + " lat: " + location.getLatitude() + " lon: " + location.getLongitude());
        // A type 65 fix is kept only when both coordinates are in range. An out-of-range one
        // stores nothing and leaves done false, but still sets locationReceived below.
        if (type == 65) {
            float lati = (float) location.getLatitude();
            float longi = (float) location.getLongitude();
            if ((lati <= 90.0F) && (lati >= -90.0F) && (longi <= 180.0F) && (longi >= -180.0F)) {
                setResult(true, Float.valueOf(lati), Float.valueOf(longi), location.getAddrStr());
                setDone(true);
            }
        } else if ((type == 61) || (type == 161)) {
            setResult(true, Float.valueOf((float)location.getLatitude()), Float.valueOf((float)location.getLongitude()), location.getAddrStr());
            setDone(true);
        }
        // LocationService maps this title to a source: "network" gives RESULT_FOUND (1) and
        // "passive" gives 3.
        if ((!ChocolateIME.isNetworkLocationEnabled()) && (!NetworkState.isConnected()))
            setTitle("passive");
        else {
            setTitle("network");
        }
        // Set last, after the result and done flag, so the timeout thread that breaks on it reads
        // a finished result.
        synchronized (stateLock) {
            this.locationReceived = true;
        }
    }

    @Override
    public void onReceivePoi(BDLocation location) {
    }

    @Override
    public boolean isDone() {
        return this.done;
    }

    /**
     * Returns true at the first listed substring found among the device ABIs, and false if none is
     * found.
     */
    private boolean isCpuSupported() {
        boolean ret = false;
        if (CPU_ABIS != null) {
            int i = 0;
            while (i < CPU_ABIS.length) {
                if (UiUtils.isCpuAbiContains(CPU_ABIS[i])) {
                    return true;
                }
                i++;
            }
        }
        return ret;
    }
}
