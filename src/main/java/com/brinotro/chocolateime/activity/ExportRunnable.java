/*
 * Worker-thread step that passes the import and export directories to addToMediaScanner, hides the
 * progress view, and posts message 2 to stepHandler for the next step.
 */
package com.brinotro.chocolateime.activity;

import java.io.File;

class ExportRunnable implements Runnable {
    final SceneImportExportActivity activity;

    ExportRunnable(SceneImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.addToMediaScanner(new File(activity.importDir));
        activity.addToMediaScanner(new File(activity.exportDir));
        activity.dismissProgress();
        activity.stepHandler.sendEmptyMessage(2);
    }
}
