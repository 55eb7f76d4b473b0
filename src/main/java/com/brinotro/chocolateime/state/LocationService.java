/*
 * Coordinates the Baidu and Google location providers and keeps the last known position.
 * startProviders throttles starts and queues a retry message, and each provider replies through
 * onChanged. onComplete picks a result, stores the coordinates, address and grid key, and may save
 * which service won so that later rounds start only that one. LocationHandler feeds delayed
 * messages back into startProviders. getInstance clears the saved choice two days after it was
 * saved.
 */
package com.brinotro.chocolateime.state;

import android.location.LocationManager;
import android.os.Handler;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LocationService
        implements Task.Listener {
    private static final String TAG = LocationService.class.getSimpleName();
    /**
     * MSG_RETRY (10000) is queued after every start and MSG_FALLBACK (20000) after a round with no
     * result; LocationHandler treats both alike.
     */
    private static final int MSG_RETRY = 10000;
    /**
     * Three minutes between starts while no location is known, and five minutes once one is.
     */
    private static final int RETRY_DELAY_SHORT = 180 * 1000;
    private static final int RETRY_DELAY_LONG = 300 * 1000;
    private static LocationService instance;
    private static final String NONE_VALUE = "NONE";
    /**
     * Marks an unknown coordinate; encodeKey returns "NONE" when either coordinate equals it.
     */
    public static final float INVALID_COORD = 10000.0F;
    private static final int MODE_GOOGLE = 0;
    private static final int MODE_BAIDU = 1;
    /**
     * Two days in milliseconds: 2 × 24 × 3600 × 1000 = 172,800,000.
     */
    private static final long CACHE_VALID_MS = 172800000L;
    /**
     * Static, so throttling spans instances until reset() clears it; a value of 0 lets the next
     * startProviders run at once.
     */
    private static long lastStartTime;
    private LocationChangeListener changeListener;
    private static final int MSG_FALLBACK = 20000;
    private static String PREF_SERVICE_ID = "cur_location_service_id";
    private static String PREF_TIMESTAMP = "cur_location_timestamp";
    public static final int STAGE_INIT = 0;
    public static final int STAGE_STARTED = 1;
    public static final int STAGE_RESULT = 2;
    public static final int STAGE_DONE = 3;
    public static final int RESULT_NONE = 0;
    public static final int RESULT_FOUND = 1;
    private LocationManager locationManager;
    /**
     * Static and shared by all instances. It is set whenever a result is stored and cleared only
     * by resetProviders.
     */
    public static boolean hasLocation = false;
    public Float longitude = 10000.0F;
    public Float latitude = 10000.0F;
    private String providerName;
    private String addressString;
    private String previousKey = "NONE";
    private String currentKey = "NONE";
    private List<Task> providers = new ArrayList<>();
    /**
     * -1 means no service has been chosen yet; 0 is Google and 1 is Baidu, matching MODE_GOOGLE
     * and MODE_BAIDU.
     */
    private int serviceId = -1;
    /**
     * Replies counted in the current round; startProviders resets it to 0.
     */
    private int responseCount = 0;
    private int stage;
    private LocationStatusListener statusListener;
    private Handler handler = new LocationHandler(this);

    public LocationService() {
        // Starts at STAGE_STARTED (1). Only startProviders (0) and onComplete (1) change it
        // afterwards.
        this.stage = 1;
        initProviders();
    }

    public static final LocationService getInstance() {
        // With no saved timestamp the default 0 makes the gap huge, so the providers are reset on
        // every call until onComplete saves a choice.
        long prefTimestamp = AppSettings.getLong(PREF_TIMESTAMP, 0L);
        long curtime = Calendar.getInstance().getTimeInMillis();
        // The chosen location service is re-evaluated after two days
        if ((curtime > prefTimestamp) && (curtime - prefTimestamp > 172800000L))
            resetProviders();
        // The reset runs before the instance is created, so a new instance reads the cleared
        // service id in initProviders.
        if (instance == null)
            instance = new LocationService();
        return instance;
    }

    /**
     * Drops the singleton and clears throttling; the next getInstance builds a fresh service that
     * rereads the saved choice.
     */
    public static void reset() {
        instance = null;
        lastStartTime = 0L;
    }

    /**
     * Forgets the saved choice and lets both providers run again; an existing instance keeps its
     * own serviceId until onComplete rereads it.
     */
    public static void resetProviders() {
        hasLocation = false;
        AppSettings.putInt(PREF_SERVICE_ID, -1);
        BaiduLocationProvider.getInstance().setRunning(true);
        GoogleLocationProvider.getInstance().setRunning(true);
    }

    public void setStatusListener(LocationStatusListener listener) {
        this.statusListener = listener;
    }

    public boolean hasEnabledProvider() {
        boolean enabled = false;
        List<String> allProviders = this.locationManager.getAllProviders();
        if ((allProviders == null) || (allProviders.size() == 0))
            return enabled;
        for (int i = 0; i < allProviders.size(); i++) {
            // "passive" is skipped and the first other enabled provider ends the loop with true; a
            // null or empty list gives false.
            if (allProviders.get(i).equals("passive"))
                continue;
            boolean providerEnabled = this.locationManager.isProviderEnabled(allProviders.get(i));
            if (providerEnabled) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    private void initProviders() {
        this.providers.clear();
        this.locationManager = ((LocationManager) ChocolateIME.appContext.getSystemService("location"));
        // The saved choice decides which providers may run: -1 lets both run, 0 only Google, and
        // any other value only Baidu.
        this.serviceId = AppSettings.getIntWithDefault(PREF_SERVICE_ID, -1);
        this.providers.add(BaiduLocationProvider.getInstance());
        this.providers.add(GoogleLocationProvider.getInstance());
        if (this.serviceId == -1) {
            BaiduLocationProvider.getInstance().setRunning(true);
            GoogleLocationProvider.getInstance().setRunning(true);
        } else if (this.serviceId == 0) {
            BaiduLocationProvider.getInstance().setRunning(false);
            GoogleLocationProvider.getInstance().setRunning(true);
        } else {
            BaiduLocationProvider.getInstance().setRunning(true);
            GoogleLocationProvider.getInstance().setRunning(false);
        }
        for (Task provider : this.providers){
            provider.setListener(this);
        }
    }

    public void startProviders() {
        synchronized (this) {
            try {
                // Without a connection nothing happens: no provider starts and no retry is queued.
                if (NetworkState.isConnected()) {
                    long curtime = Calendar.getInstance().getTimeInMillis();
                    // Pending retry and fallback messages are removed first, so at most one of
                    // these timers waits at a time.
                    this.handler.removeMessages(10000);
                    this.handler.removeMessages(20000);
                    int delay;
                    if (hasLocation) {
                        delay = RETRY_DELAY_LONG;
                    } else {
                        delay = RETRY_DELAY_SHORT;
                    }
                    // Example: with no location and a previous start 60 s ago, 180,000 − 60,000 =
                    // 120,000 ms remain, so a retry is queued for then and no provider starts.
                    if (curtime - lastStartTime < delay) {
                        FileLogger.logVerbose(TAG, "****** delay some sencod to startProviders : " + (delay - (curtime - lastStartTime)));
                        this.handler.sendMessageDelayed(this.handler.obtainMessage(10000), delay - (curtime - lastStartTime));
                        return;
                    }
                    this.responseCount = 0;
                    synchronized (this) {
                        lastStartTime = Calendar.getInstance().getTimeInMillis();
                    }
                    // Providers that are not running still get start(). Baidu then reports failure
                    // at once, while Google returns without a reply.
                    for (Task provider : this.providers) {
                        provider.start();
                    }
                    setStage(STAGE_INIT);
                    if (this.statusListener != null) {
                        this.statusListener.onStageChanged(STAGE_INIT);
                    }
                    FileLogger.logVerbose(TAG, "****** startProviders");
                    // The retry is queued after every start, so the providers start again after
                    // the delay even if no reply comes; onComplete removes it when a round ends.
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(10000), delay);
                }
            } catch (Exception ex) {
                ChocolateIME.reportException(ex);
            }
        }
    }

    public void stopProviders() {
        FileLogger.logVerbose(TAG, "****** stopProviders");
        for (Task task : this.providers) {
            task.stop();
        }
        // Queued messages are dropped as well, so nothing restarts the providers until
        // startProviders runs or onComplete queues a fallback.
        this.handler.removeMessages(10000);
        this.handler.removeMessages(20000);
    }

    public Float getLongitude() {
        return this.longitude;
    }

    public Float getLatitude() {
        return this.latitude;
    }

    public String getAddress() {
        return this.addressString;
    }

    public String formatKey(Float lat, Float lon) {
        return encodeKey(lat, lon);
    }

    public String getCurrentKey() {
        // The key is built lazily from the stored coordinates and stays "NONE" while either is
        // still 10000.
        if (this.currentKey.equals("NONE"))
            updateKey(this.latitude, this.longitude);
        return this.currentKey;
    }

    private void updateKey(Float lat, Float lon) {
        this.previousKey = this.currentKey;
        this.currentKey = encodeKey(lat, lon);
        if (keyChanged(this.previousKey, this.currentKey))
        {
            // Exceptions from the change listener are swallowed so that onComplete still finishes
            // storing the result.
            try {
            if (this.changeListener != null) {
                this.changeListener.onLocationChanged();
            }
            } catch (Exception ignored) {
            }
        }
    }

    // Maps the coordinates onto a coarse grid cell written as "hex:hex"
    private synchronized String encodeKey(Float lat, Float lon) {
        String retstr;
        if ((lat == 10000.0F) || (lon == 10000.0F)) {
            return "NONE";
        }
        // Example: lat 39.9 gives ceil(39.9 / 0.0118) = ceil(3381.36) = 3382, hex d36; lon 116.4
        // gives ceil(12933.33) = 12934, hex 3286. Negative cells print as eight-digit
        // two's-complement hex, so -1 gives ffffffff.
        int x = (int) Math.ceil(lat / 0.0118);
        int y = (int) Math.ceil(lon / 0.009);
        retstr = Integer.toHexString(x) + ":" + Integer.toHexString(y);
        return retstr;
    }

    /**
     * Ends a round: it cancels queued messages, picks a result and stores it. When there is no
     * result and no earlier location, it queues a fallback start.
     */
    private void onComplete(Task completed) {
        this.handler.removeMessages(10000);
        this.handler.removeMessages(20000);
        // Rereads the saved id, so a resetProviders call since the last round puts this round back
        // into choosing mode.
        this.serviceId = AppSettings.getIntWithDefault(PREF_SERVICE_ID, -1);
        Task chosen = null;
        Task.Result result = null;
        if (this.serviceId == -1) {
            // No service chosen yet: take the finished provider with the highest code
            int max = 0;
            for (Task task : providers) {
                FileLogger.logVerbose(TAG, "onComplete: " + task.getName() + " status : " + task.isDone());
                // Example: if both are done, Baidu (code 10) is taken and Google (1 ≤ 10) is
                // skipped; if neither is done, result stays null.
                if (!task.isDone() || task.getCode() <= max)
                    continue;
                chosen = task;
                max = task.getCode();
                result = task.getResult();
            }
        } else {
            // With a service already chosen, the reporting provider's result is taken without
            // checking isDone.
            result = completed.getResult();
            chosen = completed;
        }
        if (result != null) {
            if (this.serviceId == -1) {
                // Whichever provider wins, the others are stopped and marked not running, so later
                // rounds start only the winner.
                if (chosen.getName().equals("GoogleLocationService")) {
                    this.serviceId = MODE_GOOGLE;
                    for (Task task : this.providers) {
                        if (!task.getName().equals("GoogleLocationService")) {
                            task.stop();
                            task.setRunning(false);
                        }
                    }
                } else {
                    this.serviceId = MODE_BAIDU;
                    for (Task task : this.providers) {
                        if (!task.getName().equals("baidu")) {
                            task.stop();
                            task.setRunning(false);
                        }
                    }
                }
                // These fields back getLatitude, getLongitude, getAddress and getLocationSource
                // until the next result replaces them.
                this.providerName = chosen.getTitle();
                this.latitude = result.progress;
                this.longitude = result.speed;
                this.addressString = result.message;
                updateKey(this.latitude, this.longitude);
                hasLocation = true;
                FileLogger.logVerbose(TAG, "choose location service cur_location_service_id = " + this.serviceId);
                // The timestamp starts the two-day period after which getInstance clears this
                // choice.
                AppSettings.putLong(PREF_TIMESTAMP, Calendar.getInstance().getTimeInMillis());
                AppSettings.putInt(PREF_SERVICE_ID, this.serviceId);
            } else {
                this.providerName = chosen.getTitle();
                this.latitude = result.progress;
                this.longitude = result.speed;
                this.addressString = result.message;
                updateKey(this.latitude, this.longitude);
                hasLocation = true;
            }
        } else if (!hasLocation) {
            synchronized (this) {
                // Clearing lastStartTime lets the fallback start run three minutes later without
                // being throttled again.
                lastStartTime = 0L;
            }
            if (LatinIME.isActive()) {
                this.handler.sendMessageDelayed(this.handler.obtainMessage(20000), RETRY_DELAY_SHORT);
            }
        }
        // The stage returns to STAGE_STARTED at the end of every round, whether or not a result
        // was found.
        setStage(STAGE_STARTED);
        if (this.statusListener != null) {
            this.statusListener.onStageChanged(STAGE_STARTED);
        }
    }

    @Override
    public void onChanged(Task task, boolean success) {
        try {
            synchronized (this) {
                this.responseCount += 1;
                // While choosing, a successful Baidu reply stops every provider and ends the round
                // at once; otherwise the round ends when all providers have replied. Example:
                // Google replies first (count 1 of 2, wait), then Baidu fails (2 of 2), and
                // onComplete takes Google if it is done. Once a service is chosen, every reply
                // ends the round.
                if (this.serviceId == -1) {
                    if ((success) && (task.getName().equals("baidu"))) {
                        stopProviders();
                        onComplete(task);
                    } else if (this.responseCount == this.providers.size()) {
                        onComplete(task);
                    }
                } else {
                    onComplete(task);
                }
            }
        } catch (Exception ex) {
            ChocolateIME.reportException(ex);
        }
    }

    /**
     * Maps the stored provider title: "network" gives 1, "gps" gives 2, "passive" gives 3, and any
     * other title or none gives 0.
     */
    public int getLocationSource() {
        int result = 0;
        if (this.providerName != null) {
            if (this.providerName.equals("network")) {
                result = RESULT_FOUND;
            } else if (this.providerName.equals("gps")) {
                result = 2;
            } else if (this.providerName.equals("passive")) {
                result = 3;
            }
        }
        return result;
    }

    /**
     * Reads this instance's serviceId, which may lag the saved setting until onComplete rereads
     * it.
     */
    public String getServiceName() {
        String result ="";
        if (this.serviceId == 0)
            result = "google";
        else if (this.serviceId == 1)
            result = "baidu";
        else
            result = "unknown";
        return result;
    }

    private void setStage(int stage) {
        this.stage = stage;
    }

    public int getStage() {
        return this.stage;
    }

    private boolean keyChanged(String oldkey, String newkey) {
        // Example: "NONE" → "d36:3286" counts as a change, so the first fix notifies the listener.
        // A new key of "NONE", or one equal to the old key, does not.
        return (oldkey != null) && (newkey != null) && (!newkey.endsWith("NONE")) && (!newkey.equals(oldkey));
    }

    public void setChangeListener(LocationChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Told of the stage moves made by startProviders (STAGE_INIT) and onComplete (STAGE_STARTED).
     */
    public static abstract interface LocationStatusListener {
        public abstract void onStageChanged(int stage);
    }

    /**
     * Called from updateKey only when the grid key changes to a real cell.
     */
    public static abstract interface LocationChangeListener {
        public abstract void onLocationChanged();
    }
}
