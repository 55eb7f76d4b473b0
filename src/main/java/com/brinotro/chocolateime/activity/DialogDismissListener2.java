/*
 * Dialog button handler that only closes the dialog it is attached to; the stored
 * ClearUserDataAndCache is not touched on click.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

    class DialogDismissListener2 implements DialogInterface.OnClickListener {

        final ClearUserDataAndCache cache;

        DialogDismissListener2(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
