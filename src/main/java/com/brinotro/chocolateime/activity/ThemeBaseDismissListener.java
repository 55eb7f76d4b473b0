/*
 * Popup dismiss listener that hides the theme screen's hint view with GONE whenever the popup
 * closes, so the view takes no layout space.
 */
package com.brinotro.chocolateime.activity;

import android.widget.PopupWindow;
import android.view.View;

class ThemeBaseDismissListener implements PopupWindow.OnDismissListener {
    final ThemeBaseActivity activity;

    ThemeBaseDismissListener(ThemeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        this.activity.hintView.setVisibility(View.GONE);
    }
}
