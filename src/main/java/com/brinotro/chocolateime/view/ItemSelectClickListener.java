/*
 * Tapping a title item closes the emoji popup when its mode is 0. Otherwise it marks the tapped
 * view selected in the title menu and switches to page 0.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class ItemSelectClickListener implements View.OnClickListener {
    final EmojiPopupWindow owner;

    ItemSelectClickListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View view) {
        if (owner.currentMode == 0) {
            owner.dismiss();
        } else {
            owner.titleMenu.setSelectIndex(view);
            owner.switchPage(0);
        }
    }
}
