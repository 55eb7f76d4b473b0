/*
 * Starts a HotwordKeyUpdateRequest on SecondaryRunner and picks the result adapter by callback
 * type: HfResultCallback for a SuggestionCallback, AdResultCallback for a
 * CallbackHolder.ResultCallback. The same request is both the task run on the worker and the
 * source of the values the adapter reads afterwards.
 */
package com.brinotro.chocolateime.util;

import com.brinotro.chocolateime.SuggestionCallback;
import com.brinotro.chocolateime.net.request.HotwordKeyUpdateRequest;
import com.brinotro.chocolateime.net.task.SecondaryRunner;
import com.brinotro.chocolateime.util2.CallbackHolder;

public class RequestSender {

    public void send(HotwordKeyUpdateRequest request, SuggestionCallback callback) {
        // A null request starts nothing, and the callback is never called.
        SecondaryRunner.start(request, new HfResultCallback(this, callback, request));
    }

    public void send(HotwordKeyUpdateRequest request, CallbackHolder.ResultCallback callback) {
        SecondaryRunner.start(request, new AdResultCallback(this, callback, request));
    }

    private static RequestSender instance = null;

    /**
     * Created on first use; the class holds no per-request state, so one instance serves all
     * sends.
     */
    public static RequestSender getInstance() {
        if (instance == null)
            instance = new RequestSender();
        return instance;
    }
}
