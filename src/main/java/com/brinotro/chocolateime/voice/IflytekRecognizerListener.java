/*
 * Turns the iFlytek recognizer's callbacks into what-codes for its IflytekVoiceProvider, and reads
 * and writes the provider's resultText, consecutiveErrors and handler directly. A session runs
 * onBeginOfSpeech, then onVolumeChanged updates, then onEndOfSpeech and one or more onResult
 * calls, and onError can end it at any point. Each callback cancels the pending timeout messages
 * that its event makes moot. Apart from onEndOfSpeech's code 6, codes reach the handler only while
 * the provider is active, so callbacks that arrive after destroy() send nothing.
 */
package com.brinotro.chocolateime.voice;

import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.brinotro.chocolateime.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;

class IflytekRecognizerListener
        implements RecognizerListener
    {
        final IflytekVoiceProvider owner;

        IflytekRecognizerListener(IflytekVoiceProvider owner)
        {
            this.owner = owner;
        }

        @Override
        public void onBeginOfSpeech()
        {
            Logger.debug(IflytekVoiceProvider.TAG, "onBeginOfSpeech");

            // Clears text left from the previous utterance, since onResult appends each partial
            // result to resultText.
            this.owner.resultText = "";

            // Cancels the 3-second message 3 queued by startListening, so that start timeout no
            // longer fires once speech has begun.
            this.owner.cancelMessages(3);

            if (this.owner.isActive())
                this.owner.sendCode(2);
        }

        @Override
        public void onEndOfSpeech()
        {
            // Code 6 is sent even when the provider is inactive, unlike the other codes in this
            // listener.
            this.owner.sendCode(6);

            // Arms a 5-second message 20. onResult and onError cancel it, and VoiceMessageHandler
            // answers an uncancelled 20 with state 4 and destroy().
            if (this.owner.isActive())
                this.owner.handler.sendMessageDelayed(this.owner.handler.obtainMessage(20), 5000L);
        }

        @Override
        public void onError(SpeechError error)
        {
            this.owner.cancelMessages(3);
            this.owner.cancelMessages(20);

            if (this.owner.isActive())
            {
                int errorCode = error.getErrorCode();
                // Any other error resets the streak, so only back-to-back 10118 errors count:
                // 10118, 10118, 10118 yields codes 13, 13, 12, while 10118, 20001, 10118 yields
                // 13, 3, 13.
                if (errorCode != 10118)
                    this.owner.consecutiveErrors = 0;

                // Maps SDK error codes to provider codes: 20003 and every unlisted code share code
                // 10, and 20007 and 20008 share code 17.
                switch (errorCode)
                {
                    case 10118:
                        // repeated 10118 errors escalate to code 12 from the third one on
                        this.owner.consecutiveErrors = this.owner.consecutiveErrors + 1;
                        if (this.owner.consecutiveErrors >= 3)
                            this.owner.sendCode(12);
                        else
                            this.owner.sendCode(13);
                        break;
                    case 20001:
                        this.owner.sendCode(3);
                        break;
                    case 20002:
                        this.owner.sendCode(9);
                        break;
                    case 20003:
                        this.owner.sendCode(10);
                        break;
                    case 20005:
                        this.owner.sendCode(13);
                        break;
                    case 20006:
                        this.owner.sendCode(12);
                        break;
                    case 20007:
                    case 20008:
                        this.owner.sendCode(17);
                        break;
                    case 20016:
                        this.owner.sendCode(16);
                        break;
                    case 21005:
                        this.owner.sendCode(15);
                        break;
                    case 22003:
                        this.owner.sendCode(14);
                        break;
                    default:
                        this.owner.sendCode(10);
                        break;
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
        {
        }

        @Override
        public void onResult(RecognizerResult result, boolean isLast)
        {
            // Any result breaks an error streak, even when the provider is no longer active.
            this.owner.consecutiveErrors = 0;

            this.owner.cancelMessages(20);

            if (this.owner.isActive())
            {
                String str = this.owner.parseResult(result.getResultString());

                // Partial results are joined in arrival order: "hel" then "lo" leaves resultText
                // as "hello".
                this.owner.resultText = (this.owner.resultText + str);
                if (isLast)
                {
                    // The final text goes out under what-code 7 as a one-element list, the form
                    // from which VoiceMessageHandler reads the first item. An empty total becomes
                    // code 13 instead.
                    if (!this.owner.resultText.equals(""))
                    {
                        ArrayList list = new ArrayList();
                        list.add(this.owner.resultText);
                        this.owner.sendMessage(this.owner.handler.obtainMessage(7, list));
                    }
                    else {
                        this.owner.sendCode(13);
                    }
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume)
        {
            long millis = Calendar.getInstance().getTimeInMillis();

            // A volume level is forwarded only when owner.shouldProcess accepts the current time.
            // It travels as arg1 of message 8 after VoiceWaveform smoothing.
            if (this.owner.shouldProcess(millis)) {
                if (this.owner.isActive()) {
                    this.owner.sendMessage(this.owner.handler.obtainMessage(8,
                            VoiceWaveform.getInstance().smoothValue(volume), 0));
                }
            }
        }
    }
