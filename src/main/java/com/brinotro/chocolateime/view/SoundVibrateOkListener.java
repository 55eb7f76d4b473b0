/*
 * Dialog OK handler: the click closes the dialog and changes nothing in its owner.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class SoundVibrateOkListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;

    SoundVibrateOkListener(ThemeManager owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
