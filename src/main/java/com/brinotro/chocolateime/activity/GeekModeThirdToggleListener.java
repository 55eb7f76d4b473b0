/*
 * Handles a click on the left English keyboard font option, one of a pair of mutually exclusive
 * checkboxes. It marks region 2 as changed, as the Chinese font toggles do.
 */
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
        activity.checked = activity.systemFontEnLeftCheck.isChecked();
        // Acts only when systemFontEnLeftCheck was unchecked. It becomes checked, systemFontEnRightCheck is
        // unchecked, and false is stored.
        if (!activity.checked) {
            activity.systemFontEnRightCheck.setChecked(activity.checked);
            activity.systemFontEnLeftCheck.setChecked(!activity.checked);
            AppSettings.setKeyboardFontEn(activity.checked);
            // Runs only when the branch flipped the boxes, so clicking an already-selected option
            // leaves the region unmarked.
            activity.markRegionChanged(2);
        }
    }
}
