/*
 * Dialog button handler for theme customization that only closes the clicked dialog, whichever
 * button was pressed, and leaves the activity untouched.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class ThemeCustomizeDismissListener implements DialogInterface.OnClickListener {
    final ThemeCustomizeActivity activity;

    ThemeCustomizeDismissListener(ThemeCustomizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
