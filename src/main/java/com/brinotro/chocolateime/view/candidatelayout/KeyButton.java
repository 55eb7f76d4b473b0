/*
 * Draws one key as a plain view. If the label is non-empty, it draws the label centred; only when
 * the label is null or empty does it draw the icon, centred at its intrinsic size. Each setter
 * stores its value and calls invalidate, so the next onDraw uses it. A single anti-aliased paint
 * carries the alignment, the candidate text size from resources and the colour, which setTextColor
 * changes in place.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.brinotro.octopusime.R;

/**
 * One key of ControllerKeyView: its label, or its icon when it has no label, drawn at the centre
 * over the background.
 */
public class KeyButton extends View {

    private CharSequence label;

    private Drawable icon;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KeyButton(Context context) {
        super(context);
        // With centre alignment, drawText takes the x of getWidth() / 2 as the middle of the text
        // rather than its left edge.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(context.getResources().getDimension(R.dimen.candidate_text_size));
    }

    public void setLabel(CharSequence label) {
        this.label = label;
        invalidate();
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label != null && label.length() > 0) {
            // The baseline goes half the text height below the centre.
            float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(label, 0, label.length(), getWidth() / 2, y, paint);
        } else if (icon != null) {
            // An icon wider or taller than the view gets a negative left or top, so it spreads
            // equally past both edges.
            int left = (getWidth() - icon.getIntrinsicWidth()) / 2;
            int top = (getHeight() - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
            icon.draw(canvas);
        }
    }
}
