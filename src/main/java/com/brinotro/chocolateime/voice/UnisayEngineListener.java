/*
 * Receives final results from the Unisay engine for its UnisayVoiceProvider and passes them on as
 * message 7, or as code 13 when the list is null or empty. When automatic punctuation is off, it
 * strips punctuation from every result first. Its start, end and record-data callbacks have empty
 * bodies.
 */
package com.brinotro.chocolateime.voice;

import com.brinotro.chocolateime.util2.AppSettings;
import com.ztspeech.recognizer.OnEngineListenerPlus;

import java.util.ArrayList;
import java.util.List;

class UnisayEngineListener
        implements OnEngineListenerPlus
    {
        final UnisayVoiceProvider owner;

        UnisayEngineListener(UnisayVoiceProvider owner)
        {
            this.owner = owner;
        }

        @Override
        public void onEngineEnd()
        {
        }

        @Override
        public void onEngineResult(List results, int code, String text)
        {
            // A result ends any error streak counted by UnisayViewListener and cancels the
            // 5-second message 20 timeout, even when the provider is inactive.
            this.owner.consecutiveErrors = 0;

            this.owner.cancelMessages(20);

            if (this.owner.isActive())
            {
                if ((results != null) && (results.size() > 0))
                {
                    // strip punctuation when automatic punctuation is off
                    if (!AppSettings.isVoiceInputAutoPunctuation()) {
                        int index;

                        // Edits the engine's list in place, so message 7 carries the same list,
                        // now stripped. The cast assumes the engine supplies an ArrayList.
                        ArrayList<String> reqStrings = (ArrayList<String>)results;

                        for (index = 0; index < reqStrings.size(); index++) {
                            String Request = reqStrings.get(index);

                            // Removes both full-width and ASCII sentence marks, so "你好，世界。"
                            // becomes "你好世界".
                            reqStrings.set(index, Request.replaceAll("[。，？！！,.?!]", ""));
                        }
                    }

                    this.owner.sendMessage(this.owner.handler.obtainMessage(7, results));
                }
                else {
                    this.owner.sendCode(13);
                }
            }
        }

        @Override
        public void onEngineStart()
        {
        }

        @Override
        public void onRecordData(short[] data, int length)
        {
        }
    }
