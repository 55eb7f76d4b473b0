/*
 * Dialog OK handler that opens ThemeCustomizeActivity through the owner's latinIme and then
 * dismisses the dialog.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

import com.brinotro.chocolateime.activity.ThemeCustomizeActivity;

class ThemeUpdateOkListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;

    ThemeUpdateOkListener(ThemeManager owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Without a latinIme nothing is launched, but the dialog still closes.
        if (owner.latinIme != null) {
            owner.latinIme.launchActivity(ThemeCustomizeActivity.class);
        }
        dialog.dismiss();
    }
}
