/*
 * Stand-in for the remote key/value configuration SDK's store (served by no registry). No
 * configuration server is reached: a key's value is the one a test has stored through putValue,
 * else the caller's default. The asynchronous fetch answers on the main thread.
 */
package com.bridgesdk.core.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brinotro.bridge.BridgeCallback;

import java.util.HashMap;
import java.util.Map;

public class ValueStore {
    private static ValueStore instance;
    private static final Map<String, String> values = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void putValue(String key, String value) {
        values.put(key, value);
    }

    public static synchronized ValueStore getInstance(Context context) {
        if (instance == null) {
            instance = new ValueStore();
        }
        return instance;
    }

    public String fetchValue(String key, String defaultValue, String appKey) {
        synchronized (ValueStore.class) {
            String value = values.get(key);
            return value != null ? value : defaultValue;
        }
    }

    public void fetchValueAsync(final String key, final String defaultValue, final String appKey,
            final BridgeCallback callback) {
        handler.post(() -> callback.onResult(fetchValue(key, defaultValue, appKey)));
    }
}
