/*
 * Draws the voice-input button in one of three states: an idle icon, a listening state that stacks
 * volume frames, and a recognizing state with a ring rotated by a table angle. setLevel maps an
 * outside status code to a state and redraws only when the state changes. Each draw in an animated
 * state posts message 0 (listening) or 1 (recognizing) to a VoiceHandler built with this view, and
 * an idle draw calls resetAnimation, which zeroes the static frameIndex and angleIndex and removes
 * both messages. Every drawable is scaled by one factor, drawScale, and centered in the view.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;

public class VoiceImageView extends ImageView {
    /**
     * 0 idle, 1 listening, 2 recognizing; assigned only in setLevel.
     */
    private int                state           = 0;
    public  static final int   STATE_IDLE      = 0;
    public  static final int   STATE_LISTENING = 1;

    private static final int   FRAME_START     = 0;
    private static final int   FRAME_MIDDLE    = 1;
    private static final int   FRAME_END       = 2;
    private static final int   FRAME_LAST      = 3;

    private int                viewWidth;
    private int                viewHeight;
    private float              drawScale;

    private Resources          resources       = ChocolateIME.appContext.getResources();

    /**
     * Static and shared by all instances; drawVolumeFrames draws entries 0 through frameIndex, so
     * frameIndex must stay between 0 and 3.
     */
    static Drawable[]          volumeFrames;
    private Drawable           idleIcon;

    /**
     * Public statics shared by every instance and zeroed by resetAnimation. angleIndex indexes
     * rotationAngles, so it must stay between 0 and 11, one entry per 30-degree step.
     */
    public static int          frameIndex      = 0;
    public static int[]        rotationAngles  = { 30, 60, 90, 120, 150, 180,
            210, 240, 270, 300, 330, 360 };
    public static int          angleIndex      = 0;

    public VoiceImageView(Context context) {
        super(context);
        resetAnimation();
    }

    public VoiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetAnimation();
    }

    public VoiceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetAnimation();
    }

    /**
     * Runs from each constructor, from reset() and on every idle draw; handler is already assigned
     * here because instance field initializers run before the constructor body. Also applies the
     * theme color filter and the keyboard alpha from GeekActivity to the idle icon.
     */
    private void resetAnimation() {
        frameIndex = 0;
        angleIndex = 0;

        volumeFrames = new Drawable[] {
            KeyboardTheme.volumeFrameStart,
            KeyboardTheme.volumeFrameMiddle,
            KeyboardTheme.volumeFrameEnd,
            KeyboardTheme.volumeFrameLast
        };

        idleIcon = KeyboardTheme.idleIcon;
        UiUtils.applyColorFilterToDrawable(idleIcon);
        idleIcon.setAlpha(GeekActivity.GeekModeConfig.getKeyboardAlpha());

        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();

        // The rotating ring's intrinsic height sets the scale: views taller than it draw at full
        // size, shorter ones shrink every drawable by viewHeight / ring height, e.g. a 90 px view
        // and a 120 px ring give 0.75.
        Drawable maxFrame = KeyboardTheme.rotatingRing;
        if (viewHeight > maxFrame.getIntrinsicHeight()) {
            drawScale = 1;
        } else {
            drawScale = (float) (viewHeight * 1.0 / maxFrame.getIntrinsicHeight());
        }

        drawState(canvas);
    }

    private void drawState(Canvas canvas) {
        switch (state) {
            case STATE_IDLE: {
                resetAnimation();
                drawIdle(canvas);
                break;
            }
            case STATE_LISTENING: {
                drawVolumeFrames(canvas);

                // Posts message 0 only if none is pending, so repeated redraws do not queue extra
                // messages.
                if (!handler.hasMessages(0)) {
                    handler.sendEmptyMessage(0);
                }
                break;
            }
            // recognizing: rotating ring
            case 2: {
                // Drops any pending listening message before posting the recognizing one.
                handler.removeMessages(0);
                drawRotating(canvas);
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessage(1);
                }
                break;
            }
        }
    }

    private void drawIdle(Canvas canvas) {
        drawCentered(canvas, idleIcon);
        drawCentered(canvas, KeyboardTheme.idleOverlay);
    }

    private void drawVolumeFrames(Canvas canvas) {
        drawCentered(canvas, idleIcon);

        volumeFrames = new Drawable[] {
            KeyboardTheme.volumeFrameStart,
            KeyboardTheme.volumeFrameMiddle,
            KeyboardTheme.volumeFrameEnd,
            KeyboardTheme.volumeFrameLast
        };

        // Frames are drawn cumulatively, so frameIndex 2 shows the start, middle and end frames on
        // top of the idle icon.
        for (int i = 0; i <= frameIndex; i++)
            drawCentered(canvas, volumeFrames[i]);
    }

    private void drawRotating(Canvas canvas) {
        drawCentered(canvas, idleIcon);
        drawCentered(canvas, KeyboardTheme.volumeFrameStart);
        drawRotated(canvas, KeyboardTheme.rotatingRing, rotationAngles[angleIndex]);
    }

    private void drawCentered(Canvas canvas, Drawable drawable) {
        drawRotated(canvas, drawable, 0);
    }

    private void drawRotated(Canvas canvas, Drawable drawable, int angle) {
        UiUtils.applyColorFilterToDrawable(drawable);
        int drawableWidth = (int) (drawable.getIntrinsicWidth() * drawScale);
        int drawableHeight = (int) (drawable.getIntrinsicHeight() * drawScale);

        // Offsets that center the scaled drawable; a rotation turns about the drawable's own
        // center.
        int dx = (viewWidth - drawableWidth) / 2;
        int dy = (viewHeight - drawableHeight) / 2;
        canvas.translate(dx, dy);

        if (angle != 0) {
            canvas.rotate(angle, drawableWidth >> 1, drawableHeight >> 1);
        }

        drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        drawable.draw(canvas);

        canvas.translate(-dx, -dy);
    }

    public void setLevel(int amplitude) {
        int newState = levelToState(amplitude);
        // Redraws only on a real state change; repeated codes that map to the current state are
        // ignored.
        if (newState >= 0 && newState < 3 && state != newState) {
            state = newState;
            invalidate();
        }
    }

    /**
     * Clears the animation indices and pending messages without changing state.
     */
    public void reset() {
        resetAnimation();
    }

    // Maps an outside status code to a drawing state: 3 listening, 6 recognizing, else idle.
    private int levelToState(int level) {
        switch (level) {
            case 3:
                return STATE_LISTENING;
            case 6:
                return 2;
            default:
                return STATE_IDLE;
        }
    }

    /**
     * Receives messages 0 and 1 posted by drawState; it is built with a reference to this view.
     */
    Handler handler = new VoiceHandler(this);
}
