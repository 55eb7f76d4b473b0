/*
 * Builds one fixed keyboard theme as a lazily created singleton, and its loadThemeAttributes fills
 * the inherited KeyboardTheme fields with colors, drawables and resource ids from this theme's
 * resources. getInstance creates the object once and reloads the attributes whenever the inherited
 * instance field does not hold an object of this class. A load runs the superclass load first and
 * then assigns fields in an order where later steps read earlier ones: the key drawables are built
 * from suggestionBottomButtonDrawable, and the expand arrow is built from collapseArrowIcons. The
 * static int tables at the bottom hold resource ids, which loadDrawables, loadDrawables2D and the
 * createStateDrawables helpers turn into Drawable arrays during the load.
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
 * Every field assigned in loadThemeAttributes is inherited. This class declares only the singleton
 * field instance4 and the static resource id tables.
 */
public class GoogleTheme extends KeyboardTheme {

    /**
     * Protected, so outside code reaches the shared object through getInstance rather than
     * building new ones.
     */
    protected GoogleTheme(Context context) {
        super(context);
    }
    
    /**
     * Static and shared by all callers. getInstance sets it once, and nothing here clears it, so
     * it keeps the first object created for the life of the class.
     */
    protected static GoogleTheme instance4 = null;
    /**
     * The context argument is used only on the first call, when instance4 is null; later calls
     * ignore it. The return value is always instance4, even when the inherited instance field
     * holds a different theme.
     */
    public static KeyboardTheme getInstance(Context context, boolean keyboardConfigChg) {
        if (instance4 == null) {
            instance4 = new GoogleTheme(context);
        }
        // When instance already holds an object of this class, the reload is skipped, so
        // keyboardConfigChg has no effect on that call.
        if (!(instance instanceof GoogleTheme)) {
            instance4.loadThemeAttributes(keyboardConfigChg);
        }
        return instance4;
    }
    
    @Override
    protected int getThemeResId() {
        // The style resource id this theme reports in place of the superclass's choice.
        return R.style.google_theme;
    }
    
    /**
     * @see KeyboardTheme#loadThemeAttributes(boolean)
     */
    @Override
    protected void loadThemeAttributes(boolean keyboardConfigChg) {
        // This call must come first. keyTextColor, candidateNormalColor, spaceDrawable and
        // disabledTextColor are read below but never
        // assigned in this class, so they need values before this method reads them.
        super.loadThemeAttributes(keyboardConfigChg);
        // These are static fields on LatinIME. Each load sets all three to false, whatever an
        // earlier theme left in them.
        LatinIME.isSkinKeyApplied = false;
        LatinIME.isSkinSoundApplied = false;
        LatinIME.isSkinThemeApplied = false;

        // Both fonts are set to null before the setCustomFonts call, so that call always receives
        // two nulls. The cast requires ChocolateIME.appContext to be a ChocolateIME; any other
        // type throws ClassCastException.
        isSilverBackground = false;
        useCustomFont = false;
        customFontEn = null;
        customFontZh = null;
        ((ChocolateIME) ChocolateIME.appContext).setCustomFonts(customFontZh, customFontEn);
        vertCandidateRecommendedColor = resources.getColor(R.color.vert_candidate_recommended_sogou);

        // Key text and function key shadows read the same two dimension resources, so both get
        // identical offsets. keyShadowEnabled is set to false just after.
        keyTextShadowDx = resources.getDimensionPixelSize(R.dimen.key_text_shadow_offset_x);
        keyTextShadowDy = resources.getDimensionPixelSize(R.dimen.key_text_shadow_offset_y);
        functionKeyShadowDx = resources.getDimensionPixelSize(R.dimen.key_text_shadow_offset_x);
        functionKeyShadowDy = resources.getDimensionPixelSize(R.dimen.key_text_shadow_offset_y);
        keyShadowEnabled = false;
        // Previews are on with a zero delay, and they use the layout resource id stored next.
        keyPreviewEnabled = true;
        keyPreviewDelay = 0;
        keyPreviewLayout = R.layout.keyboard_key_preview;
        keyFeedbackBackground = resources.getDrawable(R.drawable.keyboard_key_feedback_background);
        longPressDefaultTextColor = resources.getColor(R.color.long_press_default_text_color);
        suggestStripDividerVertical = resources.getDrawable(R.drawable.keyboard_suggest_strip_divider_vert);
        candidateFeedbackBackground = resources.getDrawable(R.drawable.candidate_feedback_background);
        suggestStripDivider = resources.getDrawable(R.drawable.keyboard_suggest_strip_divider);
        
        superscriptActiveColor = resources.getColor(R.color.key_text_color_state_on);
        keyTextShadowColorOn = resources.getColor(R.color.key_text_shadow_color_state_on);
        keyTextShadowColor = resources.getColor(R.color.key_text_shadow_color_sougou);
        keyTextShadowPressedColor = resources.getColor(R.color.key_text_pressed_shadow_color_sougou);
        keyTextPressedColor = resources.getColor(R.color.key_text_pressed_color_sougou);
        // The first and third colors are both keyTextColor; only the middle one, the Sougou
        // pressed color, differs.
        keyTextColors = UiUtils.createColorStateList(keyTextColor,
                keyTextPressedColor, keyTextColor);
        // The pressed shadow color is copied from the normal one, so a function key's shadow does
        // not change when pressed.
        functionKeyShadowColor = resources.getColor(R.color.function_key_text_shadow_color_sougou);
        functionKeyShadowPressedColor = functionKeyShadowColor;
        // This is an int copy of candidateNormalColor as the superclass load left it.
        labelColor = candidateNormalColor;
        backIconDrawable = resources.getDrawable(R.drawable.ic_page_back_sogou);
        moreIcon = resources.getDrawable(R.drawable.ic_page_more_sogou);
        searchDrawable = resources.getDrawable(R.drawable.sym_keyboard_search_google);
        smartKeyIcon = resources.getDrawable(R.drawable.sym_keyboard_smart_google);
        smartKeyActiveIcon = resources.getDrawable(R.drawable.sym_keyboard_smart_active);

        // A one-element array, so only index 0 is valid for this theme.
        themeIcon = new Drawable[] {
            resources.getDrawable(R.drawable.ic_settings_themes_google),
        };
        privatePhraseIcon = resources.getDrawable(R.drawable.ic_settings_private_word_google);
        adjustKeyboardIcon = resources.getDrawable(R.drawable.ic_settings_adjust_keyboard_google);
        moreSettingsIcon = resources.getDrawable(R.drawable.ic_settings_more_setting_google);
        defaultBackground = resources.getDrawable(R.drawable.common_settings_background_google);
        handwritingVoiceInputRes = R.drawable.handwritingvoice_input_google;

        // Each loadDrawables call turns one of the static id tables at the bottom of the class
        // into a Drawable array.
        sceneSensitiveSwitchDrawables = loadDrawables(sceneSensitiveSwitchIcons);
        tcSwitcherIcon = loadDrawables(langSettingIcons);
        soundIcons = loadDrawables(keySoundSettingIcons);
        // Holds the same array object as soundIcons, so a write to an element through either field
        // is seen through the other.
        keySoundDialogDrawables = soundIcons;
        vibrateDrawables = loadDrawables(keyVibrateSettingIcons);
        nightModeIcon = loadDrawables(nightSettingIcons);
        handWritingIcon = resources.getDrawable(R.drawable.hand_writing_sogou);
        languageAltDrawable = resources.getDrawable(R.drawable.keyboard_symbol_unlocked_sogou);
        cancelButtonIcon = resources.getDrawable(R.drawable.ic_close_candidate_default);
        candidateRecommendedColor = resources.getColor(R.color.candidate_recommended_google);
        // Separate getDrawable calls return distinct objects, so bounds or state set on
        // cancelButtonIcon do not move this one. The alias assignments elsewhere, such as
        // the emoji delete fields, share a single object instead.
        cancelCandidateIcon = resources.getDrawable(R.drawable.ic_close_candidate_default);
        textColor = resources.getColor(R.color.common_setting_text_color_google);
        // Index 1 of keyBackgroundDrawables and of keyPressedBackgroundDrawables names the same
        // pressed resource. Only index 0 differs between the two arrays.
        pressedKeyBackgrounds = loadDrawables(keyBackgroundDrawables);
        functionKeyCandidateDrawables = loadDrawables(keyPressedBackgroundDrawables);
        pressedBackground = resources.getDrawable(R.drawable.list_selector_background_pressed_google);
        roundSelectedBackground = resources.getDrawable(R.drawable.round_rect_google_selection_bg);
        candidateRightRegionBg = resources.getColor(R.color.candidate_right_region_google);
        suggestionBottomButtonDrawable = resources.getDrawable(R.drawable.suggestion_bottom_button_google);
        // Holds the same object as suggestionBottomButtonDrawable. That object is also passed as
        // the first slot to getNormalKeyDrawable and getFunctionKeyDrawable.
        suggestionBottomButtonDrawableAlt = suggestionBottomButtonDrawable;
        candidateBottomRegionTextColor = resources.getColor(R.color.suggestion_bottom_button_text_color_google);
        secondMenuSelectedTextColor = Color.WHITE;
        // Two getDrawable calls on one resource give these two fields separate objects. The same
        // holds for dialogBgDrawable and customDialogBg, which load one resource twice.
        candidateSuggestStrip = resources.getDrawable(R.drawable.candidate_suggest_strip_google);
        suggestStripHalfscreenBackground = resources.getDrawable(R.drawable.candidate_suggest_strip_google);
        dialogBgDrawable = resources.getDrawable(R.drawable.custom_dialog_bg_google);
        topBackgroundDrawable = resources.getDrawable(R.drawable.candidate_top_background_google);
        // In both page tables the first two entries name the same active image, and only the third
        // names the disable image.
        prevPageDrawables = loadDrawables(prevPageIcons);
        nextPageDrawables = loadDrawables(nextPageIcons);
        // collapseArrowIcons is loaded from suggestShowIcons and expandArrowIcons from
        // suggestHideIcons. Keep this pairing in mind when editing either table.
        collapseArrowIcons = loadDrawables(suggestShowIcons);
        expandArrowIcons = loadDrawables(suggestHideIcons);
        webSearchCloudDrawables = loadDrawables(webSearchCloudSuggestionIcons);
        cloudSuggestionExpandDrawables = loadDrawables(cloudSuggestionExpandIcons);
        // Must follow the load of collapseArrowIcons. Index 1 is passed twice, so the disable
        // icon at index 2 is not used here, and indices 0 and 1 name the same resource anyway.
        expandArrowDrawable = UiUtils.createStateListDrawableFromThree(context, 
                collapseArrowIcons[0], collapseArrowIcons[1], collapseArrowIcons[1]);

        cancelFallback = resources.getDrawable(R.drawable.ic_keyboard_cancel_google);
        
        // Copies the int value of keyTextColor as it stands now; a later change to keyTextColor
        // is not reflected here.
        keyTextColorBase = keyTextColor;
        
        delCloseIcon = resources.getDrawable(R.drawable.del_close_icon_google);
        emojiDeleteIcon = resources.getDrawable(R.drawable.emoji_delete_google);
        // Both Alt fields point to the same Drawable object as emojiDeleteIcon.
        deleteKeyIcon = emojiDeleteIcon;
        deleteKeyPressedIcon = emojiDeleteIcon;
        switchEmojiIcon = resources.getDrawable(R.drawable.switch_emoji_google);
        wordSwitchIcon = resources.getDrawable(R.drawable.emoji_word_text_google);
        // spaceDrawable fills two of the three slots and the third is null. It is not assigned
        // in this class, so it must already be set.
        spaceKeyStateDrawable = UiUtils.createStateListDrawableFromThree(context, 
                spaceDrawable, spaceDrawable, null);
        backgroundLogo = resources.getDrawable(R.drawable.background_logo_google);
        deleteIconDrawable = resources.getDrawable(R.drawable.del_icon);
        dialogMessageColor = resources.getColor(R.color.dialog_message_google);
        dialogTextColors = resources.getColorStateList(R.color.dialog_text_google);
        
        // In geek mode the value is the negative of the night mode black setting; for example, a
        // setting of 60 gives -60. Otherwise the value is fixed at -40.
        colorBrightness = GeekActivity.GeekModeConfig.isGeekModeEnabled() ? -AppSettings.getNightModeBlackValue() : -40;
        
        // Refers to the static keyColors array itself, not a copy. A write through textColors
        // changes the array for every later load.
        textColors = keyColors;
        checkedDotDrawable = resources.getDrawable(R.drawable.ic_checked_dot_google_shape);
        dividerColor = -7895161;
        gridDividerColor = -7763575;
        defaultSuggestionBackground = resources.getDrawable(R.drawable.default_def_suggestion_background_google);
        suggestionGrayBackground = resources.getDrawable(R.drawable.google_suggestion_grayback);
        yzyjLeftRightPopupStyle = resources.getDrawable(R.drawable.popup_yzyj_left_right_style_google);
        pinyinLeftRightPopupStyle = resources.getDrawable(R.drawable.popup_pinyin_left_right_style_google);
        yzyjPopupStyle = resources.getDrawable(R.drawable.popup_yzyj_style_google);
        pinyinPopupStyle = resources.getDrawable(R.drawable.popup_pinyin_style_google);

        darkLeftTopPopupStyle = resources.getDrawable(R.drawable.popup_dark_left_top_style_google);
        popupLeftTopDrawable = resources.getDrawable(R.drawable.popup_left_top_style_google);
        // Holds the same Drawable object as popupLeftTopDrawable, not a separate load.
        secondaryLeftTopPopupStyle = popupLeftTopDrawable;
        cloudSuggestionTextColor = resources.getColor(R.color.cloud_suggestion_text_color_google);
        cloudSuggestionTextColorMinor1 = resources.getColor(R.color.cloud_suggestion_text_color_minor1_google);
        cloudSuggestionTextColorMinor2 = resources.getColor(R.color.cloud_suggestion_text_color_minor2_google);
        cloudSceneWordIcon = resources.getDrawable(R.drawable.cloud_scene_word_iden_google);
        cloudIcon = resources.getDrawable(R.drawable.cloud_icon);
        cloudIconMinor = resources.getDrawable(R.drawable.cloud_icon_minor);
        cloudIconPresetFormatted = resources.getDrawable(R.drawable.cloud_icon_preset_formatted_suggestion);
        // The alpha byte 0x44 is 68 of 255, about 27% opaque. secondMenuDividerColor further down
        // uses the same alpha.
        cloudHighlightColor = 0x44dddddd;
        fixedRegionIconColor = 0xff3f97a5;
        secondMenuSelectedBackgroundColor = 0xff4d4f4e;
        
        // Both getters read suggestionBottomButtonDrawable. These calls must stay after its
        // assignment, or they build state lists from whatever value the field held before.
        normalKeyDrawable = getNormalKeyDrawable();
        specialKeyBackground = getFunctionKeyDrawable();
        
        closeAutoSuggestionsIcon = resources.getDrawable(R.drawable.close_auto_suggestions_default);
        autoPunctuationIcon = resources.getDrawable(R.drawable.img_aso_atuo_pun_google_theme);
        closeSearchCloudSuggestionsIcon = resources.getDrawable(R.drawable.img_close_search_cloud_suggestions_google);

        floatBackground = resources.getDrawable(R.drawable.ic_floating_bg_light);
        leftFadingEdge = resources.getDrawable(R.drawable.ic_left_fadding_edge_google);
        rightFadingEdge = resources.getDrawable(R.drawable.ic_right_fadding_edge_google);
        // Unlike the input type icons below, whose second and third slots both hold the selected
        // image, this call passes -1 in the middle slot instead of a resource id.
        leftButtonIcon = UiUtils.createStateListDrawableFromRes(
                context, R.drawable.ic_global_settings_google, -1, R.drawable.ic_global_settings_selected_google);
        dialogLogoDrawable = resources.getDrawable(R.drawable.ic_dialog_logo_google);
        keyLightNormalBackground = resources.getDrawable(R.drawable.btn_keyboard_key_normal_google);
        spaceHighlightDrawable = resources.getDrawable(R.drawable.sym_keyboard_space_active_miui);
        searchAltDrawable = resources.getDrawable(R.drawable.sym_keyboard_search_active);
        // Unlike the three-entry page tables, yzyjLogoIcons holds four ids, so logoDrawables has
        // four entries.
        logoDrawables = loadDrawables(yzyjLogoIcons);
        
        contactNameIcon = resources.getDrawable(R.drawable.contact_name_iden_google);
        contactInfoIcon = resources.getDrawable(R.drawable.contact_info_google);
        currencyIcon = resources.getDrawable(R.drawable.currency_iden_google);
        englishSymbolIcon = resources.getDrawable(R.drawable.english_symbol_iden_google);
        customWordIcon = resources.getDrawable(R.drawable.custom_word_iden_google);
        sceneLocationIcon = resources.getDrawable(R.drawable.scene_location_iden_google);
        sceneLocationPendingIcon = resources.getDrawable(R.drawable.scene_location_iden_pending);
        inactiveTextColor = 0xff6d6d6d;
        actionbarTitleColor = resources.getColor(R.color.setting_text_color_google);
        actionbarAccentColor = 0xff06b0ca;
        listSelector = resources.getDrawable(R.drawable.list_item_selector_google);
        addCustomWordBg = resources.getDrawable(R.drawable.add_custom_word_bg);
        customDialogBg = resources.getDrawable(R.drawable.custom_dialog_bg_google);

        buttonDrawable = resources.getDrawable(R.drawable.ic_button_google_location);
        logoDrawable = resources.getDrawable(R.drawable.ic_location_find_expression);
        failedLogoDrawable = resources.getDrawable(R.drawable.ic_location_failed_expression);
        inputBackground = resources.getDrawable(R.drawable.ic_google_location_info);
        failedTextColor = resources.getColor(R.color.white);
        locationTextColor = resources.getColor(R.color.location_google_info_color);
        buttonTextColor = resources.getColor(R.color.white);
        locationDefaultButtonColorAlt = resources.getColor(R.color.location_google_failed_tips_color);
        keySubLabelColor = resources.getColor(R.color.key_text_sub_label_color_sougou);
        functionKeySuperscriptColor = resources.getColor(R.color.function_key_text_color_superscript_color_google);
        keyDigitModeSubTextColor = resources.getColor(R.color.pinyin_input_digit_mode_key_text_color_google);
        keyEnglishModeTextColor = resources.getColor(R.color.pinyin_magic_english_mode_key_text_color_google);
        // These are int copies. They must stay after keyEnglishModeTextColor and
        // keyDigitModeSubTextColor are read above.
        functionKeyEnglishModeTextColor = keyEnglishModeTextColor;
        functionKeyDigitModeTextColor = keyDigitModeSubTextColor;

        keyBackgroundLeftOffset = 0;
        shiftLockedDisabledIcon = resources.getDrawable(R.drawable.sym_keyboard_shift_locked_disabled);
        shiftDisabledIcon = resources.getDrawable(R.drawable.sym_keyboard_shift_disabled);
        shiftLockedDrawable = resources.getDrawable(R.drawable.sym_keyboard_shift_locked_google);
        shiftOnDrawable = resources.getDrawable(R.drawable.sym_keyboard_shift_locked_on);

        // Rows of topContainerIcons and topContainerSelectedIcons are paired by index. The two
        // tables have the same number of rows and the same row lengths.
        toolbarIcons =
            createStateDrawables2D(topContainerIcons, topContainerSelectedIcons);
        // Pairs the three emotion tab ids with their three selected ids, index by index.
        toggleIcons =
            createStateDrawables(emotionTopIcons,emotionTopSelectedIcons);
        showDividerBetweenSuggestionAndRight = false;

        secondMenuDividerColor = 0x44454e52;
        // One object from getKeyBackground is shared by four fields, so bounds or state set
        // through any one of them are seen through the others.
        keyboardBackgroundLandscape = getKeyBackground();
        keyboardBackgroundPortrait = keyboardBackgroundLandscape;
        keyboardBackground = keyboardBackgroundLandscape;
        secondaryBackgroundLandscape = keyboardBackgroundLandscape;

        inputTypePopupBackground = resources.getDrawable(R.drawable.input_switcher_popupwindow_bg_google);
        inputSwitcherPopupBackground = inputTypePopupBackground;
        popupHighlight = resources.getDrawable(R.drawable.long_press_selected_text_bg);
        popupIndicator = resources.getDrawable(R.drawable.long_press_show_pop_bg_down);
        longPressPopBgUp = resources.getDrawable(R.drawable.long_press_show_pop_bg_up);
        popupTextColor = resources.getColor(R.color.long_press_default_text_color);
        popupHighlightTextColor = resources.getColor(R.color.white);
        // Stored as a resource id rather than a Drawable, as handwritingVoiceInputRes and
        // keyPreviewLayout are above.
        switchDrawableRes = R.drawable.btn_check_google;
        suggestionMoreColor = resources.getColor(R.color.suggestion_more);
        // Value copies; they must follow the assignments they read, candidateRecommendedColor
        // above and spaceHighlightDrawable above.
        candidateHighlightColor = candidateRecommendedColor;
        spaceAltDrawable = spaceDrawable;
        spaceHighlightAltDrawable = spaceHighlightDrawable;
        handwritingPanelBackground = resources.getDrawable(R.drawable.handwriting_panel_bg_google);
        voicePopWorkingBg = resources.getDrawable(R.drawable.voice_pop_working_bg_google);
        idleOverlay = resources.getDrawable(R.drawable.voice_pop_working_google);
        idleIcon = resources.getDrawable(R.drawable.voice_pop_idle_google);
        volumeFrameStart = resources.getDrawable(R.drawable.voice_db1);
        volumeFrameMiddle = resources.getDrawable(R.drawable.voice_db2);
        volumeFrameEnd = resources.getDrawable(R.drawable.voice_db3);
        volumeFrameLast = resources.getDrawable(R.drawable.voice_recongnize);
        titleBackground = resources.getDrawable(R.drawable.emoji_button_bg_google);
        // Built from emojiCategoryIcons, where each row lists the selected image first and then
        // the normal one.
        categoryIconDrawables = loadDrawables2D(emojiCategoryIcons);
        // Each input type icon repeats its selected image in the second and third slots, so only
        // the first state shows the normal image.
        pinyin9KeyIcon = UiUtils.createStateListDrawableFromRes(context, 
                R.drawable.ic_popup_chn_9_key_normal_google, 
                R.drawable.ic_popup_chn_9_key_selected_google,
                R.drawable.ic_popup_chn_9_key_selected_google);
        pinyin26KeyIcon = UiUtils.createStateListDrawableFromRes(context, 
                R.drawable.ic_popup_chn_26_key_normal_google, 
                R.drawable.ic_popup_chn_26_key_selected_google,
                R.drawable.ic_popup_chn_26_key_selected_google);
        handwritingIcon = UiUtils.createStateListDrawableFromRes(context, 
                R.drawable.ic_popup_handwriting_normal_google, 
                R.drawable.ic_popup_handwriting_selected_google,
                R.drawable.ic_popup_handwriting_selected_google);
        strokeIcon = UiUtils.createStateListDrawableFromRes(context, 
                R.drawable.ic_popup_stroke_normal_google, 
                R.drawable.ic_popup_stroke_selected_google,
                R.drawable.ic_popup_stroke_selected_google);
        english9KeyIcon = UiUtils.createStateListDrawableFromRes(context,
                R.drawable.ic_popup_en_9_key_normal_google,
                R.drawable.ic_popup_en_9_key_selected_google,
                R.drawable.ic_popup_en_9_key_selected_google);
        english26KeyIcon = UiUtils.createStateListDrawableFromRes(context,
                R.drawable.ic_popup_en_26_key_normal_google,
                R.drawable.ic_popup_en_26_key_selected_google,
                R.drawable.ic_popup_en_26_key_selected_google);
        
        // Unlike most text colors here, this is a full ColorStateList loaded from a color
        // resource, not a single int.
        inputTypeSwitcherTextColor = resources.getColorStateList(R.color.input_type_switcher_text_color_google);

        voiceModeBackground = resources.getDrawable(R.drawable.voice_switch_bg_google);
        voiceModeListBackground = resources.getDrawable(R.drawable.popwindow_list_bg_google);
        voiceModeTextColor = 0xff272b2b;
        voiceModeSelectedColor = 0xff4cb7cb;
        spaceIndicatorOnDrawable = resources.getDrawable(R.drawable.ic_voice_shortcut_google);
        spaceIndicatorOffDrawable = resources.getDrawable(R.drawable.ic_voice_shortcut_disable_google);
        voicePopupBackground = resources.getDrawable(R.drawable.voice_popwindow_bg_google);
        voiceButtonBackground = resources.getDrawable(R.drawable.btn_voice_google);
        voiceModeArrow = resources.getDrawable(R.drawable.voice_mode_drop_down_google);
        secondMenuBackground = resources.getDrawable(R.drawable.candidate_right_region_background_google);
        // An int copy of candidateRecommendedColor, so it depends on that field being assigned
        // earlier in this method.
        floatingCandidateRecommendedColor = candidateRecommendedColor;
        // Uses the normal text color, then white for the next two states, then
        // disabledTextColor, which is not assigned in this class.
        fixedRegionTextColors = 
            UiUtils.createTextColorStateList(candidateBottomRegionTextColor, Color.WHITE, Color.WHITE, disabledTextColor);
        // A one-element array, like themeIcon above.
        pointsSystemSettingIcons = new Drawable[] {
            resources.getDrawable(R.drawable.ic_settings_points_system_google),
        };
        searchIcon = resources.getDrawable(R.drawable.ic_settings_search_google);
        sortIconDrawable = resources.getDrawable(R.drawable.sort_list_right_icon_google);
        
        // Each wrap receives its own Drawable from newDrawable, so A through E can hold different
        // bounds, unlike the shared object at keyboardBackgroundLandscape. They still share constant
        // state because mutate is not called.
        keyOffsetDrawable = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableAlt = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableSelected = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableDisabled = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
        keyOffsetDrawableLocked = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
    }

    /**
     * Read only through textColors, which refers to this array directly. It has three entries, and
     * the middle one is 0.
     */
    private static final int[] keyColors = new int[] {0xffb6b6b6, 0, 0xffaaaaaa};

    /**
     * Public table with 19 rows. Most rows have one id, but the rows for language, night, cloud
     * word and scene switches hold 2, 2, 3 and 2 ids. Any change must keep
     * topContainerSelectedIcons aligned row for row.
     */
    public static final int[][] topContainerIcons = {
        {R.drawable.ic_top_container_keyboard_google},
        {R.drawable.ic_top_container_edit_google},
        {R.drawable.ic_top_container_emotion_google},
        {R.drawable.ic_top_container_voice_google},
        {R.drawable.ic_top_container_raffle_google},
        {R.drawable.ic_top_container_private_word_google},
        {R.drawable.ic_top_container_themes_google},
        {R.drawable.ic_top_container_keyboard_music_google},
        {R.drawable.ic_top_container_key_sound_on_google},
        {R.drawable.ic_top_container_geek_mode_google},
        {R.drawable.ic_top_container_lang_simplified_google, R.drawable.ic_top_container_lang_traditional_google},
        {R.drawable.ic_top_container_night_off_google, R.drawable.ic_top_container_night_on_google},
        {R.drawable.ic_top_container_cloud_word_switch_on_wifi_google,
            R.drawable.ic_top_container_cloud_word_switch_on_all_google,
            R.drawable.ic_top_container_cloud_word_switch_off_google},
        {R.drawable.ic_top_container_scene_sensitive_switch_off_google, R.drawable.ic_top_container_scene_sensitive_switch_on_google},
        {R.drawable.ic_top_container_backup_restore_google},
        {R.drawable.ic_top_container_adjust_keyboard_google},
        {R.drawable.ic_top_container_settings_google},
        {R.drawable.ic_top_container_search_google},
        {R.drawable.ic_top_container_tool_sort_google},
    };

    /**
     * Normal image at index 0, pressed image at index 1. These become pressedKeyBackgrounds.
     */
    private static final int[] keyBackgroundDrawables = new int[] {
        R.drawable.btn_keyboard_key_normal_google,
        R.drawable.btn_keyboard_key_pressed_google,
    };

    /**
     * These become functionKeyCandidateDrawables. Index 0 is the pressed-off image, and index 1
     * matches index 1 of keyBackgroundDrawables.
     */
    private static final int[] keyPressedBackgroundDrawables = new int[] {
        R.drawable.btn_keyboard_key_pressed_off_google,
        R.drawable.btn_keyboard_key_pressed_google,
    };
    
    /**
     * Only the first four rows and the themes row name distinct selected images. Every other row
     * repeats the id from topContainerIcons, so those buttons look the same when selected.
     */
    private static final int[][] topContainerSelectedIcons = {
        {R.drawable.ic_top_container_keyboard_selected_google},
        {R.drawable.ic_top_container_edit_selected_google},
        {R.drawable.ic_top_container_emotion_selected_google},
        {R.drawable.ic_top_container_voice_selected_google},
        {R.drawable.ic_top_container_raffle_google},
        {R.drawable.ic_top_container_private_word_google},
        {R.drawable.ic_top_container_themes_google_selected},
        {R.drawable.ic_top_container_keyboard_music_google},
        {R.drawable.ic_top_container_key_sound_on_google},
        {R.drawable.ic_top_container_geek_mode_google},
        {R.drawable.ic_top_container_lang_simplified_google, R.drawable.ic_top_container_lang_traditional_google},
        {R.drawable.ic_top_container_night_off_google, R.drawable.ic_top_container_night_on_google},
        {R.drawable.ic_top_container_cloud_word_switch_on_wifi_google,
            R.drawable.ic_top_container_cloud_word_switch_on_all_google,
            R.drawable.ic_top_container_cloud_word_switch_off_google},
        {R.drawable.ic_top_container_scene_sensitive_switch_off_google, R.drawable.ic_top_container_scene_sensitive_switch_on_google},
        {R.drawable.ic_top_container_backup_restore_google},
        {R.drawable.ic_top_container_adjust_keyboard_google},
        {R.drawable.ic_top_container_settings_google},
        {R.drawable.ic_top_container_search_google},
        {R.drawable.ic_top_container_tool_sort_google},
    };

    /**
     * Three tabs in order: emoji, emotion, gif. emotionTopSelectedIcons must keep the same order.
     */
    private static final int[] emotionTopIcons = new int[] {
        R.drawable.ic_emotion_top_emoji_google,
        R.drawable.ic_emotion_top_emotion_google,
        R.drawable.ic_emotion_top_gif_google,
    };

    private static final int[] emotionTopSelectedIcons = new int[] {
        R.drawable.ic_emotion_top_emoji_selected_google,
        R.drawable.ic_emotion_top_emotion_selected_google,
        R.drawable.ic_emotion_top_gif_selected_google,
    };
    
    /**
     * Off image at index 0, on image at index 1. The vibrate and night tables below use the same
     * order.
     */
    private static final int[] keySoundSettingIcons = new int[] {
        R.drawable.ic_settings_key_sound_off_google,
        R.drawable.ic_settings_key_sound_on_google,
    };
    
    /**
     * Public table in off-then-on order. Rows 13 of topContainerIcons and
     * topContainerSelectedIcons name the same two ids.
     */
    public static final int[] sceneSensitiveSwitchIcons = new int[] {
        R.drawable.ic_top_container_scene_sensitive_switch_off_google,
        R.drawable.ic_top_container_scene_sensitive_switch_on_google,
    }; 

    /**
     * Public table with the simplified image at index 0 and the traditional image at index 1.
     */
    public static final int[] langSettingIcons = new int[] {
        R.drawable.ic_settings_lang_simplified_google,
        R.drawable.ic_settings_lang_traditional_google,
    }; 

    private static final int[] keyVibrateSettingIcons = new int[] {
        R.drawable.ic_settings_key_vibrate_off_google,
        R.drawable.ic_settings_key_vibrate_on_google,
    };

    public static final int[] nightSettingIcons = new int[] {
        R.drawable.ic_settings_night_off_google,
        R.drawable.ic_settings_night_on_google,
    };

    /**
     * Four entries: a normal image, two active images and a disable image, in that order.
     */
    private static final int[] yzyjLogoIcons = new int[] {
        R.drawable.ic_yzyj_logo_google,
        R.drawable.ic_yzyj_logo_active_google,
        R.drawable.ic_yzyj_logo_active_on,
        R.drawable.ic_yzyj_logo_disable_google,
    };

    private static final int[] prevPageIcons = new int[] {
        R.drawable.ic_prev_page_active_google,
        R.drawable.ic_prev_page_active_google,
        R.drawable.ic_prev_page_disable_google,
    };

    private static final int[] nextPageIcons = new int[] {
        R.drawable.ic_next_page_active_google,
        R.drawable.ic_next_page_active_google,
        R.drawable.ic_next_page_disable_google,
    };

    private static final int[] suggestHideIcons = new int[] {
        R.drawable.ic_suggest_hide_in_page_google,
        R.drawable.ic_suggest_hide_in_page_google,
        R.drawable.ic_suggest_hide_in_page_disable_google,
    };

    private static final int[] suggestShowIcons = new int[] {
        R.drawable.ic_suggest_show_in_page_google,
        R.drawable.ic_suggest_show_in_page_google,
        R.drawable.ic_suggest_show_in_page_disable_google,
    };

    /**
     * All three entries name one image, so the resulting drawables look the same whichever index
     * is used.
     */
    private static final int[] webSearchCloudSuggestionIcons = new int[] {
        R.drawable.web_search_cloud_suggestion_icon_google,
        R.drawable.web_search_cloud_suggestion_icon_google,
        R.drawable.web_search_cloud_suggestion_icon_google,
    };

    /**
     * The first two entries name the same expand image, and the third names its disable image.
     */
    private static final int[] cloudSuggestionExpandIcons = new int[] {
        R.drawable.ic_search_cloud_suggestion_expand_google,
        R.drawable.ic_search_cloud_suggestion_expand_google,
        R.drawable.ic_search_cloud_suggestion_expand_disable_google,
    };
    /**
     * Nine category rows, each with two ids. Selected comes before normal, unlike emotionTopIcons,
     * which keeps normal and selected images in separate arrays.
     */
    private static final int[][] emojiCategoryIcons = {
        {R.drawable.emoji_last_selected, R.drawable.emoji_last_google},
        {R.drawable.emoji_feeling_selected, R.drawable.emoji_feeling_google},
        {R.drawable.emoji_animal_selected, R.drawable.emoji_animal_google},
        {R.drawable.emoji_hamburger_selected, R.drawable.emoji_hamburger_google},
        {R.drawable.emoji_football_selected, R.drawable.emoji_football_google},
        {R.drawable.emoji_traffic_selected, R.drawable.emoji_traffic_google},
        {R.drawable.emoji_bulb_selected, R.drawable.emoji_bulb_google},
        {R.drawable.emoji_character_selected, R.drawable.emoji_character_google},
        {R.drawable.emoji_flag_selected, R.drawable.emoji_flag_google},
    };

    /**
     * Passes the current suggestionBottomButtonDrawable object as the first slot and a freshly
     * loaded pressed image as the second. The third slot is null.
     */
    @Override
    public StateListDrawable getNormalKeyDrawable() {
        return UiUtils.createStateListDrawableFromThree(context, 
                suggestionBottomButtonDrawable, 
                resources.getDrawable(R.drawable.suggestion_bottom_button_google_pressed),
                null);
    }

    /**
     * Same as getNormalKeyDrawable except for the third slot, which gets a second, separately
     * loaded copy of the pressed image instead of null.
     */
    @Override
    public StateListDrawable getFunctionKeyDrawable() {
        return UiUtils.createStateListDrawableFromThree(context, 
                suggestionBottomButtonDrawable, 
                resources.getDrawable(R.drawable.suggestion_bottom_button_google_pressed),
                resources.getDrawable(R.drawable.suggestion_bottom_button_google_pressed));
    }
}
