/*
 * Turns a theme unpacked on disk into the colours, drawables and state lists that KeyboardTheme
 * exposes, reading settings from prefs.ini and images from two directories. getInstance or
 * loadThemeAttributes reaches loadTheme, which prepares the theme directory, checks the ini
 * VERSION and then either runs applyPrefs or switches the app back to the built-in theme.
 * applyPrefs assigns fields in dependency order. Each image goes through the static loaders, which
 * try CustomThemeEntity.THEME_PATH, then THEME_EXTRACTED_RESOURCE_DIR (copying what they find into
 * THEME_PATH), and finally a bundled resource tinted with a colour from the ini. Unless the force
 * flag is set, tinted fallbacks are also written into THEME_PATH, so later loads find them as
 * theme files. TopContainerItemTheme pairs a theme file name with bundled resources to build
 * normal and selected state lists for toolbar and emoji-tab icons.
 */
package com.brinotro.chocolateime.theme2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.background.Background;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.ColorUtils;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.IniReader;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.OffsetDrawable;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keyboard theme backed by user theme files; instance2 holds the shared instance that getInstance
 * reloads, while create returns an unshared one.
 */
public class ThemeLoader extends KeyboardTheme {
    /**
     * Screen densities in dots per inch. Bundled and extracted bitmaps are decoded as if drawn at
     * DENSITY_XXHIGH and scaled to ChocolateIME.densityDpi; the literal 480 passed to the
     * nine-patch loaders is the same value.
     */
    public class DensityConstants {
        public static final int DENSITY_NONE = 0;
        public static final int DENSITY_MEDIUM = 160;
        public static final int DENSITY_HIGH = 240;
        public static final int DENSITY_XHIGH = 320;
        public static final int DENSITY_XXHIGH = 480;
    }

    /**
     * Result of detectResourceType. The checks run in the order JSON, NINE_PATCH, PNG, JPG, so a
     * theme that ships two forms of one image gets the earlier one. NO_EXIST means none of the
     * four files was found in either directory.
     */
    enum ResourceType {
        NO_EXIST, PNG, JPG, NINE_PATCH, JSON
    }

    /**
     * Created on the first getInstance call and kept for later calls; instances made by create
     * never replace it.
     */
    protected static ThemeLoader instance2 = null;

    /**
     * Static, so every ThemeLoader instance shares it and the last applyPrefs to run wins.
     * applyPrefs sets it from CANDIDATE_BOTTOM_REGION_BACK_BUTTON_BG just before calling
     * getNormalKeyDrawable and getFunctionKeyDrawable, which read it.
     */
    private static int backButtonColor;

    /**
     * One row per top-container slot. Rows with several entries hold the alternative icons of a
     * toggle, such as simplified/traditional or the three cloud-word states.
     * toolbarIcons is built with the same shape, so row and column order here decide
     * which icon each slot receives.
     */
    private static final TopContainerItemTheme[][] topContainerItems = {
            { new TopContainerItemTheme("ic_top_container_keyboard", R.drawable.ic_top_container_keyboard_def,
                    R.drawable.ic_top_container_keyboard_selected_custom) },
            { new TopContainerItemTheme("ic_top_container_edit", R.drawable.ic_top_container_edit_def,
                    R.drawable.ic_top_container_edit_selected_cutsom) },
            { new TopContainerItemTheme("ic_top_container_emotion", R.drawable.ic_top_container_emotion_def,
                    R.drawable.ic_top_container_emotion_selected_custom) },
            { new TopContainerItemTheme("ic_top_container_voice_input", R.drawable.ic_top_container_voice_def,
                    R.drawable.ic_top_container_voice_selected_custom) },
            { new TopContainerItemTheme("ic_top_container_raffle", R.drawable.ic_top_container_raffle) },
            { new TopContainerItemTheme("ic_top_container_settings_private_word", R.drawable.ic_top_container_private_word) },
            { new TopContainerItemTheme("ic_top_container_settings_themes", R.drawable.ic_top_container_themes,
                    R.drawable.ic_top_container_themes_selected) },
            { new TopContainerItemTheme("ic_top_container_settings_keyboard_music",
                    R.drawable.ic_top_container_keyboard_music) },
            { new TopContainerItemTheme("ic_top_container_settings_key_tone_on", R.drawable.ic_top_container_key_sound_on) },
            { new TopContainerItemTheme("ic_top_container_settings_geek_mode", R.drawable.ic_top_container_geek_mode) },
            { new TopContainerItemTheme("ic_top_container_settings_simplified",
                    R.drawable.ic_top_container_lang_simplified),
                    new TopContainerItemTheme("ic_top_container_settings_traditional",
                            R.drawable.ic_top_container_lang_traditional) },
            { new TopContainerItemTheme("ic_top_container_settings_night_off",
                    R.drawable.ic_top_container_night_off),
                    new TopContainerItemTheme("ic_top_container_settings_night_on", R.drawable.ic_top_container_night_on) },
            { new TopContainerItemTheme("ic_top_container_settings_cloud_word_switch_on_wifi",
                    R.drawable.ic_top_container_cloud_word_switch_on_wifi),
                    new TopContainerItemTheme("ic_top_container_settings_cloud_word_switch_on_all",
                            R.drawable.ic_top_container_cloud_word_switch_on_all),
                    new TopContainerItemTheme("ic_top_container_settings_cloud_word_switch_off",
                            R.drawable.ic_top_container_cloud_word_switch_off) },
            { new TopContainerItemTheme("ic_top_container_settings_scene_sensitive_switch_off",
                    R.drawable.ic_top_container_scene_sensitive_switch_off),
                    new TopContainerItemTheme("ic_top_container_settings_scene_sensitive_switch_on",
                            R.drawable.ic_top_container_scene_sensitive_switch_on) },
            { new TopContainerItemTheme("ic_top_container_settings_backup_restore",
                    R.drawable.ic_top_container_backup_restore) },
            { new TopContainerItemTheme("ic_top_container_settings_adjust_keyboard",
                    R.drawable.ic_top_container_adjust_keyboard) },
            { new TopContainerItemTheme("ic_top_container_settings_more_setting",
                    R.drawable.ic_top_container_settings_def) },
            { new TopContainerItemTheme("ic_top_container_search", R.drawable.ic_top_container_search) },
            { new TopContainerItemTheme("ic_top_container_tool_sort", R.drawable.ic_top_container_tool_sort_def) } };

    /**
     * Icons for the emotion panel tabs; toggleIcons follows this order.
     */
    private static final TopContainerItemTheme[] emotionTabItems = {
            new TopContainerItemTheme("ic_emotion_top_emoji", R.drawable.ic_emotion_top_emoji,
                    R.drawable.ic_emotion_top_emoji_selected),
            new TopContainerItemTheme("ic_emotion_top_emotion", R.drawable.ic_emotion_top_emotion,
                    R.drawable.ic_emotion_top_emotion_selected),
            new TopContainerItemTheme("ic_emotion_top_gif", R.drawable.ic_emotion_top_gif,
                    R.drawable.ic_emotion_top_gif_selected) };

    /**
     * One themable icon: a file name looked up in the theme directories, plus a bundled resource
     * id used when no file exists, for both the normal and the selected look. Instances live in
     * the static tables above and are shared by every load.
     */
    private static class TopContainerItemTheme {
        private static final String PNG_SUFFIX = ".png";
        /**
         * Appended to the normal name when no selected name is given, so "ic_top_container_edit"
         * becomes "ic_top_container_edit_selected.png".
         */
        private static final String SELECTED_SUFFIX = "_selected";

        /**
         * Both names carry the ".png" suffix after construction and are never reassigned.
         */
        String normalFileName;
        String selectedFileName;

        /**
         * A selectedResId of 0 means there is no bundled selected image; buildStateList then falls
         * back to the normal image for the selected state.
         */
        int normalResId;
        int selectedResId;

        /**
         * No bundled selected image: selectedResId is 0 and the selected file name is derived from
         * fileName.
         */
        public TopContainerItemTheme(String fileName, int resId) {
            this(fileName, resId, null, 0);
        }

        /**
         * Has a bundled selected image; the selected file name is still derived from fileName.
         */
        public TopContainerItemTheme(String fileName, int resId, int selectedResId) {
            this(fileName, resId, null, selectedResId);
        }

        /**
         * Names must come without an extension, because ".png" is appended here. The tables that
         * call this are static initializers of ThemeLoader, so a name ending in ".png" throws
         * while the class initializes and ThemeLoader cannot be used afterwards.
         */
        public TopContainerItemTheme(String normalFileName, int resId, String selectedFileName, int selectedResId) {
            if (normalFileName.endsWith(PNG_SUFFIX)
                    || (selectedFileName != null && selectedFileName.endsWith(PNG_SUFFIX))) {
                throw new RuntimeException("TopContainerItemThemePojo: file name should have no \".png\"");
            }

            this.normalResId = resId;
            this.normalFileName = normalFileName + PNG_SUFFIX;
            this.selectedResId = selectedResId;
            // TextUtils.isEmpty treats both null and "" as absent. The two shorter constructors
            // pass null, so they always take the derived name.
            if (TextUtils.isEmpty(selectedFileName)) {
                this.selectedFileName = normalFileName + SELECTED_SUFFIX + PNG_SUFFIX;
            } else {
                this.selectedFileName = selectedFileName + PNG_SUFFIX;
            }
        }

        /**
         * With no default drawable, the bundled normalResId is decoded and used as the fallback;
         * otherwise def is. Either way a theme file named normalFileName wins, fallbacks are
         * tinted with colorFilter, and force decides whether the fallback is saved as that file.
         */
        private Drawable loadNormal(Drawable def, int colorFilter, boolean force) {
            if (def == null) {
                return ThemeLoader.loadBitmapFromResource(normalFileName, normalResId, colorFilter,
                        force);
            } else {
                return ThemeLoader.loadBitmapWithFallback(normalFileName, def, colorFilter, force);
            }
        }

        /**
         * Makes the same choice as loadNormal for the selected image: def when given, otherwise
         * the bundled selectedResId. If selectedResId is 0 and def is null, loadBitmapFromResource
         * decodes nothing and passes a null default on.
         */
        private Drawable loadSelected(Drawable def, int colorFilter, boolean force) {
            Drawable result;
            if (selectedFileName == null) {
                result = null;
            } else {
                if (def == null) {
                    result = ThemeLoader.loadBitmapFromResource(selectedFileName, selectedResId, colorFilter,
                            force);
                } else {
                    result = ThemeLoader.loadBitmapWithFallback(selectedFileName, def, colorFilter, force);
                }
            }
            return result;
        }

        /**
         * Uses only the files and bundled resources, with no caller-supplied fallbacks; applyPrefs
         * calls this form for every toolbar and emoji-tab icon.
         */
        public StateListDrawable buildStateList(int normalTintColor, int selectedTintColor, boolean force) {
            return buildStateList(null, normalTintColor, null, selectedTintColor, force);
        }

        /**
         * The fallback for the selected image is chosen in three steps: a supplied
         * selectedDrawable, then the bundled selectedResId when it is non-zero, else the normal
         * image just loaded into sd. In the last case, a theme without, for example,
         * ic_top_container_raffle_selected.png gets the raffle image passed again with
         * selectedTintColor as its tint. The normal image must therefore be loaded first.
         */
        public StateListDrawable buildStateList(Drawable normalDrawable, int normalTintColor, Drawable selectedDrawable,
                int selectedTintColor, boolean force) {
            Drawable sd = loadNormal(normalDrawable, normalTintColor, force);
            Drawable pd;
            if (selectedDrawable != null) {
                pd = loadSelected(selectedDrawable, selectedTintColor, force);
            } else if (selectedResId > 0) {
                pd = loadSelected(selectedDrawable, selectedTintColor, force);
            } else {
                pd = loadSelected(sd, selectedTintColor, force);
            }
            // pd fills both the second and the third slot, so those two states share one drawable;
            // the fourth slot is left null.
            return UiUtils.createStateListDrawableFull(ChocolateIME.appContext, sd, pd, pd, null);
        }
    }

    /**
     * Not public: callers go through getInstance for the shared instance or through create for a
     * separate one.
     */
    protected ThemeLoader(Context context) {
        super(context);
    }

    /**
     * The context is used only when the shared instance is first created; later calls ignore it.
     * Every call re-runs loadThemeAttributes with the given force, so prefs.ini and all images are
     * read again each time.
     */
    public static KeyboardTheme getInstance(Context context, boolean force) {
        if (instance2 == null) {
            instance2 = new ThemeLoader(context);
        }
        instance2.loadThemeAttributes(force);
        return instance2;
    }

    /**
     * Returns a fresh instance without loading any theme data; the caller has to trigger loadTheme
     * or loadThemeAttributes itself.
     */
    public static ThemeLoader create(Context context) {
        return new ThemeLoader(context);
    }

    /**
     * Always passes forceAppliedTheme as false, so images that fall back to bundled resources are
     * written into the theme directory as PNG files.
     */
    @Override
    protected void loadThemeAttributes(boolean force) {
        ThemeLoader.this.loadTheme(force, false);
    }

    /**
     * super.loadThemeAttributes runs first, so the inherited defaults are in place even when this
     * method returns early. Any early return (ini unreadable, or VERSION other than 2) keeps those
     * defaults and only calls resetToBuiltIn, which records the built-in signature in AppSettings
     * but changes no field.
     */
    protected void loadTheme(boolean force, boolean forceAppliedTheme) {
        super.loadThemeAttributes(force);

        // The loaders copy and write nine-patch files under THEME_NINEPATCH_PATH, so the directory
        // is created before any image is read. copyStream, used by loadNinePatchFromResource, does
        // not create parent directories itself.
        File dir = new File(CustomThemeEntity.THEME_NINEPATCH_PATH);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        // On the first load of a freshly unpacked theme, prefs.ini is copied from the extracted
        // directory into THEME_PATH, and all later reads use that copy. If the copy fails, opening
        // the ini below can throw IOException, which leads to resetToBuiltIn.
        File prefs = new File(CustomThemeEntity.THEME_PATH + "prefs.ini");
        if (!prefs.exists()) {
            ThemeLoader.copyFile(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + "prefs.ini",
                    CustomThemeEntity.THEME_PATH + "prefs.ini");
        }

        // getInt is given 1 as its default, so an ini without a VERSION key is handled like
        // version 1.
        int version = 1;
        IniReader prf;
        try {
            String file = CustomThemeEntity.THEME_PATH + "prefs.ini";
            prf = new IniReader(file);
        } catch (IOException e) {
            e.printStackTrace();
            resetToBuiltIn();
            return;
        }
        version = prf.getInt("info", "VERSION", 1);
        //皮肤版本为1时, 使用默认皮肤
        if (version == 1) {
            resetToBuiltIn();
            return;
        }

        // Only version 2 has a reader here. Any other number, such as 3, falls back to the
        // built-in theme, just as 1 does.
        if (version == 2) {
            applyPrefs(prf, force, forceAppliedTheme);
        } else {
            resetToBuiltIn();
        }
    }

    /**
     * Reads every themed attribute from prefs.ini. Statement order matters because many colours
     * take an earlier one as their default; for example, functionKeyTextColor defaults to
     * keyTextColor. A value must therefore be assigned before it is used as a fallback. The
     * loaders receive forceAppliedTheme as their force flag; force itself only affects the sound
     * choice.
     */
    private void applyPrefs(IniReader prefs, boolean force, boolean forceAppliedTheme) {
        // API level 10 and below get fixed pressed colours; see candidateTextPressedColor and
        // roundSelectedBackground.
        final boolean lowVersion = UiUtils.getSdkVersion() <= 10;

        // A custom theme never uses these special layouts, and clearing them here undoes whatever
        // an earlier theme set.
        LatinIME.specialThemeKeyStyle = false;
        LatinIME.specialThemeBackground = false;
        LatinIME.specialThemeCandidate = false;

        //默认key shadows 为0
        keyTextShadowRadius = 0;
        // None of these shadow values is read from prefs.ini below, so text and key shadows stay
        // at zero for every custom theme.
        keyTextShadowDx = 0;
        keyTextShadowDy = 0;
        keyShadowAlpha = 0;
        keyShadowOffsetOther = 0;

        // Shadow and sub-label colours come from bundled resources only; no ini key overrides
        // them.
        keyTextShadowColor = resources.getColor(R.color.key_text_shadow_color_sougou);
        keyTextShadowPressedColor = resources.getColor(R.color.key_text_pressed_shadow_color_sougou);
        keyTextShadowColorOn = resources.getColor(R.color.key_text_shadow_color_state_on);
        functionKeyShadowColor = resources.getColor(R.color.function_key_text_shadow_color_sougou);
        // Same colour as the unpressed state, so function key shadows do not change when a key is
        // pressed.
        functionKeyShadowPressedColor = functionKeyShadowColor;

        keySubLabelColor = resources.getColor(R.color.key_text_sub_label_color_sougou);

        // These icons and tints come from the app, not from the theme files, and are set again on
        // every load.
        backIconDrawable = resources.getDrawable(R.drawable.ic_page_back_sogou);
        moreIcon = resources.getDrawable(R.drawable.ic_page_more_sogou);
        delCloseIcon = resources.getDrawable(R.drawable.del_close_icon_google);
        keyPressedTintDark = 0xFF878787;
        keyPressedTintLight = 0xFF898989;
        deleteIconDrawable = resources.getDrawable(R.drawable.del_icon);
        handWritingIcon = resources.getDrawable(R.drawable.hand_writing_sogou);
        languageAltDrawable = resources.getDrawable(R.drawable.keyboard_symbol_unlocked_sogou);

        //custom key_shadow
        keyShadowDrawable = null;
        // Neither shadow drawable is loaded below, so custom themes draw keys without a shadow
        // image.
        keyShadowDrawableAlt = null;

        //custom font
        useCustomFont = false;
        // useCustomFont is not assigned again below. Which typeface is used is decided by the
        // setCustomFonts or setCustomFont call further down.
        useDefaultFont = true;

        // Fixed value for custom themes; not read from prefs.ini.
        keyboardSoundTint = 0xFF6D6D6D;
        // FONT_ENABLE defaults to false, so a theme that does not mention fonts clears both custom
        // font paths.
        boolean customFont = prefs.getBoolean("config", "FONT_ENABLE", false);

        if (customFont) {
            // The THEME_PATH files are the ones handed to the app; the extracted directory is only
            // a source to copy from. custom_font.ttf is one font that may stand in for both
            // languages.
            String typefaceFileZh = CustomThemeEntity.THEME_PATH + "custom_font_zh" + ".ttf";
            String typefaceFileEn = CustomThemeEntity.THEME_PATH + "custom_font_en" + ".ttf";
            String typefaceFileTmp = CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + "custom_font" + ".ttf";

            boolean hasUnifiedFont = new File(typefaceFileTmp).exists();

            // Resolution for each language: an existing THEME_PATH file, else the
            // language-specific extracted file, else the shared custom_font.ttf, else no path. For
            // example, a theme that ships only custom_font.ttf gets it copied to both
            // custom_font_en.ttf and custom_font_zh.ttf.
            File fontFileEn = new File(typefaceFileEn);
            if (!fontFileEn.exists()) {
                File extractedEn = new File(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + "custom_font_en" + ".ttf");
                if (extractedEn.exists()) {
                    copyFile(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + "custom_font_en" + ".ttf", typefaceFileEn);
                } else if (hasUnifiedFont) {
                    copyFile(typefaceFileTmp, typefaceFileEn);
                } else {
                    typefaceFileEn = null;
                }
            }

            File fontFileZh = new File(typefaceFileZh);
            // Same lookup as for the English font, with its own extracted file name.
            if (!fontFileZh.exists()) {
                File extractedZh = new File(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + "custom_font_zh" + ".ttf");
                if (extractedZh.exists()) {
                    copyFile(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + "custom_font_zh" + ".ttf", typefaceFileZh);
                } else if (hasUnifiedFont) {
                    copyFile(typefaceFileTmp, typefaceFileZh);
                } else {
                    typefaceFileZh = null;
                }
            }

            // Either path can be null on its own, for example when only an English font was
            // supplied.
            customFontZh = typefaceFileZh;
            customFontEn = typefaceFileEn;
        } else {
            // Clearing both paths here makes the check below fall through to PRESET_FONT_INDEX.
            customFontEn = null;
            customFontZh = null;
        }

        // When neither custom font path is set, PRESET_FONT_INDEX picks a bundled font. The
        // default -1 means none, and setCustomFonts is then called with the empty paths.
        if (!TextUtils.isEmpty(customFontZh) || !TextUtils.isEmpty(customFontEn)) {
            ((ChocolateIME)ChocolateIME.appContext).setCustomFonts(customFontZh, customFontEn);
        } else {
            // customFontIndex is assigned only on this branch; when custom font files are used, it
            // keeps the value from an earlier load.
            customFontIndex = prefs.getInt("config", "PRESET_FONT_INDEX", -1);
            // -1 is the "no preset" marker, so an index of 0 or above picks a bundled typeface
            // through getPresetTypeface.
            if (customFontIndex != -1) {
                ((ChocolateIME)ChocolateIME.appContext).setCustomFont(
                        ((ChocolateIME)ChocolateIME.appContext).getPresetTypeface(customFontIndex));
            } else {
                ((ChocolateIME)ChocolateIME.appContext).setCustomFonts(customFontZh, customFontEn);
            }
        }


        //custom sound
        themeSoundMode = prefs.getInt("config", "THEME_SOUND", 0);
        // Mode 1 means the theme ships its own key sound. The file is copied from the extracted
        // directory when THEME_PATH lacks it, and currentSoundPath points at the THEME_PATH
        // location.
        if (themeSoundMode == 1) {
            String path = CustomThemeEntity.THEME_PATH +
                    CustomThemeEntity.THEME_KEYBOARD_SOUND_FILE_NAME;
            File themeSoundFile = new File(path);
            if (!themeSoundFile.exists()) {
                copyFile(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR +
                        CustomThemeEntity.THEME_KEYBOARD_SOUND_FILE_NAME, path);
            }
            currentSoundPath = path;
        }
        // applyKeyboardStyle is used when the theme has no sound (mode 0 or no path), or when
        // force is set and key sounds are off in settings. Otherwise applyCandidateStyle is used.
        // currentSoundPath is assigned only in the branch above, so for other modes it keeps the
        // value from an earlier load.
        if (themeSoundMode == 0 || TextUtils.isEmpty(currentSoundPath)
                || (force && !AppSettings.isKeyboardSoundEnabled())) {
            applyKeyboardStyle();
        } else {
            applyCandidateStyle();
        }


        // IS_LIGHT_COLOR defaults to true. index turns it into 0 for light and 1 for dark, and
        // serves only as the default for the logo-style keys read below, so a light theme gets
        // style 0 unless it says otherwise.
        isSilverBackground = prefs.getBoolean("config", "IS_LIGHT_COLOR", true);
        boolean xml = isSilverBackground;
        int index = (xml ? 0 : 1);

        // A THEME_TYPE of 1 or more sets isFlagged; 0 or a missing key clears it.
        isFlagged = prefs.getInt("config", "THEME_TYPE", 0) >= 1;

        // BACKGROUND_TYPE defaults to 1 and is the default for the other three background types,
        // so a theme that sets only BACKGROUND_TYPE=2 gets 2 for all four.
        themeMode = prefs.getInt("config", "BACKGROUND_TYPE", 1);
        backgroundMode = prefs.getInt("config", "CANDIDATE_BG_TYPE", themeMode);
        backgroundStyle = prefs.getInt("config", "POPUPWINDOW_BG_TYPE", themeMode);
        floatDoubleCandidateBgType = prefs.getInt("config", "FLOAT_DOUBLE_CANDIDATE_BG_TYPE", themeMode);

        // Default corner radius for the candidate area. The dialog, handwriting panel and voice
        // button radii below fall back to it.
        int candidateCornerRadius = prefs.getInt("config", "CORNER_RADIUS", 6);

        // colorBrightness is stored negated: with geek mode on it is minus the night-mode black
        // value from AppSettings, otherwise a fixed -80.
        if (GeekActivity.GeekModeConfig.isGeekModeEnabled()) {
            colorBrightness = -AppSettings.getNightModeBlackValue();
        } else {
            colorBrightness = -80;
        }

        // keyboard
        keyAlpha = prefs.getInt("keyboard", "KEY_ALPHA", 100);
        fontSizeLevel = prefs.getInt("keyboard", "KEY_TEXT_SIZE", 0);
        spaceAsFunctionKey = prefs.getBoolean("keyboard", "SPACE_KEY_IS_FUNCTION_KEY", false);
        // keyTextColor is the root default for most text and icon colours read later, so it has
        // to be read before them.
        keyTextColor = prefs.getColor("keyboard", "KEY_TEXT_COLOR",
                resources.getColor(R.color.key_text_color_for_silver_background));
        keyTextPressedColor = prefs.getColor("keyboard", "KEY_TEXT_COLOR_PRESSED",
                resources.getColor(R.color.key_text_pressed_color_sougou));
        superscriptActiveColor = prefs.getColor("keyboard", "KEY_TEXT_COLOR_ON",
                resources.getColor(R.color.key_text_color_state_on));
        // Every default in this block is a colour read earlier, so a theme that sets only
        // KEY_TEXT_COLOR still gets off, function and sub-label colours derived from it.
        dimTextColor = prefs.getColor("keyboard", "KEY_TEXT_COLOR_OFF", ColorUtils.withAlpha(keyTextColor, 127));
        // Copy of keyTextColor kept under a separate name; it becomes the default for
        // EDITTEXT_ICON_COLOR_SELECTED further down.
        keyTextColorBase = keyTextColor;
        functionKeyTextColor = prefs.getColor("keyboard", "FUNCTION_KEY_TEXT_COLOR", keyTextColor);

        functionKeyTextPressedColor = prefs.getColor("keyboard",
                "FUNCTION_KEY_TEXT_COLOR_PRESSED", keyTextPressedColor);

        // accentColor later serves as the default for dialogTitleColor.
        accentColor = prefs.getColor("keyboard", "FUNCTION_KEY_TEXT_COLOR_ON",
                resources.getColor(R.color.key_text_color_switch_on_for_silver_background));
        functionKeyTextColorOff = prefs.getColor("keyboard", "FUNCTION_KEY_TEXT_COLOR_OFF",
                ColorUtils.withAlpha(functionKeyTextColor, 127));

        // KEY_SUB_TEXT_POSITION defaults to 1 and is stored unchecked.
        superscriptAlignment = prefs.getInt("keyboard", "KEY_SUB_TEXT_POSITION", 1);
        superscriptColor = prefs.getColor("keyboard", "KEY_SUB_TEXT_COLOR", keyTextColor);
        functionKeySubTextColor = prefs.getColor("keyboard", "FUNCTION_KEY_SUB_TEXT_COLOR",
                functionKeyTextColor);
        functionKeySuperscriptDisableColor = prefs.getColor("keyboard", "FUNCTION_KEY_SUB_TEXT_COLOR_DISABLED",
                ColorUtils.withAlpha(functionKeySubTextColor, 127));
        // Digit and English mode colours form their own chain rooted at
        // KEY_DIGIT_MODE_SUB_TEXT_COLOR, so a theme that sets only that key gets the same colour
        // in all four fields of this group.
        keyDigitModeSubTextColor = prefs.getColor("keyboard", "KEY_DIGIT_MODE_SUB_TEXT_COLOR",
                resources.getColor(R.color.pinyin_input_digit_mode_key_text_color_google));
        keyEnglishModeTextColor = prefs.getColor("keyboard", "KEY_ENGLISH_MODE_TEXT_COLOR",
                keyDigitModeSubTextColor);
        functionKeyDigitModeTextColor = prefs.getColor("keyboard", "FUNCTION_KEY_DIGIT_MODE_TEXT_COLOR",
                keyDigitModeSubTextColor);
        functionKeyEnglishModeTextColor = prefs.getColor("keyboard", "FUNCTION_KEY_ENGLISH_MODE_TEXT_COLOR",
                keyEnglishModeTextColor);

        // keyboard background
        Drawable keyNormal = ThemeLoader.loadDrawable("btn_keyboard_key_normal", forceAppliedTheme,
                R.drawable.btn_keyboard_qwerty_key_normal_miui, 0);
        // loadDrawable looks for a JSON, nine-patch, PNG or JPG file under this base name and
        // otherwise uses the bundled resource. The same bundled pressed image is the default for
        // both ordinary and function keys.
        Drawable keyPressed = ThemeLoader.loadDrawable("btn_keyboard_key_pressed", forceAppliedTheme,
                R.drawable.btn_keyboard_qwerty_key_pressed_miui, 0);
        // Lock has no bundled default. It falls back to the pressed drawable just loaded, so
        // keyPressed must be loaded before it.
        Drawable keyLock = ThemeLoader.loadDrawable("btn_keyboard_key_lock", forceAppliedTheme, keyPressed, 0);
        // Function keys follow the same normal, pressed, lock pattern with their own file names.
        Drawable functionKeyNormal = ThemeLoader.loadDrawable("btn_keyboard_function_key_normal",
                forceAppliedTheme, R.drawable.btn_keyboard_functional_key_miui, 0);
        Drawable functionKeyPressed = ThemeLoader.loadDrawable("btn_keyboard_function_key_pressed",
                forceAppliedTheme, R.drawable.btn_keyboard_qwerty_key_pressed_miui, 0);
        Drawable functionKeyLock = ThemeLoader.loadDrawable("btn_keyboard_function_key_lock",
                forceAppliedTheme, functionKeyPressed, 0);

        // One state list backs keyboardBackgroundLandscape, keyboardBackgroundPortrait and keyboardBackground.
        // Only keyboardBackgroundLandscape may be replaced below by the qwerty-specific images.
        keyboardBackgroundLandscape = keyboardBackgroundPortrait = keyboardBackground = UiUtils
                .createStateListDrawableFromThree(context, keyNormal, keyPressed, keyLock);

        // Candidate-area versions of the three key states, in the order normal, pressed, lock.
        // Each is a nine-patch file if the theme has one, and otherwise the matching key drawable
        // object itself.
        pressedKeyBackgrounds = new Drawable[] {
                ThemeLoader.loadNinePatch("btn_keyboard_key_normal_for_candidate.9.png", 480,
                        keyNormal, forceAppliedTheme),
                ThemeLoader.loadNinePatch("btn_keyboard_key_pressed_for_candidate.9.png",
                        480, keyPressed, forceAppliedTheme),
                ThemeLoader.loadNinePatch("btn_keyboard_key_lock_for_candidate.9.png",
                        480, keyLock, forceAppliedTheme) };

        // Function-key counterpart of the key state lists. All three fields share one state list
        // until the qwerty-specific check below.
        secondaryBackgroundLandscape = secondaryBackground = secondaryBackgroundPortrait = UiUtils
                .createStateListDrawableFromThree(context, functionKeyNormal, functionKeyPressed,
                        functionKeyLock);
        // Same order as pressedKeyBackgrounds: normal, pressed, lock.
        functionKeyCandidateDrawables = new Drawable[] {
                ThemeLoader.loadNinePatch("btn_keyboard_function_key_normal_for_candidate.9.png",
                        480, functionKeyNormal, forceAppliedTheme),
                ThemeLoader.loadNinePatch("btn_keyboard_function_key_pressed_for_candidate.9.png",
                        480, functionKeyPressed, forceAppliedTheme),
                ThemeLoader.loadNinePatch("btn_keyboard_function_key_lock_for_candidate.9.png",
                        480, functionKeyLock, forceAppliedTheme) };

        // Optional qwerty-only images, loaded with no built-in default so that an absent file
        // gives null. They replace keyboardBackgroundLandscape only when both normal and pressed exist, and
        // lock again falls back to pressed.
        Drawable keyNormalAlt = ThemeLoader.loadDrawable("btn_qwerty_keyboard_key_normal", forceAppliedTheme,
                null, 0);
        Drawable keyPressedAlt = ThemeLoader.loadDrawable("btn_qwerty_keyboard_key_pressed", forceAppliedTheme,
                null, 0);
        if (keyNormalAlt != null && keyPressedAlt != null) {
            Drawable keyLockAlt = ThemeLoader.loadDrawable("btn_qwerty_keyboard_key_lock", forceAppliedTheme,
                    keyPressedAlt, 0);
            keyboardBackgroundLandscape = UiUtils.createStateListDrawableFromThree(
                    context, keyNormalAlt, keyPressedAlt, keyLockAlt);
        }

        // Same rule for function keys; secondaryBackgroundPortrait and
        // secondaryBackground keep the general images.
        Drawable functionKeyNormalAlt = ThemeLoader.loadDrawable(
                "btn_qwerty_keyboard_function_key_normal", forceAppliedTheme, null, 0);
        Drawable functionKeyPressedAlt = ThemeLoader.loadDrawable(
                "btn_qwerty_keyboard_function_key_pressed", forceAppliedTheme, null, 0);
        if (functionKeyNormalAlt != null && functionKeyPressedAlt != null) {
            Drawable functionKeyLockAlt = ThemeLoader.loadDrawable(
                    "btn_qwerty_keyboard_function_key_lock", forceAppliedTheme, functionKeyPressedAlt, 0);
            secondaryBackgroundLandscape = UiUtils.createStateListDrawableFromThree(
                    context, functionKeyNormalAlt, functionKeyPressedAlt, functionKeyLockAlt);
        }

        // The Rect is reused across loads. getPadding copies the portrait key background's padding
        // into it; portrait always holds the general key images, so qwerty-specific images never
        // affect this padding.
        if (backgroundPadding == null) {
            backgroundPadding = new Rect();
        }
        keyboardBackgroundPortrait.getPadding(backgroundPadding);
        // 设置键盘背景
        keyboardBgDrawable = ThemeLoader.loadDrawable("keyboard_bg", forceAppliedTheme,
                R.drawable.keyboard_background_def, 0);
        // animated background
        animationBgElementTypes = prefs.getIntArray("config",
                "ANIMATION_BG_ELEMENT_TYPES");

        // Animated layers need Honeycomb or later and an ANIMATION_BG_ELEMENT_TYPES list;
        // otherwise the field is cleared below.
        if (UiUtils.isHoneycombOrLater() && animationBgElementTypes != null) {

            // One layer per entry in the list; entry i is handed to that layer's DrawableList.
            final int layerCount = animationBgElementTypes.length;
            animationBgLayers = new DrawableList[layerCount];

            // Each layer i is either one file named keyboard_animated_bg_element_layer_i or a
            // frame sequence named ..._segment_0, _segment_1 and so on. Frames are added until the
            // first missing index, so with segments 0, 1 and 2 present and 3 absent the layer gets
            // three frames; a gap ends the sequence early.
            for (int i = 0; i < layerCount; ++i) {
                String file = String.format("keyboard_animated_bg_element_layer_%d", i);
                DrawableList dl;
                if (detectResourceType(file) == ResourceType.NO_EXIST) {
                    dl = new DrawableList(animationBgElementTypes[i]);
                    String fileSegment = String.format("keyboard_animated_bg_element_layer_%d_segment_%d", i, 0);
                    ResourceType type = detectResourceType(fileSegment);
                    // A layer with neither a single file nor segment 0 aborts the whole load. The
                    // built-in theme is restored, fields assigned above keep their new values, and
                    // every field assigned after this point keeps its earlier value.
                    if (type == ResourceType.NO_EXIST) {
                        animationBgLayers = null;
                        resetToBuiltIn();
                        return;
                    }
                    for (int j = 1; type != ResourceType.NO_EXIST; ++j) {
                        // The int arguments select the resource-id overload; with a resource id of
                        // 0 there is no bundled fallback.
                        dl.addFrame(loadDrawableOfType(type, fileSegment, forceAppliedTheme, 0, 0));
                        fileSegment = String.format("keyboard_animated_bg_element_layer_%d_segment_%d", i, j);
                        type = detectResourceType(fileSegment);
                    }
                } else {
                    // Single-image layer: the DrawableList gets the drawable together with the
                    // layer's type from the ini list.
                    dl = new DrawableList(loadDrawable(file, forceAppliedTheme, 0, 0),
                            animationBgElementTypes[i]);
                }
                animationBgLayers[i] = dl;
            }
        } else {
            animationBgLayers = null;
        }

        // 设置背景灰度
        backgroundMaskColor = prefs.getColor("keyboard", "BACKGROUND_MASK_COLOR", 0);
        // A mask colour of 0 (fully transparent black), which is also the default, turns the mask
        // off; any other value turns it on.
        hasBackgroundMask = backgroundMaskColor != 0;

        // 初始化KeyboardBackground相关的属性
        isInitialized = true;

        // Keyboard
        spaceDrawable = ThemeLoader.loadBitmapFromResource("sym_keyboard_normal_key_space.png",
                R.drawable.sym_keyboard_space,
                prefs.getColor("keyboard", "KEYBOARD_SPACE", keyTextColor), forceAppliedTheme);
        // loadBitmapOrDrawable neither tints the fallback nor writes it to disk. Without a
        // highlight file, this is a new drawable made from spaceDrawable's constant state.
        spaceHighlightDrawable = ThemeLoader.loadBitmapOrDrawable(
                "normal_keyboard_space_active.png", spaceDrawable, forceAppliedTheme);
        // Function-key variant of the space icon, tinted with FUNCTION_KEYBOARD_SPACE, which
        // defaults to the function key text colour.
        spaceAltDrawable = ThemeLoader.loadBitmapFromResource("sym_keyboard_space.png",
                R.drawable.sym_keyboard_space, prefs.getColor("keyboard",
                        "FUNCTION_KEYBOARD_SPACE", functionKeyTextColor), forceAppliedTheme);
        spaceHighlightAltDrawable = ThemeLoader.loadBitmapOrDrawable(
                "keyboard_space_active.png", spaceAltDrawable, forceAppliedTheme);

        // The delete, enter and shift icons default to the function key text colour unless their
        // own key is set.
        deleteIcon = ThemeLoader.loadBitmapFromResource("sym_keyboard_delete.png",
                R.drawable.sym_keyboard_delete_sougou, prefs.getColor("keyboard",
                        "KEYBOARD_DELETE", functionKeyTextColor), forceAppliedTheme);

        enterDrawable = ThemeLoader.loadBitmapFromResource("sym_keyboard_return.png",
                R.drawable.sym_keyboard_return,
                prefs.getColor("keyboard", "KEYBOARD_ENTER", functionKeyTextColor),
                forceAppliedTheme);

        // Kept in a local because it is also the default tint for the locked shift icon.
        final int shiftNormalFor = prefs.getColor("keyboard", "KEYBOARD_SHIFT", functionKeyTextColor);
        shiftOffDrawable = ThemeLoader.loadBitmapFromResource("sym_keyboard_shift.png",
                R.drawable.sym_keyboard_shift_sougou, shiftNormalFor
                , forceAppliedTheme);

        shiftLockedDrawable = ThemeLoader.loadBitmapFromResource("key_board_shift_locked.png",
                R.drawable.sym_keyboard_shift_locked_google, prefs.getColor(
                        "keyboard", "KEYBOARD_SHIFT_LOCKED", shiftNormalFor), forceAppliedTheme);
        // The active shift icon uses the same bundled image as the locked one but follows
        // superscriptActiveColor by default.
        shiftOnDrawable = ThemeLoader.loadBitmapFromResource("keyboard_shift_locked_on.png",
                R.drawable.sym_keyboard_shift_locked_google,
                prefs.getColor("keyboard", "KEYBOARD_SHIFT_LOCKED_ON", superscriptActiveColor), forceAppliedTheme);
        // Both disabled shift icons use functionKeyTextColorOff and have no ini key of their own.
        shiftLockedDisabledIcon = ThemeLoader.loadBitmapFromResource(
                "sym_keyboard_shift_locked_disabled.png", R.drawable.sym_keyboard_shift_locked_disabled,
                functionKeyTextColorOff, forceAppliedTheme);
        shiftDisabledIcon = ThemeLoader.loadBitmapFromResource("keyboard_shift_disabled.png",
                R.drawable.sym_keyboard_shift_disabled, functionKeyTextColorOff, forceAppliedTheme);

        // Both search fields reference the same drawable object.
        searchAltDrawable = searchDrawable = ThemeLoader.loadBitmapFromResource("sym_keyboard_search.png",
                R.drawable.sym_keyboard_search_sogou,
                prefs.getColor("keyboard", "KEYBOARD_SEARCH", functionKeyTextColor),
                forceAppliedTheme);

        // The active smart-key icon reuses the same bundled image; only its file name and colour
        // key differ.
        smartKeyIcon = ThemeLoader.loadBitmapFromResource("sym_keyboard_smart.png",
                R.drawable.sym_keyboard_smart_google, prefs.getColor("keyboard", "KEYBOARD_SMART",
                        functionKeyTextColor), forceAppliedTheme);
        smartKeyActiveIcon = ThemeLoader.loadBitmapFromResource(
                "sym_keyboard_smart_active.png", R.drawable.sym_keyboard_smart_google,
                prefs.getColor("keyboard", "KEYBOARD_SMART_ACTIVE", functionKeyTextColor), forceAppliedTheme);
        cancelFallback = ThemeLoader.loadBitmapFromResource(
                "keyboard_cancel.png", R.drawable.ic_keyboard_cancel_miui,
                prefs.getColor("keyboard", "KEYBOARD_CANCEL", keyTextColor), forceAppliedTheme);
        goBackDrawable = ThemeLoader.loadBitmapFromResource(
                "keyboard_goback_icon.png", R.drawable.ic_close_candidate_default,
                prefs.getColor("keyboard", "KEYBOARD_GO_BACK", superscriptActiveColor), forceAppliedTheme);

        // TOP_CONTAINER_STYLE defaults to 1; further down it decides whether
        // suggestionBackgroundOrNone is transparent.
        topContainerStyle = prefs.getInt("topcontainer", "TOP_CONTAINER_STYLE", 1);
        candidateFeedbackBackground = resources.getDrawable(R.drawable.candidate_feedback_background);

        // Candidate text colours chain from keyTextColor through candidateTextColor and
        // horizonCandidateTextColor.
        candidateTextColor = prefs.getColor("candidate", "CANDIDATE_TEXT_COLOR",
                keyTextColor);
        horizonCandidateTextColor = prefs.getColor("candidate", "HORIZON_CANDIDATE_TEXT_COLOR", candidateTextColor);
        // The default highlight is the text colour with its brightness shifted;
        // !isSilverBackground sets the direction, so light and dark themes shift opposite ways.
        horizonCandidateHighlightTextColor = prefs.getColor("candidate", "HORIZON_CANDIDATE_HIGHLIGHT_TEXT_COLOR",
                ColorUtils.shiftBrightness(horizonCandidateTextColor, !isSilverBackground));
        // On old API levels the ini key is not read at all.
        candidateTextPressedColor = lowVersion ? horizonCandidateHighlightTextColor
                : prefs.getColor("candidate", "CANDIDATE_TEXT_PRESSED_COLOR", horizonCandidateHighlightTextColor);
        pagingCandidateTextColor = prefs.getColor("candidate", "PAGING_CANDIDATE_TEXT_COLOR", horizonCandidateTextColor);
        pagingCandidateSelectedTextColor = prefs.getColor("candidate", "PAGING_CANDIDATE_SELECTED_TEXT_COLOR", horizonCandidateHighlightTextColor);

        // Vertical candidates default to the function key colours rather than to the candidate
        // colours.
        vertCandidateTextColor = prefs.getColor("candidate", "VERT_CANDIDATE_TEXT_COLOR", functionKeyTextColor);
        vertCandidateRecommendedColor = prefs.getColor("candidate", "VERT_CANDIDATE_TEXT_PRESSED_COLOR", functionKeyTextPressedColor);
        searchCloudSuggestionTextColor = prefs.getColor("candidate", "SEARCH_CLOUD_SUGGESTION_TEXT_COLOR", candidateTextColor);

        // Both dividers pass 0 instead of an ini colour as their tint; neither has an ini key of
        // its own.
        suggestStripDivider = ThemeLoader.loadBitmapFromResource("horz_candidate_divider.png",
                R.drawable.keyboard_suggest_strip_divider, 0, forceAppliedTheme);

        suggestStripDividerVertical = ThemeLoader.loadBitmapFromResource(
                "candidate_divider_vertical.png", R.drawable.keyboard_suggest_strip_divider_vert, 0,
                forceAppliedTheme);

        // Nine-patch divider: a theme file if present, otherwise the bundled nine-patch, copied
        // into the theme's nine-patch folder.
        dividerFallback = loadNinePatchDefault(
                "keyboard_suggest_strip_divider_horz.9.png", R.drawable.keyboard_suggest_strip_divider_horz, 0,
                forceAppliedTheme);
        candidateBackgroundDrawable = ThemeLoader.loadDrawable("candidate_view_background", forceAppliedTheme,
                R.drawable.candidate_view_background, 0);

        // Defaults to the object in candidateBackgroundDrawable, so a theme without this file uses
        // the same background for both fields.
        candidateBackgroundWithSuggestions = ThemeLoader.loadDrawable("candidate_view_background_for_shown_in_page",
                forceAppliedTheme,
                candidateBackgroundDrawable, 0);

        // Second-menu items default to the bundled normal key image, not to the theme's key
        // drawable.
        secondMenuItemBackground = ThemeLoader.loadDrawable("vert_candidate_bg", forceAppliedTheme,
                R.drawable.btn_keyboard_qwerty_key_normal_miui, 0);

        pagingCandidateHighlightTextColor = prefs.getColor("candidate", "PAGING_CANDIDATE_HIGHLIGHT_TEXT_COLOR", horizonCandidateHighlightTextColor);

        // Style 1 picks the alternate bundled logo; any other value, including the light-theme
        // default 0, picks the first one.
        final int logoStyle = prefs.getInt("candidate", "SUGGESTION_LOGO_STYLE", index);
        // The tint defaults to transparent when CANDIDATE_BG_LOGO_COLOR is absent.
        backgroundLogo = ThemeLoader.loadBitmapFromResource("suggestion_logo.png",
                logoStyle == 1 ? R.drawable.background_logo_google : R.drawable.background_logo,
                prefs.getColor("candidate", "CANDIDATE_BG_LOGO_COLOR", Color.TRANSPARENT),
                forceAppliedTheme);

        // Shifts candidateTextColor in the opposite direction from the highlight default above
        // (isSilverBackground instead of its negation). The result tints all the word-type
        // indicator icons that follow.
        int candidateWordTypeFor = prefs.getColor(
                "candidate", "CANDIDATE_WORD_TYPE_INDICATOR_COLOR", ColorUtils.shiftBrightness(candidateTextColor, isSilverBackground));
        // Three slots, of which only the middle one is loaded; the outer two stay null.
        logoDrawables = new Drawable[] {
                null,
                ThemeLoader.loadBitmapFromResource("candidate_yzyj.png", R.drawable.ic_yzyj_logo, candidateWordTypeFor, forceAppliedTheme),
                null
        };

        // These icons share one tint and differ only by file name and bundled image.
        contactNameIcon = ThemeLoader.loadBitmapFromResource("contact_name_iden.png", R.drawable.contact_name_iden, candidateWordTypeFor, forceAppliedTheme);
        contactInfoIcon = ThemeLoader.loadBitmapFromResource("contact_info.png", R.drawable.contact_info_iden, candidateWordTypeFor, forceAppliedTheme);
        currencyIcon = ThemeLoader.loadBitmapFromResource("currency_iden.png", R.drawable.currency_iden, candidateWordTypeFor, forceAppliedTheme);
        englishSymbolIcon = ThemeLoader.loadBitmapFromResource("english_symbol_iden.png", R.drawable.english_symbol_iden, candidateWordTypeFor, forceAppliedTheme);
        customWordIcon = ThemeLoader.loadBitmapFromResource("custom_word_iden.png", R.drawable.custom_word_iden, candidateWordTypeFor, forceAppliedTheme);
        sceneLocationIcon = ThemeLoader.loadBitmapFromResource("scene_location_iden.png", R.drawable.scene_location_iden, candidateWordTypeFor, forceAppliedTheme);
        sceneLocationPendingIcon = ThemeLoader.loadBitmapFromResource("scene_location_iden_pending.png", R.drawable.scene_location_iden_pending, candidateWordTypeFor, forceAppliedTheme);

        candidateRightRegionBg = prefs.getColor("candidate", "CANDIDATE_RIGHT_REGION_BG",
                resources.getColor(R.color.candidate_right_region));
        candidateRightRegionText = prefs.getColor("candidate", "CANDIDATE_RIGHT_REGION_TEXT",
                keyTextColor);
        // SHOW_DIVIDER_BETWEEN_SUGGESTION_AND_RIGHT defaults to true.
        showDividerBetweenSuggestionAndRight = prefs.getBoolean("candidate", "SHOW_DIVIDER_BETWEEN_SUGGESTION_AND_RIGHT", true);
        dividerBetweenSuggestionAndRight = prefs.getColor("candidate", "DIVIDER_BETWEEN_SUGGESTION_AND_RIGHT", candidateTextColor);

        // Going by the ini keys they read, candidateWordTypeIndicatorColor holds the normal
        // right-region button colour, candidatePrevButtonColor the pressed one and
        // candidateNextButtonColor the disabled one. The pressed and disabled defaults are the
        // region text colour passed through withAlpha with 127.
        final int candidateWordTypeIndicatorColor = prefs.getColor(
                "candidate", "CANDIDATE_RIGHT_BUTTON_NORMAL_COLOR", candidateRightRegionText);
        final int candidatePrevButtonColor = prefs.getColor(
                "candidate", "CANDIDATE_RIGHT_BUTTON_PRESSED_COLOR", ColorUtils.withAlpha(candidateRightRegionText, 127));
        final int candidateNextButtonColor = prefs.getColor(
                "candidate", "CANDIDATE_RIGHT_BUTTON_DISABLE_COLOR", ColorUtils.withAlpha(candidateRightRegionText, 127));

        // Enabled-state icons, loaded once and then reused as fallbacks for their pressed and
        // disabled images.
        final BitmapDrawable prevButtonEnable = ThemeLoader.loadBitmapFromResource("ic_prev_page_active.png", R.drawable.ic_prev_page_active, candidateWordTypeIndicatorColor, forceAppliedTheme);
        final BitmapDrawable nextButtonEnable = ThemeLoader.loadBitmapFromResource("ic_next_page_active.png", R.drawable.ic_next_page_active, candidateWordTypeIndicatorColor, forceAppliedTheme);
        final BitmapDrawable suggestShowInPage = ThemeLoader.loadBitmapFromResource("ic_suggest_show_in_page.png", R.drawable.ic_suggest_show_in_page, candidateWordTypeIndicatorColor, forceAppliedTheme);
        final BitmapDrawable suggestHideInPage = ThemeLoader.loadBitmapFromResource("ic_suggest_hide_in_page.png", R.drawable.ic_suggest_hide_in_page, candidateWordTypeIndicatorColor, forceAppliedTheme);
        final BitmapDrawable search = ThemeLoader.loadBitmapFromResource("web_search_cloud_suggestion_icon.png", R.drawable.web_search_cloud_suggestion_icon, candidateWordTypeIndicatorColor, forceAppliedTheme);
        final BitmapDrawable expandSuggestion = ThemeLoader.loadBitmapFromResource("ic_search_cloud_suggestion_expand.png", R.drawable.ic_search_cloud_suggestion_expand, candidateWordTypeIndicatorColor, forceAppliedTheme);

        // Each of these arrays is {enabled, pressed, disabled}. A missing pressed or disabled file
        // falls back to the enabled bitmap, with the pressed or disabled colour as its tint.
        prevPageDrawables = new Drawable[] {
                prevButtonEnable,
                ThemeLoader.loadBitmapWithFallback("ic_prev_page_pressed.png", prevButtonEnable, candidatePrevButtonColor, forceAppliedTheme),
                ThemeLoader.loadBitmapWithFallback("ic_prev_page_disable.png", prevButtonEnable, candidateNextButtonColor, forceAppliedTheme),
        };
        nextPageDrawables = new Drawable[] {
                nextButtonEnable,
                ThemeLoader.loadBitmapWithFallback("ic_next_page_pressed.png", nextButtonEnable, candidatePrevButtonColor, forceAppliedTheme),
                ThemeLoader.loadBitmapWithFallback("ic_next_page_disable.png", nextButtonEnable, candidateNextButtonColor, forceAppliedTheme),
        };
        collapseArrowIcons = new Drawable[] {
                suggestShowInPage,
                ThemeLoader.loadBitmapWithFallback("ic_suggest_show_in_page_pressed.png", suggestShowInPage, candidatePrevButtonColor, forceAppliedTheme),
                ThemeLoader.loadBitmapWithFallback("ic_suggest_show_in_page_disable.png", suggestShowInPage, candidateNextButtonColor, forceAppliedTheme),
        };
        expandArrowIcons = new Drawable[] {
                suggestHideInPage,
                ThemeLoader.loadBitmapWithFallback("ic_suggest_hide_in_page_pressed.png", suggestHideInPage, candidatePrevButtonColor, forceAppliedTheme),
                ThemeLoader.loadBitmapWithFallback("ic_suggest_hide_in_page_disable.png", suggestHideInPage, candidateNextButtonColor, forceAppliedTheme)
        };
        cloudSuggestionExpandDrawables = new Drawable[] {
                expandSuggestion,
                ThemeLoader.loadBitmapWithFallback("ic_search_cloud_suggestion_expand_pressed.png", expandSuggestion, candidatePrevButtonColor, forceAppliedTheme),
                ThemeLoader.loadBitmapWithFallback("ic_search_cloud_suggestion_expand_disable.png", expandSuggestion, candidateNextButtonColor, forceAppliedTheme)
        };
        // The web search icon has no separate states; all three slots hold the same drawable.
        webSearchCloudDrawables = new Drawable[] {
                search,
                search,
                search
        };
        // Built from collapseArrowIcons, with the pressed image also placed in the third slot.
        expandArrowDrawable = UiUtils.createStateListDrawableFromThree(context,
                collapseArrowIcons[0],
                collapseArrowIcons[1],
                collapseArrowIcons[1]);

        // The pressed delete icon reuses the same bundled image; only its file name and colour
        // differ.
        candidateDeleteIcon = ThemeLoader.loadBitmapFromResource(
                "candidate_delete_icon.png", R.drawable.emoji_delete_custom,
                prefs.getColor("candidate", "CANDIDATE_DELETE_ICON",
                        candidateWordTypeIndicatorColor), forceAppliedTheme);
        candidateDeletePressedIcon = ThemeLoader.loadBitmapFromResource(
                "candidate_delete_pressed_icon.png", R.drawable.emoji_delete_custom,
                prefs.getColor("candidate", "CANDIDATE_DELETE_ICON_PRESSED",
                        candidatePrevButtonColor), forceAppliedTheme);

        // Bottom region colours carry fixed defaults instead of deriving from keyTextColor, except
        // for the text colour.
        candidateBottomRegionBg = prefs.getColor("candidate", "CANDIDATE_BOTTOM_REGION_BG", 0xFFF0F0F2);
        candidateBottomRegionTextColor = prefs.getColor("candidate", "CANDIDATE_BOTTOM_REGION_TEXT_COLOR", candidateTextColor);
        secondMenuSelectedTextColor = prefs.getColor("candidate", "CANDIDATE_BOTTOM_REGION_TEXT_PRESSED_COLOR", 0xFFFFFFFF);
        candidateBottomRegionPressed = prefs.getColor("candidate", "CANDIDATE_BOTTOM_REGION_PRESSED", 0xAA000000);
        // The divider defaults to the pressed colour.
        secondMenuDividerColor = prefs.getColor("candidate", "CANDIDATE_BOTTOM_REGION_DIVIDER_NEW", candidateBottomRegionPressed);

        // Falls back to candidateDeleteIcon, a bitmap already loaded and tinted, which is tinted
        // again with the emoji colour when no emoji_delete_icon.png exists.
        final int emojiDeleteColor = prefs.getColor("emoji_popup", "EMOJI_DELETE_ICON",
                candidateBottomRegionTextColor);
        emojiDeleteIcon = ThemeLoader.loadBitmapWithFallback("emoji_delete_icon.png",
                candidateDeleteIcon, emojiDeleteColor, forceAppliedTheme);

        // The private-word delete icons also derive from candidateDeleteIcon, in a normal and a
        // pressed version.
        final int privateWordDeleteColof = prefs.getColor("privateword_popup", "PRIVATE_WORD_DELETE",
                candidateBottomRegionTextColor);
        final int privateWordDeletePressedColor = prefs.getColor("privateword_popup",
                "PRIVATE_WORD_DELETE_PRESSED", secondMenuSelectedTextColor);
        BitmapDrawable privateWordDrawable = ThemeLoader.loadBitmapWithFallback(
                "private_word_delete.png", candidateDeleteIcon, privateWordDeleteColof, forceAppliedTheme);
        BitmapDrawable privateWordPressedDrawable = ThemeLoader.loadBitmapWithFallback(
                "private_word_delete_pressed.png", candidateDeleteIcon, privateWordDeletePressedColor, forceAppliedTheme);
        // The third slot is null, so only the first two states carry an image.
        privateWordDeleteState = UiUtils.createStateListDrawableFromThree(context, privateWordDrawable, privateWordPressedDrawable, null);

        // Must be assigned before the two calls below, which read this static field together with
        // candidateBottomRegionPressed.
        backButtonColor = prefs.getColor("candidate", "CANDIDATE_BOTTOM_REGION_BACK_BUTTON_BG", candidateBottomRegionBg);

        normalKeyDrawable = getNormalKeyDrawable();
        specialKeyBackground = getFunctionKeyDrawable();

        // One ColorDrawable object serves both fields.
        toolsBackgroundDrawable = secondMenuBackgroundDrawable = new ColorDrawable(candidateBottomRegionBg);
        cancelButtonIcon = ThemeLoader.loadBitmapFromResource(
                "ic_close_candidate_default.png",
                R.drawable.ic_close_candidate_default,
                prefs.getColor("candidate", "CANDIDATE_CLOSE_ICON", superscriptActiveColor),
                forceAppliedTheme);

        // expandButtonBackground and toolBackgroundDrawable are the same object.
        expandButtonBackground = toolBackgroundDrawable = ThemeLoader.loadDrawable("suggestion_background", forceAppliedTheme, R.drawable.suggestion_bg, 0);
        // Style 1, the default, gets a transparent background; any other style reuses the tool
        // background object.
        suggestionBackgroundOrNone = topContainerStyle == 1 ? new ColorDrawable(Color.TRANSPARENT)
                : toolBackgroundDrawable;
        suggestionDividerDrawable = new ColorDrawable(prefs.getColor("candidate", "CANDIDATE_SUGGESTION_DIVIDER", keyTextColor));
        pressedBackground = new ColorDrawable(prefs.getColor("candidate", "VERT_CANDIDATE_PRESSED_BG_COLOR", candidateBottomRegionBg));
        // Old API levels get a transparent pressed suggestion, whatever the ini says.
        roundSelectedBackground = new ColorDrawable(
                lowVersion ? Color.TRANSPARENT : prefs.getColor("candidate", "CANDIDATE_SUGGESTION_PRESSED_COLOR", 0xFFE5E5E5));

        // Both fields hold the same nine-patch object.
        suggestStripHalfscreenBackground = candidateSuggestStrip = ThemeLoader.loadNinePatchFromResource("candidate_suggest_strip.9.png", 0,
                R.drawable.candidate_suggest_strip_google, 0, forceAppliedTheme);

        // Not themable; always the bundled image.
        defaultSuggestionBackground = resources.getDrawable(R.drawable.default_def_suggestion_background_google);

        autoPunctuationIcon = ThemeLoader.loadBitmapFromResource("close_auto_suggestion.png", R.drawable.img_aso_atuo_pun_google_theme,
                prefs.getColor("candidate", "CANDIDATE_ICON_CLOSE_AUTO_SUGGESTION_COLOR", horizonCandidateTextColor),
                forceAppliedTheme);

        closeSearchCloudSuggestionsIcon = ThemeLoader.loadBitmapFromResource("img_close_search_cloud_suggestions.png",
                R.drawable.img_close_search_cloud_suggestions_google, prefs.getColor("candidate", "ICON_SEARCH_CLOUD_SUGGESTION_COLOR",
                        horizonCandidateTextColor), forceAppliedTheme);

        // The left and right fading edges share one ColorDrawable, transparent by default.
        rightFadingEdge = leftFadingEdge = new ColorDrawable(prefs.getColor("candidate", "CANDIDATE_FADING_EGDE_COLOR",
                Color.TRANSPARENT));

        // emoji
        titleBackground = new ColorDrawable(prefs.getColor("emoji_popup", "EMOJI_BOTTOM_BUTTON_BG", candidateBottomRegionBg));

        // Emoji category icons default to the paging candidate colours. Each row of
        // categoryIconDrawables is {selected, normal}.
        int emojiClassNormalIconColor = prefs.getColor("emoji_popup", "EMOJI_CLASS_ICON_NORMAL", pagingCandidateTextColor);
        int emojiClassSelectedIconColor = prefs.getColor("emoji_popup", "EMOJI_CLASS_ICON_SELECTED", pagingCandidateSelectedTextColor);
        // Both switch icons use the selected category colour.
        switchEmojiIcon = ThemeLoader.loadBitmapFromResource("emoji_switch.png", R.drawable.switch_emoji_sogou, emojiClassSelectedIconColor, forceAppliedTheme);
        wordSwitchIcon = ThemeLoader.loadBitmapFromResource("emoji_switch_word.png", R.drawable.emoji_word_text_sogou, emojiClassSelectedIconColor, forceAppliedTheme);
        // Nine categories. Each row holds its selected image first and its normal image second,
        // each with its own file and bundled resource.
        categoryIconDrawables = new Drawable[][] {
                new Drawable[] { ThemeLoader.loadBitmapFromResource("emoji_last_selected.png", R.drawable.emoji_last_selected, emojiClassSelectedIconColor, forceAppliedTheme)
                ,ThemeLoader.loadBitmapFromResource("emoji_last.png", R.drawable.emoji_last, emojiClassNormalIconColor, forceAppliedTheme)},
                new Drawable[] { ThemeLoader.loadBitmapFromResource("emoji_feeling_selected.png", R.drawable.emoji_feeling_selected, emojiClassSelectedIconColor, forceAppliedTheme)
                ,ThemeLoader.loadBitmapFromResource("emoji_feeling.png", R.drawable.emoji_feeling, emojiClassNormalIconColor, forceAppliedTheme) },
                new Drawable[] { ThemeLoader.loadBitmapFromResource("emoji_animal_selected.png", R.drawable.emoji_animal_selected, emojiClassSelectedIconColor, forceAppliedTheme)
                ,ThemeLoader.loadBitmapFromResource("emoji_animal.png", R.drawable.emoji_animal, emojiClassNormalIconColor, forceAppliedTheme) },
                new Drawable[] { ThemeLoader.loadBitmapFromResource("emoji_hamburger_selected.png", R.drawable.emoji_hamburger_selected, emojiClassSelectedIconColor, forceAppliedTheme)
                ,ThemeLoader.loadBitmapFromResource("emoji_hamburger.png", R.drawable.emoji_hamburger, emojiClassNormalIconColor, forceAppliedTheme) },
                new Drawable[] { ThemeLoader.loadBitmapFromResource("emoji_football_selected.png", R.drawable.emoji_football_selected, emojiClassSelectedIconColor, forceAppliedTheme)
                ,ThemeLoader.loadBitmapFromResource("emoji_football.png", R.drawable.emoji_football, emojiClassNormalIconColor, forceAppliedTheme) },
                new Drawable[] { ThemeLoader.loadBitmapFromResource("emoji_traffic_selected.png", R.drawable.emoji_traffic_selected, emojiClassSelectedIconColor, forceAppliedTheme)
                ,ThemeLoader.loadBitmapFromResource("emoji_traffic.png", R.drawable.emoji_traffic, emojiClassNormalIconColor, forceAppliedTheme) },
                new Drawable[] { ThemeLoader.loadBitmapFromResource("emoji_bulb_selected.png", R.drawable.emoji_bulb_selected, emojiClassSelectedIconColor, forceAppliedTheme)
                ,ThemeLoader.loadBitmapFromResource("emoji_bulb.png", R.drawable.emoji_bulb, emojiClassNormalIconColor, forceAppliedTheme) },
                new Drawable[] { ThemeLoader.loadBitmapFromResource("emoji_character_selected.png", R.drawable.emoji_character_selected, emojiClassSelectedIconColor, forceAppliedTheme)
                ,ThemeLoader.loadBitmapFromResource("emoji_character.png", R.drawable.emoji_character, emojiClassNormalIconColor, forceAppliedTheme) },
                new Drawable[] { ThemeLoader.loadBitmapFromResource("emoji_flag_selected.png", R.drawable.emoji_flag_selected, emojiClassSelectedIconColor, forceAppliedTheme)
                ,ThemeLoader.loadBitmapFromResource("emoji_flag.png", R.drawable.emoji_flag, emojiClassNormalIconColor, forceAppliedTheme) }
        };

        // The GIF add icon follows the normal category colour.
        gifAddIcon = ThemeLoader.loadBitmapFromResource("gif_add.png", R.drawable.gif_add, emojiClassNormalIconColor, forceAppliedTheme);

        // Four states in the order normal, pressed, selected, disabled; the disabled default is
        // the bottom region text colour passed through withAlpha with 127.
        fixedRegionTextColors = UiUtils.createTextColorStateList(prefs.getColor("keyboard", "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_NORMAL", candidateBottomRegionTextColor),
                prefs.getColor("keyboard", "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_PRESSED", secondMenuSelectedTextColor),
                prefs.getColor("keyboard", "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_SELECTED", secondMenuSelectedTextColor),
                prefs.getColor("keyboard", "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_DISABLE", ColorUtils.withAlpha(candidateBottomRegionTextColor, 127)));

        // Popup styles come from the app only.
        yzyjLeftRightPopupStyle = resources.getDrawable(R.drawable.popup_yzyj_left_right_style);
        pinyinLeftRightPopupStyle = resources.getDrawable(R.drawable.popup_pinyin_left_right_style);
        yzyjPopupStyle = resources.getDrawable(R.drawable.popup_yzyj_style);
        pinyinPopupStyle = resources.getDrawable(R.drawable.popup_pinyin_style);

        // The bubble is loaded before the indicator and the key preview below, because both take
        // its centre colour as their tint.
        longPressPopBgUp = loadNinePatchDefault("long_press_show_pop_bg_up.9.png",
                R.drawable.long_press_show_pop_bg_up, 0, forceAppliedTheme);
        // ColorUtils.getCenterColor samples longPressPopBgUp, so the pointer image is tinted to
        // match whatever bubble the theme supplied.
        popupIndicator = loadBitmapFromResource("long_press_show_pop_bg_down.png",
                R.drawable.long_press_show_pop_bg_down, ColorUtils.getCenterColor(longPressPopBgUp), forceAppliedTheme);

        // A nine-patch file wins; otherwise the tinted PNG fallback is used. Java evaluates the
        // inner loadBitmapFromResource call first, so that PNG is loaded, and may be written to
        // THEME_PATH, even when the nine-patch exists.
        popupHighlight = loadNinePatch("long_press_selected_text_bg.9.png", 480,
                loadBitmapFromResource("long_press_selected_text_bg.png",
                        R.drawable.long_press_selected_text_bg,
                        prefs.getColor("keyboard", "LONG_PRESS_POPUP_SELECTED_BG", 0x0), forceAppliedTheme),
                forceAppliedTheme);

        // Popup text defaults come from app colour resources, not from keyTextColor.
        popupTextColor = prefs.getColor("keyboard", "LONG_PRESS_POPUP_TEXT_NORMAL", resources
                .getColor(R.color.long_press_default_text_color));
        popupHighlightTextColor = prefs.getColor("keyboard", "LONG_PRESS_POPUP_TEXT_SELECTED", resources
                .getColor(R.color.white));
        // Fixed layout for every custom theme.
        keyPreviewLayout = R.layout.keyboard_key_preview;
        // Shares the centre-colour tint with the popup indicator.
        keyFeedbackBackground = loadBitmapFromResource("key_preview_bg.png", R.drawable.keyboard_key_feedback_background,
                ColorUtils.getCenterColor(longPressPopBgUp), forceAppliedTheme);
        keyPreviewTextColor = prefs.getColor("keyboard", "KEY_PREVIEW_TEXT_COLOR", popupTextColor);

        // DIALOG_CORNER_RADIUS defaults to the candidate radius, and the same value is used for
        // all four corners.
        int dialogCornerRadius = prefs.getInt("dialog", "DIALOG_CORNER_RADIUS", candidateCornerRadius);
        dialogBgDrawable = createRoundedDrawable(
                prefs.getColor("dialog", "DIALOG_BACKGROUND", candidateBottomRegionBg),
                dialogCornerRadius, dialogCornerRadius, dialogCornerRadius, dialogCornerRadius);
        dialogLineColor = prefs.getColor("dialog", "DIALOG_DIVIDER_COLOR", 0x88AAAAAA);
        dialogMessageColor = prefs.getColor("dialog", "DIALOG_MESSAGE_COLOR", keyTextColor);
        // Dialog text chains from DIALOG_MESSAGE_COLOR, which in turn chains from keyTextColor.
        dialogTextColor = prefs.getColor("dialog", "DIALOG_TEXT_COLOR", dialogMessageColor);

        int dialogLogoColor = prefs.getColor("dialog", "DIALOG_LOGO", dialogMessageColor);
        // Style 0, the light-theme default, picks the first bundled logo; any other value picks
        // the alternate one.
        int dialogLogo = prefs.getInt("dialog", "DIALOG_LOGO_STYLE", index) == 0 ? R.drawable.ic_dialog_logo
                : R.drawable.ic_dialog_logo_google;

        // The disabled state halves the alpha by integer division: an opaque text colour (alpha
        // 255) gets alpha 127, and one with alpha 128 gets 64.
        dialogTextColors = UiUtils.createTextColorStateList(dialogTextColor, dialogTextColor,
                dialogTextColor, ColorUtils.withAlpha(dialogTextColor, Color.alpha(dialogTextColor) / 2));
        // Fixed colours that no ini key changes.
        textColors = new int[] { 0xffb6b6b6, Color.TRANSPARENT, 0xffaaaaaa };
        dialogLogoDrawable = loadBitmapFromResource("dialog_logo.png", dialogLogo, dialogLogoColor, forceAppliedTheme);

        // Checkbox style defaults to 1 on light themes and 0 on dark ones; only 1 selects
        // btn_check_def.
        final int flag = prefs.getInt("dialog", "DIALOG_CHECKBOX_STYLE", isSilverBackground ? 1 : 0);
        switchDrawableRes = flag == 1 ? R.drawable.btn_check_def : R.drawable.btn_check_google;
        dialogTabTextNormal = prefs.getColor("dialog", "DIALOG_TAB_TEXT_NORMAL", dialogTextColors.getDefaultColor());
        dialogTitleColor = prefs.getColor("dialog", "DIALOG_TAB_TEXT_SELECTED",
                accentColor);

        // The top container background has a fixed light default rather than one derived from
        // other colours.
        topBackgroundDrawable = new ColorDrawable(prefs.getColor("topcontainer", "CANDIDATE_TOP_CONTAINER_BG", 0xFFF0F0F2));

        final int topContainerButtonNormal = prefs.getColor("topcontainer", "TOP_CONTAINER_BUTTON_NORMAL_COLOR", keyTextColor);
        final int topContainerButtonSelected = prefs.getColor("topcontainer", "TOP_CONTAINER_BUTTON_SELECTED_COLOR", horizonCandidateHighlightTextColor);

        // Despite its type being a colour-like int, this holds a drawable resource id chosen by
        // TOP_CONTAINER_LOGO_STYLE: 0 picks the first icon, other values the alternate.
        int logoColor = prefs.getInt("topcontainer", "TOP_CONTAINER_LOGO_STYLE", index) == 0 ? R.drawable.ic_global_settings
                : R.drawable.ic_global_settings_google;

        // The middle slot is null; the normal and selected images share the bundled icon with
        // different tints.
        leftButtonIcon = UiUtils.createStateListDrawableFromThree(context,
                loadBitmapFromResource("ic_global_settings.png", logoColor, topContainerButtonNormal, forceAppliedTheme),
                null,
                loadBitmapFromResource("ic_global_settings_selected.png", logoColor, topContainerButtonSelected, forceAppliedTheme));

        // The normal and selected item backgrounds default to the same bundled nine-patch, so they
        // look alike unless the theme ships both files.
        final Drawable itemBg = loadNinePatchDefault("ic_top_container_item_bg.9.png", R.drawable.ic_topcontainer_item_bg_def, 0, forceAppliedTheme);
        final Drawable itemBgSelected = loadNinePatchDefault("ic_top_container_item_bg_selected.9.png", R.drawable.ic_topcontainer_item_bg_def, 0, forceAppliedTheme);
        topContainerItemBackground = UiUtils.createStateListDrawableFull(ChocolateIME.appContext, itemBg, itemBgSelected, itemBgSelected, null);

        final Drawable itemBgSmallPadding = loadNinePatchDefault("ic_top_container_item_bg_small_padding.9.png",
                R.drawable.ic_topcontainer_item_bg_def_small_padding, 0, forceAppliedTheme);
        final Drawable itemBgSmallPaddingSelected = loadNinePatchDefault("ic_top_container_item_bg_small_padding_selected.9.png",
                R.drawable.ic_topcontainer_item_bg_def_small_padding, 0, forceAppliedTheme);
        topContainerItemBackgroundSmallPadding = UiUtils.createStateListDrawableFull(ChocolateIME.appContext,
                itemBgSmallPadding, itemBgSmallPaddingSelected, itemBgSmallPaddingSelected, null);

        // Second-menu icon colours default to the top container button colours and tint every
        // toolbar and emoji-tab icon below.
        final int secondMenuNormal = prefs.getColor("topcontainer", "SECOND_MENU_ICON_NORMAL_COLOR", topContainerButtonNormal);
        final int secondMenuSelected = prefs.getColor("topcontainer", "SECOND_MENU_ICON_SELECTED_COLOR", topContainerButtonSelected);

        // Rebuilt on every load with the same row and column shape as topContainerItems, so
        // toolbarIcons[i][j] always belongs to topContainerItems[i][j].
        toolbarIcons = new StateListDrawable[topContainerItems.length][];
        for (int i = 0; i < toolbarIcons.length; ++i) {
            toolbarIcons[i] = new StateListDrawable[topContainerItems[i].length];
            for (int j = 0; j < toolbarIcons[i].length; ++j) {
                toolbarIcons[i][j] = topContainerItems[i][j].
                        buildStateList(secondMenuNormal, secondMenuSelected, forceAppliedTheme);
            }
        }


        // One state list per emoji tab, in emotionTabItems order.
        toggleIcons = new StateListDrawable[emotionTabItems.length];
        for (int i = 0; i < toggleIcons.length; i++) {
            toggleIcons[i] = emotionTabItems[i].
                    buildStateList(secondMenuNormal, secondMenuSelected, forceAppliedTheme);
        }


        // popupBackground falls back to the key background. It is also the default for the popups
        // below unless their POPUP_*_USE_KEYBOARD_BG flag asks for the key background.
        popupBackground = loadNinePatch(
                "custom_popup_window_background.9.png", 480, getKeyBackground(), forceAppliedTheme);

        // With the flag set, the popup gets a fresh copy from the key background's constant state;
        // otherwise its fallback is popupBackground itself. In that case, when no popup-specific
        // nine-patch exists, the field is the same object as popupBackground.
        inputTypePopupBg = loadNinePatch("input_type_common_setting_popup_window_background.9.png",
                480, prefs.getBoolean("config", "POPUP_INPUT_TYPE_USE_KEYBOARD_BG",
                        false) ? getKeyBackground().getConstantState().newDrawable() : popupBackground, forceAppliedTheme);

        // The remaining popups follow the same flag rule, each with its own ini key and file name.
        defaultBackground = loadNinePatch("common_setting_popup_window_background.9.png",
                480, prefs.getBoolean("config", "POPUP_SETTING_USE_KEYBOARD_BG",
                        false) ? getKeyBackground().getConstantState().newDrawable() : popupBackground, forceAppliedTheme);
        editTextPopupBg = loadNinePatch("edittext_popup_window_background.9.png",
                480,
                prefs.getBoolean("config", "POPUP_EDIT_USE_KEYBOARD_BG", false) ?
                        getKeyBackground().getConstantState().newDrawable() : popupBackground, forceAppliedTheme);
        emojiSelectorBackground = loadNinePatch("emoji_popup_window_background.9.png", 480,
                prefs.getBoolean("config", "POPUP_EMOTION_USE_KEYBOARD_BG", false) ?
                        getKeyBackground().getConstantState().newDrawable() : popupBackground, forceAppliedTheme);
        voicePopupBg = loadNinePatch("voice_input_popup_window_background.9.png",
                480,
                prefs.getBoolean("config", "POPUP_VOICE_USE_KEYBOARD_BG", false) ?
                        getKeyBackground().getConstantState().newDrawable() : popupBackground, forceAppliedTheme);


        // Each field wraps its own copy from the key background's constant state, so the five
        // wrappers are separate drawables.
        keyOffsetDrawable = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableAlt = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableSelected = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableDisabled = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableLocked = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());

        // The selected settings item background falls back to the normal object when no selected
        // file exists.
        final Drawable settingItemBgNormal = loadNinePatchDefault("ic_settings_item_bg.9.png",
                R.drawable.ic_settings_item_bg_custom, 0, forceAppliedTheme);
        final Drawable settingItemBgSelected = loadNinePatch("ic_settings_item_bg_selected.9.png",
                480, settingItemBgNormal, forceAppliedTheme);
        // The selected image fills both the second and third slots. This list also becomes
        // inputTypeIconBackground when isFirstTheme is set.
        iconContainerBackground = UiUtils.createStateListDrawableFromThree(context,
                settingItemBgNormal, settingItemBgSelected, settingItemBgSelected);

        // COMMON_SETTING_COLOR tints every settings icon below and is also stored as textColor.
        final int commonSettingColor = prefs.getColor("keyboard", "COMMON_SETTING_COLOR", keyTextColor);

        textColor = commonSettingColor;

        // One-element array, unlike the two-state arrays that follow.
        themeIcon = new Drawable[] {
                loadBitmapFromResource("ic_settings_themes.png", R.drawable.ic_settings_themes,
                        commonSettingColor, forceAppliedTheme)
        };

        privatePhraseIcon = loadBitmapFromResource("ic_settings_private_word.png",
                R.drawable.ic_settings_private_word, commonSettingColor, forceAppliedTheme);
        adjustKeyboardIcon = loadBitmapFromResource("ic_settings_adjust_keyboard.png",
                R.drawable.ic_settings_adjust_keyboard, commonSettingColor, forceAppliedTheme);
        moreSettingsIcon = loadBitmapFromResource("ic_settings_more_setting.png",
                R.drawable.ic_settings_more_setting, commonSettingColor, forceAppliedTheme);

        // The key background itself, not a copy.
        settingBgDrawable = getKeyBackground();
        // Index 0 is simplified, index 1 traditional.
        tcSwitcherIcon = new Drawable[] {
                loadBitmapFromResource("ic_settings_lang_simplified.png",
                        R.drawable.ic_settings_lang_simplified, commonSettingColor, forceAppliedTheme),
                loadBitmapFromResource("ic_settings_lang_traditional.png",
                        R.drawable.ic_settings_lang_traditional, commonSettingColor, forceAppliedTheme)
        };

        // Index 0 is off and index 1 on, as in vibrateDrawables and nightModeIcon.
        soundIcons = new Drawable[] {
                loadBitmapFromResource("ic_settings_key_sound_off.png",
                        R.drawable.ic_settings_key_sound_off, commonSettingColor, forceAppliedTheme),
                loadBitmapFromResource("ic_settings_key_sound_on.png",
                        R.drawable.ic_settings_key_sound_on, commonSettingColor, forceAppliedTheme)
        };
        // Same array object as soundIcons, not a copy.
        keySoundDialogDrawables = soundIcons;

        vibrateDrawables = new Drawable[] {
                loadBitmapFromResource("ic_settings_key_vibrate_off.png",
                        R.drawable.ic_settings_key_vibrate_off, commonSettingColor, forceAppliedTheme),
                loadBitmapFromResource("ic_settings_key_vibrate_on.png",
                        R.drawable.ic_settings_key_vibrate_on, commonSettingColor, forceAppliedTheme)
        };
        nightModeIcon = new Drawable[] {
                loadBitmapFromResource("ic_settings_night_off.png",
                        R.drawable.ic_settings_night_off, commonSettingColor, forceAppliedTheme),
                loadBitmapFromResource("ic_settings_night_on.png",
                        R.drawable.ic_settings_night_on, commonSettingColor, forceAppliedTheme)
        };

        pointsSystemSettingIcons = new Drawable[] {
                loadBitmapFromResource("ic_settings_points_system.png",
                        R.drawable.ic_settings_points_system, commonSettingColor, forceAppliedTheme)
        };

        searchIcon = loadBitmapFromResource("ic_settings_search.png",
                R.drawable.ic_settings_search, commonSettingColor, forceAppliedTheme);

        // Input-type icons use these two colours for their normal and selected looks; both default
        // to colours read earlier.
        final int silkColor = prefs.getColor("inputtype", "INPUT_TYPE_ITEM_COLOR_NORMAL",
                keyTextColor);
        final int checkedSilkColor = prefs.getColor("inputtype",
                "INPUT_TYPE_ITEM_COLOR_SELECTED", horizonCandidateHighlightTextColor);

        // Each input-type icon loads the same selected file twice, giving separate drawables for
        // the second and third slots.
        pinyin9KeyIcon = UiUtils.createStateListDrawableFromThree(context,
                loadBitmapFromResource("ic_popup_chn_9_key_normal.png",
                        R.drawable.ic_popup_chn_9_key_custom, silkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_chn_9_key_selected.png",
                        R.drawable.ic_popup_chn_9_key_custom, checkedSilkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_chn_9_key_selected.png",
                        R.drawable.ic_popup_chn_9_key_custom, checkedSilkColor, forceAppliedTheme));
        pinyin26KeyIcon = UiUtils.createStateListDrawableFromThree(context,
                loadBitmapFromResource("ic_popup_chn_26_key_normal.png",
                        R.drawable.ic_popup_chn_26_key_custom, silkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_chn_26_key_selected.png",
                        R.drawable.ic_popup_chn_26_key_custom, checkedSilkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_chn_26_key_selected.png",
                        R.drawable.ic_popup_chn_26_key_custom, checkedSilkColor, forceAppliedTheme));
        english9KeyIcon = UiUtils.createStateListDrawableFromThree(context,
                loadBitmapFromResource("ic_popup_en_9_key_normal.png",
                        R.drawable.ic_popup_en_9_key_custom, silkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_en_9_key_seleted.png",
                        R.drawable.ic_popup_en_9_key_custom, checkedSilkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_en_9_key_seleted.png",
                        R.drawable.ic_popup_en_9_key_custom, checkedSilkColor, forceAppliedTheme));

        english26KeyIcon = UiUtils.createStateListDrawableFromThree(context,
                loadBitmapFromResource("ic_popup_en_26_key_normal.png",
                        R.drawable.ic_popup_en_26_key_custom, silkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_en_26_key_selected.png",
                        R.drawable.ic_popup_en_26_key_custom, checkedSilkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_en_26_key_selected.png",
                        R.drawable.ic_popup_en_26_key_custom, checkedSilkColor, forceAppliedTheme));

        handwritingIcon = UiUtils.createStateListDrawableFromThree(context,
                loadBitmapFromResource("ic_popup_handwriting_normal.png",
                        R.drawable.ic_popup_handwriting_custom, silkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_handwriting_selected.png",
                        R.drawable.ic_popup_handwriting_custom, checkedSilkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_handwriting_selected.png",
                        R.drawable.ic_popup_handwriting_custom, checkedSilkColor, forceAppliedTheme));

        strokeIcon = UiUtils.createStateListDrawableFromThree(context,
                loadBitmapFromResource("ic_popup_stroke_normal.png",
                        R.drawable.ic_popup_stroke_custom, silkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_stroke_selected.png",
                        R.drawable.ic_popup_stroke_custom, checkedSilkColor, forceAppliedTheme),
                loadBitmapFromResource("ic_popup_stroke_selected.png",
                        R.drawable.ic_popup_stroke_custom, checkedSilkColor, forceAppliedTheme));

        // The input-type switcher text uses the same two colours, with the selected one in the
        // last two slots.
        inputTypeSwitcherTextColor = UiUtils.createColorStateList(silkColor, checkedSilkColor, checkedSilkColor);

        // Set when the ini asks for it or, failing that, when the extracted theme has no
        // ic_popup_chn_9_key_normal.png; in either case iconContainerBackground is drawn behind
        // the input-type icons.
        isFirstTheme = prefs.getBoolean("inputtype", "INPUT_TYPE_ITEM_USE_BG", false);
        if (!isFirstTheme) {
            isFirstTheme = !new File(CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR +
                    "ic_popup_chn_9_key_normal.png").exists();
        }
        inputTypeIconBackground = isFirstTheme ? iconContainerBackground : null;

        // Only the first radius is 6, so only the top-left corner is rounded. The default colours
        // are the right region background with alpha 240 for the top and with alpha 224,
        // brightness-shifted, for the content.
        cloudPopupTopBg = createRoundedDrawable(prefs.getColor("cloudword", "CLOUD_POPUP_TOP_BG", ColorUtils.withAlpha(candidateRightRegionBg, 240)), 6, 0, 0, 0);
        cloudPopupContentBg = createRoundedDrawable(prefs.getColor("cloudword", "CLOUD_POPUP_CONTENT_BG", ColorUtils.shiftBrightness(ColorUtils.withAlpha(candidateRightRegionBg, 224), true)), 6, 0, 0, 0);

        // Not read from the ini: square corners and the right region colour at full alpha,
        // brightness-shifted.
        cloudPopupBgAlt = createRoundedDrawable(ColorUtils.shiftBrightness(ColorUtils.withAlpha(candidateRightRegionBg, 255), true), 0, 0, 0, 0);
        cloudWordTextFocusColor = prefs.getColor("cloudword", "CLOUD_WORD_TEXT_FOCUS_COLOR", horizonCandidateHighlightTextColor);

        // Three fields get the same colour from one key.
        cloudSuggestionTextColor = cloudSuggestionTextColorMinor2 = cloudSuggestionTextColorMinor1 = prefs.getColor("cloudword", "CLOUD_WORD_TEXT_COLOR", keyTextColor);
        cloudHighlightColor = prefs.getColor("cloudword", "CLOUD_DIVIDER_COLOR", 0x44DDDDDD);
        // The default shifts the cloud text colour with false as the direction flag, the same on
        // light and dark themes.
        cloudWordIndicatorColor = prefs.getColor("cloudword", "CLOUD_WORD_INDICATOR_COLOR", ColorUtils.shiftBrightness(cloudSuggestionTextColor, false));
        cloudSceneWordIcon = ThemeLoader.loadBitmapFromResource("cloud_scene_word_iden.png", R.drawable.cloud_scene_word_iden_google, cloudWordIndicatorColor, forceAppliedTheme);
        cloudIcon = ThemeLoader.loadBitmapFromResource("cloud_icon.png", R.drawable.cloud_icon, cloudWordIndicatorColor, forceAppliedTheme);
        cloudIconMinor = ThemeLoader.loadBitmapFromResource("cloud_word_icon_minor.png", R.drawable.cloud_icon_minor, cloudWordIndicatorColor, forceAppliedTheme);
        cloudIconPresetFormatted = ThemeLoader.loadBitmapFromResource("cloud_icon_preset_formatted_suggestion.png", R.drawable.cloud_icon_preset_formatted_suggestion, cloudWordIndicatorColor, forceAppliedTheme);

        // The expand arrow defaults to the indicator colour and tints both the expand and unexpand
        // icons.
        final int cloudWordIndicatorTriangleColor = prefs.getColor("cloudword", "CLOUD_EXPAND_ARROW_COLOR", cloudWordIndicatorColor);

        cloudSuggestionExpandIcon = ThemeLoader.loadBitmapFromResource("cloud_expand.png", R.drawable.ic_cloud_suggestion_expand, cloudWordIndicatorTriangleColor, forceAppliedTheme);
        cloudSuggestionUnexpandIcon = ThemeLoader.loadBitmapFromResource("cloud_unexpand.png", R.drawable.ic_cloud_suggestion_unexpand, cloudWordIndicatorTriangleColor, forceAppliedTheme);

        // The handwriting pen colour defaults to keyTextColor; the panel uses the candidate corner
        // radius on all corners.
        customTextColor = prefs.getColor("keyboard", "HANDWRITING_PEN_COLOR", keyTextColor);
        handwritingPanelBackground = createRoundedDrawable(prefs.getColor("keyboard", "HANDWRITING_PANEL_BACKGROUND", candidateRightRegionBg),
                candidateCornerRadius, candidateCornerRadius, candidateCornerRadius, candidateCornerRadius);
        // Focused drop-down and drop-up icons default to keyTextColor, normal ones to
        // functionKeyTextColor. Focused and normal share a bundled image and differ in file name
        // and tint.
        final int hwModeDropDownFocusedColor = prefs.getColor("handwriting", "HW_MODE_DROP_DOWN_FOCUSED", keyTextColor);
        dropDownFocused = ThemeLoader.loadBitmapFromResource("drop_down.png", R.drawable.drop_down, hwModeDropDownFocusedColor, forceAppliedTheme);

        final int hwModeDropDownColor = prefs.getColor("handwriting", "HW_MODE_DROP_DOWN", functionKeyTextColor);
        dropDownNormal = loadBitmapFromResource("drop_down_normal.png", R.drawable.drop_down, hwModeDropDownColor, forceAppliedTheme);

        final int hwModeDropUpFocusedColor = prefs.getColor("handwriting", "HW_MODE_DROP_UP_FOCUSED", keyTextColor);
        dropUpFocused = ThemeLoader.loadBitmapFromResource("drop_up.png", R.drawable.drop_up, hwModeDropUpFocusedColor, forceAppliedTheme);

        final int hwModeDropUpColor = prefs.getColor("handwriting", "HW_MODE_DROP_UP", functionKeyTextColor);
        dropUpNormal = ThemeLoader.loadBitmapFromResource("drop_up_normal.png", R.drawable.drop_up, hwModeDropUpColor, forceAppliedTheme);

        // Declared final here and assigned once further down, after the selection background is
        // built.
        final int editTextNormalTextColor, editTextPressedTextColor, editTextSelectedTextColor;

        // Edit icon colours for normal, pressed and selected; the selected default is
        // keyTextColorBase.
        final int editTextNormal = prefs.getColor("edittext", "EDITTEXT_ICON_COLOR", keyTextColor);
        final int editTextPressed = prefs.getColor("edittext", "EDITTEXT_ICON_COLOR_PRESSED", keyTextPressedColor);
        final int editTextSelected = prefs.getColor("edittext", "EDITTEXT_ICON_COLOR_SELECTED", keyTextColorBase);

        // Each direction key loads its enabled image first, then pressed and selected files that
        // fall back to that image with the pressed or selected colour.
        final BitmapDrawable editLeftEnable = ThemeLoader.loadBitmapFromResource("edit_left.png", R.drawable.text_edit_left_direction_key, editTextNormal, forceAppliedTheme);
        editLeftIcon = UiUtils.createStateListDrawableFromThree(context, editLeftEnable,
                loadBitmapWithFallback("edit_left_pressed.png", editLeftEnable, editTextPressed, forceAppliedTheme),
                loadBitmapWithFallback("edit_left_selected.png", editLeftEnable, editTextSelected, forceAppliedTheme));

        final BitmapDrawable editUpEnable = ThemeLoader.loadBitmapFromResource("edit_up.png", R.drawable.text_edit_up_direction_key, editTextNormal, forceAppliedTheme);
        editUpIcon = UiUtils.createStateListDrawableFromThree(context, editUpEnable,
                loadBitmapWithFallback("edit_up_pressed.png", editUpEnable, editTextPressed, forceAppliedTheme),
                loadBitmapWithFallback("edit_up_selected.png", editUpEnable, editTextSelected, forceAppliedTheme));

        final BitmapDrawable editRightEnable = ThemeLoader.loadBitmapFromResource("edit_right.png", R.drawable.text_edit_right_direction_key, editTextNormal, forceAppliedTheme);
        editRightIcon = UiUtils.createStateListDrawableFromThree(context, editRightEnable,
                loadBitmapWithFallback("edit_right_pressed.png", editRightEnable, editTextPressed, forceAppliedTheme),
                loadBitmapWithFallback("edit_right_selected.png", editRightEnable, editTextSelected, forceAppliedTheme));

        final BitmapDrawable editDownEnable = ThemeLoader.loadBitmapFromResource("edit_down.png", R.drawable.text_edit_down_direction_key, editTextNormal, forceAppliedTheme);
        editDownIcon = UiUtils.createStateListDrawableFromThree(context, editDownEnable,
                loadBitmapWithFallback("edit_down_pressed.png", editDownEnable, editTextPressed, forceAppliedTheme),
                loadBitmapWithFallback("edit_down_selected.png", editDownEnable, editTextSelected, forceAppliedTheme));


        final BitmapDrawable editLeftAllEnable = ThemeLoader.loadBitmapFromResource("edit_left_all.png", R.drawable.text_edit_left_all_key, editTextNormal, forceAppliedTheme);
        editLeftAllIcon = UiUtils.createStateListDrawableFromThree(context, editLeftAllEnable,
                loadBitmapWithFallback("edit_left_all_pressed.png", editLeftAllEnable, editTextPressed, forceAppliedTheme),
                loadBitmapWithFallback("edit_left_all_selected.png", editLeftAllEnable, editTextSelected, forceAppliedTheme));

        final BitmapDrawable editRightAllEnable = ThemeLoader.loadBitmapFromResource("edit_right_all.png", R.drawable.text_edit_right_all_key, editTextNormal, forceAppliedTheme);
        editRightAllIcon = UiUtils.createStateListDrawableFromThree(context, editRightAllEnable,
                loadBitmapWithFallback("edit_right_all_pressed.png", editRightAllEnable, editTextPressed, forceAppliedTheme),
                loadBitmapWithFallback("edit_right_all_selected.png", editRightAllEnable, editTextSelected, forceAppliedTheme));

        // The default 0xffffff has a zero alpha byte, so these backgrounds are fully transparent
        // white unless the theme sets them.
        final int editTextBgNormal = prefs.getColor("edittext", "EDITTEXT_ICON_BG_COLOR", 0xffffff);
        final int editTextBgPressed = prefs.getColor("edittext", "EDITTEXT_ICON_BG_COLOR_PRESSED", 0xffffff);
        final int editTextBgSelected = prefs.getColor("edittext", "EDITTEXT_ICON_BG_COLOR_SELECTED", 0xffffff);
        editArrowBackground = UiUtils.createStateListDrawableFromThree(context,
                loadBitmapFromResource("edit_btn_bg.png", R.drawable.edittext_button_normal, editTextBgNormal, forceAppliedTheme),
                loadBitmapFromResource("edit_btn_bg_pressed.png", R.drawable.edittext_button_normal, editTextBgPressed, forceAppliedTheme),
                loadBitmapFromResource("edit_btn_bg_selected.png", R.drawable.edittext_button_normal, editTextBgSelected, forceAppliedTheme));

        // loadBitmap has no bundled default, and its result is checked against null to choose
        // between image-based selection backgrounds and the colour-tinted bundled image below.
        final BitmapDrawable baseEditSelectBg = loadBitmap("edittext_select_bg.png", forceAppliedTheme);
        if (baseEditSelectBg != null) {
            BitmapDrawable selectPressed, selectSelected;
            // A selected colour with zero alpha, such as the default 0xffffff, makes pressed and
            // selected share one drawable loaded from the selected file.
            if (Color.alpha(editTextBgSelected) == 0) {
                selectPressed = selectSelected = loadBitmapWithFallback("edittext_select_selected_bg.png", baseEditSelectBg, editTextBgSelected, forceAppliedTheme);
            } else {
                selectSelected = loadBitmapWithFallback("edittext_select_selected_bg.png", baseEditSelectBg, editTextBgSelected, forceAppliedTheme);
                selectPressed = loadBitmapWithFallback("edittext_select_pressed_bg.png", baseEditSelectBg, editTextBgPressed, forceAppliedTheme);
            }
            editSelectBackground = UiUtils.createStateListDrawableFromThree(context, baseEditSelectBg, selectPressed, selectSelected);
        } else {
            // This branch tints the bundled select image; the third slot reuses the normal
            // drawable.
            final int editSelectTextIconBgNormal = prefs.getColor("edittext", "EDITTEXT_ICON_SELECT_BG_COLOR", editTextBgNormal);
            final int editSelectTextIconBgPressed = prefs.getColor("edittext", "EDITTEXT_ICON_SELECT_BG_COLOR_PRESSED", editTextBgPressed);
            prefs.getColor("edittext", "EDITTEXT_ICON_SELECT_BG_COLOR_SELECTED", editTextBgSelected);
            final BitmapDrawable editSelectBgNormal = loadBitmapFromResource("edittext_select_bg.png", R.drawable.edittext_select_bg, editSelectTextIconBgNormal, forceAppliedTheme);
            final BitmapDrawable editSelectBgPressed = loadBitmapFromResource("edittext_select_pressed_bg.png", R.drawable.edittext_select_bg, editSelectTextIconBgPressed, forceAppliedTheme);
            editSelectBackground = UiUtils.createStateListDrawableFromThree(context, editSelectBgNormal, editSelectBgPressed, editSelectBgNormal);
        }
        // Edit action button text colours. The selected state defaults to the right region
        // background colour and the disabled state to dimTextColor.
        editTextNormalTextColor = prefs.getColor("edittext", "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_NORMAL", keyTextColor);
        editTextPressedTextColor = prefs.getColor("edittext", "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_PRESSED", horizonCandidateHighlightTextColor);
        editTextSelectedTextColor = prefs.getColor("edittext", "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_SELECTED", candidateRightRegionBg);
        final int editTextDisableTextColor = prefs.getColor("edittext", "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_DISABLE", dimTextColor);
        editActionTextColor = UiUtils.createTextColorStateList(editTextNormalTextColor, editTextPressedTextColor, editTextSelectedTextColor, editTextDisableTextColor);

        final int selAllNormalColor = prefs.getColor("edittext", "EDITTEXT_ICON_SELECT_TEXT_COLOR", editTextNormalTextColor);
        final int selAllPressed = prefs.getColor("edittext", "EDITTEXT_ICON_SELECT_TEXT_COLOR_PRESSED", editTextPressedTextColor);
        final int selAllSelected = prefs.getColor("edittext", "EDITTEXT_ICON_SELECT_TEXT_COLOR_SELECTED", editTextSelectedTextColor);

        // A select-text colour with zero alpha reuses the action button colour list object instead
        // of building a second one.
        if (Color.alpha(selAllNormalColor) == 0) {
            editSelectTextColor = editActionTextColor;
        } else {
            editSelectTextColor = UiUtils.createTextColorStateList(selAllNormalColor, selAllPressed, selAllSelected, editTextDisableTextColor);
        }

        // Fixed resource, not themable.
        handwritingVoiceInputRes =  R.drawable.handwritingvoice_input;
        // The bundled default is chosen by the light or dark flag.
        voicePopupBackground = loadNinePatchDefault("voice_popup_window_bg.9.png",
                isSilverBackground ? R.drawable.voice_popup_window_bg : R.drawable.voice_popwindow_bg_google, 0, forceAppliedTheme);
        // Defaults to a brightness-shifted centre colour of popupBackground, so popupBackground must
        // be loaded first.
        voicePopWorkingBg = loadBitmapFromResource("voice_pop_working_bg.png", R.drawable.voice_pop_working_bg,
                prefs.getColor("voice", "VOICE_ICON_BG", ColorUtils.shiftBrightness(
                        ColorUtils.getCenterColor(popupBackground), !isSilverBackground)), forceAppliedTheme);
        // The working overlay defaults to the candidate highlight colour, the idle icon to
        // transparent.
        idleOverlay = loadBitmapFromResource("voice_pop_working.png",
                R.drawable.voice_pop_working_google, prefs.getColor("voice", "VOICE_ICON_WORKING", horizonCandidateHighlightTextColor), forceAppliedTheme);
        idleIcon = loadBitmapFromResource("voice_pop_normal.png",
                R.drawable.voice_pop_idle, prefs.getColor("voice", "VOICE_ICON_NORMAL", Color.TRANSPARENT), forceAppliedTheme);
        // One colour tints all four volume frame images.
        final int voicePopWorkingCircleColor = prefs.getColor("voice", "VOICE_ICON_CIRCLE_COLOR", keyTextColor);
        volumeFrameStart = loadBitmapFromResource("voice_working_cicle_1.png",
                R.drawable.voice_db1, voicePopWorkingCircleColor, forceAppliedTheme);
        volumeFrameMiddle = loadBitmapFromResource("voice_working_cicle_2.png",
                R.drawable.voice_db2,  voicePopWorkingCircleColor, forceAppliedTheme);
        volumeFrameEnd = loadBitmapFromResource("voice_working_cicle_3.png",
                R.drawable.voice_db3,  voicePopWorkingCircleColor, forceAppliedTheme);
        volumeFrameLast = loadBitmapFromResource("voice_recongnize.png",
                R.drawable.voice_recongnize, voicePopWorkingCircleColor, forceAppliedTheme);

        // The voice popup text colours all default to VOICE_DEFAULT_TEXT_COLOR, which defaults to
        // the paging candidate text colour.
        final int voiceDefaultTextColor = prefs.getColor("voice", "VOICE_DEFAULT_TEXT_COLOR", pagingCandidateTextColor);
        voicePopupTextColor = prefs.getColor("voice", "VOICE_HINT_TEXT_COLOR", voiceDefaultTextColor);
        voiceButtonTextColor = prefs.getColor("voice", "VOICE_CONTROL_BUTTON_TEXT_COLOR", voiceDefaultTextColor);
        voiceModeTextColor = prefs.getColor("voice", "VOICE_MODE_SWITCHER_TEXT_COLOR", voiceDefaultTextColor);
        voiceModeArrow = loadBitmapFromResource("voice_mode_drop_down.png", R.drawable.voice_mode_drop_down,
                prefs.getColor("voice", "VOICE_MODE_SWITCHER_DROP_DOWN_ICON_COLOR", pagingCandidateTextColor), forceAppliedTheme);
        // A nine-patch file if present, else a plain ColorDrawable; the list background is the
        // same object.
        voiceModeBackground = loadNinePatch("voice_mode_button_background.9.png", 480,
                new ColorDrawable(prefs.getColor("voice", "VOICE_MODE_SWITCHER_BG_COLOR", candidateRightRegionBg)), forceAppliedTheme);
        voiceModeListBackground = voiceModeBackground;
        voiceModeItemColor = prefs.getColor("voice", "VOICE_MODE_SWITCHER_ITEM_COLOR", candidateRightRegionBg);
        // The focused item default is the item colour brightness-shifted, with the direction
        // flipped by the light or dark flag.
        voiceModeSelectedColor = prefs.getColor("voice", "VOICE_MODE_SWITCHER_ITEM_FOCUS_COLOR",
                ColorUtils.shiftBrightness(voiceModeItemColor, !isSilverBackground));
        // Rounded with the candidate radius; the default colour is the right region background at
        // alpha 255.
        voiceControlButtonDefaultBg = createRoundedDrawable(prefs.getColor("voice", "VOICE_CONTROL_BUTTON_COLOR_BG_DEFAULT",
                ColorUtils.withAlpha(candidateRightRegionBg, 255)),
                candidateCornerRadius, candidateCornerRadius, candidateCornerRadius, candidateCornerRadius);
        // The voice button radius defaults to the candidate radius, and the pressed colour
        // defaults to the normal colour brightness-shifted.
        final int voiceButtonCornerRadius = prefs.getInt("voice", "VOICE_CONTROL_BUTTON_CORNER_RADIUS", candidateCornerRadius);
        final int voiceButtonBgColor = prefs.getColor("voice", "VOICE_CONTROL_BUTTON_BG", voiceModeItemColor);
        final int voiceButtonBgPressedColor = prefs.getColor("voice", "VOICE_CONTROL_BUTTON_BG_PRESSED",
                ColorUtils.shiftBrightness(voiceButtonBgColor, !isSilverBackground));
        // An image background is used when the theme ships voice_bottom_background.png. Otherwise
        // three rounded colour drawables are built, with the normal colour in the first and third
        // slots and the pressed colour in the second.
        final BitmapDrawable voiceBottomBg = loadBitmap("voice_bottom_background.png", forceAppliedTheme);
        if (voiceBottomBg != null) {
            final Drawable voiceBottomPressedBg = loadBitmapOrDrawable("voice_bottom_pressed_background.png",
                    voiceBottomBg, forceAppliedTheme);
            voiceButtonBackground = UiUtils.createStateListDrawableFromThree(context, voiceBottomBg,
                    voiceBottomPressedBg, voiceBottomPressedBg);
        } else {
            voiceButtonBackground = UiUtils.createStateListDrawableFromThree(context,
                    createRoundedDrawable(voiceButtonBgColor, voiceButtonCornerRadius, voiceButtonCornerRadius,
                            voiceButtonCornerRadius, voiceButtonCornerRadius),
                    createRoundedDrawable(voiceButtonBgPressedColor, voiceButtonCornerRadius, voiceButtonCornerRadius,
                            voiceButtonCornerRadius, voiceButtonCornerRadius),
                    createRoundedDrawable(voiceButtonBgColor, voiceButtonCornerRadius, voiceButtonCornerRadius,
                            voiceButtonCornerRadius, voiceButtonCornerRadius));
        }
        // The space-bar voice indicator icons share one bundled image; the off version defaults to
        // dimTextColor.
        spaceIndicatorOnDrawable = loadBitmapFromResource("ic_voice_shortcut.png", R.drawable.ic_voice_shortcut,
                prefs.getColor("keyboard", "SPACE_VOICE_ICON", keyTextColor), forceAppliedTheme);
        spaceIndicatorOffDrawable = loadBitmapFromResource("ic_voice_shortcut_disable.png", R.drawable.ic_voice_shortcut,
                prefs.getColor("keyboard", "SPACE_VOICE_DISABLE_ICON", dimTextColor), forceAppliedTheme);

        // Only the middle slot is filled: translucent black on light themes, translucent white on
        // dark ones.
        listSelector = UiUtils.createStateListDrawableFromThree(context, null,
                new ColorDrawable(prefs.getColor("keyboard", "LIST_ITEM_FOCUS_BG", isSilverBackground ? 0x99000000 : 0x99FFFFFF)),
                null);

        // Falls back to an untinted copy of the bundled shape drawable.
        checkedDotDrawable = ThemeLoader.loadBitmapOrDrawable("icon_list_item_Checked.png",
                resources.getDrawable(R.drawable.ic_checked_dot_google_shape),
                forceAppliedTheme);

        addCustomWordBg = loadNinePatchDefault("add_custom_word_bg.9.png", R.drawable.add_custom_word_bg,
                0, forceAppliedTheme);

        // Location dialog assets have no ini keys; the light or dark flag alone picks between two
        // fixed sets.
        if (isSilverBackground) {
            customDialogBg = resources.getDrawable(R.drawable.custom_dialog_bg);
            buttonDrawable = resources.getDrawable(R.drawable.ic_button_default_location);
            logoDrawable = resources.getDrawable(R.drawable.ic_location_find_expression);
            failedLogoDrawable = resources.getDrawable(R.drawable.ic_location_failed_expression);
            inputBackground = resources.getDrawable(R.drawable.ic_default_location_info);
            failedTextColor = resources.getColor(R.color.location_default_tips_color);
            locationTextColor =  resources.getColor(R.color.white);
            buttonTextColor = resources.getColor(R.color.location_default_button_color);
            locationDefaultButtonColorAlt = resources.getColor(R.color.location_default_button_color);
        } else {
            customDialogBg = resources.getDrawable(R.drawable.custom_dialog_bg_google);
            buttonDrawable = resources.getDrawable(R.drawable.ic_button_google_location);
            logoDrawable = resources.getDrawable(R.drawable.ic_location_find_expression);
            failedLogoDrawable = resources.getDrawable(R.drawable.ic_location_failed_expression);
            inputBackground = resources.getDrawable(R.drawable.ic_google_location_info);
            failedTextColor = resources.getColor(R.color.white);
            locationTextColor = resources.getColor(R.color.location_google_info_color);
            locationDefaultButtonColorAlt = resources.getColor(R.color.white);
            buttonTextColor = resources.getColor(R.color.location_google_failed_tips_color);
        }
    }

    /**
     * Light themes map to R.style.custom_theme, dark ones to custom_dark_theme.
     */
    @Override
    protected int getThemeResId() {

        return isSilverBackground ? R.style.custom_theme
                : R.style.custom_dark_theme;

    }

    /**
     * Reads the file from THEME_PATH, copying it from the extracted directory first if needed, and
     * parses it into a Background whose createDrawable result is returned. Copy, read and parse
     * errors propagate to loadDrawableOfType, which catches them and falls back to the default
     * drawable.
     */
    protected static Drawable loadJsonDrawable(String filename) throws IOException, JSONException {
        final String tf = CustomThemeEntity.THEME_PATH + filename;
        final String tef = CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + filename;
        File file = new File(tf);
        if (!file.exists()) {
            FileUtils.copyFile(tef, tf);
        }
        final String jsonString = UiUtils.readFileToString(file);
        final JSONObject json = new JSONObject(jsonString);
        final Background bg = Background.fromJson(json);
        return bg.createDrawable();
    }

    /**
     * Loads an image without tinting and without writing the default to disk. A THEME_PATH file is
     * decoded unscaled; an extracted one is scaled from 480 dpi to the device density and saved
     * into THEME_PATH. def must be non-null when neither file decodes, because its constant state
     * supplies the copy that is returned.
     */
    protected static Drawable loadBitmapOrDrawable(String filename, Drawable def, boolean force) {
        final int inDensity = DensityConstants.DENSITY_XXHIGH;
        final String tf = CustomThemeEntity.THEME_PATH + filename;
        final String tef = CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + filename;
        Bitmap b = BitmapFactory.decodeFile(tf);
        if (b == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = inDensity;
            opts.inTargetDensity = ChocolateIME.densityDpi;
            b = BitmapFactory.decodeFile(tef, opts);
            // On a 320 dpi device, a 480-pixel-wide extracted image decodes 320 pixels wide and is
            // saved at that size, so later loads from THEME_PATH need no scaling.
            UiUtils.saveBitmapToPng(b, tf);
        }
        Drawable result;
        if (b != null) {
            // With force the bitmap is marked and drawn at 480 dpi, otherwise at the device
            // density; since bitmap density and target density match, the drawable does not
            // rescale it.
            b.setDensity(force ? inDensity : ChocolateIME.densityDpi);
            result = new BitmapDrawable(resources, b);
            ((BitmapDrawable)result).setTargetDensity(force ? inDensity : ChocolateIME.densityDpi);
        } else {
            result = def.getConstantState().newDrawable();
        }
        return result;
    }

    /**
     * No bundled default and no tint, so the result depends only on the theme files.
     */
    protected static BitmapDrawable loadBitmap(String filename, boolean force) {
        return loadBitmapFromResource(filename, 0, 0, force);
    }

    /**
     * If defResId is non-zero, the bundled resource is decoded as a 480 dpi image scaled to the
     * device density and becomes the fallback. It is decoded even when a theme file exists,
     * because the file check happens afterwards in loadBitmapWithFallback.
     */
    protected static BitmapDrawable loadBitmapFromResource(String filename, int defResId, int colorFilter,
                                                           boolean force) {
        Drawable d = null;
        if (defResId != 0) {
            TypedValue value = new TypedValue();
            value.density = DensityConstants.DENSITY_XXHIGH;
            InputStream is = resources.openRawResource(defResId, value);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = DensityConstants.DENSITY_XXHIGH;
            opts.inTargetDensity = ChocolateIME.densityDpi;
            d = BitmapDrawable.createFromResourceStream(resources, value, is, "", opts);
            IoUtils.closeQuietly(is);
        }
        return loadBitmapWithFallback(filename, d, colorFilter, force);
    }

    /**
     * The lookup order is the THEME_PATH file, then the extracted file (scaled from 480 dpi and
     * saved into THEME_PATH), then defDrawable tinted with colorFilter. With force the tinted
     * default lives only in memory. Without force it is also written as tf, and because later
     * loads find that file first, the tint applied at that moment stays until the file is removed.
     * Returns null only when every step yields no bitmap.
     */
    protected static BitmapDrawable loadBitmapWithFallback(String filename, Drawable defDrawable,
                                                           int colorFilter, boolean force) {
        final String tf = CustomThemeEntity.THEME_PATH + filename;
        final String tef = CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR + filename;
        BitmapDrawable result = null;
        Bitmap b = BitmapFactory.decodeFile(tf);
        if (b == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = DensityConstants.DENSITY_XXHIGH;
            opts.inTargetDensity = ChocolateIME.densityDpi;
            b = BitmapFactory.decodeFile(tef, opts);
            UiUtils.saveBitmapToPng(b, tf);
        }
        if (b == null) {
            if (force) {
                b = UiUtils.drawableToBitmapTinted(defDrawable, colorFilter);
            } else {
                b = UiUtils.saveDrawableToPngWithTint(defDrawable, tf, colorFilter);
            }
        }
        if (b != null) {
            // Marks the bitmap with the device density and targets the same density, so the
            // drawable is shown at its decoded size.
            b.setDensity(ChocolateIME.densityDpi);
            result = new BitmapDrawable(resources, b);
            result.setTargetDensity(ChocolateIME.densityDpi);
        }
        return result;
    }

    /**
     * Uses the THEME_NINEPATCH_PATH file, copying it from the extracted nine-patch folder first if
     * it is missing, and decodes the bytes as inDensity scaled to the device. Without either file,
     * def itself is returned, not a copy, and no tint is applied.
     */
    protected static Drawable loadNinePatch(String filename, int inDensity, Drawable def,
                                            boolean force) {
        String ninepatchPathExtracted = CustomThemeEntity.THEME_EXTRACTED_NINEPATCH_DIR + filename;
        String ninepatchPathFinal = CustomThemeEntity.THEME_NINEPATCH_PATH + filename;
        final File ninepatchFinalFile = new File(ninepatchPathFinal);
        // Short-circuit: the copy runs only when the final file is missing.
        if (ninepatchFinalFile.exists() || copyFile(ninepatchPathExtracted, ninepatchPathFinal)) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(ninepatchPathFinal);
            } catch (FileNotFoundException e) {
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = inDensity;
            opts.inTargetDensity = ChocolateIME.densityDpi;
            def = NinePatchDrawable.createFromResourceStream(resources, null, fis, null, opts);
            IoUtils.closeQuietly(fis);
        }
        return def;
    }

    /**
     * Fixes the source density at 480 dpi for bundled and theme nine-patches.
     */
    protected static Drawable loadNinePatchDefault(String filename, int defResId, int colorFilter,
                                                   boolean force) {
        return loadNinePatchFromResource(filename, 480, defResId, colorFilter, force);
    }

    /**
     * Unlike loadNinePatch, this always decodes from the THEME_NINEPATCH_PATH file. When neither
     * that file nor the extracted one exists, the raw bundled resource bytes are copied there
     * first, so the bundled nine-patch becomes a theme file that later loads find.
     */
    protected static Drawable loadNinePatchFromResource(String filename, int inDensity,
                                                        int defResId, int colorFilter, boolean force) {
        String ninepatchPathExtracted = CustomThemeEntity.THEME_EXTRACTED_NINEPATCH_DIR + filename;
        String ninepatchPathFinal = CustomThemeEntity.THEME_NINEPATCH_PATH + filename;
        InputStream is;
        final File ninepatchFinalFile = new File(ninepatchPathFinal);
        if (!ninepatchFinalFile.exists() && !copyFile(ninepatchPathExtracted, ninepatchPathFinal)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDensity = inDensity;
            opts.inTargetDensity = inDensity;
            is = resources.openRawResource(defResId);
            copyStream(is, ninepatchPathFinal);
        } else {
            is = null;
        }
        try {
            is = new FileInputStream(ninepatchPathFinal);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = inDensity;
        opts.inTargetDensity = ChocolateIME.densityDpi;
        Drawable result = NinePatchDrawable.createFromResourceStream(resources, null, is, null, opts);
        IoUtils.closeQuietly(is);
        return result;
    }

    /**
     * Copies input into a newly created target file in 8192-byte chunks; errors are printed and
     * swallowed, and both streams are closed in finally. The parent directory must already exist,
     * which loadTheme ensures for the nine-patch folder.
     */
    private static void copyStream(InputStream input, String target) {
        OutputStream writer = null;
        File file = new File(target);
        try {
            file.createNewFile();
            writer = new FileOutputStream(file);

            int bytesRead;
            byte[] buffer = new byte[8192];
            while ((bytesRead = input.read(buffer, 0, 8192)) != -1) {
                writer.write(buffer, 0, bytesRead);
            }
            writer.close();
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(input);
        }
    }


    /**
     * Three identical gradient colours make a solid fill. setCornerRadii takes an x and a y radius
     * per corner, in the order top-left, top-right, bottom-right, bottom-left, which is why each
     * argument appears twice.
     */
    private static GradientDrawable createRoundedDrawable(int color, float topLeft, float topRight,
                                                          float bottomRight, float bottomLeft) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {
                color, color, color });
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight,
                bottomRight, bottomLeft, bottomLeft });
        return d;
    }

    /**
     * Only records the built-in theme signature in AppSettings; the fields of this object are not
     * reset.
     */
    public static void resetToBuiltIn() {
        AppSettings.setKeyboardThemeSignature("built_in_octopus");
    }

    /**
     * Builds a new list on each call, from the static backButtonColor for the normal state and
     * candidateBottomRegionPressed for the other two; getFunctionKeyDrawable returns an identical
     * list.
     */
    @Override
    public StateListDrawable getNormalKeyDrawable() {
        return createStateList(backButtonColor, candidateBottomRegionPressed, candidateBottomRegionPressed);
    }

    @Override
    public StateListDrawable getFunctionKeyDrawable() {
        return createStateList(backButtonColor, candidateBottomRegionPressed, candidateBottomRegionPressed);
    }

    /**
     * Each colour goes through UiUtils.tintColor before it becomes a ColorDrawable, and the three
     * are passed to createStateListDrawableFromThree in the order normal, pressed, selected.
     */
    public static StateListDrawable createStateList(int normal, int pressed, int selected) {

        Context context = ChocolateIME.appContext;

        int colorNormal, colorPressed, colorSelected;

        colorNormal = UiUtils.tintColor(normal);
        colorPressed = UiUtils.tintColor(pressed);
        colorSelected = UiUtils.tintColor(selected);

        return UiUtils.createStateListDrawableFromThree(context, new ColorDrawable(colorNormal), new ColorDrawable(colorPressed), new ColorDrawable(colorSelected));

    }

    /**
     * Returns true only when FileUtils.copyStream reports success. An existing destination is
     * deleted first, and the method returns false if that fails; a missing parent directory is
     * created. Any exception, such as a missing source, ends in the catch with false returned, and
     * by then any old destination file has already been deleted.
     */
    public static boolean copyFile(String srcFileName, String destFileName)
    {
        boolean rNum = false;
        InputStream inFile = null;
        OutputStream outFile = null;
        try
        {

            File oldFile = new File(destFileName);
            if (oldFile.exists()) { //文件存在时
                if (!oldFile.delete()) {
                    return false;
                }
            } else {
                File parentFile = oldFile.getParentFile();
                if (!parentFile.exists() && !parentFile.isDirectory()) {
                    parentFile.mkdirs();
                }
            }

            inFile = new FileInputStream(srcFileName);
            outFile = new FileOutputStream(destFileName);
            rNum = FileUtils.copyStream(inFile, outFile);
            return rNum;
        } catch (Exception e)
        {
            // Any exception from opening or copying the streams lands here, and rNum is still
            // false.
            com.lidroid.xutils.f.d.c(srcFileName + " Copied failed.");
        }

        return rNum;
    }

    /**
     * Drawable overload: a literal null default selects it, as with the qwerty-only images in
     * applyPrefs.
     */
    private static Drawable loadDrawable(String filename, boolean force, Drawable def, int colorFilter) {
        return loadDrawableOfType(detectResourceType(filename), filename, force, def, colorFilter);
    }

    /**
     * Resource-id overload: a defResId of 0 means there is no bundled fallback.
     */
    private static Drawable loadDrawable(String filename, boolean force, int defResId, int colorFilter) {
        return loadDrawableOfType(detectResourceType(filename), filename, force, defResId, colorFilter);
    }

    /**
     * JSON failures and NO_EXIST fall out of the switch to the code below. That code uses the
     * default's kind to pick a name: a nine-patch default tries filename.9.png, and anything else,
     * null included, tries filename.png tinted with colorFilter.
     */
    private static Drawable loadDrawableOfType(ResourceType type, String filename, boolean force, Drawable def, int colorFilter) {
        switch (type) {
            case PNG:
                return loadBitmapWithFallback(filename + ".png", def, colorFilter, force);
            case JPG:
                return loadBitmapWithFallback(filename + ".jpg", def, colorFilter, force);
            case NINE_PATCH:
                return loadNinePatch(filename + ".9.png", 480, def, force);
            case JSON:
                try {
                    return loadJsonDrawable(filename + ".json");
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // loadNinePatch returns def itself when neither nine-patch file exists.
        if (def instanceof NinePatchDrawable) {
            return loadNinePatch(filename + ".9.png", 480, def, force);
        } else {
            return loadBitmapWithFallback(filename + ".png", def, colorFilter, force);
        }
    }

    /**
     * Same dispatch, but with a bundled resource id. When nothing matches and defResId is 0 the
     * result is null, which is how applyPrefs detects that the optional qwerty key images are
     * absent.
     */
    private static Drawable loadDrawableOfType(ResourceType type, String filename, boolean force, int defResId, int colorFilter) {
        switch (type) {
            case PNG:
                return loadBitmapFromResource(filename + ".png", defResId, colorFilter, force);
            case JPG:
                return loadBitmapFromResource(filename + ".jpg", defResId, colorFilter, force);
            case NINE_PATCH:
                return loadNinePatchFromResource(filename + ".9.png", 480, defResId, colorFilter, force);
            case JSON:
                try {
                    return loadJsonDrawable(filename + ".json");
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        if (defResId != 0) {
            // The bundled drawable is inflated only to test whether it is a nine-patch; nine-patch
            // defaults are loaded untinted.
            Drawable def = resources.getDrawable(defResId);
            if (def instanceof NinePatchDrawable) {
                return loadNinePatchFromResource(filename + ".9.png", 480, defResId, 0, force);
            } else {
                return loadBitmapFromResource(filename + ".png", defResId, colorFilter, force);
            }
        } else {
            return null;
        }
    }

    /**
     * Searches THEME_PATH before the extracted directory, so a file already in THEME_PATH decides
     * the type even if the extracted directory holds another form. For example, keyboard_bg.png in
     * THEME_PATH and keyboard_bg.json only in the extracted directory give PNG.
     */
    private static ResourceType detectResourceType(String filename) {
        ResourceType type = detectResourceType(filename, false);
        if (type == ResourceType.NO_EXIST) {
            type = detectResourceType(filename, true);
        }
        return type;
    }

    /**
     * Nine-patch files are looked for in the "ninepatch" subfolder of the chosen directory; the
     * other forms directly in it.
     */
    private static ResourceType detectResourceType(String filename, boolean extracted) {
        ResourceType result = ResourceType.NO_EXIST;
        String prefix = extracted ? CustomThemeEntity.THEME_EXTRACTED_RESOURCE_DIR :
                CustomThemeEntity.THEME_PATH;
        if (new File(prefix + filename + ".json").exists()) {
            result = ResourceType.JSON;
        } else if (new File(prefix + "ninepatch" + File.separator + filename + ".9.png").exists()) {
            result = ResourceType.NINE_PATCH;
        } else if (new File(prefix + filename + ".png").exists()) {
            result = ResourceType.PNG;
        } else if (new File(prefix + filename + ".jpg").exists()) {
            result = ResourceType.JPG;
        }
        return result;
    }
}
