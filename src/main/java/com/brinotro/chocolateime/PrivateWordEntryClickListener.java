/*
 * Click handler for a top-container button. It stops early if handleBackKey or selectView(v)
 * consumes the click; otherwise it clears the private_word_entry_new_flag setting and opens
 * private words.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class PrivateWordEntryClickListener implements View.OnClickListener {
    final CandidateViewTopContainer topContainer;

    PrivateWordEntryClickListener(CandidateViewTopContainer topContainer) {
        this.topContainer = topContainer;
    }

    @Override
    public void onClick(View v) {
        if (topContainer.handleBackKey()) {
            return;
        }
        if (topContainer.selectView(v)) {
            return;
        }
        // Only a click that neither check consumed reaches this point, and the flag is cleared on
        // each such click.
        AppSettings.putBoolean("private_word_entry_new_flag", false);
        topContainer.inputService.openPrivateWords();
    }
}
