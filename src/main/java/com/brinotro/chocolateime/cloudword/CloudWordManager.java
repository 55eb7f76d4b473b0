/*
 * Starts cloud word requests for a city through a single static CloudWordTask and keeps an
 * insertion-ordered cache of returned word lists. requestCloudWords cancels any running task and
 * reports 10000 to the listener for an empty city or a limiter refusal. When scene-sensitive mode
 * is on, it first reads the device coordinates from LocationService. storeResult and touchEntry
 * maintain the static cacheMap and cacheKeys, with cacheKeys recording the order in which keys
 * were first added so the oldest can be evicted. ResultCallback feeds results into storeResult
 * under a shared lock.
 */
package com.brinotro.chocolateime.cloudword;

import com.brinotro.chocolateime.Engine.FlagWord;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.state.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudWordManager {
    private static final int MAX_CACHE_SIZE = 5000;
    private static final int EVICT_COUNT = 200;
    /**
     * Static, so the cache is shared by every instance; cacheKeys lists each key once, in
     * first-insertion order.
     */
    private static HashMap<String, Cache.CacheEntry> cacheMap = new HashMap<String, Cache.CacheEntry>();
    private static List<String> cacheKeys = new ArrayList<String>();
    /**
     * Hold the latitude (maxValue) and longitude (minValue) of the last scene-sensitive request;
     * 10000.0 is the value CloudWordTask treats as no location.
     */
    private Float maxValue = 10000.0F;
    private Float minValue = 10000.0F;
    /**
     * Location key from LocationService.formatKey for those coordinates, NONE until a
     * scene-sensitive request is made.
     */
    private String source = "NONE";
    /**
     * Only the latest request's task is kept; cancelTask cancels and forgets it.
     */
    private static CloudWordTask task;
    private Callback callbackImpl = new ResultCallback(this);
    private static CloudWordManager instance;
    /**
     * Set to true by ResultCallback whenever it stores a result.
     */
    static boolean loading = false;

    /**
     * Holder pairing a key list with its entry map; its constructor and setters keep the caller's
     * collections by reference rather than copying them.
     */
    public static class Cache {
        private HashMap<String, CacheEntry> entries = new HashMap<String, CacheEntry>();
        private List<String> keys = new ArrayList<String>();

        public Cache(List<String> keyList, HashMap<String, CacheEntry> dataList) {
            entries = dataList;
            keys = keyList;
        }

        public HashMap<String, CacheEntry> getEntries() {
            return entries;
        }

        public void setEntries(HashMap<String, CacheEntry> entries) {
            this.entries = entries;
        }

        public List<String> getKeys() {
            return keys;
        }

        public void setKeys(List<String> keys) {
            this.keys = keys;
        }

        /**
         * A cached word list with a hit count starting at 1 and an update count starting at 0; the
         * words are copied into the entry's own list.
         */
        public static class CacheEntry {
            private List<FlagWord> words = new ArrayList<FlagWord>();
            private int hits;
            private int updates;

            public CacheEntry(List<FlagWord> list) {
                words.addAll(list);
                hits = 1;
                updates = 0;
            }

            public CacheEntry(List<FlagWord> list, int hits, int updates) {
                words.addAll(list);
                this.hits = hits;
                this.updates = updates;
            }

            private List<FlagWord> getWords() {
                return words;
            }

            private int getUpdates() {
                return updates;
            }

            /**
             * Returns the incremented count, which storeResult passes into the replacement entry.
             */
            private int incrementHits() {
                hits++;
                return hits;
            }

            private int incrementUpdates() {
                updates++;
                return updates;
            }
        }
    }

    public interface Callback {
        public void onResult(String key, List<FlagWord> list);
    }

    /**
     * Exceptions while setting up or starting the task are printed and not rethrown.
     */
    public void requestCloudWords(LatinIME ime, String city,
                                  String cityCode,
                                  CloudWordListener callback) {
        try {
            cancelTask();
            // A refused request is reported synchronously with code 10000 and a null list, and no
            // task is started.
            if (city == null || city.length() == 0 || !NetworkAccessLimiter.getInstance().isAllowed()) {
                if (callback != null) {
                    callback.onResult(10000, null);
                }
                return;
            }
            if (AppSettings.isSceneSensitiveActive()) {
                // The coordinates are also kept for getMaxValue, getMinValue and getSource.
                maxValue = LocationService.getInstance().getLatitude();
                minValue = LocationService.getInstance().getLongitude();
                source = LocationService.getInstance().formatKey(maxValue, minValue);
                task = new CloudWordTask(ime, maxValue, minValue, city, cityCode, callback, null);
            } else {
                task = new CloudWordTask(ime, city, cityCode, callback, null);
            }
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }
    public String getSource() {
        return source;
    }

    /**
     * Created lazily on the first call.
     */
    public static CloudWordManager getInstance() {
        if (instance == null) {
            instance = new CloudWordManager();
        }
        return instance;
    }

    public void cancelTask() {
        if (task != null) {
            task.cancelRequest();
            task = null;
        }
    }

    /**
     * A null key or null or empty data is ignored. A repeated key gets a new entry holding the new
     * words, with hits one higher and updates carried over; for example, a second store of a key
     * gives hits 2. Only a first insertion appends the key to cacheKeys.
     */
    final void storeResult(String key, List<FlagWord> data) {
        if (key == null || data == null || data.size() == 0) {
            return;
        }
        Cache.CacheEntry entry = cacheMap.get(key);
        if (entry == null) {
            entry = new Cache.CacheEntry(data);
        } else {
            entry = new Cache.CacheEntry(data, entry.incrementHits(), entry.getUpdates());
        }
        if (cacheMap.put(key, entry) == null) {
            cacheKeys.add(key);
        }
        evictEntries();
    }

    // drops the oldest added keys once the cache is full
    private void evictEntries() {
        // Example: the put that brings cacheMap to 5000 keys removes the 200 earliest-added keys,
        // leaving 4800.
        if (cacheMap.size() >= MAX_CACHE_SIZE) {
            for (int i = 0; i < EVICT_COUNT; i++) {
                cacheMap.remove(cacheKeys.get(0));
                cacheKeys.remove(0);
            }
        }
    }

    /**
     * Increments the stored entry's update count in place; null or unknown keys are ignored.
     */
    public void touchEntry(String key) {
        if (key != null) {
            Cache.CacheEntry entry = cacheMap.get(key);
            if (entry != null) {
                entry.incrementUpdates();
                cacheMap.put(key, entry);
            }
        }
    }
}
