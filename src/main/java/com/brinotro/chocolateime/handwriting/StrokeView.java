/*
 * Captures single-finger handwriting: each touch point is drawn as a smoothed path and also
 * appended to the shared StrokeBuffer, and the pair (-1, 0) is appended when a stroke ends on up
 * or cancel. A touch-down cancels any pending fade and starts a new path, and moves extend it. An
 * up stores the path as a StrokeSegment with padded bounds, optionally dims older strokes, and
 * schedules a delayed fade message. Registered gesture listeners get started, move and ended
 * callbacks, always with a null overlay argument. onDraw repaints stored segments and then the
 * live path.
 */
package com.brinotro.chocolateime.handwriting;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinotro.chocolateime.util2.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView which allows the user to input strokes by drawing with a single finger.
 * As the user draws, points on the path are captured into the stroke buffer.
 */
public class StrokeView extends TextView {
    private static final String TAG = "StrokeView";

    /**
     * What the delayed fade message carries; scheduleFade and cancelFade remove any queued copy by
     * this code.
     */
    private static final int MSG_FADE = 1;

    /** The stroke's width. */
    private int strokeWidth;

    /** The stroke's color. */
    private int gestureColor;

    /**
     * Last height reported by onSizeChanged, stored alongside viewWidth.
     */
    private int viewHeight;

    /** Boolean variable to holds the Fade out state of the gestures. */
    private boolean overFade;

    /** Variables required for user input. */
    private int lastX, lastY;
    private int viewWidth;

    /** Time interval after which gestures will be faded. */
    private long fadeDelay;

    /**
     * Masks applied to the most recent strokes, newest first, when they fade out.
     * */
    private int[] fadeColors;

    private Paint paint;
    /**
     * Region repainted after a move or up: the live path's bounds grown by strokeWidth on each
     * side, joined with faded segments' bounds when overFade is on.
     */
    private Rect dirtyRect;

    private final ArrayList<GestureOverlayView.OnGestureListener> gestureListeners =
        new ArrayList<GestureOverlayView.OnGestureListener>();

    /**
     * Finished strokes in order of completion; fadeStrokes walks it from the newest end, and
     * clearStrokes empties it.
     */
    List<StrokeSegment> strokes = new ArrayList<StrokeSegment>();
    private Path currentPath = new Path();
    private RectF bounds = new RectF();
    Context context;

    /**
     * Delivers MSG_FADE after fadeDelay; scheduleFade replaces any message still pending.
     */
    private Handler handler = new StrokeViewHandler(this);

    /**
     * Defaults are 3 dp red strokes and a 600 ms fade delay. init runs last because it copies
     * strokeWidth and gestureColor into the paint.
     */
    public StrokeView(Context context) {
        super(context);
        dirtyRect = new Rect();
        this.strokeWidth = UiUtils.dpToPixels(3.0F);
        this.gestureColor = Color.RED;
        this.fadeDelay = 600L;
        this.overFade = false;
        this.fadeColors = new int[]{
                0xffffffff,
                0xccffffff,
                0xbbffffff,
                0x99ffffff,
                0x55ffffff,
                0x44ffffff,
                0x39ffffff,
                0x22ffffff,
                0x17ffffff,
                0x11ffffff,
                0x09ffffff,
                0x05ffffff,
                0x00ffffff };

        init(context);
    }

    /**
     * Same defaults as the one-argument constructor; overFade is left at its field default of
     * false.
     */
    public StrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dirtyRect = new Rect();
        this.strokeWidth = UiUtils.dpToPixels(3.0F);
        this.gestureColor = Color.RED;
        this.fadeDelay = 600L;
        this.fadeColors =
            new int[] {
                0xffffffff,
                0xccffffff,
                0xbbffffff,
                0x99ffffff,
                0x55ffffff,
                0x44ffffff,
                0x39ffffff,
                0x22ffffff,
                0x17ffffff,
                0x11ffffff,
                0x09ffffff,
                0x05ffffff,
                0x00ffffff };

        init(context);
    }

    /**
     * The paint draws outlines only, with round caps and joins so segment ends and corners are
     * rounded. The transparent background lets whatever is behind the view show through.
     */
    private void init(Context context) {
        this.context = context;
        currentPath = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(gestureColor);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setService(Context context) {
        this.context = context;
    }

    /**
     * Drops the live path and all stored segments, then repaints the whole view; points already
     * sent to StrokeBuffer are left as they are.
     */
    public void clearStrokes() {
        this.currentPath.reset();
        this.strokes.clear();
        dirtyRect.setEmpty();
        invalidate();
    }

    public void setOverFade(boolean overFade) {
        this.overFade = overFade;
    }

    /**
     * Updates the paint at once. By contrast, setGestureColor only reaches the paint on the next
     * draw or through resetPaint.
     */
    public void setGestureStrokeWidth(int gestureStrokeWidth) {
        this.strokeWidth = gestureStrokeWidth;
        if (paint != null) {
            paint.setStrokeWidth(strokeWidth);
        }
    }

    public void setFadeOffset(long fadeOffset) {
        this.fadeDelay = fadeOffset;
    }

    public void setGestureColor(int gestureColor) {
        this.gestureColor = gestureColor;
    }

    public void addOnGestureListener(GestureOverlayView.OnGestureListener listener) {
        gestureListeners.add(listener);
    }

    public void removeOnGestureListener(GestureOverlayView.OnGestureListener listener) {
        gestureListeners.remove(listener);
    }

    public void clearOnGestureListeners() {
        gestureListeners.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

    }

    /**
     * Takes the size part of each spec as given and ignores the mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        return View.MeasureSpec.getSize(measureSpec);
    }

    private int measureHeight(int measureSpec) {
        return View.MeasureSpec.getSize(measureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect clipBounds = canvas.getClipBounds();

        for (int i = 0; i < strokes.size(); i++) {
            StrokeSegment curObject = strokes.get(i);
            if (Rect.intersects(clipBounds, curObject.bounds)) {
                paint.setColor(curObject.color);
            }
            canvas.drawPath(curObject.path, paint);
        }
        // The live path always draws in gestureColor, which also resets the paint after segment
        // colors were applied.
        paint.setColor(gestureColor);
        canvas.drawPath(currentPath, paint);
    }

    private int prevMidX;
    private int prevMidY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x, y;
        // Down starts a new stroke. The tiny curve toward (x+2, y+2) gives a tap without movement
        // a visible dot.
        if (action == MotionEvent.ACTION_DOWN) {

            // Remove any fade operations.
            cancelFade();

            lastX = (int) event.getX();
            lastY = (int) event.getY();
            prevMidX = lastX;
            prevMidY = lastY;

            StrokeBuffer.getInstance().addPoint((short)lastX, (short)lastY);
            currentPath = new Path();
            currentPath.moveTo(lastX, lastY);
            addSmoothSegment(lastX, lastY, lastX + 2, lastY + 2);
            invalidate();

            final int count = gestureListeners.size();
            for (int i = 0; i < count; i++) {
                gestureListeners.get(i).onGestureStarted(null,event);
            }
        } else {
            // update user input points.
            int historySize = event.getHistorySize();
            // Samples batched into this event are replayed in order before the current point, so
            // fast strokes keep every captured point. Each sample becomes a smoothed segment and a
            // StrokeBuffer entry.
            for (int i = 0; i < historySize; i++) {
                x = (int)event.getHistoricalX(i);
                y = (int)event.getHistoricalY(i);
                addSmoothSegment(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                StrokeBuffer.getInstance().addPoint((short)lastX, (short)lastY);
            }
            x = (int) event.getX();
            y = (int) event.getY();
            addSmoothSegment(lastX, lastY, x, y);
            lastX = x;
            lastY = y;
            StrokeBuffer.getInstance().addPoint((short)lastX, (short)lastY);

            // Dirty area is the path bounds padded by strokeWidth; for example, bounds 10..50 with
            // width 6 give 4..56.
            if (action == MotionEvent.ACTION_MOVE) {
                currentPath.computeBounds(bounds, true);
                dirtyRect.set((int) bounds.left - strokeWidth,
                        (int) bounds.top - strokeWidth,
                        (int) bounds.right + strokeWidth,
                        (int) bounds.bottom + strokeWidth);

                final int count = gestureListeners.size();
                for (int i = 0; i < count; i++) {
                    gestureListeners.get(i).onGesture(null,event);
                }


            } else if (action == MotionEvent.ACTION_UP) {

                // End-of-stroke entry in StrokeBuffer; the cancel branch appends the same pair.
                StrokeBuffer.getInstance().addPoint((short)-1, (short)0);
                currentPath.computeBounds(bounds, true);
                dirtyRect.set((int) bounds.left - strokeWidth,
                        (int) bounds.top - strokeWidth,
                        (int) bounds.right + strokeWidth,
                        (int) bounds.bottom + strokeWidth);

                // The segment copies dirtyRect and takes today's gestureColor. The path object is
                // kept as is because the next down assigns a new Path instead of resetting this
                // one.
                StrokeSegment segment = new StrokeSegment(currentPath,
                        dirtyRect);
                strokes.add(segment);

                if (overFade) {
                    fadeStrokes();
                }
                lastX = -1;
                lastY = 0;

                // Each up restarts the fade timer; a down before it fires cancels it through
                // cancelFade.
                scheduleFade();
                final int count = gestureListeners.size();
                for (int i = 0; i < count; i++) {
                    gestureListeners.get(i).onGestureEnded(null,event);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                StrokeBuffer.getInstance().addPoint((short)-1, (short)0);
            }

            // Repaints only the dirty region. On a cancel, that region is whatever the previous
            // move or up left.
            invalidate(dirtyRect);
        }

        return true;
    }

    /**
     * Dims the newest strokes, up to 13 of them, one mask per step back. The newest gets
     * fadeColors[0], which leaves it fully opaque, the next gets fadeColors[1], and so on, down to
     * a zero-alpha mask on the 13th newest. Alpha is forced to full first, so each stroke takes
     * exactly its mask's alpha rather than compounding earlier fades. With 20 strokes, indices 19
     * down to 7 change, and older ones keep the color they were last given.
     */
    private void fadeStrokes() {
        int size = strokes.size();
        int max = size - 1;
        int min = size - 13;
        if (min < 0) {
            min = 0;
        }

        for (int i = max, k = 0; i >= min; i--, k++) {
            StrokeSegment curObject = strokes.get(i);
            curObject.color = (curObject.color | 0xff000000) & fadeColors[k];
            dirtyRect.union(curObject.bounds);
        }
    }

    /**
     * Adds a quadratic curve from the previous midpoint, with (x1, y1) as the control point,
     * ending at the midpoint of the two points. That midpoint becomes the next start; for example,
     * from (0,0) to (10,4) the curve ends at (5,2), using integer division. Joining curves at
     * midpoints keeps the line smooth at each joint.
     */
    private void addSmoothSegment(int x1, int y1, int x2, int y2) {
        currentPath.moveTo(prevMidX, prevMidY);
        currentPath.quadTo(x1, y1, (x1 + x2) / 2, (y1 + y2) / 2);
        prevMidX = (x1 + x2) / 2;
        prevMidY = (y1 + y2) / 2;
    }
    
    public void scheduleFade() {
        handler.removeMessages(MSG_FADE);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_FADE), fadeDelay);
    }

    /**
     * Besides dropping the pending fade, this also clears the view's text, which happens on every
     * touch-down.
     */
    public void cancelFade() {
        this.setText("");
        handler.removeMessages(MSG_FADE);
    }

    /**
     * A finished stroke: its path, the padded bounds used for clip tests and fading, and its
     * color, which fadeStrokes rewrites. The five-int constructor leaves color at 0.
     */
    class StrokeSegment {
        Path path;
        Rect bounds;
        int color;

        public StrokeSegment(Path path, int left, int top, int right, int bottom) {
            this.path = path;
            bounds = new Rect(left, top, right, bottom);
        }

        public StrokeSegment(Path path, Rect rect) {
            this.path = path;
            bounds = new Rect(rect);
            color = gestureColor;
        }

    }

    /**
     * Pushes the current color and width back into the paint, for example after setGestureColor.
     */
    public void resetPaint() {
        paint.setColor(gestureColor);
        paint.setStrokeWidth(strokeWidth);
    }
}
