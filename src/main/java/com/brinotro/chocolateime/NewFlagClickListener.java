/*
 * Click clears the setting_more_new_flag preference and opens the more menu, both skipped when the
 * container consumes it as a back action or selectView handles the view.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class NewFlagClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    NewFlagClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        if (!this.container.selectView(v)) {
            AppSettings.putBoolean("setting_more_new_flag", false);
            this.container.inputService.showMoreMenu();
        }
    }
}
