/*
 * Title-menu button for mode 2. Tapping it while mode 2 is already active closes the popup;
 * otherwise it highlights the tapped button and switches to page 2.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class ModeTwoClickListener implements View.OnClickListener {
    final EmojiPopupWindow owner;

    ModeTwoClickListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.currentMode == 2) {
            owner.dismiss();
        } else {
            owner.titleMenu.setSelectIndex(v);
            owner.switchPage(2);
        }
    }
}
