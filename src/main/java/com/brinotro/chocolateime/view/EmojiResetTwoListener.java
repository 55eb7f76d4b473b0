/*
 * Confirm handler that removes every type-2 entry from RecentSymbols. It then selects the first
 * tab again, passing that tab's label, and closes the dialog.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

import com.brinotro.chocolateime.RecentSymbols;

class EmojiResetTwoListener implements DialogInterface.OnClickListener {
    final EmojiPopupWindow owner;

    EmojiResetTwoListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RecentSymbols.getInstance().removeAllOfType(2);
        owner.emojiSelector.notifySelected(0, owner.emojiSelector.getItems().get(0).toString());
        dialog.dismiss();
    }
}
