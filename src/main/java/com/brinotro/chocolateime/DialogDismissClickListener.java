/*
 * Stateless dialog button handler that dismisses the dialog for any button.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
