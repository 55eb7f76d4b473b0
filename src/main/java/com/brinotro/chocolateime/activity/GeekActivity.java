/*
 * Shows the geek-mode settings screen and holds GeekModeConfig, the static layer that other code
 * reads for the effective setting values. Most GeekModeConfig getters return the stored
 * AppSettings value only while geek mode is on and fall back to a fixed value otherwise; a few
 * read their setting unconditionally. Other helpers read, clear or set the per-region change
 * flags. The activity builds a list of settings entries and hands item clicks, the one-key
 * recovery button and a layout listener to helper classes that each receive this activity.
 * Recovery runs through a confirm dialog, a progress dialog that posts MSG_RECOVERY_DONE a second
 * later, and performRecovery.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.adapter.SettingsAdapter;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class GeekActivity extends BaseActivity {

    /**
     * The form of each getter sets its default. A form like "enabled && setting" is off unless
     * geek mode is on, "!enabled || setting" is on unless geek mode turns it off, and the
     * ternaries fall back to a constant.
     */
    public static class GeekModeConfig {

        /* 是否开启极客模式 */
        public static boolean isGeekModeEnabled() {
            return AppSettings.isGeekModeInUse();
        }

        public static boolean isGeekModeDisplayed() {
            return AppSettings.isGeekModeDisplayStatus();
        }

        /* 通用设置区更改位 */
        public static boolean isGeneralRegionChanged() {
            return AppSettings.isGeneralRegionChangeFlag();
        }

        /* 复位标志位 */
        public static void clearGeneralRegionChanged() {
            AppSettings.setGeneralRegionChangeFlag(false);
        }

        /* 候选框设置区更改位 */
        public static boolean isCandidateRegionChanged() {
            return AppSettings.isCandidateRegionChangeFlag();
        }

        /* 复位标志位 */
        public static void clearCandidateRegionChanged() {
            AppSettings.setCandidateRegionChangeFlag(false);
        }

        /* 键盘设置区更改位 */
        public static boolean isKeyboardRegionChanged() {
            return AppSettings.isKeyboardRegionChangeFlag();
        }

        /* 复位标志位 */
        public static void clearKeyboardRegionChanged() {
            AppSettings.setKeyboardRegionChangeFlag(false);
        }

        /* 动画主题设置区更改位 */
        public static boolean isAnimationRegionChanged() {
            return AppSettings.isAnimationRegionChangeFlag();
        }

        /* 复位标志位 */
        public static void clearAnimationRegionChanged() {
            AppSettings.setAnimationRegionChangeFlag(false);
        }

        public static boolean isFontScalingEnabled() {
            // Font scaling needs geek mode and a theme that is not flagged; a flagged
            // KeyboardTheme turns it off either way.
            return isGeekModeEnabled() && !KeyboardTheme.isFlagged;
        }

        public static boolean isSystemFontEn() {
            return isGeekModeEnabled() && AppSettings.isKeyboardFontEn();
        }

        public static boolean isSystemFontCn() {
            return isGeekModeEnabled() && AppSettings.isKeyboardFontCn();
        }

        public static boolean isKeyLetterCapital() {
            return isGeekModeEnabled() && AppSettings.isLetterCapitalSetting();
        }

        public static boolean isAsoAutoPunctuation() {
            // With geek mode off this is always true, so the option is hidden only when geek mode
            // is on and the setting is off.
            return !isGeekModeEnabled() || AppSettings.isAsoAndAutoPunctuationDisplay();
        }

        public static int getNightModeBlackLevel() {
            // The stored value is inverted into a level, so a stored 30 gives 70. Without geek
            // mode the level is 60.
            return isGeekModeEnabled() ? 100 - AppSettings.getNightModeBlackValue() : 60;
        }

        public static int getKeyboardFontSize() {
            // A flagged theme wins even over geek mode and forces its defaultFlaggedValue.
            // Otherwise geek mode uses the stored size and plain mode uses 20.
            return !KeyboardTheme.isFlagged
                    ? isGeekModeEnabled() ? AppSettings.getKeyboardFontSize() : 20
                    : KeyboardTheme.defaultFlaggedValue;
        }

        public static int getCloudTriggerSpeed() {
            // With geek mode off this gives 300, and the two pinyin-length getters below fall back
            // to 4 and 1 in the same way.
            return isGeekModeEnabled() ? AppSettings.getCloudTriggerSpeed() : 300;
        }

        public static int getCloudPinyinLength() {
            return isGeekModeEnabled() ? AppSettings.getCloudTriggerPinyinLength() : 4;
        }

        public static int getQuerySearchCloudTriggerPinyinLength() {
            return isGeekModeEnabled() ? AppSettings.getQuerySearchCloudTriggerPinyinLength() : 1;
        }

        /*极客模式云端候选中标点是否显示*/
        public static boolean isCloudCandidatePunctuationDisplay() {
            // This uses exactly the same expression as isAsoAutoPunctuation, so the two always
            // return the same result.
            return !isGeekModeEnabled() || AppSettings.isAsoAndAutoPunctuationDisplay();
        }

        public static boolean getEmojiDisplayStyle() {
            return !isGeekModeEnabled() || AppSettings.isDisplayStyle();
        }

        public static int getEmojiSize() {
            return isGeekModeEnabled() ? AppSettings.getEmojiSizeAdjust() : 2;
        }

        public static boolean isCloudExpEnabled() {
            return isGeekModeEnabled() && AppSettings.isGeekModeCloudExp();
        }

        public static boolean isDoubleRowCandidate() {
            return isGeekModeEnabled() && AppSettings.isDoubleRowCandidateDisplay();
        }

        public static boolean isDoubleCandidateFixed() {
            // Fixed mode stays on unless geek mode is on and the setting is off.
            return !isGeekModeEnabled() || AppSettings.isDoubleCandidateFixedMode();
        }

        /**
         * These getters and isYzyjFunctionEnabled read the stored setting whether or not geek mode is on.
         */
        public static boolean isEmojiCandidateShown() {
            return AppSettings.isEmojiCandidateDisplayed();
        }

        public static boolean isEmojiWordCandidateShown() {
            return AppSettings.isEmojiWordCandidateDisplayed();
        }

        public static boolean isAssociationSymbolShown() {
            return AppSettings.isAssociationSymbolShown();
        }
        
        public static boolean isGifAssociationShown() {
            return AppSettings.isGifAssociationCandidateShown();
        }
        
        public static boolean isHideLeftVertCandidate() {
            // Each hide option below needs both geek mode and its own setting; if either is off,
            // the element stays shown.
            return isGeekModeEnabled() && AppSettings.isHideLeftVertCandidate();
        }
        
        public static boolean isHide0Key() {
            return isGeekModeEnabled() && AppSettings.isHide0Key();
        }
        
        public static boolean isHide26KeyFastSymbol() {
            return isGeekModeEnabled() && AppSettings.isHide26KeyFastSymbol();
        }
        
        public static boolean isHide9KeyFastSymbol() {
            return isGeekModeEnabled() && AppSettings.isHide9KeyFastSymbol();
        }
        
        public static boolean isYzyjFunctionEnabled() {
            return AppSettings.isYzyjAsClear();
        }
        
        public static int getStarRotateSpeed() {
            // Without geek mode the star uses speed 2, at most 3 stars and an angle of 340.
            return isGeekModeEnabled() ? AppSettings.getStarRotateSpeed() : 2;
        }
        
        public static int getStarMaxNum() {
            return isGeekModeEnabled() ? AppSettings.getStarMaxNum() : 3;
        }
        
        public static int getStarRotateAngle() {
            return isGeekModeEnabled() ? AppSettings.getStarRotateAngle() : 340;
        }

        /**
         * The star's spin period in milliseconds for the stored rotate speed: 0 stops it, 1 to 5
         * run from 20 down to 2 minutes, any other speed takes 12 minutes.
         */
        public static long getGeekOptionAI() {
            final int[] minutes = {0, 20, 12, 8, 4, 2};
            final int speed = getStarRotateSpeed();
            // For example, speed 3 gives 8 * 60 * 1000L = 480000 ms; the 1000L factor makes the
            // product a long.
            return (speed >= 0 && speed < minutes.length ? minutes[speed] : 12) * 60 * 1000L;
        }

        public static int getKeyboardAlpha() {
            // KeyboardTheme.keyAlpha is treated as a percent and scaled to 0..255 with integer
            // division, then raised by 30 and clamped to 150..255. A keyAlpha of 40 gives 102 + 30
            // = 132, which is lifted to 150; a keyAlpha of 80 gives 204 + 30 = 234.
            int keyAlpha = (KeyboardTheme.keyAlpha * 255) / 100;
            keyAlpha += 30;

            if (keyAlpha < 150) {
                keyAlpha = 150;
            }
            else if (keyAlpha > 255) {
                keyAlpha = 255;
            }
            return keyAlpha;
        }

        /**
         * Sets all five region change flags, handwriting included, to the value passed in rather
         * than always clearing them.
         */
        public static void resetGeekOptions(boolean enabled) {
            AppSettings.setGeneralRegionChangeFlag(enabled);
            AppSettings.setCandidateRegionChangeFlag(enabled);
            AppSettings.setKeyboardRegionChangeFlag(enabled);
            AppSettings.setHandwriteRegionChangeFlag(enabled);
            AppSettings.setAnimationRegionChangeFlag(enabled);
        }
        
        /**
         * The work depends on the mode. With geek mode off, this writes back the handwriting and
         * candidate defaults, marks the handwriting region as changed and returns false. With geek
         * mode on, it writes nothing and returns true if any listed setting differs from its
         * default; for example, a stored key alpha of 10 alone makes it return true.
         */
        public static boolean applyDefaultGeekOptions(){
            boolean updated = false;
            if (!isGeekModeEnabled()) {
                // 当设置项发生非默认值的改变时，执行恢复默认值操作，否则什么都不做。

                if (AppSettings.getCandidateWordSize() != 20) {
                    AppSettings.setCandidateWordSize(20);
                }

                if (AppSettings.getHandwritePaintCheckness() != 5) {
                    AppSettings.setHandwritePaintCheckness(5);
                }

                if (AppSettings.getHandwritePenUpTime() != 500) {
                    AppSettings.setHandwritePenUpTime(500);
                }

                if (AppSettings.getHandwriteLightPaintColor() != 0xff00a8ff) {
                    AppSettings.setHandwriteLightPaintColor(0xff00a8ff);
                }

                if (!AppSettings.getBoolean(
                        "geek_mode_candidate_light_theme_use_default_color", true)) {
                    AppSettings.putBoolean(
                            "geek_mode_candidate_light_theme_use_default_color",
                            true);
                }

                if (AppSettings.getHandwriteDeepPaintColor() != 0xffffffff) {
                    AppSettings.setHandwriteDeepPaintColor(0xffffffff);
                }

                if (!AppSettings.getBoolean(
                        "geek_mode_candidate_deep_theme_use_defalut_color", true)) {
                    AppSettings.putBoolean(
                            "geek_mode_candidate_deep_theme_use_defalut_color",
                            true);
                }

                // This flag is set even when every value was already at its default, so the
                // handwriting region is always flagged after this branch.
                AppSettings.setHandwriteRegionChangeFlag(true);

            } // end of 恢复默认值

            else {
                // 有一项没有恢复到默认值，就认为整个极客模式都没恢复到默认值。
                updated = AppSettings.getKeyboardFontSize() != 20
                        || AppSettings.getCandidateWordSize() != 20
                        || AppSettings.getKeyAlpha() != 0
                        || AppSettings.getIntWithDefault(
                                "geek_mode_keyboard_backgroud_use_color", 1) != 1
                        || AppSettings.getIntWithDefault(
                                "geek_mode_keyboard_background_mask_color", 0) != 0
                        || AppSettings.getIntWithDefault(
                                "geek_mode_candidate_light_theme_color", 0xff333333) != 0xff333333
                        || AppSettings.getIntWithDefault(
                                "geek_mode_candidate_deep_theme_color", 0xff00c8ff) != 0xff00c8ff
                        || !AppSettings
                                .getBoolean(
                                        "geek_mode_candidate_light_theme_use_default_color",
                                        true)
                        || !AppSettings
                                .getBoolean(
                                        "geek_mode_candidate_deep_theme_use_defalut_color",
                                        true);
            }

            return updated;
        }
    }

    public class SettingsItem {

        public String title;

        public String summary;

        public int    iconRes;
    }

    public static final String EXTRA_ITEM_POSITION = "list_item_positon";

    public static final String EXTRA_ITEM_TITLE    = "list_item_title";

    ListView             list;

    Context              context;

    SettingsAdapter      adapter;

    /**
     * loadItems rebuilds this list, and index 0 is always the geek-mode switch, which
     * setItemsEnabled leaves untouched.
     */
    List<SettingsItem> items                        = new ArrayList<SettingsItem>();

    private View         progressView;

    private CustomDialog dialog;

    // 恢复默认值的按钮
    TextView             recoveryButton;

    /**
     * These are the message codes for the handler: showRecoveryProgress posts MSG_RECOVERY_DONE
     * and onActivityResult posts MSG_REFRESH.
     */
    private static final int MSG_RECOVERY_DONE      = 1;

    private static final int MSG_REFRESH            = 2;
    
    /**
     * This is true only when the current theme name matches "xingjiaoyou" ignoring case, and it
     * adds the animation theme entry to the list.
     */
    private boolean showAnimationTheme = false;

    public Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geek_mode);
        setupActionBar();
        context = this;
        extras = new Bundle();
        showAnimationTheme = ThemeManager.currentThemeName().equalsIgnoreCase("xingjiaoyou");
        
        // The views must be found before setupList runs, because it uses list and recoveryButton.
        findViews();
        setupList();
    }

    private void findViews() {
        list = (ListView) findViewById(R.id.list_geek_mode);
        recoveryButton = (TextView) findViewById(R.id.text_geek_one_key_recovery);
    }

    private void setupList() {
        // Items are loaded before the adapter is built from the same list.
        loadItems();
        this.recoveryButton.setClickable(true);
        this.recoveryButton.setOnClickListener(new GeekClickListener(this));
        adapter = new SettingsAdapter(context, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new GeekItemClickListener(this));

        // layoutListener is already assigned at this point, because field initializers run at
        // construction, before onCreate, even though the field is declared further down.
        this.recoveryButton.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GeekLayoutListener(this);

    Handler                                 handler        = new GeekMessageHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from any started activity schedules a refresh 50 ms later through the handler,
        // whatever the request or result code.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH), 50);
    }

    /**
     * Enables or disables every row except the first, plus the recovery button. getChildAt indexes
     * the list's attached child views, so positions with no view return null and are skipped.
     */
    final void setItemsEnabled(boolean enabled) {
        SettingsItemView item = null;
        for (int i = 1; i < items.size(); ++i) {
            item = (SettingsItemView) list.getChildAt(i);
            if (item == null)
                continue;
            item.setEnabled(enabled);
        }

        this.recoveryButton.setEnabled(enabled);
    }

    /**
     * The dialog is kept in a field because the next recovery step dismisses it. The OK and Cancel
     * listeners each receive this activity.
     */
    final void showRecoveryConfirm() {
        dialog = new CustomDialog(context);
        dialog.setTitle(R.string.geek_mode_recovery_default_setting);
        dialog.showMessageRes(R.string.geek_mode_recovery_default_setting_confirm);
        dialog.setPositiveButton(R.string.ok, new GeekResetListener(this));
        dialog.setNegativeButton(R.string.cancel, new DialogDismissListener(this));
        dialog.show();
    }

    /**
     * Requires dialog to be set, since it dismisses the confirm dialog first. The progress dialog
     * stays up while MSG_RECOVERY_DONE is queued one second out.
     */
    final void showRecoveryProgress() {
        dialog.dismiss();
        progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
        dialog = new CustomDialog(context);
        dialog.setTitle(R.string.geek_mode_recovery_default_setting_summary);
        dialog.setContentView(progressView);
        dialog.show();

        handler.sendMessageDelayed(handler.obtainMessage(MSG_RECOVERY_DONE), 1000);
    }

    /**
     * This also dismisses the current dialog first, shows the finished message with a single OK
     * button, and then resets the stored geek defaults.
     */
    final void performRecovery() {
        dialog.dismiss();
        progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
        dialog = new CustomDialog(context);
        dialog.setTitle(R.string.geek_mode_recovery_default_setting);
        dialog.showMessageRes(R.string.geek_mode_has_recovery_default_setting);
        dialog.setNegativeButton(R.string.ok, new SecondaryDialogDismissListener(this));
        dialog.show();

        AppSettings.resetGeekModeDefaults();
        UiUtils.updateColorFilter(0);
        // When there is no LatinIME instance, only the stored settings change and nothing is
        // reloaded.
        LatinIME arkIME = ((ChocolateIME) ChocolateIME.appContext).getLatinIME();

        UiUtils.updateColorFilter(0);
        if (arkIME != null) {
            arkIME.reloadSettings();
        }
    }

    /**
     * Clears and refills items in a fixed order: the geek switch, general, keyboard layout and
     * candidate region, then the animation theme entry when showAnimationTheme is set. The first
     * entry has no summary.
     */
    public void loadItems() {
        items.clear();

        SettingsItem item = new SettingsItem();
        item.title = getString(R.string.geek_mode_open_geek_mode);
        item.summary = null;
        item.iconRes = R.drawable.img_geek_mode_icon;
        items.add(item);

        item = new SettingsItem();
        item.title = getString(R.string.geek_mode_general_settings);
        item.summary = getString(R.string.geek_mode_general_settings_summary);
        item.iconRes = R.drawable.img_geek_general_settings;
        items.add(item);

        item = new SettingsItem();
        item.title = getString(R.string.geek_mode_define_keyboard_layout);
        item.summary = getString(R.string.geek_mode_define_keyboard_layout_summary);
        item.iconRes = R.drawable.img_geek_keyboard_settings;
        items.add(item);

        item = new SettingsItem();
        item.title = getString(R.string.geek_mode_candidate_region_settings);
        item.summary = getString(R.string.geek_mode_candidate_region_settings_summary);
        item.iconRes = R.drawable.img_geek_candidate_settings;
        items.add(item);
        
        if(showAnimationTheme){
            item = new SettingsItem();
            item.title = getString(R.string.geek_mode_animation_theme_settings);
            // The summary joins the translated current theme name with a fixed suffix string.
            item.summary = ThemeManager.translateThemeName(ThemeManager.currentThemeName())
                    + getString(R.string.geek_mode_theme_add_title);
            item.iconRes = R.drawable.img_geek_animation_settings;
            items.add(item);
        }
        

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity explicitly, and the key is still passed on to the default
            // handling.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
