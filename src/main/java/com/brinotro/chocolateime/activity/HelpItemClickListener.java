/*
 * Handles a list item tap: passes the position to createProgressDialog, then dismisses
 * shareDialog, which must be non-null at that point.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.AdapterView;

    class HelpItemClickListener implements AdapterView.OnItemClickListener {

        final UserHelpActivity activity;

        HelpItemClickListener(UserHelpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.createProgressDialog(position);
            activity.shareDialog.dismiss();
        }
    }
