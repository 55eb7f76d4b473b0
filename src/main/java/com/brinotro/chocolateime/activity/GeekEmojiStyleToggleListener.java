/*
 * Click handler for emojiStyleRightCheck, which forms a radio pair with emojiStyleLeftCheck. When
 * the right box is unchecked, a click shows a long bottom toast with the system-style hint, checks
 * the right box, unchecks the left one and stores display style false.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class GeekEmojiStyleToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekEmojiStyleToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.checked = this.activity.emojiStyleRightCheck.isChecked();
        // A click on the already checked box does nothing, so the hint toast appears only on a
        // real switch.
        if (!this.activity.checked) {
            UiUtils.showToastBottom(this.activity.activityContext, this.activity.resources.getString(R.string.geek_mode_emoji_display_style_system_hint), 1);
            this.activity.emojiStyleRightCheck.setChecked(!this.activity.checked);
            this.activity.emojiStyleLeftCheck.setChecked(this.activity.checked);
            AppSettings.setDisplayStyle(false);
        }
    }
}
