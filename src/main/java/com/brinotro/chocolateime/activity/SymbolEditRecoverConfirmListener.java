/*
 * Confirm handler that restores the default symbols for the symbol type currently being edited. It
 * empties that type's in-memory list, deletes the type's saved file or directory, shows a
 * confirmation toast and closes the editor. All the state it reads is static on
 * SymbolEditActivity.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.io.File;

class SymbolEditRecoverConfirmListener implements DialogInterface.OnClickListener {
    final SymbolEditActivity activity;

    SymbolEditRecoverConfirmListener(SymbolEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String path;
        // Digital and Chinese symbol types are matched explicitly; any other type falls through to
        // the English list.
        if (SymbolEditActivity.currentType.equals(SymbolEditActivity.SymbolDataType.EDIT_SYMBOL_DIGITAL)) {
            SymbolEditActivity.digitalSymbols.clear();
        } else if (SymbolEditActivity.currentType.equals(SymbolEditActivity.SymbolDataType.EDIT_SYMBOL_CN)) {
            SymbolEditActivity.cnSymbols.clear();
        } else {
            SymbolEditActivity.enSymbols.clear();
        }
        path = SymbolEditActivity.getSymbolFilePath(SymbolEditActivity.currentType);
        // The list has already been cleared by this point. A missing or empty path therefore
        // leaves the list empty without deleting the file, showing the toast or finishing.
        if (path == null || "".equals(path)) {
            return;
        }
        UiUtils.deleteRecursively(new File(path));
        UiUtils.showToastBottom(ChocolateIME.appContext, SymbolEditActivity.resources.getString(R.string.symbol_edit_recover_default_ok), 0);
        this.activity.finish();
    }
}
