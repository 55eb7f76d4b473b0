/*
 * Timeout for HwCloudRecognizer. When message 0 fires first, it resets the recognizer, which
 * cancels the task and clears the list, then calls back with code 0 and that empty list.
 */
package com.brinotro.chocolateime.handwriting;

import android.os.Handler;
import android.os.Message;

class RecognizeHandler extends Handler
{
    final HwCloudRecognizer owner;
    RecognizeHandler(HwCloudRecognizer cloudRecognizer)
    {
        owner = cloudRecognizer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: // 广播识别结果
            owner.resetCloudManager();
            if (owner.callback != null) {
                owner.callback.onRecognized(0, owner.getCandidates());
            }
            break;
        }
    }
}
