/*
 * Turns flings on the keyboard view into swipe calls on CustomKeyboardView. A fling counts only if
 * its speed passes the view's swipeThreshold, it runs mostly along one axis, and it travels more
 * than half the view's width or height; right is tested first, then left, up and down. When
 * velocityCheck is on, the view's velocityTracker must also agree, or the fling is handed back as
 * a press.
 */
package com.brinotro.chocolateime;

import android.view.MotionEvent;

class KeyboardGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {

    KeyboardGestureListener(CustomKeyboardView customKeyboardView) {
        this.view = customKeyboardView;
    }

    @Override
    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float velX, float velY)
    {
        if (this.view.swipeDisabled)
        { 
            return false;
        }

        float absVelX = Math.abs(velX);
        float absVelY = Math.abs(velY);
        float distX = motionevent1.getX() - motionevent.getX();
        float distY = motionevent1.getY() - motionevent.getY();
        int halfWidth = this.view.getWidth() / 2;
       int halfHeight = this.view.getHeight() / 2;
        boolean triggered = false;
        this.view.velocityTracker.compute(1000);
        float velocityX = this.view.velocityTracker.getXVelocity();
        float velocityY = this.view.velocityTracker.getYVelocity();

        // Example: on a 1080-pixel-wide view, a fling from x=100 to x=700 covers 600 > 540; at
        // velX 2000 above the threshold it is a right swipe, unless velocityCheck is on and the
        // tracker reports less than 2000 / 4 = 500.
        if (!(velX > this.view.swipeThreshold && absVelY < absVelX && distX > halfWidth))
        {
           if ((velX < -this.view.swipeThreshold && absVelY < absVelX && distX < -halfWidth))
            {
                if (this.view.velocityCheck && velocityX > velX / 4.0F)
                {
                    triggered = true;
                }
                else
                {
                    this.view.onSwipeLeft();
                    return true;
                }
            }
            else  if ((velY < -this.view.swipeThreshold && absVelX < absVelY && distY < -halfHeight))
            {
               if (this.view.velocityCheck && velocityY > velY / 4.0F)
                 {
                    triggered = true;
                }
                else
                {
                   this.view.onSwipeUp();
                    return true;
                }
            }
            else  if ((velY > this.view.swipeThreshold && absVelX < absVelY / 2.0F && distY > halfHeight))
            {
                if (this.view.velocityCheck && velocityY < velY / 4.0F)
                {
                    triggered = true;
                }
                else
                {
                    this.view.onSwipeDown();
                    return true;
                }
            }
        }
        else {
            if (this.view.velocityCheck && velocityX < velX / 4.0F)
            {
                 triggered = true;
            }
            else
            {
                this.view.onSwipeRight();
                return true;
            }
        }

        // Only a fling rejected by the velocity check gets here; it passes the stored press code
        // and position with the down event's time to CustomKeyboardView.access$3500. The method
        // returns false either way.
        if (triggered)
        {
           CustomKeyboardView.access$3500(this.view, this.view.pressedCode, this.view.pressX, this.view.pressY, motionevent.getEventTime());
        }
        return false;
    }

    final CustomKeyboardView view;
}
