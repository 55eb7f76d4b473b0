/*
 * Holds one code and SystemException from a SecondaryThread and, when the handler runs it, passes
 * them unchanged to the SecondaryCallback, so the callback runs on the handler's thread.
 */
package com.brinotro.chocolateime.net.task;

import com.brinotro.chocolateime.h.exception.SystemException;

final class SecondaryDispatch implements Runnable {

    final SecondaryRunner.SecondaryCallback callback;
    final int resultCode;

    final SystemException result;

    SecondaryDispatch(SecondaryRunner.SecondaryCallback callback, int errorCode, SystemException exception) {
        this.callback = callback;
        this.resultCode = errorCode;
        this.result = exception;
    }

    public void run() {
        callback.onResult(resultCode, result);
    }

}
