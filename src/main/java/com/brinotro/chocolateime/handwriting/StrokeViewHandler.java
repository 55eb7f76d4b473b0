package com.brinotro.chocolateime.handwriting;

import android.os.Handler;
import android.os.Message;

class StrokeViewHandler extends Handler {
    final StrokeView owner;

    StrokeViewHandler(StrokeView strokeView) {
        owner = strokeView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // MSG_FADE: no stroke began within fadeDelay of the last pen up, so the ink is wiped.
        case 1:
            owner.clearStrokes();
            break;
        }
    }
}
