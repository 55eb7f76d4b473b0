/*
 * Forwards a dialog button press to ThemeManager.runHabitAction, whichever button fired; this
 * method does not close the dialog itself.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class ModeRestoreOkListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;

    ModeRestoreOkListener(ThemeManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button handler; its counterpart passes false to runHabitAction.
        owner.runHabitAction(true);
    }
}
