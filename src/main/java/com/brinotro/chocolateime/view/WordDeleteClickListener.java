/*
 * Runs when deletion of a custom word is confirmed. It removes the word from the shared phrase
 * store, reloads the current tab's words into the adapter, refreshes the list and shows a success
 * toast.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

import com.brinotro.chocolateime.CustomPhraseStore;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class WordDeleteClickListener implements DialogInterface.OnClickListener {
    final CustomWordPopup popup;
    final String word;

    WordDeleteClickListener(CustomWordPopup popup, String word) {
        this.popup = popup;
        this.word = word;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CustomPhraseStore.getInstance().removeWord(this.word);
        // Reloading from the store rather than editing the list keeps the adapter in step with
        // what was actually removed.
        popup.adapter.setWords(popup.loadWords(popup.getTab()));
        popup.adapter.notifyDataSetChanged();
        UiUtils.showToastBottom(popup.ime, this.popup.context.getString(R.string.delete_succeed), 0);
    }
}
