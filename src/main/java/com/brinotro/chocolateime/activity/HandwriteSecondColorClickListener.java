/*
 * Toggles the deep paint's default color. It mirrors the light-color listener but uses the deep
 * checkbox, picker and settings.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class HandwriteSecondColorClickListener implements View.OnClickListener {

    final HandwriteActivity activity;

    HandwriteSecondColorClickListener(HandwriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int firstColor;
        // Turning default on shows defaultDeepColor in both previews. The picker's color is left
        // as it was.
        if (!activity.deepDefaultCheck.isChecked()) {//选中颜色
            activity.deepDefaultCheck.setChecked(true);
            activity.deepColorPicker.setDefaultColorStatus(true);
            AppSettings.setHandwriteDeepDefaultColor(true);
            firstColor = activity.defaultDeepColor();
            activity.deepColorShow.setBackgroundColor(firstColor);
            activity.paintPreview.setBackgroundColor(firstColor);

        } else {//取消选中颜色
            activity.deepDefaultCheck.setChecked(false);
            activity.deepColorPicker.setDefaultColorStatus(false);
            AppSettings.setHandwriteDeepDefaultColor(false);
            // Turning default off restores the color from resolveDeepColor.
            firstColor = HandwriteActivity.resolveDeepColor();
            activity.deepColorShow.setBackgroundColor(firstColor);
            activity.paintPreview.setBackgroundColor(firstColor);
            // The picker is reapplied with the second cached flag, the one
            // HandwriteColorPickListener stores, so it matches the restored color.
            activity.deepColorPicker.applyColor(firstColor, AppSettings.isCachedFlagSecond());

        }
    }
}
