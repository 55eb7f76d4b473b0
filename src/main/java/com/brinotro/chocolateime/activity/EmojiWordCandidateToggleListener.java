/*
 * Click handler that flips the emoji-word candidate box, saves the new value, sends all four
 * suggestion flags to the Engine and marks region 3 as changed.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.util2.AppSettings;

class EmojiWordCandidateToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    EmojiWordCandidateToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.checked = this.activity.displayEmojiWordItem.isChecked();
        this.activity.displayEmojiWordItem.setChecked(!this.activity.checked);
        AppSettings.setEmojiWordCandidateDisplayed(!this.activity.checked);
        // The flags are read from GeekActivity.GeekModeConfig only after the save above. Because
        // all four are passed together, the Engine receives the full current set in one call.
        Engine.setSuggestionFlags(GeekActivity.GeekModeConfig.isEmojiCandidateShown(), GeekActivity.GeekModeConfig.isEmojiWordCandidateShown(), GeekActivity.GeekModeConfig.isAssociationSymbolShown(), GeekActivity.GeekModeConfig.isGifAssociationShown());
        this.activity.markRegionChanged(3);
    }
}
