package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.ColorPickerView;

class HandwriteBackgroundColorListener implements ColorPickerView.OnColorChangedListener {

    final HandwriteActivity activity;

    HandwriteBackgroundColorListener(HandwriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorChanged(int color) {
        activity.lightColorShow.setBackgroundColor(color);
        activity.paintPreview.setBackgroundColor(color);
        AppSettings.setHandwriteLightPaintColor(color);
        // Picking any color clears the default-color choice, so the stored custom color takes
        // effect.
        if (activity.lightDefaultCheck.isChecked()) {
            activity.lightDefaultCheck.setChecked(false);
            AppSettings.setHandwriteLightDefaultColor(false);
        }
        // When isRedHue allows it, the picker's end state is stored as the first cached
        // flag. That flag is later passed to applyColor.
        boolean cache = activity.isRedHue(color);
        if (cache)
            AppSettings.setCachedFlagFirst(activity.lightColorPicker.getRedColorAtEnd());
    }
}
