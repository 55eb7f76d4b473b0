/*
 * Restyles seek bars in one of three looks (normal, default, disabled) by swapping in fresh copies
 * of the progress and thumb drawables. It also shows a small text popup above the thumb position.
 * A single shared instance is built from ChocolateIME.appContext, so that context must be set
 * before the first getInstance call. Tinting is a static flag that getInstance clears on every
 * call, so setTintEnabled has to come after getInstance to take effect. scheduleDismiss and
 * DismissHandler close the popup 100 ms later on the handler's thread.
 */
package com.brinotro.chocolateime.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.octopusime.R;

public class SeekBarStyler {
    private static final int MODE_NORMAL = 0;
    private static final int MODE_DEFAULT = 1;
    private static final int MODE_DISABLED = 2;
    private static final int STATE_DEFAULT = 1;
    private static final int DISMISS_DELAY_MS = 100;
    private static SeekBarStyler instance = null;
    private static boolean tintEnabled = false;
    private Context context = null;
    private Resources resources = null;
    private PopupWindow popupWindow = null;
    private TextView popupText = null;
    /**
     * Created on the thread that first calls getInstance, so that thread needs a Looper. Delayed
     * dismiss messages run there.
     */
    Handler handler = new DismissHandler(this);

    private SeekBarStyler() {
        this.context = ChocolateIME.appContext;
        this.resources = ChocolateIME.appContext.getResources();
    }

    public static SeekBarStyler getInstance() {
        if (instance == null) {
            instance = new SeekBarStyler();
        }
        // Resets tinting for every caller, even when the existing instance is reused.
        tintEnabled = false;
        return instance;
    }

    public void applyNormalStyle(SeekBar seekBar) {
        applyStyle(seekBar, MODE_NORMAL);
    }

    public void applyDefaultStyle(SeekBar seekBar) {
        applyStyle(seekBar, MODE_DEFAULT);
    }

    public void applyDisabledStyle(SeekBar seekBar) {
        applyStyle(seekBar, MODE_DISABLED);
    }

    public void setNormalProgress(SeekBar seekBar, int progress) {
        setProgressStyled(seekBar, progress, MODE_NORMAL);
    }

    public void setDefaultProgress(SeekBar seekBar, int progress) {
        setProgressStyled(seekBar, progress, MODE_DEFAULT);
    }

    public void setDisabledProgress(SeekBar seekBar, int progress) {
        setProgressStyled(seekBar, progress, MODE_DISABLED);
    }

    public void setTintEnabled(boolean enabled) {
        tintEnabled = enabled;
    }

    public void applyStyle(SeekBar seekBar, int mode) {
        // Keeps the old drawable's bounds so the new one draws in the same area without waiting
        // for a layout pass.
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        Drawable progressDrawable = createProgressDrawable(mode);
        progressDrawable.setBounds(bounds);
        seekBar.setProgressDrawable(progressDrawable);
        // Setting the current progress again pushes its level into the new drawable. Secondary
        // progress is kept equal to progress.
        seekBar.setProgress(seekBar.getProgress());
        seekBar.setSecondaryProgress(seekBar.getProgress());
        applyThumb(seekBar, mode);
    }

    public void setProgressStyled(SeekBar seekBar, int progress, int mode) {
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        Drawable progressDrawable = createProgressDrawable(mode);
        progressDrawable.setBounds(bounds);
        seekBar.setProgressDrawable(progressDrawable);
        // Move the progress away and back so the new drawable gets its level updated
        if (seekBar.getMax() == progress) {
            seekBar.setProgress(progress - 1);
            seekBar.setSecondaryProgress(progress - 1);
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(progress);
        } else {
            seekBar.setProgress(progress + 1);
            seekBar.setSecondaryProgress(progress + 1);
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(progress);
        }
        applyThumb(seekBar, mode);
    }

    private Drawable createProgressDrawable(int mode) {
        Drawable drawable = null;
        if (mode == MODE_DISABLED) {
            drawable = this.resources.getDrawable(R.drawable.geek_mode_seekbar_progressdrawable_disable);
        } else if (mode == MODE_DEFAULT) {
            drawable = this.resources.getDrawable(R.drawable.geek_mode_seekbar_progressdrawable_default);
        } else {
            drawable = this.resources.getDrawable(R.drawable.geek_mode_seekbar_progressdrawable);
        }
        // newDrawable().mutate() gives an independent copy. Bounds and a color filter set here do
        // not alter the shared resource drawable used elsewhere.
        Drawable newDrawable = drawable.getConstantState().newDrawable().mutate();
        if (tintEnabled) {
            return UiUtils.applyColorFilterToDrawable(newDrawable);
        }
        return newDrawable;
    }

    private void applyThumb(SeekBar seekBar, int mode) {
        Drawable drawable = null;
        if (mode == MODE_DISABLED) {
            drawable = this.resources.getDrawable(R.drawable.img_geek_seekbar_thumb_disable);
        } else if (mode == MODE_DEFAULT) {
            drawable = this.resources.getDrawable(R.drawable.img_geek_seekbar_thumb_default);
        } else {
            drawable = this.resources.getDrawable(R.drawable.img_geek_seekbar_thumb);
        }
        Drawable newDrawable = drawable.getConstantState().newDrawable().mutate();
        int intrinsicWidth = newDrawable.getIntrinsicWidth();
        int intrinsicHeight = newDrawable.getIntrinsicHeight();
        float progress = (float) seekBar.getProgress();
        float max = (float) seekBar.getMax();
        // The track is taken as the view width minus 20 dp.
        int width = seekBar.getWidth() - UiUtils.dpToPixels(20.0f);
        int height = seekBar.getHeight();
        // Horizontal center of the thumb for the current progress
        int thumbCenter = (int) ((((float) width) * progress) / max) + UiUtils.dpToPixels(10.0f) / 2;
        int left = thumbCenter - intrinsicWidth / 2;
        int top = (height - intrinsicHeight) / 2;
        newDrawable.setBounds(new Rect(left, top, intrinsicWidth + left, intrinsicHeight + top));
        if (tintEnabled) {
            seekBar.setThumb(UiUtils.applyColorFilterToDrawable(newDrawable));
        } else {
            seekBar.setThumb(newDrawable);
        }
    }

    public void bindClickListeners(TextView minResetTextView, TextView maxResetTextView, SeekBar seekBar) {
        minResetTextView.setOnClickListener(new ResetClickListener(this, seekBar));
        maxResetTextView.setOnClickListener(new MaxClickListener(this, seekBar));
    }

    public void showDefaultPopup(SeekBar seekBar, int progress) {
        showPopup(seekBar, progress, this.resources.getString(R.string.geek_mode_default_text));
    }

    public void showPopup(SeekBar seekBar, int progress, String str) {
        // The popup and its label are built once and reused, and later calls only change the text.
        // The window keeps the size measured from the first text.
        if (this.popupWindow == null || this.popupText == null) {
            this.popupText = new TextView(this.context);
            this.popupText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.popupText.setText(str);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, -1 is opaque white and gravity 1 centers the
            // text horizontally.
            this.popupText.setTextSize(1, 13.0f);
            this.popupText.setTextColor(-1);
            Drawable drawable = this.resources.getDrawable(R.drawable.img_geek_pop_default_bg);
            this.popupText.setBackgroundDrawable(drawable);
            this.popupText.setGravity(1);
            // Top padding of a sixth of the background's height moves the text down inside the
            // bubble image.
            this.popupText.setPadding(0, drawable.getIntrinsicHeight() / 6, 0, 0);
            int[] measureViewSize = UiUtils.measureViewSize(this.popupText);
            this.popupWindow = new PopupWindow(this.popupText, measureViewSize[0], measureViewSize[1]);
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.popupWindow.setOutsideTouchable(true);
            // Not focusable, so the popup does not take focus away from the seek bar being
            // dragged.
            this.popupWindow.setFocusable(false);
            this.popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        } else {
            this.popupText.setText(str);
        }
        int width = seekBar.getWidth();
        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);
        // Uses the same track mapping as applyThumb, but in screen coordinates. It takes the thumb
        // position plus the bar's screen x, then shifts left by half the popup width so the popup
        // centers over the thumb.
        int x = (int) ((float) (width - UiUtils.dpToPixels(20.0f)) * progress / seekBar.getMax()) + location[0]
                - this.popupWindow.getWidth() / 2 + UiUtils.dpToPixels(10.0f);
        // A popup that is already showing is moved with update, where -1 keeps its current width
        // and height. The y is 35 dp above the bar's top edge.
        if (this.popupWindow.isShowing()) {
            this.popupWindow.update(x, location[1] - UiUtils.dpToPixels(35.0f), -1, -1);
        } else {
            // Gravity 0 makes x and y absolute screen offsets.
            this.popupWindow.showAtLocation(seekBar, 0, x, location[1] - UiUtils.dpToPixels(35.0f));
        }
    }

    public void dismissPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            try {
                // dismiss can throw IllegalArgumentException when the popup's window is no longer
                // attached, and that case is ignored.
                this.popupWindow.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    public void scheduleDismiss() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            // Message what 1 is the code DismissHandler answers by calling dismissPopup. Repeated
            // calls queue several messages, but dismissPopup ignores a popup that is no longer
            // showing.
            this.handler.sendEmptyMessageDelayed(STATE_DEFAULT, 100);
        }
    }
}
