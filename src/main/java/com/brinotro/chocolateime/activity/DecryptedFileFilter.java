/*
 * Filename filter that accepts every name not ending in "_dec" and rejects those that do. The
 * directory argument is ignored.
 */
package com.brinotro.chocolateime.activity;

import java.io.File;
import java.io.FilenameFilter;

class DecryptedFileFilter implements FilenameFilter {

        DecryptedFileFilter(DecryptActivity.ListDialogFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return !filename.endsWith("_dec");
        }

        final DecryptActivity.ListDialogFragment fragment;
    }
