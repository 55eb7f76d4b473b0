/*
 * Confirm button of the clear-history dialog. It empties EmojiManager's history, notifies the
 * selector that tab 0 is selected so the view reloads, and then closes the dialog.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

import com.brinotro.chocolateime.EmojiManager;

class ClearHistoryListener implements DialogInterface.OnClickListener {
    final EmojiPopupWindow owner;

    ClearHistoryListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EmojiManager.getInstance().clearHistory();
        owner.emojiSelector.notifySelected(0, null);
        dialog.dismiss();
    }
}
