/*
 * Toggles the local backup option in the backup mode dialog. It saves the value under
 * habit_backup_for_local and shows it on the check icon.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.ImageView;

import com.brinotro.chocolateime.util2.AppSettings;

class ModeLocalBackupCheckListener implements View.OnClickListener {
    final ThemeManager owner;
    final ImageView imageView;

    ModeLocalBackupCheckListener(ThemeManager owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        // At least one backup target stays selected
        if (owner.cloudBackupEnabled || !owner.localBackupEnabled) {
            // Example: with cloud off and local on, a tap is ignored. With cloud on, local flips
            // either way. With local off, a tap always turns it on.
            owner.localBackupEnabled = !owner.localBackupEnabled;
            AppSettings.putBoolean("habit_backup_for_local", owner.localBackupEnabled);
            imageView.setImageDrawable(owner.localBackupEnabled ? owner.checkedPressedDrawable : owner.checkedNormalDrawable);
        }
    }
}
