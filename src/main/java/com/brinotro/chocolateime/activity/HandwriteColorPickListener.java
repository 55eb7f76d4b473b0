package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.ColorPickerView;

class HandwriteColorPickListener implements ColorPickerView.OnColorChangedListener {

    final HandwriteActivity activity;

    HandwriteColorPickListener(HandwriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorChanged(int color) {
        activity.deepColorShow.setBackgroundColor(color);
        activity.paintPreview.setBackgroundColor(color);
        AppSettings.setHandwriteDeepPaintColor(color);
        // Picking any color clears the deep default-color choice, so the stored custom color takes
        // effect.
        if (activity.deepDefaultCheck.isChecked()) {
            activity.deepDefaultCheck.setChecked(false);
            AppSettings.setHandwriteDeepDefaultColor(false);
        }
        // When isRedHue allows it, the picker's end state is stored as the second cached
        // flag, which is later passed to applyColor.
        boolean cache = activity.isRedHue(color);
        if (cache)
            AppSettings.setCachedFlagSecond(activity.deepColorPicker.getRedColorAtEnd());
    }
}
