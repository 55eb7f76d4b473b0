/*
 * Item-click listener for a CustomDialog's list that maps row positions to ThemeManager or IME
 * actions.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.CustomDialog;

class MusicItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeManager owner;
    final CustomDialog dialog;

    MusicItemClickListener(ThemeManager owner, CustomDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 opens the sound/vibrate dialog; the list dialog closes whatever was tapped.
        if (position == 0) {
            owner.showSoundVibrateDialog();
        } else if (position == 1 && owner.latinIme != null) {
            owner.latinIme.openMoreSettings();
        }
        this.dialog.dismiss();
    }
}
