/*
 * Marks the input method's popup as no longer showing when the popup is dismissed.
 */
package com.brinotro.chocolateime;

import android.widget.PopupWindow;

class PopupDismissResetListener implements PopupWindow.OnDismissListener {
    final LatinIME ime;

    PopupDismissResetListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onDismiss() {
        ime.setPopupShowing(Boolean.valueOf(false));
    }
}
