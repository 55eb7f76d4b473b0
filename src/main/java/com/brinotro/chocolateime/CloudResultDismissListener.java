/*
 * OK button on the backup result dialog: dismisses the worker's progress dialog when one exists,
 * then the result dialog itself, so both are closed by one tap.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class CloudResultDismissListener implements DialogInterface.OnClickListener {
    final CloudResultHandler resultHandler;

    CloudResultDismissListener(CloudResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.resultHandler.backupWorker.progressDialog != null) {
            this.resultHandler.backupWorker.progressDialog.dismiss();
        }
        dialog.dismiss();
    }
}
