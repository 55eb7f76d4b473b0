/*
 * Once-per-second tick that reposts itself on the activity's handler only while the activity is
 * resumed, so the loop stops when it is not.
 */
package com.brinotro.chocolateime.activity;

class LairLotteryCountdownRunnable implements Runnable {
    final LairLotteryDetailActivity activity;

    LairLotteryCountdownRunnable(LairLotteryDetailActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if(this.activity.isResumed()) {
            // Before start or after time is up it only redraws the remaining time text; otherwise
            // it refreshes the full status.
            if(this.activity.timeUp || !this.activity.hasStarted()) {
                this.activity.timeText.setText(this.activity.formatRemainingTime());
                this.activity.handler.postDelayed(this, 1000L);
                return;
            }

            this.activity.updateStatus();
            this.activity.handler.postDelayed(this, 1000L);
        }

    }
}
