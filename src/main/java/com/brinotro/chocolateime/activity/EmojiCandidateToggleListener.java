/*
 * Click handler that flips the emoji candidate box, saves the new value and pushes the full set of
 * suggestion flags to the Engine before marking region 3 changed.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.util2.AppSettings;

class EmojiCandidateToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    EmojiCandidateToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.checked = this.activity.displayEmojiItem.isChecked();
        this.activity.displayEmojiItem.setChecked(!this.activity.checked);
        AppSettings.setEmojiCandidateDisplayed(!this.activity.checked);
        // All four flags are passed together. They are read from GeekActivity.GeekModeConfig after
        // the new value has been saved, so the Engine gets the whole set and not just this one
        // flag.
        Engine.setSuggestionFlags(GeekActivity.GeekModeConfig.isEmojiCandidateShown(), GeekActivity.GeekModeConfig.isEmojiWordCandidateShown(), GeekActivity.GeekModeConfig.isAssociationSymbolShown(), GeekActivity.GeekModeConfig.isGifAssociationShown());
        this.activity.markRegionChanged(3);
    }
}
