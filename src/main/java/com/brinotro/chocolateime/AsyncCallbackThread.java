/*
 * Hands the stored key and ColorChangeListener to the owner's loadAndNotify on a separate thread
 * once start is called, so the caller's thread does not wait for it.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.util2.ColorChangeListener;

/**
 * 异步执行回调
 */
class AsyncCallbackThread extends Thread {

    final EmojiManager owner;
    final String key;
    final ColorChangeListener callback;

    AsyncCallbackThread(EmojiManager emojiManager, String key, ColorChangeListener callback) {
        super();
        this.owner = emojiManager;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner.loadAndNotify(key, callback);
    }
}
