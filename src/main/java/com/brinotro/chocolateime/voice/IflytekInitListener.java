/*
 * Receives the iFlytek SDK's initialisation callback for an IflytekVoiceProvider; onInit has an
 * empty body, so the result code goes unused.
 */
package com.brinotro.chocolateime.voice;

import com.iflytek.cloud.InitListener;

class IflytekInitListener
        implements InitListener
    {
        final IflytekVoiceProvider owner;

        IflytekInitListener(IflytekVoiceProvider owner)
        {
            this.owner = owner;
        }

        @Override
        public void onInit(int code)
        {
        }
    }
