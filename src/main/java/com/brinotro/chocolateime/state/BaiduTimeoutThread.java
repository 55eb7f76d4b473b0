package com.brinotro.chocolateime.state;

import com.brinotro.chocolateime.thread.LoggingThread;

class BaiduTimeoutThread extends LoggingThread
{
    final BaiduLocationProvider provider;
    private volatile boolean cancelled = false;

    BaiduTimeoutThread(BaiduLocationProvider provider)
    {
        this.provider = provider;
    }

    @Override
    public void run()
    {
        int i = 0;

        // Waits up to 30 rounds of two seconds for a location
        while (i < 30) {
            synchronized (this.provider.locationReceived) {
                if (this.provider.locationReceived)
                    break;
            }
            if (this.cancelled)
                break;
            i += 1;
            this.provider.pause(2000L);
        }
        // A cancelled thread leaves the provider and listener to whoever cancelled it.
        if (this.cancelled)
            return;
        // After a callback or 30 rounds (about 60 s), the provider is stopped. isDone is
        // then reported as success, so a reply always arrives.
        this.provider.stop();
        this.provider.listener.onChanged(this.provider, this.provider.isDone());
    }

    @Override
    public void interrupt()
    {
        super.interrupt();
        // Makes the loop exit at its next check, even if the interrupt does not end pause early.
        this.cancelled = true;
    }
}
