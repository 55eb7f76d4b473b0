/*
 * Toggles the cloud backup option in the backup mode dialog. It saves the value under
 * habit_backup_for_cloud and shows it on the check icon.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.ImageView;

import com.brinotro.chocolateime.util2.AppSettings;

class ModeCloudBackupCheckListener implements View.OnClickListener {
    final ThemeManager owner;
    final ImageView imageView;

    ModeCloudBackupCheckListener(ThemeManager owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        // At least one backup target stays selected
        if (owner.localBackupEnabled || !owner.cloudBackupEnabled) {
            // Example: with local off and cloud on, a tap is ignored. With local on, cloud flips
            // either way. With cloud off, a tap always turns it on.
            owner.cloudBackupEnabled = !owner.cloudBackupEnabled;
            AppSettings.putBoolean("habit_backup_for_cloud", owner.cloudBackupEnabled);
            imageView.setImageDrawable(owner.cloudBackupEnabled ? owner.checkedPressedDrawable : owner.checkedNormalDrawable);
        }
    }
}
