/*
 * Stand-in for the Baidu voice recognition SDK (VoiceRecognitionClient), served by no registry.
 * No recognition service is reached: a session fails with a network error (type 262144, code
 * 262145), unless a test has handed the text to recognise through setNextResult, which the next
 * session delivers as its result. Callbacks come on the main thread.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecognitionClient {
    private static final int STATUS_START_RECORDING = 0;
    private static final int STATUS_SPEECH_END = 4;
    private static final int STATUS_FINISH = 5;
    private static final int ERROR_NETWORK = 262144;
    private static final int ERROR_NETWORK_UNAVAILABLE = 262145;

    private static VoiceRecognitionClient instance;
    private static String nextResult;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VoiceClientStatusChangeListener listener;

    public interface VoiceClientStatusChangeListener {
        void onClientStatusChange(int status, Object obj);

        void onError(int errorType, int errorCode);

        void onNetworkStatusChange(int status, Object obj);
    }

    /** The text that the next session recognises; null makes it fail. */
    public static void setNextResult(String text) {
        nextResult = text;
    }

    public static synchronized VoiceRecognitionClient getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceRecognitionClient();
        }
        return instance;
    }

    public void setTokenApis(String apiKey, String secretKey) {
    }

    public void startVoiceRecognition(final VoiceClientStatusChangeListener l,
            VoiceRecognitionConfig config) {
        listener = l;
        final String text = nextResult;
        nextResult = null;
        handler.post(() -> {
            if (listener != l) {
                return;
            }
            if (text == null) {
                l.onError(ERROR_NETWORK, ERROR_NETWORK_UNAVAILABLE);
                return;
            }
            l.onClientStatusChange(STATUS_START_RECORDING, null);
            l.onClientStatusChange(STATUS_SPEECH_END, null);
            // One candidate list per sentence, best candidate first.
            List<Candidate> candidates = new ArrayList<Candidate>();
            candidates.add(new Candidate(text));
            List<List<Candidate>> results = new ArrayList<List<Candidate>>();
            results.add(candidates);
            l.onClientStatusChange(STATUS_FINISH, results);
        });
    }

    public void speakFinish() {
    }

    public void stopVoiceRecognition() {
        listener = null;
    }

    /** No audio is recorded, so the level is silence. */
    public int getCurrentDBLevelMeter() {
        return 0;
    }
}
