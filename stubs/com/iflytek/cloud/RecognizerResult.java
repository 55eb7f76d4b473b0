/* Stand-in for the iFlytek speech SDK's result (see SpeechRecognizer). */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
