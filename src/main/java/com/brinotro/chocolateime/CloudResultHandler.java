/*
 * Turns the result message of a cloud backup or restore into a dialog, using state shared on
 * CloudBackupWorker: the cancelled flag, operation, localHint, cloudHint, progressDialog, context
 * and anchorView. A cancelled run shows nothing and only reloads data and redraws the input view.
 * Otherwise the progress dialog is closed and a CustomDialog is built whose OK button is a
 * CloudResultDismissListener. Its text is chosen by msg.what.
 */
package com.brinotro.chocolateime;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.octopusime.R;

class CloudResultHandler extends Handler {
    final CloudBackupWorker backupWorker;

    CloudResultHandler(CloudBackupWorker backupWorker) {
        this.backupWorker = backupWorker;
    }

    @Override
    public void handleMessage(Message msg) {
        // Clears the flag so a later message is handled normally, reloads data as after a restore,
        // and redraws the input view under CloudBackupWorker.LOCK; no dialog is built.
        if (this.backupWorker.cancelled) {
            this.backupWorker.cancelled = false;
            this.backupWorker.refreshAfterRestore();
            synchronized (CloudBackupWorker.LOCK) {
                if (this.backupWorker.ime.getInputView() != null) {
                    this.backupWorker.ime.getInputView().refresh();
                }
            }
            return;
        }
        String hint;
        CustomDialog waitResultDialog;
        if (this.backupWorker.progressDialog != null && this.backupWorker.progressDialog.isShowing()) {
            this.backupWorker.progressDialog.dismiss();
        }
        CustomDialog resultDialog = new CustomDialog(this.backupWorker.context);
        // Outside an activity the dialog needs the input window's token
        if (!(this.backupWorker.context instanceof Activity)) {
            Window window = resultDialog.getWindow();
            WindowManager.LayoutParams wnd = window.getAttributes();
            // The token comes from anchorView, so that view must be attached to a window when the
            // message arrives.
            wnd.token = this.backupWorker.anchorView.getWindowToken();
            wnd.type = 1003;
            window.setAttributes(wnd);
            window.addFlags(131072);
        }
        // Joins whichever hints are set, and for operation 1 appends the local backup path
        // whenever localHint is set. Example: operation 1 with both hints gives the local hint,
        // newline, cloud hint, blank line, then the path in brackets.
        if (!(this.backupWorker.localHint == null || this.backupWorker.cloudHint == null)) {
            if (this.backupWorker.operation == 1) {
                hint = this.backupWorker.localHint + "\n" + this.backupWorker.cloudHint + "\n\n" + String.format("(" + "本地备份路径：%s" + ")", new Object[]{AppSettings.localBackupDir});
            } else {
                hint = this.backupWorker.localHint + "\n" + this.backupWorker.cloudHint;
            }
        } else if (this.backupWorker.localHint != null) {
            if (this.backupWorker.operation == 1) {
                hint = this.backupWorker.localHint + "\n\n" + String.format("(" + "本地备份路径：%s" + ")", new Object[]{AppSettings.localBackupDir});
            } else {
                hint = this.backupWorker.localHint;
            }
        } else if (this.backupWorker.cloudHint != null) {
            hint = this.backupWorker.cloudHint;
        } else {
            hint = this.backupWorker.localHint + "\n" + this.backupWorker.cloudHint;
        }
        // Operation 2 sets the restore message; any other operation sets the backup message.
        if (this.backupWorker.operation == 2) {
            waitResultDialog = resultDialog;
            resultDialog.setMessage(this.backupWorker.context.getString(R.string.cloud_restore));
        } else {
            waitResultDialog = resultDialog;
            resultDialog.setMessage(this.backupWorker.context.getString(R.string.cloud_backup));
        }
        resultDialog.setPositiveButton(this.backupWorker.context.getString(R.string.ok), new CloudResultDismissListener(this));
        // What -1 returns with no dialog shown; 0 to 5 and any unlisted code show the hint, 6
        // reports a missing restore file and 7 logs and shows a timeout.
        switch (msg.what) {
            case -1:
                return;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                waitResultDialog.showMessage(hint);
                // Code 1 also reloads data and redraws the input view, under the same lock as the
                // cancel path.
                if (msg.what == 1) {
                    this.backupWorker.refreshAfterRestore();
                    synchronized (CloudBackupWorker.LOCK) {
                        if (this.backupWorker.ime.getInputView() != null) {
                            this.backupWorker.ime.getInputView().refresh();
                            break;
                        }
                    }
                }
                break;
            case 6:
                // With a local hint the text names AppSettings.localBackupDir; otherwise a generic
                // missing-file string is shown.
                if (this.backupWorker.localHint != null) {
                    waitResultDialog.showMessage(String.format(this.backupWorker.context.getString(R.string.not_exist_restored_file), new Object[]{AppSettings.localBackupDir}));
                    break;
                } else {
                    waitResultDialog.showMessage(this.backupWorker.context.getString(R.string.restore_file_not_exists));
                    break;
                }
            case 7:
                Logger.error("cloud error", "TIME_OUT");
                waitResultDialog.showMessage(this.backupWorker.context.getString(R.string.time_out));
                break;
            default:
                waitResultDialog.showMessage(hint);
                break;
        }
        waitResultDialog.show();
        super.handleMessage(msg);
    }
}
