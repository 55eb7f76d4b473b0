/*
 * Dismisses the popup when its overlay is tapped, subject to the popup's own rule that blocks
 * dismissal while applying or buying.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class DismissClickListener2 implements android.view.View.OnClickListener {

    final ThemeSelectionPopup2 popup;

    DismissClickListener2(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
