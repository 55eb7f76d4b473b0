/*
 * Click opens the backup and restore dialog when LatinIME reports a network, and otherwise the
 * no-network prompt with code 4. A back action or selectView returning true stops both.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.view.ThemeManager;

class PanelModeClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;
    final ThemeManager dialogs;

    PanelModeClickListener(CandidateViewTopContainer container, ThemeManager panel) {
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
                this.dialogs.showNoNetPrompt(4, false);
            } else {
                this.dialogs.showBackupRestore();
            }
        }
    }
}
