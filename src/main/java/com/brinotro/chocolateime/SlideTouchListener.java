/*
 * Touch handling for the keyboard adjust popup: a press records the start point and any button
 * hit, moves resize the keyboard live by region, and the release commits what changed. All state
 * lives in KeyboardAdjustPopup fields (region and swipe flags, offsets, height, span), so the
 * three phases talk only through that object. Moves preview on scaleView with true; the release
 * sets scaleView with false, applies padding to anchorView and contentView and saves the layout on
 * the shared ime.
 */
package com.brinotro.chocolateime;

import android.view.MotionEvent;
import android.view.View;

import com.brinotro.chocolateime.util2.UiUtils;

class SlideTouchListener implements View.OnTouchListener {
    final KeyboardAdjustPopup popup;
    final View anchorView;
    final KeyboardSwitcher keyboardSwitcher;
    final View contentView;
    /**
     * At release, offsets at or below this many pixels snap to zero, and span sides within it of
     * the screen width snap to that width.
     */
    final int minOffset;

    SlideTouchListener(KeyboardAdjustPopup popup, View view, KeyboardSwitcher keyboardSwitcher, View contentView, int i) {
        this.popup = popup;
        this.anchorView = view;
        this.keyboardSwitcher = keyboardSwitcher;
        this.contentView = contentView;
        this.minOffset = i;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Action 0 is press, 1 release, 2 move; other actions are ignored, and false is returned
        // on every path, so the event is never consumed.
        switch (event.getAction()) {
            case 0:
                // A press clears the top, bottom, middle and left-swipe flags; the right and down
                // swipe flags are cleared only at release.
                this.popup.regionFlagTop = false;
                this.popup.regionFlagBottom = false;
                this.popup.regionFlagMiddle = false;
                this.popup.swipeLeftFlag = false;
                this.popup.touchX = event.getX();
                this.popup.touchY = event.getY();
                // dragOffset starts at the press x and then follows the finger for the left
                // region, while the other regions measure from touchX and touchY.
                this.popup.dragOffset = event.getX();
                this.popup.refreshKeyRegions();
                // The finish button gives index 0 and the reset button gives 1. Otherwise
                // currentIndex is left unchanged.
                if (this.popup.scaleView.isInFinishButton(this.popup.touchX, this.popup.touchY)) {
                    this.popup.currentIndex = 0;
                    break;
                } else if (this.popup.scaleView.isInResetButton(this.popup.touchX, this.popup.touchY)) {
                    this.popup.currentIndex = 1;
                    break;
                }
                break;
            case 1:
                boolean needSpeak = false;

                // A button hit at press runs at release through dispatchAction, then currentIndex
                // returns to -1 so a later release without a hit dispatches nothing.
                if (this.popup.currentIndex != -1) {
                    this.popup.dispatchAction(this.popup.currentIndex, this.anchorView, this.keyboardSwitcher, this.contentView);
                    this.popup.currentIndex = -1;
                    needSpeak = true;
                }
                // The top region commits only the height held in touchMode.
                if (this.popup.regionFlagTop) {
                    this.popup.setPaddingMode(this.popup.touchMode, this.anchorView, this.contentView);
                    this.popup.scaleView.setHeight(this.popup.touchMode, false);
                    this.popup.regionFlagTop = false;
                    needSpeak = true;
                }
                // Offsets below the minimum snap back to zero
                if (this.popup.regionFlagBottom) {
                    // With minOffset 10, a release at offset 8 or 10 saves 0 while 12 stays 12;
                    // touchSlopY follows the same rule.
                    if (this.popup.touchSlopX <= this.minOffset) {
                        this.popup.touchSlopX = 0;
                    }
                    this.popup.applySecondPadding(this.popup.touchSlopX, this.anchorView, this.contentView);
                    this.popup.scaleView.setLeft(this.popup.touchSlopX, false);
                    this.popup.regionFlagBottom = false;
                    needSpeak = true;
                }
                if (this.popup.regionFlagMiddle) {
                    if (this.popup.touchSlopY <= this.minOffset) {
                        this.popup.touchSlopY = 0;
                    }
                    this.popup.applyThirdPadding(this.popup.touchSlopY, this.anchorView, this.contentView);
                    this.popup.scaleView.setRight(this.popup.touchSlopY, false);
                    this.popup.regionFlagMiddle = false;
                    needSpeak = true;
                }
                // The diagonal regions commit the height and one side offset together, each
                // snapped like the single-side cases.
                if (this.popup.swipeRightFlag) {
                    if (this.popup.touchSlopX <= this.minOffset) {
                        this.popup.touchSlopX = 0;
                    }
                    this.popup.setPaddingMode(this.popup.touchMode, this.anchorView, this.contentView);
                    this.popup.applySecondPadding(this.popup.touchSlopX, this.anchorView, this.contentView);
                    this.popup.scaleView.setLeftAndHeight(this.popup.touchSlopX, this.popup.touchMode, false);
                    this.popup.swipeRightFlag = false;
                    needSpeak = true;
                }
                if (this.popup.swipeDownFlag) {
                    if (this.popup.touchSlopY <= this.minOffset) {
                        this.popup.touchSlopY = 0;
                    }
                    this.popup.setPaddingMode(this.popup.touchMode, this.anchorView, this.contentView);
                    this.popup.applyThirdPadding(this.popup.touchSlopY, this.anchorView, this.contentView);
                    this.popup.scaleView.setRightAndHeight(this.popup.touchSlopY, this.popup.touchMode, false);
                    this.popup.swipeDownFlag = false;
                    needSpeak = true;
                }
                if (this.popup.swipeLeftFlag) {
                    // savedSpan holds the left and right values; a side at or under minOffset
                    // becomes 0, and if the other side is then within minOffset of the screen
                    // width it becomes the full width. Example: width 1080, minOffset 10, span {5,
                    // 1075} ends as {0, 1080}.
                    if (this.popup.savedSpan[0] <= this.minOffset) {
                        if (LatinIME.getScreenWidth() - this.popup.savedSpan[1] <= this.minOffset) {
                            this.popup.savedSpan[1] = LatinIME.getScreenWidth();
                        }
                        this.popup.savedSpan[0] = 0;
                        this.popup.scaleView.setHorizontal(this.popup.savedSpan[0], this.popup.savedSpan[1]);
                    }
                    if (this.popup.savedSpan[1] <= this.minOffset) {
                        if (LatinIME.getScreenWidth() - this.popup.savedSpan[0] <= this.minOffset) {
                            this.popup.savedSpan[0] = LatinIME.getScreenWidth();
                        }
                        this.popup.savedSpan[1] = 0;
                        this.popup.scaleView.setHorizontal(this.popup.savedSpan[0], this.popup.savedSpan[1]);
                    }
                    this.popup.applyDualPadding(this.popup.savedSpan[0], this.popup.savedSpan[1], this.anchorView, this.contentView);
                    this.popup.swipeLeftFlag = false;
                    needSpeak = true;
                }
                // The layout is saved once per release, and only when some branch above committed
                // a change.
                if (needSpeak) {
                    KeyboardAdjustPopup.ime.saveKeyboardLayout();
                }
                // The input view is redrawn whenever one exists and currentIndex is not 0.
                if (KeyboardAdjustPopup.ime.getInputView() != null && this.popup.currentIndex != 0) {
                    KeyboardAdjustPopup.ime.getInputView().refresh();
                }
                break;
            case 2:
                this.popup.lastTouchX = event.getX();
                this.popup.lastTouchY = event.getY();
                int mScreenWidth;
                int mScreenHeight;
                // Regions are tested in a fixed order and the first match wins, so one move
                // updates one kind of value.
                if (this.popup.isInBottomRegion()) {
                    this.popup.regionFlagBottom = true;
                    // The horizontal travel from the press point goes through clampBottomOffset
                    // with the current left margin; the middle region does the same with the right
                    // margin.
                    this.popup.touchSlopX = this.popup.clampBottomOffset(LatinIME.getLeftMargin(), (int) (this.popup.lastTouchX - this.popup.touchX));
                    this.popup.scaleView.setLeft(this.popup.touchSlopX, true);
                } else if (this.popup.isInMiddleRegion()) {
                    this.popup.regionFlagMiddle = true;
                    this.popup.touchSlopY = this.popup.clampRightOffset(LatinIME.getRightMargin(), (int) (this.popup.lastTouchX - this.popup.touchX));
                    this.popup.scaleView.setRight(this.popup.touchSlopY, true);
                } else if (this.popup.isInTopRegion()) {
                    this.popup.regionFlagTop = true;
                    // Vertical travel from the press point goes through clampHorizontal with the
                    // scale style to give the new height held in touchMode.
                    this.popup.touchMode = this.popup.clampHorizontal(LatinIME.getScaleStyle(), (int) (this.popup.lastTouchY - this.popup.touchY));
                    this.popup.scaleView.setHeight(this.popup.touchMode, true);
                } else if (this.popup.isInLeftRegion()) {
                    this.popup.swipeLeftFlag = true;
                    // The left region moves by half the travel since the last move, then
                    // dragOffset takes the current x so the next move adds only new travel; e.g. a
                    // 40 px move shifts the span by 20.
                    this.popup.savedSpan = this.popup.computeSpan(LatinIME.getLeftMargin(), (int) ((this.popup.lastTouchX - this.popup.dragOffset) / 2.0f), LatinIME.getRightMargin());
                    this.popup.dragOffset = this.popup.lastTouchX;
                    this.popup.scaleView.setHorizontal(this.popup.savedSpan[0], this.popup.savedSpan[1]);
                } else if (this.popup.isInUpRegion()) {
                    // The up and down regions compute a side offset and a height, and keep them
                    // only if the offset is from 0 to the screen width minus the opposite margin
                    // and the height is within the keyboard minimum and maximum; otherwise the
                    // previous values and flags stay.
                    mScreenWidth = this.popup.clampBottomOffset(LatinIME.getLeftMargin(), (int) (this.popup.lastTouchX - this.popup.touchX));
                    mScreenHeight = this.popup.clampHorizontal(LatinIME.getScaleStyle(), (int) (this.popup.lastTouchY - this.popup.touchY));
                    int defaultWidth = (LatinIME.getScreenWidth() - LatinIME.getRightMargin());
                    // Accept the move only while the new size stays within bounds
                    if (mScreenWidth <= defaultWidth && mScreenWidth >= 0 && mScreenHeight >= LatinIME.getMinKeyboardHeight() && mScreenHeight <= LatinIME.getMaxKeyboardHeight()) {
                        this.popup.touchSlopX = mScreenWidth;
                        this.popup.touchMode = mScreenHeight;
                        this.popup.scaleView.setLeftAndHeight(this.popup.touchSlopX, this.popup.touchMode, true);
                        this.popup.swipeRightFlag = true;
                    }
                } else if (this.popup.isInDownRegion()) {
                    mScreenWidth = this.popup.clampRightOffset(LatinIME.getRightMargin(), (int) (this.popup.lastTouchX - this.popup.touchX));
                    mScreenHeight = this.popup.clampHorizontal(LatinIME.getScaleStyle(), (int) (this.popup.lastTouchY - this.popup.touchY));
                    int defaultWidth = (LatinIME.getScreenWidth() - LatinIME.getLeftMargin());
                    if (mScreenWidth <= defaultWidth && mScreenWidth >= 0 && mScreenHeight >= LatinIME.getMinKeyboardHeight() && mScreenHeight <= LatinIME.getMaxKeyboardHeight()) {
                        this.popup.touchSlopY = mScreenWidth;
                        this.popup.touchMode = mScreenHeight;
                        this.popup.scaleView.setRightAndHeight(this.popup.touchSlopY, this.popup.touchMode, true);
                        this.popup.swipeDownFlag = true;
                    }
                }
                if (((int) Math.abs(this.popup.lastTouchY - this.popup.touchY)) > UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 2.0f)) {
                }
                return false;
        }
        return false;
    }
}
