/*
 * Shows a handwriting panel in a popup over the keyboard, collects stroke points into
 * HandwritingManager and turns recognition results into committed text and candidates. Touches
 * arrive through dispatchTouch and go to one of two drawing views, chosen by the static mode. The
 * gesture callbacks record points and cancel pending work. Pen-up schedules a clear message on
 * uiHandler after the fade delay, which asks the background recognitionHandler thread to
 * recognize; the result comes back to uiHandler and ends in showResult. Recognition only runs
 * after show has created the thread, and reset and releaseAll tear down the thread and the
 * singleton.
 */
package com.brinotro.chocolateime.handwriting;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.CandidateView;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.HandwriteActivity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.InputCounter;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.List;

/** 手写模块类 */
public class HandwritingBoard
    implements GestureOverlayView.OnGestureListener {

    private static final boolean ENABLED = true;

    /**
     * Receives onDismiss only when a gesture is cancelled on the board; the implementation is
     * supplied by each show call.
     */
    public interface Dismissible{
        public void onDismiss();
    }

    /**
     * 最后提交识别结果时给它
     *
     * @param resultCode
     * @param words
     */
    final void showResult(int resultCode, List<CharSequence> words) {
        try
        {
            // Stroke points are dropped and the popup closed first, so the next stroke starts a
            // fresh character even when the result is thrown away below.
            HandwritingManager.getInstance().clearStrokePoints();
            dismiss();
            // When input is finishing or the keyboard is blocked, the result is discarded; the
            // finally block still re-enables the keyboard.
            if (latinIme.isFinishingInput() || latinIme.getKeyboardView().isBlocked()){
                return;
            }

            // Codes 1 to 4 only add a toast, and any words are still committed after it; any other
            // code is silent.
            switch (resultCode) {
            case 0:
                // 成功
                break;
            case 1:
                // 初始化失败
                ChocolateIME.showToast(R.string.handwriting_init_error);
                break;
            case 2:
                // 非法授权
                ChocolateIME.showToast(R.string.handwriting_auth_error);
                break;
            case 3:
            case 4:
                // 授权过期
                ChocolateIME.showToast(R.string.handwriting_recognition_auth_expired);
                break;
            default:
            }

            candidateView = getCandidateView();

            // The first candidate is committed at once, and the full list, including it, is shown
            // as alternatives; a null or empty list commits nothing.
            if(words!=null && words.size() > 0)
            {
                latinIme.setCommitMode(1);
                getCandidateView().commitText(words.get(0));
                getCandidateView().setCandidateWords(words,false,false,false);
                getCandidateView().postUpdate();
            }
        } catch (Exception e) {
        } finally {
            // This runs on every path, including the early return and a swallowed exception.
            latinIme.getKeyboardView().setWholeRegionDisable(false);
        }
    }

    /** 手写面板 */
    private View boardView;

    /** 手写区 */
    private CustomGestureOverlayView gestureView;
    /**
     * Package-visible so StrokeTouchListener can hand touches to it.
     */
    StrokeView strokeView;

    private static final int MAX_RETRY = 3;

    private static final long DELAY_MS = 500;

    /** 面板所挂于的聚窗实例 */
    private android.widget.PopupWindow popup;

    /** 手写回调接口 */
    private Dismissible listener;

    /**
     * These values select the drawing view for the static mode field, which is shared by every
     * board and read by the constructor, dispatchTouch, clearGesture, reset and the refresh
     * methods.
     */
    private static final int MODE_GESTURE_VIEW = 0;

    private static final int MODE_STROKE_VIEW = 1;

    /** 手写面板显示方式，主要为pen up后笔迹留存时间，笔迹殊效对应不同的界面，有两种界面显示时间和方式 */
    private static int mode = MODE_STROKE_VIEW;

    /** 触屏事件所传给的LatinIME实例 */
    private LatinIME latinIme;

    private CandidateView candidateView;

    /** 主线程UI交互Handler */
    Handler uiHandler = new UiHandler(this);

    /**
     * The pen-up timer message: it clears the drawing and triggers recognition on the background
     * thread.
     */
    private static final int MSG_CLEAR = 0;

    /**
     * Carries the result code in arg1 and the candidate list in obj back to the UI thread.
     */
    private static final int MSG_RESULT = 1;

    /**
     * Static and shared; it is null until show starts the thread and again after releaseAll, so
     * every use checks for null.
     */
    static Handler recognitionHandler;

    /**
     * UiHandler, ThreadHandler and RecognitionForwarder use these numbers as literals, so the
     * values must stay in step.
     */
    private static final int MSG_RECOGNIZE = 2;

    /** 单例，手写面板实例 */
    private static HandwritingBoard instance;

    /** 后台识别线程 */
    private static HandlerThread recognitionThread;

    /**
     * Inflates the panel, wires only the view that matches mode and hides the other, then wraps
     * the panel in the popup. In gesture mode the zero length, angle and squareness thresholds let
     * even short or straight strokes through, and the touch listener consumes touches so that the
     * view is fed only through dispatchTouchEvent.
     */
    public HandwritingBoard() {
        if (boardView == null)
            boardView = ((LayoutInflater) ChocolateIME.appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.hand_writing_board_bg, null);
        if (mode == MODE_GESTURE_VIEW) {
            if (gestureView == null) {
                strokeView = ((StrokeView) boardView
                    .findViewById(R.id.gesture_stroke));
                strokeView.setVisibility(View.GONE);
                gestureView = ((CustomGestureOverlayView) boardView
                    .findViewById(R.id.gesture));
                gestureView.setVisibility(View.VISIBLE);
                gestureView.setGestureStrokeType(CustomGestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
                gestureView.setGestureStrokeWidth(UiUtils
                    .dpToPixelsWithContext(ChocolateIME.appContext, getStrokeWidth()));
                gestureView.setFadeOffset(getFadeDelay());
                gestureView.setGestureColor(getStrokeColor());
                gestureView.setUncertainGestureColor(getStrokeColor());
                gestureView.setGesture(new Gesture());
                gestureView.addOnGestureListener(this);
                gestureView.setGestureStrokeLengthThreshold(0);
                gestureView.setGestureStrokeAngleThreshold(0);
                gestureView.setGestureStrokeSquarenessTreshold(0);
                gestureView.setOnTouchListener(new IgnoreTouchListener(this));
            }
        } else if (strokeView == null) {
            gestureView = ((CustomGestureOverlayView) boardView
                .findViewById(R.id.gesture));
            gestureView.setVisibility(View.GONE);
            strokeView = ((StrokeView) boardView
                .findViewById(R.id.gesture_stroke));
            strokeView.setVisibility(View.VISIBLE);
            strokeView.setGestureStrokeWidth(UiUtils
                    .dpToPixelsWithContext(ChocolateIME.appContext, getStrokeWidth()));
            strokeView.setFadeOffset(getFadeDelay());
            strokeView.setGestureColor(getStrokeColor());
            strokeView.addOnGestureListener(this);
            // Overfade is on only when the recognizer mode is 2; setOverFade can change it later.
            if (HandwritingManager.getInstance().getRecognizerMode() == 2){
                strokeView.setOverFade(true);
            }else{
                strokeView.setOverFade(false);
            }

            strokeView.setOnTouchListener(new StrokeTouchListener(this));
        }
        if (popup == null)
            popup = new android.widget.PopupWindow(boardView);
    }

    /**
     * Lazily creates the shared board; after reset clears it, the next call inflates a new panel.
     */
    public static HandwritingBoard getInstance() {
        if (instance == null) {
            instance = new HandwritingBoard();
        }
        return instance;
    }

    /**
     * @return false if not initialized.
     */
    public boolean isShowing() {
        return popup == null ? false : popup.isShowing();
    }

    /** 取消手写，本轮手写无输出 */
    public void dismiss() {
        // Removing the pending clear, result and recognize messages keeps a stroke in progress
        // from producing output after the board is closed.
        clearGesture();
        uiHandler.removeMessages(MSG_CLEAR);
        if (recognitionHandler != null) {
            uiHandler.removeMessages(MSG_RESULT);
            recognitionHandler.removeMessages(MSG_RECOGNIZE);
        }
        if (popup == null) {
            return;
        }
        if (popup.isShowing()) {
            // An IllegalArgumentException from the popup is logged and not rethrown, so callers
            // such as showResult and reset carry on.
            try {
                popup.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /** 清除笔迹 */
    final void clearGesture() {
        // In stroke mode this does nothing.
        if (mode == MODE_GESTURE_VIEW) {
            if (gestureView != null) {
                gestureView.clear(true);
            }
        }
    }

    /** 重置手写，清除实例 */
    public void reset() {
        // Detaching the listener before dropping the view stops it from calling back into this
        // board.
        if (mode == MODE_GESTURE_VIEW) {
            if (gestureView != null) {
                gestureView.removeOnGestureListener(this);
                gestureView = null;
            }
        } else {
            if (strokeView != null) {
                strokeView.removeOnGestureListener(this);
                strokeView = null;
            }
        }
        boardView = null;
        dismiss();
        // releaseAll runs while instance still points here, so it also dismisses this board and
        // quits the thread. Clearing instance afterwards makes getInstance build a new board.
        releaseAll();
        if (instance == this)
            instance = null;
    }

    /**
     * Quitting the looper ends the recognition thread. Nulling the handler makes every path that
     * queues recognition skip it until show starts a new thread.
     */
    public static void releaseAll() {
        if (instance != null)
            instance.dismiss();
        if (recognitionThread != null) {
            recognitionThread.quit();
            recognitionThread = null;
            recognitionHandler = null;
        }
    }

    /** 显示手写板 */
    public void show(View parentView, int windowHeight, int parentHeight,
            LatinIME parentIme, Dismissible windowListener) {
        try
        {
            // The thread is started once and reused across shows until releaseAll.
            if(recognitionThread == null)
            {
                recognitionThread = new HandlerThread("HandwritingAsyncRecognition");
                recognitionThread.start();
                recognitionHandler = new ThreadHandler(this, recognitionThread.getLooper());
            }
            listener = windowListener;
            latinIme = parentIme;
            // The keyboard underneath stays disabled until showResult re-enables it, or until a
            // failure to show does.
            latinIme.getKeyboardView().setWholeRegionDisable(true);
            // The popup spans the keyboard width and the caller's height, and sits at parentView's
            // top-left corner in window coordinates.
            popup.setWidth(latinIme.getKeyboardWidth());
            popup.setHeight(windowHeight);
            int[] location = new int[2];
            parentView.getLocationInWindow(location);
            popup.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0],
                    location[1]);
        } catch (Exception e) {
            if (latinIme != null && latinIme.getKeyboardView() != null)
                latinIme.getKeyboardView().setWholeRegionDisable(false);
            // reset also drops the singleton and the thread, so the next show starts from a fresh
            // board.
            reset();
        }

    }

    /**
     * 手势识别回调，记录笔画点
     */
    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        // Each new stroke cancels the pending clear, recognition and result. A multi-stroke
        // character is therefore recognized only after the pen stays up for the whole fade delay.
        uiHandler.removeMessages(MSG_CLEAR);
        if (recognitionHandler != null)
        {
            uiHandler.removeMessages(MSG_RESULT);
            recognitionHandler.removeMessages(MSG_RECOGNIZE);
        }
        // Points are taken in raw screen coordinates, not relative to the view.
        HandwritingManager.getInstance().addStrokePoint(
            (int) event.getRawX(), (int) event.getRawY());
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        uiHandler.removeMessages(MSG_CLEAR);
        if (recognitionHandler != null)
        {
            uiHandler.removeMessages(MSG_RESULT);
            recognitionHandler.removeMessages(MSG_RECOGNIZE);
        }
        HandwritingManager.getInstance().addStrokePoint(
            (int) event.getRawX(), (int) event.getRawY());
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        // The stroke is closed before the timer starts. For example, with a pen-up time of 500, a
        // second stroke that starts 300 ms later cancels the timer and the first stroke waits for
        // the next pen-up.
        HandwritingManager.getInstance().endStroke();
        uiHandler.removeMessages(MSG_CLEAR);
        if (recognitionHandler != null)
        {
            uiHandler.removeMessages(MSG_RESULT);
            recognitionHandler.removeMessages(MSG_RECOGNIZE);
        }
        uiHandler.sendEmptyMessageDelayed(MSG_CLEAR, getFadeDelay());
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        // No recognition is scheduled for a cancelled gesture; the owner is asked to close the
        // board instead.
        if (listener != null)
            listener.onDismiss();
    }

    /** 分发触屏事件，记录时间，向实际手写板下发 */
    public boolean dispatchTouch(MotionEvent ev) {
        boolean ret = false;
        if(ev != null)
        {
            // The input start time is recorded only on a down event while the IME's input state is
            // 0.
            if(ev.getAction() == MotionEvent.ACTION_DOWN && latinIme != null && latinIme.getInputState() == 0)
            {
                InputCounter.onInputStart(System.currentTimeMillis());
            }
            // Returns whether the active view handled the event; false for a null event or when
            // that view does not exist.
            if (mode == MODE_GESTURE_VIEW) {
                if (gestureView != null) {
                    ret = gestureView.dispatchTouchEvent(ev);
                }
            } else {
                if (strokeView != null) {
                    ret = strokeView.dispatchTouchEvent(ev);
                }
            }
        }
        return ret;
    }

    private CandidateView getCandidateView() {
        return latinIme.getCandidateView();
    }

    /** 获取用户设置的手写样式 */

    private int getStrokeWidth() {
        return AppSettings.getHandwritePaintCheckness();
    }

    private long getFadeDelay() {
        return AppSettings.getHandwritePenUpTime();
    }

    /**
     * Dark themes read the light-colour setting and light themes the deep one. Either uses the
     * tinted theme text colour when its default flag is set, and otherwise the colour chosen in
     * HandwriteActivity.
     */
    private int getStrokeColor() {
        if(KeyboardTheme.darkTheme){
            if(AppSettings.isHandwriteLightDefaultColor()){
                return UiUtils.tintColor(KeyboardTheme.customTextColor);
            }else{
                return HandwriteActivity.resolveLightColor();
            }
        }else{
            if(AppSettings.isHandwriteDeepDefaultColor()){
                return UiUtils.tintColor(KeyboardTheme.customTextColor);
            }else{
                return HandwriteActivity.resolveDeepColor();
            }
        }
    }

    public void refreshStyle(){
        // The flag is cleared before applying, so each change is applied once; the gesture view
        // also gets an empty gesture.
        if (HandwriteActivity.isRegionChanged()){
            HandwriteActivity.clearRegionChangeFlag();
            if (mode == MODE_GESTURE_VIEW) {
                if (gestureView != null) {
                    gestureView.setGestureStrokeWidth(UiUtils
                        .dpToPixelsWithContext(ChocolateIME.appContext, getStrokeWidth()));
                    gestureView.setFadeOffset(getFadeDelay());
                    gestureView.setGestureColor(getStrokeColor());
                    gestureView.setUncertainGestureColor(getStrokeColor());
                    gestureView.setGesture(new Gesture());
                }
            } else if (strokeView != null) {
                strokeView.setGestureStrokeWidth(UiUtils
                    .dpToPixelsWithContext(ChocolateIME.appContext, getStrokeWidth()));
                strokeView.setFadeOffset(getFadeDelay());
                strokeView.setGestureColor(getStrokeColor());
            }
        }
    }

    /**
     * Unlike refreshStyle, this ignores the change flag and updates only the colour.
     */
    public void refreshColor()
    {
        if (mode == MODE_GESTURE_VIEW) {
            if (gestureView != null) {
                gestureView.setGestureColor(getStrokeColor());
                gestureView.setUncertainGestureColor(getStrokeColor());
                gestureView.setGesture(new Gesture());
            }
        } else if (strokeView != null) {
            strokeView.setGestureColor(getStrokeColor());
        }
    }

    /**
     * Affects only the stroke view; it does nothing before that view exists or after reset.
     */
    public void setOverFade(boolean fade){
        if (strokeView != null){
            strokeView.setOverFade(fade);
        }
    }
}
