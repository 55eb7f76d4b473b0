/*
 * Confirm button of the network prompt: it turns networking on and records the user's consent.
 * Turning networking on happens before the checkbox and settings are updated.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.AppSettings;

class GuideFunctionEnableListener implements DialogInterface.OnClickListener {

    final GuideFunctionActivity activity;
    final CheckBox checkBox;

    GuideFunctionEnableListener(GuideFunctionActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        LatinIME.setNetworkEnabled(true);
        checkBox.setChecked(true);
        // The checkbox was just set to true, so this stores true.
        AppSettings.setUserExpImprovePlans(checkBox.isChecked());
        // Clearing this flag stops the net connection prompt from being requested again.
        AppSettings.putBoolean("need_guide_function_net_con_prompt", false);
        // The dialog closes only after every setting is written.
        dialogInterface.dismiss();
    }
}
