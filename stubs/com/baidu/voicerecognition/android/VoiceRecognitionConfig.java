/* Stand-in for the Baidu voice recognition SDK's session settings (see VoiceRecognitionClient). */
package com.baidu.voicerecognition.android;

public class VoiceRecognitionConfig {
    public void setProp(int prop) {
    }

    public void setLanguage(String language) {
    }

    public void enableVoicePower(boolean enabled) {
    }

    public void disablePunctuation() {
    }

    public void setSampleRate(int rate) {
    }
}
