package com.brinotro.chocolateime.activity;

import android.view.View;

class GeekResetSettingsListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekResetSettingsListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        // The emoji load row: asks whether to download or load the emoji package.
        this.activity.showEmojiLoadDialog();
    }
}
