/*
 * Negative-button handler for the delete confirmation built in CustomWordItemActionListener. It
 * only dismisses the dialog and leaves the word list untouched.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

        CancelDeleteListener(CustomWordItemActionListener parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        final CustomWordItemActionListener parent;
    }
