package com.brinotro.chocolateime.activity;

import android.view.View;

/**
 * Shows the file list dialog and replaces any copy already shown.
 */
class ShowFilesClickListener implements View.OnClickListener {

        final DecryptActivity activity;

        ShowFilesClickListener(DecryptActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            DecryptActivity.ListDialogFragment d = (DecryptActivity.ListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("files");
            // An existing "files" fragment is removed first, so only one list is shown under that
            // tag.
            if (d != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(d).commit();
            }

            d = DecryptActivity.ListDialogFragment.newInstance();
            d.setActivity(activity);
            // The same "files" tag is used, so the next click can find this instance.
            d.show(activity.getSupportFragmentManager(), "files");
        }

    }
