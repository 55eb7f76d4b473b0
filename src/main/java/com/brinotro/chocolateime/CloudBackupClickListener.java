/*
 * Unless the container consumes the click as a back action or input is restricted, closes other
 * popups and opens a left-aligned popup at the view. It then calls
 * VoiceInput.startListeningDelayed, sets the collector level to 103 and marks the view selected.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.util2.UsrExpCollector;
import com.brinotro.chocolateime.voice.VoiceInput;

class CloudBackupClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    CloudBackupClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (!this.container.handleBackKey() && !this.container.inputService.isRestrictedInput(false)) {
            this.container.inputService.dismissPopups();
            this.container.showPopupAlignedLeft(v);
            VoiceInput.getInstance().startListeningDelayed();
            UsrExpCollector.setLevel(103);
            this.container.setSelectedView(v, true);
        }
    }
}
