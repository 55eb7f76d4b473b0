/*
 * List click handler for GeekActivity. Row 0 is the master switch that turns geek mode on or off.
 * Any other row opens GeekModeSpecialSettingsActivity for a result, but only while geek mode is
 * enabled.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.SettingsItemView;

class GeekItemClickListener implements AdapterView.OnItemClickListener {
    final GeekActivity activity;

    GeekItemClickListener(GeekActivity geekActivity) {
        this.activity = geekActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            SettingsItemView settingsItem = (SettingsItemView) view;
            if (settingsItem != null) {
                settingsItem.setChecked(!settingsItem.isChecked());
                // The state is read back from the view after the flip. The stored status and the
                // enabled state of the other rows then use the same new value.
                boolean itemChecked = settingsItem.isChecked();
                AppSettings.setGeekModeUseStatus(itemChecked);
                // Geek options are reset on every toggle of the master switch, whichever way it
                // goes.
                GeekActivity.GeekModeConfig.resetGeekOptions(true);
                this.activity.setItemsEnabled(itemChecked);
            }
        } else if (GeekActivity.GeekModeConfig.isGeekModeEnabled()) {
            // The position and the row title go into the activity's shared extras bundle, which is
            // then attached to the intent. Result code 2 identifies this request when the activity
            // returns.
            this.activity.extras.putInt("list_item_positon", position);
            this.activity.extras.putString("list_item_title", ((GeekActivity.SettingsItem) this.activity.items.get(position)).title);
            Intent intent = new Intent(this.activity.context, GeekModeSpecialSettingsActivity.class);
            intent.putExtras(this.activity.extras);
            this.activity.startActivityForResult(intent, 2);
        }
    }
}
