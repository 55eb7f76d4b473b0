/*
 * Turns each what-code posted for a VoiceRecognitionBase into a provider state and reports it to
 * the callback. Every message clears pending message 19 and owner.text, then sets a state (none
 * for volume code 8) and calls onStatusChanged with the state, msg.arg1 and the text. Only code 7
 * can leave text set. Code 20 also destroys the provider, and any unlisted code, such as the
 * message 3 start timeout, maps to state 4.
 */
package com.brinotro.chocolateime.voice;

import android.os.Handler;
import android.os.Message;

import com.brinotro.chocolateime.util.FileLogger;

import java.util.ArrayList;

class VoiceMessageHandler extends Handler
    {
        final VoiceRecognitionBase owner;

        VoiceMessageHandler(VoiceRecognitionBase owner)
        {
            super();
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg)
        {
            this.owner.handler.removeMessages(19);

            FileLogger.logVerbose("VoiceProvider", "msg.what = " + msg.what);

            // Cleared on every message, so the callback sees text only for a recognised result.
            this.owner.text = null;

            switch (msg.what)
            {
            case 0:
                this.owner.setState(0);
                break;
            case 12:
                this.owner.setState(5);
                break;
            case 15:
            case 17:
                this.owner.setState(7);
                break;
            case 1:
                this.owner.setState(2);
                break;
            case 13:
                this.owner.setState(8);
                break;
            // Volume update: the state is unchanged and the level reaches the callback as
            // msg.arg1.
            case 8:
                break;
            case 6:
                this.owner.setState(6);
                break;
            case 2:
                this.owner.setState(3);
                break;
            case 7:
                try
                {
                    Object obj = msg.obj;
                    if (obj instanceof ArrayList)
                    {
                        ArrayList<String> requests = (ArrayList)obj;

                        if ((requests != null) && (requests.size() > 0))
                        {
                            // Only the first entry is used, so any further entries in the list are
                            // ignored.
                            String text = requests.get(0);

                            // replacePunctuation rewrites the text using
                            // VoiceRecognitionBase.promptIds and punctuationMarks. Any exception
                            // is swallowed and leaves text null, which then counts as no result.
                            this.owner.text = this.owner.replacePunctuation(text, VoiceRecognitionBase.promptIds, VoiceRecognitionBase.punctuationMarks);
                        }
                    }
                }
                catch (Exception e)
                {

                }

                // A missing or empty result gives state 8, the same state as code 13.
                if ((this.owner.text != null) && (this.owner.text.length() != 0))
                {
                    this.owner.setState(9);
                }
                else
                {
                    this.owner.setState(8);
                }

                break;
            case 20:
                this.owner.setState(4);
                // Timeout path: after state 4 is set, the provider is torn down through destroy().
                this.owner.destroy();
                break;
            case 18:
                this.owner.setState(1);
                break;
            default:
                this.owner.setState(4);
                break;
            }

            // The callback may be null; the state change above applies either way.
            if (this.owner.callback != null) {
                this.owner.callback.onStatusChanged(this.owner.getState(), msg.arg1, this.owner.text);
            }
        }
    }
