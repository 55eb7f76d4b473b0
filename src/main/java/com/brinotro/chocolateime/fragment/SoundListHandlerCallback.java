/*
 * Handles two message types for the sound list fragment: what 1 resets touchedPosition to -1, and
 * what 2 sets busy to true.
 */
package com.brinotro.chocolateime.fragment;

import android.os.Handler;
import android.os.Message;

class SoundListHandlerCallback implements Handler.Callback
{
    final SoundListFragment fragment;

    SoundListHandlerCallback(SoundListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message message)
    {
        boolean handled = true;
        if (message.what == 1)
        {
            this.fragment.touchedPosition = -1;
        }
        else if (message.what == 2)
        {
            this.fragment.busy = true;
        }
        else
        {
            // Any other what returns false, so the Handler falls back to its own handleMessage for
            // it.
            handled = false;
        }
        return handled;
    }
}
