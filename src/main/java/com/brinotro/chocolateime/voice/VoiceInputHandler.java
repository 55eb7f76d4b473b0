/*
 * Runs VoiceInput's deferred starts on the handler's thread. Message 0 calls startListening on
 * whatever engine VoiceInput holds when the message is handled, not when it was posted; other
 * codes are ignored.
 */
package com.brinotro.chocolateime.voice;

import android.os.Handler;
import android.os.Message;

class VoiceInputHandler extends Handler
{
    final VoiceInput   voiceInput;

    VoiceInputHandler(VoiceInput voiceInput)
    {
        this.voiceInput = voiceInput;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                if (voiceInput.engine != null)
                {
                    voiceInput.engine.startListening();
                }
                break;
        }
    }
}
