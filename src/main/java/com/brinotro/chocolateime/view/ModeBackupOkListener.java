/*
 * Forwards a dialog button press to ThemeManager.runHabitAction; neither the dialog nor the button
 * index is read, so any button gives the same call.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class ModeBackupOkListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;

    ModeBackupOkListener(ThemeManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button handler; its counterpart passes true to runHabitAction.
        owner.runHabitAction(false);
    }
}
