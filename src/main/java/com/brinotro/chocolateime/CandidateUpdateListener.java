/*
 * Relays voice recognition status updates into the keyboard. It drives the shared waveform,
 * repaints the candidate view and commits any recognized text after resetting the current input.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.voice.VoiceRecognitionBase;
import com.brinotro.chocolateime.voice.VoiceWaveform;

class CandidateUpdateListener implements VoiceRecognitionBase.StatusCallback {
    final LatinIME ime;

    CandidateUpdateListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onStatusChanged(int status, int percent, String text) {
        // Only status 3 passes percent to the waveform as its level; every other status resets the
        // waveform.
        if (status == 3) {
            VoiceWaveform.getInstance().updateLevel(percent);
        } else {
            VoiceWaveform.getInstance().reset();
        }

        if (ime.candidateView != null) {
            ime.candidateView.invalidate();
        }
        if (text != null) {
            ime.resetInput();
            ime.commitText((CharSequence) text);
        }
    }
}
