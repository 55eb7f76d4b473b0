/*
 * Finds the clicked row's index in the popup's itemLayouts and reports it to the popup's item
 * listener, passing no AdapterView and id 0.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class OptionItemClickListener implements View.OnClickListener {
    final OptionPopup owner;

    OptionItemClickListener(OptionPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < owner.itemLayouts.length; i++) {
            if (owner.itemLayouts[i].equals(v)) {
                owner.itemClickListener.onItemClick(null, v, i, 0L);
            }
        }

    }
}
