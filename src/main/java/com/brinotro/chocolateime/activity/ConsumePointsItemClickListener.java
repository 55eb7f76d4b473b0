/*
 * Routes taps on the activity's list to a selection screen. The tapped row's id, looked up through
 * the activity's adapter, chooses the theme selection or the sound selection activity, and each is
 * opened with its save-current-tab extra set to 1.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ConsumePointsItemClickListener implements AdapterView.OnItemClickListener {
    final ConsumePointsActivity activity;

    ConsumePointsItemClickListener(ConsumePointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // The switch uses the item's id, not its position, so the order of rows does not decide
        // where a tap leads. Ids other than 0 and 1 do nothing.
        switch (activity.adapter.itemAt(pos).id) {
            case 0:
                final Intent themeSelectionIntent =
                        new Intent(activity.context, ThemeSelectionActivity.class);
                themeSelectionIntent.putExtra("bwb.theme-selection-activity.save.current.tab", 1);
                activity.startActivity(themeSelectionIntent);
                break;
            case 1:
                final Intent soundSelectionIntent =
                        new Intent(activity.context, SoundSelectActivity2.class);
                soundSelectionIntent.putExtra("bwb.sound-selection-activity.save.current.tab", 1);
                activity.startActivity(soundSelectionIntent);
                break;
        }
    }
}
