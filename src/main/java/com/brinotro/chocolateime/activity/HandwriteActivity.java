/*
 * Settings screen for handwriting input. It lets the user pick a stroke colour for light themes
 * and one for deep themes, a stroke thickness and a pen-up time, all read from and stored in
 * AppSettings. onCreate looks up the views and registers a global layout listener on the scroll
 * view, while applyViewState fills every control from the stored values and attaches the listener
 * objects. onResume snapshots six stored values through saveState, and onStop compares them with
 * AppSettings in checkStateChanged, raising the handwrite region-change flag on any difference.
 * Other code reads and clears that flag through the static isRegionChanged and
 * clearRegionChangeFlag, and a configuration change raises it regardless of the settings.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.SeekBarStyler;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.ColorPickerView;
import com.brinotro.octopusime.R;

public class HandwriteActivity extends BaseActivity {

    /**
     * Thickness levels run from DEFAULT_STEP to DEFAULT_MAX_LEVEL, and the seek bar shows them
     * shifted down by DEFAULT_STEP, so level 1 sits at progress 0.
     */
    private static final int DEFAULT_STEP = 1;

    private static final int DEFAULT_MAX_LEVEL = 10;

    /**
     * Public upper bound for the stored pen-up time; with PEN_UP_OFFSET and penUpStep it lands on
     * seek bar progress 0 (2200 - 200 = 2000, 2000 / 100 = 20, 20 - 20 = 0).
     */
    public static final int MAX_PEN_UP_TIME = 2200;

    /**
     * Subtracted from the stored pen-up time both before it is scaled to seek bar progress and
     * before snapshots are compared, so the two uses stay consistent.
     */
    private static final int PEN_UP_OFFSET = 200;

    /**
     * Seek bar maximum for pen-up time; progress 20 corresponds to an offset time of zero, that
     * is, a stored time equal to PEN_UP_OFFSET.
     */
    private static final int PEN_UP_MAX = 20;

    private Context context;

    private Resources resources;

    ScrollView scrollView;

    SeekBarStyler seekBarStyler;

    View paintPreview;

    TextView deepColorShow;

    TextView lightColorShow;

    ColorPickerView lightColorPicker;

    ColorPickerView deepColorPicker;

    SeekBar thicknessSeekBar;

    SeekBar penUpSeekBar;

    CheckBox lightDefaultCheck;

    CheckBox deepDefaultCheck;

    /**
     * These six values form the snapshot written by saveState and by applyViewState, which
     * checkStateChanged later compares against the current AppSettings values.
     */
    private int deepColor;

    private int lightColor;

    private int paintCheckness;

    private int penUpTime;

    private boolean lightDefault;

    private boolean deepDefault;

    private LinearLayout deepPickerLayout;

    private LinearLayout deepDefaultLayout;

    private LinearLayout lightPickerLayout;

    private LinearLayout lightDefaultLayout;

    private RelativeLayout thicknessLayout;

    private RelativeLayout penUpLayout;

    private TextView lightTitle;

    private TextView deepTitle;

    private TextView thicknessTitle;

    private TextView thicknessSmall;

    private TextView thicknessBig;

    private ImageView thicknessIcon;

    private TextView penUpTitle;

    private TextView penUpLong;

    private TextView penUpShort;

    private ImageView penUpIcon;

    /**
     * Milliseconds per pen-up seek bar step; the division truncates, so an offset time of 350
     * gives 3 steps, the same as 300.
     */
    int penUpStep = 100;

    /**
     * Created together with the activity and added to the scroll view's tree observer at the end
     * of initViews.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new HandwriteLayoutListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwrite_settings);
        setupActionBar();
        this.context = this;
        this.resources = getResources();
        initViews();
    }

    @Override
    protected void onResume() {
        // Takes the snapshot each time the screen comes to the front, so checkStateChanged in
        // onStop reports only differences that appeared during this visit.
        saveState();
        super.onResume();
    }

    @Override
    protected void onStop() {
        checkStateChanged();
        super.onStop();
    }

    private void initViews() {
        seekBarStyler = SeekBarStyler.getInstance();
        scrollView = (ScrollView) findViewById(R.id.scrollview_handwrite);
        lightPickerLayout = (LinearLayout) findViewById(R.id.rel_geek_mode_handwrite_light_theme_color_picker);
        // Both colour pickers use the same child ids inside their own containers, so each child is
        // looked up inside its container to get the light or the deep copy.
        lightColorPicker = (ColorPickerView) lightPickerLayout.findViewById(R.id.geek_mode_color_picker);
        lightTitle = (TextView) lightPickerLayout.findViewById(R.id.text_geek_mode_color_picker_title);
        lightColorShow = (TextView) lightPickerLayout.findViewById(R.id.text_geek_color_show);
        lightDefaultCheck = (CheckBox) lightPickerLayout.findViewById(R.id.checkBox_geek_mode_default_color);
        lightDefaultLayout = (LinearLayout) lightPickerLayout.findViewById(R.id.lin_geek_mode_default_color);
        deepPickerLayout = (LinearLayout) findViewById(R.id.rel_geek_mode_handwrite_deep_theme_color_picker);
        deepColorPicker = (ColorPickerView) deepPickerLayout.findViewById(R.id.geek_mode_color_picker);
        deepTitle = (TextView) deepPickerLayout.findViewById(R.id.text_geek_mode_color_picker_title);
        deepColorShow = (TextView) deepPickerLayout.findViewById(R.id.text_geek_color_show);
        deepDefaultCheck = (CheckBox) deepPickerLayout.findViewById(R.id.checkBox_geek_mode_default_color);
        deepDefaultLayout = (LinearLayout) deepPickerLayout.findViewById(R.id.lin_geek_mode_default_color);

        thicknessLayout = (RelativeLayout) findViewById(R.id.rel_geek_mode_handwrite_thickness);
        thicknessTitle = (TextView) thicknessLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
        thicknessSmall = (TextView) thicknessLayout.findViewById(R.id.text_geek_mode_small);
        thicknessBig = (TextView) thicknessLayout.findViewById(R.id.text_geek_mode_big);
        thicknessSeekBar = (SeekBar) thicknessLayout.findViewById(R.id.seekbar_geek_mode);
        thicknessIcon = (ImageView) thicknessLayout.findViewById(R.id.img_geek_seekbar_list_icon);
        paintPreview = thicknessLayout.findViewById(R.id.view_geek_paint_thickness);

        penUpLayout = (RelativeLayout) findViewById(R.id.rel_geek_mode_handwrite_pen_up_time);
        penUpTitle = (TextView) penUpLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
        // The small-side label holds the long pen-up text because a lower progress means a longer
        // pen-up time.
        penUpLong = (TextView) penUpLayout.findViewById(R.id.text_geek_mode_small);
        penUpShort = (TextView) penUpLayout.findViewById(R.id.text_geek_mode_big);
        penUpSeekBar = (SeekBar) penUpLayout.findViewById(R.id.seekbar_geek_mode);
        penUpIcon = (ImageView) penUpLayout.findViewById(R.id.img_geek_seekbar_list_icon);

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Fills every control from AppSettings and attaches the listener objects; it dereferences the
     * fields found by initViews without checks, so initViews must already have run.
     */
    final void applyViewState() {

        lightColor = resolveLightColor();
        lightColorPicker.setColorBarHeight(UiUtils.dpToPixels(15.0F));
        lightColorPicker.setParentScrollView(scrollView);
        lightTitle.setText(getString(R.string.geek_mode_hand_write_word_light_theme_color_adjust));
        lightDefault = AppSettings.isHandwriteLightDefaultColor();
        // With the default selected, the swatch, preview and picker show defaultLightColor rather
        // than the lightColor just resolved into the field.
        if (lightDefault) {
            lightDefaultCheck.setChecked(true);
            lightColorPicker.setDefaultColorStatus(true);
            int dc = defaultLightColor();
            lightColorShow.setBackgroundColor(dc);
            // Only the light colour paints the thickness preview; the deep-colour branches below
            // leave the preview alone.
            paintPreview.setBackgroundColor(dc);
            lightColorPicker.applyColor(dc, AppSettings.isCachedFlagFirst());
        } else {
            lightDefaultCheck.setChecked(false);
            lightColorPicker.setDefaultColorStatus(false);
            lightColorShow.setBackgroundColor(lightColor);
            lightColorPicker.applyColor(lightColor, AppSettings.isCachedFlagFirst());
            paintPreview.setBackgroundColor(lightColor);
        }

        lightColorPicker.setOnColorChangedListener(new HandwriteBackgroundColorListener(this));
        lightDefaultLayout.setOnClickListener(new HandwriteDefaultColorClickListener(this));

        deepColor = resolveDeepColor();
        deepColorPicker.setColorBarHeight(UiUtils.dpToPixels(15.0F));
        deepColorPicker.setParentScrollView(scrollView);
        deepTitle.setText(getString(R.string.geek_mode_hand_write_word_deep_theme_color_adjust));
        deepDefault = AppSettings.isHandwriteDeepDefaultColor();

        if (deepDefault) {
            deepDefaultCheck.setChecked(true);
            deepColorPicker.setDefaultColorStatus(true);
            int dc = defaultDeepColor();
            deepColorShow.setBackgroundColor(dc);
            deepColorPicker.applyColor(dc, AppSettings.isCachedFlagSecond());
        } else {
            deepDefaultCheck.setChecked(false);
            deepColorPicker.setDefaultColorStatus(false);
            deepColorShow.setBackgroundColor(deepColor);
            deepColorPicker.applyColor(deepColor, AppSettings.isCachedFlagSecond());
        }

        deepColorPicker.setOnColorChangedListener(new HandwriteColorPickListener(this));
        deepDefaultLayout.setOnClickListener(new HandwriteSecondColorClickListener(this));

        thicknessTitle.setText(resources.getString(R.string.geek_mode_hand_write_word_thick_adjust));
        thicknessSmall.setText(resources.getString(R.string.geek_mode_line_fine));
        thicknessBig.setText(resources.getString(R.string.geek_mode_line_rough));
        thicknessIcon.setImageResource(R.drawable.img_geek_handwrite_thickness_icon);

        seekBarStyler.bindClickListeners(thicknessSmall, thicknessBig, thicknessSeekBar);

        paintPreview.setVisibility(View.VISIBLE);
        paintCheckness = AppSettings.getHandwritePaintCheckness();
        // Thickness 1..10 maps to progress 0..9: the max is 10 - 1 = 9, and a stored thickness of
        // 5 gives progress 4, which is drawn with the default style.
        thicknessSeekBar.setMax(DEFAULT_MAX_LEVEL - DEFAULT_STEP);
        int progress = paintCheckness - DEFAULT_STEP;
        if (paintCheckness == 5)
            seekBarStyler.setDefaultProgress(thicknessSeekBar, progress);
        else
            seekBarStyler.setNormalProgress(thicknessSeekBar, progress);

        // The preview bar is as many dp tall as the thickness level, for example 5 dp for level 5.
        paintPreview.setLayoutParams(setViewHeight(paintPreview, paintCheckness));
        thicknessSeekBar.setOnSeekBarChangeListener(new HandwriteSeekBarListener(this));

        penUpTitle.setText(resources.getString(R.string.geek_mode_handwrite_pen_up_time));
        penUpLong.setText(resources.getString(R.string.geek_mode_pen_up_time_long));
        penUpShort.setText(resources.getString(R.string.geek_mode_pen_up_time_short));
        penUpIcon.setImageResource(R.drawable.img_geek_handwrite_penup_icon);

        seekBarStyler.bindClickListeners(penUpLong, penUpShort, penUpSeekBar);

        // Worked example: a stored 500 gives penUpTime 300, progress 20 - 300 / 100 = 17 and the
        // default style; a stored 200 gives progress 20, and a stored 2200 gives 0.
        penUpTime = AppSettings.getHandwritePenUpTime() - PEN_UP_OFFSET;
        penUpSeekBar.setMax(PEN_UP_MAX);
        // a longer pen-up time maps to a lower progress value
        int penUpProgress = PEN_UP_MAX - penUpTime / penUpStep;
        if (penUpTime == 300)
            seekBarStyler.setDefaultProgress(penUpSeekBar, penUpProgress);
        else
            seekBarStyler.setNormalProgress(penUpSeekBar, penUpProgress);

        penUpSeekBar.setOnSeekBarChangeListener(new HandwriteSecondSeekBarListener(this));
    }

    /**
     * Changes the view's existing layout params in place to the given height in dp and returns the
     * same object; the cast requires the params to be LinearLayout.LayoutParams.
     */
    public LinearLayout.LayoutParams setViewHeight(View v, int checkness) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        lp.height = UiUtils.dpToPixels((float) checkness);
        return lp;
    }

    /**
     * Under a custom theme with a silver background, the theme's text colour is the default;
     * otherwise a tinted resource colour is used.
     */
    final int defaultLightColor() {
        return (ThemeManager.isCustomTheme() && KeyboardTheme.isSilverBackground) ? KeyboardTheme.customTextColor
                : UiUtils.tintColor(resources.getColor(R.color.key_text_color_switch_on_for_silver_background));
    }

    /**
     * Mirror of defaultLightColor: the custom text colour applies only when the custom theme's
     * background is not silver.
     */
    final int defaultDeepColor() {
        return (ThemeManager.isCustomTheme() && !KeyboardTheme.isSilverBackground) ? KeyboardTheme.customTextColor
                : UiUtils.tintColor(resources.getColor(R.color.white));
    }

    /**
     * The int comparison is signed, but both bounds are negative and share their top 16 bits, so
     * it accepts 0xFFFF0000 through 0xFFFF0063: opaque, full red, no green, blue below 0x64.
     */
    boolean isRedHue(int color) {
        return color >= 0XFFFF0000 && color < 0XFFFF0064;
    }

    /**
     * Static so that code without an activity can get the stroke colour: the stored colour when
     * the default is off, otherwise the custom text colour for a silver custom theme or a fixed
     * opaque constant.
     */
    public static int resolveLightColor() {
        return AppSettings.isHandwriteLightDefaultColor() ? (ThemeManager.isCustomTheme() && KeyboardTheme.isSilverBackground)
                ? KeyboardTheme.customTextColor
                : 0xFF00A8FF
                : AppSettings.getHandwriteLightPaintColor();
    }

    /**
     * Same pattern as resolveLightColor, using the non-silver condition and a different fixed
     * opaque default.
     */
    public static int resolveDeepColor() {
        return AppSettings.isHandwriteDeepDefaultColor() ? (ThemeManager.isCustomTheme() && !KeyboardTheme.isSilverBackground)
                ? KeyboardTheme.customTextColor
                : 0xFFFFFFFF
                : AppSettings.getHandwriteDeepPaintColor();
    }

    /**
     * The flag stays set until clearRegionChangeFlag is called; this class only ever sets it to
     * true.
     */
    public static boolean isRegionChanged() {
        return AppSettings.isHandwriteRegionChangeFlag();
    }

    public static void clearRegionChangeFlag() {
        AppSettings.setHandwriteRegionChangeFlag(false);
    }

    /**
     * Reads the same six values that checkStateChanged compares, applying the same offset to the
     * pen-up time, so settings that did not change compare equal.
     */
    private void saveState() {
        paintCheckness = AppSettings.getHandwritePaintCheckness();
        penUpTime = AppSettings.getHandwritePenUpTime() - PEN_UP_OFFSET;
        lightColor = resolveLightColor();
        deepColor = resolveDeepColor();
        lightDefault = AppSettings.isHandwriteLightDefaultColor();
        deepDefault = AppSettings.isHandwriteDeepDefaultColor();
    }

    /**
     * Sets the flag only when something differs; it never sets it back to false, so an earlier
     * true value survives an unchanged visit.
     */
    private void checkStateChanged() {
        if (paintCheckness != AppSettings.getHandwritePaintCheckness()
                || penUpTime != AppSettings.getHandwritePenUpTime() - PEN_UP_OFFSET
                || lightColor != resolveLightColor() || deepColor != resolveDeepColor()
                || lightDefault != AppSettings.isHandwriteLightDefaultColor()
                || deepDefault != AppSettings.isHandwriteDeepDefaultColor())
            AppSettings.setHandwriteRegionChangeFlag(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any configuration change marks the region as changed, whatever the settings are.
        AppSettings.setHandwriteRegionChangeFlag(true);
        super.onConfigurationChanged(newConfig);
    }

}
