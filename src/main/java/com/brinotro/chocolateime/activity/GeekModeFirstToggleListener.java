/*
 * Handles a click on the left Chinese keyboard font option, one of a pair of mutually exclusive
 * checkboxes. It writes the choice to AppSettings and marks region 2 as changed, the region the
 * font toggles use.
 */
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
        activity.checked = activity.systemFontCnLeftCheck.isChecked();
        // Nothing happens when the left box already reads checked. Otherwise left becomes checked,
        // right becomes unchecked, and false (the current value of checked) is stored.
        if (!activity.checked) {
            activity.systemFontCnLeftCheck.setChecked(!activity.checked);
            activity.systemFontCnRightCheck.setChecked(activity.checked);
            AppSettings.setKeyboardFontCn(activity.checked);
            activity.markRegionChanged(2);
        }
    }
}
