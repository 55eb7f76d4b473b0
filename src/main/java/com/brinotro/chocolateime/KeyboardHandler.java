/*
 * Runs timed keyboard work chosen by msg.what: 1 long-presses the key in arg1, 2 hides the preview
 * view and dismisses its popup if showing, 3 calls CustomKeyboardView.access$3800 and posts itself
 * again every 50 ms while that returns true, 4 passes the MotionEvent in obj to access$3600, and 5
 * dismisses the popup without checking. Other codes are ignored.
 */
package com.brinotro.chocolateime;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

class KeyboardHandler extends Handler {

   KeyboardHandler(CustomKeyboardView customKeyboardView)
    {
        this.view = customKeyboardView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.view.onLongPressKey(msg.arg1);
                break;
            case 2:
                this.view.previewView.setVisibility(View.INVISIBLE);

                if (this.view.previewPopup.isShowing())
                {
                    this.view.previewPopup.dismiss();
                }
                break;
            case 3:
                if (CustomKeyboardView.access$3800(this.view)) { 
                    this.sendMessageDelayed(obtainMessage(3), 50);
                }
                break;
            case 4:
                CustomKeyboardView.access$3600(this.view, (MotionEvent) msg.obj);
                break;
            case 5:
                this.view.previewPopup.dismiss();
                break;
        }
    }

    final CustomKeyboardView view;
}
