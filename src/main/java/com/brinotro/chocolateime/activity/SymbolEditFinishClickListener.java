/*
 * Click handler that closes the symbol editor by finishing its activity, with no save step of its
 * own.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class SymbolEditFinishClickListener implements View.OnClickListener {
    final SymbolEditActivity activity;

    SymbolEditFinishClickListener(SymbolEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
