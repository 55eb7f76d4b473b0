/*
 * Gesture listener for the emoji popup that first classifies a drag in onScroll, then lets onFling
 * change the selected item. onScroll sets the owner's pendingUpdate once horizontal travel exceeds
 * twice the vertical travel. It sets pendingRefresh once vertical travel reaches categoryIconSize.
 * onFling acts only when pendingUpdate is set and pendingRefresh is not.
 */
package com.brinotro.chocolateime.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final EmojiPopupWindow owner;

    SwipeGestureListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }
    
    /**
     * 用户滑屏，切换页面
     */
    @Override 
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!owner.pendingRefresh && owner.pendingUpdate) {
            float xv = Math.abs(velocityX);
            float yv = Math.abs(velocityY);

            float tempX = xv;
            float tempY = yv;
            // Without both events, the absolute speeds are used as travel.
            if (e1 != null && e2 != null) {
                tempX = e2.getX() - e1.getX();
                tempY = e2.getY() - e1.getY();
            }
            // 左滑
            if (velocityX < -owner.swipeThresholdLarge && (yv < xv) && (tempX < -owner.swipeThresholdSmall) 
                    && (Math.abs(tempX) > Math.abs(tempY) * 2)) {
                // Left fling needs all of these: speed beyond swipeThresholdLarge, more horizontal
                // than vertical speed, leftward travel past swipeThresholdSmall, and travel over
                // twice as wide as tall. For example, dx -120 with dy 40 passes the ratio test
                // since 120 > 80.
                owner.selectNextItem();
                return true;
            }
            // 右滑
            else if (velocityX > owner.swipeThresholdLarge && (yv < xv) && (tempX > owner.swipeThresholdSmall) 
                    && (Math.abs(tempX) > Math.abs(tempY) * 2)) {
                // Mirror of the left case, for rightward flings.
                owner.selectPreviousItem();
                return true;
            }

        }
        return false;
    }

    /**
     * 判断滑动方向：水平或垂直
     */
    @Override
    public boolean onScroll (MotionEvent e, MotionEvent e1, float distanceX, float distanceY) {
        int deltaX = distanceX > 0 ? (int)distanceX : (int)distanceX;
        int deltaY = (int)distanceY;
        if (e != null && e1 != null) {
            // Travel is measured from the gesture's start to the current event.
            deltaX = Math.abs((int)e.getX() - (int)e1.getX());
            deltaY = Math.abs((int)e.getY() - (int)e1.getY());
        }

        int absDeltaX = Math.abs(deltaX);
        int absDeltaY = Math.abs(deltaY);
        
        // 向左向右滑动
        if (!owner.pendingUpdate) {
            // Once pendingRefresh is set, the horizontal test is skipped and this listener never
            // clears the flag.
            if (!owner.pendingRefresh && absDeltaX > absDeltaY * 2) {
                owner.pendingUpdate = true;
                return true;
            } else if (owner.pendingRefresh || absDeltaY >= owner.categoryIconSize){
                owner.pendingRefresh = true;
            } else {
                return true;
            }
            return false;
        }
        return true;
    }
}
