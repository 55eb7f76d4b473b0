package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.octopusime.R;

import java.util.List;

/**
 * View that draws an android.inputmethodservice.Keyboard and turns touches into key events. A
 * touch on a key is sent when the finger lifts; a slide within the key is offered to onKeyAction
 * first, a long press to onKeyLongAction, and repeatable keys repeat while held. Flings across
 * the view become swipes. Key events go out through KeyboardActionAdapter, so afterKeyInput runs
 * after each key the listener handled.
 */
public class CustomKeyboardView extends View {

    /**
     * Receives the keys and gestures of the view.
     */
    public interface KeyboardActionListener {

        void onKey(int primaryCode, int[] keyCodes);

        /**
         * A touched key with the touch point (in keyboard coordinates) and its repeat count,
         * 0 for a tap.
         */
        void onKeyDetailed(int primaryCode, int[] keyCodes, int x, int y, int keyState, Keyboard.Key key);

        void onText(CharSequence text);

        void onTextDetailed(CharSequence text, Keyboard.Key key);

        /**
         * A swipe across the keyboard: the direction (1 left, 2 right, 4 up, 8 down) and the
         * point where the touch began.
         */
        void onSlide(int direction, int x, int y);

        /**
         * A character picked from a key's popup keyboard.
         */
        void onCodeSelect(int code);

        void onPressDown();

        void onPressUp();

        void onCancel();

        void onCancelGesture();

        /**
         * A code the view reports without a key, such as the end of every touch.
         */
        default void onKeyCode(int code) {
        }
    }

    /**
     * Direction bits of a slide within a key, as onKeyAction receives them.
     */
    static final int SLIDE_LEFT = 1;
    static final int SLIDE_RIGHT = 2;
    static final int SLIDE_UP = 4;
    static final int SLIDE_DOWN = 8;

    private static final int NOT_A_KEY = -1;
    private static final int REPEAT_START_DELAY = 400;
    private static final int PREVIEW_LINGER = 70;

    private static final int FLAG_FUNCTION = 1;
    private static final int FLAG_HANWEN = 2;
    private static final int FLAG_SCRAWL = 4;
    private static final int FLAG_MORE_SYMBOLS = 8;

    /**
     * Placeholder colours, used where no theme drawable or colour was handed in.
     */
    private static final int COLOR_BACKGROUND = 0xFFCFD4DA;
    private static final int COLOR_KEY = 0xFFF5F5F5;
    private static final int COLOR_FUNCTION_KEY = 0xFFB8C2CE;
    private static final int COLOR_KEY_PRESSED = 0xFF8FA3B8;
    private static final int COLOR_KEY_ON = 0xFF5C8FC7;
    private static final int COLOR_TEXT = 0xFF202020;
    private static final int COLOR_HINT = 0xFF707070;

    KeyboardActionListener actionListener;
    private final KeyboardActionAdapter keyAdapter = new KeyboardActionAdapter(this);
    private final KeyboardHandler handler = new KeyboardHandler(this);
    private final GestureDetector gestureDetector;

    PopupWindow previewPopup;
    TextView previewView;
    private final int previewHeight;
    private final int previewOffset;
    private boolean previewEnabled = true;

    /** Where the current touch went down, in keyboard coordinates, and the key index there. */
    int pressX;
    int pressY;
    int pressedCode = NOT_A_KEY;

    int swipeThreshold;
    SwipeTracker velocityTracker = new SwipeTracker();
    boolean velocityCheck = true;
    boolean swipeDisabled;

    private Keyboard keyboard;
    private Keyboard.Key[] keys;
    private int currentKey = NOT_A_KEY;
    private int repeatKeyIndex = NOT_A_KEY;
    private int repeatCount;
    private int slideType;
    private boolean keyHandled;
    private MotionEvent moveLongPressEvent;
    private final int slideThreshold;
    private final int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    private boolean moveEventChangeCurrentKey;
    private int verticalCorrection;
    private final Rect keyboardPadding = new Rect();
    private boolean labelsShifted;
    private boolean blocked;

    private Drawable keyForeground;
    private Drawable keyBackground;
    private Drawable spaceKeyBackground;
    private Drawable normalKeyBackground;
    private Drawable secondaryBackground;
    private int textSize;
    private int labelTextSize;

    /** Per-key styles set by the switcher and the theme, by key index. */
    private final SparseArray<KeyStyle> keyStyles = new SparseArray<KeyStyle>();

    private Bitmap buffer;
    private Canvas bufferCanvas;
    private boolean bufferDirty = true;
    private final Paint paint = new Paint();
    private final RectF keyRect = new RectF();

    private PopupWindow popupKeyboardWindow;
    private CustomKeyboardView popupKeyboardView;
    private CustomKeyboardView popupOwner;

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final float density = context.getResources().getDisplayMetrics().density;
        swipeThreshold = (int) (500 * density);
        slideThreshold = (int) (24 * density);
        previewHeight = context.getResources().getDimensionPixelSize(R.dimen.key_preview_height);
        previewOffset = context.getResources().getDimensionPixelOffset(R.dimen.key_preview_offset);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.key_text_size);
        labelTextSize = context.getResources().getDimensionPixelSize(R.dimen.key_label_text_size);
        paint.setAntiAlias(true);
        paint.setTextAlign(Align.CENTER);

        previewView = (TextView) LayoutInflater.from(context).inflate(R.layout.keyboard_key_preview, null);
        previewPopup = new PopupWindow(context);
        previewPopup.setContentView(previewView);
        previewPopup.setBackgroundDrawable(null);
        previewPopup.setTouchable(false);

        gestureDetector = new GestureDetector(context, new KeyboardGestureListener(this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setOnKeyboardActionListener(KeyboardActionListener listener) {
        actionListener = listener;
    }

    public KeyboardActionListener getOnKeyboardActionListener() {
        return actionListener;
    }

    public void setKeyboard(Keyboard keyboard) {
        dismissPopups();
        handler.removeMessages(1);
        handler.removeMessages(3);
        removeMoveLongPress();
        this.keyboard = keyboard;
        List<Keyboard.Key> list = keyboard.getKeys();
        keys = list.toArray(new Keyboard.Key[list.size()]);
        currentKey = NOT_A_KEY;
        repeatKeyIndex = NOT_A_KEY;
        keyStyles.clear();
        requestLayout();
        invalidateAllKeys();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /**
     * Added to the y of every touch; negative values move touches up.
     */
    public void setVerticalCorrection(int correction) {
        verticalCorrection = correction;
    }

    /**
     * Space between the view's padding and the keys, on each side.
     */
    public void setKeyboardPadding(int left, int top, int right, int bottom) {
        keyboardPadding.set(left, top, right, bottom);
        requestLayout();
        invalidateAllKeys();
    }

    /**
     * Shows letter labels in upper case whatever the keyboard's shift state.
     */
    public void setLabelsShifted(boolean shifted) {
        labelsShifted = shifted;
        invalidateAllKeys();
    }

    /**
     * When set, a finger moving onto another key makes that key the pressed one; otherwise the
     * key under the first touch stays pressed and the move counts as a slide on it.
     */
    public void setMoveEventChangeCurrentKey(boolean change) {
        moveEventChangeCurrentKey = change;
    }

    public boolean getMoveEventChangeCurrentKey() {
        return moveEventChangeCurrentKey;
    }

    /**
     * Keys with a popup keyboard open it on a long press.
     */
    public boolean isPopupKeyEnabled() {
        return true;
    }

    /**
     * The whole view ignores touches while disabled.
     */
    public void setWholeRegionDisable(boolean disable) {
        blocked = disable;
        if (disable) {
            clearPressedKey();
        }
    }

    /**
     * The keyboard takes no input while its layout is being adjusted. The whole-region disable
     * above is the handwriting board's own, which it lifts when its result is shown.
     */
    public boolean isBlocked() {
        return LatinIME.isTouchBlocked();
    }

    public void refresh() {
        invalidateAllKeys();
    }

    /**
     * Keys may show new hints; they are drawn again.
     */
    public void updateNewHint() {
        invalidateAllKeys();
    }

    /**
     * Keys that depend on the network prompt are drawn again once it closes.
     */
    public void onNetworkPromptClosed() {
        invalidateAllKeys();
    }

    public void setKeyboardBackgrounds(Drawable background, Drawable secondary) {
        setBackgroundDrawable(background);
        secondaryBackground = secondary;
        invalidateAllKeys();
    }

    /**
     * Drawables for keys without their own: a foreground drawn over every key, the background of
     * function keys, of the space key and of the other keys.
     */
    public void setDefaultKeyDrawables(Drawable foreground, Drawable functionBackground, Drawable spaceBackground,
            Drawable normalBackground) {
        keyForeground = foreground;
        keyBackground = functionBackground;
        spaceKeyBackground = spaceBackground;
        normalKeyBackground = normalBackground;
        invalidateAllKeys();
    }

    public void setKeyDrawables(int keyIndex, Drawable foreground, Drawable background, Drawable spaceBackground) {
        KeyStyle style = styleOf(keyIndex);
        style.foreground = foreground;
        style.background = background;
        style.spaceBackground = spaceBackground;
        invalidateAllKeys();
    }

    /**
     * The same with drawable resource ids; 0 leaves that drawable unset.
     */
    public void setKeyDrawables(int keyIndex, int foregroundId, int backgroundId, int spaceBackgroundId) {
        setKeyDrawables(keyIndex, loadDrawable(foregroundId), loadDrawable(backgroundId), loadDrawable(spaceBackgroundId));
    }

    /**
     * Text colours of a key: normal, pressed and while the key is on.
     */
    public void setKeyTextColors(int keyIndex, int normal, int pressed, int on) {
        styleOf(keyIndex).textColors = new int[] {normal, pressed, on};
        invalidateAllKeys();
    }

    public void setKeyHintColors(int keyIndex, int normal, int pressed) {
        styleOf(keyIndex).hintColors = new int[] {normal, pressed};
        invalidateAllKeys();
    }

    public void setFunctionKey(int keyIndex, boolean set) {
        setKeyFlag(keyIndex, FLAG_FUNCTION, set);
    }

    public void setHanwenKey(int keyIndex, boolean set) {
        setKeyFlag(keyIndex, FLAG_HANWEN, set);
    }

    public void setScrawlKey(int keyIndex, boolean set) {
        setKeyFlag(keyIndex, FLAG_SCRAWL, set);
    }

    public void setMoreSymbolsKey(int keyIndex, boolean set) {
        setKeyFlag(keyIndex, FLAG_MORE_SYMBOLS, set);
    }

    /**
     * Whether the key takes the space key's background. Without a call, only the space key does.
     */
    public void setSpaceKeyStyle(int keyIndex, boolean spaceStyle) {
        styleOf(keyIndex).spaceStyle = spaceStyle;
        invalidateAllKeys();
    }

    /**
     * True when a space key background is set.
     */
    public boolean hasSpaceKeyStyle() {
        return spaceKeyBackground != null;
    }

    public void invalidateAllKeys() {
        bufferDirty = true;
        invalidate();
    }

    /**
     * Runs after each key or text the listener handled; the keys are drawn again in the state
     * the key left.
     */
    void afterKeyInput() {
        invalidateAllKeys();
    }

    /**
     * Called when a slide in the given directions (SLIDE_* bits) ends on a key. Returns true when
     * the slide was handled, and the key is then not sent.
     */
    protected boolean onKeyAction(Keyboard.Key key, int type) {
        return false;
    }

    /**
     * Called on a long press. Opens the key's popup keyboard when it has one; returns true when
     * the press was handled, and the key is then not sent.
     */
    protected boolean onKeyLongAction(Keyboard.Key key) {
        if (key.popupResId != 0 && isPopupKeyEnabled()) {
            return showPopupKeyboard(key);
        }
        return false;
    }

    /**
     * Called whenever a key is pressed, released or repeated, so the key's icon can follow its
     * state.
     */
    protected void onKeyRepeat(Keyboard.Key key, int keyIndex) {
    }

    /**
     * Shows text in the key preview above the pressed key. Returns false when no preview can be
     * shown.
     */
    public boolean previewText(String text) {
        if (!previewEnabled || currentKey == NOT_A_KEY || getWindowToken() == null) {
            return false;
        }
        handler.removeMessages(2);
        showPreviewText(keys[currentKey], text);
        return true;
    }

    /**
     * Releases the pressed key, so that nothing is sent when the touch ends.
     */
    public void clearPressedKey() {
        handler.removeMessages(1);
        handler.removeMessages(3);
        removeMoveLongPress();
        setKeyPressed(currentKey, false);
        currentKey = NOT_A_KEY;
        repeatKeyIndex = NOT_A_KEY;
        keyHandled = true;
        handler.sendEmptyMessage(2);
    }

    public void dismissPopups() {
        handler.removeMessages(2);
        if (previewPopup.isShowing()) {
            handler.sendEmptyMessage(5);
        }
        if (popupKeyboardWindow != null && popupKeyboardWindow.isShowing()) {
            popupKeyboardWindow.dismiss();
            if (actionListener != null) {
                keyAdapter.onCancelGesture();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontal = getPaddingLeft() + getPaddingRight() + keyboardPadding.left + keyboardPadding.right;
        int vertical = getPaddingTop() + getPaddingBottom() + keyboardPadding.top + keyboardPadding.bottom;
        if (keyboard == null) {
            setMeasuredDimension(horizontal, vertical);
            return;
        }
        int width = keyboard.getMinWidth() + horizontal;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(width, keyboard.getHeight() + vertical);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buffer = null;
        bufferDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bufferDirty || buffer == null) {
            dispatchDrawSafe(getWidth());
        }
        if (buffer != null) {
            canvas.drawBitmap(buffer, 0, 0, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissPopups();
        clearPressedKey();
    }

    /**
     * Draws the keys into the view's buffer. A buffer that can't be allocated ends in a
     * RuntimeException with the message "My_Custom_OOM".
     */
    public void dispatchDrawSafe(int width) {
        int height = getHeight();
        if (keyboard == null || width <= 0 || height <= 0) {
            return;
        }
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            try {
                buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                buffer = null;
                throw new RuntimeException("My_Custom_OOM");
            }
            bufferCanvas = new Canvas(buffer);
        }
        final Canvas canvas = bufferCanvas;
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (getBackground() == null) {
            canvas.drawColor(COLOR_BACKGROUND);
        }
        final int left = getPaddingLeft() + keyboardPadding.left;
        final int top = getPaddingTop() + keyboardPadding.top;
        if (secondaryBackground != null) {
            secondaryBackground.setBounds(left, top, width - getPaddingRight() - keyboardPadding.right,
                    height - getPaddingBottom() - keyboardPadding.bottom);
            secondaryBackground.draw(canvas);
        }
        final boolean upperCase = labelsShifted || keyboard.isShifted();
        for (int i = 0; i < keys.length; i++) {
            final Keyboard.Key key = keys[i];
            canvas.save();
            canvas.translate(left + key.x, top + key.y);
            drawKey(canvas, key, i, upperCase);
            canvas.restore();
        }
        bufferDirty = false;
    }

    private void drawKey(Canvas canvas, Keyboard.Key key, int keyIndex, boolean upperCase) {
        final KeyStyle style = keyStyles.get(keyIndex);
        final int[] state = key.getCurrentDrawableState();
        final boolean function = isFunctionStyled(key, style);
        final boolean spaceStyle = style != null && style.spaceStyle != null ? style.spaceStyle : key.codes[0] == 32;
        Drawable background = style != null && style.background != null ? style.background
                : function ? keyBackground : normalKeyBackground;
        if (spaceStyle) {
            Drawable space = style != null && style.spaceBackground != null ? style.spaceBackground : spaceKeyBackground;
            if (space != null) {
                background = space;
            }
        }
        if (background != null) {
            background.setState(state);
            background.setBounds(0, 0, key.width, key.height);
            background.draw(canvas);
        } else {
            paint.setColor(key.pressed ? COLOR_KEY_PRESSED : key.on ? COLOR_KEY_ON : function ? COLOR_FUNCTION_KEY : COLOR_KEY);
            keyRect.set(2, 2, key.width - 2, key.height - 2);
            canvas.drawRoundRect(keyRect, 4, 4, paint);
        }

        if (key.label != null) {
            String label = key.label.toString();
            if (upperCase && label.length() == 1) {
                label = label.toUpperCase();
            }
            int[] colors = style != null ? style.textColors : null;
            paint.setColor(colors == null ? COLOR_TEXT : key.pressed ? colors[1] : key.on ? colors[2] : colors[0]);
            paint.setTextSize(label.length() > 1 ? labelTextSize : textSize);
            final String[] lines = label.split("\n");
            final float lineHeight = paint.getTextSize();
            float y = (key.height - lineHeight * lines.length) / 2 - paint.ascent();
            for (String line : lines) {
                canvas.drawText(line, key.width / 2, y, paint);
                y += lineHeight;
            }
            if (key.popupCharacters != null && key.popupCharacters.length() > 0 && label.length() == 1) {
                colors = style != null ? style.hintColors : null;
                paint.setColor(colors == null ? COLOR_HINT : key.pressed ? colors[1] : colors[0]);
                paint.setTextSize(textSize / 2);
                canvas.drawText(key.popupCharacters.subSequence(0, 1).toString(), key.width * 4 / 5,
                        paint.getTextSize() + 4, paint);
            }
        } else if (key.icon != null) {
            final Drawable icon = key.icon;
            final int w = Math.min(icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : key.width, key.width);
            final int h = Math.min(icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : key.height, key.height);
            final int dx = (key.width - w) / 2;
            final int dy = (key.height - h) / 2;
            icon.setBounds(dx, dy, dx + w, dy + h);
            icon.draw(canvas);
        }

        final Drawable foreground = style != null && style.foreground != null ? style.foreground : keyForeground;
        if (foreground != null) {
            foreground.setState(state);
            foreground.setBounds(0, 0, key.width, key.height);
            foreground.draw(canvas);
        }
    }

    private boolean isFunctionStyled(Keyboard.Key key, KeyStyle style) {
        if (style != null && style.flags != 0) {
            return true;
        }
        return key.codes[0] <= 0 || key.codes[0] == 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (blocked) {
            return true;
        }
        if (keyboard == null) {
            return false;
        }
        final int action = me.getActionMasked();
        final int x = (int) me.getX() - getPaddingLeft() - keyboardPadding.left;
        final int y = (int) me.getY() - getPaddingTop() - keyboardPadding.top + verticalCorrection;
        if (action == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(me);

        if (!swipeDisabled && gestureDetector.onTouchEvent(me)) {
            // A swipe was reported; the pressed key is dropped.
            clearPressedKey();
            keyHandled = true;
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressX = x;
                pressY = y;
                slideType = 0;
                keyHandled = false;
                repeatCount = 0;
                currentKey = getKeyIndex(x, y);
                pressedCode = currentKey;
                if (actionListener != null) {
                    keyAdapter.onPressDown();
                }
                if (currentKey != NOT_A_KEY) {
                    setKeyPressed(currentKey, true);
                    showPreview(currentKey);
                    if (keys[currentKey].repeatable) {
                        repeatKeyIndex = currentKey;
                        sendKey(currentKey, x, y, 0);
                        keyHandled = true;
                        handler.sendMessageDelayed(handler.obtainMessage(3), REPEAT_START_DELAY);
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(1, currentKey, 0), longPressTimeout);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if ((currentKey == NOT_A_KEY && (!moveEventChangeCurrentKey || pressedCode == NOT_A_KEY)) || keyHandled) {
                    break;
                }
                if (moveEventChangeCurrentKey) {
                    int keyIndex = getKeyIndex(x, y);
                    if (keyIndex != currentKey) {
                        handler.removeMessages(1);
                        removeMoveLongPress();
                        setKeyPressed(currentKey, false);
                        currentKey = keyIndex;
                        if (keyIndex != NOT_A_KEY) {
                            setKeyPressed(keyIndex, true);
                            showPreview(keyIndex);
                            moveLongPressEvent = MotionEvent.obtain(me);
                            handler.sendMessageDelayed(handler.obtainMessage(4, moveLongPressEvent), longPressTimeout);
                        } else {
                            handler.sendEmptyMessageDelayed(2, PREVIEW_LINGER);
                        }
                    }
                } else {
                    int type = slideDirection(x - pressX, y - pressY);
                    if (type != 0 && slideType == 0) {
                        // A slide is no long press.
                        handler.removeMessages(1);
                    }
                    slideType = type;
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeMessages(1);
                handler.removeMessages(3);
                removeMoveLongPress();
                if (currentKey != NOT_A_KEY && !keyHandled) {
                    final Keyboard.Key key = keys[currentKey];
                    if (slideType == 0 || !onKeyAction(key, slideType)) {
                        sendKey(currentKey, x, y, 0);
                    }
                }
                endTouch();
                if (actionListener != null) {
                    keyAdapter.onPressUp();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(1);
                handler.removeMessages(3);
                removeMoveLongPress();
                endTouch();
                if (actionListener != null) {
                    keyAdapter.onCancel();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void endTouch() {
        setKeyPressed(currentKey, false);
        currentKey = NOT_A_KEY;
        repeatKeyIndex = NOT_A_KEY;
        handler.sendEmptyMessageDelayed(2, PREVIEW_LINGER);
    }

    private void removeMoveLongPress() {
        final boolean pending = moveLongPressEvent != null && handler.hasMessages(4, moveLongPressEvent);
        handler.removeMessages(4);
        if (pending) {
            moveLongPressEvent.recycle();
        }
        moveLongPressEvent = null;
    }

    private int slideDirection(int dx, int dy) {
        int type = 0;
        if (dx < -slideThreshold) {
            type |= SLIDE_LEFT;
        } else if (dx > slideThreshold) {
            type |= SLIDE_RIGHT;
        }
        if (dy < -slideThreshold) {
            type |= SLIDE_UP;
        } else if (dy > slideThreshold) {
            type |= SLIDE_DOWN;
        }
        return type;
    }

    /**
     * Index of the key under the point (keyboard coordinates), or -1.
     */
    private int getKeyIndex(int x, int y) {
        if (keys == null) {
            return NOT_A_KEY;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].width > 0 && keys[i].height > 0 && keys[i].isInside(x, y)) {
                return i;
            }
        }
        return NOT_A_KEY;
    }

    private void setKeyPressed(int keyIndex, boolean pressed) {
        if (keyIndex == NOT_A_KEY || keys == null || keyIndex >= keys.length) {
            return;
        }
        final Keyboard.Key key = keys[keyIndex];
        if (pressed) {
            key.onPressed();
        } else if (key.pressed) {
            key.onReleased(true);
        }
        onKeyRepeat(key, keyIndex);
        invalidateAllKeys();
    }

    /**
     * Sends the key at the index as text or as a key code.
     */
    private void sendKey(int keyIndex, int x, int y, int keyState) {
        final Keyboard.Key key = keys[keyIndex];
        if (popupOwner != null) {
            popupOwner.onPopupKeySelected(key);
            return;
        }
        if (actionListener == null) {
            return;
        }
        if (key.text != null) {
            keyAdapter.onTextDetailed(key.text, key);
        } else {
            keyAdapter.onKeyDetailed(key.codes[0], key.codes, x, y, keyState, key);
        }
    }

    /**
     * Long press of the key at the index (handler message 1).
     */
    void onLongPressKey(int keyIndex) {
        if (keys == null || keyIndex != currentKey || keyIndex == NOT_A_KEY || keyHandled) {
            return;
        }
        if (onKeyLongAction(keys[keyIndex])) {
            keyHandled = true;
            setKeyPressed(keyIndex, false);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * A touch that moved onto a key and stayed there (handler message 4) long-presses that key.
     */
    static void access$3600(CustomKeyboardView view, MotionEvent me) {
        final int x = (int) me.getX() - view.getPaddingLeft() - view.keyboardPadding.left;
        final int y = (int) me.getY() - view.getPaddingTop() - view.keyboardPadding.top + view.verticalCorrection;
        final int keyIndex = view.getKeyIndex(x, y);
        me.recycle();
        view.onLongPressKey(keyIndex);
    }

    /**
     * Sends the held repeatable key again (handler message 3); false ends the repeat.
     */
    static boolean access$3800(CustomKeyboardView view) {
        final int keyIndex = view.repeatKeyIndex;
        if (keyIndex == NOT_A_KEY || view.keys == null) {
            return false;
        }
        final Keyboard.Key key = view.keys[keyIndex];
        view.repeatCount++;
        view.sendKey(keyIndex, key.x + key.width / 2, key.y + key.height / 2, view.repeatCount);
        view.onKeyRepeat(key, keyIndex);
        return true;
    }

    /**
     * Sends the key at the index for a fling that was not taken as a swipe.
     */
    static void access$3500(CustomKeyboardView view, int keyIndex, int x, int y, long eventTime) {
        if (keyIndex == NOT_A_KEY || view.keys == null || view.keyHandled) {
            return;
        }
        view.handler.removeMessages(1);
        view.sendKey(keyIndex, x, y, 0);
        view.keyHandled = true;
    }

    void onSwipeLeft() {
        swipe(SLIDE_LEFT);
    }

    void onSwipeRight() {
        swipe(SLIDE_RIGHT);
    }

    void onSwipeUp() {
        swipe(SLIDE_UP);
    }

    void onSwipeDown() {
        swipe(SLIDE_DOWN);
    }

    private void swipe(int direction) {
        if (actionListener != null) {
            keyAdapter.onSlide(direction, pressX, pressY);
        }
    }

    private void showPreview(int keyIndex) {
        if (!previewEnabled || keyIndex == NOT_A_KEY) {
            return;
        }
        final Keyboard.Key key = keys[keyIndex];
        if (key.label == null || getWindowToken() == null) {
            return;
        }
        handler.removeMessages(2);
        showPreviewText(key, key.label.toString());
    }

    private void showPreviewText(Keyboard.Key key, CharSequence text) {
        previewView.setText(text);
        previewView.setVisibility(View.VISIBLE);
        previewView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int width = Math.max(previewView.getMeasuredWidth(), key.width);
        final int[] location = new int[2];
        getLocationInWindow(location);
        final int x = location[0] + getPaddingLeft() + keyboardPadding.left + key.x + (key.width - width) / 2;
        final int y = location[1] + getPaddingTop() + keyboardPadding.top + key.y - previewHeight - previewOffset;
        if (previewPopup.isShowing()) {
            previewPopup.update(x, y, width, previewHeight);
        } else {
            previewPopup.setWidth(width);
            previewPopup.setHeight(previewHeight);
            previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    /**
     * Opens the key's popup keyboard above it; a key picked there is sent as text or as a
     * selected code.
     */
    private boolean showPopupKeyboard(Keyboard.Key key) {
        if (getWindowToken() == null) {
            return false;
        }
        final Keyboard popup = key.popupCharacters != null
                ? new Keyboard(getContext(), key.popupResId, key.popupCharacters, -1, 0)
                : new Keyboard(getContext(), key.popupResId);
        if (popupKeyboardView == null) {
            popupKeyboardView = new CustomKeyboardView(getContext(), null);
            popupKeyboardView.popupOwner = this;
            popupKeyboardView.setPreviewEnabled(false);
            popupKeyboardWindow = new PopupWindow(getContext());
            popupKeyboardWindow.setContentView(popupKeyboardView);
            popupKeyboardWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupKeyboardWindow.setOutsideTouchable(true);
        }
        popupKeyboardView.setKeyboard(popup);
        popupKeyboardView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        final int width = popupKeyboardView.getMeasuredWidth();
        final int height = popupKeyboardView.getMeasuredHeight();
        final int[] location = new int[2];
        getLocationInWindow(location);
        int x = key.x + getPaddingLeft() + keyboardPadding.left + key.width / 2 - width / 2;
        x = Math.max(0, Math.min(x, getWidth() - width));
        final int y = Math.max(0, key.y + getPaddingTop() + keyboardPadding.top - height);
        popupKeyboardWindow.setWidth(width);
        popupKeyboardWindow.setHeight(height);
        popupKeyboardWindow.showAtLocation(this, Gravity.NO_GRAVITY, location[0] + x, location[1] + y);
        return true;
    }

    private void onPopupKeySelected(Keyboard.Key key) {
        popupKeyboardWindow.dismiss();
        if (actionListener == null) {
            return;
        }
        if (key.text != null) {
            keyAdapter.onText(key.text);
        } else {
            keyAdapter.onCodeSelect(key.codes[0]);
        }
    }

    private KeyStyle styleOf(int keyIndex) {
        KeyStyle style = keyStyles.get(keyIndex);
        if (style == null) {
            style = new KeyStyle();
            keyStyles.put(keyIndex, style);
        }
        return style;
    }

    private void setKeyFlag(int keyIndex, int flag, boolean set) {
        KeyStyle style = styleOf(keyIndex);
        style.flags = set ? style.flags | flag : style.flags & ~flag;
        invalidateAllKeys();
    }

    private Drawable loadDrawable(int resId) {
        return resId == 0 ? null : getContext().getResources().getDrawable(resId);
    }

    private static final class KeyStyle {
        int flags;
        Drawable foreground;
        Drawable background;
        Drawable spaceBackground;
        Boolean spaceStyle;
        int[] textColors;
        int[] hintColors;
    }

    /**
     * Velocity of the current touch, in pixels per the units given to compute.
     */
    static final class SwipeTracker {
        private VelocityTracker tracker;

        void clear() {
            if (tracker != null) {
                tracker.clear();
            }
        }

        void addMovement(MotionEvent me) {
            if (tracker == null) {
                tracker = VelocityTracker.obtain();
            }
            tracker.addMovement(me);
        }

        void compute(int units) {
            if (tracker != null) {
                tracker.computeCurrentVelocity(units);
            }
        }

        float getXVelocity() {
            return tracker == null ? 0 : tracker.getXVelocity();
        }

        float getYVelocity() {
            return tracker == null ? 0 : tracker.getYVelocity();
        }
    }
}
