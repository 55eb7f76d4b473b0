package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * The hint bubble: a rounded box with the text in it and a triangular arrow on its top or bottom
 * edge that points at what the hint is about. The arrow is centred on the edge or stands
 * arrowOffset pixels from the bubble's left.
 */
public class FloatHintDrawable extends Drawable {

    /**
     * Arrow directions: ARROW_UP puts it on the top edge (the bubble is below its target),
     * ARROW_DOWN on the bottom edge.
     */
    private static final int ARROW_UP = 2;
    private static final int ARROW_DOWN = 4;

    private static final int BUBBLE_COLOR = 0xE6333333;

    private final float density;
    private final float cornerRadius;
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private int arrowWidth;
    private int arrowHeight;
    private int padding;
    private int arrowDirection = ARROW_UP;
    private boolean arrowCentered = true;
    private int arrowOffset;
    private String text = "";

    /**
     * useBigResources rounds the corners more, to suit the bigger text and arrow its callers
     * give it. The second argument does not change the bubble.
     */
    public FloatHintDrawable(Context context, boolean unused, boolean useBigResources) {
        density = context.getResources().getDisplayMetrics().density;
        cornerRadius = (useBigResources ? 6 : 4) * density;
        bubblePaint.setColor(BUBBLE_COLOR);
    }

    public void setArrowSize(int width, int height) {
        arrowWidth = width;
        arrowHeight = height;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setArrowDirection(int direction) {
        arrowDirection = direction;
    }

    public void setArrowCentered(boolean centered) {
        arrowCentered = centered;
    }

    public void setArrowOffset(int offset) {
        arrowOffset = offset;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * size is in dp.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(size * density);
    }

    /**
     * The height the bubble needs at this width, with its text wrapped to fit.
     */
    int getHeightForWidth(int width) {
        return makeLayout(width).getHeight() + padding * 2 + arrowHeight;
    }

    private StaticLayout makeLayout(int width) {
        return new StaticLayout(text, textPaint, Math.max(0, width - padding * 2),
                Layout.Alignment.ALIGN_NORMAL, 1F, 0F, false);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        boolean up = arrowDirection != ARROW_DOWN;
        RectF box = new RectF(bounds.left, bounds.top + (up ? arrowHeight : 0), bounds.right,
                bounds.bottom - (up ? 0 : arrowHeight));
        canvas.drawRoundRect(box, cornerRadius, cornerRadius, bubblePaint);

        float arrowLeft = bounds.left + (arrowCentered ? (bounds.width() - arrowWidth) / 2 : arrowOffset);
        float base = up ? box.top : box.bottom;
        Path arrow = new Path();
        arrow.moveTo(arrowLeft, base);
        arrow.lineTo(arrowLeft + arrowWidth / 2F, up ? bounds.top : bounds.bottom);
        arrow.lineTo(arrowLeft + arrowWidth, base);
        arrow.close();
        canvas.drawPath(arrow, bubblePaint);

        canvas.save();
        canvas.translate(box.left + padding, box.top + padding);
        makeLayout(bounds.width()).draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        bubblePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bubblePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
