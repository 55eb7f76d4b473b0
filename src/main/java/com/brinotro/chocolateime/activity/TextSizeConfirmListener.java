/*
 * Confirm button for the candidate text size dialog that saves the chosen size only when it
 * differs from the size the dialog opened with.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

import com.brinotro.chocolateime.util2.AppSettings;

class TextSizeConfirmListener implements DialogInterface.OnClickListener {
    final InputSettingsActivity activity;
    /**
     * Size captured when the dialog was built, used to skip writing an unchanged value.
     */
    final int initialSize;

    TextSizeConfirmListener(InputSettingsActivity activity, int initialSize) {
        this.activity = activity;
        this.initialSize = initialSize;
    }

    public void onClick(DialogInterface dialog, int which) {
        if(this.activity.candidateTextSize != this.initialSize) {
            AppSettings.setCandidateWordSize(this.activity.candidateTextSize);
        }

        dialog.dismiss();
    }
}
