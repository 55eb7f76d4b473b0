/*
 * Turns the recognition client's callbacks into BaiduVoiceEngine state. Status changes and errors
 * update the engine's speaking flag and errorCount, cancel its pending timeout messages 3 and 20,
 * and forward numeric codes through sendCode. Status changes are ignored while the engine is
 * inactive. onError always clears speaking and both timeouts, but sends codes only while active.
 */
package com.brinotro.chocolateime.voice;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.brinotro.chocolateime.util.FileLogger;

class VoiceStatusListener implements VoiceRecognitionClient.VoiceClientStatusChangeListener
{
    final BaiduVoiceEngine     engine;

    VoiceStatusListener(BaiduVoiceEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public void onClientStatusChange(int status, Object obj)
    {
        // 录音状态变化
        if (this.engine.isActive())
        {
            FileLogger.logVerbose(BaiduVoiceEngine.TAG, "onClientStatusChange arg0 = " + status);
            switch (status)
            {
                // Speech has begun: the start timeout (message 3) is dropped, code 2 is sent, and
                // the level poller is restarted 50 ms later.
                case 0 :
                    this.engine.speaking = true;
                    this.engine.cancelMessages(3);
                    this.engine.sendCode(2);
                    this.engine.handler.removeCallbacks(this.engine.levelPoller);
                    this.engine.handler.postDelayed(this.engine.levelPoller, 50L);
                    break;
                // Arms message 20 for 5000 ms; status 5 cancels it, so it fires only if no result
                // arrives within that time.
                case 4 :
                    this.engine.speaking = false;
                    this.engine.sendCode(6);
                    FileLogger.logVerbose(BaiduVoiceEngine.TAG, "CLIENT_STATUS_SPEECH_END");
                    this.engine.handler.sendMessageDelayed(this.engine.handler.obtainMessage(20), 5000);
                    break;
                // handleResult also resets errorCount and posts message 7 or 13.
                case 5 :
                    this.engine.cancelMessages(20);
                    this.engine.handleResult(obj);
                    this.engine.speaking = false;
                    break;
                case 61440 :
                    this.engine.speaking = false;
                    break;
                default :
                    break;
            }
        }
    }

    // 识别出错：按错误类型和错误码发送对应的状态码
    @Override
    public void onError(int errorType, int errorCode)
    {
        this.engine.speaking = false;
        this.engine.cancelMessages(3);
        this.engine.cancelMessages(20);
        if (this.engine.isActive())
        {
            FileLogger.logVerbose(BaiduVoiceEngine.TAG, "onError arg0 = " + errorType);
            // errorCount tracks consecutive 131074 errors under type 131072; any other code resets
            // it first. Three in a row send codes 13, 13 and then 12. Code 131074 under another
            // type neither resets nor increments the count.
            if (errorCode != 131074)
            {
                this.engine.errorCount = 0;
            }
            switch (errorType)
            {
                case 131072 :
                    switch (errorCode)
                    {
                        case 131074 :
                            this.engine.errorCount++;
                            if (this.engine.errorCount >= 3)
                            {
                                this.engine.sendCode(12);
                            }
                            else
                            {
                                this.engine.sendCode(13);
                            }
                            break;
                        default :
                            this.engine.sendCode(14);
                    }
                    break;
                case 196608 :
                    this.engine.sendCode(12);
                    break;
                // Codes 262145 and 262146 send 3, 262147 sends 9, and any other code of this type
                // sends 10.
                case 262144 :
                    switch (errorCode)
                    {
                        case 262145 :
                        case 262146 :
                            this.engine.sendCode(3);
                            break;
                        case 262147 :
                            this.engine.sendCode(9);
                            break;
                        default :
                            this.engine.sendCode(10);
                            break;
                    }
                    break;
                case 327680 :
                    this.engine.sendCode(11);
                    break;
                default :
                    this.engine.sendCode(13);
                    break;
            }
        }
    }

    @Override
    public void onNetworkStatusChange(int networkStatus, Object data)
    {
    }
}
