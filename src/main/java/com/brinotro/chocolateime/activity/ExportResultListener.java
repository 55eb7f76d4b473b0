/*
 * Receives the end of an export. It clears the shared busy flag so a new export can start, closes
 * any open dialog and the progress view, and reports success or failure with a short toast.
 */
package com.brinotro.chocolateime.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.io.File;

class ExportResultListener implements SceneImportExportActivity.ResultCallback {
    final SceneImportExportActivity activity;

    ExportResultListener(SceneImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean ok) {
        SceneImportExportActivity.cancelFlag.setFlag(false);
        if(activity.dialog!=null && activity.dialog.isShowing()){
            activity.dialog.dismiss();
        }
        activity.dismissProgress();
        if (ok) {
            UiUtils.showToastBottom(activity.context, activity.resources.getString(R.string.scene_exporting_success), Toast.LENGTH_SHORT);
        } else {
            UiUtils.showToastBottom(activity.context, activity.resources.getString(R.string.scene_exporting_failure), Toast.LENGTH_SHORT);
            // On failure the output at exportPath is deleted recursively. This step is skipped
            // when exportPath is null or empty, so no File is ever built from an empty path.
            if (!TextUtils.isEmpty(SceneImportExportActivity.exportPath))
                FileUtils.deleteRecursively(new File(SceneImportExportActivity.exportPath));
        }
    }
}
