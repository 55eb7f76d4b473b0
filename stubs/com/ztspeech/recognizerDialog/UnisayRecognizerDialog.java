/*
 * Stand-in for the Unisay speech SDK's recognizer dialog, served by no registry. No recognition
 * service is reached: show() reports error -3, unless a test has handed the text to recognise
 * through setNextResult, which the next session delivers as its result. Callbacks come on the
 * main thread.
 */
package com.ztspeech.recognizerDialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ztspeech.recognizer.OnEngineListenerPlus;
import com.ztspeech.recognizer.interf.NewRecognizerViewListenerInterface;

import java.util.ArrayList;

public class UnisayRecognizerDialog {
    private static final int ERROR_NO_SERVICE = -3;
    private static String nextResult;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnEngineListenerPlus engineListener;
    private final NewRecognizerViewListenerInterface viewListener;
    private boolean open;

    /** The text that the next session recognises; null makes it fail. */
    public static void setNextResult(String text) {
        nextResult = text;
    }

    public UnisayRecognizerDialog(Context context, String params,
            OnEngineListenerPlus engineListener, NewRecognizerViewListenerInterface viewListener) {
        this.engineListener = engineListener;
        this.viewListener = viewListener;
    }

    public void setHttpPort(int port) {
    }

    public void setDebug(boolean debug) {
    }

    public void setPath(String path) {
    }

    public void setAppID(String appId) {
    }

    public void setCustomParam(String param) {
    }

    public void setCheckHeadSwitch(boolean check) {
    }

    public void setMaxStallTime(int millis) {
    }

    public void setVADParam(int key, int value) {
    }

    public void setReadTimeout(int millis) {
    }

    public void setMinPostSize(int size) {
    }

    public void setToChineseEngine() {
    }

    public void show() {
        open = true;
        final String text = nextResult;
        nextResult = null;
        handler.post(() -> {
            if (!open) {
                return;
            }
            if (text == null) {
                viewListener.onRecognizerError(ERROR_NO_SERVICE);
                return;
            }
            engineListener.onEngineStart();
            viewListener.onRecordBegin();
            viewListener.onRecordEnd();
            ArrayList<String> results = new ArrayList<String>();
            results.add(text);
            engineListener.onEngineResult(results, 0, text);
            engineListener.onEngineEnd();
        });
    }

    public void stop() {
    }

    public void close() {
        open = false;
    }
}
