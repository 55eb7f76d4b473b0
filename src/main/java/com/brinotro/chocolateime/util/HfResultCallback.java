package com.brinotro.chocolateime.util;

import com.brinotro.chocolateime.SuggestionCallback;
import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.net.request.HotwordKeyUpdateRequest;
import com.brinotro.chocolateime.net.task.SecondaryRunner;

/**
 * Adapts a SecondaryRunner result to SuggestionCallback. The exception is dropped, and only code
 * tells the listener how the run went.
 */
class HfResultCallback implements SecondaryRunner.SecondaryCallback {
    final RequestSender owner;
    final SuggestionCallback listener;
    final HotwordKeyUpdateRequest request;

    HfResultCallback(RequestSender owner, SuggestionCallback listener, HotwordKeyUpdateRequest request) {
        this.owner = owner;
        this.listener = listener;
        this.request = request;
    }

    @Override
    public void onResult(int code, SystemException exception) {
        // Reads the request's fields after execute() has finished or failed, so on failure they
        // hold whatever state the request was left in.
        listener.onSuggestion(code, request.getDesc(), request.getRemoteTime(), request.getDownloadUrl());
    }
}
