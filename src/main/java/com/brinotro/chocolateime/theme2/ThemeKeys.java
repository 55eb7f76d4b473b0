/*
 * Collects the string constants that name theme settings and theme assets, plus a few file
 * suffixes, two name formats and one int, so callers share one spelling of each. As fields of an
 * interface they are implicitly public, static and final, and as compile-time constants their
 * values are copied into each class that reads them, so a changed value only reaches a caller once
 * that caller is recompiled. The values fall into groups by shape: upper snake-case keys, short
 * lowercase area names such as "candidate" or "dialog", lowercase underscore image-style names,
 * and dot-led suffixes. No state, logic or call order is involved.
 */
package com.brinotro.chocolateime.theme2;

/**
 * A class that implements this interface sees the constants unqualified; elsewhere they are read
 * as ThemeKeys.name. Renaming a field touches only Java sources, while editing a value changes the
 * string every caller reads.
 */
public interface ThemeKeys {

    //按键颜色
    String functionKeyTextColor = "FUNCTION_KEY_TEXT_COLOR";
    /**
     * The PRESSED, ON and OFF keys pair with functionKeyTextColor by suffix; keyTextColor near the
     * end has the same four-state set for ordinary keys.
     */
    String functionKeyTextColorPressed = "FUNCTION_KEY_TEXT_COLOR_PRESSED";
    String functionKeyTextColorOn = "FUNCTION_KEY_TEXT_COLOR_ON";
    String functionKeyTextColorOff = "FUNCTION_KEY_TEXT_COLOR_OFF";

    //按键文本
    String keySubTextPosition = "KEY_SUB_TEXT_POSITION";
    String keySubTextColor = "KEY_SUB_TEXT_COLOR";
    String functionKeySubTextColor = "FUNCTION_KEY_SUB_TEXT_COLOR";
    String functionKeySubTextColorDisabled = "FUNCTION_KEY_SUB_TEXT_COLOR_DISABLED";
    /**
     * Digit-mode and English-mode keys come in plain and FUNCTION_ prefixed forms; the plain
     * digit-mode key is a sub-text colour while the plain English-mode key is a main text colour.
     */
    String keyDigitModeSubTextColor = "KEY_DIGIT_MODE_SUB_TEXT_COLOR";
    String keyEnglishModeTextColor = "KEY_ENGLISH_MODE_TEXT_COLOR";
    String functionKeyDigitModeTextColor = "FUNCTION_KEY_DIGIT_MODE_TEXT_COLOR";
    String functionKeyEnglishModeTextColor = "FUNCTION_KEY_ENGLISH_MODE_TEXT_COLOR";

    //功能键
    String keyboardSpace = "KEYBOARD_SPACE";
    /**
     * FUNCTION_KEYBOARD_SPACE is a different string from KEYBOARD_SPACE; spaceKeyIsFunctionKey
     * further down is another key whose value names the space key.
     */
    String functionKeyboardSpace = "FUNCTION_KEYBOARD_SPACE";
    String keyboardDelete = "KEYBOARD_DELETE";
    String keyboardEnter = "KEYBOARD_ENTER";
    String keyboardShift = "KEYBOARD_SHIFT";
    /**
     * Shift has three separate keys: plain, locked and locked-on.
     */
    String keyboardShiftLocked = "KEYBOARD_SHIFT_LOCKED";
    String keyboardShiftLockedOn = "KEYBOARD_SHIFT_LOCKED_ON";
    String keyboardSearch = "KEYBOARD_SEARCH";
    String keyboardSmart = "KEYBOARD_SMART";
    String keyboardSmartActive = "KEYBOARD_SMART_ACTIVE";
    String keyboardCancel = "KEYBOARD_CANCEL";
    String keyboardGoBack = "KEYBOARD_GO_BACK";

    //私人词库 词库工具条
    String privateWordToolbarTextcolorNormal = "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_NORMAL";
    String privateWordToolbarTextcolorPressed = "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_PRESSED";

    /**
     * Lowercase like the area names below; keep the case as written, since Java string comparison
     * is case-sensitive and "info" is not equal to "INFO".
     */
    String infoKey = "info";

    String horizonCandidateHighlightTextColor = "HORIZON_CANDIDATE_HIGHLIGHT_TEXT_COLOR";
    String candidateTextPressedColor = "CANDIDATE_TEXT_PRESSED_COLOR";
    String pagingCandidateTextColor = "PAGING_CANDIDATE_TEXT_COLOR";
    String pagingCandidateSelectedTextColor = "PAGING_CANDIDATE_SELECTED_TEXT_COLOR";
    String vertCandidateTextColor = "VERT_CANDIDATE_TEXT_COLOR";
    String vertCandidateTextPressedColor = "VERT_CANDIDATE_TEXT_PRESSED_COLOR";
    String pagingCandidateHighlightTextColor = "PAGING_CANDIDATE_HIGHLIGHT_TEXT_COLOR";
    String suggestionLogoStyle = "SUGGESTION_LOGO_STYLE";
    String candidateBgLogoColor = "CANDIDATE_BG_LOGO_COLOR";
    String candidateWordTypeIndicatorColor = "CANDIDATE_WORD_TYPE_INDICATOR_COLOR";
    String candidateRightRegionBg = "CANDIDATE_RIGHT_REGION_BG";
    String candidateRightRegionText = "CANDIDATE_RIGHT_REGION_TEXT";
    String showDividerBetweenSuggestionAndRight = "SHOW_DIVIDER_BETWEEN_SUGGESTION_AND_RIGHT";
    String dividerBetweenSuggestionAndRight = "DIVIDER_BETWEEN_SUGGESTION_AND_RIGHT";
    String candidateRightButtonNormalColor = "CANDIDATE_RIGHT_BUTTON_NORMAL_COLOR";
    String candidateRightButtonPressedColor = "CANDIDATE_RIGHT_BUTTON_PRESSED_COLOR";
    String candidateRightButtonDisableColor = "CANDIDATE_RIGHT_BUTTON_DISABLE_COLOR";
    String candidateBottomRegionBg = "CANDIDATE_BOTTOM_REGION_BG";
    String candidateBottomRegionTextColor = "CANDIDATE_BOTTOM_REGION_TEXT_COLOR";
    String candidateBottomRegionTextPressedColor = "CANDIDATE_BOTTOM_REGION_TEXT_PRESSED_COLOR";
    String candidateBottomRegionPressed = "CANDIDATE_BOTTOM_REGION_PRESSED";
    String candidateBottomRegionDividerNew = "CANDIDATE_BOTTOM_REGION_DIVIDER_NEW";
    String candidateBottomRegionBackButtonBg = "CANDIDATE_BOTTOM_REGION_BACK_BUTTON_BG";
    String candidateCloseIcon = "CANDIDATE_CLOSE_ICON";
    String candidateSuggestionDivider = "CANDIDATE_SUGGESTION_DIVIDER";
    String vertCandidatePressedBgColor = "VERT_CANDIDATE_PRESSED_BG_COLOR";
    /**
     * These two complete the NORMAL and PRESSED toolbar keys declared under the earlier heading,
     * even though they sit here among candidate keys.
     */
    String privateWordToolbarTextcolorSelected = "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_SELECTED";
    String privateWordToolbarTextcolorDisable = "PRIVATE_WORD_TOOLBAR_TEXTCOLOR_DISABLE";
    //长按键 气泡
    String longPressPopupSelectedBg = "LONG_PRESS_POPUP_SELECTED_BG";
    String longPressPopupTextNormal = "LONG_PRESS_POPUP_TEXT_NORMAL";
    String longPressPopupTextSelected = "LONG_PRESS_POPUP_TEXT_SELECTED";
    String keyPreviewTextColor = "KEY_PREVIEW_TEXT_COLOR";
    String commonSettingColor = "COMMON_SETTING_COLOR";
    String handwritingPenColor = "HANDWRITING_PEN_COLOR";
    String handwritingPanelBackground = "HANDWRITING_PANEL_BACKGROUND";
    String spaceVoiceIcon = "SPACE_VOICE_ICON";
    String spaceVoiceDisableIcon = "SPACE_VOICE_DISABLE_ICON";
    String backgroundMaskColor = "BACKGROUND_MASK_COLOR";
    String listItemFocusBg = "LIST_ITEM_FOCUS_BG";
    /**
     * First of the lowercase area names; the others are candidateName, cloudwordName,
     * handwritingName, edittextName, emojiPopupName, privatewordPopupName, dialogName,
     * inputtypeName, configName, voiceName and keyboardName, most declared just before upper-case
     * keys of the same area.
     */
    String topContainerName = "topcontainer";
    String topContainerStyle = "TOP_CONTAINER_STYLE";
    String candidateTopContainerBg = "CANDIDATE_TOP_CONTAINER_BG";
    String topContainerButtonNormalColor = "TOP_CONTAINER_BUTTON_NORMAL_COLOR";
    String topContainerButtonSelectedColor = "TOP_CONTAINER_BUTTON_SELECTED_COLOR";
    String topContainerLogoStyle = "TOP_CONTAINER_LOGO_STYLE";
    String secondMenuIconNormalColor = "SECOND_MENU_ICON_NORMAL_COLOR";
    String secondMenuIconSelectedColor = "SECOND_MENU_ICON_SELECTED_COLOR";
    String candidateName = "candidate";
    String candidateTextColor = "CANDIDATE_TEXT_COLOR";
    String horizonCandidateTextColor = "HORIZON_CANDIDATE_TEXT_COLOR";
    String searchCloudSuggestionTextColor = "SEARCH_CLOUD_SUGGESTION_TEXT_COLOR";
    String iconSearchCloudSuggestionColor = "ICON_SEARCH_CLOUD_SUGGESTION_COLOR";
    String version = "VERSION";
    String inputTypeItemColorSelected = "INPUT_TYPE_ITEM_COLOR_SELECTED";
    String inputTypeItemUseBg = "INPUT_TYPE_ITEM_USE_BG";
    String cloudwordName = "cloudword";
    String cloudPopupTopBg = "CLOUD_POPUP_TOP_BG";
    String cloudPopupContentBg = "CLOUD_POPUP_CONTENT_BG";
    String cloudWordTextFocusColor = "CLOUD_WORD_TEXT_FOCUS_COLOR";
    String cloudWordTextColor = "CLOUD_WORD_TEXT_COLOR";
    String cloudDividerColor = "CLOUD_DIVIDER_COLOR";
    String cloudWordIndicatorColor = "CLOUD_WORD_INDICATOR_COLOR";
    String cloudExpandArrowColor = "CLOUD_EXPAND_ARROW_COLOR";
    String handwritingName = "handwriting";
    String hwModeDropDownFocused = "HW_MODE_DROP_DOWN_FOCUSED";
    String hwModeDropDown = "HW_MODE_DROP_DOWN";
    String hwModeDropUpFocused = "HW_MODE_DROP_UP_FOCUSED";
    String hwModeDropUp = "HW_MODE_DROP_UP";
    String edittextName = "edittext";
    String edittextIconColor = "EDITTEXT_ICON_COLOR";
    String edittextIconColorPressed = "EDITTEXT_ICON_COLOR_PRESSED";
    String edittextIconColorSelected = "EDITTEXT_ICON_COLOR_SELECTED";
    String edittextIconBgColor = "EDITTEXT_ICON_BG_COLOR";
    String edittextIconBgColorPressed = "EDITTEXT_ICON_BG_COLOR_PRESSED";
    String edittextIconBgColorSelected = "EDITTEXT_ICON_BG_COLOR_SELECTED";
    String edittextIconSelectTextColor = "EDITTEXT_ICON_SELECT_TEXT_COLOR";
    String edittextIconSelectTextColorPressed = "EDITTEXT_ICON_SELECT_TEXT_COLOR_PRESSED";
    String edittextIconSelectTextColorSelected = "EDITTEXT_ICON_SELECT_TEXT_COLOR_SELECTED";
    String edittextIconSelectBgColor = "EDITTEXT_ICON_SELECT_BG_COLOR";
    String candidateSuggestionPressedColor = "CANDIDATE_SUGGESTION_PRESSED_COLOR";
    //联想栏关闭
    String candidateIconCloseAutoSuggestionColor = "CANDIDATE_ICON_CLOSE_AUTO_SUGGESTION_COLOR";
    //联想条渐隐边缘色
    String candidateFadingEgdeColor = "CANDIDATE_FADING_EGDE_COLOR";
    //候选栏删除图标
    String candidateDeleteIcon = "CANDIDATE_DELETE_ICON";
    //候选栏删除图标按下态
    String candidateDeleteIconPressed = "CANDIDATE_DELETE_ICON_PRESSED";
    String emojiPopupName = "emoji_popup";
    String emojiBottomButtonBg = "EMOJI_BOTTOM_BUTTON_BG";
    String emojiClassIconNormal = "EMOJI_CLASS_ICON_NORMAL";
    String emojiClassIconSelected = "EMOJI_CLASS_ICON_SELECTED";
    String emojiDeleteIcon = "EMOJI_DELETE_ICON";
    String privatewordPopupName = "privateword_popup";
    String privateWordDelete = "PRIVATE_WORD_DELETE";
    String privateWordDeletePressed = "PRIVATE_WORD_DELETE_PRESSED";
    String dialogName = "dialog";
    /**
     * Dialog-specific radius key; cornerRadius near the end and voiceControlButtonCornerRadius are
     * separate strings.
     */
    String dialogCornerRadius = "DIALOG_CORNER_RADIUS";
    String dialogBackground = "DIALOG_BACKGROUND";
    String dialogDividerColor = "DIALOG_DIVIDER_COLOR";
    String dialogMessageColor = "DIALOG_MESSAGE_COLOR";
    String dialogTextColor = "DIALOG_TEXT_COLOR";
    String dialogLogo = "DIALOG_LOGO";
    String dialogLogoStyle = "DIALOG_LOGO_STYLE";
    String dialogCheckboxStyle = "DIALOG_CHECKBOX_STYLE";
    String dialogTabTextNormal = "DIALOG_TAB_TEXT_NORMAL";
    String dialogTabTextSelected = "DIALOG_TAB_TEXT_SELECTED";
    String inputtypeName = "inputtype";
    String inputTypeItemColorNormal = "INPUT_TYPE_ITEM_COLOR_NORMAL";
    /**
     * The dot is part of the suffix, so names are joined with no separator: configName +
     * jsonSuffix is "config.json".
     */
    String jsonSuffix = ".json";
    String spaceKeyIsFunctionKey = "SPACE_KEY_IS_FUNCTION_KEY";
    /**
     * The lowercase underscore names from here to suggestionBackground carry no suffix of their
     * own; keyboardBg + pngSuffix is "keyboard_bg.png", and keyboardBg + ninePatchSuffix is
     * "keyboard_bg.9.png".
     */
    String keyboardBg = "keyboard_bg";
    /**
     * Format strings for String.format with integer arguments:
     * String.format(animatedBgLayerFormat, 3) gives "keyboard_animated_bg_element_layer_3".
     * Supplying fewer arguments than %d placeholders throws MissingFormatArgumentException.
     */
    String animatedBgLayerFormat = "keyboard_animated_bg_element_layer_%d";
    /**
     * String.format(animatedBgSegmentFormat, 3, 1) gives
     * "keyboard_animated_bg_element_layer_3_segment_1". Each segment name begins with its layer's
     * name, and the layer 1 name is also a prefix of the layer 10 name, so a startsWith test on a
     * layer name matches more than that one layer.
     */
    String animatedBgSegmentFormat = "keyboard_animated_bg_element_layer_%d_segment_%d";
    /**
     * Twelve button image names form a grid: ordinary key or function key, plain or qwerty, each
     * in normal, pressed and lock states.
     */
    String btnKeyboardKeyNormal = "btn_keyboard_key_normal";
    String btnKeyboardKeyPressed = "btn_keyboard_key_pressed";
    String btnKeyboardKeyLock = "btn_keyboard_key_lock";
    String btnQwertyKeyboardKeyNormal = "btn_qwerty_keyboard_key_normal";
    String btnQwertyKeyboardKeyPressed = "btn_qwerty_keyboard_key_pressed";
    String btnQwertyKeyboardKeyLock = "btn_qwerty_keyboard_key_lock";
    String btnKeyboardFunctionKeyNormal = "btn_keyboard_function_key_normal";
    String btnKeyboardFunctionKeyPressed = "btn_keyboard_function_key_pressed";
    String btnKeyboardFunctionKeyLock = "btn_keyboard_function_key_lock";
    String btnQwertyKeyboardFunctionKeyNormal = "btn_qwerty_keyboard_function_key_normal";
    String btnQwertyKeyboardFunctionKeyPressed = "btn_qwerty_keyboard_function_key_pressed";
    String btnQwertyKeyboardFunctionKeyLock = "btn_qwerty_keyboard_function_key_lock";
    String vertCandidateBg = "vert_candidate_bg";
    String candidateViewBackground = "candidate_view_background";
    String candidateViewBackgroundForShownInPage = "candidate_view_background_for_shown_in_page";
    String suggestionBackground = "suggestion_background";
    String configName = "config";
    /**
     * The only int here; like the strings it is a compile-time constant inlined into callers.
     */
    int defaultValueTwo = 2;
    String presetFontIndex = "PRESET_FONT_INDEX";
    //按键声音
    String themeSound = "THEME_SOUND";
    /**
     * Pressed and selected variants of edittextIconSelectBgColor, which is declared earlier and
     * apart from them.
     */
    String edittextIconSelectBgColorPressed = "EDITTEXT_ICON_SELECT_BG_COLOR_PRESSED";
    String edittextIconSelectBgColorSelected = "EDITTEXT_ICON_SELECT_BG_COLOR_SELECTED";
    String editTextActionButtonTextcolorNormal = "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_NORMAL";
    String editTextActionButtonTextcolorPressed = "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_PRESSED";
    String editTextActionButtonTextcolorSelected = "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_SELECTED";
    /**
     * The four action-button text states end in NORMAL, PRESSED, SELECTED and DISABLE; other keys
     * such as functionKeySubTextColorDisabled end in DISABLED, so reuse the constant instead of
     * retyping its value.
     */
    String editTextActionButtonTextcolorDisable = "EDIT_TEXT_ACTION_BUTTON_TEXTCOLOR_DISABLE";

    String voiceName = "voice";

    /**
     * Voice keys follow voiceName; icon, text, mode switcher and control button groups each use a
     * VOICE_ prefix plus their own part name.
     */
    String voiceIconBg = "VOICE_ICON_BG";
    String voiceIconWorking = "VOICE_ICON_WORKING";
    String voiceIconNormal = "VOICE_ICON_NORMAL";
    String voiceIconCircleColor = "VOICE_ICON_CIRCLE_COLOR";
    String voiceDefaultTextColor = "VOICE_DEFAULT_TEXT_COLOR";
    String voiceHintTextColor = "VOICE_HINT_TEXT_COLOR";
    String voiceControlButtonTextColor = "VOICE_CONTROL_BUTTON_TEXT_COLOR";
    String voiceModeSwitcherTextColor = "VOICE_MODE_SWITCHER_TEXT_COLOR";
    String voiceModeSwitcherDropDownIconColor = "VOICE_MODE_SWITCHER_DROP_DOWN_ICON_COLOR";
    String voiceModeSwitcherBgColor = "VOICE_MODE_SWITCHER_BG_COLOR";
    String voiceModeSwitcherItemColor = "VOICE_MODE_SWITCHER_ITEM_COLOR";
    String voiceModeSwitcherItemFocusColor = "VOICE_MODE_SWITCHER_ITEM_FOCUS_COLOR";

    String voiceControlButtonColorBgDefault = "VOICE_CONTROL_BUTTON_COLOR_BG_DEFAULT";
    /**
     * Radius key for voice control buttons, separate from the dialog and general corner radius
     * keys.
     */
    String voiceControlButtonCornerRadius = "VOICE_CONTROL_BUTTON_CORNER_RADIUS";
    String voiceControlButtonBg = "VOICE_CONTROL_BUTTON_BG";
    String voiceControlButtonBgPressed = "VOICE_CONTROL_BUTTON_BG_PRESSED";

    /**
     * A nine-patch name also ends with ".png", so "x.9.png".endsWith(pngSuffix) is true; a check
     * that tells the two apart has to test ninePatchSuffix first.
     */
    String ninePatchSuffix = ".9.png";
    String pngSuffix = ".png";
    String jpgSuffix = ".jpg";


    /**
     * Keys for general key appearance; unlike the upper block they are not grouped under any
     * lowercase area name.
     */
    String keyAlpha = "KEY_ALPHA";
    String keyTextSize = "KEY_TEXT_SIZE";
    String keyTextColor = "KEY_TEXT_COLOR";
    String keyTextColorPressed = "KEY_TEXT_COLOR_PRESSED";
    String keyTextColorOn = "KEY_TEXT_COLOR_ON";
    String keyTextColorOff = "KEY_TEXT_COLOR_OFF";
    String fontEnable = "FONT_ENABLE";
    String isLightColor = "IS_LIGHT_COLOR";
    /**
     * Four background-type keys: keyboard, candidate, popup window and floating double candidate.
     */
    String backgroundType = "BACKGROUND_TYPE";
    String candidateBgType = "CANDIDATE_BG_TYPE";
    String popupwindowBgType = "POPUPWINDOW_BG_TYPE";
    String floatDoubleCandidateBgType = "FLOAT_DOUBLE_CANDIDATE_BG_TYPE";
    String cornerRadius = "CORNER_RADIUS";
    /**
     * One POPUP_*_USE_KEYBOARD_BG key per popup kind: input type, setting, edit, emotion and
     * voice, five in all.
     */
    String popupInputTypeUseKeyboardBg = "POPUP_INPUT_TYPE_USE_KEYBOARD_BG";
    String popupSettingUseKeyboardBg = "POPUP_SETTING_USE_KEYBOARD_BG";
    String popupEditUseKeyboardBg = "POPUP_EDIT_USE_KEYBOARD_BG";
    String popupEmotionUseKeyboardBg = "POPUP_EMOTION_USE_KEYBOARD_BG";
    String popupVoiceUseKeyboardBg = "POPUP_VOICE_USE_KEYBOARD_BG";
    String themeType = "THEME_TYPE";
    /**
     * A plain key name; it is not built with animatedBgLayerFormat or animatedBgSegmentFormat and
     * takes no arguments.
     */
    String animationBgElementTypes = "ANIMATION_BG_ELEMENT_TYPES";

    /**
     * Field order has no effect here, because every value is a literal rather than computed from
     * another field, so new constants can go anywhere in the interface.
     */
    String keyboardName = "keyboard";
}
