/*
 * Slider view that draws a rounded horizontal gradient bar with a draggable thumb and turns the
 * touch position into a color by blending the two nearest stops of a fixed table. MODE_NORMAL uses
 * COLORS; MODE_MASK uses MASK_COLORS drawn over a tiled background cut to the bar's rounded shape.
 * onMeasure settles the height and stroke width, onSizeChanged builds the gradient and places the
 * thumb, onDraw paints both, and onTouchEvent updates the color and notifies the listener.
 * setColor and updateColor work the other way, mapping a color back to a thumb position.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.brinotro.octopusime.R;

public class ColorPickerBar extends View {

    /**
     * While true, the thumb is not drawn; the next touch sets it back to false.
     */
    private boolean defaultColorStatus = false;

    /**
     * Stops for the normal gradient, spaced evenly, so nine stops make eight segments. Index 8
     * holds the same value as index 2, so that color sits at two places on the bar, and
     * redColorAtEnd records which one.
     */
    private static final int[] COLORS = new int[] { 0xFFFFFFFF, 0xFF000000,
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
            0xFFFFFF00, 0xFFFF0000 };

    /**
     * Stops for MODE_MASK, also spaced evenly. They differ only in the top (alpha) byte and in
     * whether the low 24 bits are all set or all clear, which getCurMaskColorIndex relies on.
     */
    private static final int[] MASK_COLORS = new int[] { 0x80FFFFFF, 0x60FFFFFF,
            0x40FFFFFF, 0x20FFFFFF, 0x00FFFFFF, 0x20000000, 0x40000000,
            0x60000000, 0x80000000 };

    /**
     * Both are in dp and are scaled by screen density in the constructor; at density 2 they become
     * 48 px and 4 px.
     */
    private static final float MIN_HEIGHT_DP = 24f;
    private static final float TOP_PADDING_DP = 2f;

    private Drawable thumbDrawable;
    private int color;
    /**
     * Bar thickness in px. onMeasure turns 0 into half the height and cuts larger values down to
     * the height, changing this field for good.
     */
    private int strokeWidth;
    private int minHeight;
    /**
     * Downward shift of both bar and thumb from the vertical centre.
     */
    private int topPadding;
    /**
     * Drawing mode from the attribute; any value other than MODE_MASK draws the COLORS gradient.
     */
    private int mode;
    /**
     * Height used for bar and thumb geometry. onMeasure sets it before applying the minHeight
     * floor, so it can be smaller than getHeight().
     */
    private int height;

    /**
     * Thumb centre in view x pixels, left padding included; onDraw clamps it into the padded
     * range.
     */
    private float thumbPosition;
    /**
     * Flag read by onTouchEvent; setEnabled writes only this.
     */
    private boolean enabled = true;
    private Paint barPaint;
    private Paint clearPaint;
    private RectF barRect = new RectF();
    private Path maskPath;
    private Drawable backgroundDrawable;
    /**
     * Tells which of the two equal stops the thumb belongs at when the color matches them;
     * getCurColorIndex reads it.
     */
    private boolean redColorAtEnd = false;

    private OnColorChangedListener colorChangedListener;
    private boolean reserved = false;

    /**
     * Must be set through setParentScrollView before touches arrive, because the touch handler
     * calls it on release and on drags past the slop without a null check.
     */
    private ScrollView parentScrollView;// 父控件

    public ColorPickerBar(Context context) {
        this(context, null);
    }

    public ColorPickerBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private float touchSlop;
    /**
     * X of the last ACTION_DOWN; a move counts as a drag once it is more than touchSlop from here.
     */
    private float downX;

    public ColorPickerBar(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        Resources res = context.getResources();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        float density = res.getDisplayMetrics().density;
        minHeight = (int) (MIN_HEIGHT_DP * density);

        // Attributes are read by index: 3 is the mode, 0 the thumb, 2 the color and 1 the stroke
        // width. The mode is read first because the default color depends on it.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ColorPickerBarAttrs);
        if (a != null) {
            mode = a.getInt(3, MODE_NORMAL);
            thumbDrawable = a.getDrawable(0);
            color = a.getColor(2,
                    (mode != MODE_NORMAL) ? 0x00FFFFFF : 0xFFFFFFFF);
            strokeWidth = a.getDimensionPixelSize(1, 0);
            a.recycle();
        } else {
            mode = MODE_NORMAL;
            color = 0xFFFFFFFF;
            strokeWidth = 0;
        }
        // Falls back to the shared seekbar thumb when the attribute supplies none.
        if (this.thumbDrawable == null) {
            thumbDrawable = res
                    .getDrawable(R.drawable.theme_customize_common_seekbar_thumb);
        }
        topPadding = (int) (TOP_PADDING_DP * density);
        // Half the thumb width becomes left and right padding, so the thumb stays inside the view
        // when centred on either end of the bar; a 30 px thumb gives 15 px on each side.
        if (thumbDrawable != null) {
            int w = thumbDrawable.getIntrinsicWidth();
            setPadding(w / 2, 0, w / 2, 0);
        }

        Drawable bgDraw = res
                .getDrawable(R.drawable.transparent_square_tile);
        // mutate() gives this view its own drawable state, so switching it to a repeating tile
        // does not alter other users of the same resource.
        if (bgDraw != null && bgDraw instanceof BitmapDrawable) {
            bgDraw = bgDraw.mutate();
            ((BitmapDrawable) bgDraw)
                    .setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.backgroundDrawable = bgDraw;
        } else {
            this.backgroundDrawable = bgDraw;
        }

        initPaints();
    }

    /**
     * The inverse fill type makes maskPath cover everything outside the rounded bar, so drawing it
     * with the CLEAR paint erases the tiles there.
     */
    private void initPaints() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStrokeWidth(strokeWidth);
        barPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        maskPath = new Path();
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    /**
     * Lays out the bar as onDraw does and rebuilds the gradient and mask path. With h 40,
     * strokeWidth 20 and topPadding 4, barTop is (40 − 20) / 2 + 4 = 14, barBottom is 34 and the
     * corner radius is 10. With null positions, LinearGradient spaces the stops evenly from
     * barLeft to barRight.
     */
    private void layoutBar(int w, int h) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int barWidth = strokeWidth > 0 ? strokeWidth : (h / 2);
        int barLeft = paddingLeft;
        int barRight = w - paddingRight;
        int barTop = (h - barWidth) / 2 + topPadding;
        int barBottom = barTop + barWidth;
        // The thumb is placed from the current color here, when the size changes, and when the
        // color is set.
        thumbPosition = positionOfColor(w);

        barRect.set(barLeft, barTop, barRight, barBottom);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setShader(new LinearGradient(barLeft, barTop, barRight,
                barTop, (mode != MODE_MASK) ? COLORS : MASK_COLORS, null,
                Shader.TileMode.CLAMP));
        int radius = barWidth / 2;
        maskPath.reset();
        maskPath.addRoundRect(barRect, radius, radius, Path.Direction.CW);
    }

    /**
     * Passes the height field rather than h, because h may have been raised to minHeight while the
     * bar is centred on the height before that floor.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutBar(w, height);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = height;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        // Keeps the thumb centre between the paddings, so a touch inside them puts it at the bar
        // end: with width 300 and padding 15, x 5 becomes 15 and x 298 becomes 285.
        if (thumbPosition < paddingLeft) {
            thumbPosition = paddingLeft;
        } else if (thumbPosition > w - paddingRight) {
            thumbPosition = w - paddingRight;
        }

        // Same geometry as layoutBar, recomputed on each draw from the current width and the
        // height field.
        int barWidth = (strokeWidth > 0) ? strokeWidth : (h / 2);
        int barLeft = paddingLeft;
        int barRight = w - paddingRight;
        int barTop = (h - barWidth) / 2 + topPadding;
        int barBottom = barTop + barWidth;
        int radius = barWidth / 2;

        // Mask mode draws into an offscreen layer so the CLEAR paint erases only the tiles drawn
        // there. The gradient then goes over the tiles inside the bar, and restore() composites
        // the layer onto the canvas.
        if (mode == MODE_MASK) {
            canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(),
                    255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
            backgroundDrawable.setBounds(barLeft, barTop, barRight, barBottom);
            backgroundDrawable.draw(canvas);
            canvas.drawPath(maskPath, clearPaint);
        }

        barRect.set(barLeft, barTop, barRight, barBottom);
        canvas.drawRoundRect(barRect, radius, radius, barPaint);
        if (mode == MODE_MASK) {
            canvas.restore();
        }
        if (!defaultColorStatus) {
            drawThumb(canvas, thumbPosition);
        }
    }

    /**
     * Centres the thumb horizontally on xPosition and vertically on the height field plus
     * topPadding, matching the bar; the local height is the drawable's own.
     */
    private void drawThumb(Canvas canvas, float xPosition) {
        int width = thumbDrawable.getIntrinsicWidth();
        int height = thumbDrawable.getIntrinsicHeight();
        int left = (int) (xPosition - width / 2);
        int top = (this.height / 2) - (height / 2) + topPadding;

        thumbDrawable.setBounds(left, top, left + width, top + height);
        thumbDrawable.draw(canvas);
    }

    /**
     * Uses the given height only for EXACTLY; otherwise it takes the taller of the thumb and the
     * stroke width. The local mode is the measure-spec mode, not the bar mode. A 40 px thumb with
     * strokeWidth 0 and minHeight 48 gives height 40, strokeWidth 20 and a measured height of 48.
     * The width comes from getDefaultSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            h = Math.max(thumbDrawable.getIntrinsicHeight(), strokeWidth);
        }
        if (strokeWidth == 0) {
            // default ratio
            strokeWidth = h / 2;
        } else if (strokeWidth > h) {
            strokeWidth = h;
        }
        height = h;
        if (h < minHeight) {
            h = minHeight;
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec), h);
    }

    /**
     * Every event sets thumbPosition to the raw x, clears the default-color state and is consumed.
     * Colors come from x divided by the full view width, while the drawn thumb is clamped into the
     * padded range.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar still consumes events but changes nothing.
        if (!enabled) {
            return true;
        }
        thumbPosition = event.getX();
        defaultColorStatus = false;
        switch (event.getAction()) {
        // Picks the color at once but does not notify; downX marks the start point for the slop
        // test.
        case MotionEvent.ACTION_DOWN:
            float mXPosition = thumbPosition / getWidth();
            downX = event.getX();
            color = colorAt(mXPosition);
            ColorPickerBar.this.invalidate();
            break;
        // Lets the parent scroll again and reports the final color. For a color that isRedColor
        // accepts, releasing in the right half sets redColorAtEnd, so getCurColorIndex can pick
        // the last segment instead of the second.
        case MotionEvent.ACTION_UP:
            setParentScrollAble(true);
            if(isRedColor(getColor())) {
            	redColorAtEnd = thumbPosition > (getWidth() / 2);	
            }
            if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(true, getColor());
            }
            invalidate();
            break;
        // Past touchSlop from downX, the parent ScrollView is told not to intercept and the color
        // follows x. The listener runs on every move, so inside the slop it gets the unchanged
        // color.
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(event.getX() - downX) > touchSlop) {
                setParentScrollAble(false);
                color = colorAt(thumbPosition / getWidth());
            }
            if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(true, getColor());
            }
            invalidate();
            break;
        }
        return true;
    }
    
    /**
     * Compares packed ints: accepts COLORS[8] and the values up to 99 above it, which differ from
     * it only in the low (blue) byte.
     */
    private boolean isRedColor(int color) {
    	return color >= COLORS[8] && color < (COLORS[8] + 100);
    }

    /**
     * 取出颜色的算法, 把最接近的两个颜色, 做插值, 取出中间的颜色
     * 
     * @param xPosition
     *            0-1.0
     */
    private int colorAt(float xPosition) {
        // With nine stops, xPosition 0.3 scales to 2.4, so stops 2 and 3 are blended with partPer
        // 0.4, and a channel rising from 0 to 255 becomes round(0.4 × 255) = 102. Positions at or
        // beyond 0 and 1 return the end stops, which keeps index + 1 inside the table.
        int[] tmpColors = (mode != MODE_MASK) ? COLORS : MASK_COLORS;

        int color;
        if (xPosition <= 0) {
            color = tmpColors[0];
        } else if (xPosition >= 1) {
            color = tmpColors[tmpColors.length - 1];
        } else {
            xPosition = xPosition * (tmpColors.length - 1);
            // 所在的地方，从前一个到后一个，相差的百分比
            float partPer = xPosition - (int) xPosition;
            // 前一个的颜色
            int preColor = tmpColors[(int) xPosition];
            // 后一个的颜色
            int aftColor = tmpColors[(int) xPosition + 1];
            // 最后取出来的颜色，插值出来的颜色
            color = Color.argb(
                    interpolate(Color.alpha(preColor), Color.alpha(aftColor),
                            partPer),
                    interpolate(Color.red(preColor), Color.red(aftColor),
                            partPer),
                    interpolate(Color.green(preColor), Color.green(aftColor),
                            partPer),
                    interpolate(Color.blue(preColor), Color.blue(aftColor),
                            partPer));
        }
        return color;
    }

    /**
     * start的颜色加上一个百分比
     * 
     * @param positionOfRange
     *            百分比
     */
    private int interpolate(int start, int end, float positionOfRange) {
        // Also works for falling channels: start 255, end 0 and 0.4 give round(−102) + 255 = 153.
        return Math.round(positionOfRange * (end - start)) + start;
    }

    /**
     * 颜色值
     */
    public int getColor() {
        return color;
    }

    /**
     * Changes made in code never call the listener; only touches do.
     */
    public void setColor(int color) {
        updateColor(color, false);
    }

    /**
     * redColorAtEnd only matters for red, choosing the right-hand red stop; setColor always picks
     * the left one. The thumb moves to the new color at once.
     */
    public void updateColor(int color, boolean redColorAtEnd) {
        // redColorAtEnd is stored before positionOfColor runs because getCurColorIndex reads it.
        // Before layout getWidth() is 0, and onSizeChanged recomputes the thumb through layoutBar.
        this.redColorAtEnd = redColorAtEnd;
        this.color = color;
        thumbPosition = positionOfColor(getWidth());
        invalidate();
    }

    public boolean getRedColorAtEnd() {
    	return redColorAtEnd;
    }

    /**
     * Hides the thumb until the next touch; the stored color stays.
     */
    public void setDefaultColorStatus(boolean isDefaultColor) {
        defaultColorStatus = isDefaultColor;
        invalidate();
    }

    /**
     * 设置颜色变化的回调
     */
    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    public static final int MODE_NORMAL = 0;
    public static final int MODE_MASK = 1;

    /**
     * fromUser is true in every call made by this class, since only onTouchEvent notifies.
     */
    public interface OnColorChangedListener {
        public void onColorChanged(boolean fromUser, int color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        invalidate();
    }

    /**
     * false keeps the ScrollView from taking over a horizontal drag as a vertical scroll; true
     * lifts that request.
     */
    private void setParentScrollAble(boolean flag) {
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);// 这里的parentView是子View的父控件，可以一层一层的传递上去依次控制父控件是否可以上下滑动。
    }

    /**
     * 滚动控制
     */
    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    /**
     * 根据当前颜色计算滑块位置
     */
    private float positionOfColor(int w) {
        // Finds the color's segment, then adds that segment's start x to the fraction across it.
        // With w 800 and nine stops each segment is 100 px, so index 2 starts at 200; index * w /
        // 8 is integer division before the float assignment. The fraction is the packed-int
        // distance from the segment's first stop, scaled by w over the distance between the two
        // stops, taken as an absolute value and divided by the segment count. An index of −1 puts
        // the thumb in the middle.
        int color = getColor();
        int index = (mode != MODE_MASK) ? getCurColorIndex()
                : getCurMaskColorIndex();
        float thumbPos;
        if (index == -1) {
            thumbPos = w / 2;
        } else {
            int[] tmpColors = (mode != MODE_MASK) ? COLORS : MASK_COLORS;
            float curColorPercent = (color - tmpColors[index]) * (float) w
                    / (tmpColors[index + 1] - tmpColors[index]);
            float curColorBase = index * w / (tmpColors.length - 1);
            thumbPos = curColorBase + Math.abs(curColorPercent) / (tmpColors.length - 1);
        }
        return thumbPos;
    }

    /**
     * A color belongs to a segment when every bit on which the segment's two stops agree is the
     * same in the color. Each pair of checks tests this with & against the stop whose set bits lie
     * within the other and | against the other. Segments are tried in the listed order and the
     * first match wins, with stops 0 to 1 tried last. A match on the first pair gives 7 instead of
     * 1 when redColorAtEnd is set, and no match gives −1.
     */
    private int getCurColorIndex() {
        int curColor = getColor();
        int index = -1;
        if ((curColor & COLORS[1]) == (COLORS[1] & COLORS[2])
                && (curColor | COLORS[2]) == (COLORS[1] | COLORS[2])) {
            index = redColorAtEnd ? 7 : 1;// 红色终点问题
        } else if ((curColor & COLORS[2]) == (COLORS[2] & COLORS[3])
                && (curColor | COLORS[3]) == (COLORS[2] | COLORS[3])) {
            index = 2;
        } else if ((curColor & COLORS[4]) == (COLORS[3] & COLORS[4])
                && (curColor | COLORS[3]) == (COLORS[3] | COLORS[4])) {
            index = 3;
        } else if ((curColor & COLORS[4]) == (COLORS[4] & COLORS[5])
                && (curColor | COLORS[5]) == (COLORS[4] | COLORS[5])) {
            index = 4;
        } else if ((curColor & COLORS[6]) == (COLORS[5] & COLORS[6])
                && (curColor | COLORS[5]) == (COLORS[5] | COLORS[6])) {
            index = 5;
        } else if ((curColor & COLORS[6]) == (COLORS[6] & COLORS[7])
                && (curColor | COLORS[7]) == (COLORS[6] | COLORS[7])) {
            index = 6;
        } else if ((curColor & COLORS[8]) == (COLORS[7] & COLORS[8])
                && (curColor | COLORS[7]) == (COLORS[7] | COLORS[8])) {
            index = 7;
        } else if ((curColor & COLORS[1]) == (COLORS[0] & COLORS[1])
                && (curColor | COLORS[0]) == (COLORS[1] | COLORS[0])) {
            index = 0;
        }
        return index;
    }

    /**
     * Colors with all low 24 bits set are matched against stops 0 to 4, and colors with those bits
     * all clear against stops 6 to 8. Anything else, or a color outside every range, gives −1.
     * Index 0 is decided from the top byte; the other ranges compare whole packed ints as signed
     * values.
     */
    private int getCurMaskColorIndex() {
        int curColor = getColor();
        int index = -1;
        if ((0x00ffffff | curColor) == curColor) {
            // 颜色是白色的
            int curAlpha = curColor >>> 24;
            if (curAlpha == MASK_COLORS[0] >>> 24) {
                curAlpha = 256 - MASK_COLORS[0] >> 24;
            }
            int alpha2 = 256 - MASK_COLORS[0] >> 24;
            int alpha1 = MASK_COLORS[1] >> 24;
            boolean isTome = (curAlpha <= alpha2 && curColor >>> 24 > alpha1);
            if (isTome) {
                index = 0;
            } else if (curColor <= MASK_COLORS[1]
                    && curColor > MASK_COLORS[2]) {
                index = 1;
            } else if (curColor <= MASK_COLORS[2]
                    && curColor > MASK_COLORS[3]) {
                index = 2;
            } else if (curColor <= MASK_COLORS[3]
                    && curColor > MASK_COLORS[4]) {
                index = 3;
            } else if (curColor <= MASK_COLORS[4]
                    && curColor > MASK_COLORS[5]) {
                index = 4;
            }
        } else if ((0xff000000 & curColor) == curColor) {
            // 颜色是黑色的
            if (curColor >= MASK_COLORS[6] && curColor < MASK_COLORS[7]) {
                index = 6;
            } else if (curColor < MASK_COLORS[6]
                    || curColor >= MASK_COLORS[7]) {
                // Outside the stop 6 to 7 range, a color inside the stop 7 to 8 range gives 8 and
                // any other gives 4.
                index = (curColor >= MASK_COLORS[7]
                        && curColor < MASK_COLORS[8]) ? 8 : 4;
            }
        }
        return index;
    }
}
