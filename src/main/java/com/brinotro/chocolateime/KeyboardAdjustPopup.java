/*
 * Manages a popup for adjusting the keyboard's height and side padding. show sizes a CustomScale
 * view from the current keyboard and the visible display frame, shows it at the parent's
 * bottom-left and installs a SlideTouchListener as the touch interceptor. The region tests, clamp
 * helpers and computeSpan are not called within this class; they read the package-visible touch
 * fields and flags. The padding methods resize and pad the keyboard and settings views, and store
 * changed values on the IME before reloading its layouts. The IME and the views given to show live
 * in static fields, so getInstance and reshow reach them later.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UsrExpCollector;
import com.brinotro.octopusime.R;

public class KeyboardAdjustPopup {
    /**
     * Shared by every instance: each constructor call overwrites it, and getInstance builds its
     * instance with whatever value it holds.
     */
    static LatinIME ime;

    /**
     * Bound pairs, with index 0 low and index 1 high, copied from LatinIME by refreshKeyRegions;
     * they stay null until that runs.
     */
    private int[] regionTopX, regionTopY, regionMidX, regionMidY,
            regionBottomX, regionBottomY, swipeRightX, swipeLeftX, swipeY;

    /**
     * Baselines for the padding methods: a new value that differs from these triggers a store and
     * a reload. Only the setters change them.
     */
    private int firstPadding;
    private int secondPadding;
    private int thirdPadding;

    /**
     * Current and previous touch positions. The sign of the product of their differences separates
     * the up test from the down test.
     */
    float touchX, touchY;
    float lastTouchX, lastTouchY;
    int touchMode;
    int touchSlopX;
    int touchSlopY;

    /**
     * Values accepted by dispatchAction's action argument.
     */
    private static final int MODE_DISMISS = 0;
    private static final int MODE_ADJUST = 1;

    private PopupWindow spareWindow;
    private PopupWindow adjustPopup;

    /**
     * Set by show for reshow: the keyboard view, the settings view and the switcher, which reshow
     * passes back in applyLayouts' argument order.
     */
    private static View parentView;
    private static View bottomView;
    private static KeyboardSwitcher touchHandler;

    private static KeyboardAdjustPopup instance;

    public KeyboardAdjustPopup(LatinIME ime) {
        KeyboardAdjustPopup.ime = ime;
    }

    public void setFirstPadding(int firstPadding) {
        this.firstPadding = firstPadding;
    }

    public void setSecondPadding(int secondPadding) {
        this.secondPadding = secondPadding;
    }

    public void setThirdPadding(int thirdPadding) {
        this.thirdPadding = thirdPadding;
    }

    /**
     * The popup reference is cleared, so the next show builds a fresh PopupWindow around the kept
     * scale view. Usage params are reported even when nothing was showing.
     */
    public void dismiss() {
        if (adjustPopup != null && adjustPopup.isShowing()) {
            adjustPopup.dismiss();
            adjustPopup = null;
        }
        UsrExpCollector.reportParams();
    }

    public void show(View parentView, View keyboardView,
                     CandidateViewsMatrixContainer adjustmentView, View footerView,
                     KeyboardSwitcher keyboardSwitcher, View settingsView) {

        // The statics take the keyboard view rather than the parentView argument, which serves
        // only as the popup's anchor below.
        KeyboardAdjustPopup.parentView = keyboardView;
        KeyboardAdjustPopup.bottomView = settingsView;
        KeyboardAdjustPopup.touchHandler = keyboardSwitcher;

        LayoutInflater layoutInflater = (LayoutInflater) ime.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.adjust_keyboard_height, null);

        int cachedWidth = LatinIME.getKeyboardWidth();

        // Height passed to the scale view is the adjustment view's height plus the settings view's
        // height when the footer is visible. For example, 600 + 120 gives 720; with the footer
        // hidden it stays 600.
        int keyboardHeight = adjustmentView.getHeight();
        if (footerView.getVisibility() == View.VISIBLE) {
            keyboardHeight += settingsView.getHeight();
        }

        Rect r = new Rect();
        keyboardView.getWindowVisibleDisplayFrame(r);
        // The visible frame's size sets the scale view's bounds and, below, the popup height.
        int height = r.bottom - r.top;
        int width = r.right - r.left;

        // The scale view is created once and reconfigured on every show.
        if (scaleView == null) {
            scaleView = new CustomScale(ime);
        }
        scaleView.setup(ime, LatinIME.getScaleStyle(), keyboardHeight, height,
                LatinIME.getRightOffsetMargin(), LatinIME.getBottomOffsetMargin(), ime, width);

        // Reused while set; dismiss nulls it.
        if (adjustPopup == null) {
            adjustPopup = new PopupWindow(scaleView);
        }

        adjustPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        adjustPopup.setWidth(LayoutParams.FILL_PARENT);
        int adjustHeight = r.bottom - r.top;
        adjustPopup.setHeight(adjustHeight);

        // Anchored at the bottom-left with no offset. The touch interceptor is attached only after
        // the popup is shown.
        adjustPopup.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);

        // cachedWidth is the keyboard width read at the start of this call.
        adjustPopup.setTouchInterceptor(new SlideTouchListener(this, keyboardView,
                keyboardSwitcher, settingsView, cachedWidth));
    }

    /**
     * Because && binds tighter than ||, this is true in either of two cases. The first is a touch
     * off the finish and reset buttons, with x strictly between regionBottomX[1] and regionMidX[0]
     * and y strictly between regionTopY[1] and ChocolateIME.screenHeight. The second is
     * swipeLeftFlag being the only one of the six flags set.
     */
    final boolean isInLeftRegion() {
        return !scaleView.isInFinishButton(touchX, touchY)
                && !scaleView.isInResetButton(touchX, touchY)
                && touchX > regionBottomX[1] && touchX < regionMidX[0]
                && touchY > regionTopY[1] && touchY < ChocolateIME.screenHeight
                || swipeLeftFlag && !regionFlagMiddle && !regionFlagBottom
                && !regionFlagTop && !swipeRightFlag && !swipeDownFlag;
    }

    /**
     * True inside the swipeRightX by swipeY box when x and y both moved in the same direction. For
     * example, moving from (100,200) to (90,190) gives 10*10 > 0. Also true when swipeRightFlag is
     * the only flag set.
     */
    final boolean isInUpRegion() {
        return touchX > swipeRightX[0] && touchX < swipeRightX[1]
                && touchY > swipeY[0] && touchY < swipeY[1]
                && (lastTouchX - touchX) * (lastTouchY - touchY) > 0
                || swipeRightFlag && !regionFlagMiddle && !regionFlagBottom
                && !regionFlagTop && !swipeLeftFlag && !swipeDownFlag;
    }

    /**
     * Mirror of isInUpRegion over swipeLeftX, requiring x and y to move in opposite directions.
     * For example, (100,200) to (90,210) gives 10*-10 < 0. A move along a single axis gives 0 and
     * fails both tests.
     */
    final boolean isInDownRegion() {
        return touchX > swipeLeftX[0] && touchX < swipeLeftX[1]
                && touchY > swipeY[0] && touchY < swipeY[1]
                && (lastTouchX - touchX) * (lastTouchY - touchY) < 0
                || swipeDownFlag && !regionFlagMiddle && !regionFlagBottom
                && !regionFlagTop && !swipeLeftFlag && !swipeRightFlag;
    }

    /**
     * Has to run before any region test, which index these arrays; with the arrays still null,
     * those tests throw a NullPointerException.
     */
    final void refreshKeyRegions() {
        regionTopX = LatinIME.getTopRegionX();
        regionTopY = LatinIME.getTopRegionY();
        regionMidX = LatinIME.getMiddleRegionX();
        regionMidY = LatinIME.getMiddleRegionY();
        regionBottomX = LatinIME.getBottomRegionX();
        regionBottomY = LatinIME.getBottomRegionY();
        swipeRightX = LatinIME.getSwipeRightRegionX();
        swipeLeftX = LatinIME.getSwipeLeftRegionX();
        swipeY = LatinIME.getSwipeRegionY();
    }

    /**
     * Uses inclusive bounds, unlike the strict bounds in the swipe tests. The fallback holds when
     * regionFlagTop is the only flag set.
     */
    final boolean isInTopRegion() {
        return touchX >= regionTopX[0] && touchX <= regionTopX[1]
                && touchY >= regionTopY[0] && touchY <= regionTopY[1]
                || regionFlagTop && !regionFlagMiddle && !swipeLeftFlag
                && !regionFlagBottom && !swipeRightFlag && !swipeDownFlag;
    }

    /**
     * Inclusive box test over the middle region, with the same single-flag fallback as the other
     * region tests.
     */
    final boolean isInMiddleRegion() {
        return touchX >= regionMidX[0] && touchX <= regionMidX[1]
                && touchY >= regionMidY[0] && touchY <= regionMidY[1]
                || regionFlagMiddle && !swipeLeftFlag && !regionFlagTop
                && !regionFlagBottom && !swipeRightFlag && !swipeDownFlag;
    }

    /**
     * Inclusive box test over the bottom region; regionFlagBottom alone also passes.
     */
    final boolean isInBottomRegion() {
        return touchX >= regionBottomX[0] && touchX <= regionBottomX[1]
                && touchY >= regionBottomY[0] && touchY <= regionBottomY[1]
                || regionFlagBottom && !swipeLeftFlag && !regionFlagMiddle
                && !regionFlagTop && !swipeRightFlag && !swipeDownFlag;
    }

    /**
     * MODE_DISMISS closes the popup and clears the IME's adjusted flag. MODE_ADJUST zeroes the
     * scale view's height and horizontal values, then resets all paddings through applyLayouts.
     * Any other action does nothing.
     */
    void dispatchAction(int action, View keyboardView,
                                KeyboardSwitcher keyboardSwitcher, View settingsView) {
        switch (action) {
            case MODE_DISMISS:
                dismiss();
                ime.setLayoutAdjusted(false);
                break;
            case MODE_ADJUST:
                scaleView.setHeight(0, false);
                scaleView.setHorizontal(0, 0);
                applyLayouts(keyboardView, keyboardSwitcher, settingsView);
                break;
        }
    }

    /**
     * Sticky region choices. Each region test also passes when its own flag is the only one of
     * these six set, so at most one fallback can hold at a time.
     */
    boolean regionFlagTop = false, regionFlagBottom = false,
            regionFlagMiddle = false, swipeLeftFlag = false,
            swipeRightFlag = false, swipeDownFlag = false;

    CustomScale scaleView;

    int[] savedSpan;

    int currentIndex = -1;

    float dragOffset;

    /**
     * Lazily built on the first call and then shared. It uses the static ime, so a constructor has
     * to have run first for the instance to hold a usable IME.
     */
    public static KeyboardAdjustPopup getInstance() {
        if (KeyboardAdjustPopup.instance == null) {
            KeyboardAdjustPopup.instance = new KeyboardAdjustPopup(ime);
        }
        return KeyboardAdjustPopup.instance;
    }

    /**
     * Needs an earlier show. Without one the statics are null and the padding methods skip their
     * view work; setPaddingMode still stores height level 0 if that differs from firstPadding.
     */
    public void reshow() {
        applyLayouts(parentView, touchHandler, bottomView);
    }

    /**
     * Resets height level, left padding and right padding to 0, in that order. Each call re-sets
     * both views' heights and paddings.
     */
    public void applyLayouts(View keyboardView, KeyboardSwitcher keyboardSwitcher,
                             View settingsView) {
        setPaddingMode(0, keyboardView, settingsView);
        applySecondPadding(0, keyboardView, settingsView);
        applyThirdPadding(0, keyboardView, settingsView);
    }

    // Offsets inside the snap range around zero are reset to zero.
    final int clampHorizontal(int base, int delta) {
        // For example, with min -100, max 100 and snap 10: base 20 with delta -15 gives 5, which
        // snaps to 0. Delta 150 gives 100, and a sum of -120 gives -100. Any sum at or above the
        // maximum returns the maximum.
        int baseOffset = LatinIME.getMinHorizontalOffset();
        int candidate = LatinIME.getMaxHorizontalOffset();
        int maxOffset = LatinIME.getHorizontalSnapRange();
        if (base + delta < candidate) {
            if (base + delta <= baseOffset) {
                candidate = baseOffset;
            } else if (base + delta <= maxOffset && base + delta >= -maxOffset) {
                candidate = 0;
            } else {
                candidate = base + delta;
            }
        }
        return candidate;
    }

    /**
     * Moves the span's start by delta while keeping its end at base + span. For example, base 50,
     * span 200 and delta 30 give start 80 and length 170, ending at 250. Start is clamped to
     * between 0 and the end, and length to between 0 and the end.
     */
    int[] computeSpan(int base, int delta, int span) {
        int max = base + span;
        int start;
        int length;
        int[] result = new int[2];
        start = base + delta;
        length = span - delta;

        if (start > max) {
            start = max;
        } else if (start < 0) {
            start = 0;
        }

        if (length < 0) {
            length = 0;
        } else if (length > max) {
            length = max;
        }

        // If clamping broke start + length = end, the side opposite the drag absorbs the
        // difference. A positive delta recomputes the length; otherwise the start is recomputed.
        if (start + length != max) {
            if (delta > 0) {
                length = max - start;
            } else {
                start = max - length;
            }
        }

        // The results are stored on the IME before being returned.
        ime.setSpanStart(start);
        ime.setSpanLength(length);
        result[0] = start;
        result[1] = length;
        return result;
    }

    /**
     * The upper bound is the limit minus the margin. For example, limit 300 and margin 40 give
     * 260. With base 100, delta 50 gives 150, delta 200 gives 260 and delta -150 gives 0.
     */
    final int clampBottomOffset(int base, int delta) {
        int max = LatinIME.getBottomOffsetLimit();
        int baseOffset = LatinIME.getBottomOffsetMargin();
        max -= baseOffset;
        int candidate = max;
        if (base + delta < max) {
            if (base + delta <= 0) {
                candidate = 0;
            } else {
                candidate = base + delta;
            }
        }
        return candidate;
    }

    final int clampRightOffset(int base, int delta) {
        int max = LatinIME.getRightOffsetLimit();
        max -= LatinIME.getRightOffsetMargin();
        int candidate = max;
        // Both branches give -delta, so a leftward drag (negative delta) grows the offset. For
        // example, limit 200 and margin 20 give an upper bound of 180. With base 50, delta -30
        // gives 80, while delta 70 gives -20, clamped to 0.
        delta = delta < 0 ? Math.abs(delta) : -delta;
        if (base + delta < max) {
            if (base + delta <= 0) {
                candidate = 0;
            } else {
                candidate = base + delta;
            }
        }
        return candidate;
    }

    /**
     * mode is a height level. It is compared with firstPadding rather than the IME's stored level,
     * so a differing value reloads layouts on every call.
     */
    public void setPaddingMode(int mode, View keyboardView, View settingsView) {
        if (mode != firstPadding) {
            ime.setHeightLevel(mode);
            ime.setLayoutAdjusted(true);
            refreshKeyboardLayout();
        }

        if (keyboardView != null && settingsView != null) {
            // For example, a maximum height of 800 and an offset of 120 for this level give 680.
            int keyboardHeight = LatinIME.getMaxKeyboardHeight() - ime.getHeightOffset(mode);
            keyboardView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, keyboardHeight));
            int settingsHeight;
            if (LatinIME.isCompactBar()) {
                settingsHeight = LatinIME.getCompactBarHeight();
            } else {
                settingsHeight = LatinIME.getBarHeight();
            }
            settingsView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, settingsHeight));

            // Read after any update above, so both views get the IME's current paddings.
            int leftPad = LatinIME.getLeftPadding();
            int rightPad = LatinIME.getRightPadding();
            keyboardView.setPadding(leftPad, 0, rightPad, 0);
            leftPad = LatinIME.getLeftPadding();
            rightPad = LatinIME.getRightPadding();
            settingsView.setPadding(leftPad, 0, rightPad, 0);

            // Every padding method ends the same way: it clears expanded and pinned, and calls
            // showPanel(4, true) when a panel is visible.
            ime.setExpanded(false);
            ime.setPinned(false);
            if (ime.isPanelVisible()) {
                ime.showPanel(4, true);
            }
        }
    }

    /**
     * Shared reload sequence run after a stored change. Keyboards reload before the keyboard view
     * is reset. The candidate view and containers are refreshed next, then the switcher picture
     * flag is set and the handwriting and voice views are refreshed, ending with a relayout
     * request.
     */
    private void refreshKeyboardLayout() {
        ime.reloadKeyboards();
        ime.resetKeyboardView();
        ime.refreshCandidateView();
        ime.refreshTopContainer();
        ime.refreshBottomContainer();

        AppSettings.setCreateNewInputSwitcherPic(true);

        ime.refreshHandwritingView();
        ime.refreshVoiceView();
        ime.requestRelayout();
    }

    /**
     * mode is a left padding in pixels, applied to the views immediately. It is stored and layouts
     * are reloaded only when it differs from secondPadding. The height uses getKeyboardHeight, not
     * a level offset.
     */
    public void applySecondPadding(int mode, View keyboardView, View settingsView) {
        if (keyboardView != null && settingsView != null) {
            int keyboardHeight = LatinIME.getKeyboardHeight();
            keyboardView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, keyboardHeight));
            int settingsHeight;
            if (LatinIME.isCompactBar()) {
                settingsHeight = LatinIME.getCompactBarHeight();
            } else {
                settingsHeight = LatinIME.getBarHeight();
            }
            settingsView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, settingsHeight));

            keyboardView.setPadding(mode, 0, LatinIME.getRightPadding(), 0);
            settingsView.setPadding(mode, 0, LatinIME.getRightPadding(), 0);

            if (mode != secondPadding) {
                ime.setLeftPadding(mode);
                ime.setLayoutAdjusted(true);
                refreshKeyboardLayout();
            }

            ime.setExpanded(false);
            ime.setPinned(false);
            if (ime.isPanelVisible()) {
                ime.showPanel(4, true);
            }
        }
    }

    /**
     * Right-side counterpart of applySecondPadding. mode pads the right edge now, and is stored
     * with a reload only when it differs from thirdPadding.
     */
    public void applyThirdPadding(int mode, View keyboardView, View settingsView) {
        if (keyboardView != null && settingsView != null) {
            int keyboardHeight = LatinIME.getKeyboardHeight();
            keyboardView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, keyboardHeight));
            int settingsHeight;
            if (LatinIME.isCompactBar()) {
                settingsHeight = LatinIME.getCompactBarHeight();
            } else {
                settingsHeight = LatinIME.getBarHeight();
            }
            settingsView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, settingsHeight));

            keyboardView.setPadding(LatinIME.getLeftPadding(), 0, mode, 0);
            settingsView.setPadding(LatinIME.getLeftPadding(), 0, mode, 0);

            if (mode != thirdPadding) {
                ime.setRightPadding(mode);
                ime.setLayoutAdjusted(true);
                refreshKeyboardLayout();
            }

            ime.setExpanded(false);
            ime.setPinned(false);
            if (ime.isPanelVisible()) {
                ime.showPanel(4, true);
            }
        }
    }

    /**
     * Sets both sides in one pass, so there is at most one reload instead of one per side. Its
     * reload step calls neither setLayoutAdjusted nor the handwriting and voice refreshes that
     * refreshKeyboardLayout includes.
     */
    public void applyDualPadding(int leftPadding, int rightPadding,
                                 View keyboardView, View settingsView) {
        if (keyboardView != null && settingsView != null) {
            int keyboardHeight = LatinIME.getKeyboardHeight();
            keyboardView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, keyboardHeight));
            int settingsHeight;
            if (LatinIME.isCompactBar()) {
                settingsHeight = LatinIME.getCompactBarHeight();
            } else {
                settingsHeight = LatinIME.getBarHeight();
            }
            settingsView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, settingsHeight));

            keyboardView.setPadding(leftPadding, 0, rightPadding, 0);
            settingsView.setPadding(leftPadding, 0, rightPadding, 0);

            // Values are stored and keyboards reloaded when either padding differs. If neither
            // changed, only the views are padded.
            if (leftPadding != secondPadding || rightPadding != thirdPadding) {
                ime.setLeftPadding(leftPadding);
                ime.setRightPadding(rightPadding);
                ime.reloadKeyboards();
                ime.resetKeyboardView();
                ime.refreshCandidateView();
                ime.refreshTopContainer();
                ime.refreshBottomContainer();

                AppSettings.setCreateNewInputSwitcherPic(true);
                ime.requestRelayout();
            }

            ime.setExpanded(false);
            ime.setPinned(false);
            if (ime.isPanelVisible()) {
                ime.showPanel(4, true);
            }
        }
    }

    /**
     * Returns false after dismiss, since dismiss nulls the popup.
     */
    public boolean isShowing() {
        return adjustPopup != null && adjustPopup.isShowing();
    }
}
