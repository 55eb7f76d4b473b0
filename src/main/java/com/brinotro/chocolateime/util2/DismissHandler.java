/*
 * Runs on the Handler's looper. For message what 1 it closes the owning SeekBarStyler's popup, and
 * it passes every message on to Handler.
 */
package com.brinotro.chocolateime.util2;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler {
    final SeekBarStyler styler;

    DismissHandler(SeekBarStyler styler) {
        this.styler = styler;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.styler.dismissPopup();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
