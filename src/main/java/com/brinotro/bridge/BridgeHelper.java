/*
 * Static helpers that look up the current app key from the context and pass it, with a key and a
 * default, to the ValueStore singleton. The result either comes back directly or goes to the
 * callback through the store's asynchronous fetch. Both fetch paths call getAppKey themselves, so
 * callers never pass the app key.
 */
package com.brinotro.bridge;

import android.content.Context;

import com.bridgesdk.core.info.AppKeyProvider;
import com.bridgesdk.core.store.ValueStore;

/**
 * 提供桥接点操作接口
 */
public class BridgeHelper {

    /**
     * 获取当前应用的key
     *
     * @param ctx
     * @return
     */
    public static String getAppKey(Context ctx) {
        String key = AppKeyProvider.getAppKey(ctx);
        return key;
    }

    /**
     * 拉取key对应的值
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static String fetchValue(String key, String defaultValue, Context ctx) {
        String result = ValueStore.getInstance(ctx).fetchValue(key, defaultValue, getAppKey(ctx));
        return result;
    }

    /**
     * 异步拉取key对应的值，结果通过callback返回
     *
     * @param key
     * @param defaultValue
     * @param callback
     */
    public static void fetchValueAsync(String key, String defaultValue, Context ctx, BridgeCallback callback) {
        ValueStore.getInstance(ctx).fetchValueAsync(key, defaultValue, getAppKey(ctx), callback);
    }
}
