/*
 * Click handler that asks the symbol editor to remove its last token; deleteLastToken does the
 * actual removal.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class SymbolEditActionClickListener implements View.OnClickListener {
    final SymbolEditActivity activity;

    SymbolEditActionClickListener(SymbolEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.deleteLastToken();
    }
}
