/*
 * Completes an asynchronous speed submit started by InputCounter.submitPending, holding the today
 * record that was sent.
 */
package com.brinotro.chocolateime.util2;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

final class SubmitCallback implements ProtocolRunner.ResultCallback {
    final InputCounter.InputRecord record;

    SubmitCallback(InputCounter.InputRecord record) {
        this.record = record;
    }

    @Override
    public void onResult(int errorCode, AppException ex) {
        // Success removes the reported past days and remembers the sent count so an unchanged day
        // is not resent; failure lengthens the wait in hasPendingAfterCooldown.
        if (errorCode == 0) {
            InputCounter.clearSubmittedDays();
            InputCounter.lastSubmittedCount = this.record.count;
            InputCounter.submitFailures = 0;
        } else {
            InputCounter.submitFailures++;
        }
        // Cleared on every outcome, so the next submit can start.
        synchronized (InputCounter.SUBMIT_LOCK) {
            InputCounter.submitting = false;
        }
    }
}
