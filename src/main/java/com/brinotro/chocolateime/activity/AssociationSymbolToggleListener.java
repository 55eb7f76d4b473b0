package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class AssociationSymbolToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    AssociationSymbolToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        // The old state is read first. The box and the stored setting both get the flipped value,
        // then markRegionChanged(3) runs.
        this.activity.checked = this.activity.associationSymbolItem.isChecked();
        this.activity.associationSymbolItem.setChecked(!this.activity.checked);
        AppSettings.setAssociationSymbolShown(!this.activity.checked);
        this.activity.markRegionChanged(3);
    }
}
