/*
 * Click handler for the dialog's close view; dismisses the owner's dialog without touching the
 * setting or checkbox.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final PrivacyStatementDialog owner;

    CloseClickListener(PrivacyStatementDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
