/*
 * Cancel button handler for the engineering host popup. It closes the popup without changing
 * ShopRequest's base url or the stored setting. The activity field goes unread.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class ProxyCancelClickListener implements View.OnClickListener {
        ProxyCancelClickListener(EngineeringModeActivity.LairHostPopup l, EngineeringModeActivity engineeringModeActivity) {
            this.dialog = l;
            this.activity = engineeringModeActivity;
        }
        public void onClick(View v) { dialog.dismiss(); }
        final EngineeringModeActivity.LairHostPopup dialog;
        final EngineeringModeActivity activity;
    }
