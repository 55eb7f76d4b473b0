/*
 * Saves the tapped row of the association mode list as the stored mode, then refreshes the
 * dependent summary and space-associate setting and closes the picker dialog.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.util2.AppSettings;

class AssociationModeItemListener implements AdapterView.OnItemClickListener {
    final InputSettingsActivity activity;

    AssociationModeItemListener(InputSettingsActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is stored as is, so the list's row order must match the mode numbering.
        AppSettings.putInt("association_mode", position);
        this.activity.autoAssociationItem.setSummary(this.activity.createProgressDialog(AppSettings.getIntWithDefault("association_mode", 0)));
        this.activity.updateSpaceAssociateEnabled();
        this.activity.dialog.dismiss();
    }
}
