/*
 * Handles a pick in the cloud input mode list by storing the picked row as the mode. It then
 * announces the change by broadcast and through the owner's callbacks, and closes the popup.
 */
package com.brinotro.chocolateime.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.util2.AppSettings;

class CloudInputItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeManager owner;
    final CustomDialog popup;

    CloudInputItemClickListener(ThemeManager owner, CustomDialog popup) {
        this.owner = owner;
        this.popup = popup;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row index itself becomes the mode number, so the list's row order sets which mode
        // each row means.
        AppSettings.setCloudInputMode(position);
        owner.context.sendBroadcast(new Intent("android.intent.action.UPDATE_CLOUD_INPUT_SETTING"));
        owner.notifyCallbacks();
        // onDismiss is optional; when set, it is confirmed before the popup closes.
        if (owner.onDismiss != null) {
            owner.onDismiss.onConfirm();
        }
        popup.dismiss();
    }
}
