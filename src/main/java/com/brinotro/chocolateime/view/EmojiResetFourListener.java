/*
 * Confirm handler that removes every type-4 entry from RecentSymbols, the type
 * HistoryClickListener records for shared GIFs. It then selects the first tab again by its own
 * label and closes the dialog.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

import com.brinotro.chocolateime.RecentSymbols;

class EmojiResetFourListener implements DialogInterface.OnClickListener {
    final EmojiPopupWindow owner;

    EmojiResetFourListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RecentSymbols.getInstance().removeAllOfType(4);
        owner.emojiSelector.notifySelected(0, owner.emojiSelector.getItems().get(0).toString());
        dialog.dismiss();
    }
}
