/*
 * Draws the decoration under a row of tab views in a horizontal LinearLayout. It draws a
 * selected-tab indicator bar, a full-width bottom border, and vertical dividers between tabs.
 * Colors and sizes come from theme attributes, with density-scaled defaults as fallback.
 * onPageScrolled stores the current page and scroll fraction, and onDraw uses them to slide the
 * indicator and blend its color toward the next tab. Indicator and divider colors come from a
 * custom TabColorizer if one is set; otherwise they come from the built-in colorizer.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brinotro.octopusime.R;

class SlidingTabStrip extends LinearLayout {

    /**
     * Thickness and text size defaults are in dp and get multiplied by the display density in the
     * constructor.
     */
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS = 2;
    private static final int DEFAULT_BOTTOM_BORDER_COLOR = 0xFFCCCCCC;

    private static final int DEFAULT_SELECTED_INDICATOR_THICKNESS = 8;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

    /**
     * This is a fraction of the strip height, not a pixel size. onDraw clamps it to the range 0 to
     * 1.
     */
    private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
    private static final int DEFAULT_DIVIDER_THICKNESS = 1;
    private static final int DEFAULT_DIVIDER_COLOR = 0xFFCCCCCC;

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final int defaultBottomBorderColor;

    private final Paint dividerPaint;
    private final float dividerHeightFraction;

    private final int tabTextSize;
    private static final int DEFAULT_TAB_TEXT_SIZE = 16;

    /**
     * Set by onPageScrolled. The offset runs from 0 at the current tab toward 1 at the next tab.
     */
    private int selectedPosition;
    private float selectionOffset;

    /**
     * When non-null this overrides defaultTabColorizer in onDraw. The color setters below reset it
     * to null.
     */
    private SlidingTabLayout.TabColorizer tabColorizer;
    private final  DefaultTabColorizer defaultTabColorizer;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SlidingTabStyle);
    }

    SlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // LinearLayout skips onDraw by default when it has no background; this keeps the strip
        // decorations drawn.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        // Styled values resolve from the XML attributes, then the defStyle theme attribute, then
        // DefaultSlidingTabStyle.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingTabLayoutAttrs,
                defStyle, R.style.DefaultSlidingTabStyle);

        int indicatorColor = DEFAULT_SELECTED_INDICATOR_COLOR;
        int dividerColor = DEFAULT_DIVIDER_COLOR;
        int indicatorThickness, bottomBorderThickness, dividerThickness, textSize;
        float dividerHeight;
        int bottomBorderColor = DEFAULT_BOTTOM_BORDER_COLOR;

        // Example: at density 2.0 these give a 16 px indicator, 2 px divider, 4 px bottom border
        // and 32 px text size. These values are used whenever the styled attributes do not supply
        // one.
        indicatorThickness = (int)(DEFAULT_SELECTED_INDICATOR_THICKNESS * density);
        dividerHeight = DEFAULT_DIVIDER_HEIGHT;
        dividerThickness = (int)(DEFAULT_DIVIDER_THICKNESS * density);
        bottomBorderThickness = (int)(DEFAULT_BOTTOM_BORDER_THICKNESS * density);
        textSize = (int)(DEFAULT_TAB_TEXT_SIZE * density);

        if (a != null) {
            // attribute indices within the SlidingTabLayoutAttrs styleable
            bottomBorderColor = a.getColor(3, DEFAULT_BOTTOM_BORDER_COLOR);
            bottomBorderThickness = a.getDimensionPixelSize(2, bottomBorderThickness);

            indicatorColor = a.getColor(5, DEFAULT_SELECTED_INDICATOR_COLOR);
            indicatorThickness = a.getDimensionPixelSize(4, indicatorThickness);

            dividerColor = a.getInt(7, DEFAULT_DIVIDER_COLOR);
            dividerThickness = a.getDimensionPixelSize(6, dividerThickness);
            dividerHeight = a.getFloat(8, DEFAULT_DIVIDER_HEIGHT);

            int textAppearanceId = a.getResourceId(0, R.style.SlidingTab_TextAppearance);
            if (textAppearanceId != 0) {
                // Only the text size is read from the text appearance style, at index 0 of this
                // one-entry array. The styled array is recycled after reading.
                TypedArray textAppearance = context.obtainStyledAttributes(textAppearanceId,
                        new int[]{android.R.attr.textSize});
                if (textAppearance != null) {
                    textSize = textAppearance.getDimensionPixelSize(0, textSize);
                    textAppearance.recycle();
                }
            }

            a.recycle();
        }

        tabTextSize = textSize;
        defaultBottomBorderColor = bottomBorderColor;

        defaultTabColorizer = new DefaultTabColorizer();
        // The built-in colorizer starts with a single indicator color and a single divider color,
        // so every tab uses the same ones.
        defaultTabColorizer.setIndicatorColors(indicatorColor);
        defaultTabColorizer.setDividerColorsArray(dividerColor);

        this.bottomBorderThickness = bottomBorderThickness;
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        selectedIndicatorThickness = indicatorThickness;
        selectedIndicatorPaint = new Paint();

        this.dividerHeightFraction = dividerHeight;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(dividerThickness);
    }

    /**
     * The strip is invalidated after each color change so it redraws with the new colors.
     */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        tabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        tabColorizer = null;
        defaultTabColorizer.setDividerColorsArray(colors);
        invalidate();
    }

    void onPageScrolled(int position, float positionOffset) {
        // Stores the scroll state and redraws. Nothing moves until the next onDraw.
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Example: height 48 and fraction 0.5 give a 24 px divider. A fraction of 1.5 is clamped
        // to 1, giving the full 48 px.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightFraction), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = this.tabColorizer != null ? this.tabColorizer : this.defaultTabColorizer;

        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // The indicator moves toward the next tab only while scrolling and when a next tab
            // exists. With offset 0.25, current bounds 0 to 100 and next bounds 100 to 220, it
            // spans 25 to 130.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blendColors weights its first argument by the ratio, so at offset 0 the
                    // color is the current tab's and it moves toward the next tab's as the offset
                    // rises.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // The border is drawn after the indicator, so it paints over the indicator's lowest pixels
        // where the two overlap.
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Dividers are centered vertically. In the 48 px example, the line runs from y 12 to y 36.
        int separatorTop = (height - dividerHeightPx) / 2;

        // There are childCount minus one dividers, each on the right edge of a tab. The last tab
        // gets none.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Keeps the RGB channels of the color and replaces its alpha.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Each channel is ratio times A plus (1 - ratio) times B. Example: red 200 in A, 0 in B, ratio
     * 0.25 gives 50. The result is always opaque.
     */
    private static int blendColors(int colorA, int colorB, float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = (Color.red(colorA) * ratio) + (Color.red(colorB) * inverseRatio);
        final float g = (Color.green(colorA) * ratio) + (Color.green(colorB) * inverseRatio);
        final float b = (Color.blue(colorA) * ratio) + (Color.blue(colorB) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by position. With two colors, position 3 uses index 1. The array needs
            // at least one color.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColorsArray(int... colors) {
            dividerColors = colors;
        }
    }
}
