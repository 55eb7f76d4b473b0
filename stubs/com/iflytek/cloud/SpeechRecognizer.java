/*
 * Stand-in for the iFlytek speech SDK (a vendor jar with a native library, served by no
 * registry). No recognition service is reached: a session fails with error 20001 (no network),
 * unless a test has handed the text to recognise through setNextResult, which the next session
 * delivers as its final result. Callbacks come on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static String nextResult;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    /** The text that the next session recognises; null makes it fail. */
    public static void setNextResult(String text) {
        nextResult = text;
    }

    public static SpeechRecognizer createRecognizer(Context context,
            final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(() -> initListener.onInit(0));
        }
        return recognizer;
    }

    public void setParameter(String key, String value) {
    }

    public int startListening(final RecognizerListener l) {
        listener = l;
        final String text = nextResult;
        nextResult = null;
        handler.post(() -> {
            if (listener != l) {
                return;
            }
            if (text == null) {
                l.onError(new SpeechError(20001));
                return;
            }
            l.onBeginOfSpeech();
            l.onEndOfSpeech();
            l.onResult(new RecognizerResult(toJson(text)), true);
        });
        return 0;
    }

    public void stopListening() {
    }

    public void cancel() {
        listener = null;
    }

    public void destroy() {
        listener = null;
    }

    /** The result format: {"ws":[{"cw":[{"w":text}]}]}. */
    private static String toJson(String text) {
        try {
            JSONObject word = new JSONObject().put("cw",
                    new JSONArray().put(new JSONObject().put("w", text)));
            return new JSONObject().put("ws", new JSONArray().put(word)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
