/*
 * Status callback that forwards each report to the candidate view's handler as a message. The view
 * therefore reacts on the handler's thread rather than the caller's.
 */
package com.brinotro.chocolateime;

import android.os.Message;

import com.brinotro.chocolateime.cloudword.StatusListener;

class HandwritingResultListener implements StatusListener {
    final CandidateView candidateView;

    HandwritingResultListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onStatus(int status, int downloadedSize, String[] downloadedLangs) {
        // Status 4098 maps to message 15 with no arguments, and 4097 maps to message 17 carrying
        // downloadedSize. Any other status maps to message 18 carrying the status, after which the
        // download dialog is closed if it exists. downloadedLangs is never read.
        if (status == 4098) {
            candidateView.handler.sendMessage(candidateView.handler.obtainMessage(15));
        } else if (status == 4097) {
            Message msg = candidateView.handler.obtainMessage(17);
            msg.arg1 = downloadedSize;
            candidateView.handler.sendMessage(msg);
        } else {
            Message msg = candidateView.handler.obtainMessage(18);
            msg.arg1 = status;
            candidateView.handler.sendMessage(msg);
            if (candidateView.downloadDialog != null) {
                candidateView.downloadDialog.dismiss();
            }
        }
    }
}
