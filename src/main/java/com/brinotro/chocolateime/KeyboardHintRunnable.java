/*
 * Shows at most one first-use hint bubble above the second level menu, only while the input view
 * is shown and no top animation action is set. The keyboard-switch hint comes first; the emoji
 * hint is tried only once the switch preference exists. A hint appears only when its tool sits at
 * index 0 to 3, and its preference is stored first, so the containsPreference check skips it
 * afterwards.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.octopusime.R;

class KeyboardHintRunnable implements Runnable {
    final CandidateViewTopContainer container;

    KeyboardHintRunnable(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        if (this.container.inputService.isInputViewShown() && !AppSettings.isTopAnimationAction()) {
            // Number of menu slots: 4 on low-density screens (xhdpi or below), otherwise 5.
            int toolCount = DisplayUtils.isLowDensity(this.container.inputService) ? 4 : 5;
            int index = 0;

            if (!AppSettings.containsPreference("octopus_toast_keyboard_swtich")) {
                index = ToolListSortStore.getInstance().findToolIndex("keyboardType");
                // An index of -1 or above 3 skips the hint without storing the preference, so it
                // is tried again on the next run.
                if (index != -1 && index <= 3) {
                    AppSettings.putBoolean("octopus_toast_keyboard_swtich", true);

                    int[] loc = new int[2];
                    this.container.functionButton.getLocationOnScreen(loc);

                    // Center of the tool's slot in the second level menu
                    int x = loc[0] + this.container.functionButton.getWidth();
                    // Example: index 1 with 5 slots gives 3/10 of the menu width, so a 500 px menu
                    // puts x 150 px past the function button's right edge.
                    x = x + ((int) ((((float) ((index * 2) + 1)) / ((float) (toolCount * 2))) * ((float) this.container.secondLevelMenu.getWidth())));

                    int height = this.container.secondLevelMenu.getHeight();
                    // y sits above the menu bottom by the height left after one icon divided by
                    // the slot count; e.g. a 120 px menu with a 40 px icon and 4 slots puts y 20
                    // px above the bottom.
                    int y = (height - KeyboardTheme.toolbarIcons[0][0].getIntrinsicHeight()) / toolCount;
                    y = loc[1] + height - y;

                    UiUtils.showHintBubble(this.container.getResources().getString(R.string.keyboard_switch_prompt), x, y, false, 3000);
                }
            } else if (!AppSettings.containsPreference("octopus_toast_emoji_text")) {
                index = ToolListSortStore.getInstance().findToolIndex("emoji");
                if (index != -1 && index <= 3) {
                    AppSettings.putBoolean("octopus_toast_emoji_text", true);

                    int[] loc = new int[2];
                    this.container.functionButton.getLocationOnScreen(loc);

                    int x = loc[0] + this.container.functionButton.getWidth();
                    x = x + ((int) ((((float) ((index * 2) + 1)) / ((float) (toolCount * 2))) * ((float) this.container.secondLevelMenu.getWidth())));

                    int height = this.container.secondLevelMenu.getHeight();
                    int y = (height - KeyboardTheme.toolbarIcons[0][0].getIntrinsicHeight()) / toolCount;
                    y = loc[1] + height - y;

                    UiUtils.showHintBubble(this.container.getResources().getString(R.string.emoji_word_prompt), x, y, false, 3000);
                }
            }
        }
    }
}
