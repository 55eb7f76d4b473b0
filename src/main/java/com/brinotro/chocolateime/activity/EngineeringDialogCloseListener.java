/*
 * Dialog button handler for the engineering-mode screen. It only dismisses the dialog it was
 * clicked in; the stored activity reference is not used by onClick.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class EngineeringDialogCloseListener implements
            DialogInterface.OnClickListener {
        EngineeringDialogCloseListener(EngineeringModeActivity engineeringModeActivity) {
            this.activity = engineeringModeActivity;
        }
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
        final EngineeringModeActivity activity;
    }
