/*
 * Closes the engineering-mode dialog on any button press, behaving the same as
 * EngineeringDialogCloseListener. The activity it holds is never read here.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class EngineeringDialogDismissListener implements
            DialogInterface.OnClickListener {
        EngineeringDialogDismissListener(EngineeringModeActivity engineeringModeActivity) {
            this.activity = engineeringModeActivity;
        }
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
        final EngineeringModeActivity activity;
    }
