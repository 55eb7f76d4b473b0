/*
 * Stand-in for the Unisay speech SDK's dialog listener (see
 * recognizerDialog.UnisayRecognizerDialog).
 */
package com.ztspeech.recognizer.interf;

public interface NewRecognizerViewListenerInterface {
    void onRecognizerError(int code);

    void onRecordBegin();

    void onRecordEnd();

    void onRecorderError(int code);

    void onVoiceValue(int value);

    void onWaitBegin();

    void setListView(String[] items);

    void onWaitEnd();
}
