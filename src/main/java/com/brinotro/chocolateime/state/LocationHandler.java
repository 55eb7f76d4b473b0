/*
 * Restarts LocationService's providers when a delayed retry or fallback message arrives, but only
 * while the input method is active.
 */
package com.brinotro.chocolateime.state;

import android.os.Handler;
import android.os.Message;

import com.brinotro.chocolateime.LatinIME;

class LocationHandler extends Handler
{
    final LocationService service;

    LocationHandler(LocationService service)
    {
        this.service = service;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            return;
        // Both message codes fall through to the same check, and any other what returns at the
        // default case.
        case 10000:
        case 20000:
        }
        if (LatinIME.isActive())
            this.service.startProviders();
    }
}
