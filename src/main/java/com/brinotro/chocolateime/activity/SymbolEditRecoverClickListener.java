/*
 * Click handler that opens the symbol editor's confirmation dialog for restoring default symbols.
 * Its title and message strings come from the activity's static resources.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.octopusime.R;

class SymbolEditRecoverClickListener implements View.OnClickListener {
    final SymbolEditActivity activity;

    SymbolEditRecoverClickListener(SymbolEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showConfirmDialog(SymbolEditActivity.resources.getString(R.string.symbol_edit_recover_default_title), SymbolEditActivity.resources.getString(R.string.symbol_edit_besure_recover_default));
    }
}
