/*
 * Handles taps in the file browser. A missing entry shows an error toast. A directory replaces the
 * list with its contents and refreshes the adapter. A regular file finishes the activity with
 * RESULT_OK and its absolute path under the extra "fileName". The activity's parentDir and
 * rootPath fields carry navigation state between taps.
 */
package com.brinotro.chocolateime.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.io.File;

class FileBrowseItemClickListener
            implements AdapterView.OnItemClickListener {

        FileBrowseItemClickListener(FileBrowseActivity activity) {
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
            File file = activity.files.get(pos);
            if (file == null || !file.exists()) {
                UiUtils.showToastBottom(activity.context, activity.resources
                        .getString(R.string.browse_file_error),
                        Toast.LENGTH_SHORT);
                return;
            }
            // With no parentDir, the tapped entry's path plus a separator becomes rootPath. The
            // row-1 check below compares parentDir against rootPath.
            if (activity.parentDir == null) {
                activity.rootPath = file.getAbsolutePath() + File.separator;
            }
            if (file.isDirectory()) {
                // Row 0, or row 1 when parentDir's path is shorter than rootPath without its
                // trailing separator, goes upward: the list is rebuilt with true and parentDir is
                // cleared. Any other directory is listed with false, and row 1 of the new list
                // becomes parentDir.
                if (pos == 0 && activity.parentDir != null) {
                    // navigate back up
                    activity.files = activity.listFiles(file, true);
                    activity.parentDir = null;
                } else if (pos == 1 && activity.parentDir != null
                        && activity.parentDir.getAbsolutePath().length() < activity.rootPath
                        .length() - 1) {
                    // navigate back up
                    activity.files = activity.listFiles(file, true);
                    activity.parentDir = null;
                } else {
                    activity.files = activity.listFiles(file, false);
                    activity.parentDir = activity.files.get(1);
                }
                activity.adapter.setFiles(activity.files);
                activity.adapter.notifyDataSetChanged();
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("fileName", file.getAbsolutePath());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

        final FileBrowseActivity activity;
    }
