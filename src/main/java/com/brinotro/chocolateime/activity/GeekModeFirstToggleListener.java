package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class GeekModeFirstToggleListener implements View.OnClickListener {

    final GeekModeSpecialSettingsActivity activity;

    GeekModeFirstToggleListener(GeekModeSpecialSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.checkedState = activity.fontCnOffButton.isChecked();
        // Acts only when the off button was unchecked, so a click on an already checked button
        // changes nothing. false is stored here.
        if (!activity.checkedState) {
            activity.fontCnOffButton.setChecked(!activity.checkedState);
            activity.fontCnOnButton.setChecked(activity.checkedState);
            AppSettings.setKeyboardFontCn(activity.checkedState);
            activity.leavePage(2);
        }
    }
}
