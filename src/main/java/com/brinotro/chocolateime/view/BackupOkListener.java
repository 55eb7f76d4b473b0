/*
 * Dialog button handler that starts the theme manager's habit action in the stored context.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.DialogInterface;

class BackupOkListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;
    final Context context;

    BackupOkListener(ThemeManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        // pendingMode is read when the button is pressed, so a tab chosen after the dialog opened
        // still counts; 0 gives false.
        owner.runHabitActionInContext(context, owner.pendingMode != 0);
    }
}
