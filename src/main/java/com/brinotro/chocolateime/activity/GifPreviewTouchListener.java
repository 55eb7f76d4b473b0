/*
 * Closes the GIF detail popup when the finger lifts or the gesture is cancelled, then asks the
 * handler to refresh the grid.
 */
package com.brinotro.chocolateime.activity;

import android.view.MotionEvent;
import android.view.View;

class GifPreviewTouchListener implements View.OnTouchListener {

    final GifPreviewActivity.GifAdapter outer;

    GifPreviewTouchListener(GifPreviewActivity.GifAdapter outer) {
        this.outer = outer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            // The popup is null until one has been shown, hence the check.
            if (outer.activity.detailPopup != null)
                outer.activity.detailPopup.dismiss();

            outer.activity.handler.sendEmptyMessage(0);
        }
        // Returning false leaves the touch unconsumed, so the view's own click and long-click
        // handling still receive it.
        return false;
    }
}
