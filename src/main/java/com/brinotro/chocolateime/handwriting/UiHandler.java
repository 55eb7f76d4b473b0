/*
 * Handles the board's UI-thread side of recognition. Message 0, the pen-up timer, clears the
 * drawing and queues one recognize request on the recognition thread, first removing any already
 * queued. Message 1 hands the result code and candidate list to showResult. Without a recognition
 * thread, message 0 only clears.
 */
package com.brinotro.chocolateime.handwriting;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class UiHandler extends Handler {
    final HandwritingBoard owner;

    UiHandler(HandwritingBoard handwritingBoard)
    {
        owner = handwritingBoard;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0: // 清除笔迹
            owner.clearGesture(); // 启动识别
            if (owner.recognitionHandler != null)
            {
                owner.recognitionHandler.removeMessages(2);
                owner.recognitionHandler.sendEmptyMessage(2);
            }
            break;
        case 1: { // 广播识别结果
            int resultCode = msg.arg1;
            @SuppressWarnings("unchecked")
            List<CharSequence> words = (List<CharSequence>) msg.obj;
            owner.showResult(resultCode, words);
            break;
        }

        }
    }
}
