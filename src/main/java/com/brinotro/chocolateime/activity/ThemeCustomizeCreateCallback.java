/*
 * Completion callback for building a custom theme. It first closes the progress dialog, whatever
 * the outcome. Then, only if the activity is still resumed, it returns the new theme's name to the
 * caller on success or reports a failure.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;

import com.brinotro.chocolateime.theme2.ThemeExporter.ThemeBuilderTask;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.UiUtils;

class ThemeCustomizeCreateCallback implements ProtocolRunner.ResultCallback {
    final ThemeCustomizeActivity activity;
    final ThemeBuilderTask theme;

    ThemeCustomizeCreateCallback(ThemeCustomizeActivity activity, ThemeBuilderTask theme) {
        this.activity = activity;
        this.theme = theme;
    }

    @Override
    public void onResult(int code, AppException ex) {
        if (this.activity.progressDialog2 != null && this.activity.progressDialog2.isShowing()) {
            this.activity.progressDialog2.dismiss();
        }
        if (this.activity.isActivityResumed()) {
            // Code 0 means success and code 50000 is ignored silently. Any other code shows a
            // failure toast and prints the exception's stack trace.
            if (code == 0) {
                Intent intent = new Intent();
                intent.putExtra("theme.signature", this.theme.getThemeName());
                // -1 is Activity.RESULT_OK.
                this.activity.setResult(-1, intent);
                // finish(), not finishWithResult(), which would report a cancel instead.
                this.activity.finish();
            } else if (code != 50000) {
                UiUtils.showToastBottom(this.activity, "创建失败", 0);
                ex.printStackTrace();
            }
        }
    }
}
