package com.brinotro.chocolateime.view;

import android.view.View;
import android.widget.CheckBox;

class ShareTargetCheckListener implements View.OnClickListener {
    final ThemeManager.SceneSensitiveAdapter section;
    final ThemeManager.SceneItem entry;
    final CheckBox checkBox;
    final int position;

    ShareTargetCheckListener(ThemeManager.SceneSensitiveAdapter section,
                             ThemeManager.SceneItem entry, CheckBox checkBox, int position) {
        this.section = section;
        this.entry = entry;
        this.checkBox = checkBox;
        this.position = position;
    }

    /**
     * Toggles from the entry's stored state rather than the checkbox, then rebuilds the adapter
     * items from saved values. Only the first row also notifies the owner's callbacks.
     */
    public void onClick(View v) {
        boolean newChecked = !entry.checked;
        checkBox.setChecked(newChecked);
        entry.saveChecked(newChecked);
        section.setItems(section.owner.buildSceneItems());
        if (position == 0) {
            section.owner.notifyCallbacks();
        }
    }
}
