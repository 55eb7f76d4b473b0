/*
 * Cancel button for the backup progress dialog: marks the CloudBackupWorker cancelled and, while
 * its worker thread is alive, disconnects its connection. Any exception from disconnect is
 * swallowed, so the dialog is still dismissed.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class CloudCancelListener implements DialogInterface.OnClickListener {
    final CloudBackupWorker backupWorker;

    CloudCancelListener(CloudBackupWorker backupWorker) {
        this.backupWorker = backupWorker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.backupWorker.cancelled = true;
        if (this.backupWorker.worker != null && this.backupWorker.worker.isAlive()) {
            try {
                if (this.backupWorker.connection != null) {
                    this.backupWorker.connection.disconnect();
                }
            } catch (Exception e) {
            }
        }
        dialog.dismiss();
    }
}
