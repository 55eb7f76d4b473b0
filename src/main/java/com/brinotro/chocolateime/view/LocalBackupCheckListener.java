/*
 * Toggles the local backup option from a dialog's check icon, saves the new value and redraws the
 * icon. It then hands the dialog back to the owner.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.ImageView;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.util2.AppSettings;

class LocalBackupCheckListener implements View.OnClickListener {
    final ThemeManager owner;
    final ImageView imageView;
    final CustomDialog dialog;

    LocalBackupCheckListener(ThemeManager owner, ImageView imageView, CustomDialog dialog) {
        this.owner = owner;
        this.imageView = imageView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The flag flips on every tap without looking at cloudBackupEnabled.
        owner.localBackupEnabled = !owner.localBackupEnabled;
        AppSettings.putBoolean("habit_backup_for_local", owner.localBackupEnabled);
        imageView.setImageDrawable(owner.localBackupEnabled ? owner.checkedPressedDrawable : owner.checkedNormalDrawable);
        // applyDialogClose gets the dialog only after the new value is saved and shown.
        owner.applyDialogClose(this.dialog);
    }
}
