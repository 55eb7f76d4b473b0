/*
 * Continues the guide flow after the privacy statement is accepted, by showing the experience
 * dialog bound to the wifi checkbox.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.view.PrivacyStatementDialog;

class GuideFunctionDialogCallback implements PrivacyStatementDialog.Callback {

    final GuideFunctionActivity activity;

    GuideFunctionDialogCallback(GuideFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccepted() {
        activity.showExperienceDialog(activity.wifiCheckBox);
    }
}
