/*
 * Relays keyboard actions from CustomKeyboardView to its actionListener. Key and text events,
 * plain and detailed, are forwarded first and then followed by the view's afterKeyInput(); slide
 * and code-select events are only forwarded; cancel, press-down, press-up and cancel-gesture
 * events do nothing.
 */
package com.brinotro.chocolateime;

import android.inputmethodservice.Keyboard;

class KeyboardActionAdapter implements CustomKeyboardView.KeyboardActionListener {

    KeyboardActionAdapter(CustomKeyboardView customKeyboardView) {
        this.view = customKeyboardView;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        this.view.actionListener.onKey(primaryCode, keyCodes);
        this.view.afterKeyInput();
    }

   @Override
   public void onKeyDetailed(int keyEventCode, int[] keyCodesArray, int x, int y, int keyState, Keyboard.Key keyInfo) {
	    this.view.actionListener.onKeyDetailed(keyEventCode, keyCodesArray, x, y, keyState, keyInfo);
        this.view.afterKeyInput();
	}

    @Override
    public void onPressDown() {
    }

    @Override
    public void onPressUp() {
    }

    @Override
    public void onText(CharSequence text) {
        this.view.actionListener.onText(text);
        this.view.afterKeyInput();
    }

    @Override
    public void onCancelGesture() {
    }
    
    @Override
    public void onTextDetailed(CharSequence text, Keyboard.Key keyInfo) {
        this.view.actionListener.onTextDetailed(text, keyInfo);
        this.view.afterKeyInput();
    }

    /**
     * No afterKeyInput() follows, unlike the key and text events.
     */
    @Override
    public void onSlide(int i, int j, int k) {
        this.view.actionListener.onSlide(i, j, k);
    }
    
    @Override
    public void onCodeSelect(int i) {
	    this.view.actionListener.onCodeSelect(i);
    }

    final CustomKeyboardView view;
}
