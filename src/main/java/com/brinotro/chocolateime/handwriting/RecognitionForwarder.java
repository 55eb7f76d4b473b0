/*
 * Forwards a recognition result to the board's UI thread. It posts message 1 to uiHandler with the
 * result code in arg1 and arg2 and the candidates as obj; UiHandler passes these to showResult.
 */
package com.brinotro.chocolateime.handwriting;

import java.util.List;

class RecognitionForwarder implements HandwritingEngine.Callback
{
    final ThreadHandler handler;
    
    RecognitionForwarder(ThreadHandler threadHandler)
    {
        handler = threadHandler;
    }
    
    /** 后台线程结果回调 */
    @Override
    public void onRecognized(int resultCode, List<CharSequence> candidates)
    {
        handler.owner.uiHandler.sendMessage(handler.owner.uiHandler.obtainMessage(1, resultCode,
                resultCode, candidates));
    }
}
