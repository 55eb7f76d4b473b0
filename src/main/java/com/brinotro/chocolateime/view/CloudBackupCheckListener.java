/*
 * Toggle for the cloud backup option: flips the theme manager's flag, saves it and swaps the check
 * image to match before the close step.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.ImageView;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.util2.AppSettings;

class CloudBackupCheckListener implements View.OnClickListener {
    final ThemeManager owner;
    final ImageView toggleView;
    final CustomDialog item;

    CloudBackupCheckListener(ThemeManager owner, ImageView toggleView, CustomDialog item) {
        this.owner = owner;
        this.toggleView = toggleView;
        this.item = item;
    }

    public void onClick(View v) {
        owner.cloudBackupEnabled = !owner.cloudBackupEnabled;
        // Saved straight after the flip, so the stored setting and the in-memory flag agree.
        AppSettings.putBoolean("habit_backup_for_cloud", owner.cloudBackupEnabled);
        // Enabled shows the pressed check image, disabled the normal one.
        toggleView.setImageDrawable(owner.cloudBackupEnabled ? owner.checkedPressedDrawable
                : owner.checkedNormalDrawable);
        owner.applyDialogClose(item);
    }
}
