package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class GeekModeSecondToggleListener implements View.OnClickListener {

    final GeekModeSpecialSettingsActivity activity;

    GeekModeSecondToggleListener(GeekModeSpecialSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.checkedState = activity.fontCnOnButton.isChecked();
        // Acts only when the on button was unchecked. The stored value is !checkedState, which is
        // always true in this branch.
        if (!activity.checkedState) {
            activity.fontCnOffButton.setChecked(activity.checkedState);
            activity.fontCnOnButton.setChecked(!activity.checkedState);
            AppSettings.setKeyboardFontCn(!activity.checkedState);
            activity.leavePage(2);
        }
    }
}
