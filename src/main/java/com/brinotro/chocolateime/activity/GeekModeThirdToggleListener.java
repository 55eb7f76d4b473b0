package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class GeekModeThirdToggleListener implements View.OnClickListener {

    final GeekModeSpecialSettingsActivity activity;

    GeekModeThirdToggleListener(GeekModeSpecialSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.checkedState = activity.fontEnOffButton.isChecked();
        // Acts only when fontEnOffButton was unchecked. It becomes checked, fontEnOnButton is
        // unchecked, and false is stored.
        if (!activity.checkedState) {
            activity.fontEnOnButton.setChecked(activity.checkedState);
            activity.fontEnOffButton.setChecked(!activity.checkedState);
            AppSettings.setKeyboardFontEn(activity.checkedState);
            activity.leavePage(2);
        }
    }
}
