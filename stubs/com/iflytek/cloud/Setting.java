/*
 * Stand-in for the iFlytek speech SDK's settings (see SpeechRecognizer); no location is sent
 * anywhere.
 */
package com.iflytek.cloud;

public class Setting {
    public static void setLocationEnable(boolean enabled) {
    }
}
