/*
 * Runs a three-step theme editor (keyboard background, key style, key text) that shows one step
 * fragment at a time above a live DrawKeyboardView preview. Edits come in through putValue, which
 * sends each key to a setter; the setter stores the value in a field and pushes it to the preview
 * view. All navigation goes through goToStep: moving past the last step builds the theme with a
 * ThemeBuilderTask, and moving before the first step asks whether to cancel. The current step and
 * every editable value are written to the instance-state Bundle and read back, so a recreated
 * activity reopens on the same step with the same edits.
 */
package com.brinotro.chocolateime.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.background.Background;
import com.brinotro.chocolateime.background.GradientBackground;
import com.brinotro.chocolateime.fragment.BaseFragment;
import com.brinotro.chocolateime.fragment.ThemeCustomizeBackgroundFragment;
import com.brinotro.chocolateime.fragment.ThemeCustomizeFragmentBase;
import com.brinotro.chocolateime.fragment.ThemeCustomizeKeyStyleFragment;
import com.brinotro.chocolateime.fragment.ThemeCustomizeKeyTextFragment;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.theme2.ThemeExporter.ThemeBuilderTask;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.DrawKeyboardView;
import com.brinotro.chocolateime.view.OffsetDrawable;
import com.brinotro.octopusime.R;

public class ThemeCustomizeActivity extends BaseActivity implements
        PreferenceStore {

    /**
     * Each string key here is used in three places: as a Bundle key in onSaveInstanceState, as a
     * Bundle key in restoreState, and as a routing key in putValue. Changing one string means all
     * three uses still agree, because they all refer to these constants.
     */
    public interface ThemeCustomizeKeys {
        public static final int KEY_NONE = -1;

        public static final int KEY_STYLE_DEFAULT = 1;

        public static final String KEY_BACKGROUND_DRAWABLE = "theme.customize.keyboard.background.drawable";

        public static final String KEY_BACKGROUND_MASK = "theme.customize.keyboard.background.mask";

        public static final String KEY_STYLE_BACKGROUND = "theme.customize.key_style.background";

        public static final String KEY_STYLE_ALPHA = "theme.customize.key_style.alpha";

        public static final String KEY_TEXT_FONT = "theme.customize.key_text.font";

        public static final String KEY_TEXT_SIZE = "theme.customize.key_text.size";

        public static final String KEY_TEXT_COLOR = "theme.customize.key_text.color";
    }

    /**
     * Sentinel -1, used as the only color of the keyboard background gradient the activity starts
     * with.
     */
    public static final int NO_COLOR = ThemeCustomizeKeys.KEY_NONE;

    /**
     * Starting value of backgroundMask. The mask is passed to OffsetDrawable.setBackgroundColor as
     * a color int, so 0 is a fully transparent color.
     */
    public static final int STEP_BACKGROUND_DEFAULT = 0;

    public static final int DEFAULT_KEY_STYLE_RADIUS = 4;

    public static final int DEFAULT_KEY_STYLE_STROKE = 2;

    public static final int DEFAULT_KEY_COLOR = Color.LTGRAY;

    /**
     * Key alpha is held as a percentage. setKeyStyleAlpha scales it to 0-255 only when it reaches
     * the view, so 50 becomes 50 * 255 / 100 = 127 with integer division.
     */
    public static final int DEFAULT_KEY_ALPHA = 50;

    public static final int DEFAULT_KEY_TEXT_SIZE = 20;

    public static final int DEFAULT_KEY_FONT = ThemeCustomizeKeys.KEY_NONE;

    public static final int DEFAULT_KEY_TEXT_COLOR = Color
            .parseColor("#FF000000");

    /**
     * Bundle key that stores currentStep across activity recreation.
     */
    private static final String STEP_STATE_KEY = "saved.key.current_step";

    /**
     * Step numbers are consecutive from FIRST_STEP to LAST_STEP. goToStep relies on that range to
     * choose between navigating, building and cancelling, and switchFragment uses the number
     * directly as an index into STEP_FRAGMENT_TAGS.
     */
    private static final int STEP_BACKGROUND = 0;

    private static final int STEP_KEY_STYLE = 1;

    private static final int STEP_KEY_FONT = 2;

    private static final int FIRST_STEP = STEP_BACKGROUND;

    private static final int LAST_STEP = STEP_KEY_FONT;

    private static final String TAG_BACKGROUND = "theme.customize.background";

    private static final String TAG_KEY_STYLE = "theme.customize.key_style";

    private static final String TAG_KEY_FONT = "theme.customize.key_font";

    /**
     * Indexed by step number in switchFragment, so the order must stay background, key style, key
     * font to match the step constants.
     */
    private static final String[] STEP_FRAGMENT_TAGS = new String[] {
            TAG_BACKGROUND, TAG_KEY_STYLE, TAG_KEY_FONT, };

    /**
     * Starts at -1 so the first nextStep() in onCreate calls goToStep(0). That makes forward true
     * and change false, so the background step appears with no transition.
     */
    private int currentStep = -1;

    /**
     * Set once in onCreate to the screen width. It is both the preview view's width and the target
     * width that getBackgroundRect fits images into.
     */
    private int keyboardWidth;

    /**
     * Toolbar height plus keyboard height. It is the preview view's height and the target height
     * for getBackgroundRect.
     */
    private int keyboardHeight;

    private FragmentManager fragmentManager;

    // steps related values.
    private Background backgroundDrawable = new GradientBackground(
            new int[] { NO_COLOR });

    /**
     * Color drawn by the OffsetDrawable behind the keyboard background image. It is kept
     * separately so setBackgroundMask can recolor it without rebuilding the drawable.
     */
    private int backgroundMask = STEP_BACKGROUND_DEFAULT;

    private int keyTextColor = DEFAULT_KEY_TEXT_COLOR;

    private int keyTextSize = DEFAULT_KEY_TEXT_SIZE;

    private int keyTextFont = DEFAULT_KEY_FONT;

    /**
     * Key skin used until the user picks another: a gradient with corner radius 4, stroke 2 and a
     * single light gray color.
     */
    private GradientBackground keyStyleBackground = new GradientBackground(
            DEFAULT_KEY_STYLE_RADIUS, DEFAULT_KEY_STYLE_STROKE,
            new int[] { DEFAULT_KEY_COLOR });

    private int keyStyleAlpha = DEFAULT_KEY_ALPHA;

    /**
     * Holds whichever dialog was shown last, either the creating-progress dialog or the cancel
     * confirmation. Each show method dismisses a still-showing one first, so two of them are never
     * visible at once.
     */
    CustomDialog progressDialog2;

    private DrawKeyboardView keyboardView;

    /**
     * Sizes the preview, restores any saved state, enters the step, then applies every stored
     * value to the preview. That way the preview shows both defaults and restored edits.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_customize_activity);
        initActionBar(getTitle(), false, true, 0,
                getString(R.string.theme_customize_next),
                new ThemeCustomizeClickListener(this));

        fragmentManager = getSupportFragmentManager();
        LatinIME.setKeyboardActive(false);

        keyboardWidth = ChocolateIME.screenWidth;
        // The preview covers the toolbar plus the keyboard area, so its height is the sum of the
        // two heights reported by LatinIME.
        keyboardHeight = LatinIME.getToolbarHeight()
                + LatinIME.getKeyboardHeight();
        keyboardView = (DrawKeyboardView) findViewById(R.id.draw_keyboard_view);
        // The cast requires draw_keyboard_view's parent in theme_customize_activity to be a
        // LinearLayout; any other parent makes this throw ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) keyboardView.getLayoutParams();
        lp.width = keyboardWidth;
        lp.height = keyboardHeight;
        keyboardView.setLayoutParams(lp);
        // restore saved state. or just skip
        if (savedInstanceState != null) {
            // Example: a saved step of 2 is restored here, decremented to 1, and nextStep() then
            // calls goToStep(2). That counts as a forward move to a non-background step, so it
            // plays the open transition. switchFragment reuses the fragment the FragmentManager
            // restored under that step's tag.
            restoreState(savedInstanceState);
            // so that nextStep() lands on the saved step
            currentStep--;
        }

        // go to the first (or restored) step
        nextStep();

        // set saved value to views
        setKeyStyleAlpha(keyStyleAlpha);
        setKeyTextSize(keyTextSize);
        // setKeyboardBackground installs an OffsetDrawable as the view background.
        // setBackgroundMask only recolors a background that is already an OffsetDrawable, so it
        // runs after this call.
        setKeyboardBackground(backgroundDrawable);
        setBackgroundMask(backgroundMask);
        setKeyTextColor(keyTextColor);
        setKeyStyleBackground(keyStyleBackground);
        setKeyTextFont(keyTextFont);
        // One redraw after all setters, so the preview is not repainted once per value.
        keyboardView.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back goes to the previous step instead of leaving. On the first step, goToStep(-1) shows the
     * cancel confirmation.
     */
    @Override
    public void onBackPressed() {
        previousStep();
    }

    /**
     * A missing int key keeps the field's current value, and a missing or null serializable entry
     * keeps the current object. currentStep falls back to FIRST_STEP when the key is absent.
     */
    private void restoreState(Bundle savedState) {
        currentStep = savedState.getInt(STEP_STATE_KEY, FIRST_STEP);
        // for keyboard background
        Background background = (Background) savedState
                .getSerializable(ThemeCustomizeKeys.KEY_BACKGROUND_DRAWABLE);
        if (background != null) {
            backgroundDrawable = background;
        }
        backgroundMask = savedState.getInt(
                ThemeCustomizeKeys.KEY_BACKGROUND_MASK, backgroundMask);
        // for key style
        GradientBackground gradientBackground = (GradientBackground) savedState
                .getSerializable(ThemeCustomizeKeys.KEY_STYLE_BACKGROUND);
        if (gradientBackground != null) {
            keyStyleBackground = gradientBackground;
        }
        keyStyleAlpha = savedState.getInt(ThemeCustomizeKeys.KEY_STYLE_ALPHA,
                keyStyleAlpha);
        // for key text
        keyTextColor = savedState.getInt(ThemeCustomizeKeys.KEY_TEXT_COLOR,
                keyTextColor);
        keyTextSize = savedState.getInt(ThemeCustomizeKeys.KEY_TEXT_SIZE,
                keyTextSize);
        keyTextFont = savedState.getInt(ThemeCustomizeKeys.KEY_TEXT_FONT,
                keyTextFont);
    }

    /**
     * Every key written here must match the one read in restoreState. The two background objects
     * go through putSerializable, so their types must stay Serializable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STEP_STATE_KEY, currentStep);
        outState.putSerializable(ThemeCustomizeKeys.KEY_BACKGROUND_DRAWABLE,
                backgroundDrawable);
        outState.putInt(ThemeCustomizeKeys.KEY_BACKGROUND_MASK,
                backgroundMask);
        outState.putSerializable(ThemeCustomizeKeys.KEY_STYLE_BACKGROUND,
                keyStyleBackground);
        outState.putInt(ThemeCustomizeKeys.KEY_STYLE_ALPHA, keyStyleAlpha);
        outState.putInt(ThemeCustomizeKeys.KEY_TEXT_COLOR, keyTextColor);
        outState.putInt(ThemeCustomizeKeys.KEY_TEXT_SIZE, keyTextSize);
        outState.putInt(ThemeCustomizeKeys.KEY_TEXT_FONT, keyTextFont);
    }

    /**
     * This reads the same Bundle onCreate already read. It only updates fields, so the preview
     * keeps what onCreate applied.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * The right button reads "next" until the last step, then "done". The back label names the
     * previous step everywhere except the first step, where it is the plain back label.
     */
    private void updateStepViews() {
        setTitleText(getStepTitle());
        setRightText(getString(currentStep != LAST_STEP ? R.string.theme_customize_next
                : R.string.theme_customize_done));
        setBackText(getString(currentStep != FIRST_STEP ? R.string.theme_customize_last
                : R.string.btn_label_back));
    }

    /**
     * Any step outside 0..2 falls back to the background title, the same fallback
     * createStepFragment uses.
     */
    private String getStepTitle() {
        String title = null;
        switch (currentStep) {
            case STEP_BACKGROUND:
                title = getString(R.string.theme_customize_title_background);
                break;
            case STEP_KEY_STYLE:
                title = getString(R.string.theme_customize_title_key_style);
                break;
            case STEP_KEY_FONT:
                title = getString(R.string.theme_customize_title_key_font);
                break;
            default:
                title = getString(R.string.theme_customize_title_background);
                break;
        }
        return title;
    }

    /**
     * The new fragment is seeded with the current field values, so a step opened again shows the
     * latest edits. This only runs when no fragment with the step's tag is found.
     */
    private BaseFragment createStepFragment() {
        ThemeCustomizeFragmentBase fragment = null;
        switch (currentStep) {
            case STEP_BACKGROUND:
                fragment = ThemeCustomizeBackgroundFragment.newInstance(
                        backgroundMask, backgroundDrawable);
                break;
            case STEP_KEY_STYLE:
                fragment = ThemeCustomizeKeyStyleFragment.newInstance(
                        keyStyleAlpha, keyStyleBackground);
                break;
            case STEP_KEY_FONT:
                fragment = ThemeCustomizeKeyTextFragment.newInstance(
                        keyTextSize, keyTextColor, keyTextFont);
                break;
            default:
                fragment = ThemeCustomizeBackgroundFragment.newInstance(
                        backgroundMask, backgroundDrawable);
                break;
        }
        return fragment;
    }

    /**
     * Reuses the fragment registered under the step's tag when the FragmentManager has one (for
     * example after recreation), otherwise builds a new one. It then replaces the container's
     * content. When change is false no transition is set; when true, forward picks the open
     * transition and backward picks the close transition.
     */
    private void switchFragment(boolean forward, boolean change) {
        // currentStep is always within 0..2 here, because goToStep only calls this inside that
        // range.
        String tag = STEP_FRAGMENT_TAGS[currentStep];
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createStepFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.theme_customize_fragment_container, fragment,
                        tag);
        if (change) {
            int animation = FragmentTransaction.TRANSIT_NONE;
            if (forward) {
                animation = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
            } else {
                animation = FragmentTransaction.TRANSIT_FRAGMENT_CLOSE;
            }
            transaction.setTransition(animation);
        }
        transaction.commit();
    }

    /**
     * Targets above LAST_STEP start the build and targets below FIRST_STEP ask to cancel. In both
     * cases currentStep stays unchanged, so dismissing either dialog leaves the editor on the same
     * step.
     */
    public void goToStep(int step) {
        // past the last step: create the theme
        if (step > LAST_STEP) {
            showCreatingDialog();
        }
        // before the first step: confirm cancelling
        else if (step < FIRST_STEP) {
            showCancelConfirm();
        } else {
            // Example: going from 1 back to 0 gives forward false and change true, so the close
            // transition plays. Going from -1 to 0 at startup gives forward true and change false,
            // so no transition plays.
            boolean forward = currentStep < step ? true : false;
            currentStep = step;
            updateStepViews();
            // no transition when entering the background step going forward
            switchFragment(forward,
                    !forward || currentStep != STEP_BACKGROUND ? true : false);
        }
    }

    public void nextStep() {
        goToStep(currentStep + 1);
    }

    public void previousStep() {
        goToStep(currentStep - 1);
    }

    /**
     * Shows a progress dialog that cannot be cancelled by back or outside touch. It then gives a
     * ThemeBuilderTask every current value plus an offscreen preview view and starts it through
     * ProtocolRunner with a callback that holds both the activity and the task.
     */
    private void showCreatingDialog() {
        if(progressDialog2!=null && progressDialog2.isShowing())
          progressDialog2.dismiss();
        View view = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
        progressDialog2 = new CustomDialog(this);
        progressDialog2.setCanceledOnTouchOutside(false);
        progressDialog2.setCancelable(false);
        progressDialog2.setTitle(R.string.theme_customize_creating_title);
        progressDialog2.setContentView(view);
        progressDialog2.show();
        ThemeBuilderTask builderTask = new ThemeBuilderTask.ThemeExporterBuilder(
                backgroundDrawable, keyTextColor).setKeyTextSize(keyTextSize)
                .setKeyAlpha(keyStyleAlpha)
                .setBackgroundMaskColor(backgroundMask)
                .setKeyButtonSkin(keyStyleBackground)
                .setPresetFontIndex(keyTextFont)
                .setPreviewView(createPreviewView()).build();
        // run the theme build task
        ProtocolRunner.start(builderTask, new ThemeCustomizeCreateCallback(this,
                builderTask));
    }

    /**
     * Sets RESULT_CANCELED and calls super.onBackPressed() directly. This skips this class's own
     * onBackPressed, which would only step back.
     */
    final void finishWithResult() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Unlike the creating dialog, this one keeps the default cancelable settings. The OK and
     * cancel buttons get listeners that hold this activity.
     */
    private void showCancelConfirm(){
        if(progressDialog2!=null&&progressDialog2.isShowing())progressDialog2.dismiss();
        progressDialog2 = new CustomDialog(this);
        progressDialog2.setTitle(R.string.theme_customize_cancel_confirm_title);
        progressDialog2.showMessage(getString(R.string.theme_customize_cancel_confirm_message));
        progressDialog2.setPositiveButton(R.string.ok, new ThemeCustomizeConfirmListener(this));
        progressDialog2.setNegativeButton(R.string.cancel, new ThemeCustomizeDismissListener(this));
        progressDialog2.show();
    }
    
    /**
     * Builds a second DrawKeyboardView from the same fields the live preview uses, including the
     * OffsetDrawable wrapping, fit rect and mask. The view is given a size with layout() directly
     * because it is not added to any layout here. Its height is keyboard height minus 7dp plus
     * preview bar height minus 64dp, with the dp values converted to pixels by UiUtils.
     */
    private DrawKeyboardView createPreviewView() {
        DrawKeyboardView previewView = new DrawKeyboardView(this, true);
        Drawable backgroundDrawable = this.backgroundDrawable.createDrawable();
        OffsetDrawable offsetDrawable = OffsetDrawable.wrap(backgroundDrawable);
        offsetDrawable.setBoundsRect(getBackgroundRect(backgroundDrawable));
        offsetDrawable.setBackgroundColor(backgroundMask);
        previewView.setBackgroundDrawable(offsetDrawable);
        previewView.setKeyBackground(keyStyleBackground.createDrawable());
        // Same percent-to-0..255 scaling as setKeyStyleAlpha.
        previewView.setDrawAlpha(keyStyleAlpha * 255 / 100);
        previewView.setKeyTextSize(keyTextSize);
        previewView.setKeyTextColor(keyTextColor);
        previewView.setKeyTypeface(keyTextFont);
        int specHeight = LatinIME.getKeyboardHeight()
                - UiUtils.dpToPixels(7.0F)
                + LatinIME.getPreviewBarHeight()
                - UiUtils.dpToPixels(64.0F);
        previewView.layout(0, 0, keyboardWidth, specHeight);
        previewView.invalidate();
        return previewView;
    }

    /**
     * An unknown key changes nothing but still triggers a redraw. For int keys the value must be a
     * non-null Integer: any other type throws ClassCastException, and null throws
     * NullPointerException when unboxed.
     */
    @Override
    public void putValue(String key, Object value) {
        if (key.equals(ThemeCustomizeKeys.KEY_BACKGROUND_DRAWABLE)) {
            setKeyboardBackground((Background) value);
        } else if (key.equals(ThemeCustomizeKeys.KEY_BACKGROUND_MASK)) {
            setBackgroundMask((Integer) value);
        } else if (key.equals(ThemeCustomizeKeys.KEY_STYLE_BACKGROUND)) {
            setKeyStyleBackground((GradientBackground) value);
        } else if (key.equals(ThemeCustomizeKeys.KEY_STYLE_ALPHA)) {
            setKeyStyleAlpha((Integer) value);
        } else if (key.equals(ThemeCustomizeKeys.KEY_TEXT_SIZE)) {
            setKeyTextSize((Integer) value);
        } else if (key.equals(ThemeCustomizeKeys.KEY_TEXT_COLOR)) {
            setKeyTextColor((Integer) value);
        } else if (key.equals(ThemeCustomizeKeys.KEY_TEXT_FONT)) {
            setKeyTextFont((Integer) value);
        }

        keyboardView.invalidate();
    }

    /**
     * Replaces the stored background and rebuilds the preview's background drawable from it. The
     * new drawable picks up the current mask color.
     */
    private void setKeyboardBackground(Background background) {
        this.backgroundDrawable = background;
        Drawable drawable = this.backgroundDrawable.createDrawable();
        applyBackgroundDrawable(drawable);
    }

    /**
     * Wraps the drawable in an OffsetDrawable sized by getBackgroundRect and painted over the mask
     * color, then installs it as the preview background.
     */
    private void applyBackgroundDrawable(Drawable drawable) {
        OffsetDrawable offsetDrawable = OffsetDrawable.wrap(drawable);
        offsetDrawable.setBoundsRect(getBackgroundRect(drawable));
        offsetDrawable.setBackgroundColor(backgroundMask);
        keyboardView.setBackgroundDrawable(offsetDrawable);
    }

    /**
     * The field is always updated. The preview is recolored only when its background is already an
     * OffsetDrawable; otherwise the color takes effect the next time applyBackgroundDrawable runs.
     */
    private void setBackgroundMask(int color) {
        this.backgroundMask = color;
        Drawable backgroundDrawable = keyboardView.getBackground();
        if (backgroundDrawable instanceof OffsetDrawable) {
            OffsetDrawable offsetDrawable = (OffsetDrawable) backgroundDrawable;
            offsetDrawable.setBackgroundColor(color);
        }
    }

    private void setKeyStyleBackground(GradientBackground background) {
        this.keyStyleBackground = background;
        Drawable drawable = this.keyStyleBackground.createDrawable();
        keyboardView.setKeyBackground(drawable);
    }

    /**
     * Example: alpha 100 gives 255 (opaque) and 0 gives 0 (invisible), scaled from the stored
     * percentage.
     */
    private void setKeyStyleAlpha(int alpha) {
        this.keyStyleAlpha = alpha;
        keyboardView.setDrawAlpha(alpha * 255 / 100);
    }

    private void setKeyTextSize(int size) {
        this.keyTextSize = size;
        keyboardView.setKeyTextSize(size);
    }

    private void setKeyTextColor(int color) {
        this.keyTextColor = color;
        keyboardView.setKeyTextColor(color);
    }

    private void setKeyTextFont(int font) {
        this.keyTextFont = font;
        keyboardView.setKeyTypeface(font);
    }

    /**
     * Returns the preview height computed in onCreate. getStyle below returns the preview width.
     */
    @Override
    public int getMode() {
        return keyboardHeight;
    }

    @Override
    public int getStyle() {
        return keyboardWidth;
    }

    /**
     * Fits the drawable's intrinsic size to the keyboard size, keeping its aspect ratio and
     * centering it so it covers the whole area. A null drawable shows a toast and gets an empty
     * rect. A drawable with no intrinsic size, or a nine-patch, is stretched to the full area.
     */
    @SuppressWarnings("deprecation")
    public Rect getBackgroundRect(Drawable bgrDrawable) {
        Rect rrect = null;
        if (bgrDrawable == null) {
            UiUtils.showToastBottom(this,
                    getString(R.string.geek_read_crop_picture_error),
                    0);
            rrect = new Rect();
        } else {
            int srcW = bgrDrawable.getIntrinsicWidth();
            int srcH = bgrDrawable.getIntrinsicHeight();
            int destW = keyboardWidth;
            int destH = keyboardHeight;
            if (srcW <= 0 || srcH <= 0 || bgrDrawable instanceof NinePatchDrawable) {
                rrect = new Rect(0, 0, keyboardWidth, keyboardHeight);
            } else {
                rrect = new Rect();
                // Compares aspect ratios by cross-multiplying instead of dividing. Example with a
                // 1080x720 keyboard and a 2000x1000 image: 2000*720 > 1080*1000, so the height is
                // filled, realDestW = 720*2000/1000 = 1440, left = (1080-1440)/2 = -180, right =
                // 1260. The rect can extend past the keyboard edges on one axis.
                if (srcW * destH > destW * srcH) {
                    rrect.top = 0;
                    rrect.bottom = destH;
                    int realDestW = destH * srcW / srcH;
                    rrect.left = (destW - realDestW) / 2;
                    rrect.right = rrect.left + realDestW;
                } else {
                    rrect.left = 0;
                    rrect.right = destW;
                    // Example: a 1000x2000 image on 1080x720 gives realDescH = 1080*2000/1000 =
                    // 2160, top = (720-2160)/2 = -720, bottom = 1440.
                    int realDescH = destW * srcH / srcW;
                    rrect.top = (destH - realDescH) / 2;
                    rrect.bottom = rrect.top + realDescH;
                }
            }
        }
        return rrect;
    }
}
