package com.brinotro.chocolateime.voice;

import com.iflytek.cloud.InitListener;

class IflytekInitListener
        implements InitListener
    {
        final IflytekVoiceProvider owner;

        IflytekInitListener(IflytekVoiceProvider paramIflytekVoiceProvider)
        {
            this.owner = paramIflytekVoiceProvider;
        }

        /**
         * The initialization status code is ignored here.
         */
        @Override
        public void onInit(int paramInt)
        {
        }
    }
