/*
 * Draws a scrollable list of short text items and reports which one the user taps. Item geometry
 * comes from a pluggable MenuLayoutHelper: onLayout asks it to place items, and onDraw has it
 * measure lazily through ensureLayout before drawing each item at its ItemBounds. Touches go first
 * to a GestureDetector driving SecondMenuGestureListener, which sets pressedIndex, selectedIndex,
 * scrolling and the scroll targets on this view. onTouchEvent handles only what the detector
 * leaves unconsumed. computeScroll and scrollToTarget move the scroll position toward
 * targetScrollY in steps of one menu item height. setCalculateHelper must be called before items
 * are set, drawn or touched, and setService before non-empty items are drawn.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class CandidateSecondMenuRegionView extends View {
    
    /**
     * Pixels per density-independent unit; the static block scales the other constants from it.
     */
    private static final float density;
    
    /**
     * This value is static but reassigned by every constructor from resources, so all instances
     * share the value last loaded.
     */
    private static int smallTextSize;
    
    private Resources resources;
    
    private Drawable background;
    
    private Drawable highlightDrawable;
    
    /**
     * The last touch position seen by onTouchEvent; clearTouchState resets both coordinates to -1.
     */
    private int downX = -1;
    private int downY = -1;
    
    private Paint paint ;
    
    /**
     * The distance scrollToTarget moves per call: 26 units, so 52 px at density 2.
     */
    private static final int menuItemHeight;

    /**
     * Drag threshold for fling velocity
     */
    final static float minFlingVelocity;
    /**
     * Fling speed limits: a fling needs more than 300 units per second on an axis and is capped at
     * 2000, which is 600 and 4000 at density 2.
     */
    final static float maxFlingVelocity;
    
    /**
     * Receives taps; the gesture listener reports a tap only when this field is non-null.
     */
    OnItemSelectedListener itemSelectedListener;
    
    List<CharSequence> items = new ArrayList<CharSequence>();
    
    /** Reuse this layout information for scrolling */
    MenuLayoutHelper calculator;
    
    /**
     * Marks "no item"; indexAt returns it on a miss.
     */
    private final static int INVALID;
    private static final int edgePadding;
    
    /**
     * Drives flings; it is started by the gesture listener and read in computeScroll.
     */
    Scroller scroller;
    
    // scroller targets
    int targetScrollX;
    /**
     * The vertical position that scrollToTarget, onDraw and computeScroll move toward.
     */
    int targetScrollY;
    
    // Current pressed item (during dragging)
    int pressedIndex = INVALID;
    
    // Current selected item
    int selectedIndex = INVALID;
    
    private int lastHeight;
    
    // Scrolling-related state variables
    boolean scrolling;
    
    /**
     * Set by computeScroll while the scroller still yields offsets, so the clamp-and-settle step
     * runs exactly once when the fling ends.
     */
    boolean flinging = false;

    private LatinIME service;
    
    private ChocolateIME app;
    
    static {
        INVALID = -1;
        density = UiUtils.scaleByDensity(1);
        menuItemHeight = (int)(26 * density);
        minFlingVelocity = (int)(300 * density);
        maxFlingVelocity = (int)(2000 * density);
        edgePadding = (int)(8 * density);
    }

    /**
     * Base class to power horizontal and vertical arrangements of candidates.
     */
    public static abstract class MenuLayoutHelper {
        protected Resources resources;
        /**
         * Starts dirty so the first ensureLayout measures; markDirty sets it again when the items
         * change.
         */
        private boolean dirty = true;
    
        protected ItemBounds[] itemBoundsArray;
        /**
         * The array that getItemBounds and indexAt read; null entries are skipped by indexAt.
         */
        protected ItemBounds[] itemBounds;
    
        // Padding around the text in candidates
        protected static final int PAD_LEFT = 3;
        protected static final int PAD_TOP = 3;
    
        // Minimum sizes
        protected static final int MAX_ITEM_WIDTH = 32;
        protected static final int MAX_ITEM_HEIGHT = 32;
        
        protected int itemMinWidth;
        /**
         * The minimum height is 32 units scaled, for example 64 px at density 2.
         */
        protected int itemMinHeight;
        protected int paddingX;
        protected int paddingY;
    
        MenuLayoutHelper(Resources resources) {
            this.resources = resources;
            float density = resources.getDisplayMetrics().density;
            // Padding is truncated to whole pixels: at density 1.5, 3 units become (int) 4.5 = 4.
            paddingX = (int) (PAD_LEFT * density);
            paddingY = (int) (PAD_TOP * density);
            // The minimum width comes from AppConfig already in pixels and is not scaled here.
            itemMinWidth = AppConfig.candidateMinWidth;
            itemMinHeight = (int) (MAX_ITEM_HEIGHT * density);
        }
    
        abstract boolean isVerticalScroll();
    
        abstract boolean isHorizontalScroll();
    
        abstract void layoutItems(int l, int t, int r, int b);
    
        ItemBounds getItemBounds(int index) {
            // Returns null for an array that is not yet built or an index out of range, so
            // getItemBounds(-1) is null rather than an exception.
            return itemBounds == null || index < 0 || index >= itemBounds.length ? null
                    : itemBounds[index];
        }
    
        void markDirty() {
            dirty = true;
        }
    
        void ensureLayout(List<CharSequence> items, Paint paint) {
            // Measurement runs at most once per markDirty call, however often the view draws.
            if (dirty) {
                measureItems(items, paint);
                dirty = false;
            }
        }
    
        abstract int getViewportSize();
    
        abstract int getScrollExtent();
    
        /**
         * Returns the index of any item contained by this layout at the specified
         * coordinates, or -1 if no item contains the coordinates.
         */
        public int indexAt(int x, int y) {
            // Before any measurement every point misses.
            if (itemBounds == null) {
                return INVALID;
            }
    
            ItemBounds item;
            final int length = itemBounds.length;
            // A linear scan where the first hit wins. Bounds are half-open: an item at left 10
            // with width 20 holds x from 10 to 29, and x=30 falls to the next item.
            for (int i = 0; i < length; i++) {
                item = itemBounds[i];
                if (item != null && x >= item.left && x < item.left + item.width && y >= item.top
                        && y < item.top + item.height) {
                    return i;
                }
            }
    
            return INVALID;
        }
    
        protected abstract void measureItems(List<CharSequence> items, Paint paint);
    
        /**
         * @return The total width of the content.
         */
        abstract int getContentWidth();
    
        abstract int getContentHeight();
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int pos, CharSequence item);
    }
    
    public static class ItemBounds {

        public float textX;

        public float textY;

        /** Bounding rectangle left coordinate */
        public int left;
        /** Bounding rectangle top coordinate */
        public int top;

        /** Bounding rectangle width */
        public int width;
        /** Bounding rectangle height */
        public int height;
    }
    public CandidateSecondMenuRegionView(Context context) {
        this(context, null);
    }

    public CandidateSecondMenuRegionView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CandidateSecondMenuRegionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = getResources();
        // This overwrites the shared static text size used by every instance.
        smallTextSize = resources.getDimensionPixelSize(R.dimen.key_text_size_small);
        background = getBackground();
        // setBackground exists from Jelly Bean on; older releases need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(UiUtils.applyColorFilterToDrawable(background));
        } else {
            setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(background));
        }
        
        scroller = new Scroller(context);
        paint  = new Paint();
        // The gesture listener keeps a reference to this view and mutates its fields directly.
        gestureDetector = new GestureDetector(context, new SecondMenuGestureListener(this));
    }
    
    
    
    public void setCalculateHelper(MenuLayoutHelper calculator) {
        this.calculator = calculator;
    }

    public void setSecondMenuItems(List<CharSequence> list) {
        // Old items are always dropped. A null or empty list hides the view, while a non-empty one
        // marks the layout dirty so the next draw remeasures.
        items.clear();
        if (list != null && list.size() > 0) {
            setVisibility(VISIBLE);
            items.addAll(list);
            calculator.markDirty();
            invalidate();
        } else {
            setVisibility(GONE);
        }
    }
    
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        itemSelectedListener = onItemSelectedListener;
    }
    
    public void selectIndex(int index, boolean force) {
        // Without force, the index is set only when nothing is selected: with 2 selected,
        // selectIndex(5, false) keeps 2.
        if (force || this.selectedIndex == -1) {
            this.selectedIndex = index;
        }
    }
    
    public void setSelectedId(int id) {
        selectIndex(id, false);
    }
    
    /**
     * Clears the selection and jumps to the origin immediately; pressedIndex is left untouched.
     */
    public void resetScroll() {
        selectedIndex = -1;
        targetScrollX = 0;
        targetScrollY = 0;
        scrollTo(0, 0);
    }
    /**
     * Clears both indices and both targets but does not move the view; callers scroll separately.
     */
    public void resetState() {
        targetScrollX = 0;
        targetScrollY = 0;
        selectedIndex = -1;
        pressedIndex = -1;
    }
    
    private void clearTouchState() {
        downX = -1;
        downY = -1;
        invalidate();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events the detector does not consume reach the switch: a down, since onDown returns
        // false, or an up that was neither a tap nor an accepted fling.
        if (!gestureDetector.onTouchEvent(event)) {
            int action = event.getAction();
            int x = (int)event.getX();
            int y = (int)event.getY();
            // These coordinates are updated for every unconsumed event, not only for downs.
            downX = x;
            downY = y;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    scrolling = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:
                    // A drag that ended without a fling is clamped to the range 0 to content minus
                    // viewport. With viewport 100 and content 300, a target of 250 becomes 200 and
                    // -13 becomes 0. If the content is shorter than the viewport, the first clamp
                    // goes negative and the second returns it to 0.
                    if (scrolling) {
                        int extent = calculator.getViewportSize();
                        final int measuredHeight = calculator.getContentHeight();
                        if (targetScrollY > 0 && targetScrollY + extent > measuredHeight) {
                            targetScrollY = measuredHeight - extent;
                        }
                        // If we run off the side as the user paged but we have content,
                        // pull content back from the edge to fill the screen.
                        if (targetScrollY < 0) {
                            targetScrollY = 0;
                        }
                        // This moves only one step; onDraw keeps calling scrollToTarget until the
                        // target is reached.
                        scrollToTarget();
                        pressedIndex = INVALID;
                        scrolling = false;
                    }
                    clearTouchState();
                    requestLayout();
                    break;
                default:
                    // Any other action, such as a cancel, drops the press.
                    pressedIndex = INVALID;
                    clearTouchState();
                    requestLayout();
                    break;
            
            }
        }

        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }
    
    @Override
    public void computeScroll() {
        // Runs only during a drag or fling, which the gesture listener marks by setting scrolling.
        if (scrolling && scroller != null) {
            int extent = calculator.getContentWidth();
            final int measuredHeight = calculator.getContentHeight();
            boolean finished = true;

            if (scroller.computeScrollOffset()) {
                final int oldX = getScrollX();
                final int oldY = getScrollY();

                final int x = scroller.getCurrX();
                final int y = scroller.getCurrY();
                final int dx = x - oldX;
                final int dy = y - oldY;

                flinging = true;
                finished = false;

                if (calculator.isVerticalScroll()) {
                    extent = calculator.getViewportSize();
                    int newY = oldY + dy;

                    // Will the top of the scroll wander off the top of the screen? If so, pull back in
                    if (newY + extent < extent/2) {
                        newY = extent/2 - extent;
                        finished = true;
                        scroller.forceFinished(true);
                    }
                    // Will the bottom of the display go off the top of the screen? If so, pull back in
                    if (dy > 0 && newY + extent/2 > measuredHeight) {
                        newY = measuredHeight - extent/2;
                        finished = true;
                        scroller.forceFinished(true);
                    }
                    targetScrollY = newY;
                    scrollTo(oldX, targetScrollY);

                }

                // Requests another frame so computeScroll runs again while the scroller animates.
                postInvalidate();  // So we draw again
            } 

            // When the fling ends, the target is clamped once to the range 0 to content minus
            // viewport, and stepping toward it begins.
            if (flinging && finished) {
                flinging = false;
                if (calculator.isVerticalScroll()) {
                    extent = calculator.getViewportSize();
                    // Clamp the target to the bottom of the content
                    if (targetScrollY > 0 && targetScrollY + extent > measuredHeight) {
                        targetScrollY = measuredHeight - extent;
                    }
                    // If we run off the side as the user paged but we have content,
                    // pull content back from the edge to fill the screen.
                    if (targetScrollY < 0) {
                        targetScrollY = 0;
                    }
                    scrollToTarget();
                }
            }

            // Finally wrap scrolling up by finishing the scroller if it has not naturally settled
            if (!scrolling && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds must exist before the loop reads them; remeasuring happens only after markDirty.
        calculator.ensureLayout(items, paint);
        final List<CharSequence> items = this.items;
        if (items != null && items.size() > 0) {
            // pull out colors to local variables
            final int setBackgroundColor = UiUtils.tintColor(KeyboardTheme.secondMenuSelectedBackgroundColor);
            final int textColor = UiUtils.tintColor(KeyboardTheme.secondMenuTextColor);
            final int selectedTextColor = UiUtils.tintColor(KeyboardTheme.secondMenuSelectedTextColor);
            final Paint paint = this.paint;
            
            final int dividerColor = UiUtils.tintColor(KeyboardTheme.secondMenuDividerColor);
            
            paint.setTextSize(LatinIME.scaleTextSize(smallTextSize));
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.CENTER);
            // app is set only by setService; without it the paint keeps its current typeface.
            if (app != null) {
                paint.setTypeface(app.getTypeface(true));
            }
            // Remembered so the default typeface can be restored after an icon glyph.
            final Typeface defaultTypeface = paint.getTypeface();
            boolean useIconFont = false;
            // draw items
            final int count = items.size();
            for (int i = 0; i < count; i++) {
                CharSequence text = items.get(i);
                ItemBounds bounds = calculator.getItemBounds(i);
                // This reduces to left + width/2, the centre, because the paint aligns text to the
                // centre. Example: left 0, width 100 and textX 40 give 30 + 20 = 50.
                final float itemX = bounds.left + (bounds.width - bounds.textX) / 2 + bounds.textX
                        / 2;
                // Centres text vertically: textSize 20, height 40 and descent 5 give a baseline of
                // top + 55/2 = top + 27.
                final int baseline = bounds.top + (int) (paint.getTextSize() + bounds.height - paint.descent()) / 2;
                // When the service asks for it, each 'v' is replaced by the character with code
                // 252, and the space check is skipped.
                if (service.shouldShowUmlaut(true)) {
                    text = text.toString().replace('v', (char) 252);
                } else if (text.equals(" ")) {
                    // a single space is drawn as an icon glyph
                    paint.setTypeface(app.getIconTypeface());
                    useIconFont = true;
                    text = "\ue00b";
                } else if (useIconFont) {
                    useIconFont = false;
                    paint.setTypeface(defaultTypeface);
                }
                if (selectedIndex == i) {

                    // The selected item gets a filled background rectangle before its text is
                    // drawn in the selected colour.
                    paint.setColor(setBackgroundColor);
                    canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width, bounds.top + bounds.height, paint);
                    paint.setColor(selectedTextColor);
                    canvas.drawText(text.toString(), itemX, baseline, paint);
                } else {
                    paint.setColor(textColor);
                    canvas.drawText(text.toString(), itemX, baseline, paint);
                }
                // dividers between items
                if (calculator.getScrollExtent() < calculator.getViewportSize() && i != count - 1) {
                    paint.setColor(dividerColor);
                    final int x = bounds.left;
                    final int y = bounds.top + bounds.height;

                    canvas.drawLine(x + bounds.width / 4, y, x + bounds.width - bounds.width / 4, y, paint);
                }
            }

            // settle toward the scroll target
            if (getScrollX() != targetScrollX || getScrollY() != targetScrollY) {
                scrollToTarget();
            }
        }
    }
    
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Items are placed again only when the bounds changed; calculator may still be null at
        // this point.
        if (changed) {
            paint.setTextSize(LatinIME.scaleTextSize(smallTextSize));
            if (calculator != null) {
                calculator.layoutItems(left, top, right, bottom);
            }
        }
    }
    
    /**
     * Scrolls toward the scroller target values.
     */
    final void scrollToTarget() {
        int sy = getScrollY();

        // The view moves at most menuItemHeight per call and snaps onto the target. With step 52
        // and target 130 from 0, the positions go 52, 104, 130, and layout is requested on
        // arrival.
        if (targetScrollY > sy) {
            sy += menuItemHeight;
            if (sy >= targetScrollY) {
                sy = targetScrollY;
                requestLayout();
            }
        } else {
            sy -= menuItemHeight;
            if (sy <= targetScrollY) {
                sy = targetScrollY;
                requestLayout();
            }
        }
        scrollTo(getScrollX(), sy);

        invalidate();
    }
    
    public void setService(LatinIME service) {
        this.service = service;
        // The application context is cast to ChocolateIME, and service must be non-null.
        this.app = (ChocolateIME)this.service.getApplicationContext();
    }
    
    private GestureDetector gestureDetector;

}
