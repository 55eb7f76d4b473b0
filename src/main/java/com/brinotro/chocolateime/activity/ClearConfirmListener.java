/*
 * Dialog button handler that only calls showProgressDialog on the ClearUserDataAndCache screen
 * that created it.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

    class ClearConfirmListener implements DialogInterface.OnClickListener {

        final ClearUserDataAndCache cache;

        ClearConfirmListener(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            cache.showProgressDialog();
        }
    }
