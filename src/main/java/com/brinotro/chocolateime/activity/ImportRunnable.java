/*
 * Unzips the chosen import file in two passes: entries whose names contain ".Octopus" go to the
 * external storage root, and entries containing the package name go beside the package folder.
 * Both passes always run. Success is toasted, and message 3 is posted to stepHandler, only when
 * both passes succeed; otherwise a failure toast is shown.
 */
package com.brinotro.chocolateime.activity;

import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.util2.ZipUtils;
import com.brinotro.octopusime.R;

import java.io.File;

class ImportRunnable implements Runnable {
    final SceneImportExportActivity activity;

    ImportRunnable(SceneImportExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean ok = ZipUtils.unzipEntriesContaining(new File(activity.importFileName), ".Octopus", StoragePaths.getExternalRootPath());
        String pkg = ChocolateIME.appContext.getPackageName();
        // Package entries go to the directory that holds the package folder
        boolean ok2 = ZipUtils.unzipEntriesContaining(new File(activity.importFileName), pkg, activity.exportDir.substring(0, activity.exportDir.length() - pkg.length() - 1));
        if (ok && ok2) {
            UiUtils.showToastBottom(activity.context, activity.resources.getString(R.string.file_import_success), Toast.LENGTH_SHORT);
            activity.stepHandler.sendEmptyMessage(3);
        } else {
            UiUtils.showToastBottom(activity.context, activity.resources.getString(R.string.file_import_failure), Toast.LENGTH_SHORT);
        }
    }
}
