/*
 * Confirm button for deleting a GIF category. It closes the dialog, has GifManager drop the entry
 * at the stored index, and then switches the popup to page 2 to reload it.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

import com.brinotro.chocolateime.GifManager;

class DeleteItemConfirmListener implements DialogInterface.OnClickListener {
    final EmojiPopupWindow owner;
    final int index;

    DeleteItemConfirmListener(EmojiPopupWindow owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        GifManager.getInstance().removeGifAt(index);
        owner.switchPage(2);
    }
}
