/*
 * Click handler that closes the activity's share dialog only when it exists and is showing, so
 * later clicks do nothing.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

    class HelpDismissClickListener implements View.OnClickListener {

        final UserHelpActivity activity;

        HelpDismissClickListener(UserHelpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.shareDialog != null && activity.shareDialog.isShowing())
                activity.shareDialog.dismiss();
        }
    }
