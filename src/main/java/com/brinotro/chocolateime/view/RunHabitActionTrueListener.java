package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class RunHabitActionTrueListener implements DialogInterface.OnClickListener {
    final SettingDialogs owner;

    RunHabitActionTrueListener(SettingDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Button handler; its counterpart passes false to runHabitAction.
        owner.runHabitAction(true);
    }
}
