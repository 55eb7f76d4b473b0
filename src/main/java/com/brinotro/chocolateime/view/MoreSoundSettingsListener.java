/*
 * Opens the sound selection screen through the input method service when one is present, then
 * cancels the dialog.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.activity.SoundSelectActivity2;

class MoreSoundSettingsListener implements View.OnClickListener {
    final ThemeManager owner;
    final CustomDialog dialog;

    MoreSoundSettingsListener(ThemeManager owner, CustomDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (owner.latinIme != null) {
            owner.latinIme.launchActivity(SoundSelectActivity2.class);
        }
        // The dialog is cancelled even when no activity could be launched.
        this.dialog.cancel();
    }
}
