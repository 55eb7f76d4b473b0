/*
 * Handles a color-change callback for a candidate view. It closes any install dialog, then posts
 * message 16 to the view's handler after 10 ms.
 */
package com.brinotro.chocolateime;

import android.os.Message;

import com.brinotro.chocolateime.handwriting.SinoHwrRecognizer;
import com.brinotro.chocolateime.util2.ColorChangeListener;

class CandidateCallbackListener implements ColorChangeListener {
    final CandidateView candidateView;

    CandidateCallbackListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onColorChanged(int color) {
        // A color of zero posts message 16 with the default arg1. Any other value first switches
        // handwriting data to DATA_PATH_MULTI and then posts 16 with arg1 set to -1.
        if (color == 0) {
            if (candidateView.installDialog != null) {
                candidateView.installDialog.dismiss();
            }
            candidateView.handler.sendMessageDelayed(candidateView.handler.obtainMessage(16), 10L);
        } else {
            if (candidateView.installDialog != null) {
                candidateView.installDialog.dismiss();
            }
            candidateView.setHandwritingDataPath(SinoHwrRecognizer.DATA_PATH_MULTI);
            Message msg = candidateView.handler.obtainMessage(16);
            msg.arg1 = -1;
            candidateView.handler.sendMessageDelayed(msg, 10L);
        }
    }
}
