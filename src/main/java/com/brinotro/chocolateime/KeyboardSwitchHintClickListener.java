/*
 * Unless the container takes a back action, stores the keyboard-switch hint preference, so
 * KeyboardHintRunnable moves on to the emoji hint, then opens the candidate popup and selects the
 * view.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class KeyboardSwitchHintClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    KeyboardSwitchHintClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (!this.container.handleBackKey()) {
            AppSettings.putBoolean("octopus_toast_keyboard_swtich", true);
            this.container.showCandidatePopup(v);
            this.container.setSelectedView(v, true);
        }
    }
}
