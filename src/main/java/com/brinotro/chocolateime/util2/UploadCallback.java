/*
 * Completes an asynchronous quest upload started by InputCounter.uploadAsync by passing the result
 * to InputCounter.onUploadResult.
 */
package com.brinotro.chocolateime.util2;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.QuestRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

final class UploadCallback implements ProtocolRunner.ResultCallback {
    final QuestRequest task;
    /**
     * Count sent with the request; onUploadResult restores it to today's counter if the request
     * fails.
     */
    final int startCount;

    UploadCallback(QuestRequest task, int startCount) {
        this.task = task;
        this.startCount = startCount;
    }

    @Override
    public void onResult(int errorCode, AppException ex) {
        InputCounter.onUploadResult(this.task, this.startCount, errorCode, ex);
        // Released after the result is applied, for success and failure alike.
        synchronized (InputCounter.UPLOAD_LOCK) {
            InputCounter.uploading = false;
        }
    }
}
