/*
 * Runs on the recognition thread. Message 2, sent when the pen-up timer fires, sets the language
 * to 1 and starts recognition, and a RecognitionForwarder carries the result back to the board's
 * UI handler. Other messages are ignored.
 */
package com.brinotro.chocolateime.handwriting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ThreadHandler extends Handler
{
    final HandwritingBoard owner;

    ThreadHandler(HandwritingBoard handwritingboard, Looper looper)
    {
        super(looper);
        owner = handwritingboard;
    }

    @Override
    public void handleMessage(Message m)
    {
        super.handleMessage(m);
        switch(m.what)
        {
            default:
                break;
                
            case 2:       
                //设置识别语言
                HandwritingManager.getInstance().setLanguage(1);
                HandwritingManager.getInstance().recognize(new RecognitionForwarder(this));
                return;
        }
    }
}
