/*
 * A singleton keyboard theme that fills the shared KeyboardTheme fields with one fixed set of
 * colors, drawables, state-list drawables and drawable tables built from the resource-id arrays
 * declared at the top. obtainInstance builds the single instance on first use and reruns
 * loadThemeAttributes only when KeyboardTheme.instance is not already a SogouTheme, so repeated
 * calls while this theme is current reuse the fields already loaded. loadThemeAttributes lets the
 * base class load first and then overwrites or derives the rest. Several later steps read fields
 * set earlier in the same method or by the base class, so the order of its steps matters.
 * getNormalKeyDrawable and getFunctionKeyDrawable build new state lists from the fixed-region
 * background on every call.
 */
package com.brinotro.chocolateime.theme2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.OffsetDrawable;
import com.brinotro.octopusime.R;

public class SogouTheme extends KeyboardTheme {
	
	/**
	 * The one SogouTheme object, kept apart from the base class's instance field, which
	 * ThemeManager.applyTheme sets.
	 */
	protected static SogouTheme instance5 = null;
	
	/**
	 * Normal image at index 0, pressed at index 1; both tables share the pressed image, so only
	 * the normal state differs between character keys and functional keys.
	 */
	private static final int[] keyBackgrounds = {R.drawable.btn_keyboard_key_normal_sougou, R.drawable.btn_keyboard_key_pressed_sougou};
	private static final int[] functionalKeyBackgrounds = {R.drawable.btn_keyboard_functional_key_normal_sougou, R.drawable.btn_keyboard_key_pressed_sougou};

	/**
	 * Four logo images, loaded into logoDrawables in this order.
	 */
	private static final int[] logoIcons = {R.drawable.ic_yzyj_logo_sogou, R.drawable.ic_yzyj_logo_active_sogou, R.drawable.ic_yzyj_logo_active_on, R.drawable.ic_yzyj_logo_disable};
	/**
	 * The middle entry has zero alpha, so it draws nothing. textColors points at this array
	 * rather than a copy.
	 */
	private static final int[] switchTextColors = {0xFF828282, 0x00000000, 0xFFAAAAAA};
	/**
	 * Each row pairs a category's selected icon with its plain icon; loadDrawables2D reads the
	 * rows in this order.
	 */
	private static final int[][] emojiCategoryIcons = {
		{R.drawable.emoji_last_selected, R.drawable.emoji_last}, 
		{R.drawable.emoji_feeling_selected, R.drawable.emoji_feeling},
		{R.drawable.emoji_animal_selected, R.drawable.emoji_animal},
		{R.drawable.emoji_hamburger_selected, R.drawable.emoji_hamburger}, 
		{R.drawable.emoji_football_selected, R.drawable.emoji_football},
		{R.drawable.emoji_traffic_selected, R.drawable.emoji_traffic},
		{R.drawable.emoji_bulb_selected, R.drawable.emoji_bulb},
		{R.drawable.emoji_character_selected, R.drawable.emoji_character},
		{R.drawable.emoji_flag_selected, R.drawable.emoji_flag},
	};
	
	/**
	 * Two-entry tables with the off icon at index 0 and the on icon at index 1; languageIcons
	 * instead holds simplified then traditional.
	 */
	private static final int[] sceneSensitiveIcons = {R.drawable.ic_top_container_scene_sensitive_switch_off, R.drawable.ic_top_container_scene_sensitive_switch_on};
	private static final int[] languageIcons = {R.drawable.ic_settings_lang_simplified, R.drawable.ic_settings_lang_traditional};
	private static final int[] keySoundIcons = {R.drawable.ic_settings_key_sound_off, R.drawable.ic_settings_key_sound_on};
	/**
	 * Shares the off icon with keySoundIcons but uses a separate on icon for dialogs.
	 */
	private static final int[] keySoundDialogIcons = {R.drawable.ic_settings_key_sound_off, R.drawable.ic_settings_key_sound_on_for_dialog};
	private static final int[] vibrateIcons = {R.drawable.ic_settings_key_vibrate_off, R.drawable.ic_settings_key_vibrate_on};
	private static final int[] nightIcons = {R.drawable.ic_settings_night_off, R.drawable.ic_settings_night_on};

	/**
	 * Three-entry tables: the first two slots hold the same active icon and the third holds the
	 * disabled one.
	 */
	private static final int[] prevPageIcons = { R.drawable.ic_prev_page_active, R.drawable.ic_prev_page_active, R.drawable.ic_prev_page_disable };
	private static final int[] nextPageIcons = { R.drawable.ic_next_page_active, R.drawable.ic_next_page_active, R.drawable.ic_next_page_disable };
	private static final int[] suggestHideIcons = { R.drawable.ic_suggest_hide_in_page, R.drawable.ic_suggest_hide_in_page, R.drawable.ic_suggest_hide_in_page_disable };
	private static final int[] suggestShowIcons = { R.drawable.ic_suggest_show_in_page, R.drawable.ic_suggest_show_in_page, R.drawable.ic_suggest_show_in_page_disable };

	/**
	 * All three slots hold the same icon, so this drawable looks alike in every state.
	 */
	private static final int[] webSearchCloudIcons = {
		R.drawable.web_search_cloud_suggestion_icon, 
		R.drawable.web_search_cloud_suggestion_icon,
		R.drawable.web_search_cloud_suggestion_icon
	};
	
	private static final int[] cloudExpandIcons = {
		R.drawable.ic_search_cloud_suggestion_expand, 
		R.drawable.ic_search_cloud_suggestion_expand, 
		R.drawable.ic_search_cloud_suggestion_expand_disable 
	};

	/**
	 * Returns instance5 but never assigns KeyboardTheme.instance itself; the caller stores the
	 * result, and reload is only passed on to loadThemeAttributes.
	 */
	public static KeyboardTheme obtainInstance(Context context, boolean reload) {
		if (instance5 == null)
			instance5 = new SogouTheme(context);

		if (!(instance instanceof SogouTheme)) { // 可能从其他键盘主题切到这个键盘主题，需要重新装载属性设置
			instance5.loadThemeAttributes(reload);
		}
		return instance5;
	}
	
	/**
	 * Private, so obtainInstance is the only way to build this theme.
	 */
	private SogouTheme(Context context) {
		super(context);
	}
	
	@Override
	protected void loadThemeAttributes(boolean reload) {
		// The base attributes load first so that every assignment below overrides them. Fields
		// read here but never set here (keyTextColor, candidateNormalColor, spaceDrawable,
		// disabledTextColor) must already hold values by this point.
		super.loadThemeAttributes(reload);
		
		// These LatinIME flags are static, so switching them off here affects the whole input
		// method while this theme's attributes are loaded.
		LatinIME.skinOptionEnabled = false;
		LatinIME.commonColorOptionEnabled = false;
		LatinIME.transparencyOptionEnabled = false;

		// ThemeManager.themeStyleId reads this static flag to choose between light and dark custom
		// styles.
		isSilverBackground = true;
		useCustomFont = false;
		
		// Fonts are cleared and the cleared pair is passed on at once, so the application object
		// sees the same fonts as the theme.
		customFontEn = null;
		customFontZh = null;
		((ChocolateIME)ChocolateIME.appContext).setCustomFonts(customFontZh, customFontEn);
		
		vertCandidateRecommendedColor = resources.getColor(R.color.vert_candidate_recommended_sogou);

		// Character keys and function keys read the same two shadow-offset dimensions.
		keyTextShadowDx = resources.getDimensionPixelSize(R.dimen.key_text_shadow_offset_x);
		keyTextShadowDy = resources.getDimensionPixelSize(R.dimen.key_text_shadow_offset_y);
		functionKeyShadowDx = resources.getDimensionPixelSize(R.dimen.key_text_shadow_offset_x);
		functionKeyShadowDy = resources.getDimensionPixelSize(R.dimen.key_text_shadow_offset_y);

		// Shadows are off while the preview is on, and the preview shows with no delay.
		keyShadowEnabled = false;

		keyPreviewEnabled = true;

		keyPreviewDelay = 0;

		keyPreviewLayout = R.layout.keyboard_key_preview;
        keyFeedbackBackground = resources.getDrawable(R.drawable.keyboard_key_feedback_background);
        
		popupTextColor = resources.getColor(R.color.long_press_default_text_color);
		
		suggestStripDividerVertical = resources.getDrawable(R.drawable.keyboard_suggest_strip_divider_vert);
		candidateFeedbackBackground = resources.getDrawable(R.drawable.candidate_feedback_background);

		suggestStripDivider = resources.getDrawable(R.drawable.keyboard_suggest_strip_divider);
		
		superscriptActiveColor = resources.getColor(R.color.key_text_color_state_on);
		keyTextShadowColorOn = resources.getColor(R.color.key_text_shadow_color_state_on);
		keyTextShadowColor = resources.getColor(R.color.key_text_shadow_color_sougou);
		keyTextShadowPressedColor = resources.getColor(R.color.key_text_pressed_shadow_color_sougou);
		keyTextPressedColor = resources.getColor(R.color.key_text_pressed_color_sougou);
		// The normal and third states both use keyTextColor. Only the pressed state differs,
		// using keyTextPressedColor.
		keyTextColors = UiUtils.createColorStateList(keyTextColor, keyTextPressedColor, keyTextColor);

		functionKeyShadowColor = resources.getColor(R.color.function_key_text_shadow_color_sougou);
		// There is no separate pressed shadow color for function keys.
		functionKeyShadowPressedColor = functionKeyShadowColor;

		// candidateNormalColor comes from the base load, so labels take the base class's candidate
		// color.
		labelColor = candidateNormalColor;
		
		backIconDrawable = resources.getDrawable(R.drawable.ic_page_back_sogou);
		moreIcon = resources.getDrawable(R.drawable.ic_page_more_sogou);

		searchDrawable = resources.getDrawable(R.drawable.sym_keyboard_search_sogou);

		smartKeyIcon = resources.getDrawable(R.drawable.sym_keyboard_smart_sogou);
		smartKeyActiveIcon = resources.getDrawable(R.drawable.sym_keyboard_smart_active);

        // Single-element arrays; code that reads them by index finds only index 0.
        themeIcon = new Drawable[] {
        	resources.getDrawable(R.drawable.ic_settings_themes)
        };
        
        privatePhraseIcon = resources.getDrawable(R.drawable.ic_settings_private_word);
        adjustKeyboardIcon = resources.getDrawable(R.drawable.ic_settings_adjust_keyboard);
        moreSettingsIcon = resources.getDrawable(R.drawable.ic_settings_more_setting);

        defaultBackground = resources.getDrawable(R.drawable.common_settings_background_sougou);
        handwritingVoiceInputRes = R.drawable.handwritingvoice_input_sogou;
        
        // These read the two-entry tables above, keeping their index order.
        sceneSensitiveSwitchDrawables = loadDrawables(sceneSensitiveIcons);
        tcSwitcherIcon = loadDrawables(languageIcons);
        soundIcons = loadDrawables(keySoundIcons);
        keySoundDialogDrawables = loadDrawables(keySoundDialogIcons);
        vibrateDrawables = loadDrawables(vibrateIcons);
        nightModeIcon = loadDrawables(nightIcons);
        
        handWritingIcon = resources.getDrawable(R.drawable.hand_writing_sogou);
        languageAltDrawable = resources.getDrawable(R.drawable.keyboard_symbol_unlocked_sogou);
        
        cancelButtonIcon = resources.getDrawable(R.drawable.ic_close_candidate_default);
        
        candidateRecommendedColor = resources.getColor(R.color.sogou_base_color2);
        // Highlighted and recommended candidates share one color.
        candidateHighlightColor = candidateRecommendedColor;
        
        goBackDrawable = resources.getDrawable(R.drawable.ic_back_key_sogou);
        
        // Both key background sets come from the normal/pressed tables declared at the top.
        pressedKeyBackgrounds = loadDrawables(keyBackgrounds);
        functionKeyCandidateDrawables = loadDrawables(functionalKeyBackgrounds);
       
        pressedBackground = resources.getDrawable(R.drawable.default_focus_suggestion_background);
        
        roundSelectedBackground = resources.getDrawable(R.drawable.round_selected_background);

        candidateRightRegionBg = resources.getColor(R.color.candidate_right_region);
        
        // getNormalKeyDrawable and getFunctionKeyDrawable read this static field, so it must be
        // set before they are called further down.
        fixedRegionBackground = resources.getDrawable(R.drawable.ic_fixed_region_background);
        secondMenuBackground = resources.getDrawable(R.drawable.ic_second_menu_region_background);
        candidateBottomRegionTextColor = resources.getColor(R.color.suggestion_bottom_button_text_color_sogou);
        // Opaque white, fixed rather than read from resources.
        secondMenuSelectedTextColor = 0xFFFFFFFF;
        candidateSuggestStrip = resources.getDrawable(R.drawable.candidate_suggest_strip);
        suggestStripHalfscreenBackground = resources.getDrawable(R.drawable.candidate_suggest_strip_halfscreen);
        dialogBgDrawable = resources.getDrawable(R.drawable.custom_dialog_bg);
        autoPunctuationIcon = resources.getDrawable(R.drawable.img_aso_atuo_pun_default_theme);
        closeSearchCloudSuggestionsIcon = resources.getDrawable(R.drawable.img_close_search_cloud_suggestions);
        
        topBackgroundDrawable = resources.getDrawable(R.drawable.candidate_top_background_sougou);
        
        // Page arrows and suggestion toggles come from the three-entry tables.
        prevPageDrawables = loadDrawables(prevPageIcons);
        nextPageDrawables = loadDrawables(nextPageIcons);
        collapseArrowIcons = loadDrawables(suggestShowIcons);
        expandArrowIcons = loadDrawables(suggestHideIcons);
        
        // The web-search set has the same image in all three slots; the expand set changes only in
        // its disabled slot.
        webSearchCloudDrawables = loadDrawables(webSearchCloudIcons);
        cloudSuggestionExpandDrawables = loadDrawables(cloudExpandIcons);
        // This must come after collapseArrowIcons is loaded above. Its second and third states
        // both use element 1.
        expandArrowDrawable = UiUtils.createStateListDrawableFromThree(context, collapseArrowIcons[0], collapseArrowIcons[1], collapseArrowIcons[1]);

        // Kept apart from cancelButtonIcon, which uses a different resource.
        cancelFallback = resources.getDrawable(R.drawable.ic_keyboard_cancel);

        // Snapshot of keyTextColor as the base class left it, taken after keyTextColors was built
        // from the same value.
        keyTextColorBase = keyTextColor;
		
		delCloseIcon = resources.getDrawable(R.drawable.del_close_icon);
		// One Drawable object is shared by all three fields, so bounds or state set through one
		// are seen through the others.
		emojiDeleteIcon = deleteKeyIcon = deleteKeyPressedIcon = resources.getDrawable(R.drawable.emoji_delete);
		switchEmojiIcon = resources.getDrawable(R.drawable.switch_emoji_sogou);
		wordSwitchIcon = resources.getDrawable(R.drawable.emoji_word_text_sogou);
		// The space key drawable is used for the first two states, and the third is null.
		// spaceDrawable is not assigned in this method.
		spaceKeyStateDrawable = UiUtils.createStateListDrawableFromThree(context, spaceDrawable, spaceDrawable, null);

		backgroundLogo = resources.getDrawable(R.drawable.background_logo);
		deleteIconDrawable = resources.getDrawable(R.drawable.del_icon);
		
		dialogMessageColor = resources.getColor(R.color.dialog_message);
		dialogTextColors = resources.getColorStateList(R.color.dialog_text_default);
		
		// With geek mode on, the night-mode black value is negated, so a value of 50 gives -50;
		// otherwise the fixed -80 is used.
		colorBrightness = GeekActivity.GeekModeConfig.isGeekModeEnabled() ? -AppSettings.getNightModeBlackValue() : -80;
		
		// This is a shared reference, not a copy. Writes through textColors change the static
		// textColors for every later load.
		textColors = switchTextColors;
		
		checkedDotDrawable = resources.getDrawable(R.drawable.ic_checked_dot_sogou_shape);
		
		// Fixed divider colors, not read from resources.
		dividerColor = 0xFFCCCCCC;
		gridDividerColor = 0xFFCECECE;
		
		defaultSuggestionBackground = resources.getDrawable(R.drawable.default_def_suggestion_background);
		suggestionGrayBackground = resources.getDrawable(R.drawable.default_suggestion_grayback);

		yzyjLeftRightPopupStyle = resources.getDrawable(R.drawable.popup_yzyj_left_right_style_sogou);
		pinyinLeftRightPopupStyle = resources.getDrawable(R.drawable.popup_pinyin_left_right_style_sogou);
		yzyjPopupStyle = resources.getDrawable(R.drawable.popup_yzyj_style_sogou);
		pinyinPopupStyle = resources.getDrawable(R.drawable.popup_pinyin_style_sogou);
		darkLeftTopPopupStyle = resources.getDrawable(R.drawable.popup_dark_left_top_style);
		popupLeftTopDrawable = resources.getDrawable(R.drawable.popup_left_top_style);
		secondaryLeftTopPopupStyle = popupLeftTopDrawable;
		
		cloudSuggestionTextColor = resources.getColor(R.color.cloud_suggestion_text_color);
		cloudSuggestionTextColorMinor1 = resources.getColor(R.color.cloud_suggestion_text_color_minor1);
		cloudSuggestionTextColorMinor2 = resources.getColor(R.color.cloud_suggestion_text_color_minor2);
		cloudSceneWordIcon = resources.getDrawable(R.drawable.cloud_scene_word_iden);
		cloudIcon = resources.getDrawable(R.drawable.cloud_icon);
		cloudIconMinor = resources.getDrawable(R.drawable.cloud_icon_minor);
		cloudIconPresetFormatted = resources.getDrawable(R.drawable.cloud_icon_preset_formatted_suggestion);
		cloudHighlightColor = 0x44666666;

		fixedRegionIconColor = 0xFFB6B6B6;
		
		secondMenuSelectedBackgroundColor = 0xFF8291B0;
		
		// Each call builds a new state list from fixedRegionBackground, which must already hold
		// this theme's value from the step above.
		normalKeyDrawable = getNormalKeyDrawable();
		specialKeyBackground = getFunctionKeyDrawable();

		closeAutoSuggestionsIcon = resources.getDrawable(R.drawable.close_auto_suggestions_default);
		
		floatBackground = resources.getDrawable(R.drawable.ic_float_bg_dark);
		
		leftFadingEdge = resources.getDrawable(R.drawable.ic_left_fadding_edge);
		rightFadingEdge = resources.getDrawable(R.drawable.ic_right_fadding_edge);
		
		// The second slot gets -1 where other calls pass a resource id; the third slot holds the
		// selected icon.
		leftButtonIcon = UiUtils.createStateListDrawableFromRes(context, R.drawable.ic_global_settings, -1, R.drawable.ic_global_settings_selected);

		dialogLogoDrawable = resources.getDrawable(R.drawable.ic_dialog_logo);
		
		// Same resource as keyBackgrounds[0], but a separate getDrawable call, so it is a separate
		// object from the one in pressedKeyBackgrounds.
		keyLightNormalBackground = resources.getDrawable(R.drawable.btn_keyboard_key_normal_sougou);
		
		spaceHighlightDrawable = resources.getDrawable(R.drawable.sym_keyboard_space_active_miui);
		searchAltDrawable = resources.getDrawable(R.drawable.sym_keyboard_search_active);
		
		// Four entries, in the order of logoIcons.
		logoDrawables = loadDrawables(logoIcons);
		
		contactNameIcon = resources.getDrawable(R.drawable.contact_name_iden);
		contactInfoIcon = resources.getDrawable(R.drawable.contact_info_iden);
		currencyIcon = resources.getDrawable(R.drawable.currency_iden);
		englishSymbolIcon = resources.getDrawable(R.drawable.english_symbol_iden);
		customWordIcon = resources.getDrawable(R.drawable.custom_word_iden);
		sceneLocationIcon = resources.getDrawable(R.drawable.scene_location_iden);
		sceneLocationPendingIcon = resources.getDrawable(R.drawable.scene_location_iden_pending);
		
		inactiveTextColor = 0xFFC6C6C6;

		actionbarTitleColor = resources.getColor(R.color.actionbar_title_theme_def);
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
		// Loads the same color resource as buttonTextColor.
		locationDefaultButtonColorAlt = resources.getColor(R.color.location_default_button_color);
		
		keySubLabelColor = resources.getColor(R.color.key_text_sub_label_color_sougou);
		// Function keys reuse the character keys' sub-label color.
		functionKeySubTextColor = keySubLabelColor;
		
		keyDigitModeSubTextColor = resources.getColor(R.color.pinyin_input_digit_mode_key_text_color_sogou);
		keyEnglishModeTextColor = resources.getColor(R.color.pinyin_magic_english_mode_key_text_color_sogou);
		
		// Both fields read the same color resource.
		accentColor = resources.getColor(R.color.function_key_sublabel_switch_on_sogou);
		accentLabelColor = resources.getColor(R.color.function_key_sublabel_switch_on_sogou);
		
		// Labels get no extra padding in this theme.
		keyLabelPadding = 0;
		
		shiftLockedDisabledIcon = resources.getDrawable(R.drawable.sym_keyboard_shift_locked_disabled);
		shiftDisabledIcon = resources.getDrawable(R.drawable.sym_keyboard_shift_disabled);
		shiftLockedDrawable = resources.getDrawable(R.drawable.sym_keyboard_shift_locked_sougou);
		shiftOnDrawable = resources.getDrawable(R.drawable.sym_keyboard_shift_locked_on);

		// Normal and selected icons come in pairs from the DefaultTheme tables. The two arrays must
		// have matching order.
		toolbarIcons = createStateDrawables2D(DefaultTheme.topContainerIcons, DefaultTheme.topContainerSelectedIcons);
		// Does the same pairing for the emotion top bar, with the one-dimensional helper.
		toggleIcons = createStateDrawables(DefaultTheme.emotionTopIcons, DefaultTheme.emotionTopSelectedIcons);
		
		showDividerBetweenSuggestionAndRight = true;
		
		secondMenuDividerColor = 0xFF9C9C9F;

		// All four popup fields point at one Drawable object, so a change to its bounds or state
		// shows up in every popup that uses it.
		popupBackground = listPopupBackground
				= hintPopupBackground
				= menuPopupBackground
				= resources.getDrawable(R.drawable.custom_popupwindow_bg);

		textColor = resources.getColor(R.color.common_setting_text_color);

		// Both switcher popups share one Drawable object.
		inputTypePopupBackground = inputSwitcherPopupBackground =
				resources.getDrawable(R.drawable.input_switcher_popupwindow_bg);

		popupHighlight = resources.getDrawable(R.drawable.long_press_selected_text_bg);
		popupIndicator = resources.getDrawable(R.drawable.long_press_show_pop_bg_down);
		longPressPopBgUp = resources.getDrawable(R.drawable.long_press_show_pop_bg_up);

		longPressDefaultTextColor = resources.getColor(R.color.long_press_default_text_color);
		popupHighlightTextColor = resources.getColor(R.color.white);

		switchDrawableRes = R.drawable.btn_check_def;
		suggestionMoreColor = resources.getColor(R.color.suggestion_more);

		// The highlight loads the same resource as spaceHighlightDrawable, as a separate object.
		spaceAltDrawable = resources.getDrawable(R.drawable.sym_keyboard_space);
		spaceHighlightAltDrawable = resources.getDrawable(R.drawable.sym_keyboard_space_active_miui);

		handwritingPanelBackground = resources.getDrawable(R.drawable.handwriting_panel_bg_sogou);

		// Voice popup parts: a working background and overlay, an idle icon, then four frames in
		// order.
		voicePopWorkingBg = resources.getDrawable(R.drawable.voice_pop_working_bg);
		idleOverlay = resources.getDrawable(R.drawable.voice_pop_working);
		idleIcon = resources.getDrawable(R.drawable.voice_pop_idle);
		volumeFrameStart = resources.getDrawable(R.drawable.voice_db1);
		volumeFrameMiddle = resources.getDrawable(R.drawable.voice_db2);
		volumeFrameEnd = resources.getDrawable(R.drawable.voice_db3);
		volumeFrameLast = resources.getDrawable(R.drawable.voice_recongnize);

		titleBackground = resources.getDrawable(R.drawable.emoji_button_bg);
		// Built from emojiCategoryIcons, keeping the selected-then-plain order of each row.
		categoryIconDrawables = loadDrawables2D(emojiCategoryIcons);

		// Each input-type icon uses its selected image for both the second and third states.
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

		inputTypeSwitcherTextColor = resources.getColorStateList(R.color.input_type_switcher_text_color);

		voiceModeBackground = resources.getDrawable(R.drawable.voice_switch_bg);

		voiceModeListBackground = resources.getDrawable(R.drawable.popwindow_list_bg);

		// Fixed voice-mode colors, not read from resources.
		voiceModeTextColor = 0xFFEFEFEF;
		voiceModeSelectedColor = 0xFF4CB7CB;
		
		spaceIndicatorOnDrawable = resources.getDrawable(R.drawable.ic_voice_shortcut);
		spaceIndicatorOffDrawable = resources.getDrawable(R.drawable.ic_voice_shortcut_disable);

		voicePopupBackground = resources.getDrawable(R.drawable.voice_popup_window_bg);

		voiceButtonBackground = resources.getDrawable(R.drawable.btn_voice);
		voiceModeArrow = resources.getDrawable(R.drawable.voice_mode_drop_down);
		
		// Floating candidates reuse the recommended color set above.
		floatingCandidateRecommendedColor = candidateRecommendedColor;
		// candidateBottomRegionTextColor is set earlier in this method and disabledTextColor comes
		// from the base load; white fills the two middle states.
		fixedRegionTextColors = UiUtils.createTextColorStateList(
				candidateBottomRegionTextColor,
				0xFFFFFFFF,
				0xFFFFFFFF,
				disabledTextColor);

        pointsSystemSettingIcons = new Drawable[] {
                resources.getDrawable(R.drawable.ic_settings_points_system)
        };
        
        searchIcon = resources.getDrawable(R.drawable.ic_settings_search);
        
		// Each newDrawable call gives its own Drawable built from the key background's constant
		// state, so every wrapper can keep its own bounds and state.
		keyOffsetDrawable = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
		keyOffsetDrawableAlt = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
		keyOffsetDrawableSelected = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
		keyOffsetDrawableDisabled = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
		keyOffsetDrawableLocked = OffsetDrawable.wrap(getKeyBackground().getConstantState().newDrawable());
	}

	/**
	 * The same style ThemeManager.themeStyleId returns for the built_in_sogou signature.
	 */
	@Override
	protected int getThemeResId() {
		return R.style.sogou_theme;
	}
	
	/**
	 * Built with the application context; the pressed image is loaded fresh on each call, and the
	 * third state is null.
	 */
	@Override
	public StateListDrawable getNormalKeyDrawable() {
		return UiUtils.createStateListDrawableFromThree(ChocolateIME.appContext,
				KeyboardTheme.fixedRegionBackground, 
				resources.getDrawable(R.drawable.ic_fixed_region_background_pressed), 
				null);
	}
	
	/**
	 * Unlike getNormalKeyDrawable, this uses the theme's own context and puts the pressed image in
	 * both the second and third states.
	 */
	@Override
	public StateListDrawable getFunctionKeyDrawable() {
		return UiUtils.createStateListDrawableFromThree(context,
				KeyboardTheme.fixedRegionBackground, 
				resources.getDrawable(R.drawable.ic_fixed_region_background_pressed), 
				resources.getDrawable(R.drawable.ic_fixed_region_background_pressed));
	}
	
}
