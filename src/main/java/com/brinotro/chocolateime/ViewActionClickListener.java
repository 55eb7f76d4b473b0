/*
 * Click shows the theme popup unless the container takes a back action or selectViewOrDismiss,
 * called with true, handles the view.
 */
package com.brinotro.chocolateime;

import android.view.View;

class ViewActionClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    ViewActionClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        if (!this.container.selectViewOrDismiss(v, true)) {
            this.container.showThemePopup(v);
        }
    }
}
