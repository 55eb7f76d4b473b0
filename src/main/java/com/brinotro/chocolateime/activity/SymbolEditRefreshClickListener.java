/*
 * Click handler that has the symbol editor save the current contents of its edit text through
 * saveEdits.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class SymbolEditRefreshClickListener implements View.OnClickListener {
    final SymbolEditActivity activity;

    SymbolEditRefreshClickListener(SymbolEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.saveEdits(this.activity.editText);
    }
}
