/*
 * Click handler whose only action is asking the owning GeekActivity to show its recovery
 * confirmation.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class GeekClickListener implements View.OnClickListener {
        GeekClickListener(GeekActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showRecoveryConfirm();
        }

        final GeekActivity activity;
    }
