/*
 * Title-menu button for mode 1. Tapping it while mode 1 is already active closes the popup;
 * otherwise it highlights the tapped button and switches to page 1.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class ModeOneClickListener implements View.OnClickListener {
    final EmojiPopupWindow owner;

    ModeOneClickListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.currentMode == 1) {
            owner.dismiss();
        } else {
            owner.titleMenu.setSelectIndex(v);
            owner.switchPage(1);
        }
    }
}
