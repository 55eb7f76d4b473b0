/*
 * Toggles the light paint's default color. It keeps the checkbox, the color picker's default
 * status, the stored setting and both color previews in step.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class HandwriteDefaultColorClickListener implements View.OnClickListener {

    final HandwriteActivity activity;

    HandwriteDefaultColorClickListener(HandwriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int firstColor;
        // Turning default on shows defaultLightColor. The picker is not recolored in this branch.
        if (!activity.lightDefaultCheck.isChecked()) {//选中颜色
            activity.lightDefaultCheck.setChecked(true);
            activity.lightColorPicker.setDefaultColorStatus(true);
            AppSettings.setHandwriteLightDefaultColor(true);
            firstColor = activity.defaultLightColor();
            activity.lightColorShow.setBackgroundColor(firstColor);
            activity.paintPreview.setBackgroundColor(firstColor);
        } else {//取消选中颜色
            activity.lightDefaultCheck.setChecked(false);
            activity.lightColorPicker.setDefaultColorStatus(false);
            AppSettings.setHandwriteLightDefaultColor(false);
            // Turning default off restores the color from resolveLightColor. The picker is then
            // reapplied with the first cached flag, which HandwriteBackgroundColorListener stores.
            firstColor = HandwriteActivity.resolveLightColor();
            activity.lightColorShow.setBackgroundColor(firstColor);
            activity.paintPreview.setBackgroundColor(firstColor);
            // Without this call, the picker would keep showing its default-color state after
            // default was turned off.
            activity.lightColorPicker.applyColor(firstColor, AppSettings.isCachedFlagFirst());
        }
    }
}
