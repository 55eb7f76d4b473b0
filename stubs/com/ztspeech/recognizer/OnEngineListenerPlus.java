/*
 * Stand-in for the Unisay speech SDK's engine listener (see
 * recognizerDialog.UnisayRecognizerDialog).
 */
package com.ztspeech.recognizer;

import java.util.List;

public interface OnEngineListenerPlus {
    void onEngineEnd();

    void onEngineResult(List results, int code, String text);

    void onEngineStart();

    void onRecordData(short[] data, int length);
}
