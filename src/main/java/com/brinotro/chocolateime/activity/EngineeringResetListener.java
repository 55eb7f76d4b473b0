/*
 * Dialog button handler that calls showHprofProgress on the engineering-mode activity when
 * pressed. It does not dismiss the dialog itself.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class EngineeringResetListener implements
            DialogInterface.OnClickListener {
        EngineeringResetListener(EngineeringModeActivity engineeringModeActivity) {
            this.activity = engineeringModeActivity;
        }
        public void onClick(DialogInterface dialog, int whichButton) {
            activity.showHprofProgress();
        }

        final EngineeringModeActivity activity;
    }
