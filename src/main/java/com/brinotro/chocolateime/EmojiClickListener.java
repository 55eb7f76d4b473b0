/*
 * Unless the container consumes the click as a back action, stores the emoji hint preference, then
 * shows the bottom popup and clears the selection.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.activity.GeekModeSpecialSettingsActivity;
import com.brinotro.chocolateime.util2.AppSettings;

class EmojiClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    EmojiClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        AppSettings.putBoolean("octopus_toast_emoji_text", true);
        // Restricted input blocks the popup except in special mode 3; the hint flag is already
        // stored, so it is set even when nothing opens.
        if (GeekModeSpecialSettingsActivity.getSpecialMode() != 3 && this.container.inputService.isRestrictedInput(false)) {
            return;
        }
        this.container.showPopupAtBottom(v);
        this.container.clearSelection(v);
    }
}
