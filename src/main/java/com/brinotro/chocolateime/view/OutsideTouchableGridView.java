/*
 * A GridView that reports a touch-down landing between or outside its items. If the listener
 * returns true, the rest of that gesture is intercepted, and normal grid handling of it stops.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class OutsideTouchableGridView extends GridView {
    
    private OnNoItemClickedListener listener;

	public OutsideTouchableGridView(Context context) {
        super(context);
    }

    public OutsideTouchableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutsideTouchableGridView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setOnNoItemClickedListener(OnNoItemClickedListener listener) {
    	this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
    	boolean b = false;
    	
    	// pointToPosition returns INVALID_POSITION when no item lies under the point.
    	int index = pointToPosition((int)ev.getX(), (int)ev.getY());
        if (MotionEvent.ACTION_DOWN == ev.getAction() && index == INVALID_POSITION && null != listener) {
            // Returning true takes the remaining events of this gesture away from the child items
            // and sends them to this view's onTouchEvent.
            if (listener.onNoItemClicked(this)) {
            	b = true;
            } else {
            	b = super.onInterceptTouchEvent(ev);
            }
        }else{
        	b = super.onInterceptTouchEvent(ev);
        }
    	
        return b;
    }
    
    /**
     * Return true to consume the gesture, or false to let the grid handle it as usual.
     */
    public interface OnNoItemClickedListener {
        boolean onNoItemClicked(GridView view);
    }
}
