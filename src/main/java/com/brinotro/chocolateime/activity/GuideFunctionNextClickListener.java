/*
 * Shows the share popup on click, unless it is already on screen.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class GuideFunctionNextClickListener implements View.OnClickListener {

    final GuideFunctionActivity activity;

    GuideFunctionNextClickListener(GuideFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A null popup means none has been created yet. Both that case and a hidden popup lead to
        // showing it.
        if (activity.sharePopup == null || !activity.sharePopup.isShowing()) {
            activity.showSharePopup();
        }
    }
}
