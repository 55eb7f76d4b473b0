/*
 * Click listener that stores mode 1 as the owner's pendingMode and redraws the mode tabs to show
 * that mode.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.view.View;

import com.brinotro.chocolateime.CustomDialog;

class RestoreTabClickListener implements View.OnClickListener {
    final ThemeManager owner;
    final Context context;
    final CustomDialog dialog;

    RestoreTabClickListener(ThemeManager owner, Context context, CustomDialog dialog) {
        this.owner = owner;
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * RestoreOkListener passes pendingMode != 0 on confirm, so after this tap the confirm button
     * passes true.
     */
    @Override
    public void onClick(View view) {
        // Selecting mode 1 enables the confirm button; with a null dialog only the tabs update.
        owner.pendingMode = 1;
        // pendingMode is read here after the assignment, so the tabs draw the mode just chosen.
        owner.updateModeTabs(this.context, owner.pendingMode);
        if (this.dialog != null) {
            this.dialog.setPositiveEnabled(true);
        }
    }
}
