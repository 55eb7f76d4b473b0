/*
 * Counts taps on an AboutActivity view in static fields of that class. The first tap of a sequence
 * schedules a ResetClickCountTask on a Timer 2000 ms later. A fifth tap shows a dialog whose OK
 * button goes to RestartHandlerListener and whose Cancel button goes to GeekDialogDismissListener.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.octopusime.R;

import java.util.Timer;

class EasterEggClickListener implements View.OnClickListener {
    final AboutActivity aboutActivity;

    EasterEggClickListener(AboutActivity activity) {
        this.aboutActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AboutActivity.clickCount == 4) {
            // the fifth tap before the timer resets the count asks whether to dump the heap
            CustomDialog dialog = new CustomDialog(aboutActivity);
            dialog.setMessage("提示");
            dialog.showMessage("是否生成HPROF文件？");
            dialog.setPositiveButton(R.string.ok, new RestartHandlerListener(this));
            dialog.setNegativeButton(R.string.cancel, new GeekDialogDismissListener(this));
            dialog.show();
            // Resets the shared state so the next tap begins a new sequence. The timer is
            // cancelled, purged and dropped, and the next first tap creates a new one.
            AboutActivity.easterEggUnlocked = false;
            AboutActivity.clickCount = 0;
            aboutActivity.resetTimer.cancel();
            aboutActivity.resetTimer.purge();
            aboutActivity.resetTimer = null;
        } else {
            // Only the first tap arms the timer, and it cancels any earlier task. While
            // easterEggUnlocked is true, no timer is armed.
            if (AboutActivity.clickCount == 0 && !AboutActivity.easterEggUnlocked) {
                if (aboutActivity.resetTask != null) {
                    aboutActivity.resetTask.cancel();
                }

                aboutActivity.resetTask = aboutActivity.new ResetClickCountTask();

                if (aboutActivity.resetTimer == null) {
                    aboutActivity.resetTimer = new Timer();
                }

                aboutActivity.resetTimer.schedule(aboutActivity.resetTask, 2000L);
            }

            AboutActivity.clickCount++;
        }
    }
}
