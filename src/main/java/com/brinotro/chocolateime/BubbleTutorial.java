/*
 * Steps through a list of popup bubbles over the keyboard view, one at a time. start records the
 * keyboard view's window location, takes over its touch listener and calls advance. Each advance
 * hides the bubbles shown so far, moves to the next step and posts a delayed message, and
 * BubbleHandler later calls Bubble.show with the stored location. A press on the keyboard view or
 * a touch on a bubble calls advance again. Going past the last bubble clears the touch listener
 * and tells the keyboard the tutorial has finished, while cancel drops any pending show and hides
 * everything.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class BubbleTutorial implements View.OnTouchListener {
    /**
     * Bubbles in display order; step indexes into this list.
     */
    private List<Bubble> bubbles = new ArrayList<Bubble>();

    private static final long TIMEOUT_SHORT_MS = 6 * 1000;

    private static final long TIMEOUT_LONG_MS = 20 * 1000;

    private View keyboardView;

    /**
     * Filled once by start and read by BubbleHandler as the base point for every bubble, so later
     * keyboard movement is not followed.
     */
    int[] location = new int[2];

    Handler handler;

    private LatinIME keyboard;

    /**
     * Index of the bubble shown or waiting to be shown; start sets it to -1 so the first advance
     * moves to 0.
     */
    private int step;

    private long lastTouchTime;

    private static final int MSG_SHOW = 0;

    private int pointerOffset;

    /**
     * The handler is created here, so its messages are handled on the thread that builds the
     * tutorial.
     */
    public BubbleTutorial(LatinIME keyboard, LatinKeyboardView keyboardView) {
        handler = new BubbleHandler(this);

        Context context = keyboardView.getContext();

        this.keyboard = keyboard;
        int large = keyboardView.getWidth() / 20;

        pointerOffset = keyboardView.getContext().getResources().getDimensionPixelOffset(
            R.dimen.bubble_pointer_offset);

        this.keyboardView = keyboardView;
    }

    void start() {
        keyboardView.getLocationInWindow(location);
        step = -1;
        // From here until the tutorial finishes or hideAll runs, keyboard-view touches go to
        // onTouch and not to the keyboard.
        keyboardView.setOnTouchListener(this);
        advance();
    }

    /**
     * Returns false only when the sequence has ended. While the current bubble is not yet showing,
     * for example during its 500 ms delay, a touch is ignored and true is returned, so quick
     * repeated taps cannot skip steps. Otherwise every bubble up to step is hidden before moving
     * on.
     */
    boolean advance() {
        if (step >= 0) {
            if (!bubbles.get(step).isShown()) {
                return true;
            }
            for (int i = 0; i <= step; i++) {
                bubbles.get(i).hide();
            }
        }
        step++;
        // Example: with 5 bubbles, advancing from step 4 makes step 5, which ends the tutorial.
        if (step >= bubbles.size()) {
            keyboardView.setOnTouchListener(null);
            keyboard.sendDownUpKeyEvents(-1);
            keyboard.onTutorialFinished();
            return false;
        }

        // The keyboard switcher's temporary mode is toggled when entering step 3 and toggled again
        // when entering step 4.
        if (step == 3 || step == 4) {
            keyboard.keyboardSwitcher.toggleTemporaryMode();
        }

        // The bubble is shown 500 ms later through BubbleHandler rather than directly. Until then
        // isShown is false and advance ignores touches.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW, bubbles.get(step)), 500);
        return true;
    }

    /**
     * Pending show messages are not removed here; cancel removes them first.
     */
    void hideAll() {
        for (int i = 0; i < bubbles.size(); i++) {
            bubbles.get(i).hide();
        }
        keyboardView.setOnTouchListener(null);
    }

    boolean cancel() {
        // Removing queued shows before hiding keeps a delayed bubble from appearing after
        // everything was hidden.
        handler.removeMessages(MSG_SHOW);
        hideAll();
        return true;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN advances, so one tap moves exactly one step. Returning true for every
        // action keeps all touches away from the keyboard while the tutorial runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            advance();
        }
        return true;
    }

    /**
     * One popup bubble: a TextView with title and message on the given background, placed at the
     * tutorial's base point plus offsetX and offsetY.
     */
    class Bubble {
        final BubbleTutorial tutorial = BubbleTutorial.this;

        TextView textView;

        PopupWindow popup;

        Drawable background;

        int offsetX;

        int offsetY;

        int width;

        int gravity;

        CharSequence text;

        boolean active;

        boolean pending;

        View anchor;

        /**
         * centerX and centerY are stored as offsets added to the show position. The width is 90%
         * of the owner view's width, for example 648 px for a 720 px wide view.
         */
        Bubble(Context context, View ownerView, int backgroundId, int centerX, int centerY,
                int titleTextResId, int messageTextResId) {
            background = context.getResources().getDrawable(backgroundId);
            this.offsetX = centerX;
            this.offsetY = centerY;
            this.width = (int) (ownerView.getWidth() * 0.9);
            this.gravity = Gravity.LEFT | Gravity.TOP;

            // Title and message are joined by a newline into one text.
            text = new SpannableStringBuilder().append(context.getResources().getText(
                titleTextResId)).append("\n").append(
                context.getResources().getText(messageTextResId));

            active = true;
            pending = false;

            anchor = ownerView;
            popup = new PopupWindow(context);
            // The window gets no background; the drawable is drawn by the TextView instead.
            popup.setBackgroundDrawable(null);
            LayoutInflater inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            textView = (TextView) inflate.inflate(R.layout.bubble_text, null);
            textView.setBackgroundDrawable(background);
            textView.setText(text);
            popup.setContentView(textView);
            // We do not want the bubble to get keyboard focus, as we
            // want this to happen within the keyboard.
            popup.setFocusable(false);
            // Though we do accept touches so that we can go to the
            // next step when touch.
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);
        }

        /**
         * Lays the text out at the bubble width minus horizontal padding and sizes the popup to
         * that width by the text height plus vertical padding. It returns the bare text height.
         * Example: width 648 with padding 20 + 20 gives a 608 px text width.
         */
        private int measureHeight(PopupWindow popupWindow, View anchor, CharSequence text,
                TextView view) {
            float lineWidth = 0;

            int paddingH = view.getPaddingLeft() + view.getPaddingRight();
            int paddingV = view.getPaddingTop() + view.getPaddingBottom();
            int textWidth = width - paddingH;
            StaticLayout layout = new StaticLayout(text, view.getPaint(), textWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            for (int i = 0 ; i < layout.getLineCount(); i++) {
                lineWidth = Math.max(lineWidth, layout.getLineWidth(i));
            }

            popupWindow.setWidth(width);
            popupWindow.setHeight(layout.getHeight() + paddingV);
            return layout.getHeight();
        }

        void show(int x, int y) {
            // h is the text height plus top padding. y moves up by h so the bubble sits above the
            // base point.
            int h = measureHeight(popup, anchor, text, textView) + textView.getPaddingTop();
            // now figure out where to put the popup window on-screen
            y = y - h;
            // When the anchor or its window is not visible nothing is shown, and advance then
            // keeps waiting on this step.
            if (anchor.getVisibility() == View.VISIBLE
                    && anchor.getWindowVisibility() == View.VISIBLE) {
                try {
                    // With the LEFT|TOP gravity set in the constructor, neither shift applies.
                    // BOTTOM would move the bubble up by its height and RIGHT would move it left
                    // by its width.
                    if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                        y -= popup.getHeight();
                    }
                    if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                        x -= popup.getWidth();
                    }
                    // The touch listener is attached at show time and removed in hide.
                    textView.setOnTouchListener(new BubbleTouchListener(this));
                    // Gravity 0 means x and y are taken as plain coordinates in the anchor's
                    // window.
                    popup.showAtLocation(anchor, 0, x + offsetX, y + offsetY);
                }
                catch (Exception e) {
                    // Showing the popup may fail; stop the tutorial so touches reach the keyboard
                    tutorial.cancel();
                    return;
                }
            }
        }

        void hide() {
            // Only a showing popup is dismissed, so calling hide on a bubble that was never shown
            // does nothing.
            if (popup.isShowing()) {
                textView.setOnTouchListener(null);
                popup.dismiss();
            }
        }

        boolean isShown() {
            return popup.isShowing();
        }
    }
}
