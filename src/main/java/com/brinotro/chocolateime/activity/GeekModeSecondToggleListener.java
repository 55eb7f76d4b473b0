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
        activity.checked = activity.systemFontCnRightCheck.isChecked();
        // Acts only when the on button was unchecked. The stored value is !checked, which is
        // always true in this branch.
        if (!activity.checked) {
            activity.systemFontCnLeftCheck.setChecked(activity.checked);
            activity.systemFontCnRightCheck.setChecked(!activity.checked);
            AppSettings.setKeyboardFontCn(!activity.checked);
            activity.markRegionChanged(2);
        }
    }
}
