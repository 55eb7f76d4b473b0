/*
 * Consumes clicks on the popup content and does nothing, unlike the overlay, which dismisses the
 * popup.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class NoopClickListener implements View.OnClickListener {

    final ThemeSelectionPopup2 popup;

    NoopClickListener(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
    }
}
