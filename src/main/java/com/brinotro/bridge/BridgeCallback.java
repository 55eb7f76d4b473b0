/*
 * A one-method interface that hands its implementer a single String.
 */
package com.brinotro.bridge;

/**
 * 异步拉取的结果回调
 */
public interface BridgeCallback {
    /**
     * Implementations receive the fetched value here.
     */
    void onResult(String value);
}
