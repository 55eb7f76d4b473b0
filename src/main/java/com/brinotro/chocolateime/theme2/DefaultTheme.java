/*
 * Supplies the built-in keyboard theme by filling the many drawable and color fields inherited
 * from KeyboardTheme from app resources. getInstance creates one shared DefaultTheme on first use
 * and runs loadThemeAttributes only when KeyboardTheme.instance does not already hold a
 * DefaultTheme. loadThemeAttributes first takes the base values from the superclass and then
 * overwrites most fields. Static resource-id tables hold icon sets indexed by state, which
 * inherited helpers turn into drawables. getNormalKeyDrawable and getFunctionKeyDrawable read
 * fixedRegionBackground, so they must run after loadThemeAttributes has set it.
 */
package com.brinotro.chocolateime.theme2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.OffsetDrawable;
import com.brinotro.octopusime.R;

/**
 * Keeps its own cached instance in instance3, separate from the KeyboardTheme.instance field that
 * getInstance checks to decide whether a reload is needed.
 */
public class DefaultTheme extends KeyboardTheme {
    /**
     * Assigned only when null inside getInstance, so after the first call every caller gets this
     * same object back.
     */
    protected static DefaultTheme instance3;

    /**
     * Each row is one toolbar entry. Rows with more than one id hold alternative states, such as
     * the simplified and traditional pair or the three cloud-word states. Both this table and
     * topContainerSelectedIcons have 19 rows with matching row lengths, and they are passed
     * together to createStateDrawables2D, so keep them aligned when adding or reordering entries.
     */
    public static final int[][] topContainerIcons = {
        {R.drawable.ic_top_container_keyboard_def},
        {R.drawable.ic_top_container_edit_def},
        {R.drawable.ic_top_container_emotion_def},
        {R.drawable.ic_top_container_voice_def},
        {R.drawable.ic_top_container_raffle},
        {R.drawable.ic_top_container_private_word},
        {R.drawable.ic_top_container_themes},
        {R.drawable.ic_top_container_keyboard_music},
        {R.drawable.ic_top_container_key_sound_on},
        {R.drawable.ic_top_container_geek_mode},
        {R.drawable.ic_top_container_lang_simplified, R.drawable.ic_top_container_lang_traditional},
        {R.drawable.ic_top_container_night_off, R.drawable.ic_top_container_night_on},
        {R.drawable.ic_top_container_cloud_word_switch_on_wifi,
            R.drawable.ic_top_container_cloud_word_switch_on_all,
            R.drawable.ic_top_container_cloud_word_switch_off},
        {R.drawable.ic_top_container_scene_sensitive_switch_off,
            R.drawable.ic_top_container_scene_sensitive_switch_on},
        {R.drawable.ic_top_container_backup_restore},
        {R.drawable.ic_top_container_adjust_keyboard},
        {R.drawable.ic_top_container_settings_def},
        {R.drawable.ic_top_container_search},
        {R.drawable.ic_top_container_tool_sort_def}
    };

    /**
     * Only rows 0 to 3 and row 6 name a separate selected resource. The other rows repeat the
     * normal id, so those entries look the same whether or not they are selected.
     */
    public static final int[][] topContainerSelectedIcons = {
        {R.drawable.ic_top_container_keyboard_selected_def},
        {R.drawable.ic_top_container_edit_selected_def},
        {R.drawable.ic_top_container_emotion_selected_def},
        {R.drawable.ic_top_container_voice_selected_def},
        {R.drawable.ic_top_container_raffle},
        {R.drawable.ic_top_container_private_word},
        {R.drawable.ic_top_container_themes_selected},
        {R.drawable.ic_top_container_keyboard_music},
        {R.drawable.ic_top_container_key_sound_on},
        {R.drawable.ic_top_container_geek_mode},
        {R.drawable.ic_top_container_lang_simplified, R.drawable.ic_top_container_lang_traditional},
        {R.drawable.ic_top_container_night_off, R.drawable.ic_top_container_night_on},
        {R.drawable.ic_top_container_cloud_word_switch_on_wifi,
            R.drawable.ic_top_container_cloud_word_switch_on_all,
            R.drawable.ic_top_container_cloud_word_switch_off},
        {R.drawable.ic_top_container_scene_sensitive_switch_off,
            R.drawable.ic_top_container_scene_sensitive_switch_on},
        {R.drawable.ic_top_container_backup_restore},
        {R.drawable.ic_top_container_adjust_keyboard},
        {R.drawable.ic_top_container_settings_def},
        {R.drawable.ic_top_container_search},
        {R.drawable.ic_top_container_tool_sort_def}
    };

    /**
     * Three emoji-panel tab icons. The order must match emotionTopSelectedIcons, because both are
     * passed together to createStateDrawables.
     */
    public static final int[] emotionTopIcons = {
        R.drawable.ic_emotion_top_emoji,
        R.drawable.ic_emotion_top_emotion,
        R.drawable.ic_emotion_top_gif
    };

    public static final int[] emotionTopSelectedIcons = {
        R.drawable.ic_emotion_top_emoji_selected,
        R.drawable.ic_emotion_top_emotion_selected,
        R.drawable.ic_emotion_top_gif_selected
    };

    /**
     * Four logo resources resolved into logoDrawables during each attribute load.
     */
    private static final int[] logoIcons = {
        R.drawable.ic_yzyj_logo_miui,
        R.drawable.ic_yzyj_logo_active_miui,
        R.drawable.ic_yzyj_logo_active_on,
        R.drawable.ic_yzyj_logo_disable
    };

    /**
     * Assigned by reference to textColors, not copied, so changing an element of textColors also
     * changes this static table for every later load.
     */
    private static final int[] switchTextColors = new int[] {
        0xFF828282,
        Color.TRANSPARENT,
        0xFFAAAAAA,
    };

    /**
     * Loaded once per attribute load. The resulting value is stored in both settingItemBackgrounds
     * and secondarySettingBackgrounds.
     */
    private static final int[] settingBackgrounds = {
        R.drawable.def_common_setting_background,
        R.drawable.def_common_setting_pressed_background
    };

    /**
     * This table is also used to build sceneSensitiveSwitchDrawables. The same two ids appear in
     * row 13 of the toolbar tables.
     */
    public static final int[] sceneSensitiveSwitchIcons = {
        R.drawable.ic_top_container_scene_sensitive_switch_off,
        R.drawable.ic_top_container_scene_sensitive_switch_on};

    public static final int[] settingsLangIcons = {
        R.drawable.ic_settings_lang_simplified, R.drawable.ic_settings_lang_traditional};
        
    /**
     * keySoundIcons and keySoundDialogIcons share their first entry and differ only in the second.
     * The dialog version uses its own second resource.
     */
    private static final int[] keySoundIcons = {
        R.drawable.ic_settings_key_sound_off,
        R.drawable.ic_settings_key_sound_on
        };

    private static final int[] keySoundDialogIcons = {
        R.drawable.ic_settings_key_sound_off,
        R.drawable.ic_settings_key_sound_on_for_dialog
        };

    private static final int[] vibrateIcons = {
        R.drawable.ic_settings_key_vibrate_off,
        R.drawable.ic_settings_key_vibrate_on
        };
        
    public static final int[] nightIcons = {
        R.drawable.ic_settings_night_off,
        R.drawable.ic_settings_night_on
        };
        
    /**
     * The first two slots name the same resource and only the third is a separate disabled
     * variant. The same layout holds for nextPageIcons and the two suggest tables below.
     */
    private static final int[] prevPageIcons = {
        R.drawable.ic_prev_page_active,
        R.drawable.ic_prev_page_active,
        R.drawable.ic_prev_page_disable
        };

    private static final int[] nextPageIcons = {
        R.drawable.ic_next_page_active,
        R.drawable.ic_next_page_active,
        R.drawable.ic_next_page_disable
        };

    private static final int[] suggestHideIcons = {
        R.drawable.ic_suggest_hide_in_page,
        R.drawable.ic_suggest_hide_in_page,
        R.drawable.ic_suggest_hide_in_page_disable
        };

    private static final int[] suggestShowIcons = {
        R.drawable.ic_suggest_show_in_page,
        R.drawable.ic_suggest_show_in_page,
        R.drawable.ic_suggest_show_in_page_disable
        };

    /**
     * All three slots use one resource, so every state of webSearchCloudDrawables looks the same.
     */
    private static final int[] cloudSuggestionIcons = {
        R.drawable.web_search_cloud_suggestion_icon,
        R.drawable.web_search_cloud_suggestion_icon,
        R.drawable.web_search_cloud_suggestion_icon
        };

    private static final int[] cloudSuggestionExpandIcons = {
        R.drawable.ic_search_cloud_suggestion_expand,
        R.drawable.ic_search_cloud_suggestion_expand,
        R.drawable.ic_search_cloud_suggestion_expand_disable
        };

    /**
     * Nine category rows, each holding the selected id first and the normal id second. That order
     * is reversed from the toolbar tables, where normal and selected ids sit in separate arrays.
     */
    private static final int[][] emojiCategoryIcons = {
        { R.drawable.emoji_last_selected, R.drawable.emoji_last},
        { R.drawable.emoji_feeling_selected, R.drawable.emoji_feeling},
        { R.drawable.emoji_animal_selected, R.drawable.emoji_animal},
        { R.drawable.emoji_hamburger_selected, R.drawable.emoji_hamburger},
        { R.drawable.emoji_football_selected, R.drawable.emoji_football},
        { R.drawable.emoji_traffic_selected, R.drawable.emoji_traffic},
        { R.drawable.emoji_bulb_selected, R.drawable.emoji_bulb},
        { R.drawable.emoji_character_selected, R.drawable.emoji_character},
        { R.drawable.emoji_flag_selected, R.drawable.emoji_flag},
    };

    /**
     * Example: when KeyboardTheme.instance is null or another theme, the instanceof test fails and
     * attributes are reloaded with the given clear flag. When a DefaultTheme (or a subclass of it)
     * is already active, the cached object is returned unchanged and clear has no effect.
     */
    public static KeyboardTheme getInstance(Context context, boolean clear) {
        if (DefaultTheme.instance3 == null) {
            DefaultTheme.instance3 = new DefaultTheme(context);
        }

        // Reload the attributes only when another theme is currently active
        if (!(KeyboardTheme.instance instanceof DefaultTheme)) {
            DefaultTheme.instance3.loadThemeAttributes(clear);
        }
        return DefaultTheme.instance3;
    }

    /**
     * Protected so that only subclasses and getInstance create instances. It only hands the
     * context to KeyboardTheme.
     */
    protected DefaultTheme (Context context) {
        super(context);
    }

    /**
     * resources.getDrawable(int) and getColor(int) without a theme argument are deprecated in
     * Android, hence the suppression on this method.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void loadThemeAttributes(boolean clear) {
        // Runs first so the assignments below override the base values. Several fields read here,
        // such as keyTextColor, candidateNormalColor, spaceDrawable, disabledTextColor and
        // getKeyBackground(), are never assigned in this method and must already hold the base
        // values.
        super.loadThemeAttributes(clear);

        // These static flags on LatinIME tell the rest of the IME which kind of theme is active.
        // This method sets the default flag true and the other two false.
        LatinIME.isDefaultTheme = true;
        LatinIME.isCustomTheme = false;
        LatinIME.isDownloadedTheme = false;
        // Both fonts are cleared and the nulls are passed to the application object, so fonts set
        // by an earlier theme stop being used.
        customFontEn = null;
        customFontZh = null;
        ((ChocolateIME) ChocolateIME.appContext).setCustomFonts(customFontZh, customFontEn);

        // Forced values like this one override whatever the superclass load set for the same
        // field.
        candidateBackgroundForKeys = true;

        hideBottomAreaInFullscreen = false;

        // All key-background offsets and the width correction are zeroed here, whatever the base
        // load produced.
        keyBackgroundLeftOffset = 0;
        keyBackgroundBottomOffset = 0;
        keyBackgroundRightOffset = 0;
        keyWidthCorrection = 0;
        keyShadowEnabled = false;
        keyPreviewEnabled = true;
        keyPreviewDelay = 0;
        keyPreviewLayout = R.layout.keyboard_key_preview;
        keyFeedbackBackground = resources.getDrawable(R.drawable.keyboard_key_feedback_background);
        popupTextColor = resources.getColor(R.color.long_press_default_text_color);
        suggestStripDividerVertical = resources.getDrawable(R.drawable.keyboard_suggest_strip_divider_vert);
        candidateFeedbackBackground = resources.getDrawable(R.drawable.candidate_feedback_background);
        pressedBackground = resources.getDrawable(R.drawable.default_focus_suggestion_background);
        roundSelectedBackground = resources.getDrawable(R.drawable.round_selected_background);

        suggestStripDivider = resources.getDrawable(R.drawable.keyboard_suggest_strip_divider);
        cancelFallback = resources.getDrawable(R.drawable.ic_keyboard_cancel_miui);
        shiftLockedDisabledIcon = resources.getDrawable(R.drawable.sym_keyboard_shift_locked_disabled_miui);
        shiftDisabledIcon = resources.getDrawable(R.drawable.sym_keyboard_shift_disabled);
        shiftLockedDrawable = resources.getDrawable(R.drawable.sym_keyboard_shift_locked_miui);
        shiftOnDrawable = resources.getDrawable(R.drawable.sym_keyboard_shift_locked_on);
        spaceHighlightDrawable = resources.getDrawable(R.drawable.sym_keyboard_space_active_miui);
        backIconDrawable = resources.getDrawable(R.drawable.ic_page_back);
        moreIcon = resources.getDrawable(R.drawable.ic_page_more);
        searchDrawable = resources.getDrawable(R.drawable.sym_keyboard_search_miui);
        searchAltDrawable = resources.getDrawable(R.drawable.sym_keyboard_search_active);

        smartKeyIcon = resources.getDrawable(R.drawable.sym_keyboard_smart);
        smartKeyActiveIcon = resources.getDrawable(R.drawable.sym_keyboard_smart_active);

        // A one-element array, unlike most icon fields, which are single drawables.
        themeIcon = new Drawable[] { resources.getDrawable(R.drawable.ic_settings_themes) };
        privatePhraseIcon = resources.getDrawable(R.drawable.ic_settings_private_word);
        adjustKeyboardIcon = resources.getDrawable(R.drawable.ic_settings_adjust_keyboard);
        moreSettingsIcon = resources.getDrawable(R.drawable.ic_settings_more_setting);
        defaultBackground = resources.getDrawable(R.drawable.common_settings_background);
        topBackgroundDrawable = resources.getDrawable(R.drawable.candidate_top_background_def);
        textColor = resources.getColor(R.color.common_setting_text_color);
        settingItemBackgrounds = loadDrawables(settingBackgrounds);
        // Both fields refer to the same object, so a change to an element through one field shows
        // through the other.
        secondarySettingBackgrounds = settingItemBackgrounds;
        accentColor = resources.getColor(R.color.key_text_color_switch_on_for_silver_background);
        handwritingVoiceInputRes = R.drawable.handwritingvoice_input;
        sceneSensitiveSwitchDrawables = loadDrawables(sceneSensitiveSwitchIcons);
        tcSwitcherIcon = loadDrawables(settingsLangIcons);
        soundIcons = loadDrawables(keySoundIcons);
        keySoundDialogDrawables = loadDrawables(keySoundDialogIcons);
        vibrateDrawables = loadDrawables(vibrateIcons);
        nightModeIcon = loadDrawables(nightIcons);
        logoDrawables = loadDrawables(logoIcons);


        handWritingIcon = resources.getDrawable(R.drawable.hand_writing);
        languageAltDrawable = resources.getDrawable(R.drawable.keyboard_symbol_unlocked);

        // Stored as a color int, while the neighboring region fields hold drawables.
        candidateRightRegionBg = resources.getColor(R.color.candidate_right_region);
        // Must be assigned before getNormalKeyDrawable and getFunctionKeyDrawable are called
        // further down, because both read this field.
        fixedRegionBackground = resources.getDrawable(R.drawable.ic_fixed_region_background);
        secondMenuBackground = resources.getDrawable(R.drawable.ic_second_menu_region_background);
        // Copies the value that super.loadThemeAttributes left in candidateNormalColor. This class
        // never assigns that field.
        secondMenuTextColor = candidateNormalColor;
        // As an ARGB int, -1 is 0xFFFFFFFF, opaque white.
        secondMenuSelectedTextColor = -1;
        candidateSuggestStrip = resources.getDrawable(R.drawable.candidate_suggest_strip);
        suggestStripHalfscreenBackground = resources.getDrawable(R.drawable.candidate_suggest_strip_halfscreen);
        dialogBgDrawable = resources.getDrawable(R.drawable.custom_dialog_bg);
        prevPageDrawables = loadDrawables(prevPageIcons);
        nextPageDrawables = loadDrawables(nextPageIcons);
        // The show table goes into collapseArrowIcons and the hide table into expandArrowIcons.
        // expandArrowDrawable below is built from collapseArrowIcons.
        collapseArrowIcons = loadDrawables(suggestShowIcons);
        expandArrowIcons = loadDrawables(suggestHideIcons);
        webSearchCloudDrawables = loadDrawables(cloudSuggestionIcons);
        cloudSuggestionExpandDrawables = loadDrawables(cloudSuggestionExpandIcons);
        // Must follow the load above, since it indexes collapseArrowIcons. Entries 0 and 1 come
        // from the same resource id, so each state gets a drawable from that one image.
        expandArrowDrawable = UiUtils.createStateListDrawableFromThree(context,
            collapseArrowIcons[0], collapseArrowIcons[1], collapseArrowIcons[1]);
        vertCandidateTextColor = resources.getColor(R.color.vert_candidate_normal);
        vertCandidateRecommendedColor = resources.getColor(R.color.vert_candidate_recommended);
        cancelButtonIcon = resources.getDrawable(R.drawable.ic_close_candidate_default);
        // The same Drawable object as cancelButtonIcon. Bounds or state set through one field
        // apply to the other.
        cancelCandidateIcon = cancelButtonIcon;

        delCloseIcon = resources.getDrawable(R.drawable.del_close_icon);
        // The chained assignment makes all three fields refer to one Drawable object.
        deleteKeyIcon = deleteKeyPressedIcon = emojiDeleteIcon = resources.getDrawable(R.drawable.emoji_delete);
        switchEmojiIcon = resources.getDrawable(R.drawable.switch_emoji_default);
        wordSwitchIcon = resources.getDrawable(R.drawable.emoji_word_text_default);
        // spaceDrawable comes from the base load. It fills the first two states, and null is
        // passed for the third.
        spaceKeyStateDrawable = UiUtils.createStateListDrawableFromThree(context,
            spaceDrawable, spaceDrawable, null);
        backgroundLogo = resources.getDrawable(R.drawable.background_logo);
        deleteIconDrawable = resources.getDrawable(R.drawable.del_icon);

        dialogMessageColor = resources.getColor(R.color.dialog_message);
        dialogTextColors = resources.getColorStateList(R.color.dialog_text_default);

        // Example: with geek mode on and a night-mode black value of 50, colorBrightness becomes
        // -50. With geek mode off it is always -80.
        colorBrightness = GeekActivity.GeekModeConfig.isGeekModeEnabled()
                ? -AppSettings.getNightModeBlackValue() : -80;
        // From here on, textColors is the static switchTextColors array itself.
        textColors = switchTextColors;


        checkedDotDrawable = resources.getDrawable(R.drawable.ic_checked_dot_def_shape);
        dividerColor = Color.LTGRAY;
        gridDividerColor = 0xFFCECECE;
        defaultSuggestionBackground = resources.getDrawable(R.drawable.default_def_suggestion_background);
        suggestionGrayBackground = resources.getDrawable(R.drawable.default_suggestion_grayback);

        yzyjLeftRightPopupStyle = resources.getDrawable(R.drawable.popup_yzyj_left_right_style);
        pinyinLeftRightPopupStyle = resources.getDrawable(R.drawable.popup_pinyin_left_right_style);
        yzyjPopupStyle = resources.getDrawable(R.drawable.popup_yzyj_style);
        pinyinPopupStyle = resources.getDrawable(R.drawable.popup_pinyin_style);
        darkLeftTopPopupStyle = resources.getDrawable(R.drawable.popup_dark_left_top_style);
        // popupLeftTopDrawable and secondaryLeftTopPopupStyle refer to one shared Drawable.
        popupLeftTopDrawable = secondaryLeftTopPopupStyle = resources.getDrawable(R.drawable.popup_left_top_style);

        cloudSuggestionTextColor = resources.getColor(R.color.cloud_suggestion_text_color);
        cloudSuggestionTextColorMinor1 = resources.getColor(R.color.cloud_suggestion_text_color_minor1);
        cloudSuggestionTextColorMinor2 = resources.getColor(R.color.cloud_suggestion_text_color_minor2);
        cloudSceneWordIcon = resources.getDrawable(R.drawable.cloud_scene_word_iden);
        cloudIcon = resources.getDrawable(R.drawable.cloud_icon);
        cloudIconMinor = resources.getDrawable(R.drawable.cloud_icon_minor);
        cloudIconPresetFormatted = resources.getDrawable(R.drawable.cloud_icon_preset_formatted_suggestion);

        // An ARGB literal whose alpha byte 0x44 makes the color mostly transparent.
        cloudHighlightColor = 0x44666666;

        fixedRegionIconColor = 0xFFB6B6B6;
        secondMenuSelectedBackgroundColor = 0xFF8291B0;
        // These calls dispatch to the overrides below, which build new state lists from
        // fixedRegionBackground. They depend on it having been set earlier in this method.
        normalKeyDrawable = getNormalKeyDrawable();
        specialKeyBackground = getFunctionKeyDrawable();

        closeAutoSuggestionsIcon = resources.getDrawable(R.drawable.close_auto_suggestions_default);
        autoPunctuationIcon = resources.getDrawable(R.drawable.img_aso_atuo_pun_default_theme);
        closeSearchCloudSuggestionsIcon = resources.getDrawable(R.drawable.img_close_search_cloud_suggestions);
        floatBackground = resources.getDrawable(R.drawable.ic_float_bg_dark);
        leftFadingEdge = resources.getDrawable(R.drawable.ic_left_fadding_edge);
        rightFadingEdge = resources.getDrawable(R.drawable.ic_right_fadding_edge);
        // Unlike the other state-list calls, the second argument here is a color int (opaque
        // white), not a drawable id.
        leftButtonIcon = UiUtils.createStateListDrawableFromRes(context,
            R.drawable.ic_global_settings, 0xFFFFFFFF,
            R.drawable.ic_global_settings_selected);
        dialogLogoDrawable = resources.getDrawable(R.drawable.ic_dialog_logo);
        keyLightNormalBackground = resources.getDrawable(R.drawable.btn_keyboard_key_light_normal_holo_def);

        // The chained assignments give the key field and the function-key field the same color in
        // both the digit and the English mode.
        keyDigitModeSubTextColor =  functionKeyDigitModeTextColor = resources.getColor(R.color.pinyin_input_digit_mode_key_text_color);
        keyEnglishModeTextColor =  functionKeyEnglishModeTextColor = resources.getColor(R.color.pinyin_magic_english_mode_key_text_color);
        keyLabelPadding =  0;

        contactNameIcon = resources.getDrawable(R.drawable.contact_name_iden);
        contactInfoIcon = resources.getDrawable(R.drawable.contact_info_iden);
        currencyIcon = resources.getDrawable(R.drawable.currency_iden);
        customWordIcon = resources.getDrawable(R.drawable.custom_word_iden);
        sceneLocationIcon = resources.getDrawable(R.drawable.scene_location_iden);
        sceneLocationPendingIcon = resources.getDrawable(R.drawable.scene_location_iden_pending);
        englishSymbolIcon = resources.getDrawable(R.drawable.english_symbol_iden);

        inactiveTextColor = 0xFFC6C6C6;

        // Equivalent to resources.getColor. This line just reaches the same Resources through
        // context.
        actionbarTitleColor = context.getResources().getColor(R.color.actionbar_title_theme_def);
        actionbarAccentColor = 0xFF06B0CA;
        listSelector = resources.getDrawable(R.drawable.list_item_selector);
        addCustomWordBg = resources.getDrawable(R.drawable.add_custom_word_bg);
        customDialogBg = resources.getDrawable(R.drawable.custom_dialog_bg);

        buttonDrawable = resources.getDrawable(R.drawable.ic_button_default_location);
        logoDrawable = resources.getDrawable(R.drawable.ic_location_find_expression);
        failedLogoDrawable = resources.getDrawable(R.drawable.ic_location_failed_expression);
        inputBackground = resources.getDrawable(R.drawable.ic_default_location_info);
        failedTextColor = resources.getColor(R.color.location_default_tips_color);
        locationTextColor = resources.getColor(R.color.white);
        buttonTextColor = resources.getColor(R.color.location_default_button_color);
        // Both fields read the same color resource, so they start out equal.
        locationDefaultButtonColorAlt = resources.getColor(R.color.location_default_button_color);

        // Resolves the two toolbar tables together, row by row.
        toolbarIcons = createStateDrawables2D(topContainerIcons, topContainerSelectedIcons);
        toggleIcons = createStateDrawables(emotionTopIcons, emotionTopSelectedIcons);

        // Assigned again from the same resource a few lines down. The value must be set before the
        // floating candidate color and candidateHighlightColor copy it.
        candidateRecommendedColor = resources.getColor(R.color.candidate_recommended_for_silver_background);

        superscriptActiveColor = resources.getColor(R.color.key_text_color_state_on);
        keyTextShadowColor = resources.getColor(R.color.key_text_offset_shadow_color_ics_new);
        // An int copy, so changing keyTextShadowColor later does not change
        // functionKeyShadowColor.
        functionKeyShadowColor = keyTextShadowColor;
        keyTextShadowColorOn = resources.getColor(R.color.key_text_shadow_color_state_on);
        keySubLabelColor = resources.getColor(R.color.key_text_sub_label_color_for_silver_background);
        candidateRecommendedColor = resources.getColor(R.color.candidate_recommended_for_silver_background);

        // candidateNormalColor is still the base value, while the recommended color was set just
        // above.
        floatingCandidateNormalColor = candidateNormalColor;
        floatingCandidateRecommendedColor = candidateRecommendedColor;
        // Function-key sub text uses the sub-label color read two lines earlier.
        functionKeySubTextColor = keySubLabelColor;

        keyTextShadowDx = 0;
        keyTextShadowDy = 0;
        // Because the function-key color equals keyTextColor, all three states of keyTextColors
        // resolve to the same color.
        functionKeyTextColor = keyTextColor;
        keyTextColors = UiUtils.createColorStateList(keyTextColor, functionKeyTextColor, keyTextColor);
        

        showDividerBetweenSuggestionAndRight = true;
        secondMenuDividerColor = 0xFF9C9C9F;

        Drawable defPopupBackground = resources.getDrawable(R.drawable.custom_popupwindow_bg);

        // All four popup background fields refer to one Drawable object, so bounds or alpha set
        // through any of them affect the others.
        popupBackground = listPopupBackground = hintPopupBackground = menuPopupBackground = defPopupBackground;
        // The input-type and input-switcher popups also share one Drawable object.
        inputTypePopupBackground = inputSwitcherPopupBackground = resources.getDrawable(R.drawable.input_switcher_popupwindow_bg);

        popupHighlight = resources.getDrawable(R.drawable.long_press_selected_text_bg);
        popupIndicator = resources.getDrawable(R.drawable.long_press_show_pop_bg_down);
        longPressPopBgUp = resources.getDrawable(R.drawable.long_press_show_pop_bg_up);

        longPressDefaultTextColor = resources.getColor(R.color.long_press_default_text_color);
        popupHighlightTextColor = resources.getColor(R.color.white);

        switchDrawableRes = R.drawable.btn_check_def;
        suggestionMoreColor = resources.getColor(R.color.suggestion_more);
        // The alternate space drawables reuse objects already loaded, spaceDrawable from the base
        // and the highlight from earlier in this method.
        spaceAltDrawable = spaceDrawable;
        spaceHighlightAltDrawable = spaceHighlightDrawable;
        handwritingPanelBackground = resources.getDrawable(R.drawable.handwriting_panel_bg);

        voicePopWorkingBg = resources.getDrawable(R.drawable.voice_pop_working_bg);
        idleOverlay = resources.getDrawable(R.drawable.voice_pop_working);
        idleIcon = resources.getDrawable(R.drawable.voice_pop_idle);
        volumeFrameStart = resources.getDrawable(R.drawable.voice_db1);
        volumeFrameMiddle = resources.getDrawable(R.drawable.voice_db2);
        volumeFrameEnd = resources.getDrawable(R.drawable.voice_db3);
        volumeFrameLast = resources.getDrawable(R.drawable.voice_recongnize);
        
        titleBackground = resources.getDrawable(R.drawable.emoji_button_bg);
        // Resolves the selected-first pairs of emojiCategoryIcons, so each category keeps both
        // drawables.
        categoryIconDrawables = loadDrawables2D(emojiCategoryIcons);

        // Each of these popup icons names one normal and one selected resource. The selected id is
        // passed for both the second and third states.
        pinyin9KeyIcon = UiUtils.createStateListDrawableFromRes(context,
            R.drawable.ic_popup_chn_9_key_normal,
            R.drawable.ic_popup_chn_9_key_selected,
            R.drawable.ic_popup_chn_9_key_selected);
        pinyin26KeyIcon = UiUtils.createStateListDrawableFromRes(context,
            R.drawable.ic_popup_chn_26_key_normal,
            R.drawable.ic_popup_chn_26_key_selected,
            R.drawable.ic_popup_chn_26_key_selected);
        handwritingIcon = UiUtils.createStateListDrawableFromRes(context,
            R.drawable.ic_popup_handwriting_normal,
            R.drawable.ic_popup_handwriting_selected,
            R.drawable.ic_popup_handwriting_selected);
        strokeIcon = UiUtils.createStateListDrawableFromRes(context,
            R.drawable.ic_popup_stroke_normal,
            R.drawable.ic_popup_stroke_selected,
            R.drawable.ic_popup_stroke_selected);
        english9KeyIcon = UiUtils.createStateListDrawableFromRes(context,
            R.drawable.ic_popup_en_9_key_normal,
            R.drawable.ic_popup_en_9_key_selected,
            R.drawable.ic_popup_en_9_key_selected);
        english26KeyIcon = UiUtils.createStateListDrawableFromRes(context,
            R.drawable.ic_popup_en_26_key_normal,
            R.drawable.ic_popup_en_26_key_selected,
            R.drawable.ic_popup_en_26_key_selected);
        // A ColorStateList from resources, so its text color follows view state without extra
        // code.
        inputTypeSwitcherTextColor = resources.getColorStateList(R.color.input_type_switcher_text_color);
        
        voiceModeBackground = resources.getDrawable(R.drawable.voice_switch_bg);
        voiceModeListBackground = resources.getDrawable(R.drawable.popwindow_list_bg);
        // Voice-mode colors are fixed ARGB literals, not resource lookups.
        voiceModeTextColor = 0xFFEFEFEF;
        voiceModeSelectedColor = 0xFF4CB7CB;
        spaceIndicatorOnDrawable = resources.getDrawable(R.drawable.ic_voice_shortcut);
        spaceIndicatorOffDrawable = resources.getDrawable(R.drawable.ic_voice_shortcut_disable);
        voicePopupBackground = resources.getDrawable(R.drawable.voice_popup_window_bg);
        voiceButtonBackground = resources.getDrawable(R.drawable.btn_voice);
        voiceModeArrow = resources.getDrawable(R.drawable.voice_mode_drop_down);
        // Copies the recommended color, which must already be set above.
        candidateHighlightColor = candidateRecommendedColor;

        // The text color must be set before this line. secondMenuTextColor is assigned from
        // candidateNormalColor earlier in this method.
        fixedRegionTextColors = UiUtils.createTextColorStateList(secondMenuTextColor,
            -1, -1, disabledTextColor);

        // Another one-element Drawable array, like themeIcon.
        pointsSystemSettingIcons = new Drawable[] { resources.getDrawable(R.drawable.ic_settings_points_system)};
        searchIcon = resources.getDrawable(R.drawable.ic_settings_search);

        // Each slot gets its own copy of the key background
        keyOffsetDrawable = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableAlt = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableSelected = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableDisabled = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableLocked = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
    }

    @Override
    protected int getThemeResId() {
        // Returns this theme's style resource.
        return R.style.def_theme;
    }

    @Override
    public StateListDrawable getNormalKeyDrawable() {
        return UiUtils.createStateListDrawableFromThree(context,
                fixedRegionBackground, resources.getDrawable(R.drawable.ic_fixed_region_background_pressed), null);
    }

    @Override
    public StateListDrawable getFunctionKeyDrawable() {
        return UiUtils.createStateListDrawableFromThree(context,
                fixedRegionBackground, resources.getDrawable(R.drawable.ic_fixed_region_background_pressed),
                resources.getDrawable(R.drawable.ic_fixed_region_background_pressed));
    }
}
