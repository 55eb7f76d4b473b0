/*
 * An abstract ImageView that erases parts of its own image. Each subclass builds a mask Path in
 * updatePath, which runs whenever the size changes. onDraw then paints the image into an offscreen
 * layer and draws that path over it with a CLEAR paint, so the pixels inside the path become
 * transparent before the layer is composited.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带遮罩的ImageView
 *
 */

public abstract class MaskedImage extends ImageView {

    /**
     * Subclasses must assign path in updatePath, because onDraw only draws this field. When it is
     * null, the image is shown unmasked.
     */
    protected Paint paint;
    protected Path path;

    
    public MaskedImage(Context context) {
        super(context);
        initPaint();
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR mode erases to transparent whatever the path covers, instead of painting colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the mask only when the size actually changes.
        if (w != oldw || h != oldh) {
            updatePath(w, h);
        }
    }
        
    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer limits the CLEAR erase to this view's own pixels. Without it, the
        // path would punch through content drawn earlier on the same canvas.
        int saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(),
                canvas.getHeight(), 0xFF, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        if (null != path) {
            canvas.drawPath(path, paint);
        }
        canvas.restoreToCount(saveCount);
    }
    
    /**
     * 根据View的宽高更新遮罩路径
     * @param width View的宽
     * @param height View的高
     */
    public abstract void updatePath(int width, int height);
    

}
