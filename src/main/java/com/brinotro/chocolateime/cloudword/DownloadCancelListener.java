/*
 * Cancel-button listener for the download progress dialog: it marks the manager as cancelled,
 * interrupts the worker thread and removes the partly written scene file.
 */
package com.brinotro.chocolateime.cloudword;

import android.content.DialogInterface;

import java.io.File;

class DownloadCancelListener implements DialogInterface.OnClickListener {

    final SceneWordManager parent;

    final Thread thread;

    DownloadCancelListener(SceneWordManager parent, Thread t) {
        this.parent = parent;
        this.thread = t;
    }

    // 取消下载
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// Set first, because ProgressHandler checks this flag and shows no result dialog after the
    	// user cancelled.
    	parent.cancelled = true;
        if ((thread != null) && thread.isAlive()) {
        	thread.interrupt();
            // The file is removed only when the thread is still running; a finished download keeps
            // its file so it can be imported.
            if (parent.downloadPath != null && parent.downloadPath.length() > 0) {
                File f = new File(parent.downloadPath);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
        dialog.dismiss();
    }

}
