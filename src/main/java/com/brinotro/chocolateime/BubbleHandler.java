/*
 * Shows each bubble posted with what 0, placing it relative to the keyboard view's window location
 * that the owner tutorial recorded in start.
 */
package com.brinotro.chocolateime;

import android.os.Handler;
import android.os.Message;

class BubbleHandler extends Handler {
    final BubbleTutorial owner;

    BubbleHandler(BubbleTutorial owner) {
        this.owner = owner;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                BubbleTutorial.Bubble bubble = (BubbleTutorial.Bubble)msg.obj;
                bubble.show(owner.location[0], owner.location[1]);
                break;
        }
    }
}
