/*
 * Cancel button handler for the delete dialog on the saved expressions screen. It only dismisses
 * the dialog and leaves the selection unchanged.
 */
package com.brinotro.chocolateime.fragment;

import android.content.DialogInterface;

class ExpressionMyDeleteCancelListener implements DialogInterface.OnClickListener {
    final ExpressionMyFragment fragment;

    ExpressionMyDeleteCancelListener(ExpressionMyFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
