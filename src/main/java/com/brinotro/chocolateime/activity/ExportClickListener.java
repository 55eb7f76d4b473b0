/*
 * Starts the export flow when clicked. A set cancelFlag means an export is already running
 * (ExportConfirmListener sets it and ExportResultListener clears it), so a second click only shows
 * a toast. Otherwise the export callback is prepared before the confirmation is shown.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class ExportClickListener implements View.OnClickListener {
    final SceneImportExportActivity activity;

    ExportClickListener(SceneImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SceneImportExportActivity.cancelFlag.getFlag()) {
            UiUtils.showToastBottom(activity.context, activity.resources.getString(R.string.has_scene_exporting), Toast.LENGTH_SHORT);
        } else {
            activity.initExportCallback();
            activity.showExportConfirm();
        }
    }
}
