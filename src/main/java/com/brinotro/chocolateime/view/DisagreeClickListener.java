/*
 * Click handler for the dialog's cancel view, the mirror of the agree handler: stores false
 * through AppSettings.setUserExpImprovePlans, unticks the caller's checkbox to match, then
 * dismisses the owner's dialog.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.CheckBox;

import com.brinotro.chocolateime.util2.AppSettings;

class DisagreeClickListener implements View.OnClickListener {
    final PrivacyStatementDialog owner;

    final CheckBox checkBox;

    DisagreeClickListener(PrivacyStatementDialog owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        AppSettings.setUserExpImprovePlans(false);
        checkBox.setChecked(false);
        owner.dialog.dismiss();
    }
}
