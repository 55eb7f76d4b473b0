/*
 * Click handler that inserts a line break at the editor's selection start; any selected text stays
 * in place after the break.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class SymbolEditNewlineClickListener implements View.OnClickListener {
    final SymbolEditActivity activity;

    SymbolEditNewlineClickListener(SymbolEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int loc = this.activity.editText.getSelectionStart();
        this.activity.editText.getText().insert(loc, "\n");
    }
}
