/*
 * Turns gestures on a CandidateSecondMenuRegionView into changes to that view's fields. onDown
 * hit-tests the touch into pressedIndex. A tap or long press turns the press into the selection
 * and reports it. A vertical drag moves the scroll position directly, and a fast vertical fling
 * starts the view's Scroller, whose progress the view's computeScroll applies. onDown must precede
 * the other callbacks because they rely on the pressedIndex it sets.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture detector listener for second menu.
 *
 */
class SecondMenuGestureListener extends GestureDetector.SimpleOnGestureListener {
    final CandidateSecondMenuRegionView menuView;

    SecondMenuGestureListener(CandidateSecondMenuRegionView view) {
        super();
        this.menuView = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Adding the scroll offsets converts the touch to content coordinates, which the
        // calculator's bounds use.
        final int x = (int) e.getX() + menuView.getScrollX();
        final int y = (int) e.getY() + menuView.getScrollY();
        menuView.pressedIndex = menuView.calculator.indexAt(x, y);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press is handled exactly like a tap.
        onSingleTapUp(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A listener must be set and the press must lie within the items; otherwise the tap only
        // redraws.
        if (menuView.itemSelectedListener != null && menuView.pressedIndex >= 0 && menuView.pressedIndex < menuView.items.size()) {
            menuView.selectedIndex = menuView.pressedIndex;
            CandidateSecondMenuRegionView.ItemBounds item = menuView.calculator.getItemBounds(menuView.selectedIndex);
            // An item cut off on either side changes the horizontal target. With left 300, width
            // 50, scrollX 0 and view width 320, the target becomes 350 - 320 = 30.
            if (item.left < menuView.getScrollX()) {
                menuView.targetScrollX = item.left;
                menuView.scrollToTarget();
            } else if (item.left + item.width > menuView.getScrollX() + menuView.getWidth()) {
                menuView.targetScrollX = item.left + item.width - menuView.getWidth();
                menuView.scrollToTarget();
            }

            menuView.pressedIndex = -1;
            menuView.itemSelectedListener.onItemSelected(menuView.selectedIndex, menuView.items.get(menuView.selectedIndex));
        }

        menuView.invalidate();

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        boolean result = false;
        // Marks the drag, which onFling, the view's computeScroll and its touch-up clamp all
        // check.
        menuView.scrolling = true;
        menuView.pressedIndex = -1;
        
         if (menuView.calculator.isVerticalScroll()) {
             int sy = menuView.getScrollY();
             final int extent = menuView.calculator.getViewportSize();
             final int measuredHeight = menuView.calculator.getContentHeight();
             CandidateSecondMenuRegionView.ItemBounds fistItem = menuView.calculator.getItemBounds(0);
             int ty = (int)(sy + distanceY);
             // Only allow as far as the first candidate to be shown
             if (ty < -fistItem.height / 2) {
                 ty = -fistItem.height / 2;
             }
             // Example: content 600, viewport 200 and first item height 40 cap ty at 600 - 200 +
             // 20 = 420; the top limit is -20.
             if (distanceY > 0 && ty + extent - fistItem.height / 2 > measuredHeight) {
                 ty = measuredHeight - extent + fistItem.height / 2;
             }
             menuView.targetScrollY = ty;
             menuView.scrollTo(menuView.getScrollX(), ty);
             menuView.invalidate();
             result = true;
         }
        

        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        // Only a gesture already marked as a drag can fling.
        if (menuView.scrolling && menuView.scroller != null) {
            // Either axis exceeding minFlingVelocity qualifies, but only a vertical layout starts
            // the fling.
            if ((Math.abs(velocityY) > CandidateSecondMenuRegionView.minFlingVelocity || Math.abs(velocityX) > CandidateSecondMenuRegionView.minFlingVelocity)
                    && menuView.calculator.isVerticalScroll()) {
                int vy;
                if (velocityY > CandidateSecondMenuRegionView.maxFlingVelocity) {
                    vy = (int)CandidateSecondMenuRegionView.maxFlingVelocity;
                } else if (velocityY < -CandidateSecondMenuRegionView.maxFlingVelocity) {
                    vy = (int)-CandidateSecondMenuRegionView.maxFlingVelocity;
                } else {
                    vy = (int) velocityY;
                }

                final int measuredHeight = menuView.calculator.getContentHeight();
                int maxY = menuView.getHeight();
                
                // The fling starts only when the content is taller than the view; Y is bounded
                // from minus the view height to the content height.
                if (measuredHeight > maxY) {
                    menuView.scroller.fling(0, menuView.getScrollY(), 0, -vy, 0, 0, 0 - maxY, measuredHeight);
                }

                // computeScroll sets flinging back to true once the scroller produces offsets.
                menuView.flinging = false;
                menuView.invalidate();
                result = true;
            }
        }
        return result;
    }
}
