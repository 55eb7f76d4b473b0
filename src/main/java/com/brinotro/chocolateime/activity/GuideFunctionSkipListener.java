/*
 * Leaves the guide without finishing it: it opens the settings screen, closes this activity and
 * applies its transition.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class GuideFunctionSkipListener implements View.OnClickListener {

    final GuideFunctionActivity activity;

    GuideFunctionSkipListener(GuideFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BaseActivity.startSettingActivity(activity, false);
        activity.finish();
        // The transition is applied after finish so that it covers this activity's exit.
        activity.applyTransition(false);
    }
}
