/* Stand-in for the iFlytek speech SDK's error (see SpeechRecognizer). */
package com.iflytek.cloud;

public class SpeechError {
    private final int errorCode;

    SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
