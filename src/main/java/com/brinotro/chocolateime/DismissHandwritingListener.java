/*
 * Closes the handwriting panel whenever the popup this listener is attached to is dismissed.
 */
package com.brinotro.chocolateime;

import android.widget.PopupWindow;

class DismissHandwritingListener implements PopupWindow.OnDismissListener {
    final LatinIME ime;

    DismissHandwritingListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onDismiss() {
        ime.handwritingPanel.dismiss();
    }
}
