/*
 * Cancel handler for the theme delete dialog. It dismisses the fragment's dialog field rather than
 * the dialog passed in.
 */
package com.brinotro.chocolateime.fragment;

import android.content.DialogInterface;

class ThemeDeleteCancelListener implements DialogInterface.OnClickListener {

    final ThemeSelectionFragment fragment;

    ThemeDeleteCancelListener(ThemeSelectionFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dialog.dismiss();
    }
}
