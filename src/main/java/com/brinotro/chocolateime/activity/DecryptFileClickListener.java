/*
 * Item-click handler for the file list dialog. The clicked index picks a name from the fragment's
 * fileNames array, and that name is passed to the activity's decryptLogFile. A
 * FileNotFoundException only prints its stack trace.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

import java.io.FileNotFoundException;

class DecryptFileClickListener implements DialogInterface.OnClickListener {

        DecryptFileClickListener(DecryptActivity.ListDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                fragment.activity.decryptLogFile(fragment.fileNames[which]);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        final DecryptActivity.ListDialogFragment fragment;
    }
