/*
 * Maps the Unisay dialog's recording, volume and error callbacks for its UnisayVoiceProvider onto
 * the provider's what-codes, sharing its consecutiveErrors counter and handler. Recording begin
 * cancels the 3-second start timeout, recording end arms the 5-second message 20 timeout, and
 * errors cancel both. Codes are sent only while the provider is active.
 */
package com.brinotro.chocolateime.voice;

import com.brinotro.chocolateime.util.NetworkState;
import com.ztspeech.recognizer.interf.NewRecognizerViewListenerInterface;

import java.util.Calendar;

class UnisayViewListener
        implements NewRecognizerViewListenerInterface
    {
        final UnisayVoiceProvider owner;

        UnisayViewListener(UnisayVoiceProvider owner)
        {
            this.owner = owner;
        }

        @Override
        public void onRecognizerError(int code)
        {
            // Only -2 keeps the streak. -1 zeroes it and then counts to 1, so a lone -1 always
            // yields 13, while -2, -2, -2 on a connected network yields 13, 13, 12.
            if (code != -2)
                this.owner.consecutiveErrors = 0;

            this.owner.cancelMessages(3);
            this.owner.cancelMessages(20);

            if (this.owner.isActive())
                switch (code)
                {
                    case -2:
                    case -1:
                        // Without a connection the error is reported as code 10 and the streak is
                        // left unchanged.
                        if (!NetworkState.isConnected())
                        {
                            this.owner.sendCode(10);
                        }
                        else
                        {
                            // repeated errors escalate to code 12 from the third one on
                            this.owner.consecutiveErrors = this.owner.consecutiveErrors + 1;
                            if (this.owner.consecutiveErrors >= 3)
                                this.owner.sendCode(12);
                            else
                                this.owner.sendCode(13);
                        }
                        break;
                    case -3:
                        this.owner.sendCode(3);
                        break;
                    default:
                        this.owner.sendCode(10);
                }
        }

        @Override
        public void onRecordBegin()
        {
            // Capture has started, so the start timeout from startListening no longer applies.
            this.owner.cancelMessages(3);

            if (this.owner.isActive())
                this.owner.sendCode(2);
        }

        @Override
        public void onRecordEnd()
        {
            if (this.owner.isActive())
            {
                this.owner.sendCode(6);
                this.owner.handler.sendMessageDelayed(this.owner.handler.obtainMessage(20), 5000L);
            }
        }

        @Override
        public void onRecorderError(int code)
        {
            // Any recorder failure reports code 12 straight away.
            this.owner.handler.removeMessages(3);

            if (this.owner.isActive())
                this.owner.sendCode(12);
        }

        @Override
        public void onVoiceValue(int value)
        {
            long millis = Calendar.getInstance().getTimeInMillis();

            // Takes the same throttled volume path as the iFlytek listener: shouldProcess gates
            // the update, and arg1 of message 8 carries the smoothed level.
            if (this.owner.shouldProcess(millis)) {
                if (this.owner.isActive()) {
                    this.owner.sendMessage(this.owner.handler.obtainMessage(8,
                            VoiceWaveform.getInstance().smoothValue(value), 0));
                }
            }
        }

        @Override
        public void onWaitBegin()
        {
            // Sends the same code 6 that onRecordEnd sends.
            if (this.owner.isActive()) {
                this.owner.sendCode(6);
            }
        }

        @Override
        public void setListView(String[] items)
        {
        }

        @Override
        public void onWaitEnd()
        {
        }
    }
