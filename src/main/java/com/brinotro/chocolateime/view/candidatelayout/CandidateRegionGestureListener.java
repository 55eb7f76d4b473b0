/*
 * Turns gestures reported by a GestureDetector into state changes on a CandidateRegionView. A
 * press records which item lies under the finger. A tap turns that press into the selection and
 * reports it. A drag moves the scroll position directly, and a fling after a drag hands the motion
 * to the view's Scroller. A long press either reports a long selection or sends the pressed
 * candidate's text straight to the input service. The listener keeps no state of its own:
 * pressedIndex, selectedIndex, dragging, fineScroll and the scroll targets all live on the view.
 * onDown must run before the tap and long-press callbacks because they rely on the pressedIndex it
 * sets.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.brinotro.chocolateime.util2.AppSettings;

/**
 * Gesture detector listener for candidate region.
 *
 */
class CandidateRegionGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * The view whose package-private fields every callback reads and writes; hit testing and
     * content sizes are delegated to its calculator.
     */
    final CandidateRegionView regionView;

    CandidateRegionGestureListener(CandidateRegionView view) {
        super();
        this.regionView = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // With neither text items nor drawable items there is nothing to hit, so both indices are
        // cleared to -1.
        if (regionView.items.size() <= 0 && regionView.drawableItems.size() <= 0) {
            regionView.pressedIndex = -1;
            regionView.selectedIndex = -1;
        } else {
            // Touch coordinates are in view space, and adding the scroll offset converts them to
            // content space, which item bounds use; a touch at x=40 with scrollX=200 is tested at
            // content x=240.
            final int x = (int) e.getX() + regionView.getScrollX();
            final int y = (int) e.getY() + regionView.getScrollY();
            regionView.pressedIndex = regionView.calculator.indexAt(x, y);
            regionView.fineScroll = false;
        }
        // Returning false means this callback does not mark the down event as handled by the
        // detector.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (regionView.isSelectionValid()) {
            regionView.selectedIndex = regionView.pressedIndex;
            regionView.ensureSelectedVisible(false);
            // Once the press has become the selection it is cleared, so a later long press or
            // redraw does not treat it as still pressed.
            regionView.pressedIndex = -1;
            // In emoji mode the listener receives a null item together with the index; otherwise
            // it receives the text at the selected index.
            CharSequence item = regionView.emojiMode ? null : regionView.items.get(regionView.selectedIndex);
            regionView.onItemSelectedListener.onItemSelected(regionView.selectedIndex, item);
        } else if (regionView.items.size() <= 0 && regionView.drawableItems.size() <= 0) {
            regionView.pressedIndex = -1;
            regionView.selectedIndex = -1;
        }
        // Redraws after every tap so highlight changes appear, and consumes the tap by returning
        // true.
        regionView.invalidate();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = false;
        // Any drag sets dragging, which onFling requires before it starts a fling, and cancels the
        // press so a drag never ends in a selection.
        regionView.dragging = true;
        regionView.pressedIndex = -1;
        regionView.fineScroll = false;
        if (regionView.calculator.isHorizontalScroll()) {
            int sx = regionView.getScrollX();
            final int extent = regionView.getWidth();
            final int measuredWidth = regionView.calculator.getContentWidth();
            // distanceX is the previous x minus the current x, so moving the finger left gives a
            // positive value and scrolls the content forward.
            int tx = (int) (sx + distanceX);
            // Only allow as far as the first candidate to be shown
            if (tx < -regionView.baseWidth / 2) {
                tx = -regionView.baseWidth / 2;
            }
            // The right-hand clamp applies only when scrolling forward. With content 1000, width
            // 400 and baseWidth 100, tx is capped at 1000 - 400 + 50 = 650, and the left limit is
            // -50.
            if (distanceX > 0 && tx + extent - regionView.baseWidth / 2 > measuredWidth) {
                tx = measuredWidth - extent + regionView.baseWidth / 2;
            }
            // The target is set to the dragged position so it stays in step with the actual scroll
            // offset.
            regionView.targetScrollX = tx;
            regionView.scrollTo(tx, regionView.getScrollY());
            regionView.invalidate();
            result = true;
        } else if (regionView.calculator.isVerticalScroll()) {
            int sy = regionView.getScrollY();
            final int extent = regionView.calculator.getViewportSize();
            final int measuredHeight = regionView.calculator.getContentHeight();
            // Vertical limits use half the first item's height in the same way the horizontal case
            // uses half of baseWidth.
            CandidateRegionView.ItemLayout fistItem = regionView.calculator.getItemBounds(0);
            int ty = (int) (sy + distanceY);
            // Only allow as far as the first candidate to be shown
            if (ty < -fistItem.height / 2) {
                ty = -fistItem.height / 2;
            }
            // Example: content 600, viewport 200 and first item height 40 cap ty at 600 - 200 + 20
            // = 420; the top limit is -20.
            if (distanceY > 0 && ty + extent - fistItem.height / 2 > measuredHeight) {
                ty = measuredHeight - extent + fistItem.height / 2;
            }
            regionView.targetScrollY = ty;
            regionView.scrollTo(regionView.getScrollX(), ty);
            regionView.invalidate();
            result = true;
        }
        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        // Only a gesture that onScroll has already flagged as a drag can fling.
        if (regionView.dragging) {
            regionView.fineScroll = false;
            // Either axis exceeding flingThreshold is enough, but the fling then follows only the
            // layout's own scroll direction.
            if (regionView.scroller != null && (Math.abs(velocityY) > CandidateRegionView.flingThreshold || Math.abs(velocityX) > CandidateRegionView.flingThreshold)) {
                if (regionView.calculator.isVerticalScroll()) {
                    int vy;
                    // Velocity is clamped to plus or minus maxVelocity; with a cap of 3000, a
                    // velocity of 5000 becomes 3000 and -5000 becomes -3000.
                    if (velocityY > CandidateRegionView.maxVelocity) {
                        vy = (int) CandidateRegionView.maxVelocity;
                    } else if (velocityY < -CandidateRegionView.maxVelocity) {
                        vy = (int) -CandidateRegionView.maxVelocity;
                    } else {
                        vy = (int) velocityY;
                    }

                    final int measuredHeight = regionView.calculator.getContentHeight();
                    int maxY = regionView.getHeight();

                    // The fling starts only when the content is taller than the view. Velocity is
                    // negated because the scroll offset moves opposite to the finger, and Y is
                    // bounded from minus the view height to the content height.
                    if (measuredHeight > maxY) {
                        regionView.scroller.fling(0, regionView.getScrollY(), 0, -vy, 0, 0, 0 - maxY, measuredHeight);
                    }
                } else if (regionView.calculator.isHorizontalScroll()) {
                    int vx;
                    if (velocityX > CandidateRegionView.maxVelocity) {
                        vx = (int) CandidateRegionView.maxVelocity;
                    } else if (velocityX < -CandidateRegionView.maxVelocity) {
                        vx = (int) -CandidateRegionView.maxVelocity;
                    } else {
                        vx = (int) velocityX;
                    }

                    final int measuredWidth = regionView.calculator.getContentWidth();
                    int maxX = regionView.getWidth();

                    if (measuredWidth > maxX) {
                        regionView.scroller.fling(regionView.getScrollX(), 0, -vx, 0, 0 - maxX,
                                measuredWidth, 0, 0);
                    }
                } else {
                    // A layout that scrolls in neither direction returns false without changing
                    // any state.
                    return result;
                }
                // After a fling is requested, the view's isScrolling flag is cleared and the fling
                // is reported as handled.
                regionView.isScrolling = false;
                regionView.invalidate();
                result = true;

            }
        }
        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Long presses are ignored while no input service is attached.
        if (regionView.service != null) {
            // This branch covers non-pinyin input, special input modes, and the continuous
            // spell-selection setting; plain pinyin input takes the else branch, which commits the
            // text directly.
            if (!regionView.service.isPinyinInput() || regionView.service.isSpecialInputMode() || AppSettings.isPinyinSelectSpellContinuously()) {
                // Without a long-press listener, a long press behaves exactly like a tap.
                if (regionView.onLongItemSelectedListener == null) {
                    onSingleTapUp(e);
                } else {
                    // The index bound checks drawableItems in emoji mode and items otherwise.
                    if (regionView.pressedIndex >= 0
                            && regionView.pressedIndex < (regionView.emojiMode ?
                            regionView.drawableItems.size() : regionView.items.size())) {
                        // An item that is not yet selected first goes through the tap path, so
                        // selectedIndex points at it and the ordinary selection listener fires
                        // before the long-press listener. Note that this clears pressedIndex.
                        if (regionView.selectedIndex != regionView.pressedIndex) {
                            onSingleTapUp(e);
                        }
                        String item = (regionView.emojiMode ? null
                                : regionView.items.get(regionView.selectedIndex).toString());
                        regionView.onLongItemSelectedListener.onLongItemSelected(regionView.selectedIndex, item);
                    }
                }
            } else {
                // In plain pinyin input, the pressed item becomes the selection and its text is
                // sent to the service without calling any listener.
                if (regionView.pressedIndex >= 0 && regionView.pressedIndex < regionView.items.size()) {
                    regionView.selectedIndex = regionView.pressedIndex;
                    regionView.pressedIndex = -1;
                    String key = regionView.items.get(regionView.selectedIndex).toString();
                    // The key code grows with the text length: a 3-character key gives 65535 + 3 =
                    // 65538.
                    int keyCode = 65535 + key.length();

                    if (regionView.service.isPinyinInput()) {
                        // In pinyin input, each 'v' is replaced by the character with code 252
                        // before the text is sent.
                        key = key.replace('v', (char) 252);
                    }

                    regionView.service.sendCandidateText(keyCode, key, 0);
                    regionView.invalidate();
                }
            }
        }
    }
    
}
