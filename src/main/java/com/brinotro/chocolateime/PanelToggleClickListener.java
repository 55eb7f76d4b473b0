/*
 * Click opens cloud input when LatinIME reports a network, otherwise the no-network prompt with
 * code 1, where the backup panel passes 4. Nothing happens after a back action or when selectView
 * handles the view.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.view.ThemeManager;

class PanelToggleClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;
    final ThemeManager dialogs;

    PanelToggleClickListener(CandidateViewTopContainer container, ThemeManager panel) {
        this.container = container;
        this.dialogs = panel;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        if (!this.container.selectView(v)) {
            if (!LatinIME.isNetworkAvailable()) {
                this.dialogs.showNoNetPrompt(1, false);
            } else {
                this.dialogs.showCloudInput();
            }
        }
    }
}
