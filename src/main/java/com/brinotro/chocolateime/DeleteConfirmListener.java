/*
 * Confirm handler for deleting the segment tied to a list position. On success it deletes,
 * refreshes the keyboard state and candidate display, then shows a toast; otherwise it shows a
 * failure toast.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final LatinIME ime;

    final int position;

    DeleteConfirmListener(LatinIME ime, int position) {

        this.ime = ime;
        this.position = position;

    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

        // Only odd positions are deleted, using the index one lower: position 3 deletes segment 2,
        // while position 2 just shows the failure toast.
        if (position % 2 ==0) {
            UiUtils.showToastBottom(ime, ime.getString(R.string.delete_fail), Toast.LENGTH_SHORT);
        } else {
            ime.deleteSegment(position - 1);
            ime.updateKeyboardState(true);
            ime.refreshDisplay(ime.getCandidateIndex());
            UiUtils.showToastBottom(ime, ime.getString(R.string.delete_succeed), Toast.LENGTH_SHORT);
        }
    }
}
