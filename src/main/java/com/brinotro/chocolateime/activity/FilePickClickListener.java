/*
 * Opens FileBrowseActivity when clicked, passing the export directory as the "filepath" extra. The
 * pick comes back to the activity's result handling under REQUEST_IMPORT.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.view.View;

class FilePickClickListener implements View.OnClickListener {
    final SceneImportExportActivity activity;

    FilePickClickListener(SceneImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FileBrowseActivity.class);
        intent.putExtra("filepath", activity.getExportDir());
        activity.startActivityForResult(intent, SceneImportExportActivity.REQUEST_IMPORT);
    }
}
