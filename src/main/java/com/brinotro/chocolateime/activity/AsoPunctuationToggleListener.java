/*
 * Click handler that flips the aso-and-auto-punctuation box on GeekModeSpecialSettingsActivity,
 * saves the new value through AppSettings and marks region 3 as changed.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class AsoPunctuationToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    AsoPunctuationToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        // The old state is read once, and both the box and the setting get its inverse, so they
        // stay in step.
        boolean checked = this.activity.asoPunctuationItem.isChecked();
        this.activity.asoPunctuationItem.setChecked(!checked);
        AppSettings.setAsoAndAutoPunctuationDisplay(!checked);
        this.activity.markRegionChanged(3);
    }
}
