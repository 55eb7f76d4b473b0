/*
 * Stores the tapped row position as the search box hint level and then closes the settings
 * activity's dialog.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.util2.AppSettings;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    final InputSettingsActivity activity;

    SettingsItemClickListener(InputSettingsActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row order must match the level numbering, since the position is stored as is.
        AppSettings.setSearchboxHintLevel(position);
        this.activity.dialog.dismiss();
    }
}
