/*
 * Turns a tap on a candidate list item into a selection on the input method, then closes the popup
 * that holds the list.
 */
package com.brinotro.chocolateime;

import android.view.View;
import android.widget.AdapterView;

class CandidateItemClickListener2 implements AdapterView.OnItemClickListener {
    final LatinIME ime;

    CandidateItemClickListener2(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        // prepareSelection runs before selectItem, and the popup is dismissed only after the item
        // is chosen; the adapter view and row id are not used.
        ime.prepareSelection();
        ime.selectItem(position);
        ime.dismissPopup();
    }
}
