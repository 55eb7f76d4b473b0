/*
 * Wraps another Drawable and draws it shifted by an offset, optionally with a solid background
 * rectangle; alpha, color filter, padding and opacity are passed to the wrapped drawable. The
 * static wrap factories return AnimatedSkinDrawable, a subclass, on Honeycomb and later, and this
 * class otherwise. Bounds come from setBounds and the offset from setOffset, and draw reads both
 * on every call. The animation, sizing and shared-state methods do nothing in this class.
 */
package com.brinotro.chocolateime.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.brinotro.chocolateime.theme2.DrawableList;
import com.brinotro.chocolateime.util2.UiUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OffsetDrawable extends Drawable {
    /**
     * Holds the Rect passed to setBounds by reference rather than a copy, so changing that Rect in
     * place changes where draw paints.
     */
    protected Rect bounds = new Rect();

    protected int offsetX;

    protected int offsetY;

    /**
     * Width and height of the last Rect given to setBounds; they don't follow later in-place
     * changes to that Rect.
     */
    protected int contentWidth;

    protected int contentHeight;

    /**
     * ARGB color; in setBackgroundColor its alpha decides drawBackground.
     */
    private int backgroundColor = 0;

    private boolean drawBackground = true;

    private Drawable wrappedDrawable;

    private Paint backgroundPaint;

    /**
     * drawBg is assigned first, but setBackgroundColor then overrides it from the color's alpha.
     * With bgColor 0 the background is off even if drawBg is true; with 0x80FF0000 it is on.
     */
    OffsetDrawable(Drawable drawable, boolean drawBg, int bgColor) {
        drawBackground = drawBg;
        setDrawable(drawable);
        backgroundPaint = new Paint();
        setBackgroundColor(bgColor);
    }

    public static OffsetDrawable wrap(Drawable drawable) {
        if (UiUtils.isHoneycombOrLater()) {
            return new AnimatedSkinDrawable(drawable);
        } else {
            return new OffsetDrawable(drawable);
        }
    }

    public static OffsetDrawable wrap(Drawable drawable, int backgroundColor) {
        if (UiUtils.isHoneycombOrLater()) {
            return new AnimatedSkinDrawable(drawable, backgroundColor);
        } else {
            return new OffsetDrawable(drawable, backgroundColor);
        }
    }

    public static OffsetDrawable wrap(Drawable drawable, boolean drawBackground, int backgroundColor) {
        if (UiUtils.isHoneycombOrLater()) {
            return new AnimatedSkinDrawable(drawable, drawBackground, backgroundColor);
        } else {
            return new OffsetDrawable(drawable, drawBackground, backgroundColor);
        }
    }

    /**
     * Asks for no background and uses a fully transparent color.
     */
    OffsetDrawable(Drawable drawable) {
        this(drawable, false, 0);
    }

    /**
     * Asks for a background, but it is only drawn if the color's alpha is non-zero.
     */
    OffsetDrawable(Drawable drawable, int backgroundColor) {
        this(drawable, true, backgroundColor);
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrappedDrawable != null) {
            // Shifts the canvas so the drawable, laid out in bounds, appears moved by offsetX and
            // offsetY; the translation is undone at the end so the caller's canvas is left as it
            // was.
            canvas.translate(offsetX, offsetY);
            // The wrapped drawable gets this wrapper's bounds on every draw, which overwrites any
            // bounds set on it elsewhere.
            wrappedDrawable.setBounds(bounds);
            wrappedDrawable.draw(canvas);
            if (drawBackground) {
                // The background is painted after the wrapped drawable, so this rectangle lies
                // over it within the same bounds.
                canvas.drawRect(bounds, backgroundPaint);
            }
            canvas.translate(-offsetX, -offsetY);
        }
    }

    public void setBoundsRect(Rect bounds) {
        setBounds(bounds);
    }

    @Override
    public void setBounds(Rect bounds) {
        // Keeps the caller's Rect and caches its size; draw reads this field rather than
        // getBounds().
        this.bounds = bounds;
        contentWidth = bounds.width();
        contentHeight = bounds.height();
    }

    @Override
    public boolean getPadding(Rect padding) {
        if (wrappedDrawable != null) {
            // Padding comes from the wrapped drawable; with none wrapped, Drawable's default
            // applies.
            return wrappedDrawable.getPadding(padding);
        } else {
            return super.getPadding(padding);
        }
    }

    public void addChildren(OffsetDrawable... children) {
    }

    /**
     * Offsets are in canvas units and take effect on the next draw; nothing is invalidated here.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void recycle() {
        if (wrappedDrawable != null) {
            UiUtils.applyColorFilterToDrawable(wrappedDrawable);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setAlpha(alpha);
        }
    }

    public void setDrawable(Drawable drawable) {
        // Null is accepted: draw then paints nothing and getOpacity returns 0.
        this.wrappedDrawable = drawable;
        invalidateSelf();
    }

    public void postPlaying(boolean enabledFlag) {
    }

    public void setPlaying(boolean activeFlag) {
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        // Creates the paint lazily if it doesn't exist yet.
        if (backgroundPaint == null) {
            backgroundPaint = new Paint();
        }
        // Any color with zero alpha, such as 0x00FFFFFF, turns the background off; this replaces
        // the flag set by the constructor or by setDrawBackground.
        setDrawBackground(Color.alpha(color) != 0);
        backgroundPaint.setColor(backgroundColor);

        invalidateSelf();
    }

    @Override
    public void clearColorFilter() {
        if (wrappedDrawable != null) {
            wrappedDrawable.clearColorFilter();
        }
    }

    @Override
    public int getOpacity() {
        if (wrappedDrawable != null) {
            return wrappedDrawable.getOpacity();
        } else {
            // 0 is PixelFormat.UNKNOWN, which is reported when nothing is wrapped.
            return 0;
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setColorFilter(cf);
        }
    }

    protected void setSharedState(DrawableList[] backgroundDrawables, Bitmap[] foregrounps, int[] frameIndices,
            int[] frameCounts, Matrix backgroundMatrix, Matrix[] foregroundMatrices, Paint[] foregroundPaints,
            float[] foregroundX, int[] backgroundRotations, int[] foregroundRotations,
            int[] backgroundColors, int[] foregroundXs, int[] foregroundYs, float[] alphaBorders, float[] alphaLongtimeBorders) {
    }

    public void setAnimations(boolean touchEffect, DrawableList[] effects) {
    }

    public void setDimensions(int left, int top, int width) {
    }

    /**
     * The next setBackgroundColor call replaces this value again.
     */
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setSize(int width, int height) {
    }

}
