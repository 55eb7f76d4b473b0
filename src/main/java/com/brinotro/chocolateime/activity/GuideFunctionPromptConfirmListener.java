/*
 * Decline button of the network prompt: it unchecks the box, keeps the prompt pending and records
 * that the user opted out.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.brinotro.chocolateime.util2.AppSettings;

class GuideFunctionPromptConfirmListener implements DialogInterface.OnClickListener {

    final GuideFunctionActivity activity;
    final CheckBox checkBox;

    GuideFunctionPromptConfirmListener(GuideFunctionActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        checkBox.setChecked(false);
        // Setting this flag to true asks for the net connection prompt to appear again.
        AppSettings.putBoolean("need_guide_function_net_con_prompt", true);
        // The box was just unchecked, so false is what gets stored.
        boolean needCheck = checkBox.isChecked();
        AppSettings.setUserExpImprovePlans(needCheck);
        dialogInterface.dismiss();
    }
}
