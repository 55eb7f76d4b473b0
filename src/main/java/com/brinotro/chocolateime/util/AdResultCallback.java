/*
 * Adapts a SecondaryCallback to a CallbackHolder.ResultCallback. When the HotwordKeyUpdateRequest
 * ends, onResult forwards the code plus the description, remote time, download URL, key and
 * version read from that request.
 */
package com.brinotro.chocolateime.util;

import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.net.request.HotwordKeyUpdateRequest;
import com.brinotro.chocolateime.net.task.SecondaryRunner;
import com.brinotro.chocolateime.util2.CallbackHolder;

class AdResultCallback implements SecondaryRunner.SecondaryCallback {
    final RequestSender owner;
    final CallbackHolder.ResultCallback listener;
    final HotwordKeyUpdateRequest request;

    AdResultCallback(RequestSender owner, CallbackHolder.ResultCallback listener, HotwordKeyUpdateRequest request) {
        this.owner = owner;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void onResult(int code, SystemException exception) {
        listener.onResult(code, request.getDesc(), request.getRemoteTime(), request.getDownloadUrl(), request.getKey(),
                request.getVersion());
    }

}
