package com.brinotro.chocolateime.view.candidatelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scrolling row of items drawn in onDraw: the spellings and symbol categories under the
 * candidates (CandidateLayout), and the category tabs of the emoji panel, as text or, in emoji
 * mode, as icons. It is the horizontal sibling of CandidateSecondMenuRegionView. A
 * CandidateRegionHelper must be set through setCalculateHelper before the items are drawn. A tap
 * selects an item and reports it to the OnItemSelectedListener; CandidateRegionGestureListener
 * handles the gestures.
 */
public class CandidateRegionView extends View {

    /** CandidateRegionGestureListener clamps fling speeds to plus or minus this. */
    static float maxVelocity;

    /** A fling needs a speed above this on either axis. */
    static float flingThreshold;

    LatinIME service;

    CandidateRegionHelper calculator;

    Scroller scroller;

    /** Text items. Never null; setItems clears and refills this list. */
    final List<CharSequence> items = new ArrayList<CharSequence>();

    /** Icon items, drawn instead of items in emoji mode. */
    final List<Drawable> drawableItems = new ArrayList<Drawable>();

    /** Icons of the selected items, by the same index as drawableItems. */
    private final List<Drawable> selectedDrawableItems = new ArrayList<Drawable>();

    /** -1: nothing pressed or selected. */
    int pressedIndex = -1;
    int selectedIndex = -1;

    /** Scroll position the view moves toward, a step per frame, while fineScroll is set. */
    int targetScrollX;
    int targetScrollY;

    /** Set by a drag; a fling needs it. */
    boolean dragging;

    /** Set while the scroller runs a fling. */
    boolean isScrolling;

    boolean fineScroll;

    /** Items are icons (drawableItems) and are reported with a null text. */
    boolean emojiMode;

    /** The helper's item width; a drag may pull the content half of it past either end. */
    int baseWidth;

    OnItemSelectedListener onItemSelectedListener;

    OnLongItemSelectedListener onLongItemSelectedListener;

    /** The selection survives new items. */
    private boolean keepSelected;

    /** In the emoji panel the selected tab is underlined instead of filled. */
    private boolean inEmojiPopup;

    private boolean hasClearBtn;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int textSize;

    /** The hide and clear buttons that CandidateLayout shows over the end of the row. */
    private final int clearButtonSpace;

    /** Distance one step toward the target moves. */
    private final int scrollStep;

    private final float density;

    private final GestureDetector gestureDetector;

    /**
     * Bounds of an item, in content coordinates.
     */
    public static class ItemLayout extends CandidateSecondMenuRegionView.ItemBounds {
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int index, CharSequence item);
    }

    public interface OnLongItemSelectedListener {
        public void onLongItemSelected(int index, CharSequence item);
    }

    public CandidateRegionView(Context context) {
        this(context, null);
    }

    public CandidateRegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateRegionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        maxVelocity = 2000 * density;
        flingThreshold = 300 * density;
        scrollStep = (int) (26 * density);
        textSize = getResources().getDimensionPixelSize(R.dimen.candidate_eng_text_size);
        clearButtonSpace = 2 * getResources().getDimensionPixelSize(R.dimen.candidate_layout_hide_symbol_width);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new CandidateRegionGestureListener(this));
    }

    public void setService(LatinIME service) {
        this.service = service;
    }

    public void setCalculateHelper(CandidateRegionHelper calculator) {
        this.calculator = calculator;
        baseWidth = calculator.itemWidth;
        calculator.endSpace = hasClearBtn ? clearButtonSpace : 0;
        if (getWidth() > 0) {
            calculator.layoutItems(0, 0, getWidth(), getHeight());
        }
        invalidate();
    }

    public void setItems(List<CharSequence> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        onItemsChanged();
    }

    public List<CharSequence> getItems() {
        return items;
    }

    public void setDrawableItem(List<Drawable> list) {
        drawableItems.clear();
        if (list != null) {
            drawableItems.addAll(list);
        }
        onItemsChanged();
    }

    public List<Drawable> getDrawableItems() {
        return drawableItems;
    }

    public void setDrawableSelectedItem(List<Drawable> list) {
        selectedDrawableItems.clear();
        if (list != null) {
            selectedDrawableItems.addAll(list);
        }
        invalidate();
    }

    /**
     * Without keepSelected new items start unselected and scrolled to the start.
     */
    private void onItemsChanged() {
        if (!keepSelected || selectedIndex >= getItemCount()) {
            selectedIndex = -1;
        }
        if (!keepSelected) {
            scroller.forceFinished(true);
            fineScroll = false;
            targetScrollX = 0;
            targetScrollY = 0;
            scrollTo(0, 0);
        }
        pressedIndex = -1;
        if (calculator != null) {
            calculator.markDirty();
        }
        invalidate();
    }

    private int getItemCount() {
        return emojiMode ? drawableItems.size() : items.size();
    }

    public void setIsCurrentEmoji(boolean emoji) {
        emojiMode = emoji;
        if (calculator != null) {
            calculator.markDirty();
        }
        invalidate();
    }

    public void setIsEmojiPopupWindow(boolean inEmojiPopup) {
        this.inEmojiPopup = inEmojiPopup;
        invalidate();
    }

    public void setCandidateRegionHasClearBtn(boolean hasClearBtn) {
        this.hasClearBtn = hasClearBtn;
        if (calculator != null) {
            calculator.endSpace = hasClearBtn ? clearButtonSpace : 0;
            calculator.markDirty();
        }
        invalidate();
    }

    public void setShouldKeepSelected(boolean keepSelected) {
        this.keepSelected = keepSelected;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        if (calculator != null) {
            calculator.markDirty();
        }
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnLongItemSelectedListener(OnLongItemSelectedListener listener) {
        onLongItemSelectedListener = listener;
    }

    /**
     * Without force this acts only while nothing is selected (-1), as in the second menu.
     */
    public void selectIndex(int index, boolean force) {
        if (force || selectedIndex == -1) {
            selectedIndex = index;
            ensureSelectedVisible(false);
        }
        invalidate();
    }

    public void setSelectedId(int id) {
        selectIndex(id, false);
    }

    public int getSelectedId() {
        return selectedIndex;
    }

    /**
     * Selects index as a tap would and reports it to the OnItemSelectedListener with item.
     */
    public void notifySelected(int index, String item) {
        selectedIndex = index;
        ensureSelectedVisible(false);
        invalidate();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(index, item);
        }
    }

    public void resetSelection() {
        selectedIndex = -1;
        pressedIndex = -1;
        invalidate();
    }

    /**
     * Drops the selection and the scroll targets; the caller scrolls the view itself.
     */
    public void reset() {
        scroller.forceFinished(true);
        dragging = false;
        isScrolling = false;
        fineScroll = false;
        targetScrollX = 0;
        targetScrollY = 0;
        resetSelection();
    }

    /**
     * True when the pressed item exists and there is a listener to report it to.
     */
    boolean isSelectionValid() {
        return onItemSelectedListener != null && pressedIndex >= 0 && pressedIndex < getItemCount();
    }

    /**
     * Sets the scroll target so the whole selected item is in view: at once, or a step per frame.
     */
    void ensureSelectedVisible(boolean immediately) {
        if (calculator == null || selectedIndex < 0) {
            return;
        }
        prepareLayout();
        ItemLayout bounds = calculator.getItemBounds(selectedIndex);
        if (bounds == null) {
            return;
        }
        if (calculator.isVerticalScroll()) {
            if (bounds.top < getScrollY()) {
                targetScrollY = bounds.top;
            } else if (bounds.top + bounds.height > getScrollY() + getHeight()) {
                targetScrollY = bounds.top + bounds.height - getHeight();
            }
        } else {
            if (bounds.left < getScrollX()) {
                targetScrollX = bounds.left;
            } else if (bounds.left + bounds.width > getScrollX() + getWidth()) {
                targetScrollX = bounds.left + bounds.width - getWidth();
            }
        }
        if (immediately) {
            scrollTo(targetScrollX, targetScrollY);
        } else {
            fineScroll = true;
        }
        invalidate();
    }

    /**
     * Brings the targets back inside the content, e.g. after a drag past an end, and moves there.
     */
    private void settle() {
        if (calculator == null) {
            return;
        }
        final int maxX = Math.max(0, calculator.getContentWidth() - getWidth());
        final int maxY = Math.max(0, calculator.getContentHeight() - getHeight());
        targetScrollX = Math.max(0, Math.min(getScrollX(), maxX));
        targetScrollY = Math.max(0, Math.min(getScrollY(), maxY));
        fineScroll = true;
        invalidate();
    }

    /**
     * Moves at most scrollStep toward the targets on each axis.
     */
    private void stepToTarget() {
        final int x = step(getScrollX(), targetScrollX);
        final int y = step(getScrollY(), targetScrollY);
        scrollTo(x, y);
        if (x == targetScrollX && y == targetScrollY) {
            fineScroll = false;
        }
        invalidate();
    }

    private int step(int from, int to) {
        if (to > from) {
            return Math.min(from + scrollStep, to);
        }
        return Math.max(from - scrollStep, to);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (calculator != null) {
            calculator.layoutItems(0, 0, w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Items set since the last draw are hit where they will be drawn.
            if (calculator != null) {
                prepareLayout();
            }
            scroller.forceFinished(true);
            isScrolling = false;
            dragging = false;
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A fling started by this release settles when it ends, in computeScroll.
            if (dragging && scroller.isFinished()) {
                settle();
            }
            dragging = false;
            pressedIndex = -1;
            invalidate();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            isScrolling = true;
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (isScrolling) {
            isScrolling = false;
            settle();
        } else if (fineScroll) {
            stepToTarget();
        }
    }

    /**
     * Measures the items if they changed, with the text size the items are drawn at.
     */
    private void prepareLayout() {
        paint.setTextSize(LatinIME.scaleTextSize(textSize));
        calculator.ensureLayout(emojiMode ? Collections.<CharSequence>nCopies(drawableItems.size(), "")
                : items, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (calculator == null) {
            return;
        }
        prepareLayout();
        final int textColor = UiUtils.tintColor(KeyboardTheme.candidateTextColor);
        final int selectedTextColor = UiUtils.tintColor(KeyboardTheme.candidateSelectedTextColor);
        final int highlightColor = UiUtils.tintColor(KeyboardTheme.candidateHighlightColor);
        final int dividerColor = UiUtils.tintColor(KeyboardTheme.candidateDividerColor);
        final boolean umlaut = service != null && service.shouldShowUmlaut(true);
        final int count = getItemCount();
        for (int i = 0; i < count; i++) {
            ItemLayout bounds = calculator.getItemBounds(i);
            if (bounds == null) {
                continue;
            }
            final int right = bounds.left + bounds.width;
            final int bottom = bounds.top + bounds.height;
            final boolean selected = i == selectedIndex || i == pressedIndex;
            if (selected) {
                paint.setColor(highlightColor);
                if (inEmojiPopup) {
                    canvas.drawRect(bounds.left, bottom - 2 * density, right, bottom, paint);
                } else {
                    canvas.drawRect(bounds.left, bounds.top, right, bottom, paint);
                }
            }
            if (emojiMode) {
                Drawable icon = selected && i < selectedDrawableItems.size() ? selectedDrawableItems.get(i)
                        : drawableItems.get(i);
                if (icon != null) {
                    // Centred at its own size, shrunk to fit the item.
                    int w = Math.min(icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : bounds.width, bounds.width);
                    int h = Math.min(icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : bounds.height, bounds.height);
                    int left = bounds.left + (bounds.width - w) / 2;
                    int top = bounds.top + (bounds.height - h) / 2;
                    icon.setBounds(left, top, left + w, top + h);
                    icon.draw(canvas);
                }
            } else {
                String text = items.get(i).toString();
                if (umlaut) {
                    text = text.replace('v', (char) 252);
                }
                paint.setColor(selected ? selectedTextColor : textColor);
                final float baseline = bounds.top + (bounds.height + paint.getTextSize()) / 2 - paint.descent() / 2;
                canvas.drawText(text, bounds.left + bounds.width / 2f, baseline, paint);
            }
            if (i < count - 1 && calculator.isHorizontalScroll()) {
                paint.setColor(dividerColor);
                canvas.drawLine(right, bounds.top + bounds.height / 4, right, bottom - bounds.height / 4, paint);
            }
        }
    }
}
