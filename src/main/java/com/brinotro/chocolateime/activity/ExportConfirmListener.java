/*
 * Confirm-button handler that starts the export work. It raises the shared cancelFlag first so
 * that further export clicks are refused, shows the progress prompt, runs ExportRunnable on a new
 * thread kept in workerThread, and then closes the dialog.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

import com.brinotro.octopusime.R;

class ExportConfirmListener implements DialogInterface.OnClickListener {
    final SceneImportExportActivity activity;

    ExportConfirmListener(SceneImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SceneImportExportActivity.cancelFlag.setFlag(true);
        activity.showProgress(R.string.scene_exporting_prompt);
        activity.workerThread = new Thread(new ExportRunnable(activity));
        activity.workerThread.start();
        dialog.dismiss();
    }
}
