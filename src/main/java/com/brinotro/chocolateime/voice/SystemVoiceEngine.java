/*
 * Wraps the Android platform SpeechRecognizer as a VoiceRecognitionBase engine. ensureRecognizer
 * creates the recognizer and its intent lazily, on the first start and again after destroy has
 * released them. Recognition callbacks go to SpeechRecognitionListener. Unlike the cloud engine,
 * getLabels returns null, and cancel does nothing.
 */
package com.brinotro.chocolateime.voice;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.brinotro.chocolateime.ChocolateIME;

public class SystemVoiceEngine extends VoiceRecognitionBase {
    static final String TAG = SystemVoiceEngine.class.getSimpleName();
    private static SystemVoiceEngine instance;
    public SpeechRecognizer recognizer;
    public Intent recognizerIntent;
    public boolean listening;
    public static boolean supported;

    public static SystemVoiceEngine getInstance() {
        if (instance == null) {
            instance = new SystemVoiceEngine();
            // The platform's recognizer needs no session of its own, so the engine is active
            // from the start; startListening runs only while it is.
            instance.setActive(true);
        }
        return instance;
    }

    @Override
    public void startListening() {
        // Message 1 is posted only when a recognizer exists. Message 3 is re-armed for 5000 ms on
        // every active start, with any pending copy removed first so only one remains.
        if (isActive()) {
            ensureRecognizer();
            if (this.recognizer != null) {
                handler.sendEmptyMessage(1);
                recognizer.startListening(recognizerIntent);
            }
            handler.removeMessages(3);
            handler.sendMessageDelayed(handler.obtainMessage(3), 5000);
        }
    }

    @Override
    public void stopListening() {
        sendCode(6);
        if (this.recognizer != null) {
            this.recognizer.stopListening();
        }
    }

    @Override
    public void destroy() {
        // Cancels before destroying. Both fields are nulled so the next startListening goes
        // through ensureRecognizer again.
        setErrorState();
        cancelMessages(18);
        if (this.recognizer != null) {
            this.recognizer.cancel();
            this.recognizer.destroy();
            this.recognizer = null;
            this.recognizerIntent = null;
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public String[] getLabels() {
        // Null labels make VoiceInput.hasValidResult return false, so VoiceInput.restartListening
        // never destroys or cancels this engine.
        return null;
    }

    public void ensureRecognizer() {
        // Creates the recognizer only once per lifetime. The intent requests the free-form
        // language model and names this app's package as caller, and the listener is given this
        // engine.
        if (this.recognizer == null) {
            // 初始化识别器
            recognizerIntent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    ChocolateIME.appContext.getPackageName());
            this.recognizer = SpeechRecognizer
                    .createSpeechRecognizer(ChocolateIME.appContext);
            this.recognizer
                    .setRecognitionListener(new SpeechRecognitionListener(this));
        }
    }
}
