/*
 * Routes clicks on the popup's action button container to
 * ThemeSelectionPopup2.onActionButtonClick.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final ThemeSelectionPopup2 popup;

    ActionClickListener(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.onActionButtonClick();
    }
}
