/*
 * Reset button for the host popup. It calls ShopRequest.resetBaseUrl, shows the resulting url as
 * the host item's summary, saves it as the engineering host setting and closes the popup.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.net.request.ShopRequest;
import com.brinotro.chocolateime.util2.AppSettings;

class ProxyResetClickListener implements View.OnClickListener {
        ProxyResetClickListener(EngineeringModeActivity.LairHostPopup l, EngineeringModeActivity engineeringModeActivity) {
            this.dialog = l;
            this.activity = engineeringModeActivity;
        }
        public void onClick(View v) {
            ShopRequest.resetBaseUrl();
            // Both the summary and the stored setting read getCurrentBaseUrl after the reset, so
            // the two show the same url.
            dialog.outer.lairHostItem.setSummary(ShopRequest.getCurrentBaseUrl());
            AppSettings.setEngineeringLairHost(ShopRequest.getCurrentBaseUrl());
            dialog.dismiss();
        }

        final EngineeringModeActivity.LairHostPopup dialog;
        final EngineeringModeActivity activity;
    }
