/*
 * Click handler whose onClick does nothing. The popup and activity it stores are not read, so a
 * click on its view has no effect.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class ProxyNoopClickListener implements View.OnClickListener {
        ProxyNoopClickListener(EngineeringModeActivity.LairHostPopup l, EngineeringModeActivity engineeringModeActivity) {
            this.dialog = l;
            this.activity = engineeringModeActivity;
        }
        public void onClick(View v) {}
        final EngineeringModeActivity.LairHostPopup dialog;
        final EngineeringModeActivity activity;
    }
