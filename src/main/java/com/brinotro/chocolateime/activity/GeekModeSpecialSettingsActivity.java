/*
 * Runs one geek-mode settings sub screen, chosen by a position extra in the launching intent:
 * night/cloud, keyboard, candidate or animation. onCreate sets up the action bar, and bindViews
 * finds only the views of that sub screen. setupModeItems fills those views from
 * GeekActivity.GeekModeConfig, turns each stored number into a seek bar progress with a fixed
 * offset or divisor, and attaches one listener per control. onResume takes a snapshot of the
 * config, and onStop restores night mode, toggles the soft input when settingsChanged is set, and
 * runs the flag helpers that mark changed regions in AppSettings. An emoji package can also be
 * loaded here: a dialog leads to a file browser, and the picked file is copied and handed to
 * EmojiManager.
 */
package com.brinotro.chocolateime.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.EmojiManager;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.SeekBarStyler;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import java.io.File;

/**
 * All sub-screen state lives in this one activity. The static fields currentMode, settingsChanged
 * and instance are shared by every instance, so a second copy of this screen overwrites them,
 * while instance fields such as initialMode keep each copy's own mode.
 */
public class GeekModeSpecialSettingsActivity extends BaseActivity {
    /**
     * Position of the geek-mode sub screen currently being displayed.
     */
    private static int currentMode = -1;

    /**
     * Static flag read by markRegionChanged, which asks for a preview only while it is true, and
     * by onStop, which toggles the soft input while it is true. onResume and resetSettingsChanged
     * clear it, and onStop clears it after acting on it.
     */
    static boolean settingsChanged = false;
    /**
     * Most recently created instance, set in onCreate. onDestroy clears it only while it still
     * points at the instance being destroyed, so an older screen's teardown does not wipe a newer
     * screen's reference.
     */
    private static GeekModeSpecialSettingsActivity instance;
    /**
     * Mode read from the intent in onCreate. onResume copies it back into currentMode because
     * onStop overwrites that static with -1.
     */
    private int initialMode = -1;
    /**
     * Night mode as it was in onCreate. onStop compares the live value against it.
     */
    private boolean nightModeAtStart;
    /**
     * Title from the "list_item_title" extra. Only the action bar setup in onCreate uses it.
     */
    private String title;
    boolean settingsDirty = false;
    /**
     * Scratch value of the toggle listeners: the state of the clicked box before the click.
     */
    boolean checked;
    /**
     * Cleared in onConfigurationChanged before the region flag for the current screen is raised.
     */
    boolean configurationChanged = false;
    /**
     * Divisor in the cloud trigger speed mapping in setupModeItems: progress = 28 - (stored speed
     * - 100) / 50, using integer division.
     */
    int cloudTriggerStep = 50;
    /**
     * Request code passed to startActivityForResult in pickEmojiFile and matched in
     * onActivityResult. Results with any other code get no handling there beyond the base class.
     */
    private static final int REQUEST_PICK_EMOJI = 0x1000;
    /**
     * Snapshot fields, one per config value that a sub screen shows. setupModeItems and
     * snapshotModeState fill them from GeekActivity.GeekModeConfig, and applyChangedFlags compares
     * them with the live config to decide whether to raise a region flag. Each field is filled
     * only for the mode that uses it and keeps its default value otherwise.
     */
    private boolean emojiStyleSystem;
    private int emojiSizeValue;
    private int keyboardFontSize;
    private boolean keyLetterCaps;
    private boolean hideLeftVertCandidate;
    private boolean hide0Key;
    private boolean hide26KeyFastSymbol;
    private boolean hide9KeyFastSymbol;
    private boolean yzyjAsClear;
    private boolean systemFontCn;
    private boolean systemFontEn;
    private boolean asoAutoPunctuation;
    private boolean doubleRowCandidate;
    private boolean doubleCandidateFixed;
    private boolean emojiCandidateShown;
    private boolean emojiWordCandidateShown;
    private boolean associationSymbolShown;
    private boolean gifAssociationShown;
    private boolean cloudExpEnabled;
    /**
     * Holds the config value minus 100, both where it is filled and where it is compared in
     * applyChangedFlags, so both sides of that comparison use the same offset.
     */
    private int cloudTriggerSpeed;
    private int cloudPinyinLength;
    private int starRotateSpeed;
    private int starMaxNum;
    private int starRotateAngle;

    /**
     * Text colors for the fixed and floating candidate labels. bindViews loads them for every
     * mode, and setCandidateEnabled applies them.
     */
    private int enabledTextColor;
    private int disabledTextColor;

    private static final int CLOUD_TRIGGER_BASE = 100;
    private static final int ANIMATION_SCALE_DEFAULT = 20;
    private static final int KEYBOARD_SCALE_STEP = 2;
    private static final int KEYBOARD_SIZE_BASE = 12;
    private static final int DEFAULT_PROGRESS_ZERO = 0;
    private static final int DEFAULT_OFFSET_ZERO = 0;
    private static final int DEFAULT_STAR_ZERO = 0;
    private static final int CLOUD_SPEED_MAX = 28;
    private static final int EMOJI_SCALE_MAX = 26;
    private static final int STAR_MAX_BASE = 10;
    /**
     * Fallback for the position extra in onCreate. It matches none of the MODE_ constants, so no
     * sub-screen case runs for it.
     */
    private static final int NO_STATE = 0;
    /**
     * Positions of the geek-mode sub screens.
     */
    public static final int MODE_NIGHT_CLOUD = 1;
    public static final int MODE_KEYBOARD = 2;
    public static final int MODE_CANDIDATE = 3;
    public static final int MODE_ANIMATION = 4;
    public static final int LOAD_TIMEOUT_MS = 1500;
    public static final int PINYIN_LENGTH_BASE = 12;
    public static final int CLOUD_TRIGGER_SCALE = 100;
    public static final int EMOJI_STYLE_DEFAULT = 4;
    public static final int STAR_SPEED_MAX = 5;
    public static final int STAR_MAX_NUM_MAX = 5;
    public static final int STAR_ANGLE_MAX = 350;
    /**
     * Shared styler from SeekBarStyler.getInstance(), fetched in onCreate. Every starting seek bar
     * progress is set through it, and onConfigurationChanged asks it to dismiss its popup.
     */
    SeekBarStyler seekBarStyler;
    Resources resources;
    /**
     * Same object as the activity, kept for the UiUtils.toggleSoftInput call in onStop.
     */
    Context activityContext;
    /**
     * Registered on generalSettingsLayout's view tree observer in each onResume.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GeekLayoutCompletionListener(this);
    /**
     * General setting options
     */
    LinearLayout generalSettingsLayout;
    /**
     * Views of the night/cloud screen. They are bound only when currentMode is MODE_NIGHT_CLOUD
     * and stay null for every other mode.
     */
    private RelativeLayout nightBlackLayout;
    private TextView nightBlackTitle;
    private TextView nightBlackSmall;
    private TextView nightBlackBig;
    SeekBar nightBlackSeekBar;
    private ImageView nightBlackIcon;
    private RelativeLayout emojiLoadLayout;
    private View emojiLoadDivider;

    SettingsItemView cloudExpItem;

    private RelativeLayout cloudSpeedLayout;
    private TextView cloudSpeedTitle;
    private TextView cloudSpeedSmall;
    private TextView cloudSpeedBig;
    private TextView cloudSpeedInfo;
    SeekBar cloudSpeedSeekBar;
    private ImageView cloudSpeedIcon;
    private LinearLayout cloudSpeedInfoLayout;

    private RelativeLayout pinyinLengthLayout;
    private TextView pinyinLengthTitle;
    private TextView pinyinLengthSmall;
    private TextView pinyinLengthBig;
    private TextView pinyinLengthInfo;
    SeekBar pinyinLengthSeekBar;
    private ImageView pinyinLengthIcon;

    /**
     * Keyboard region setting options
     */
    private LinearLayout keyboardRegionLayout;
    /**
     * Views of the keyboard screen. They are bound only for MODE_KEYBOARD and stay null otherwise.
     */
    private LinearLayout systemFontCnLayout;
    private LinearLayout systemFontCnLeftLayout;
    private TextView systemFontCnLeftText;
    CheckBox systemFontCnLeftCheck;
    private LinearLayout systemFontCnRightLayout;
    private TextView systemFontCnRightText;
    CheckBox systemFontCnRightCheck;
    private TextView systemFontCnTitle;
    private ImageView systemFontCnIcon;
    private LinearLayout systemFontEnLayout;
    private LinearLayout systemFontEnLeftLayout;
    private TextView systemFontEnLeftText;
    CheckBox systemFontEnLeftCheck;
    private LinearLayout systemFontEnRightLayout;
    private TextView systemFontEnRightText;
    CheckBox systemFontEnRightCheck;
    private TextView systemFontEnTitle;
    private ImageView systemFontEnIcon;
    SettingsItemView hideLeftVertItem;
    SettingsItemView hide0KeyItem;
    SettingsItemView hide26KeyItem;
    SettingsItemView hide9KeyItem;
    SettingsItemView yzyjItem;

    private LinearLayout letterCapitalLayout;
    private LinearLayout letterLeftCheckLayout;
    private TextView letterLeftText;
    CheckBox letterLeftCheck;
    private LinearLayout letterRightCheckLayout;
    private TextView letterRightText;
    CheckBox letterRightCheck;
    private TextView letterCapitalTitle;
    private ImageView letterCapitalIcon;

    private RelativeLayout fontSizeLayout;
    private LinearLayout fontSizeInfoLayout;
    private TextView fontSizeTitle;
    private TextView fontSizeSmall;
    private TextView fontSizeBig;
    private TextView fontSizeInfo;
    SeekBar fontSizeSeekBar;
    private ImageView fontSizeIcon;

    private LinearLayout emojiStyleLayout;
    private LinearLayout emojiStyleLeftLayout;
    private TextView emojiStyleLeftText;
    CheckBox emojiStyleLeftCheck;
    private LinearLayout emojiStyleRightLayout;
    private TextView emojiStyleRightText;
    CheckBox emojiStyleRightCheck;
    private TextView emojiStyleTitle;
    private ImageView emojiStyleIcon;
    private TextView emojiLeftImage;
    private TextView emojiRightText;
    private View emojiDividerView;

    private RelativeLayout emojiSizeLayout;
    private TextView emojiSizeTitle;
    private TextView emojiSizeSmall;
    private TextView emojiSizeBig;
    SeekBar emojiSizeSeekBar;
    private ImageView emojiSizeIcon;

    /**
     * Candidate region setting options
     */
    private LinearLayout candidateRegionLayout;
    /**
     * Views of the candidate screen. They are bound only for MODE_CANDIDATE, which
     * setCandidateEnabled relies on.
     */
    private RelativeLayout doubleRowLayout;
    private RelativeLayout doubleRowTitleLayout;
    CheckBox doubleRowCheck;
    CheckBox doubleCandidateFixedCheck;
    CheckBox doubleCandidateFloatingCheck;
    private LinearLayout doubleCandidateFixedLayout;
    private LinearLayout doubleCandidateFloatingLayout;
    private TextView doubleCandidateLeftText;
    private TextView doubleCandidateRightText;
    private View emojiSizeDivider;

    SettingsItemView asoPunctuationItem;
    private View asoPunctuationDivider;

    SettingsItemView displayEmojiItem;
    SettingsItemView displayEmojiWordItem;
    private View displayEmojiWordDivider;

    SettingsItemView associationSymbolItem;
    SettingsItemView gifAssociationItem;

    /**
     * Animation region setting options
     */
    private LinearLayout animationRegionLayout;
    /**
     * Views of the animation screen. They are bound only for MODE_ANIMATION.
     */
    private RelativeLayout starRotateSpeedLayout;
    private TextView starRotateSpeedTitle;
    private TextView starRotateSpeedSmall;
    private TextView starRotateSpeedBig;
    SeekBar starRotateSpeedSeekBar;
    private ImageView starRotateSpeedIcon;
    private LinearLayout starRotateSpeedInfoLayout;
    private TextView starRotateSpeedInfo;
    private RelativeLayout starMaxNumLayout;
    private TextView starMaxNumTitle;
    private TextView starMaxNumSmall;
    private TextView starMaxNumBig;
    SeekBar starMaxNumSeekBar;
    private ImageView starMaxNumIcon;
    private LinearLayout starMaxNumInfoLayout;
    private TextView starMaxNumInfo;
    private RelativeLayout starRotateAngleLayout;
    private TextView starRotateAngleTitle;
    private TextView starRotateAngleSmall;
    private TextView starRotateAngleBig;
    SeekBar starRotateAngleSeekBar;
    private ImageView starRotateAngleIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before bindViews, because every view lookup there runs
        // findViewById against it.
        this.setContentView(R.layout.activity_geek_mode_special_settings);
        instance = this;
        // The position extra picks the sub screen. When the extra is absent the value is NO_STATE
        // (0), which matches no case, so bindViews finds only generalSettingsLayout and
        // setupModeItems changes nothing.
        currentMode = this.getIntent().getIntExtra("list_item_positon", NO_STATE);
        this.initialMode = currentMode;
        title = this.getIntent().getStringExtra("list_item_title");
        activityContext = this;
        // Only the keyboard and animation screens get the action bar with the extra button
        // drawable and a GeekClearDataClickListener. The other screens get a bar with just the
        // title.
        if (currentMode == MODE_KEYBOARD || currentMode == MODE_ANIMATION) {
            this.initActionBar(title, false, true,
                    R.drawable.geek_mode_toggle_inout_method_bg, null,new GeekClearDataClickListener(this));
        } else {
            this.setupActionBarWithTitle(false, title);
        }
        // Recorded before any control on this screen can change night mode, so onStop can put it
        // back.
        this.nightModeAtStart = AppSettings.isNightMode();
        seekBarStyler = SeekBarStyler.getInstance();
        // bindViews runs last, so it sees currentMode already taken from the intent.
        bindViews();
    }

    private void bindViews() {
        // Resources and both label colors are loaded for every mode, even though only the
        // candidate screen uses the colors.
        resources = this.getResources();
        enabledTextColor = resources.getColor(R.color.geek_checkbox_text_color);
        disabledTextColor = resources.getColor(R.color.geek_checkbox_text_color_disable);
        // Looked up regardless of mode. This matters because onResume always registers the layout
        // listener on this view.
        generalSettingsLayout = (LinearLayout) this.findViewById(R.id.lin_geek_mode_general_settings);

        switch(currentMode) {
            case MODE_NIGHT_CLOUD: {
                // Every seek-bar row reuses one child layout with the same inner ids. For that
                // reason the title, labels, seek bar and icon are looked up inside the row
                // container; findViewById on the activity would return the first row's copy.
                nightBlackLayout = (RelativeLayout) this.findViewById(R.id.rel_geek_mode_night_mode_black_adjust);
                nightBlackTitle = (TextView) nightBlackLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
                nightBlackSmall = (TextView) nightBlackLayout.findViewById(R.id.text_geek_mode_small);
                nightBlackBig = (TextView) nightBlackLayout.findViewById(R.id.text_geek_mode_big);
                nightBlackSeekBar = (SeekBar) nightBlackLayout.findViewById(R.id.seekbar_geek_mode);
                nightBlackIcon = (ImageView) nightBlackLayout.findViewById(R.id.img_geek_seekbar_list_icon);

                emojiLoadLayout = (RelativeLayout) this.findViewById(R.id.rel_geek_mode_emoji_load);
                emojiLoadDivider = this.findViewById(R.id.view_emoji_load_devison_line);
                // The emoji load row and its divider are hidden at bind time. setupModeItems still
                // attaches a click listener to the row.
                emojiLoadLayout.setVisibility(View.GONE);
                emojiLoadDivider.setVisibility(View.GONE);
                cloudExpItem = (SettingsItemView)this.findViewById(R.id.rel_geek_mode_cloud_exp);      

                cloudSpeedLayout = (RelativeLayout) this.findViewById(R.id.rel_geek_mode_cloud_expan_speed);
                cloudSpeedTitle = (TextView) cloudSpeedLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
                cloudSpeedSmall = (TextView) cloudSpeedLayout.findViewById(R.id.text_geek_mode_small);
                cloudSpeedBig = (TextView) cloudSpeedLayout.findViewById(R.id.text_geek_mode_big);
                cloudSpeedSeekBar = (SeekBar) cloudSpeedLayout.findViewById(R.id.seekbar_geek_mode);
                cloudSpeedIcon = (ImageView) cloudSpeedLayout.findViewById(R.id.img_geek_seekbar_list_icon);
                cloudSpeedInfoLayout = (LinearLayout) cloudSpeedLayout.findViewById(R.id.lin_geek_mode_seekbar_information);
                cloudSpeedInfo = (TextView) cloudSpeedLayout.findViewById(R.id.text_seekbar_information);
 
                pinyinLengthLayout = (RelativeLayout) this.findViewById(R.id.rel_geek_mode_cloud_expan_pinyin_length);
                pinyinLengthTitle = (TextView) pinyinLengthLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
                pinyinLengthSmall = (TextView) pinyinLengthLayout.findViewById(R.id.text_geek_mode_small);
                pinyinLengthBig = (TextView) pinyinLengthLayout.findViewById(R.id.text_geek_mode_big);
                pinyinLengthSeekBar = (SeekBar) pinyinLengthLayout.findViewById(R.id.seekbar_geek_mode);    
                pinyinLengthIcon = (ImageView) pinyinLengthLayout.findViewById(R.id.img_geek_seekbar_list_icon);
                pinyinLengthInfo = (TextView) pinyinLengthLayout.findViewById(R.id.text_seekbar_information);            
                break;
            }
            case MODE_KEYBOARD: {
                keyboardRegionLayout = (LinearLayout) this.findViewById(R.id.lin_geek_mode_keyboard_region_settings);

                hideLeftVertItem = (SettingsItemView)this.findViewById(R.id.rel_geek_mode_hide_left_vert_candidate);
                hide0KeyItem = (SettingsItemView)this.findViewById(R.id.rel_geek_mode_hide_0_key);
                hide26KeyItem = (SettingsItemView)this.findViewById(R.id.rel_geek_mode_hide_26_key_fast_symbol);
                hide9KeyItem = (SettingsItemView)this.findViewById(R.id.rel_geek_mode_hide_9_key_fast_symbol);
                yzyjItem = (SettingsItemView)this.findViewById(R.id.rel_geek_mode_yzyj_function);

                letterCapitalLayout = (LinearLayout) this.findViewById(R.id.lin_geek_mode_key_letter_captial_setting);
                // The double-choice rows (letter case, Chinese font, English font and emoji style)
                // share another child layout with a title, an icon and left and right checkbox
                // areas. That is why each piece is looked up inside its own row.
                letterCapitalTitle = (TextView) letterCapitalLayout.findViewById(R.id.text_geek_mode_double_choose_title);
                letterCapitalIcon = (ImageView) letterCapitalLayout.findViewById(R.id.img_geek_mode_double_choose_icon);
                letterLeftCheckLayout = (LinearLayout) letterCapitalLayout.findViewById(R.id.lin_geek_mode_left_checkbox);
                letterLeftText = (TextView) letterCapitalLayout.findViewById(R.id.text_geek_mode_double_choose_left);
                letterLeftCheck = (CheckBox) letterCapitalLayout.findViewById(R.id.checkBox_geek_mode_double_choose_left);
                letterRightCheckLayout = (LinearLayout) letterCapitalLayout.findViewById(R.id.lin_geek_mode_right_checkbox);
                letterRightText = (TextView) letterCapitalLayout.findViewById(R.id.text_geek_mode_double_choose_right);
                letterRightCheck = (CheckBox) letterCapitalLayout.findViewById(R.id.checkBox_geek_mode_double_choose_right);

                systemFontCnLayout = (LinearLayout) this.findViewById(R.id.lin_geek_mode_use_system_font_cn);
                systemFontCnTitle = (TextView) systemFontCnLayout.findViewById(R.id.text_geek_mode_double_choose_title);
                systemFontCnIcon = (ImageView) systemFontCnLayout.findViewById(R.id.img_geek_mode_double_choose_icon);
                systemFontCnLeftLayout = (LinearLayout) systemFontCnLayout.findViewById(R.id.lin_geek_mode_left_checkbox);
                systemFontCnLeftText = (TextView) systemFontCnLayout.findViewById(R.id.text_geek_mode_double_choose_left);
                systemFontCnLeftCheck = (CheckBox) systemFontCnLayout.findViewById(R.id.checkBox_geek_mode_double_choose_left);
                systemFontCnRightLayout = (LinearLayout) systemFontCnLayout.findViewById(R.id.lin_geek_mode_right_checkbox);
                systemFontCnRightText = (TextView) systemFontCnLayout.findViewById(R.id.text_geek_mode_double_choose_right);
                systemFontCnRightCheck = (CheckBox) systemFontCnLayout.findViewById(R.id.checkBox_geek_mode_double_choose_right);

                systemFontEnLayout = (LinearLayout) this.findViewById(R.id.lin_geek_mode_use_system_font_en);
                systemFontEnTitle = (TextView) systemFontEnLayout.findViewById(R.id.text_geek_mode_double_choose_title);
                systemFontEnIcon = (ImageView) systemFontEnLayout.findViewById(R.id.img_geek_mode_double_choose_icon);
                systemFontEnLeftLayout = (LinearLayout) systemFontEnLayout.findViewById(R.id.lin_geek_mode_left_checkbox);
                systemFontEnLeftText = (TextView) systemFontEnLayout.findViewById(R.id.text_geek_mode_double_choose_left);
                systemFontEnLeftCheck = (CheckBox) systemFontEnLayout.findViewById(R.id.checkBox_geek_mode_double_choose_left);
                systemFontEnRightLayout = (LinearLayout) systemFontEnLayout.findViewById(R.id.lin_geek_mode_right_checkbox);
                systemFontEnRightText = (TextView) systemFontEnLayout.findViewById(R.id.text_geek_mode_double_choose_right);
                systemFontEnRightCheck = (CheckBox) systemFontEnLayout.findViewById(R.id.checkBox_geek_mode_double_choose_right);
                

                fontSizeLayout = (RelativeLayout) this.findViewById(R.id.rel_geek_mode_adjust_font_size);
                fontSizeTitle = (TextView) fontSizeLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
                fontSizeSmall = (TextView) fontSizeLayout.findViewById(R.id.text_geek_mode_small);
                fontSizeBig = (TextView) fontSizeLayout.findViewById(R.id.text_geek_mode_big);
                fontSizeInfo = (TextView)fontSizeLayout.findViewById(R.id.text_seekbar_information);
                fontSizeInfoLayout = (LinearLayout) fontSizeLayout.findViewById(R.id.lin_geek_mode_seekbar_information);
                fontSizeSeekBar = (SeekBar) fontSizeLayout.findViewById(R.id.seekbar_geek_mode);

                fontSizeIcon = (ImageView) fontSizeLayout.findViewById(R.id.img_geek_seekbar_list_icon);

                emojiStyleLayout = (LinearLayout) this.findViewById(R.id.lin_geek_mode_emoji_display_style);
                emojiStyleTitle = (TextView) emojiStyleLayout.findViewById(R.id.text_geek_mode_double_choose_title);
                emojiStyleIcon = (ImageView) emojiStyleLayout.findViewById(R.id.img_geek_mode_double_choose_icon);
                emojiStyleLeftLayout = (LinearLayout) emojiStyleLayout.findViewById(R.id.lin_geek_mode_left_checkbox);
                emojiStyleLeftText = (TextView) emojiStyleLayout.findViewById(R.id.text_geek_mode_double_choose_left);
                emojiStyleLeftCheck = (CheckBox) emojiStyleLayout.findViewById(R.id.checkBox_geek_mode_double_choose_left);
                emojiStyleRightLayout = (LinearLayout) emojiStyleLayout.findViewById(R.id.lin_geek_mode_right_checkbox);
                emojiStyleRightText = (TextView) emojiStyleLayout.findViewById(R.id.text_geek_mode_double_choose_right);
                emojiStyleRightCheck = (CheckBox) emojiStyleLayout.findViewById(R.id.checkBox_geek_mode_double_choose_right);
                emojiLeftImage = (TextView) emojiStyleLayout.findViewById(R.id.img_geek_emoji_left);
                emojiRightText = (TextView) emojiStyleLayout.findViewById(R.id.text_geek_emoji_right);
                emojiDividerView = this.findViewById(R.id.view_emoji_devison_line);

                emojiSizeLayout = (RelativeLayout) this.findViewById(R.id.rel_geek_mode_emoji_size_adjust);
                emojiSizeTitle = (TextView) emojiSizeLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
                emojiSizeSmall = (TextView) emojiSizeLayout.findViewById(R.id.text_geek_mode_small);
                emojiSizeBig = (TextView) emojiSizeLayout.findViewById(R.id.text_geek_mode_big);
                emojiSizeIcon = (ImageView) emojiSizeLayout.findViewById(R.id.img_geek_seekbar_list_icon);
                emojiSizeSeekBar = (SeekBar) emojiSizeLayout.findViewById(R.id.seekbar_geek_mode);

                emojiSizeDivider = this.findViewById(R.id.view_emoji_size_adjust_devison_line);

                break;
            }
            case MODE_CANDIDATE: {
                candidateRegionLayout = (LinearLayout) this.findViewById(R.id.lin_geek_mode_candidate_region_settings);
                doubleRowLayout = (RelativeLayout) this.findViewById(R.id.rel_double_row_candidate);
                doubleRowTitleLayout = (RelativeLayout) this.findViewById(R.id.rel_double_row_candidate_title);
                doubleRowCheck = (CheckBox) this.findViewById(R.id.checkBox_double_row_candidate);
                
                doubleCandidateFixedCheck  = (CheckBox) this.findViewById(R.id.checkBox_geek_mode_double_candidate_fixed_mode);
                doubleCandidateFloatingCheck = (CheckBox) this.findViewById(R.id.checkBox_geek_mode_double_candidate_floating_mode);
                doubleCandidateFixedLayout = (LinearLayout) this.findViewById(R.id.lin_geek_mode_double_candidate_fixed_mode);
                doubleCandidateFloatingLayout = (LinearLayout) this.findViewById(R.id.lin_geek_mode_double_candidate_floating_mode);
                doubleCandidateLeftText = (TextView) this.findViewById(R.id.text_geek_mode_double_candidate_left);
                doubleCandidateRightText = (TextView) this.findViewById(R.id.text_geek_mode_double_candidate_right);

                asoPunctuationItem = (SettingsItemView)this.findViewById(R.id.rel_geek_mode_aso_and_auto_pun_display);
                asoPunctuationDivider = this.findViewById(R.id.view_auto_pan_divison_line);

                displayEmojiItem = (SettingsItemView)this.findViewById(R.id.rel_geek_mode_display_emoji_candidate);
                displayEmojiWordItem = (SettingsItemView)this.findViewById(R.id.rel_geek_mode_display_emoji_word_candidate);
                displayEmojiWordDivider = this.findViewById(R.id.divider_line_display_emoji_word_candidate);
                // The emoji word candidate row and its divider start hidden. setupModeItems still
                // sets its check state and listener.
                displayEmojiWordItem.setVisibility(View.GONE);
                displayEmojiWordDivider.setVisibility(View.GONE);

                associationSymbolItem = (SettingsItemView)this.findViewById(R.id.rel_geek_mode_show_association_symbol);
                gifAssociationItem = (SettingsItemView)this.findViewById(R.id.rel_display_gif_association_candidate);
                break;
            }
            case MODE_ANIMATION: {
                animationRegionLayout = (LinearLayout) this.findViewById(R.id.lin_geek_mode_animation_region_settings);
                starRotateSpeedLayout = (RelativeLayout) this.findViewById(R.id.rel_geek_mode_star_rotate_speed_adjust);
                starRotateSpeedTitle = (TextView) starRotateSpeedLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
                starRotateSpeedSmall = (TextView) starRotateSpeedLayout.findViewById(R.id.text_geek_mode_small);
                starRotateSpeedBig = (TextView) starRotateSpeedLayout.findViewById(R.id.text_geek_mode_big);
                starRotateSpeedSeekBar = (SeekBar) starRotateSpeedLayout.findViewById(R.id.seekbar_geek_mode);
                starRotateSpeedIcon = (ImageView) starRotateSpeedLayout.findViewById(R.id.img_geek_seekbar_list_icon);
                starRotateSpeedInfoLayout  = (LinearLayout) starRotateSpeedLayout.findViewById(R.id.lin_geek_mode_seekbar_information);
                starRotateSpeedInfo = (TextView) starRotateSpeedLayout.findViewById(R.id.text_seekbar_information);

                starMaxNumLayout = (RelativeLayout) this.findViewById(R.id.rel_geek_mode_star_max_num_adjust);
                starMaxNumTitle = (TextView) starMaxNumLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
                starMaxNumSmall = (TextView) starMaxNumLayout.findViewById(R.id.text_geek_mode_small);
                starMaxNumBig = (TextView) starMaxNumLayout.findViewById(R.id.text_geek_mode_big);
                starMaxNumIcon= (ImageView) starMaxNumLayout.findViewById(R.id.img_geek_seekbar_list_icon);
                starMaxNumSeekBar = (SeekBar) starMaxNumLayout.findViewById(R.id.seekbar_geek_mode);
                starMaxNumInfoLayout = (LinearLayout) starMaxNumLayout.findViewById(R.id.lin_geek_mode_seekbar_information);
                starMaxNumInfo= (TextView) starMaxNumLayout.findViewById(R.id.text_seekbar_information);

                starRotateAngleLayout = (RelativeLayout) this.findViewById(R.id.rel_geek_mode_star_rotate_angle_adjust);
                starRotateAngleTitle = (TextView) starRotateAngleLayout.findViewById(R.id.text_geek_mode_seekbar_item_title);
                starRotateAngleSmall = (TextView) starRotateAngleLayout.findViewById(R.id.text_geek_mode_small);
                starRotateAngleBig = (TextView) starRotateAngleLayout.findViewById(R.id.text_geek_mode_big);
                starRotateAngleIcon= (ImageView) starRotateAngleLayout.findViewById(R.id.img_geek_seekbar_list_icon);
                starRotateAngleSeekBar = (SeekBar) starRotateAngleLayout.findViewById(R.id.seekbar_geek_mode);
                
            }
            default:
                break;
        }
    }

    /**
     * Fills the views bound for currentMode with labels, icons and starting values from
     * GeekActivity.GeekModeConfig, and attaches listeners. It must run after bindViews for the
     * same mode, because each case dereferences only the views that the matching case of bindViews
     * found. Every seek bar follows one pattern: set the max, convert the stored value to a
     * progress, then call setDefaultProgress when the value equals that control's default and
     * setNormalProgress otherwise.
     */
    final void setupModeItems() {
        switch(currentMode) {
            case MODE_NIGHT_CLOUD: {
                generalSettingsLayout.setVisibility(View.VISIBLE);
                nightBlackTitle.setText(resources.getString(R.string.geek_mode_night_mode_black_adjust));
                nightBlackSmall.setText(resources.getString(R.string.geek_mode_dark));
                nightBlackBig.setText(resources.getString(R.string.geek_mode_bright));
                nightBlackIcon.setImageResource(R.drawable.img_geek_night_mode_icon);
                // The left and right end labels of each seek-bar row get listeners tied to that
                // bar; see bindLabelClicks.
                bindLabelClicks(nightBlackSmall, nightBlackBig, nightBlackSeekBar);
                // Night black level uses a 0..80 bar with the stored value as the progress. 40 is
                // the position shown with default styling.
                nightBlackSeekBar.setMax(80);
                int nightBlackProgress = GeekActivity.GeekModeConfig.getNightModeBlackLevel();
                if (nightBlackProgress == 40) {
                    seekBarStyler.setDefaultProgress(nightBlackSeekBar, nightBlackProgress);
                } else {
                    seekBarStyler.setNormalProgress(nightBlackSeekBar, nightBlackProgress);
                }
                nightBlackSeekBar.setOnSeekBarChangeListener(new GeekVolumeSeekBarListener(this));

                emojiLoadLayout.setOnClickListener(new GeekResetSettingsListener(this));

                
                // The cloud expansion switch starts from the stored flag. The same value also
                // becomes the snapshot for applyChangedFlags.
                cloudExpEnabled = GeekActivity.GeekModeConfig.isCloudExpEnabled();
                cloudExpItem.setChecked(cloudExpEnabled);
                cloudExpItem.setOnClickListener(new GeekModeSwitchClickListener(this));

                cloudSpeedTitle.setText(resources.getString(R.string.geek_mode_cloud_trigger_speed));
                cloudSpeedSmall.setText(resources.getString(R.string.geek_mode_pen_up_time_long));
                cloudSpeedBig.setText(resources.getString(R.string.geek_mode_pen_up_time_short));
                cloudSpeedInfo.setText(resources.getString(R.string.geek_mode_cloud_trigger_speed_info));
                cloudSpeedIcon.setImageResource(R.drawable.img_geek_cloud_exp);
                bindLabelClicks(cloudSpeedSmall, cloudSpeedBig, cloudSpeedSeekBar);
                // Worked mapping: a stored speed of 300 becomes 200 after the offset, 200 / 50 =
                // 4, and 28 - 4 = 24 is the progress, drawn with default styling. Integer division
                // drops the remainder, so a stored 325 also lands at 24. A higher stored speed
                // gives a lower progress.
                cloudTriggerSpeed = GeekActivity.GeekModeConfig.getCloudTriggerSpeed(); 
                cloudTriggerSpeed = cloudTriggerSpeed - 100;
                cloudSpeedSeekBar.setMax(CLOUD_SPEED_MAX);
                int cloudProgress = (CLOUD_SPEED_MAX - cloudTriggerSpeed / cloudTriggerStep);
                // The default check uses the offset value, so it matches only a stored speed of
                // exactly 300.
                if(cloudTriggerSpeed==200){
                	seekBarStyler.setDefaultProgress(cloudSpeedSeekBar, cloudProgress);
                }
                else{
                	seekBarStyler.setNormalProgress(cloudSpeedSeekBar, cloudProgress);
                }
                
                cloudSpeedSeekBar.setOnSeekBarChangeListener(new GeekModeLengthSeekBarListener(this));

                pinyinLengthTitle.setText(resources.getString(R.string.geek_mode_cloud_trigger_pinyin_length));
                pinyinLengthSmall.setText(resources.getString(R.string.geek_mode_cloud_trigger_pinyin_short));
                pinyinLengthBig.setText(resources.getString(R.string.geek_mode_cloud_trigger_pinyin_long));
                pinyinLengthInfo.setText(resources.getString(R.string.geek_mode_cloud_trigger_pinyin_length_info));
                pinyinLengthIcon.setImageResource(R.drawable.img_geek_cloud_exp);
                bindLabelClicks(pinyinLengthSmall, pinyinLengthBig, pinyinLengthSeekBar);
                // Pinyin length progress is length - 2 on a 0..10 bar, so lengths 2 to 12 fit. The
                // default length 4 sits at progress 2.
                pinyinLengthSeekBar.setMax(10);
                cloudPinyinLength = GeekActivity.GeekModeConfig.getCloudPinyinLength();                
                int defaultCloudPinyinLength = 4;
                int pinyinLengthProg=cloudPinyinLength - 2;
                if (cloudPinyinLength == defaultCloudPinyinLength) {                       
                    seekBarStyler.setDefaultProgress(pinyinLengthSeekBar, pinyinLengthProg);
                }
                else{
                	seekBarStyler.setNormalProgress(pinyinLengthSeekBar, pinyinLengthProg);
                }
                pinyinLengthSeekBar.setOnSeekBarChangeListener(new GeekModeSpaceSeekBarListener(this));
                break;
            }
            case MODE_KEYBOARD: {
                keyboardRegionLayout.setVisibility(View.VISIBLE);
                
                systemFontCnIcon.setImageResource(R.drawable.img_geek_font_cn_icon);
                systemFontCnTitle.setText(resources.getString(R.string.geek_mode_keyboard_word_system_font_cn));
                systemFontCnLeftText.setText(resources.getString(R.string.geek_mode_custom_font));
                systemFontCnRightText.setText(resources.getString(R.string.geek_mode_system_font));
                systemFontCn = GeekActivity.GeekModeConfig.isSystemFontCn();
                // Each font pair shows the stored boolean on the right box and its negation on the
                // left box, so exactly one of the two starts checked.
                systemFontCnLeftCheck.setChecked(!systemFontCn);
                systemFontCnLeftLayout.setClickable(true);
                // The left and right areas each get a separate listener class instead of one
                // shared handler.
                systemFontCnLeftLayout.setOnClickListener(new GeekModeFirstToggleListener(this));
                systemFontCnRightCheck.setChecked(systemFontCn);
                systemFontCnRightLayout.setClickable(true);
                systemFontCnRightLayout.setOnClickListener(new GeekModeSecondToggleListener(this));

                systemFontEnIcon.setImageResource(R.drawable.img_geek_font_en_icon);
                systemFontEnTitle.setText(resources.getString(R.string.geek_mode_keyboard_word_system_font_en));
                systemFontEnLeftText.setText(resources.getString(R.string.geek_mode_custom_font));
                systemFontEnRightText.setText(resources.getString(R.string.geek_mode_system_font));
                systemFontEn = GeekActivity.GeekModeConfig.isSystemFontEn();
                systemFontEnLeftCheck.setChecked(!systemFontEn);
                systemFontEnLeftLayout.setOnClickListener(new GeekModeThirdToggleListener(this));
                systemFontEnRightCheck.setChecked(systemFontEn);
                systemFontEnRightLayout.setOnClickListener(new GeekAutoToggleListener(this));

                // Each hide switch and the yzyj switch follow the same pattern: read the stored
                // flag, set the item's check state, keep the value as the snapshot and attach its
                // own listener.
                hideLeftVertCandidate = GeekActivity.GeekModeConfig.isHideLeftVertCandidate();
                hideLeftVertItem.setChecked(hideLeftVertCandidate);
                hideLeftVertItem.setOnClickListener(new HideLeftVertToggleListener(this));

                hide0Key = GeekActivity.GeekModeConfig.isHide0Key();
                hide0KeyItem.setChecked(hide0Key);
                hide0KeyItem.setOnClickListener(new Hide0KeyToggleListener(this));

                hide26KeyFastSymbol = GeekActivity.GeekModeConfig.isHide26KeyFastSymbol();
                hide26KeyItem.setChecked(hide26KeyFastSymbol);
                hide26KeyItem.setOnClickListener(new Hide26KeyToggleListener(this));

                hide9KeyFastSymbol = GeekActivity.GeekModeConfig.isHide9KeyFastSymbol();
                hide9KeyItem.setChecked(hide9KeyFastSymbol);
                hide9KeyItem.setOnClickListener(new Hide9KeyToggleListener(this));

                yzyjAsClear = GeekActivity.GeekModeConfig.isYzyjFunctionEnabled();
                yzyjItem.setChecked(yzyjAsClear);
                yzyjItem.setOnClickListener(new YzyjAsClearToggleListener(this));


                letterCapitalIcon.setImageResource(R.drawable.img_geek_key_letter_capital_icon);
                letterCapitalTitle.setText(resources.getString(R.string.geek_mode_piyin_key_word_size_adjust));
                letterLeftText.setText(resources.getString(R.string.geek_mode_lowercase_font));
                letterRightText.setText(resources.getString(R.string.geek_mode_uppercase_font));
                // Letter case uses the same pair layout: the right box is the stored capital flag
                // and the left box its negation.
                keyLetterCaps = GeekActivity.GeekModeConfig.isKeyLetterCapital();
                letterLeftCheck.setChecked(!keyLetterCaps);
                letterLeftCheckLayout.setClickable(true);
                letterLeftCheckLayout.setOnClickListener(new GeekPairToggleListener(this));
                letterRightCheck.setChecked(keyLetterCaps);
                letterRightCheckLayout.setClickable(true);
                letterRightCheckLayout.setOnClickListener(new GeekPairToggleReverseListener(this));

                fontSizeTitle.setText(resources.getString(R.string.geek_mode_regulate_keyboard_word_size));
                fontSizeSmall.setText(resources.getString(R.string.geek_mode_small));
                fontSizeBig.setText(resources.getString(R.string.geek_mode_big));
                fontSizeIcon.setImageResource(R.drawable.img_geek_font_size_icon);
                
                // When KeyboardTheme.isFlagged is false, the font size row is usable: the info
                // line is hidden, the row is set to 90dp high, and the bar maps sizes 12 to 26
                // onto progress 0 to 14 (size - 12), with 20 (progress 8) as the default. When the
                // flag is set, the row is disabled, the bar gets the disabled style and the info
                // text is shown instead.
                if (!KeyboardTheme.isFlagged) {
                	if(fontSizeInfoLayout != null){
                		fontSizeInfoLayout.setVisibility(View.GONE);
                	}               	
                	LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)fontSizeLayout.getLayoutParams();
                	para.height = UiUtils.dpToPixels(90.0F);
                	fontSizeLayout.setLayoutParams(para);
                    setFontSizeEnabled(true);
                    bindLabelClicks(fontSizeSmall, fontSizeBig, fontSizeSeekBar);
                    fontSizeSeekBar.setMax(14);
                    keyboardFontSize = GeekActivity.GeekModeConfig.getKeyboardFontSize();
                    int keyFontSize = keyboardFontSize - 12;
                    // Reads the config again instead of using keyboardFontSize. Both hold the same
                    // value at this point.
                    if (GeekActivity.GeekModeConfig.getKeyboardFontSize() == 20) {
                        seekBarStyler.setDefaultProgress(fontSizeSeekBar, keyFontSize);
                    } else {
                        seekBarStyler.setNormalProgress(fontSizeSeekBar, keyFontSize);
                    }
                    fontSizeSeekBar.setOnSeekBarChangeListener(new GeekSeekBarListener(this));
                } else {
                    setFontSizeEnabled(false);
                    if (fontSizeSeekBar != null) {
                        seekBarStyler.applyDisabledStyle(fontSizeSeekBar);
                    }
                    if(fontSizeInfoLayout !=null){
                    	fontSizeInfoLayout.setVisibility(View.VISIBLE);
                    }		
                    if(fontSizeInfo != null){
                    	fontSizeInfo.setVisibility(View.VISIBLE);
                    	fontSizeInfo.setText(resources.getString(R.string.geek_mode_keyboard_word_size_invalid_in_custom_theme));
                    }
                }
                // Read before the package check, so the snapshot keeps the stored style even when
                // the branch below writes a new display style.
                emojiStyleSystem = GeekActivity.GeekModeConfig.getEmojiDisplayStyle();
                // Without an emoji package, the style row and its divider are hidden and
                // AppSettings.setDisplayStyle(true) is written.
                if (EmojiManager.isEmojiPackageAvailable() == false) {
                    emojiStyleLayout.setVisibility(View.GONE);
                    emojiDividerView.setVisibility(View.GONE);
                    AppSettings.setDisplayStyle(true);
                } else {
                    emojiStyleTitle.setText(resources.getString(R.string.geek_mode_emoji_display_style_title));
                    emojiStyleIcon.setImageResource(R.drawable.img_geek_mode_emoji_icon);
                    emojiStyleLeftText.setText(resources.getString(R.string.geek_mode_emoji_display_style_classic));
                    emojiStyleRightText.setText(resources.getString(R.string.geek_mode_emoji_display_style_system));
                    Drawable drawable = resources.getDrawable(R.drawable.emoji_001_1f604_705);
                    // Clears any color filter on the sample drawable, and later on the right
                    // sample's paint, so both samples draw without a tint.
                    drawable.clearColorFilter();
                    emojiLeftImage.setBackgroundDrawable(drawable);
                    emojiLeftImage.setVisibility(View.VISIBLE);
                    emojiRightText.setVisibility(View.VISIBLE);
                    emojiRightText.getPaint().setColorFilter(null);
                    emojiRightText.setText(EmojiManager.emojiSamples[0]);
                    // Here the left box shows emojiStyleSystem itself and the right box its
                    // negation, the reverse of the other pair rows.
                    emojiStyleLeftCheck.setChecked(emojiStyleSystem);
                    emojiStyleRightCheck.setChecked(emojiStyleSystem == true ? false : true);
                }
                // These listeners are attached even when the row was hidden above.
                emojiStyleLeftLayout.setOnClickListener(new DisplayStyleToggleListener(this));
                emojiStyleRightLayout.setOnClickListener(new GeekEmojiStyleToggleListener(this));
                
                emojiSizeTitle.setText(resources.getString(R.string.geek_mode_emoji_size_adjust));
                emojiSizeSmall.setText(resources.getString(R.string.geek_mode_small));
                emojiSizeBig.setText(resources.getString(R.string.geek_mode_big));
                emojiSizeIcon.setImageResource(R.drawable.img_geek_mode_emoji_icon);
                bindLabelClicks(emojiSizeSmall, emojiSizeBig, emojiSizeSeekBar);
                // Emoji size uses the stored value as the progress on a 0..4 bar, because the
                // offset constant is 0. 2 is the default position.
                emojiSizeSeekBar.setMax(4);
                emojiSizeValue = GeekActivity.GeekModeConfig.getEmojiSize();
                int emojiProg=emojiSizeValue + DEFAULT_OFFSET_ZERO;
                if (emojiProg == 2) {
                    seekBarStyler.setDefaultProgress(emojiSizeSeekBar, emojiProg);
                } else {
                    seekBarStyler.setNormalProgress(emojiSizeSeekBar, emojiProg);
                }
                emojiSizeSeekBar.setOnSeekBarChangeListener(new EmojiSizeSeekBarListener(this));
                break;
            }
            case MODE_CANDIDATE: {
                candidateRegionLayout.setVisibility(View.VISIBLE);
                // The double-row flag both checks its box and decides, through
                // setCandidateEnabled, whether the fixed and floating choices can be used.
                doubleRowCandidate = GeekActivity.GeekModeConfig.isDoubleRowCandidate();
                doubleRowCheck.setChecked(doubleRowCandidate);
                setCandidateEnabled(doubleRowCandidate);
                doubleRowTitleLayout.setOnClickListener(new DoubleRowToggleListener(this));

                doubleCandidateFixed = GeekActivity.GeekModeConfig.isDoubleCandidateFixed();
                doubleCandidateFixedCheck.setChecked(doubleCandidateFixed);
                // Floating always starts as the opposite of fixed, so exactly one of the two is
                // checked.
                doubleCandidateFloatingCheck.setChecked(doubleCandidateFixed == true ? false : true);

                doubleCandidateFixedLayout.setOnClickListener(new DoubleCandidateFixedToggleListener(this));
                doubleCandidateFloatingLayout.setOnClickListener(new DoubleCandidateFixedPairToggleListener(this));

                asoAutoPunctuation = GeekActivity.GeekModeConfig.isAsoAutoPunctuation();
                asoPunctuationItem.setChecked(asoAutoPunctuation);
                // The auto-punctuation row gets its state and listener but stays hidden together
                // with its divider.
                asoPunctuationItem.setVisibility(View.GONE);
                asoPunctuationDivider.setVisibility(View.GONE);
                asoPunctuationItem.setOnClickListener(new AsoPunctuationToggleListener(this));

                // Emoji, emoji word, association symbol and GIF association switches each load
                // their stored flag, set the check state, keep the snapshot value and attach their
                // own listener.
                emojiCandidateShown = GeekActivity.GeekModeConfig.isEmojiCandidateShown();
                displayEmojiItem.setChecked(emojiCandidateShown);
                displayEmojiItem.setOnClickListener(new EmojiCandidateToggleListener(this));

                emojiWordCandidateShown = GeekActivity.GeekModeConfig.isEmojiWordCandidateShown();
                displayEmojiWordItem.setChecked(emojiWordCandidateShown);
                displayEmojiWordItem.setOnClickListener(new EmojiWordCandidateToggleListener(this));

                associationSymbolShown = GeekActivity.GeekModeConfig.isAssociationSymbolShown();
                associationSymbolItem.setChecked(associationSymbolShown);
                associationSymbolItem.setOnClickListener(new AssociationSymbolToggleListener(this));

                gifAssociationShown = GeekActivity.GeekModeConfig.isGifAssociationShown();
                gifAssociationItem.setChecked(gifAssociationShown);
                gifAssociationItem.setOnClickListener(new GifAssociationToggleListener(this));
                break;              	
            }
            case MODE_ANIMATION: {
                animationRegionLayout.setVisibility(View.VISIBLE);
                starRotateSpeedTitle.setText(resources.getString(R.string.geek_mode_star_rotate_speed_adjust));
                // Star rotation speed uses a 0..5 bar with the stored value as the progress and 2
                // as the default. The end labels are literal digits, not string resources.
                starRotateSpeedSmall.setText("0");              
                starRotateSpeedBig.setText("5");            
                starRotateSpeedIcon.setImageResource(R.drawable.img_geek_animation_rotate_speed_icon);
                starRotateSpeedInfo.setText(resources.getString(R.string.geek_mode_star_rotate_speed_adjust_summary));
                bindLabelClicks(starRotateSpeedSmall, starRotateSpeedBig, starRotateSpeedSeekBar);
                starRotateSpeedSeekBar.setMax(5);
                starRotateSpeed = GeekActivity.GeekModeConfig.getStarRotateSpeed();
                int defaultSpeedScale = 2;
                int speedPrg= starRotateSpeed + DEFAULT_OFFSET_ZERO;
                if (speedPrg== defaultSpeedScale) {
                    seekBarStyler.setDefaultProgress(starRotateSpeedSeekBar, speedPrg);
                } else {
                    seekBarStyler.setNormalProgress(starRotateSpeedSeekBar, speedPrg);
                }
                starRotateSpeedSeekBar.setOnSeekBarChangeListener(new StarRotateSpeedSeekBarListener(this));

                starMaxNumTitle.setText(resources.getString(R.string.geek_mode_star_max_num_adjust));
                starMaxNumSmall.setText("0");             
                starMaxNumBig.setText("5");           
                starMaxNumIcon.setImageResource(R.drawable.img_geek_animation_max_num_icon);
                starMaxNumInfo.setText(resources.getString(R.string.geek_mode_star_max_num_adjust_summary));
                bindLabelClicks(starMaxNumSmall, starMaxNumBig, starMaxNumSeekBar);
                starMaxNumSeekBar.setMax(5);
                starMaxNum = GeekActivity.GeekModeConfig.getStarMaxNum();
                // Maximum star count uses the same 0..5 range, with its default position at 3.
                int defaultStar= 3;                      
                int starPrg= starMaxNum + DEFAULT_OFFSET_ZERO;
                if (starPrg== defaultStar) {
                    seekBarStyler.setDefaultProgress(starMaxNumSeekBar, starPrg);
                } else {
                    seekBarStyler.setNormalProgress(starMaxNumSeekBar, starPrg);
                }
                starMaxNumSeekBar.setOnSeekBarChangeListener(new StarMaxNumSeekBarListener(this));

                starRotateAngleTitle.setText(resources.getString(R.string.geek_mode_star_rotate_angle_adjust));             
                starRotateAngleSmall.setText("0");              
                starRotateAngleBig.setText("350");             
                starRotateAngleIcon.setImageResource(R.drawable.img_geek_animation_rotate_angle_icon);
                // Gives the right end label a layout weight of 1.8 in its LinearLayout parent,
                // which raises its share of that row's space.
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)starRotateAngleBig.getLayoutParams();
                para.weight = 1.8f;
                starRotateAngleBig.setLayoutParams(para);
                bindLabelClicks(starRotateAngleSmall, starRotateAngleBig, starRotateAngleSeekBar);
                starRotateAngleSeekBar.setMax(35);
                starRotateAngle = GeekActivity.GeekModeConfig.getStarRotateAngle();

                int defaultRadian = 34;
                // Angle progress is the stored angle / 10 on a 0..35 bar, which covers 0 to 350
                // degrees in steps of 10. For example, 345 / 10 = 34, the default position; any
                // stored angle from 340 to 349 lands there too.
                int angPrg=(starRotateAngle + DEFAULT_OFFSET_ZERO)/10;
                if (angPrg== defaultRadian) {
                    seekBarStyler.setDefaultProgress(starRotateAngleSeekBar, angPrg);
                } else {
                    seekBarStyler.setNormalProgress(starRotateAngleSeekBar, angPrg);
                }
                starRotateAngleSeekBar.setOnSeekBarChangeListener(new StarRotateAngleSeekBarListener(this));
            }
            default:
                break;
        }
    }

    /**
     * Enables or greys out the fixed/floating pair: both layouts and both checkboxes follow the
     * flag, and the two labels switch between the colors loaded in bindViews. It is valid only on
     * the candidate screen, where these views were bound; on other screens they are null.
     */
    void setCandidateEnabled(boolean candidateEnabled) {
        doubleCandidateFixedLayout.setEnabled(candidateEnabled);
        doubleCandidateFloatingLayout.setEnabled(candidateEnabled);
        doubleCandidateFixedCheck.setEnabled(candidateEnabled);
        doubleCandidateFloatingCheck.setEnabled(candidateEnabled);
        if(candidateEnabled){
        	doubleCandidateLeftText.setTextColor(enabledTextColor);
        	doubleCandidateRightText.setTextColor(enabledTextColor);
        }else{
        	doubleCandidateLeftText .setTextColor(disabledTextColor);
        	doubleCandidateRightText.setTextColor(disabledTextColor);
        }
    }

    // Enables or disables the keyboard font size adjustment views.
    private void setFontSizeEnabled(boolean fontSizeEnabled) {
    	// Each view is null-checked, so the method does nothing for views that were never bound.
    	if(fontSizeTitle != null){
    		fontSizeTitle.setEnabled(fontSizeEnabled);
    	}
    	if(fontSizeSmall != null){
    		fontSizeSmall.setEnabled(fontSizeEnabled);         
    	}
    	if(fontSizeBig != null){
    		fontSizeBig.setEnabled(fontSizeEnabled);          
    	}
    	if(fontSizeSeekBar != null){
    		fontSizeSeekBar.setEnabled(fontSizeEnabled);        
    	}
    	if(fontSizeIcon != null){
    		fontSizeIcon.setEnabled(fontSizeEnabled);           
    	}
    	if(fontSizeInfo != null){
    		fontSizeInfo.setEnabled(fontSizeEnabled);
    	}
    }

    /**
     * Attaches a GeekSeekBarResetListener to the left label and a GeekSeekBarMaxListener to the
     * right label. Each listener holds this activity and the given seek bar.
     */
    private void bindLabelClicks(TextView texLeftLabel,TextView textRightLabel,SeekBar seekBar){
    	texLeftLabel.setOnClickListener(new GeekSeekBarResetListener(this,seekBar));
    	textRightLabel.setOnClickListener(new GeekSeekBarMaxListener(this,seekBar));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the Back key and still passes the event on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Dismisses the styler's popup first. Then applyModeFlags raises the region flag for the
        // shown screen, before the base class handles the change.
        seekBarStyler.dismissPopup();
        configurationChanged = false;

        // Unlike applyChangedFlags, this raises the flag without comparing any values.
        applyModeFlags();

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the region change flag when a geek-mode config value differs
     * from the snapshot taken on resume.
     */
    private void applyChangedFlags() {
        // Each case compares the snapshot fields with the live config for its screen and raises
        // one region flag when any of them differ. The night/cloud case raises the candidate
        // region flag. When currentMode is -1 or 0, no case runs.
        switch (currentMode) {
            case MODE_NIGHT_CLOUD: {
                // The speed is compared after the same minus-100 offset that was used when filling
                // cloudTriggerSpeed.
                if(cloudExpEnabled != GeekActivity.GeekModeConfig.isCloudExpEnabled() || //云扩展
                        cloudTriggerSpeed != (GeekActivity.GeekModeConfig.getCloudTriggerSpeed() - 100) ||//云扩展设定速度
                        cloudPinyinLength != GeekActivity.GeekModeConfig.getCloudPinyinLength() ||//云扩展默认拼音长度
                        emojiStyleSystem != GeekActivity.GeekModeConfig.getEmojiDisplayStyle()) {
                    AppSettings.setCandidateRegionChangeFlag(true);
                }
                break;
            }
            case MODE_KEYBOARD: {
                if(systemFontCn != GeekActivity.GeekModeConfig.isSystemFontCn() ||
                        systemFontEn != GeekActivity.GeekModeConfig.isSystemFontEn() ||
                        keyLetterCaps != GeekActivity.GeekModeConfig.isKeyLetterCapital() ||
                        hideLeftVertCandidate != GeekActivity.GeekModeConfig.isHideLeftVertCandidate() ||
                        hide0Key != GeekActivity.GeekModeConfig.isHide0Key() ||
                        hide26KeyFastSymbol != GeekActivity.GeekModeConfig.isHide26KeyFastSymbol() ||
                        hide9KeyFastSymbol != GeekActivity.GeekModeConfig.isHide9KeyFastSymbol() ||
                        keyboardFontSize != GeekActivity.GeekModeConfig.getKeyboardFontSize() ) {//按键字体设置
                    AppSettings.setKeyboardRegionChangeFlag(true);
                }
                break;
            }
            case MODE_CANDIDATE: {
                if(asoAutoPunctuation != GeekActivity.GeekModeConfig.isAsoAutoPunctuation() ||
                        doubleRowCandidate != GeekActivity.GeekModeConfig.isDoubleRowCandidate() ||
                        doubleCandidateFixed != GeekActivity.GeekModeConfig.isDoubleCandidateFixed() ||
                        emojiCandidateShown != GeekActivity.GeekModeConfig.isEmojiCandidateShown() ||
                        emojiWordCandidateShown != GeekActivity.GeekModeConfig.isEmojiWordCandidateShown() ||
                        associationSymbolShown != GeekActivity.GeekModeConfig.isAssociationSymbolShown() ||
                        gifAssociationShown != GeekActivity.GeekModeConfig.isGifAssociationShown()) {
                    AppSettings.setCandidateRegionChangeFlag(true);
                }
                break;
            }
            case MODE_ANIMATION: {
                if(starRotateSpeed != GeekActivity.GeekModeConfig.getStarRotateSpeed() ||
                        starMaxNum != GeekActivity.GeekModeConfig.getStarMaxNum() ||
                        starRotateAngle != GeekActivity.GeekModeConfig.getStarRotateAngle()) {
                    AppSettings.setAnimationRegionChangeFlag(true);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the change flag of the region shown by the current sub screen.
     */
    private void applyModeFlags() {
        // The night/cloud and candidate screens both raise the candidate region flag here.
        switch (currentMode) {
            case MODE_NIGHT_CLOUD : {
                AppSettings.setCandidateRegionChangeFlag(true);
                break;
            }
            case MODE_KEYBOARD : {
                AppSettings.setKeyboardRegionChangeFlag(true);
                break;
            }
            case MODE_CANDIDATE : {
                AppSettings.setCandidateRegionChangeFlag(true);
                break;
            }
            case MODE_ANIMATION : {
                AppSettings.setAnimationRegionChangeFlag(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Takes a snapshot of the current geek-mode config values of the sub screen,
     * so that changes can be detected when the screen is stopped.
     */
    private void snapshotModeState() {
        switch (currentMode) {
            case MODE_NIGHT_CLOUD : {
                cloudExpEnabled = GeekActivity.GeekModeConfig.isCloudExpEnabled();
                // Must use the same minus-100 offset as applyChangedFlags; otherwise an unchanged
                // speed would compare as different.
                cloudTriggerSpeed = (GeekActivity.GeekModeConfig.getCloudTriggerSpeed() - 100);
                cloudPinyinLength = GeekActivity.GeekModeConfig.getCloudPinyinLength();
                emojiStyleSystem = GeekActivity.GeekModeConfig.getEmojiDisplayStyle();
                break;
            }
            case MODE_KEYBOARD : {
                systemFontCn = GeekActivity.GeekModeConfig.isSystemFontCn();
                systemFontEn = GeekActivity.GeekModeConfig.isSystemFontEn();
                keyLetterCaps = GeekActivity.GeekModeConfig.isKeyLetterCapital();
                hideLeftVertCandidate = GeekActivity.GeekModeConfig.isHideLeftVertCandidate();
                hide0Key = GeekActivity.GeekModeConfig.isHide0Key();
                hide26KeyFastSymbol = GeekActivity.GeekModeConfig.isHide26KeyFastSymbol();
                hide9KeyFastSymbol = GeekActivity.GeekModeConfig.isHide9KeyFastSymbol();
                doubleRowCandidate = GeekActivity.GeekModeConfig.isDoubleRowCandidate();
                doubleCandidateFixed = GeekActivity.GeekModeConfig.isDoubleCandidateFixed();

                keyboardFontSize = GeekActivity.GeekModeConfig.getKeyboardFontSize();

                emojiStyleSystem = GeekActivity.GeekModeConfig.getEmojiDisplayStyle();
                emojiSizeValue = GeekActivity.GeekModeConfig.getEmojiSize();
                break;            	
            }
            case MODE_CANDIDATE : {
                asoAutoPunctuation = GeekActivity.GeekModeConfig.isAsoAutoPunctuation();
                emojiCandidateShown = GeekActivity.GeekModeConfig.isEmojiCandidateShown();
                emojiWordCandidateShown = GeekActivity.GeekModeConfig.isEmojiWordCandidateShown();
                associationSymbolShown = GeekActivity.GeekModeConfig.isAssociationSymbolShown();
                gifAssociationShown = GeekActivity.GeekModeConfig.isGifAssociationShown();
                break;
            }
            case MODE_ANIMATION : {
                starRotateSpeed = GeekActivity.GeekModeConfig.getStarRotateSpeed();
                starMaxNum = GeekActivity.GeekModeConfig.getStarMaxNum();
                starRotateAngle = GeekActivity.GeekModeConfig.getStarRotateAngle();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the change flag of the given region and, when settings changed,
     * requests a geek-mode preview.
     *
     * @param pos position of the sub screen
     */
    void markRegionChanged(int pos) {
        // Unlike applyModeFlags, the night/cloud screen here raises the general region flag, not
        // the candidate one.
        switch (pos) {
            case MODE_NIGHT_CLOUD : {
                AppSettings.setGeneralRegionChangeFlag(true);
                break;
            }
            case MODE_KEYBOARD : {
                AppSettings.setKeyboardRegionChangeFlag(true);
                break;
            }
            case MODE_CANDIDATE : {
                AppSettings.setCandidateRegionChangeFlag(true);
                break;
            }
            case MODE_ANIMATION : {
                AppSettings.setAnimationRegionChangeFlag(true);
            }
            default:
                break;
        }
        // The preview request is toggled, not set, and only while settingsChanged is true. The
        // region flag above is raised either way.
        if (settingsChanged) {
        	AppSettings.toggleGeekModePreviewRequest();
        }
    }

    /**
     * Static, so it clears the flag shared by all instances. onResume calls it on every resume.
     */
    public static void resetSettingsChanged() {
        settingsChanged = false;
    }

    @Override
    protected void onResume() {
        // Restores the mode that onStop replaced with -1, then clears the change flag and takes
        // the snapshot. Changes are therefore measured from the start of each visit.
        currentMode = initialMode;
        resetSettingsChanged();

        snapshotModeState();

        // Registered on generalSettingsLayout, which bindViews finds for every mode, so this line
        // works even when the mode is unknown. The listener is added again on each resume.
        generalSettingsLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        super.onResume();
    }

    @Override
    public void onStop() {
        // getSpecialMode() reports -1 from here on.
        currentMode = -1;
        // Night mode is put back to the value recorded in onCreate and the keyboard is refreshed,
        // so a night mode change made while on this screen does not outlast it. This requires
        // ChocolateIME.appContext to be set.
        if (AppSettings.isNightMode() != this.nightModeAtStart) {
            AppSettings.setNightMode(this.nightModeAtStart);
            ChocolateIME ime = (ChocolateIME)ChocolateIME.appContext;
            ime.getLatinIME().refreshKeyboard();
        }

        // When settings changed during the visit, the soft input is toggled through UiUtils with a
        // null Boolean. The flag is then cleared so a later stop does not repeat the toggle.
        if(settingsChanged) {
            UiUtils.toggleSoftInput(activityContext, (Boolean) null);
            settingsChanged = false;
        }

        applyChangedFlags();

        super.onStop();
    }

    /**
     * Returns the position of the sub screen being shown, or -1 once it is stopped.
     */
    public static int getSpecialMode() {
        return currentMode;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The garbage collector helper runs after super.finish() on every finish, including the
        // one from the Back key.
        UiUtils.runGarbageCollector();
    }

    /**
     * Builds a CustomDialog whose message is formatted with the package download address. The
     * negative button goes to EmojiDownloadConfirmListener and the positive button to
     * GeekModeResetDialogListener.
     */
    final void showEmojiLoadDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.prompt);
        String msg = String.format(getString(R.string.geek_mode_emoji_load_message),
                "http://ime.example/repository/emoji_res_os9/emoji.em");
        dialog.showMessage(msg);
        dialog.setNegativeButton(R.string.download_emoji, new EmojiDownloadConfirmListener(this));
        dialog.setPositiveButton(R.string.load_emoji, new GeekModeResetDialogListener(this));
        dialog.show();
    }

    /**
     * Opens the same download address in whichever app handles ACTION_VIEW for it.
     */
    final void openEmojiDownloadPage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("http://ime.example/repository/emoji_res_os9/emoji.em");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * The chosen file comes back in onActivityResult under REQUEST_PICK_EMOJI, with its path in
     * the "fileName" extra.
     */
    final void pickEmojiFile() {
        Intent fileBrowserIntent = new Intent(this, FileBrowseActivity.class);
        this.startActivityForResult(fileBrowserIntent, REQUEST_PICK_EMOJI);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, and other request codes, go straight to the base class.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_EMOJI) {
                // Any exception in this block, including one from a null data intent, ends in the
                // same failure toast instead of propagating.
                try {
                    String fileName = data.getStringExtra("fileName");
                    if (fileName == null) {
                        ChocolateIME.showToast("加载Emoji表情包失败，请重新加载");
                    } else {
                        File file = new File(fileName);
                        // File.length() returns 0 for a missing file, so this branch needs an
                        // existing, non-empty file whose name ends in ".em". Any other file gets a
                        // different toast from the load-failure case.
                        if (file.length() >= 1 && fileName.endsWith(".em")) {
                            // The package is copied to "emoji3.0" under the public storage path
                            // and loaded from that copy, not from the picked file. The load result
                            // goes to EmojiLoadResultListener, while a failed copy shows the
                            // failure toast and loads nothing.
                            if (FileUtils.copyFile(fileName, StoragePaths.getPublicStoragePath() + "emoji3.0")) {
                                EmojiManager.getInstance().loadEmojiPackage(StoragePaths.getPublicStoragePath() + "emoji3.0", new EmojiLoadResultListener(this));
                            } else {
                                ChocolateIME.showToast("加载Emoji表情包失败，请重新加载");
                            }
                        } else {
                            ChocolateIME.showToast("您选择的不是Emoji表情包，请重新加载");
                        }
                    }
                } catch (Exception e) {
                    ChocolateIME.showToast("加载Emoji表情包失败，请重新加载");
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    final void copyEmojiDownloadLink(String link) {
        // The comparison is strictly greater than HONEYCOMB, so API 11 itself takes the older text
        // clipboard branch. Both branches get the clipboard through ChocolateIME.appContext, which
        // must be set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ChocolateIME.appContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = android.content.ClipData.newPlainText(null, link);
            clipboard.setPrimaryClip(clip);
        } else {
            @SuppressWarnings("deprecation")
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) ChocolateIME.appContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(link);
        }
        // The confirmation toast is shown after either clipboard branch.
        ChocolateIME.showToast("Emoji表情包下载链接已经复制到剪切板");
        return;
    }

    @SuppressWarnings("unused")
	private String extractFileName(String filePath) {
        String[] strs = null;
        String fileName = null;
        if (filePath != null) {
            strs = filePath.split("/");
            if (strs != null && strs.length > 0) {
                fileName = strs[strs.length - 1];
            }
        }
        return fileName;
    }


}
