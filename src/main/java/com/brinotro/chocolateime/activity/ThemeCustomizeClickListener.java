/*
 * Click handler that advances the theme customization flow by one step through the activity's
 * nextStep.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class ThemeCustomizeClickListener implements View.OnClickListener {
    final ThemeCustomizeActivity activity;

    ThemeCustomizeClickListener(ThemeCustomizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.nextStep();
    }
}
