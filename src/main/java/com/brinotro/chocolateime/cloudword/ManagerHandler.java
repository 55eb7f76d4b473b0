/*
 * Runs WordUploadManager.dispatchNext on this handler's thread for message codes 0 and 1;
 * submitWordAt posts code 1 after 5000 ms. Other codes are ignored.
 */
package com.brinotro.chocolateime.cloudword;

import android.os.Handler;
import android.os.Message;

class ManagerHandler extends Handler {

    final WordUploadManager mgr;
    ManagerHandler(WordUploadManager mgr) {
        super();
        this.mgr = mgr;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
        case 0: // dispatch
            mgr.dispatchNext();
            break;
        case 1: // delayed dispatch
            mgr.dispatchNext();
            break;
        }
    }
}
