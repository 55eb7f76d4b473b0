/*
 * Forwards clicks on the primary label to the owner item's add listener. Does nothing while that
 * listener is null.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class PrimaryLabelClickListener implements View.OnClickListener {
    final DigitValueLabelItem owner;

    PrimaryLabelClickListener(DigitValueLabelItem item) {
        owner = item;
    }
    @Override
    public void onClick(View v) {
        if (owner.addClickListener != null) {
            owner.addClickListener.onClick(v);
        }
    }
}
