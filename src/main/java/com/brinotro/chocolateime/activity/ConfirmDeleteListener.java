/*
 * Positive-button handler for the delete confirmation. It looks up the word at the position its
 * parent listener captured and passes that entry to the activity's deleteWord.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

import com.brinotro.chocolateime.account.ProfileEntry;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

        ConfirmDeleteListener(CustomWordItemActionListener parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ProfileEntry entry = parent.adapter.words.get(parent.position);
            parent.adapter.outer.deleteWord(entry);
        }

        final CustomWordItemActionListener parent;
    }
