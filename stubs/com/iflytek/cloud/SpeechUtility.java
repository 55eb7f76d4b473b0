/*
 * Stand-in for the iFlytek speech SDK's set-up (see SpeechRecognizer); there is nothing to set up.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
