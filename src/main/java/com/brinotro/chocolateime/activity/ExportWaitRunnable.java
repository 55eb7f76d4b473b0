/*
 * Runnable that calls exportScene with whatever callback is currently stored in exportCallback.
 */
package com.brinotro.chocolateime.activity;

class ExportWaitRunnable implements Runnable {
    final SceneImportExportActivity activity;

    ExportWaitRunnable(SceneImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exportScene(activity.exportCallback);
    }
}
