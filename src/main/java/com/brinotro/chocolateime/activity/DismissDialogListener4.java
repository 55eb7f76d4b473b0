/*
 * Dialog button handler for SceneImportExportActivity that closes the clicked dialog whichever
 * button fired it.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class DismissDialogListener4 implements DialogInterface.OnClickListener {
    final SceneImportExportActivity activity;

    DismissDialogListener4(SceneImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
