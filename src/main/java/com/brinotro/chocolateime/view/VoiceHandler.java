/*
 * Drives two looping animations of VoiceImageView through messages: what 0 advances the volume
 * frame every 250 ms and what 1 advances the rotation angle every 100 ms. Each case reschedules
 * itself through the view's handler, and every message ends by invalidating the view.
 */
package com.brinotro.chocolateime.view;

import android.os.Handler;
import android.os.Message;

class VoiceHandler extends Handler {

    final VoiceImageView view;

    VoiceHandler(VoiceImageView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The indices are static on VoiceImageView, so all views share them; each index
                // wraps to 0 after the last entry, and 4 frames give 0, 1, 2, 3, 0.
                if (VoiceImageView.frameIndex >= VoiceImageView.volumeFrames.length - 1) {
                    VoiceImageView.frameIndex = 0;
                } else {
                    VoiceImageView.frameIndex = VoiceImageView.frameIndex + 1;
                }
                view.handler.sendEmptyMessageDelayed(0, 250);
                break;
            case 1:
                if (VoiceImageView.angleIndex >= VoiceImageView.rotationAngles.length - 1) {
                    VoiceImageView.angleIndex = 0;
                } else {
                    VoiceImageView.angleIndex = VoiceImageView.angleIndex + 1;
                }
                view.handler.sendEmptyMessageDelayed(1, 100);
                break;
            default:
                break;
        }
        view.invalidate();
    }
}
