/*
 * Carries one code and exception from a ProtocolThread to its callback, so ProtocolRunner can post
 * the onResult call to ChocolateIME.handler as a Runnable.
 */
package com.brinotro.chocolateime.net.task;

import com.brinotro.chocolateime.h.exception.AppException;

final class ResultDispatch implements Runnable {

    final ProtocolRunner.ResultCallback callback;
    final int resultCode;

    final AppException result;

    ResultDispatch(ProtocolRunner.ResultCallback callback, int errorCode, AppException exception) {
        this.callback = callback;
        this.resultCode = errorCode;
        this.result = exception;
    }

    public void run() {
        callback.onResult(resultCode, result);
    }

}
