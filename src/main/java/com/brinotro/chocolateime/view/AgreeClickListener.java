/*
 * Click handler for the dialog's ok view: stores true through AppSettings.setUserExpImprovePlans,
 * ticks the caller's checkbox to match, then dismisses the owner's dialog.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.CheckBox;

import com.brinotro.chocolateime.util2.AppSettings;

class AgreeClickListener implements View.OnClickListener {
    final PrivacyStatementDialog owner;

    final CheckBox checkBox;

    AgreeClickListener(PrivacyStatementDialog owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        AppSettings.setUserExpImprovePlans(true);
        checkBox.setChecked(true);
        owner.dialog.dismiss();
    }
}
