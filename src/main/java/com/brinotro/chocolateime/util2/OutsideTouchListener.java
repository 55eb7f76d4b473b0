/*
 * Touch interceptor for OperationPopup that dismisses it when a finger is lifted outside all six
 * of its buttons.
 */
package com.brinotro.chocolateime.util2;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {
	
	final OperationPopup popup;
	
	OutsideTouchListener(OperationPopup operationPopup) {
		popup = operationPopup;
	}
	  
	@Override  
    public boolean onTouch(View v, MotionEvent event) {
        // Only the release is checked, so a press that slides off a button and lifts outside also
        // dismisses the popup.
        if (event.getAction() == MotionEvent.ACTION_UP) {  
            int x=(int)event.getX();
            int y=(int)event.getY();
               
            Rect rect1 = new Rect(popup.contactButton.getLeft(),popup.contactButton.getTop(),popup.contactButton.getRight(),popup.contactButton.getBottom());
            Rect rect2 = new Rect(popup.uploadButton.getLeft(),popup.uploadButton.getTop(),popup.uploadButton.getRight(),popup.uploadButton.getBottom());
            Rect rect3 = new Rect(popup.deleteButton.getLeft(),popup.deleteButton.getTop(),popup.deleteButton.getRight(),popup.deleteButton.getBottom());
            Rect rect4 = new Rect(popup.removeButton.getLeft(),popup.removeButton.getTop(),popup.removeButton.getRight(),popup.removeButton.getBottom());
            Rect rect5 = new Rect(popup.previewButton.getLeft(),popup.previewButton.getTop(),popup.previewButton.getRight(),popup.previewButton.getBottom());
            Rect rect6 = new Rect(popup.searchButton.getLeft(),popup.searchButton.getTop(),popup.searchButton.getRight(),popup.searchButton.getBottom());
            
            // Dismiss when the touch is released outside every button
            if (!rect1.contains(x, y) && !rect2.contains(x, y) && !rect3.contains(x, y) && !rect4.contains(x, y) && !rect5.contains(x, y) && !rect6.contains(x, y))
            {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        } 
        // Returning false lets the popup handle the event normally, so a release on a button still
        // reaches its click listener.
        return false;
    }
}
