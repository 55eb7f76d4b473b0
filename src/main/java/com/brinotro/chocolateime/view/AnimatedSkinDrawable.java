/*
 * Draws animated skin layers on top of a base drawable and drives each layer with its own
 * ValueAnimator. setSize supplies the view size. setAnimations then turns each DrawableList into a
 * layer whose kind is read from its duration field: a static bottom-aligned image, a rotating
 * bitmap, a horizontal strip positioned by the time of day, or bursts of falling particles. Every
 * animator frame passes through onAnimationUpdate, which rewrites the position arrays and matrices
 * that draw reads; children registered with addChildren share those same arrays and are
 * invalidated together. A weakly held Handler queues pause, resume and restart requests, and
 * setDimensions retunes spin speed, particle count and fall angle at runtime.
 */
package com.brinotro.chocolateime.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.animation.LinearInterpolator;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.theme2.DrawableList;
import com.brinotro.chocolateime.util2.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Most per-layer state lives in parallel arrays that setAnimations sizes to the layer count and
 * indexes by layer; the particle arrays are sized to MAX_PARTICLES and are indexed by particle
 * instead.
 */
@TargetApi(11)
public class AnimatedSkinDrawable extends OffsetDrawable {
    private static final int UNSET = -1;
    public static final int STATE_NONE = 0;
    public static final int KIND_PLAIN = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    private static final int KIND_NONE = 0;
    /**
     * Kind codes compared against DrawableList.duration in draw, setAnimations and
     * onAnimationUpdate; any other nonzero value gets a plain repeating 0..100 animator over ten
     * seconds and no per-kind handling.
     */
    private static final int KIND_SPIN = 10;
    private static final int KIND_SCROLL = 20;
    private static final int KIND_FALL = 120;
    /**
     * MSG_RESTART carries a layer index as its obj; the pause and resume cases ignore obj and act
     * on every animator through setPlaying.
     */
    private static final int MSG_PAUSE = 1;
    private static final int MSG_RESUME = 2;
    private static final int MSG_RESTART = 3;
    private static final int MSG_TIME_CHANGED = 4;
    /**
     * Compared in computeDayBoundaries against seconds since local midnight; the first two anchor
     * the boundaries before December 22 and the last two from that day on.
     */
    private static final int DAWN_START = 17160;
    private static final int NOON_START = 71220;
    private static final int DUSK_START = 27180;
    private static final int NIGHT_START = 60780;
    /**
     * Capacity of every particle array; setDimensions also only accepts wind levels up to this
     * value.
     */
    private static final int MAX_PARTICLES = 5;
    /**
     * Seconds moved per day of distance from the anchor day in computeDayBoundaries; A shifts the
     * start boundary, B the dusk boundary.
     */
    private static final int DAY_SHIFT_A = 55;
    private static final int DAY_SHIFT_B = 57;
    /**
     * Static, so it is shared by all instances; raised once per animator frame while
     * LatinIME.frameCountEnabled is set and reset by setAnimations and by resuming in setPlaying.
     */
    public static long tickCount;
    private Handler handler;
    private int viewWidth;
    private int viewHeight;
    private DrawableList[] items;
    private int itemCount;
    /**
     * runningFlags[i] is true between a start issued by this class and the next cancel;
     * restoreProgress only touches layers whose flag is set.
     */
    private ValueAnimator[] animators;
    private boolean[] runningFlags;
    private AnimatorSet animatorSet;
    /**
     * Filled by saveProgress on pause and read back by restoreProgress on resume.
     */
    private long[] savedPlayTimes;
    /**
     * For scroll layers setAnimations overwrites these with the total scaled strip width and the
     * view height instead of the first frame's size.
     */
    private int[] itemWidths;
    private int[] itemHeights;
    private float[] scales;
    private float[] xPositions;
    private float[] yPositions;
    /**
     * For scroll layers, offsets is the strip's x at progress 0; for fall layers, offsets and
     * offsetsY are the start point of the current burst.
     */
    private int[] offsets;
    private int[] offsetsY;
    /**
     * lastProgress keeps the last animated value so a drop in progress reveals a repeat wrap; -1
     * marks a layer just restarted by the handler.
     */
    private float[] progressMax;
    private float[] lastProgress;
    private long[] lastFrame;
    /**
     * All animators share one listener type, so this map turns the animator passed to
     * onAnimationUpdate back into its layer index.
     */
    private Map<ValueAnimator, Integer> animatorIndex = new HashMap<ValueAnimator, Integer>();
    /**
     * Re-entry guard for setPlaying.
     */
    private boolean updating;
    /**
     * -1 forces computeDayBoundaries on the first computeScrollOffset call; afterwards the
     * boundaries are recomputed only when the day of year changes.
     */
    private int lastDayOfYear = -1;
    /**
     * All in seconds since midnight. dayLength is the window that starts at dawnStart, nightLength
     * runs from dawnEnd to duskStart, and dawnLength is what remains of the day after duskEnd.
     */
    private int dayLength;
    private int nightLength;
    private int dawnStart;
    private int dawnEnd;
    private int duskStart;
    private int duskEnd;
    private int dawnLength;
    private int duskLength;
    /**
     * Only created for a spin layer and handed to children through setSharedState.
     */
    private Matrix matrix;
    private Paint paint;
    /**
     * Last spinSegment bucket computed in draw; MSG_TIME_CHANGED is posted only when the bucket
     * changes.
     */
    private int lastSpinBucket = -1;
    /**
     * Index of the last spin or fall layer found by setAnimations, or -1 when there is none.
     */
    private int spinIndex = -1;
    private int fallIndex = -1;
    /**
     * Rotation period in milliseconds; a value of 0 keeps startAnimators from starting the spin
     * animator.
     */
    private long spinDuration = GeekActivity.GeekModeConfig.getGeekOptionAI();
    /**
     * Upper bound on particles per burst; 0 keeps startAnimators from starting the fall animator.
     */
    private int windLevel = GeekActivity.GeekModeConfig.getStarMaxNum();
    /**
     * Fall direction in degrees; tanAngle caches its tangent for the particle path.
     */
    private double angle;
    private double angleSetting = GeekActivity.GeekModeConfig.getKeyboardAlpha();
    private double tanAngle;
    /**
     * Only spin and fall layers store a bitmap here; other entries stay null.
     */
    private Bitmap[] bitmaps;
    private Matrix[] particleMatrices;
    private int[] particleX;
    private int[] particleY;
    private int[] particleOffsetX;
    private int[] particleOffsetY;
    private Paint[] particlePaints;
    private int[] particleAlphas;
    private double[] particleSpeeds;
    private int[] particleCounts;
    private OffsetDrawable[] children;
    private final boolean dirty = false;
    /**
     * Holds the drawable through a WeakReference, so messages that arrive after it has been
     * collected are dropped. Messages run on the Looper of the thread that created the handler.
     */
    private static class AnimHandler extends Handler {
        private WeakReference<AnimatedSkinDrawable> owner;

        public AnimHandler(AnimatedSkinDrawable target) {
            owner = new WeakReference<AnimatedSkinDrawable>(target);
        }

        @Override
        public void handleMessage(Message message) {
            AnimatedSkinDrawable target = owner.get();
            if (target != null) {
                switch (message.what) {
                case MSG_PAUSE:
                    target.setPlaying(false);
                    break;
                case MSG_RESUME:
                    target.setPlaying(true);
                    break;
                case MSG_RESTART:
                    if (message.obj != null) {
                        // Cancel followed by start restarts the animation from progress 0 and
                        // applies any start delay set in onAnimationUpdate; lastProgress -1 tells
                        // the next frame this is a fresh cycle, which for fall layers spawns a new
                        // burst.
                        final int index = (Integer) message.obj;
                        if (index >= 0 && target.animators != null) {
                            if (index < target.animators.length) {
                                target.animators[index].cancel();
                                target.animators[index].start();
                                target.runningFlags[index] = true;
                                target.lastProgress[index] = -1;
                            }
                        }
                    }
                    break;
                case MSG_TIME_CHANGED:
                    if (message.obj != null) {
                        final int index = (Integer) message.obj;
                    }
                    break;
                }

            }
        }
    }

    // Forwards each animation frame to the owning drawable.
    private static class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final AnimatedSkinDrawable owner;

        AnimationUpdateListener(AnimatedSkinDrawable owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The cast holds because each animator given this listener is built with
            // ValueAnimator.ofFloat.
            owner.onAnimationUpdate(animation, (Float) animation.getAnimatedValue());
        }
    }

    /**
     * The constructors only forward to OffsetDrawable; layers exist only after setSize and
     * setAnimations.
     */
    AnimatedSkinDrawable(Drawable original, int etBg) {
        super(original, etBg);
    }

    AnimatedSkinDrawable(Drawable original, boolean fullSize, int etBg) {
        super(original, fullSize, etBg);
    }

    AnimatedSkinDrawable(Drawable original) {
        super(original);
    }

    @Override
    public void draw(Canvas canvas) {
        // The base drawable is painted first and the layers on top, shifted by the inherited
        // offsets; the matching translate at the end restores the canvas.
        super.draw(canvas);
        canvas.translate(offsetX, offsetY);
        if (UiUtils.isHoneycombOrLater()) {
            if (items != null) {
                for (int i = 0, len = items.length; i < len; ++i) {
                    DrawableList innerAnim = items[i];
                    int kind = innerAnim.duration;
                    Drawable drawable = innerAnim.getFirstFrame();
                    if (kind == KIND_SPIN) {
                        // The bitmap is placed at the spin position, and the matrix carries the
                        // scale and rotation from the latest update.
                        canvas.translate(xPositions[i], yPositions[i]);
                        canvas.drawBitmap(bitmaps[i], matrix, paint);
                        canvas.translate(-xPositions[i], -yPositions[i]);
                    } else if (kind == KIND_SCROLL) {
                        // Frames are laid end to end from xPositions[i]; innerOffset is where the
                        // view's left edge falls inside the current frame. With 800-wide frames, a
                        // 1080 view and x = -1000, frame 0 is skipped, frame 1 is drawn shifted by
                        // -200, and frame 2 (innerOffset -600, 1080-600 = 480) is drawn at +600.
                        int innerCount = items[i].getFrameCount();
                        float offset = 0;
                        for (int inner = 0; inner < innerCount; ++inner) {
                            Drawable innerDrawable = innerAnim.getFrame(inner);
                            int width = innerDrawable.getBounds().width();
                            float innerOffset = Math.abs(xPositions[i]) - offset;
                            if ((innerOffset >= 0 && innerOffset < width)
                                || (viewWidth + innerOffset >= 0 && viewWidth + innerOffset < width)) {
                                canvas.translate(-innerOffset, yPositions[i]);
                                innerDrawable.draw(canvas);
                                canvas.translate(innerOffset, -yPositions[i]);
                            }
                            offset += width;
                        }
                        // When the strip's right end is inside the view, frame 0 is drawn again
                        // right after it. With a 2400 strip and x = -1800, innerOffset is -600, so
                        // frame 0 starts 600 pixels into the view.
                        if (xPositions[i] < viewWidth - itemWidths[i]) {
                            Drawable innerDrawable = innerAnim.getFrame(0);
                            float innerOffset = Math.abs(xPositions[i]) - offset;
                            canvas.translate(-innerOffset, yPositions[i]);
                            innerDrawable.draw(canvas);
                            canvas.translate(innerOffset, -yPositions[i]);
                        }
                        // Any pending MSG_TIME_CHANGED is removed first, so at most one is queued
                        // per bucket change.
                        int updateBucket = spinSegment(itemWidths[i], (int) xPositions[i]);
                        if (lastSpinBucket != updateBucket) {
                            lastSpinBucket = updateBucket;
                            if (handler != null) {
                                handler.removeMessages(MSG_TIME_CHANGED);
                                handler.sendMessage(handler.obtainMessage(MSG_TIME_CHANGED, updateBucket));
                            }
                        }
                    } else if (kind == KIND_FALL) {
                        // Each particle is drawn at its burst position plus its own scatter
                        // offset; a count of -1 or 0 draws nothing.
                        int countParticles = particleCounts[i];
                        for (int j = 0; j < countParticles; ++j) {
                            canvas.translate(particleX[j] + particleOffsetX[j], particleY[j] + particleOffsetY[j]);
                            canvas.drawBitmap(bitmaps[i], particleMatrices[j], particlePaints[j]);
                            canvas.translate(-particleX[j] - particleOffsetX[j], -particleY[j] - particleOffsetY[j]);
                        }
                    } else if (kind == KIND_NONE && drawable != null) {
                        drawable.draw(canvas);
                    }
                }
            }
        }
        canvas.translate(-offsetX, -offsetY);
    }

    @Override
    public void addChildren(OffsetDrawable... children) {
        // Children keep the very arrays passed here, so they render from this drawable's animated
        // state. A later setAnimations allocates fresh arrays without passing them on, so this
        // must follow setAnimations. An empty argument list keeps the previous children.
        if (UiUtils.isHoneycombOrLater()) {
            int len = children.length;
            if (len > 0) {
                this.children = new OffsetDrawable[len];
                for (int i = 0; i < len; ++i) {
                    this.children[i] = children[i];
                    if (this.children[i] != null) {
                        this.children[i].setSize(viewWidth, viewHeight);
                        this.children[i].setSharedState(items, bitmaps, itemWidths, itemHeights,
                            matrix, particleMatrices, particlePaints, lastProgress, particleCounts,
                            particleX, particleY, particleOffsetX, particleOffsetY, xPositions, yPositions);
                    }
                }
            }
        }
    }

    @Override
    protected void setSharedState(DrawableList[] items, Bitmap[] bitmaps, int[] itemWidths,
        int[] itemHeights, Matrix matrix, Matrix[] particleMatrices,
        Paint[] particlePaints, float[] lastProgress, int[] particleCounts,
        int[] particleX, int[] particleY, int[] particleOffsetX, int[] particleOffsetY,
        float[] xPositions, float[] yPositions) {
        // Only references are stored; passing all nulls, as reset2 does, detaches a child from the
        // shared state.
        this.items = items;
        this.bitmaps = bitmaps;
        this.itemWidths = itemWidths;
        this.itemHeights = itemHeights;
        this.matrix = matrix;
        this.particleMatrices = particleMatrices;
        this.particlePaints = particlePaints;
        this.lastProgress = lastProgress;
        this.particleCounts = particleCounts;
        this.particleX = particleX;
        this.particleY = particleY;
        this.particleOffsetX = particleOffsetX;
        this.particleOffsetY = particleOffsetY;
        this.xPositions = xPositions;
        this.yPositions = yPositions;
    }

    @Override
    public void setSize(int width, int height) {
        // setAnimations and the fall spawn read these values, so this must be called before
        // setAnimations for the geometry to match the view.
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Runs when setAnimations gets no layers: it cancels every animator and drops the arrays. A
     * null handler makes postPlaying a no-op until the next setAnimations. Children are detached
     * and forgotten.
     */
    private void reset2() {
        if (itemCount > 0) {
            handler = null;
            spinIndex = -1;
            fallIndex = -1;
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
            for (int i = 0; i < itemCount; ++i) {
                bitmaps[i] = null;
                if (animators[i] != null) {
                    animators[i].cancel();
                    animators[i] = null;
                    int max = particleCounts[i];
                    if (max != 0) {
                        for (int j = 0; j < 5; ++j) {
                            particleMatrices[j] = null;
                            particlePaints[j] = null;
                        }
                        particleCounts[i] = 0;
                    }
                }
            }
            animatorIndex.clear();
            particleMatrices = null;
            particlePaints = null;
            particleAlphas = null;
            particleSpeeds = null;
            itemCount = 0;
            animators = null;
            runningFlags = null;
            items = null;
            matrix = null;
            paint = null;
            itemWidths = null;
            itemHeights = null;
            progressMax = null;
            xPositions = null;
            yPositions = null;
            particleX = null;
            particleY = null;
            offsets = null;
            offsetsY = null;
            scales = null;
            lastProgress = null;
            lastFrame = null;
        }
        if (children != null) {
            for (int i = 0; i < children.length; ++i) {
                OffsetDrawable c = children[i];
                if (c != null) {
                    c.setSharedState(null, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null);
                    children[i] = null;
                }
            }
            children = null;
        }
    }

    @Override
    public void setAnimations(boolean play, DrawableList[] animRes) {
        // ValueAnimator and AnimatorSet need API 11, so older platforms never set up any layer.
        if (UiUtils.isHoneycombOrLater()) {
            if (animRes != null && animRes.length != 0) {
                tickCount = 0;
                if (handler == null) {
                    handler = new AnimHandler(this);
                }
                // 动画数量
                itemCount = animRes.length;
                // 动画资源列表
                items = animRes;
                // 动画列表
                if (animatorSet != null) {
                    // Old animators are cancelled and queued restarts removed before the arrays
                    // are replaced, so a stale frame or restart cannot reach the new layers; the
                    // cleared map makes late frames resolve to index -1.
                    animatorSet.cancel();
                }
                if (animators != null) {
                    for (ValueAnimator old : animators) {
                        if (old != null) {
                            old.cancel();
                        }
                    }
                }
                animatorIndex.clear();
                handler.removeMessages(MSG_RESTART);
                animators = new ValueAnimator[itemCount];
                // 动画运行标志
                runningFlags = new boolean[itemCount];

                // 图片宽度列表
                itemWidths = new int[itemCount];
                // 图片高度列表
                itemHeights = new int[itemCount];
                // 动画比例列表
                scales = new float[itemCount];
                // x坐标列表
                xPositions = new float[itemCount];
                // y坐标列表
                yPositions = new float[itemCount];
                // 显示偏移量列表
                offsets = new int[itemCount];
                // 显示偏移y列表
                offsetsY = new int[itemCount];
                // 动画最大进度
                progressMax = new float[itemCount];
                // 进度条列表
                lastProgress = new float[itemCount];
                // 最新帧列表
                lastFrame = new long[itemCount];
                // 位图数组
                bitmaps = new Bitmap[itemCount];
                // 粒子数量数组
                particleCounts = new int[itemCount];
                // Layers with no animator, which includes every static layer, are simply left out
                // of this list.
                ArrayList<Animator> allAnimators = new ArrayList<Animator>();

                for (int i = 0; i < itemCount; ++i) {
                    // A layer without a first frame keeps a null animator; the loops in this class
                    // skip null animators.
                    if (items[i].getFirstFrame() != null) {
                        itemWidths[i] = items[i].getFirstFrame().getIntrinsicWidth();
                        itemHeights[i] = items[i].getFirstFrame().getIntrinsicHeight();
                    } else {
                        continue;
                    }
                    if (items[i].duration == KIND_NONE) {
                        // The static image is stretched to the view width with its aspect kept and
                        // aligned to the bottom; w is a height. For a 1080 view and a 540x200
                        // image, w = 400 and the top edge sits at viewHeight - 400.
                        int w = viewWidth * itemHeights[i] / itemWidths[i];
                        items[i].getFirstFrame().setBounds(0, viewHeight - w, viewWidth, viewHeight);
                    } else {
                        LinearInterpolator interpolator = null;
                        long duration = 0;
                        long delay = 0;

                        switch (items[i].duration) {
                        case KIND_SPIN:
                            spinIndex = i;
                            // c is the distance from the view's bottom centre to a top corner, and
                            // the smaller image side is scaled to 2c. For a 1080x400 view, c ≈
                            // 672; a 500x500 bitmap gets scale ≈ 2.69, and the positions put its
                            // centre at (540, 400), the pivot of the rotation.
                            float c = (float) Math.hypot(viewWidth / 2, viewHeight);
                            if (itemWidths[i] < itemHeights[i]) {
                                scales[i] = 2 * c / itemWidths[i];
                            } else {
                                scales[i] = 2 * c / itemHeights[i];
                            }
                            xPositions[i] = (viewWidth - itemWidths[i] * scales[i]) / 2;
                            yPositions[i] = viewHeight - itemHeights[i] * scales[i] / 2;
                            progressMax[i] = 360;
                            // A non-positive configured period falls back to twelve minutes per
                            // full 360-degree turn.
                            duration = spinDuration > 0 ? spinDuration : 12 * 60 * 1000;
                            interpolator = new LinearInterpolator();
                            matrix = new Matrix();
                            bitmaps[i] = ((BitmapDrawable) items[i].getFirstFrame()).getBitmap();
                            paint = new Paint();
                            break;
                        case KIND_SCROLL:
                            // Every frame is scaled to the view height and the widths are summed.
                            // With viewHeight 400 and two 800x200 frames, the scale is 2 and the
                            // strip is 3200 wide.
                            scales[i] = (float) viewHeight / itemHeights[i];
                            itemWidths[i] = 0;
                            itemHeights[i] = viewHeight;
                            int count = items[i].getFrameCount();
                            for (int j = 0; j < count; ++j) {
                                int w = (int) (items[i].getFrame(j).getIntrinsicWidth() * scales[i]);
                                items[i].getFrame(j).setBounds(0, 0, w, viewHeight);
                                itemWidths[i] += w;
                            }
                            progressMax[i] = 1;
                            lastProgress[i] = -1;
                            interpolator = new LinearInterpolator();
                            // progressMax 1 over a one-second duration moves the strip one pixel
                            // per cycle; the start offset comes from the current time of day.
                            offsets[i] = computeScrollOffset(i);
                            xPositions[i] = 0;
                            yPositions[i] = 0;
                            duration = 1000;
                            break;
                        case KIND_FALL:
                            fallIndex = i;
                            progressMax[i] = 100;
                            // Starting lastProgress at the maximum sends the first frame into the
                            // wrap branch, so the first burst waits for a random delay instead of
                            // appearing at once.
                            lastProgress[i] = progressMax[i];
                            angle = angleSetting;
                            tanAngle = Math.tan(Math.toRadians(angle));
                            bitmaps[i] = ((BitmapDrawable) items[i].getFirstFrame()).getBitmap();
                            particleMatrices = new Matrix[MAX_PARTICLES];
                            particleX = new int[MAX_PARTICLES];
                            particleY = new int[MAX_PARTICLES];
                            particleOffsetX = new int[MAX_PARTICLES];
                            particleOffsetY = new int[MAX_PARTICLES];
                            particlePaints = new Paint[MAX_PARTICLES];
                            particleAlphas = new int[MAX_PARTICLES];
                            particleSpeeds = new double[MAX_PARTICLES];
                            // -1 makes draw skip this layer until a burst is spawned.
                            particleCounts[i] = -1;
                            duration = 1000;
                            delay = 1000;
                            break;
                        default:
                            progressMax[i] = 100;
                            duration = 10 * 1000;
                            break;
                        }

                        // Every animator repeats forever; wraps are detected in onAnimationUpdate
                        // by progress dropping below lastProgress.
                        animators[i] = ValueAnimator.ofFloat(0, progressMax[i]);
                        animators[i].setDuration(duration);
                        animators[i].setRepeatCount(ValueAnimator.INFINITE);
                        animators[i].setInterpolator(interpolator);
                        animators[i].addUpdateListener(new AnimationUpdateListener(this));
                        if (delay > 0) {
                            animators[i].setStartDelay(delay);
                        }
                        allAnimators.add(animators[i]);
                        animatorIndex.put(animators[i], i);
                    }
                }

                // The set is used here only to cancel and to report running; startAnimators starts
                // animators one by one so the spin and wind gates apply.
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(allAnimators);
                if (play) {
                    startAnimators();
                }
            } else {
                reset2();
            }
        }
    }

    @Override
    public void postPlaying(boolean resume) {
        if (handler != null) {
            if (resume) {
                handler.removeMessages(MSG_RESUME);
                handler.sendMessage(handler.obtainMessage(MSG_RESUME));
            } else {
                handler.removeMessages(MSG_PAUSE);
                handler.sendMessage(handler.obtainMessage(MSG_PAUSE));
            }
        }
    }

    @Override
    public void setPlaying(boolean resume) {
        // Removing pending pause, resume and restart messages stops a queued request from undoing
        // this call right after it runs.
        if (UiUtils.isHoneycombOrLater() && !updating) {
            updating = true;
            if (handler != null) {
                handler.removeMessages(MSG_RESUME);
                handler.removeMessages(MSG_PAUSE);
                handler.removeMessages(MSG_RESTART);
            }
            if (animatorSet != null && animators != null) {
                if (animatorSet.isRunning()) {
                    if (!resume) {
                        // Play times are read before cancelling so resume can seek back to them.
                        saveProgress();
                        cancelAnimators();
                    }
                } else if (resume) {
                    // Resuming starts animators one by one, then seeks them to the saved times.
                    tickCount = 0;
                    startAnimators();
                    restoreProgress();
                }
            }
            updating = false;
        }
    }

    private void cancelAnimators() {
        // Only non-null animators are cancelled, and their running flags are cleared.
        for (int i = 0; i < animators.length; ++i) {
            Animator a = animators[i];
            if (a != null) {
                a.cancel();
                runningFlags[i] = false;
            }
        }
    }

    private void startAnimators() {
        for (int i = 0; i < animators.length; ++i) {
            // The spin layer is held back while spinDuration is 0 and the fall layer while
            // windLevel is 0; other layers always start.
            if (spinIndex != i || spinDuration != 0) {
                if (fallIndex != i || windLevel != 0) {
                    Animator a = animators[i];
                    if (a != null) {
                        a.start();
                        runningFlags[i] = true;
                    }
                }
            }
        }
    }

    private void saveProgress() {
        if (itemCount > 0) {
            // The buffer is reallocated only when the layer count changes.
            if ((savedPlayTimes == null) || (itemCount != savedPlayTimes.length)) {
                savedPlayTimes = new long[itemCount];
            }
        }
        for (int i = 0; i < itemCount; ++i) {
            if (animators[i] != null) {
                savedPlayTimes[i] = animators[i].getCurrentPlayTime();
            }
        }
    }

    private void restoreProgress() {
        if (savedPlayTimes != null) {
            // Saved times are applied only when the layer count still matches.
            if (savedPlayTimes.length == itemCount) {
                for (int i = 0; i < itemCount; ++i) {
                    if (animators[i] != null && runningFlags[i]) {
                        // Scroll layers are re-derived from the clock because time passed during
                        // the pause; other layers seek to their saved play time, and zeroing the
                        // particle count hides particles until the next burst.
                        if (items[i].duration == KIND_SCROLL) {
                            offsets[i] = computeScrollOffset(i);
                            lastProgress[i] = -1;
                            xPositions[i] = offsets[i];
                        } else {
                            animators[i].setCurrentPlayTime(savedPlayTimes[i]);
                            particleCounts[i] = 0;
                        }
                    }
                }
                invalidateAll();
            }
        }
    }

    private void invalidateAll() {
        // Children draw from the shared arrays, so they are invalidated along with this drawable.
        invalidateSelf();
        if (children != null) {
            for (int i = 0; i < children.length; ++i) {
                if (children[i] != null) {
                    children[i].invalidateSelf();
                }
            }
        }
    }

    private void computeDayBoundaries(Time time) {
        // Time.set takes a zero-based month, so the two anchors are June 21 and December 22 of the
        // given year, normalized to day-of-year numbers.
        Time t = new Time();
        t.set(21, 5, time.year);
        t.normalize(true);
        int jun21Day = t.yearDay;
        t.set(22, 11, time.year);
        t.normalize(true);
        int dec22Day = t.yearDay;
        int currDay = time.yearDay;
        // Both transition windows are fixed at 3600 seconds and centred on the anchor constants;
        // nightLength is the gap between them.
        dayLength = 60 * 60;
        duskLength = 60 * 60;
        dawnStart = DAWN_START - dayLength / 2;
        duskStart = NOON_START - duskLength / 2;
        nightLength = NOON_START - duskLength / 2 - (DAWN_START + dayLength / 2);
        // Before June 21, or between the two anchors, the first pair of anchors is shifted by the
        // distance in days from June 21. Ten days away, dawnStart moves later by 550, duskStart
        // earlier by 570, and nightLength shrinks by 1120.
        if (currDay < jun21Day || (currDay > jun21Day && currDay < dec22Day)) {
            int dayShift = Math.abs(jun21Day - currDay) * DAY_SHIFT_A;
            int nightShift = Math.abs(jun21Day - currDay) * DAY_SHIFT_B;
            dawnStart += dayShift;
            nightLength -= (dayShift + nightShift);
            duskStart -= (nightShift);
        } else if (currDay >= dec22Day) {
            dawnStart = DUSK_START - dayLength / 2;
            duskStart = NIGHT_START - duskLength / 2;
            nightLength = NIGHT_START - duskLength / 2 - (DUSK_START + dayLength / 2);
            if (currDay > dec22Day) {
                int dayShift = (currDay - dec22Day) * DAY_SHIFT_A;
                int nightShift = (currDay - dec22Day) * DAY_SHIFT_B;
                dawnStart -= dayShift;
                nightLength += dayShift;
                nightLength += nightShift;
                duskStart += (nightShift);
            }
        }
        // The leftover window is whatever remains of the 86400-second day, so the four lengths
        // always add up to a full day.
        dawnLength = 24 * 60 * 60 - dayLength - nightLength - duskLength;
        dawnEnd = dawnStart + dayLength;
        duskEnd = duskStart + duskLength;
    }

    /**
     * The strip's position follows the clock: each of the four windows scrolls a quarter of the
     * strip width, starting at 5/8, 7/8, 1/8 and 3/8 of the strip.
     */
    private int computeScrollOffset(int bitmap) {
        Time t = new Time();
        t.setToNow();
        int currDay = t.yearDay;
        int currTime = t.hour * 60 * 60 + t.minute * 60 + t.second;
        if (lastDayOfYear != currDay) {
            lastDayOfYear = currDay;
            computeDayBoundaries(t);
        }
        final int width = itemWidths[bitmap];
        int offset;
        // With a 1600 strip, halfway through the dawnStart window gives offset 1000 + 200 = 1200.
        if (currTime >= dawnStart && currTime < dawnEnd) {
            offset = width * 5 / 8 + (currTime - dawnStart) * width / 4 / dayLength;
        } else if (currTime >= dawnEnd && currTime < duskStart) {
            offset = width * 7 / 8 + (currTime - dawnEnd) * width / 4 / nightLength;
        } else if (currTime >= duskStart && currTime < duskEnd) {
            offset = width * 1 / 8 + (currTime - duskStart) * width / 4 / duskLength;
        } else {
            if (currTime >= duskEnd) {
                offset = width * 3 / 8 + (currTime - duskEnd) * width / 4 / dawnLength;
            } else {
                // Times after midnight but before dawnStart are counted from the previous day's
                // duskEnd, so the last window continues across midnight.
                currTime = 24 * 60 * 60 - duskEnd + currTime;
                offset = width * 3 / 8 + (currTime) * width / 4 / dawnLength;
            }
        }
        // The computed point of the strip is placed at the view centre. With a 1080 view and
        // offset 1200, x = 540 - 1200 = -660; anything below -width is moved right by one strip
        // width.
        int xPosition = viewWidth / 2 - offset;
        return xPosition < -width ? xPosition + width : xPosition;
    }

    /**
     * Returns milliseconds per pixel for the current window, so one pixel step lasts as long as
     * the clock needs to move that far. With a 1600 strip and a 3600-second window, segment 0
     * gives 3600*1000/400 = 9000 ms.
     */
    private int computeScrollDelay(int width, int xPosition) {
        int distance = width / 16;
        int night = 11 * 60 * 60;
        int day = 11 * 60 * 60;
        int dawn = 60 * 60;
        int dusk = 60 * 60;
        // Until computeDayBoundaries has run, the lengths are zero and the fixed defaults apply.
        if (nightLength > 0) {
            night = nightLength;
        }
        if (dawnLength > 0) {
            day = dawnLength;
        }
        if (dayLength > 0) {
            dawn = dayLength;
        }
        if (duskLength > 0) {
            dusk = duskLength;
        }
        int time = 0;
        switch (scrollSegment(width, xPosition, distance)) {
        case 0:
            time = dawn * 1000 / (width / 4);
            break;
        case 1:
            // Segments 1 and 3 are widened and narrowed by 2*distance to match the shifted bounds
            // in scrollSegment; at width 1600 they span 600 and 200 pixels, against 400 for
            // segments 0 and 2.
            time = night * 1000 / (width / 4 + distance * 2);
            break;
        case 2:
            time = dusk * 1000 / (width / 4);
            break;
        case 3:
            time = day * 1000 / (width / 4 - distance * 2);
            break;
        }
        return time;
    }

    /**
     * Buckets |offset| by the quarter-width windows, with edges shifted by distance. At width 1600
     * (distance 100): 900..1299 gives 0, 700..899 gives 3, 300..699 gives 2, and anything else
     * gives 1.
     */
    private int scrollSegment(int width, int offset, int distance) {
        int xPosition = Math.abs(offset);
        if (xPosition < width * 7 / 8 - distance && xPosition >= width * 1 / 8 + distance) {
            if (xPosition >= width * 5 / 8 - distance) {
                return 0;
            } else if (xPosition >= width * 3 / 8 + distance) {
                return 3;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    /**
     * Same idea with edges at quarter and half width. At width 1600 (distance 100): 900..999 gives
     * 0, 500..899 gives 3, 450..499 gives 2, and anything else gives 1.
     */
    private int spinSegment(int width, int xPosition) {
        int distance = width / 16;
        int abs = Math.abs(xPosition);
        if (abs < width / 2 + distance * 2 && abs >= width / 4 + distance / 2) {
            if (abs >= width / 2 + distance) {
                return 0;
            } else if (abs >= width / 4 + distance) {
                return 3;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    void onAnimationUpdate(ValueAnimator animation, float progress) {
        if (UiUtils.isHoneycombOrLater()) {
            // While the keyboard is hidden, frames are dropped and a pause is queued, which stops
            // every animator.
            if (!LatinIME.isKeyboardVisible()) {
                if (handler != null) {
                    handler.removeMessages(MSG_PAUSE);
                    handler.sendMessage(handler.obtainMessage(MSG_PAUSE));
                }
                return;
            }
            if (animation == null) {
                return;
            }
            if (animators == null) {
                return;
            }
            if (LatinIME.frameCountEnabled) {
                ++tickCount;
            }
            // Frames from animators no longer in the map resolve to -1 and are ignored.
            Integer value = animatorIndex.get(animation);
            int i = value == null ? -1 : value;
            if (i >= 0) {
                if (i < itemCount) {
                    switch (items[i].duration) {
                    case KIND_SPIN:
                        ++lastFrame[i];
                        if (lastFrame[i] >= 0) {
                            lastFrame[i] = 0;
                            // The matrix is rebuilt on every frame: it scales first, then rotates
                            // by progress degrees about the centre of the scaled bitmap.
                            matrix.reset();
                            matrix.postScale(scales[i], scales[i]);
                            matrix.postRotate(progress, itemWidths[i] * scales[i] / 2, itemHeights[i] * scales[i] / 2);
                        } else {
                            return;
                        }
                        break;
                    case KIND_SCROLL:
                        // A drop in progress means one pass of the one-pixel step has finished.
                        // The base offset then moves left one pixel, with a wrap at the strip
                        // width, and lastProgress goes above the maximum until the restart.
                        // hasMessages keeps the restart from being queued twice.
                        if (progress < lastProgress[i]) {
                            if (handler != null && !handler.hasMessages(MSG_RESTART, i)) {
                                int width = itemWidths[i];
                                offsets[i] = (int) (offsets[i] - progressMax[i]);
                                if (offsets[i] <= -width) {
                                    offsets[i] += width;
                                }
                                lastProgress[i] = progressMax[i] + 1;
                                // The start delay pads each one-second pass up to the per-pixel
                                // time. At 9000 ms per pixel the delay is 9000*1 - 1000 = 8000 ms,
                                // applied when the handler restarts the animator.
                                animation.setStartDelay((long) (computeScrollDelay(width, offsets[i])
                                    * progressMax[i] - animation.getDuration()));
                                handler.sendMessage(handler.obtainMessage(MSG_RESTART, i));
                            }
                            return;
                        }
                        // Between wraps the strip slides left by progress pixels.
                        xPositions[i] = offsets[i] - progress;
                        lastProgress[i] = progress;
                        break;

                    case KIND_FALL:
                        // A drop in progress ends the burst: particles are hidden and the next
                        // burst is delayed between two and five seconds; the restart then sets
                        // lastProgress to -1.
                        if (progress < lastProgress[i]) {
                            if (handler != null && !handler.hasMessages(MSG_RESTART, i)) {
                                animation.setStartDelay((long) Math.max(2 * 1000.0D,
                                    Math.random() * 5 * 1000.0D));
                                lastProgress[i] = lastProgress[i] + 1;
                                particleCounts[i] = 0;
                                invalidateAll();
                                handler.sendMessage(handler.obtainMessage(MSG_RESTART, i));
                            }
                            return;
                        } else if (lastProgress[i] < 0) {
                            double particleSpeed = 0.0D;
                            // Each angle range picks a random start, pulled back by up to a
                            // quarter of the width and a fifth of the height. The base speed is 6
                            // times the angle's fraction of its quadrant, with a floor of 0.2 of
                            // that: 135 degrees gives 6*0.5 = 3.
                            if ((angle <= 270 && angle > 180) || angle == 90) {
                                double tempAngleOffsetX = viewWidth / 4.0 * (1.0 - (angle - 180) / 90.0);
                                double tempAngleOffsetY = viewHeight / 5.0 * (1.0 - (angle - 180) / 90.0);
                                offsets[i] = (int) (viewWidth * Math.random()) - (int) tempAngleOffsetX;
                                if (angle == 270 || angle == 90) {
                                    offsetsY[i] = (int) tempAngleOffsetY + (int) (viewHeight * Math.random());
                                    particleSpeed = 4 * 1.2D;
                                } else {
                                    offsetsY[i] = (int) tempAngleOffsetY - (int) (offsets[i] * tanAngle);
                                    particleSpeed = (6 * Math.max(0.2, 1.0 - (angle - 180) / 90.0));
                                }
                            } else if ((angle <= 180 && angle > 90) || angle == 0) {
                                double tempAngleOffsetX = viewWidth / 4.0 * (angle - 90) / 90.0;
                                double tempAngleOffsetY = viewHeight / 5.0 * (angle - 90) / 90.0;
                                offsets[i] = (int) (viewWidth * Math.random()) - (int) tempAngleOffsetX;
                                if (angle == 180 || angle == 0) {
                                    offsetsY[i] = (int) tempAngleOffsetY + (int) (viewHeight * Math.random());
                                    particleSpeed = 6;
                                } else {
                                    offsetsY[i] = -(int) tempAngleOffsetY - (int) (offsets[i] * tanAngle) + viewHeight / 2;
                                    particleSpeed = (6 * Math.max(0.2, (angle - 90) / 90.0));
                                }
                            } else if (angle > 270 && angle < 360) {
                                double tempAngleOffsetX = viewWidth / 4.0;
                                double tempAngleOffsetY = viewHeight / 5.0;
                                double offset1 = (1.0 - (angle - 270) / 90.0) * tempAngleOffsetX;
                                double offset2 = (1.0 - (angle - 270) / 90.0) * tempAngleOffsetY;
                                particleSpeed = (6 * Math.max(0.2, (angle - 270) / 90.0));
                                offsets[i] = (int) offset1 + (int) (viewWidth * Math.random());
                                offsetsY[i] = (int) offset2 - (int) (offsets[i] * tanAngle);
                            } else {
                                double tempAngleOffsetX = viewWidth / 4.0;
                                double tempAngleOffsetY = viewHeight / 5.0;
                                double offset1 = (1.0 - (angle / 90.0)) * tempAngleOffsetX;
                                double offset2 = (1.0 - (angle / 90.0)) * tempAngleOffsetY;
                                particleSpeed = (6 * Math.max(0.2, (90 - angle) / 90.0));
                                offsets[i] = (int) offset1 + (int) (viewWidth * Math.random());
                                offsetsY[i] = -(int) offset2 - (int) (offsets[i] * tanAngle) + viewHeight / 2;
                            }
                            // The burst size runs from 0 to windLevel; with windLevel 3,
                            // (int)(4*random) gives 0..3.
                            particleCounts[i] = Math.min((int) ((windLevel + 1) * Math.random()), windLevel);
                            for (int k = 0; k < particleCounts[i]; ++k) {
                                // Later particles get a higher base speed from the k term, plus up
                                // to one extra base speed at random.
                                particleSpeeds[k] = k + particleSpeed + Math.random()
                                    * particleSpeed;
                                if (particlePaints[k] == null) {
                                    particlePaints[k] = new Paint();
                                    particlePaints[k].setAntiAlias(true);
                                }
                                // The first particle sits on the start point at full opacity; the
                                // others are scattered over the view width and its top two thirds,
                                // with alpha from 180 to 254.
                                if (k == 0) {
                                    particleOffsetX[k] = 0;
                                    particleOffsetY[k] = 0;
                                    particleAlphas[k] = 255;
                                } else {
                                    particleOffsetX[k] = (int) (viewWidth * Math.random());
                                    particleOffsetY[k] = (int) (viewHeight * 2 / 3 * Math.random());
                                    particleAlphas[k] = (int) (75 * Math.random()) + 180;
                                }
                                if (particleMatrices[k] == null) {
                                    particleMatrices[k] = new Matrix();
                                }
                                particleMatrices[k].reset();
                                // Each particle gets a random horizontal stretch from 0.8 to 1.8,
                                // then a rotation by the fall angle about the bitmap centre.
                                particleMatrices[k].postScale((float) (0.8f + 1 * Math.random()), 1);
                                particleMatrices[k].postRotate((float) angle,
                                    itemWidths[i] / 2, itemHeights[i] / 2);
                            }
                        }
                        lastProgress[i] = progress;
                        ++lastFrame[i];
                        if (lastFrame[i] >= 0) {
                            lastFrame[i] = 0;
                            int alpha = 100;
                            // Particles fade over the last 30% of progress. At progress 85 of 100,
                            // alpha is 15*100/30 = 50, so each paint is set to half its base
                            // alpha.
                            if (progress > progressMax[i] * 7 / 10) {
                                alpha = (int) ((progressMax[i] - progress) * 100 / (progressMax[i] * 3 / 10));
                            }
                            for (int k = 0; k < particleCounts[i]; ++k) {
                                particlePaints[k].setAlpha(particleAlphas[k] * alpha / 100);
                                // At 90 and 270 degrees x stays fixed; between them particles move
                                // right, and otherwise left, by progress times their speed.
                                if (angle == 90 || angle == 270) {
                                    // vertical
                                    particleX[k] = offsets[i];
                                } else if (angle > 90 && angle < 270) {
                                    particleX[k] = (int) (offsets[i] + progress * particleSpeeds[k]);
                                } else {
                                    particleX[k] = (int) (offsets[i] - progress * particleSpeeds[k]);
                                }
                                // At 0 and 180 degrees y stays fixed. At 90 degrees particles rise
                                // from the bottom, at 270 they fall from the top, and otherwise
                                // they follow the line of slope tanAngle through offsetsY.
                                if (angle == 0 || angle == 180) {
                                    // horizontal
                                    particleY[k] = offsetsY[i];
                                } else if (angle == 90) {
                                    particleY[k] = viewHeight - (int) (progress * particleSpeeds[k]);
                                } else if (angle == 270) {
                                    particleY[k] = (int) (progress * particleSpeeds[k]);
                                } else {
                                    particleY[k] = offsetsY[i] + (int) (particleX[k] * tanAngle);
                                }
                            }
                        } else {
                            return;
                        }
                        break;
                    }
                    // Spin and fall frames that return early above skip this; every other handled
                    // frame repaints this drawable and its children.
                    invalidateAll();
                }
            }
        }
    }

    @Override
    public void setDimensions(int awState, int windLevel, int angle) {
        if (spinIndex >= 0 && spinIndex < animators.length && animators[spinIndex] != null) {
            if (spinDuration != 0 && awState == STATE_NONE) {
                handler.sendMessage(handler.obtainMessage(MSG_PAUSE, spinIndex));
            } else if (spinDuration == 0 && awState != STATE_NONE) {
                handler.sendMessage(handler.obtainMessage(MSG_RESUME, spinIndex));
            }
            // awState picks the rotation period: 0 stops the spin, 1 to 5 run from twenty minutes
            // down to two, and unknown states use twelve. State 3, for example, gives eight
            // minutes per turn.
            switch (awState) {
            case 0:
                spinDuration = 0;
                break;
            case 1:
                spinDuration = 20 * 60 * 1000;
                break;
            case 2:
                spinDuration = 12 * 60 * 1000;
                break;
            case 3:
                spinDuration = 8 * 60 * 1000;
                break;
            case 4:
                spinDuration = 4 * 60 * 1000;
                break;
            case 5:
                spinDuration = 2 * 60 * 1000;
                break;
            default:
                spinDuration = 12 * 60 * 1000;
                break;
            }
            animators[spinIndex].setDuration(spinDuration);
        }
        if (fallIndex >= 0 && fallIndex < animators.length && animators[fallIndex] != null) {
            // A pause or resume is queued when the wind level crosses zero, but the new level is
            // stored only when it lies between 0 and MAX_PARTICLES.
            if (this.windLevel != windLevel) {
                if (this.windLevel != 0 && windLevel == 0) {
                    handler.sendMessage(handler.obtainMessage(MSG_PAUSE, fallIndex));
                } else if (this.windLevel == 0 && windLevel != 0) {
                    handler.sendMessage(handler.obtainMessage(MSG_RESUME, fallIndex));
                }
                if (windLevel >= 0 && windLevel <= 5) {
                    this.windLevel = windLevel;
                }
            }
            // Only angles from 0 to 350 are accepted. A change recomputes tanAngle and restarts
            // the fall animator; the restart resets lastProgress to -1, so the next frame spawns a
            // burst in the new direction.
            if (angle >= 0 && angle <= 350) {
                if (angleSetting != angle) {
                    this.angleSetting = angle;
                    this.angle = angleSetting;
                    tanAngle = Math.tan(Math.toRadians(this.angle));
                    handler.sendMessage(handler.obtainMessage(MSG_RESTART, fallIndex));
                }
            }
        }
    }
}
