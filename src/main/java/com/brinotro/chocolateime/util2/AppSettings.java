/*
 * Stores the input method's settings in Android's default SharedPreferences. Two further files are
 * used: "offset" holds keyboard geometry offsets and "time_stamp_for_plugin" holds timestamps.
 * Callers read and write through typed static getters and setters keyed by the string constants
 * below. Many getters cache their value in a nullable static field that stays null until the first
 * read; setters update that field and then commit. resetToDefaults, resetGeekModeDefaults and
 * restoreSettings null the caches afterwards, and backupSettings and restoreSettings move a fixed
 * list of keys to and from a JSON file. Every call reaches ChocolateIME.appContext, which must
 * already be set.
 */
package com.brinotro.chocolateime.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.EmojiManager;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.MusicResource;
import com.brinotro.chocolateime.sound.SoundManager;
import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.chocolateime.net.request.ShopRequest;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.octopusime.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and no instance state exists. The string values, not the field names, are
 * the keys in preferences and in the backup JSON. Changing a string moves reads to a new key and
 * leaves previously stored data behind under the old one.
 */
public class AppSettings {
    /**
     * These three keys have cached getters that fall back to true. Neither resetToDefaults nor the
     * backup touches them, and neither cache-clearing method nulls their caches.
     */
    public static final String topAnimotionAction = "top_animotion_action";
    public static final String topAnimotionActionToRight = "top_animotion_action_to_right";
    public static final String topAnimotionActionToLeft = "top_animotion_action_to_left";
    public static final String vibrateOn = "vibrate_on";
    public static final String soundOn = "sound_on";
    public static final String autoCap = "auto_cap";
    public static final String quickFixes = "quick_fixes";
    public static final String hasUsedVoiceInput = "has_used_voice_input";
    public static final String hasUsedVoiceInputUnsupportedLocale = "has_used_voice_input_unsupported_locale";
    public static final String showSuggestions = "show_suggestions";
    public static final String smartEnglishAutoAddSpace = "smart_english_auto_add_space";
    public static final String autoShowPunctuations = "auto_show_punctuations";
    public static final String keyPressRhythmSensitive = "key_press_rhythm_sensitive";
    /**
     * No method in this class reads this key. resetToDefaults writes true here, while the network
     * checks in the getters below go through LatinIME.isNetworkEnabled instead.
     */
    public static final String enableNetworkFunction = "enable_network_function";
    public static final String multitapShowCandidate = "multitap_show_candidate";
    /**
     * Stored as an int. resetToDefaults writes 0, and collectSettings backs it up with 0 as the
     * fallback.
     */
    public static final String association_mode = "association_mode";
    public static final String qwertyOn = "qwerty_on";
    /**
     * Int mode read by getCloudInputMode. While the network is disabled, that method returns 2 and
     * does not look at this key at all.
     */
    public static final String cloudInput = "cloud_input";
    public static final String cloudInputNeedPrompt = "cloud_input_need_prompt";
    public static final String voiceInput = "voice_input";
    public static final String chineseStrokeInputMode = "chinese_stroke_input_mode";
    public static final String pinyinInitialsSeparatorMode = "pinyin_initials_separator_mode";
    public static final String umengDownloadFilePath = "umeng_download_file_path";
    public static final String umengStartTime = "umeng_start_time";
    public static final String downloadApkFilePath = "download_apk_file_path";
    public static final String downloadApkVersionNameAndCode = "download_apk_version_name_and_code";
    public static final String selectedLanguages = "selected_languages";
    public static final String inputLanguage = "input_language";
    /**
     * This key and every key down to landscapeCandidateviewRightButtonRegionWidth are registered
     * in presetOffsetKeys. They live in the separate "offset" preferences file, reached only
     * through getOffsetValue, putOffsetValue and putDefaultOffset.
     */
    public static final String offset = "offset";
    public static final String landscapeOffset = "landscape_offset";
    public static final String widthOffset = "widthoffset";
    public static final String landscapeWidthOffset = "landscape_width_offset";
    public static final String widthRightOffset = "widthrightoffset";
    public static final String landscapeWidthRightOffset = "landscape_width_right_offset";
    public static final String heightMinXOffset = "heightminxoffset";
    public static final String heightMaxXOffset = "heightmaxxoffset";
    public static final String landscapeHeightMinXOffset = "landscape_height_min_x_offset";
    public static final String landscapeHeightMaxXOffset = "landscape_height_max_x_offset";
    public static final String heightMinYOffset = "heightminyoffset";
    public static final String heightMaxYOffset = "heightmaxyoffset";
    public static final String landscapeHeightMinYOffset = "landscape_height_min_y_offset";
    public static final String landscapeHeightMaxYOffset = "landscape_height_max_y_offset";
    public static final String leftWidthMinOffset = "leftwidthminoffset";
    public static final String leftWidthMaxOffset = "leftwidthmaxoffset";
    public static final String landscapeLeftWidthMinOffset = "landscape_left_width_min_offset";
    public static final String landscapeLeftWidthMaxOffset = "landscape_left_width_max_offset";
    public static final String leftWidthMinYOffset = "leftwidthminyoffset";
    public static final String leftWidthMaxYOffset = "leftwidthmaxyoffset";
    public static final String landscapeLeftWidthMinYOffset = "landscape_left_width_min_y_offset";
    public static final String landscapeLeftWidthMaxYOffset = "landscape_left_width_max_y_offset";
    public static final String rightWidthMinOffset = "rightwidthminoffset";
    public static final String rightWidthMaxOffset = "rightwidthmaxoffset";
    public static final String landscapeRightWidthMinOffset = "landscape_right_width_min_offset";
    public static final String landscapeRightWidthMaxOffset = "landscape_right_width_max_offset";
    public static final String rightWidthMinYOffset = "rightwidthminyoffset";
    public static final String rightWidthMaxYOffset = "rightwidthmaxyoffset";
    public static final String landscapeRightWidthMinYOffset = "landscape_right_width_min_y_offset";
    public static final String landscapeRightWidthMaxYOffset = "landscape_right_width_max_y_offset";
    /**
     * The stored strings of the diagonal keys end in _offest, while the field names end in Offset.
     * The string is what preferences and the backup use, so it has to stay as written for values
     * saved under it to be found.
     */
    public static final String diagonalScalLeftMinXOffset = "diagonal_scal_left_min_x_offest";
    public static final String diagonalScalLeftMaxXOffset = "diagonal_scal_left_max_x_offest";
    public static final String landscapeDiagonalScalLeftMinXOffset = "landscape_diagonal_scal_left_min_x_offest";
    public static final String landscapeDiagonalScalLeftMaxXOffset = "landscape_diagonal_scal_left_max_x_offest";
    public static final String diagonalScalRightMinXOffset = "diagonal_scal_right_min_x_offest";
    public static final String diagonalScalRightMaxXOffset = "diagonal_scal_right_max_x_offest";
    public static final String landscapeDiagonalScalRightMinXOffset = "landscape_diagonal_scal_right_min_x_offest";
    public static final String landscapeDiagonalScalRightMaxXOffset = "landscape_diagonal_scal_right_max_x_offest";
    public static final String diagonalScalMinYOffset = "diagonal_scal_min_y_offest";
    public static final String diagonalScalMaxYOffset = "diagonal_scal_max_y_offest";
    public static final String landscapeDiagonalScalMinYOffset = "landscape_diagonal_scal_min_y_offest";
    public static final String landscapeDiagonalScalMaxYOffset = "landscape_diagonal_scal_max_y_offest";
    public static final String candidateviewRightButtonRegionWidth = "candidateview_right_button_region_width";
    public static final String landscapeCandidateviewRightButtonRegionWidth = "landscape_candidateview_right_button_region_width";
    public static final String testCloudLibOn = "test_cloud_lib_on";
    public static final String newVersionFound = "new_version_found";
    public static final String hasUsedInputMethod = "has_used_input_method";
    public static final String versionCode = "version_code";
    public static final String useExpHasDisplayed = "use_exp_has_displayed";
    public static final String autoLoadContacts = "auto_load_contacts";
    public static final String contactsData = "contacts_data";
    public static final String autoLoadContactsExt = "auto_load_contacts_ext";
    public static final String onlyFirstAutoLoadContactsData = "only_first_auto_load_contacts_data";
    public static final String goIntoSettingFromInputview = "go_into_setting_from_inputview";
    public static final String longpressDigitKeysEnable = "longpress_digit_keys_enable";
    public static final String lastUploadHabitInfo = "last_upload_habit_info";
    public static final String cloudUserDataUpdateOld = "cloud_user_data_update_old";
    public static final String privateWordUpdateTime = "private_word_update_time";
    public static final String privateWordCheckUpdate = "private_word_check_update";
    public static final String lastUpdateHotWord = "last_update_hot_word";
    public static final String autoUpdateHotword = "auto_update_hotword";
    public static final String manualUpdateHotwordSummary = "manual_update_hotword_summary";
    public static final String latelyUseSymbol = "lately_use_symbol";
    public static final String privateWordList = "private_word_list";
    public static final String newRecommendPrivateWord = "new_recommend_private_word";
    public static final String restoreDefaultSetting = "restore_default_setting";
    public static final String agreePermissionOfManualUpdateVersion = "agree_permission_of_manual_update_version";
    public static final String agreePermissionOfAutoUpdateVersion = "agree_permission_of_auto_update_version";
    public static final String agreePermissionOfVoice = "agree_permission_of_voice";
    public static final String agreePermissionOfHandwriting = "agree_permission_of_handwriting";
    public static final String agreePermissionOfTheme = "agree_permission_of_theme";
    public static final String agreePermissionOfKeyboardMusic = "agree_permission_of_keyboard_music";
    public static final String firstAskNetworkActivation = "first_ask_network_activation";
    public static final String autoUpdateVersion = "auto_update_version";
    public static final String needGuideFunctionNetConPrompt = "need_guide_function_net_con_prompt";
    /**
     * On reset, resetToDefaults removes all three habit keys instead of writing values, so readers
     * then see whatever fallback they pass. collectSettings backs up the two backup flags as
     * booleans with fallback true and habitRestore as an int with fallback 0.
     */
    public static final String habitBackupForCloud = "habit_backup_for_cloud";
    public static final String habitBackupForLocal = "habit_backup_for_local";
    public static final String habitRestore = "habit_restore";
    public static final String agreePermissionOfContacts = "agree_permission_of_contacts";
    // 设置中应该添加“New”的项目
    public static final String settingEntryNewFlag = "setting_entry_new_flag";
    public static final String privateWordEntryNewFlag = "private_word_entry_new_flag";
    public static final String privateWordRecommendNewFlag = "private_word_recommend_new_flag";
    /**
     * setThemeUnreadCount sets settingEntryNewFlag, this flag, themeSettingEntryNewFlag and
     * commonSettingThemeIconNewFlag when the unread count rises from zero. When the count drops to
     * zero or below, it clears the last two, and clears this one only while
     * checkUpdateSettingEntryNewFlag is false.
     */
    public static final String settingMoreNewFlag = "setting_more_new_flag";
    public static final String themeSettingEntryNewFlag = "theme_setting_entry_new_flag";
    public static final String commonSettingThemeIconNewFlag = "common_setting_theme_icon_new_flag";
    public static final String checkUpdateSettingEntryNewFlag = "check_update_setting_entry_new_flag";
    public static final String lotteryTimeDiff = "lottery_time_diff";
    public static final String lotteryUserNumber = "lottery_user_number";
    public static final String timeUpdateGifword = "time_update_gifword";
    public static final String timeCheckGifword = "time_check_gifword";
    public static final String timeUpdateWordsEngine = "time_update_words_engine";
    public static final String wordsEngineContent = "words_engine_content";
    public static final String wordsEngineFileMd5 = "words_engine_file_md5";
    /**
     * Written by setWordsEngineLocalFileMd5 and read by getOrComputeWordsEngineLocalFileMd5, which
     * hashes the file as the fallback.
     */
    public static final String wordsEngineLocalFileMd5 = "words_engine_local_file_md5";
    public static final String musicKeyboard = "music_keyboard";
    /**
     * Read with MusicResource.DEFAULT_MUSIC_PATH as the fallback. soundSignature below falls back
     * to the sound_effect_iphone string resource instead.
     */
    public static final String musicSignature = "music_signature";
    public static final String systemSoundEffect = "system_sound_effect";
    public static final String soundSignature = "sound_signature";

    /**
     * Read only by getEngineeringLairHost, and only while engineering mode is on in an ALPHA or
     * DBG build. In every other case the stored host is ignored.
     */
    public static final String engineeringLairHost = "engineering_lair_host";
    public static final String engineeringModeStatus = "engineering_mode_status";
    public static final String displayMemoryStatusInfo = "display_memory_status_info";
    public static final String displayInputWordsCount = "display_input_words_count";
    /**
     * resetToDefaults writes 1 to both Chinese type keys and 7 to both English type keys. These
     * match defaultChInputType, defaultEnInputType and the fallbacks collectSettings passes.
     */
    public static final String chInputType = "ch_input_type";
    public static final String chInputPreviousType = "ch_input_previous_type";
    public static final String enInputType = "en_input_type";
    public static final String enInputPreviousType = "en_input_previous_type";
    public static final String keyboard9KeysStyle = "keyboard_9keys_style";
    public static final String keyboardLayout = "keyboard_layout";

    public static final String keyboardLayoutKeepMode = "keyboard_layout_keep_mode";
    /**
     * Reset to the empty string and carried in the backup. The backup folder itself is built from
     * StoragePaths.getPublicStoragePath at class load, not from this key.
     */
    public static final String publicStoragePath = "public_storage_path";
    public static final String emojiVersion = "emoji_version";
    public static final String keyboardThemeSignature = "keyboard_theme_signature";
    public static final String keyboardSoundEnabled = "keyboard_sound_enabled";
    public static final String presetUserDataVersion = "preset_user_data_version";
    /**
     * Written together with keyboardThemeSignature by setKeyboardTheme. setKeyboardThemeSignature
     * stores 0 here, while resetToDefaults stores the current time in milliseconds.
     */
    public static final String keyboardThemeTime = "keyboard_theme_time";
    public static final String associationEnable = "association_enable";
    /**
     * When this reads false, isSceneSensitiveAutoHint and isSceneSensitiveExperienceImprovement
     * return false. isSceneSensitiveActive and isSceneSensitiveStatus also require the network to
     * be enabled. An absent key reads as true in all four.
     */
    public static final String sceneSensitiveStatus = "scene_sensitive_status";
    public static final String appSensitiveOn = "app_sensitive_on";
    public static final String sceneSensitiveStatusNeedPrompt = "scene_sensitive_status_need_prompt";
    public static final String sceneSensitiveExperienceImprovement = "scene_sensitive_experience_improvement";
    public static final String sceneSensitiveAutoHint = "scene_sensitive_auto_hint";
    public static final String sceneWordDownloadTime = "scene_word_download_time";
    /**
     * 日夜模式
     */
    public static final String nightMode = "night_mode";
    public static final String createNewInputSwitcherPic = "create_new_input_switcher_pic";

    public static final String guideFunctionDisplay = "guide_function_display";
    public static final String guideFunctionDisplayVersion = "guide_function_display_version";
    /**
     * Paired with placeIdForNewSceneWord. setHasNewSceneWord writes both, and isNewSceneWordReady
     * needs the flag set and the saved place id equal to the one for the current coordinates.
     */
    public static final String hacNewSceneWord = "hac_new_scene_word";
    public static final String pinyinSelectSpellContinuously = "pinyin_select_spell_continuously";
    public static final String pinyinFuzzyState = "pinyin_fuzzy_state";
    /**
     * isPinyinFuzzyUnlocked treats this value as unlocked only when it equals 7967 exactly. The
     * fallback 0 and the 0 written by resetToDefaults both read as locked.
     */
    public static final String pinyinFuzzyValue = "pinyin_fuzzy_value";
    public static final String verticalCloudIconUpdateTime = "vertical_cloud_icon_update_time";
    public static final String verticalCloudIconCheckTime = "vertical_cloud_icon_check_time";
    public static final String placeIdForNewSceneWord = "palce_id_for_new_scene_word";
    public static final String checkUpdateForCustomTheme = "check_update_for_custom_theme";
    public static final String checkLuckyDrawResult = "check_lucky_draw_result";
    public static final String tcInputSwitcherStatus = "tc_input_switcher_status";
    /**
     * The stored string is camelCase, unlike the other keys. The backup reads it as an int with
     * fallback 1, and resetToDefaults writes 1.
     */
    public static final String handWritingMode = "handWritingMode";

    public static final String octopusToastKeyboardSwitch = "octopus_toast_keyboard_swtich";
    public static final String octopusToastEmojiText = "octopus_toast_emoji_text";
    public static final String octopusToastEmojiTextDown = "octopus_toast_emoji_text_down";
    public static final String octopusToastEnDisplayed = "octopus_toast_en_displayed";
    public static final String octopusToastTutorialDisplayed = "octopus_toast_tutorial_displayed";
    public static final String octopusToastLongPressSoundAtCommonSettings = "octopus_toast_long_press_sound_at_common_settings";
    public static final String octopusToastExpressionTextDown = "octopus_toast_expression_text_down";
    public static final String octopusToastToolSortCustom = "octopus_toast_tool_sort_custom";
    public static final String spaceKeySelectAssociateWord = "space_key_select_associate_word";
    public static final String autoComplete = "auto_complete";
    public static final String autoDownloadGif = "auto_download_gif";
    public static final String updateVersionAlarmCount = "update_version_alarm_count";
    public static final String updateVersionAlarmDate = "update_version_alarm_date";
    public static final String lastNewVersion = "last_new_version";
    public static final String signInRecordedTime = "sign_in_recorded_time";
    public static final String inputTaskRecordedTime = "input_task_recorded_time";
    public static final String inputTaskWordCount = "input_task_word_count";
    public static final String inputCountMaxSpeed = "input_count_max_speed";
    /**
     * No getter here. resetToDefaults writes false, and the backup carries it as a boolean with
     * fallback false.
     */
    public static final String toolSortSelectAll = "tool_sort_sellect_all";
    /**
     * Both correction keys have cached getters. Only setQwertyInputCorrectionAdjust passes the
     * level on to Engine.setFuzzyLevel, so reset and restore change the stored level without
     * telling Engine.
     */
    public static final String enableQwertyInputCorrection = "enable_qwerty_input_correction";
    public static final String qwertyInputCorrectionAdjust = "qwerty_input_correction_adjust";

    // 小章鱼极客模式
    public static final String geekModeUseStatus = "geek_mode_use_status";
    /**
     * Flipped by toggleGeekModePreviewRequest and carried in the backup. It has no cache, and no
     * reset method writes it.
     */
    public static final String geekModePreviewRequest = "geek_mode_preview_request";
    public static final String geekModeDisplayStatus = "geek_mode_display_status";

    /**
     * All five region change flags fall back to true. clearSettingCaches nulls the handwrite
     * flag's cache and clearGeekModeCache nulls the other four.
     */
    public static final String geekModeGeneralRegionChangeFlag = "geek_mode_general_region_change_flag";
    public static final String geekModeCandidateRegionChangeFlag = "geek_mode_candidate_region_change_flag";
    public static final String geekModeKeyboardRegionChangeFlag = "geek_mode_keyboard_region_change_flag";
    public static final String geekModeHandwriteRegionChangeFlag = "geek_mode_handwrite_region_change_flag";
    public static final String geekModeAnimationRegionChangeFlag = "geek_mode_animation_region_change_flag";

    public static final String geekModeCandidateWordSize = "geek_mode_candidate_word_size";
    public static final String geekModeKeyboardFontCn = "geek_mode_keyboard_font_cn";
    public static final String geekModeKeyboardFontEn = "geek_mode_keyboard_font_en";
    public static final String geekModeKeyboardLetterCaptialSetting = "geek_mode_keyboard_letter_captial_setting";
    public static final String geekModeAsoAndAutoPunctuationDisplay = "geek_mode_aso_and_auto_punctuation_display";
    public static final String geekModeKeyboardVolume = "geek_mode_keyboard_volume";
    public static final String geekModeKeyboardVibrate = "geek_mode_keyboard_vibrate";
    public static final String geekModeKeyboardFontSize = "geek_mode_keyboard_font_size";
    /**
     * No getter here. collectSettings backs up the colour and mask colour keys with
     * defaultKeyboardBackgroundColor and defaultKeyboardBackgroundMaskColor as fallbacks; the
     * use-colour key is not backed up.
     */
    public static final String geekModeKeyboardBackgroundUseColor = "geek_mode_keyboard_backgroud_use_color";
    public static final String geekModeKeyboardBackgroundColor = "geek_mode_keyboard_backgroud_color";
    public static final String geekModeKeyboardBackgroundMaskColor = "geek_mode_keyboard_background_mask_color";
    public static final String geekModeHandwriteLightThemePaintColor = "geek_mode_handwrite_light_theme_paint_color";
    public static final String geekModeHandwriteDeepThemePaintColor = "geek_mode_handwrite_deep_theme_paint_color";
    public static final String geekModeHandwritePenUpTime = "geek_mode_handwrite_pen_up_time";
    public static final String geekModeHandwritePaintCheckness = "geek_mode_handwrite_paint_checkness";
    public static final String geekModeHandwriteLightThemePaintUseDefaultColor = "geek_mode_handwrite_light_theme_paint_use_default_color";
    public static final String geekModeHandwriteDeepThemePaintUseDefaultColor = "geek_mode_handwrite_deep_theme_paint_use_default_color";
    /**
     * The candidate colour ints and their use-default flags have no getters here. collectSettings
     * backs them up with defaultCandidateLightColor, defaultCandidateDeepColor and true as
     * fallbacks.
     */
    public static final String geekModeCandidateLightThemeColor = "geek_mode_candidate_light_theme_color";
    public static final String geekModeCandidateDeepThemeColor = "geek_mode_candidate_deep_theme_color";
    public static final String geekModeCandidateLightThemeUseDefaultColor = "geek_mode_candidate_light_theme_use_default_color";
    public static final String geekModeCandidateDeepThemeUseDefaultColor = "geek_mode_candidate_deep_theme_use_defalut_color";
    /**
     * setNightModeBlackValue also applies this value through UiUtils.setColorBrightness, but only
     * while geek mode is in use. Writes from reset or restore do not.
     */
    public static final String geekModeNightModeBlackValue = "geek_mode_night_mode_black_value";
    /**
     * The star animation ints fall back to 2, 3 and 340. resetGeekModeDefaults writes them back
     * and clearGeekModeCache nulls all three caches.
     */
    public static final String geekModeStarRotateSpeed = "geek_mode_star_totate_speed";
    public static final String geekModeStarMaxNum = "geek_mode_star_max_num";
    public static final String geekModeStarRotateAngle = "geek_mode_star_rotate_angle";

    public static final String geekModeDisplayStyle = "geek_mode_display_style";

    public static final String geekModeEmojiSizeAdjust = "geek_mode_emoji_size_adjust";

    public static final String geekModeCloudExp = "geek_mode_cloud_exp";
    public static final String doubleRowCandidateDisplay = "double_row_candidate_display";
    public static final String geekModeDisplayDoubleCandidateFixedMode = "geek_mode_display_double_candidate_fixed_mode";
    /**
     * The cloud trigger ints fall back to 300, 4 and 1 for the query-search length.
     * resetGeekModeDefaults writes them back and clearGeekModeCache nulls their caches.
     */
    public static final String geekModeCloudTriggerSpeed = "geek_mode_cloud_trigger_speed";
    public static final String geekModeCloudTriggerPinyinLength = "geek_mode_cloud_trigger_pinyin_length";
    public static final String geekModeQuerySearchCloudTriggerPinyinLength = "geek_mode_query_search_cloud_trigger_pinyin_length";
    public static final String geekModeDisplayEmojiCandidate = "geek_mode_display_emoji_candidate";
    public static final String geekModeDisplayEmojiWordCandidate = "geek_mode_display_emoji_word_candidate";
    /** 联想符号*/
    public static final String geekModeShowAssociationSymbol = "geek_mode_show_association_symbol";
    public static final String geekModeShowGifAssociationCandidate = "geek_mode_show_gif_associton_candidate";
    public static final String geekModeHideLeftVertCandidate = "geek_mode_hide_left_vert_candidate";
    public static final String geekModeHide0Key = "geek_mode_hide_0_key";
    public static final String geekModeHide26KeyFastSymbol = "geek_mode_hide_26_key_fast_symbol";
    public static final String geekModeHide9KeyFastSymbol = "geek_mode_hide_9_key_fast_symbol";
    public static final String geekModeOpen26KeyPressPrompt = "geek_mode_open_26_key_press_prompt";
    public static final String geekModeYzyjAsClear = "geek_mode_yzyj_as_clear";

    /**
     * Falls back to 0, and clearSettingCaches nulls its cache. No reset method writes this key, so
     * a stored alpha survives a reset.
     */
    public static final String geekModeKeyAlpha = "geek_mode_key_alpha";

    /**
     * setDeleteKeyClearActionHintOn persists this only on every third call.
     * checkSwitchOnClearKeyHint gates shouldShowClearKeyHint, which returns false on its first
     * check after start or after its setter.
     */
    public static final String deleteKeyClearActionHintOn = "delete_key_clear_action_hint_on";
    public static final String checkSwitchOnClearKeyHint = "check_switch_on_clear_key_hint";
    public static final String voiceInputAutoAddPunctuation = "voice_input_auto_add_punctuation"; // 语音输入结果自动加标点
    public static final String switchOnSearchSuggestions = "switch_on_search_suggestions"; // 搜索支持下拉搜索建议
    public static final String searchboxHasBeenUsed = "searchbox_has_been_used"; // 搜索框是否被使用
    /**
     * Holds a level that getSearchboxHintInterval maps to an interval when it is 0 to 4. The
     * default and reset value is 2, which maps to three hours.
     */
    public static final String hintForSearchboxHasUpdatedNews = "hint_for_searchbox_has_updated_news"; // 搜索框更新提示
    public static final String needShowMoveCursorIden = "need_show_move_cursor_iden"; // 是否显示移动光标操作提示

    /**
     * Backed up under its stored string. Reads go through loadUserExpImprovePlans, which returns
     * false without reading while the network is disabled.
     */
    private static final String userExpImprovePlansSwitchKey = "user_exp_improve_plans_swtich";
    /**
     * Written by setThemeUnreadCount, and set to 0 directly by resetToDefaults. It is not part of
     * the backup.
     */
    private static final String themeUnreadCount = "theme_unread_count";
    /**
     * Dotted key, written by setLucky and read by isLucky with fallback false. It is not reset or
     * backed up.
     */
    private static final String iAmLucky = "pref.key.i.am.lucky";
    /**
     * Default that getInt returns for a missing key.
     */
    private static final int defaultIntValue = 0;

    /**
     * These defaults feed the getters and collectSettings. resetGeekModeDefaults writes many of
     * them as constants, but resetToDefaults and several getters pass the same numbers as
     * literals, so changing a default here also means changing those literals.
     */
    public static final boolean defaultGeekModeUseStatus = false;
    public static final boolean defaultGeekModeDisplayStatus = true;
    public static final boolean defaultGeneralRegionChangeFlag = true;
    public static final boolean defaultCandidateRegionChangeFlag = true;
    public static final boolean defaultKeyboardRegionChangeFlag = true;
    public static final boolean defaultHandwriteRegionChangeFlag = true;
    public static final boolean defaultAnimationRegionChangeFlag = true;
    public static final int defaultCandidateWordSize = 20;
    public static final boolean defaultKeyboardFontCn = false;
    public static final boolean defaultKeyboardFontEn = false;
    public static final int defaultKeyboardVolume = 3;
    public static final int defaultKeyboardVibrate = 0;
    public static final int defaultKeyboardFontSize = 20;
    public static final boolean defaultLetterCapitalSetting = true;
    public static final int defaultNightModeBlackValue = 60;
    /**
     * 将值默认为亮版手写画笔的色值
     */
    public static final int defaultHandwriteLightPaintColor = -16733953;
    /**
     * 将值默认为深版手写画笔的色值
     */
    public static final int defaultHandwriteDeepPaintColor = -1;
    /**
     * 将值默认手写画笔的检测频率
     */
    public static final int defaultHandwritePaintCheckness = 5;
    /**
     * 将值默认手写画笔的书写完成检测时间
     */
    public static final int defaultHandwritePenUpTime = 500;
    /**
     * 将值默认云触发的输入速度
     */
    public static final int defaultCloudTriggerSpeed = 300;
    public static final int defaultCloudTriggerPinyinLength = 4;
    public static final int defaultQuerySearchCloudTriggerPinyinLength = 1;
    public static final boolean defaultAsoAndAutoPunctuationDisplay = true;
    public static final int defaultCandidateLightColor = -13421773;
    public static final int defaultCandidateDeepColor = -16725761;
    public static final boolean defaultHandwriteLightUseDefaultColor = true;
    public static final boolean defaultHandwriteDeepUseDefaultColor = true;
    public static final boolean defaultCandidateLightUseDefaultColor = true;
    public static final boolean defaultCandidateDeepUseDefaultColor = true;
    public static final boolean defaultDisplayStyle = true;
    public static final boolean defaultCloudExp = false;
    public static final boolean defaultDoubleCandidateFixedMode = true;
    public static final boolean defaultDisplayEmojiCandidate = true;
    public static final boolean defaultShowAssociationSymbol = true;
    public static final int defaultEmojiSizeAdjust = 2;
    public static final boolean defaultShowGifAssociationCandidate = true;
    public static final boolean defaultDisplayEmojiWordCandidate = false;
    public static final int defaultKeyAlpha = 0;
    public static final int defaultKeyboardBackgroundColor = -16725761;
    public static final int defaultKeyboardBackgroundUseColor = 1;
    public static final boolean defaultHideLeftVertCandidate = false;
    public static final boolean defaultHide0Key = false;
    public static final boolean defaultHide26KeyFastSymbol = false;
    public static final boolean defaultHide9KeyFastSymbol = false;
    public static final boolean defaultOpen26KeyPressPrompt = true;
    public static final boolean defaultYzyjAsClear = false;
    public static final int defaultKeyboardBackgroundMaskColor = 0;
    public static final int defaultStarRotateSpeed = 2;
    public static final int defaultStarMaxNum = 3;
    public static final int defaultStarRotateAngle = 340;
    public static final boolean defaultEnableQwertyInputCorrection = true;
    public static final int defaultQwertyInputCorrectionAdjust = 2;
    public static final boolean defaultSpaceKeySelectAssociateWord = false;
    public static final boolean defaultVibrateOn = false;
    public static final boolean defaultSoundOn = true;
    public static final boolean defaultAutoCap = true;
    public static final boolean defaultQuickFixes = true;
    public static final boolean defaultShowSuggestions = true;
    public static final boolean defaultSmartEnglishAutoAddSpace = true;
    public static final boolean defaultHasUsedVoiceInput = false;
    public static final boolean defaultHasUsedVoiceInputUnsupportedLocale = false;
    public static final boolean defaultAutoShowPunctuations = true;
    public static final boolean defaultMultitapShowCandidate = true;
    public static final int defaultAssociationMode = 0;
    public static final String defaultSelectedLanguages = "";
    public static final String defaultInputLanguage = "";
    public static final boolean defaultAutoComplete = true;
    public static final boolean defaultKeyPressRhythmSensitive = false;
    public static final boolean defaultAutoLoadContacts = false;
    public static final boolean defaultEnableNetworkFunction = true;
    public static final int defaultChInputType = 1;
    public static final int defaultEnInputType = 7;
    public static final int defaultChInputPreviousType = 1;
    public static final int defaultEnInputPreviousType = 7;
    public static final int defaultKeyboard9KeysStyle = 1;
    /**
     * Used by getKeyboardThemeSignature when no signature is stored, and written back by
     * resetToDefaults.
     */
    public static final String defaultKeyboardThemeSignature = "built_in_octopus";
    public static final boolean defaultAutoUpdateHotword = true;
    public static final boolean defaultQwertyOn = true;
    public static final int defaultCloudInput = 1;
    public static final boolean defaultCloudInputNeedPrompt = false;
    public static final boolean defaultTestCloudLibOn = false;
    public static final int defaultVoiceInput = 1;
    public static final int defaultKeyboardLayout = 1;
    public static final boolean defaultChineseStrokeInputMode = false;
    public static final boolean defaultLongpressDigitKeysEnable = false;
    public static final boolean defaultSceneSensitiveStatus = true;
    public static final boolean defaultSceneSensitiveStatusNeedPrompt = false;
    public static final boolean defaultSceneSensitiveExperienceImprovement = true;
    public static final boolean defaultSceneSensitiveAutoHint = false;
    public static final boolean defaultNightMode = false;
    public static final boolean defaultAppSensitiveOn = true;
    public static final boolean defaultPinyinFuzzyState = false;
    public static final int defaultHandWritingMode = 1;
    public static final boolean defaultPinyinSelectSpellContinuously = false;
    public static final int defaultPinyinFuzzyValue = 0;
    public static final boolean defaultMusicKeyboard = false;
    public static final boolean defaultTcInputSwitcherStatus = false;
    public static final boolean defaultKeyboardSoundEnabled = false;
    public static final boolean defaultEngineeringModeStatus = false;
    public static final boolean defaultDisplayMemoryStatusInfo = false;
    public static final boolean defaultDisplayInputWordsCount = false;
    public static final boolean defaultToolSortSelectAll = false;
    public static final String defaultPublicStoragePath = "";
    public static final String defaultEmojiVersion = "";
    public static final boolean defaultDeleteKeyClearActionHintOn = true;
    public static final boolean defaultCheckSwitchOnClearKeyHint = true;
    public static final boolean defaultUserExpImprovePlans = true;
    public static final boolean defaultVoiceInputAutoAddPunctuation = false;
    public static final boolean defaultSwitchOnSearchSuggestions = true;
    public static final boolean defaultSearchboxHasBeenUsed = false;
    public static final int defaultHintForSearchboxHasUpdatedNews = 2;
    public static final boolean defaultNeedShowMoveCursorIden = true;
    /**
     * Highest level that getSearchboxHintInterval maps to a non-zero interval.
     * isSearchboxHintPending compares against 5, one above this.
     */
    public static final int searchboxHintMaxLevel = 4;
    /**
     * Equal to what getCloudInputMode returns while the network is disabled; that method uses the
     * literal 2.
     */
    public static final int cloudInputDisabledValue = 2;

    /**
     * Only membership matters: restoreSettings tests get(key) against null to send a key to the
     * "offset" file. The map is public and mutable, so adding a key here reroutes its restore.
     */
    public static Map<String, Boolean> presetOffsetKeys = new HashMap<String, Boolean>();

    /**
     * Both paths are set once in the static block and are not recomputed later.
     */
    public static String localBackupDir;
    public static String settingsBackupFile;

    static {
        // All 44 offset keys are registered with the value true, though only whether get returns
        // non-null is ever checked.
        presetOffsetKeys.put(AppSettings.offset, true);
        presetOffsetKeys.put(AppSettings.landscapeOffset, true);
        presetOffsetKeys.put(AppSettings.widthOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeWidthOffset, true);
        presetOffsetKeys.put(AppSettings.widthRightOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeWidthRightOffset, true);
        presetOffsetKeys.put(AppSettings.heightMinXOffset, true);
        presetOffsetKeys.put(AppSettings.heightMaxXOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeHeightMinXOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeHeightMaxXOffset, true);
        presetOffsetKeys.put(AppSettings.heightMinYOffset, true);
        presetOffsetKeys.put(AppSettings.heightMaxYOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeHeightMinYOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeHeightMaxYOffset, true);
        presetOffsetKeys.put(AppSettings.leftWidthMinOffset, true);
        presetOffsetKeys.put(AppSettings.leftWidthMaxOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeLeftWidthMinOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeLeftWidthMaxOffset, true);
        presetOffsetKeys.put(AppSettings.leftWidthMinYOffset, true);
        presetOffsetKeys.put(AppSettings.leftWidthMaxYOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeLeftWidthMinYOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeLeftWidthMaxYOffset, true);
        presetOffsetKeys.put(AppSettings.rightWidthMinOffset, true);
        presetOffsetKeys.put(AppSettings.rightWidthMaxOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeRightWidthMinOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeRightWidthMaxOffset, true);
        presetOffsetKeys.put(AppSettings.rightWidthMinYOffset, true);
        presetOffsetKeys.put(AppSettings.rightWidthMaxYOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeRightWidthMinYOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeRightWidthMaxYOffset, true);
        presetOffsetKeys.put(AppSettings.diagonalScalLeftMinXOffset, true);
        presetOffsetKeys.put(AppSettings.diagonalScalLeftMaxXOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeDiagonalScalLeftMinXOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeDiagonalScalLeftMaxXOffset, true);
        presetOffsetKeys.put(AppSettings.diagonalScalRightMinXOffset, true);
        presetOffsetKeys.put(AppSettings.diagonalScalRightMaxXOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeDiagonalScalRightMinXOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeDiagonalScalRightMaxXOffset, true);
        presetOffsetKeys.put(AppSettings.diagonalScalMinYOffset, true);
        presetOffsetKeys.put(AppSettings.diagonalScalMaxYOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeDiagonalScalMinYOffset, true);
        presetOffsetKeys.put(AppSettings.landscapeDiagonalScalMaxYOffset, true);
        presetOffsetKeys.put(AppSettings.candidateviewRightButtonRegionWidth, true);
        presetOffsetKeys.put(AppSettings.landscapeCandidateviewRightButtonRegionWidth, true);
        // StoragePaths.getPublicStoragePath is concatenated directly with "backup". The folder
        // therefore sits inside that path only if the returned string ends in a separator. A later
        // change of that path does not update these fields.
        localBackupDir = StoragePaths.getPublicStoragePath() + "backup" + File.separator;
        settingsBackupFile = localBackupDir + "settings.json";
    }

    /**
     * Every default-file helper goes through this method, passing ChocolateIME.appContext to
     * PreferenceManager on each call, so that context must be set before the first setting is
     * touched.
     */
    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ChocolateIME.appContext);
    }

    /**
     * Returns def when the key is absent. A key stored with another type makes SharedPreferences
     * throw ClassCastException, which the helpers here do not catch.
     */
    public static boolean getBoolean(String key, boolean def) {
        SharedPreferences sp = getDefaultPreferences();
        return sp.getBoolean(key, def);
    }

    /**
     * The int, boolean and long writers are synchronized on the class. Each opens its own editor
     * and commits one key, so a run of calls means one synchronous disk write each; the boolean
     * that commit returns is ignored.
     */
    public static synchronized void putInt(String key, int value) {
        SharedPreferences prefs = getDefaultPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static synchronized void putBoolean(String key, boolean value) {
        SharedPreferences prefs = getDefaultPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static long getLong(String key, long def) {
        SharedPreferences sp = getDefaultPreferences();
        return sp.getLong(key, def);
    }

    public static synchronized void putLong(String key, long value) {
        SharedPreferences prefs = getDefaultPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Falls back to defaultIntValue, so an absent key and a stored 0 both return 0.
     * containsPreference tells the two apart.
     */
    public static int getInt(String key) {
        SharedPreferences sp = getDefaultPreferences();
        return sp.getInt(key, defaultIntValue);
    }

    /**
     * Most int getters below use this with their own default constant, so absent keys read as that
     * default rather than 0.
     */
    public static int getIntWithDefault(String key, int def) {
        SharedPreferences sp = getDefaultPreferences();
        return sp.getInt(key, def);
    }

    public static String getString(String key, String def) {
        SharedPreferences sp = getDefaultPreferences();
        return sp.getString(key, def);
    }

    /**
     * Unlike the int, boolean and long writers, this one is not synchronized.
     */
    public static void putString(String key, String value) {
        SharedPreferences prefs = getDefaultPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Checks presence first, so removing an absent key opens no editor and commits nothing.
     */
    public static void removePreference(String key) {
        SharedPreferences prefs = getDefaultPreferences();
        if (containsPreference(key)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.remove(key);
            edit.commit();
        }
    }

    public static boolean containsPreference(String key) {
        SharedPreferences prefs = getDefaultPreferences();
        return prefs.contains(key);
    }

    /**
     * Timestamps live in their own "time_stamp_for_plugin" file, apart from the default
     * preferences. resetToDefaults does not touch them and the backup does not include them.
     */
    public static void putTimeStamp(String key, long time) {
        SharedPreferences sp = ChocolateIME.appContext.getSharedPreferences(
                "time_stamp_for_plugin", Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, time);
        editor.commit();
    }

    /**
     * Returns 0 for a key that was never stamped.
     */
    public static long getTimeStamp(String key) {
        SharedPreferences sp = ChocolateIME.appContext.getSharedPreferences(
                "time_stamp_for_plugin", Context.MODE_WORLD_READABLE);
        return sp.getLong(key, 0L);
    }

    public static void setWordsEngineLocalFileMd5(String md5) {
        AppSettings.putString(AppSettings.wordsEngineLocalFileMd5, md5);
    }

    /**
     * The file's MD5 is computed on every call, because Java evaluates the fallback argument
     * before getString runs. A stored hash wins when present, and a computed one is returned but
     * not saved.
     */
    public static String getOrComputeWordsEngineLocalFileMd5(String localFilePath) {
        return AppSettings.getString(AppSettings.wordsEngineLocalFileMd5, FileUtils.getFileMd5(new File(localFilePath)));
    }

    public static boolean isPinyinFuzzyUnlocked() {
        // True only when the stored int is exactly 7967. The fallback 0, which resetToDefaults
        // also writes, gives false.
        return getIntWithDefault(AppSettings.pinyinFuzzyValue, 0) == 7967;
    }

    public static boolean isPinyinFuzzyState() {
        // Reads only the boolean switch; it does not check the unlock value that
        // isPinyinFuzzyUnlocked tests.
        return getBoolean(AppSettings.pinyinFuzzyState, false);
    }

    public static void setHasNewSceneWord(boolean neededUpdate) {
        // The flag is committed first and unconditionally. The place id is saved only when the
        // flag is true and both coordinates differ from the 10000.0F sentinel, and is removed
        // otherwise. Example: true at a known location saves formatKey of that location, while
        // false, or true with the location unknown, removes the place id, so isNewSceneWordReady
        // then returns false.
        AppSettings.putBoolean(AppSettings.hacNewSceneWord, neededUpdate);
        // 10000.0F 表示没有可用的位置
        float latitude = 10000.0F;
        float longitude = 10000.0F;
        // getInstance is checked for null only here; the formatKey call below relies on it still
        // returning an instance when the coordinates were read.
        if (LocationService.getInstance() != null) {
            latitude = LocationService.getInstance().getLatitude();
            longitude = LocationService.getInstance().getLongitude();
        }
        if (neededUpdate && latitude != 10000.0F && longitude != 10000.0F) {
            // The coordinates are fetched again from LocationService instead of reusing the
            // locals, so the saved key reflects the position at the moment of saving.
            putString(AppSettings.placeIdForNewSceneWord,
                    LocationService.getInstance().formatKey(LocationService.getInstance().getLatitude(),
                            LocationService.getInstance().getLongitude()));
        } else {
            removePreference(AppSettings.placeIdForNewSceneWord);
        }
    }

    /**
     * Ready only when the location is known, the place id for the current coordinates equals the
     * one saved by setHasNewSceneWord, and the flag is set. A different place id makes it false
     * without clearing anything.
     */
    public static boolean isNewSceneWordReady() {
        boolean isReady = false;
        float latitude = 10000.0F;
        float longitude = 10000.0F;
        if (LocationService.getInstance() != null) {
            latitude = LocationService.getInstance().getLatitude();
            longitude = LocationService.getInstance().getLongitude();
        }
        // The coordinate checks come first and pass only if an instance was found above, which the
        // formatKey call relies on.
        if (latitude != 10000.0F && longitude != 10000.0F
                && getString(AppSettings.placeIdForNewSceneWord, "").equals(LocationService.getInstance().formatKey(latitude, longitude))
                && getBoolean(AppSettings.hacNewSceneWord, false)) {
            isReady = true;
        }
        return isReady;
    }

    public static long getSceneWordDownloadTime() {
        return getLong(AppSettings.sceneWordDownloadTime, 0L);
    }

    public static void setSceneWordDownloadTime(long time) {
        AppSettings.putLong(AppSettings.sceneWordDownloadTime, time);
    }

    public static boolean isSceneSensitiveActive() {
        // Needs the stored switch, default true, and LatinIME.isNetworkEnabled. It gives the same
        // result as isSceneSensitiveStatus but reads the preference before checking the network.
        return getBoolean(AppSettings.sceneSensitiveStatus, true) && LatinIME.isNetworkEnabled();
    }

    /**
     * 是否自动弹出词云面板
     */
    public static boolean isSceneSensitiveAutoHint() {
        return getBoolean(AppSettings.sceneSensitiveStatus, true)
                && getBoolean(AppSettings.sceneSensitiveAutoHint, false);
    }

    public static boolean isSceneSensitiveExperienceImprovement() {
        // Both the gate key and the improvement key fall back to true, so an untouched install
        // reads true.
        return getBoolean(AppSettings.sceneSensitiveStatus, true)
                && getBoolean(AppSettings.sceneSensitiveExperienceImprovement, true);
    }

    /**
     * 保存日夜模式
     * @param nightMode 切换之后的模式
     */
    public static void setNightMode(boolean nightMode) {
        putBoolean(AppSettings.nightMode, nightMode);
    }

    /**
     * 是否为夜间模式
     * @return 当前的状态
     */
    public static boolean isNightMode() {
        return getBoolean(AppSettings.nightMode, false);
    }

    public static void setCreateNewInputSwitcherPic(boolean needCreate) {
        AppSettings.putBoolean(AppSettings.createNewInputSwitcherPic, needCreate);
    }

    public static boolean isCreateNewInputSwitcherPic() {
        return getBoolean(AppSettings.createNewInputSwitcherPic, false);
    }

    public static void markCloudUserDataUpdateOld() {
        // Only ever sets the flag to true. Nothing in this class clears it, and resetToDefaults
        // leaves it alone.
        putBoolean(AppSettings.cloudUserDataUpdateOld, true);
    }

    public static boolean isCloudUserDataUpdateOld() {
        return getBoolean(AppSettings.cloudUserDataUpdateOld, false);
    }

    /**
     * Null means not read yet. The getter reads the preference once and then answers from the
     * field, so a value written directly with putBoolean is not seen until the cache is nulled
     * again; clearSettingCaches does that for this one. The same lazy pattern, with the field
     * declared just above each getter, runs through the rest of the class.
     */
    private static Boolean soundOnCache = null;
    public static boolean isSoundOn() {
        if (soundOnCache == null) {
            soundOnCache = getBoolean(AppSettings.soundOn, true);
        }
        return soundOnCache;
    }

    public static void setSoundOn(boolean soundOn) {
        soundOnCache = soundOn;
        AppSettings.putBoolean(AppSettings.soundOn, soundOn);
    }

    /**
     * Neither cache-clearing method nulls this field, and reset and backup do not include the key,
     * so it changes only through setAppSensitiveOn.
     */
    private static Boolean appSensitiveOnCache = null;
    public static boolean isAppSensitiveOn() {
        if (appSensitiveOnCache == null) {
            appSensitiveOnCache = getBoolean(AppSettings.appSensitiveOn, true);
        }
        return appSensitiveOnCache;
    }

    public static void setAppSensitiveOn(boolean appSensitiveOn) {
        appSensitiveOnCache = appSensitiveOn;
        AppSettings.putBoolean(AppSettings.appSensitiveOn, appSensitiveOn);
    }

    public static boolean isMusicKeyboard() {
        // Uncached. getActiveSoundName uses it to choose between the music effect and the sound
        // effect.
        return getBoolean(AppSettings.musicKeyboard, false);
    }

    public static void setMusicKeyboard(boolean musicKeyboard) {
        AppSettings.putBoolean(AppSettings.musicKeyboard, musicKeyboard);
    }

    /**
     * Whether the key sound is the theme's own (KeyboardTheme switches it on for a theme that
     * ships a sound and off for the others).
     */
    public static void setSystemSoundEffect(boolean systemSoundEffect) {
        AppSettings.putBoolean(AppSettings.systemSoundEffect, systemSoundEffect);
    }

    public static void setMusicSignature(String signature) {
        AppSettings.putString(AppSettings.musicSignature, signature);
    }

    public static String getMusicSignature() {
        return getString(AppSettings.musicSignature, MusicResource.DEFAULT_MUSIC_PATH);
    }

    public static void setSoundSignature(String signature) {
        AppSettings.putString(AppSettings.soundSignature, signature);
    }

    public static String getSoundSignature() {
        // The fallback reads a string resource on every call, because Java evaluates it before the
        // lookup, so appContext is needed even when a signature is stored.
        return getString(AppSettings.soundSignature, ChocolateIME.appContext.getString(R.string.sound_effect_iphone));
    }

    public static String getActiveSoundName() {
        // Returns the empty string when sound is off. It also returns it when SoundManager throws,
        // after printing the stack trace. Otherwise it gives the name of the music effect if
        // isMusicKeyboard is true, else the name of the sound effect.
        if (isSoundOn()) {
            try {
                return isMusicKeyboard() ? SoundManager.getMusicEffect().getName() : SoundManager.getSoundEffect().getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private static Boolean topAnimationActionCache = null;
    public static boolean isTopAnimationAction() {
        if (topAnimationActionCache == null) {
            topAnimationActionCache = getBoolean(AppSettings.topAnimotionAction, true);
        }
        return topAnimationActionCache;
    }

    public static void setTopAnimationAction(boolean topAnimationAction) {
        topAnimationActionCache = topAnimationAction;
        AppSettings.putBoolean(AppSettings.topAnimotionAction, topAnimationActionCache);
    }

    /**
     * Whether a long press on a spelling under the candidates goes to the long-press listener
     * instead of sending the spelling at once.
     */
    public static boolean isLongPressMenuEnabled() {
        // The key is a literal with no constant above. No setter in this class writes it, and
        // reset and backup skip it.
        return getBoolean("long_press_menu_enabled", false);
    }

    private static Boolean topAnimationToRightCache = null;
    public static boolean isTopAnimationToRight() {
        if (topAnimationToRightCache == null) {
            topAnimationToRightCache = getBoolean(AppSettings.topAnimotionActionToRight, true);
        }
        return topAnimationToRightCache;
    }

    public static void setTopAnimationToRight(boolean topAnimationToRight) {
        topAnimationToRightCache = topAnimationToRight;
        AppSettings.putBoolean(AppSettings.topAnimotionActionToRight, topAnimationToRightCache);
    }

    private static Boolean topAnimationToLeftCache = null;
    public static boolean isTopAnimationToLeft() {
        if (topAnimationToLeftCache == null) {
            topAnimationToLeftCache = getBoolean(AppSettings.topAnimotionActionToLeft, true);
        }
        return topAnimationToLeftCache;
    }

    public static void setTopAnimationToLeft(boolean topAnimationToLeft) {
        topAnimationToLeftCache = topAnimationToLeft;
        AppSettings.putBoolean(AppSettings.topAnimotionActionToLeft, topAnimationToLeftCache);
    }

    /**
     * clearSettingCaches nulls this cache, and resetToDefaults writes false beforehand, so the
     * next read returns false.
     */
    private static Boolean vibrateOnCache = null;
    public static boolean isVibrateOn() {
        if (vibrateOnCache == null) {
            vibrateOnCache = getBoolean(AppSettings.vibrateOn, false);
        }
        return vibrateOnCache;
    }

    public static void setVibrateOn(boolean vibrateOn) {
        vibrateOnCache = vibrateOn;
        AppSettings.putBoolean(AppSettings.vibrateOn, vibrateOn);
    }

    /**
     * clearGeekModeCache nulls this cache, and resetGeekModeDefaults writes false to the key.
     */
    private static Boolean doubleRowCandidateDisplayCache = null;
    public static boolean isDoubleRowCandidateDisplay() {
        if (doubleRowCandidateDisplayCache == null) {
            doubleRowCandidateDisplayCache = getBoolean(AppSettings.doubleRowCandidateDisplay, false);
        }
        return doubleRowCandidateDisplayCache;
    }

    public static void setDoubleRowCandidateDisplay(boolean doubleRowCandidateDisplay) {
        doubleRowCandidateDisplayCache = doubleRowCandidateDisplay;
        AppSettings.putBoolean(AppSettings.doubleRowCandidateDisplay, doubleRowCandidateDisplay);
    }

    private static Boolean geekModeCloudExpCache = null;
    public static boolean isGeekModeCloudExp() {
        if (geekModeCloudExpCache == null) {
            geekModeCloudExpCache = getBoolean(AppSettings.geekModeCloudExp, defaultCloudExp);
        }
        return geekModeCloudExpCache;
    }

    public static void setGeekModeCloudExp(boolean geekModeCloudExp) {
        geekModeCloudExpCache = geekModeCloudExp;
        AppSettings.putBoolean(AppSettings.geekModeCloudExp, geekModeCloudExp);
    }

    /**
     * Both methods below write this field, but no getter answers from it: loadUserExpImprovePlans
     * overwrites it on every call.
     */
    private static Boolean userExpImprovePlansCache = null;
    public static void setUserExpImprovePlans(boolean userExpImprovePlans) {
        userExpImprovePlansCache = userExpImprovePlans;
        AppSettings.putBoolean(AppSettings.userExpImprovePlansSwitchKey, userExpImprovePlans);
    }
    public static boolean loadUserExpImprovePlans(boolean default2) {
        // While the network is disabled, it returns false without reading or changing the stored
        // switch, so the user's choice returns once the network is enabled. Otherwise it returns
        // the stored value, or default2 when the key is absent.
        if (LatinIME.isNetworkEnabled()) {
            userExpImprovePlansCache = getBoolean(AppSettings.userExpImprovePlansSwitchKey, default2);
        } else {
            userExpImprovePlansCache = false;
        }
        return userExpImprovePlansCache;
    }
    /**
     * 是否开启用户体验改进计划
     */
    public static boolean isUserExpImprovePlans() {
        // true matches defaultUserExpImprovePlans and the fallback collectSettings uses for the
        // same key.
        boolean def = true;
        return loadUserExpImprovePlans(def);
    }

    /** 默认小章鱼引擎测试状态关闭 */
    private static Boolean engineeringModeStatusCache = null;
    /**
     * Engineering mode also gates getEngineeringLairHost. Its cache is in neither clearing list,
     * so resetToDefaults writes false and nulls the cache by hand; the key is not backed up.
     */
    public static void setEngineeringModeStatus(boolean status) {
        engineeringModeStatusCache = status;
        AppSettings.putBoolean(AppSettings.engineeringModeStatus, status);
    }

    public static boolean isEngineeringModeStatus() {
        if (engineeringModeStatusCache == null) {
            engineeringModeStatusCache = getBoolean(AppSettings.engineeringModeStatus, false);
        }
        return engineeringModeStatusCache;
    }

    /** 默认小章鱼内存测试状态关闭 */
    private static Boolean displayMemoryStatusInfoCache = null;
    /**
     * Same arrangement as engineering mode: resetToDefaults writes false and nulls this cache
     * directly, and the key is not backed up.
     */
    public static void setDisplayMemoryStatusInfo(boolean status) {
        displayMemoryStatusInfoCache = status;
        AppSettings.putBoolean(AppSettings.displayMemoryStatusInfo, status);
    }

    public static boolean isDisplayMemoryStatusInfo() {
        if (displayMemoryStatusInfoCache == null) {
            displayMemoryStatusInfoCache = getBoolean(AppSettings.displayMemoryStatusInfo, false);
        }
        return displayMemoryStatusInfoCache;
    }

    /** 默认不显示 */
    private static Boolean displayInputWordsCountCache = null;
    /**
     * Also reset by hand in resetToDefaults, outside both clearing lists, and absent from the
     * backup.
     */
    public static void setDisplayInputWordsCount(boolean status) {
        displayInputWordsCountCache = status;
        AppSettings.putBoolean(AppSettings.displayInputWordsCount, status);
    }

    public static boolean isDisplayInputWordsCount() {
        if (displayInputWordsCountCache == null) {
            displayInputWordsCountCache = getBoolean(AppSettings.displayInputWordsCount, false);
        }
        return displayInputWordsCountCache;
    }

    /**
     * Backed up and restored as a boolean. clearGeekModeCache nulls this cache, so a restored
     * value is read on the next call.
     */
    private static Boolean geekModeUseStatusCache = null;
    public static void setGeekModeUseStatus(boolean geekModeUseStatus) {
        geekModeUseStatusCache = geekModeUseStatus;
        AppSettings.putBoolean(AppSettings.geekModeUseStatus, geekModeUseStatus);
    }

    public static boolean getGeekModeUseStatus(boolean def) {
        // When the key is absent, the def passed on the first call decides the cached result.
        // Later calls return that cached value whatever def they pass, until the cache is nulled.
        if (geekModeUseStatusCache == null) {
            geekModeUseStatusCache = getBoolean(AppSettings.geekModeUseStatus, def);
        }
        return geekModeUseStatusCache;
    }

    public static boolean isGeekModeInUse() {
        // false matches defaultGeekModeUseStatus. setNightModeBlackValue consults this before
        // applying brightness.
        boolean def = false;
        return getGeekModeUseStatus(def);
    }

    private static Boolean geekModeDisplayStatusCache = null;
    /**
     * Falls back to true. resetToDefaults writes true directly, after resetGeekModeDefaults has
     * already nulled this cache.
     */
    public static boolean isGeekModeDisplayStatus() {
        if (geekModeDisplayStatusCache == null) {
            geekModeDisplayStatusCache = getBoolean(AppSettings.geekModeDisplayStatus, defaultGeekModeDisplayStatus);
        }
        return geekModeDisplayStatusCache;
    }

    public static void setGeekModeDisplayStatus(boolean geekModeDisplayStatus) {
        geekModeDisplayStatusCache = geekModeDisplayStatus;
        AppSettings.putBoolean(AppSettings.geekModeDisplayStatus, geekModeDisplayStatus);
    }

    private static Boolean generalRegionChangeFlagCache = null;
    public static boolean isGeneralRegionChangeFlag() {
        if (generalRegionChangeFlagCache == null) {
            generalRegionChangeFlagCache = getBoolean(AppSettings.geekModeGeneralRegionChangeFlag, defaultGeneralRegionChangeFlag);
        }
        return generalRegionChangeFlagCache;
    }

    public static void setGeneralRegionChangeFlag(boolean generalRegionChangeFlag) {
        generalRegionChangeFlagCache = generalRegionChangeFlag;
        AppSettings.putBoolean(AppSettings.geekModeGeneralRegionChangeFlag, generalRegionChangeFlag);
    }

    private static Boolean candidateRegionChangeFlagCache = null;
    public static boolean isCandidateRegionChangeFlag() {
        if (candidateRegionChangeFlagCache == null) {
            candidateRegionChangeFlagCache = getBoolean(AppSettings.geekModeCandidateRegionChangeFlag, defaultCandidateRegionChangeFlag);
        }
        return candidateRegionChangeFlagCache;
    }

    public static void setCandidateRegionChangeFlag(boolean candidateRegionChangeFlag) {
        candidateRegionChangeFlagCache = candidateRegionChangeFlag;
        AppSettings.putBoolean(AppSettings.geekModeCandidateRegionChangeFlag, candidateRegionChangeFlag);
    }

    private static Boolean keyboardRegionChangeFlagCache = null;
    public static boolean isKeyboardRegionChangeFlag() {
        if (keyboardRegionChangeFlagCache == null) {
            keyboardRegionChangeFlagCache = getBoolean(AppSettings.geekModeKeyboardRegionChangeFlag, defaultKeyboardRegionChangeFlag);
        }
        return keyboardRegionChangeFlagCache;
    }

    public static void setKeyboardRegionChangeFlag(boolean keyboardRegionChangeFlag) {
        keyboardRegionChangeFlagCache = keyboardRegionChangeFlag;
        AppSettings.putBoolean(AppSettings.geekModeKeyboardRegionChangeFlag, keyboardRegionChangeFlag);
    }

    private static Boolean handwriteRegionChangeFlagCache = null;
    /**
     * Unlike the other four region flags, this cache is nulled by clearSettingCaches. Its key is
     * written by resetToDefaults itself rather than by resetGeekModeDefaults.
     */
    public static boolean isHandwriteRegionChangeFlag() {
        if (handwriteRegionChangeFlagCache == null) {
            handwriteRegionChangeFlagCache = getBoolean(AppSettings.geekModeHandwriteRegionChangeFlag, defaultHandwriteRegionChangeFlag);
        }
        return handwriteRegionChangeFlagCache;
    }

    public static void setHandwriteRegionChangeFlag(boolean handwriteRegionChangeFlag) {
        handwriteRegionChangeFlagCache = handwriteRegionChangeFlag;
        AppSettings.putBoolean(AppSettings.geekModeHandwriteRegionChangeFlag, handwriteRegionChangeFlag);
    }

    private static Boolean animationRegionChangeFlagCache = null;
    public static boolean isAnimationRegionChangeFlag() {
        if (animationRegionChangeFlagCache == null) {
            animationRegionChangeFlagCache = getBoolean(AppSettings.geekModeAnimationRegionChangeFlag, defaultAnimationRegionChangeFlag);
        }
        return animationRegionChangeFlagCache;
    }

    public static void setAnimationRegionChangeFlag(boolean animationRegionChangeFlag) {
        animationRegionChangeFlagCache = animationRegionChangeFlag;
        AppSettings.putBoolean(AppSettings.geekModeAnimationRegionChangeFlag, animationRegionChangeFlag);
    }

    private static Integer candidateWordSizeCache = null;
    /**
     * Default 20. resetGeekModeDefaults does not write this key; resetToDefaults writes 20 and
     * clearSettingCaches nulls the cache.
     */
    public static int getCandidateWordSize() {
        if (candidateWordSizeCache == null) {
            candidateWordSizeCache = getIntWithDefault(AppSettings.geekModeCandidateWordSize, defaultCandidateWordSize);
        }
        return candidateWordSizeCache;
    }

    public static void setCandidateWordSize(int candidateWordSize) {
        candidateWordSizeCache = candidateWordSize;
        AppSettings.putInt(AppSettings.geekModeCandidateWordSize, candidateWordSize);
    }

    private static Boolean keyboardFontCnCache = null;
    public static boolean isKeyboardFontCn() {
        if (keyboardFontCnCache == null) {
            keyboardFontCnCache = getBoolean(AppSettings.geekModeKeyboardFontCn, defaultKeyboardFontCn);
        }
        return keyboardFontCnCache;
    }

    public static void setKeyboardFontCn(boolean keyboardFontCn) {
        keyboardFontCnCache = keyboardFontCn;
        AppSettings.putBoolean(AppSettings.geekModeKeyboardFontCn, keyboardFontCn);
    }

    private static Boolean keyboardFontEnCache = null;
    public static boolean isKeyboardFontEn() {
        if (keyboardFontEnCache == null) {
            keyboardFontEnCache = getBoolean(AppSettings.geekModeKeyboardFontEn, defaultKeyboardFontEn);
        }
        return keyboardFontEnCache;
    }

    public static void setKeyboardFontEn(boolean keyboardFontEn) {
        keyboardFontEnCache = keyboardFontEn;
        AppSettings.putBoolean(AppSettings.geekModeKeyboardFontEn, keyboardFontEn);
    }

    private static Boolean letterCapitalSettingCache = null;
    public static boolean isLetterCapitalSetting() {
        if (letterCapitalSettingCache == null) {
            letterCapitalSettingCache = getBoolean(AppSettings.geekModeKeyboardLetterCaptialSetting, defaultLetterCapitalSetting);
        }
        return letterCapitalSettingCache;
    }

    public static void setLetterCapitalSetting(boolean letterCapitalSetting) {
        letterCapitalSettingCache = letterCapitalSetting;
        AppSettings.putBoolean(AppSettings.geekModeKeyboardLetterCaptialSetting, letterCapitalSetting);
    }

    private static Boolean asoAndAutoPunctuationCache = null;
    public static boolean isAsoAndAutoPunctuationDisplay() {
        if (asoAndAutoPunctuationCache == null) {
            asoAndAutoPunctuationCache = getBoolean(AppSettings.geekModeAsoAndAutoPunctuationDisplay, defaultAsoAndAutoPunctuationDisplay);
        }
        return asoAndAutoPunctuationCache;
    }

    public static void setAsoAndAutoPunctuationDisplay(boolean asoAndAutoPunctuationDisplay) {
        asoAndAutoPunctuationCache = asoAndAutoPunctuationDisplay;
        AppSettings.putBoolean(AppSettings.geekModeAsoAndAutoPunctuationDisplay, asoAndAutoPunctuationDisplay);
    }

    private static Boolean handwriteLightDefaultColorCache = null;
    /**
     * Both handwriting use-default flags fall back to true. resetToDefaults writes true to them
     * and clearSettingCaches nulls both caches.
     */
    public static boolean isHandwriteLightDefaultColor() {
        if (handwriteLightDefaultColorCache == null) {
            handwriteLightDefaultColorCache = getBoolean(AppSettings.geekModeHandwriteLightThemePaintUseDefaultColor, defaultHandwriteLightUseDefaultColor);
        }
        return handwriteLightDefaultColorCache;
    }

    public static void setHandwriteLightDefaultColor(boolean handwriteLightDefaultColor) {
        handwriteLightDefaultColorCache = handwriteLightDefaultColor;
        AppSettings.putBoolean(AppSettings.geekModeHandwriteLightThemePaintUseDefaultColor, handwriteLightDefaultColor);
    }

    private static Boolean handwriteDeepDefaultColorCache = null;
    public static boolean isHandwriteDeepDefaultColor() {
        if (handwriteDeepDefaultColorCache == null) {
            handwriteDeepDefaultColorCache = getBoolean(AppSettings.geekModeHandwriteDeepThemePaintUseDefaultColor, defaultHandwriteDeepUseDefaultColor);
        }
        return handwriteDeepDefaultColorCache;
    }

    public static void setHandwriteDeepDefaultColor(boolean handwriteDeepDefaultColor) {
        handwriteDeepDefaultColorCache = handwriteDeepDefaultColor;
        AppSettings.putBoolean(AppSettings.geekModeHandwriteDeepThemePaintUseDefaultColor, handwriteDeepDefaultColor);
    }

    private static Boolean doubleCandidateFixedModeCache = null;
    public static boolean isDoubleCandidateFixedMode() {
        if (doubleCandidateFixedModeCache == null) {
            doubleCandidateFixedModeCache = getBoolean(AppSettings.geekModeDisplayDoubleCandidateFixedMode, defaultDoubleCandidateFixedMode);
        }
        return doubleCandidateFixedModeCache;
    }

    public static void setDoubleCandidateFixedMode(boolean doubleCandidateFixedMode) {
        doubleCandidateFixedModeCache = doubleCandidateFixedMode;
        AppSettings.putBoolean(AppSettings.geekModeDisplayDoubleCandidateFixedMode, doubleCandidateFixedMode);
    }

    private static Boolean emojiCandidateCache = null;
    public static boolean isEmojiCandidateDisplayed() {
        if (emojiCandidateCache == null) {
            emojiCandidateCache = getBoolean(AppSettings.geekModeDisplayEmojiCandidate, defaultDisplayEmojiCandidate);
        }
        return emojiCandidateCache;
    }

    public static void setEmojiCandidateDisplayed(boolean displayEmoji) {
        emojiCandidateCache = displayEmoji;
        AppSettings.putBoolean(AppSettings.geekModeDisplayEmojiCandidate, displayEmoji);
    }

    private static Boolean emojiWordCandidateCache = null;
    public static boolean isEmojiWordCandidateDisplayed() {
        if (emojiWordCandidateCache == null) {
            emojiWordCandidateCache = getBoolean(AppSettings.geekModeDisplayEmojiWordCandidate, defaultDisplayEmojiWordCandidate);
        }
        return emojiWordCandidateCache;
    }

    public static void setEmojiWordCandidateDisplayed(boolean displayEmojiWord) {
        emojiWordCandidateCache = displayEmojiWord;
        AppSettings.putBoolean(AppSettings.geekModeDisplayEmojiWordCandidate, displayEmojiWord);
    }

    private static Boolean associationSymbolCache = null;
    public static boolean isAssociationSymbolShown() {
        if (associationSymbolCache == null) {
            associationSymbolCache = getBoolean(AppSettings.geekModeShowAssociationSymbol, defaultShowAssociationSymbol);
        }
        return associationSymbolCache;
    }

    public static void setAssociationSymbolShown(boolean associationSymbolShown) {
        associationSymbolCache = associationSymbolShown;
        AppSettings.putBoolean(AppSettings.geekModeShowAssociationSymbol, associationSymbolShown);
    }

    private static Boolean gifAssociationCandidateCache = null;
    public static boolean isGifAssociationCandidateShown() {
        if (gifAssociationCandidateCache == null) {
            gifAssociationCandidateCache = getBoolean(AppSettings.geekModeShowGifAssociationCandidate, defaultShowGifAssociationCandidate);
        }
        return gifAssociationCandidateCache;
    }

    public static void setGifAssociationCandidateShown(boolean shown) {
        gifAssociationCandidateCache = shown;
        AppSettings.putBoolean(AppSettings.geekModeShowGifAssociationCandidate, shown);
    }

    private static Boolean hideLeftVertCandidateCache = null;
    /**
     * The hide, prompt and yzyj caches in this run all fall back to their default constants.
     * resetGeekModeDefaults writes those constants back and clearGeekModeCache nulls every one of
     * these caches.
     */
    public static boolean isHideLeftVertCandidate() {
        if (hideLeftVertCandidateCache == null) {
            hideLeftVertCandidateCache = getBoolean(AppSettings.geekModeHideLeftVertCandidate, defaultHideLeftVertCandidate);
        }
        return hideLeftVertCandidateCache;
    }

    public static void setHideLeftVertCandidate(boolean hide) {
        hideLeftVertCandidateCache = hide;
        AppSettings.putBoolean(AppSettings.geekModeHideLeftVertCandidate, hide);
    }

    private static Boolean hide0KeyCache = null;
    public static boolean isHide0Key() {
        if (hide0KeyCache == null) {
            hide0KeyCache = getBoolean(AppSettings.geekModeHide0Key, defaultHide0Key);
        }
        return hide0KeyCache;
    }

    public static void setHide0Key(boolean hide) {
        hide0KeyCache = hide;
        AppSettings.putBoolean(AppSettings.geekModeHide0Key, hide);
    }

    private static Boolean hide26KeyFastSymbolCache = null;
    public static boolean isHide26KeyFastSymbol() {
        if (hide26KeyFastSymbolCache == null) {
            hide26KeyFastSymbolCache = getBoolean(AppSettings.geekModeHide26KeyFastSymbol, defaultHide26KeyFastSymbol);
        }
        return hide26KeyFastSymbolCache;
    }

    public static void setHide26KeyFastSymbol(boolean hide) {
        hide26KeyFastSymbolCache = hide;
        AppSettings.putBoolean(AppSettings.geekModeHide26KeyFastSymbol, hide);
    }

    private static Boolean hide9KeyFastSymbolCache = null;
    public static boolean isHide9KeyFastSymbol() {
        if (hide9KeyFastSymbolCache == null) {
            hide9KeyFastSymbolCache = getBoolean(AppSettings.geekModeHide9KeyFastSymbol, defaultHide9KeyFastSymbol);
        }
        return hide9KeyFastSymbolCache;
    }

    public static void setHide9KeyFastSymbol(boolean hide) {
        hide9KeyFastSymbolCache = hide;
        AppSettings.putBoolean(AppSettings.geekModeHide9KeyFastSymbol, hide);
    }

    private static Boolean open26KeyPressPromptCache = null;
    public static boolean isOpen26KeyPressPrompt() {
        if (open26KeyPressPromptCache == null) {
            open26KeyPressPromptCache = getBoolean(AppSettings.geekModeOpen26KeyPressPrompt, defaultOpen26KeyPressPrompt);
        }
        return open26KeyPressPromptCache;
    }

    public static void setOpen26KeyPressPrompt(boolean open) {
        open26KeyPressPromptCache = open;
        AppSettings.putBoolean(AppSettings.geekModeOpen26KeyPressPrompt, open);
    }

    private static Boolean yzyjAsClearCache = null;
    public static boolean isYzyjAsClear() {
        if (yzyjAsClearCache == null) {
            yzyjAsClearCache = getBoolean(AppSettings.geekModeYzyjAsClear, defaultYzyjAsClear);
        }
        return yzyjAsClearCache;
    }

    public static void setYzyjAsClear(boolean clear) {
        yzyjAsClearCache = clear;
        AppSettings.putBoolean(AppSettings.geekModeYzyjAsClear, clear);
    }

    private static Boolean displayStyleCache = null;
    public static boolean isDisplayStyle() {
        if (displayStyleCache == null) {
            displayStyleCache = getBoolean(AppSettings.geekModeDisplayStyle, defaultDisplayStyle);
        }
        // When EmojiManager reports the display style unsupported, true is returned whatever is
        // stored. The cache is still filled first, so the stored choice applies again once support
        // is reported.
        return EmojiManager.isDisplayStyleSupported() ? displayStyleCache : true;
    }

    public static void setDisplayStyle(boolean displayStyle) {
        displayStyleCache = displayStyle;
        AppSettings.putBoolean(AppSettings.geekModeDisplayStyle, displayStyle);
    }

    private static Integer emojiSizeAdjustCache = null;
    /**
     * Default 2. resetGeekModeDefaults writes it back and clearGeekModeCache nulls the cache.
     */
    public static int getEmojiSizeAdjust() {
        if (emojiSizeAdjustCache == null) {
            emojiSizeAdjustCache = getIntWithDefault(AppSettings.geekModeEmojiSizeAdjust, defaultEmojiSizeAdjust);
        }
        return emojiSizeAdjustCache;
    }

    public static void setEmojiSizeAdjust(int size) {
        emojiSizeAdjustCache = size;
        AppSettings.putInt(AppSettings.geekModeEmojiSizeAdjust, size);
    }

    private static Integer keyboardVolumeCache = null;
    /**
     * Default 3. resetToDefaults writes 3 directly and clearSettingCaches nulls the cache; the
     * vibrate value below follows the same path with 0.
     */
    public static int getKeyboardVolume() {
        if (keyboardVolumeCache == null) {
            keyboardVolumeCache = getIntWithDefault(AppSettings.geekModeKeyboardVolume, defaultKeyboardVolume);
        }
        return keyboardVolumeCache;
    }

    public static void setKeyboardVolume(int volume) {
        keyboardVolumeCache = volume;
        AppSettings.putInt(AppSettings.geekModeKeyboardVolume, volume);
    }

    private static Integer keyboardVibrateCache = null;
    public static int getKeyboardVibrate() {
        if (keyboardVibrateCache == null) {
            keyboardVibrateCache = getIntWithDefault(AppSettings.geekModeKeyboardVibrate, defaultKeyboardVibrate);
        }
        return keyboardVibrateCache;
    }

    public static void setKeyboardVibrate(int vibrate) {
        keyboardVibrateCache = vibrate;
        AppSettings.putInt(AppSettings.geekModeKeyboardVibrate, vibrate);
    }

    private static Integer keyboardFontSizeCache = null;
    /**
     * Default 20. resetGeekModeDefaults writes it back and clearGeekModeCache nulls the cache.
     */
    public static int getKeyboardFontSize() {
        if (keyboardFontSizeCache == null) {
            keyboardFontSizeCache = getIntWithDefault(AppSettings.geekModeKeyboardFontSize, defaultKeyboardFontSize);
        }
        return keyboardFontSizeCache;
    }

    public static void setKeyboardFontSize(int size) {
        keyboardFontSizeCache = size;
        AppSettings.putInt(AppSettings.geekModeKeyboardFontSize, size);
    }

    private static Integer nightModeBlackValueCache = null;
    public static int getNightModeBlackValue() {
        if (nightModeBlackValueCache == null) {
            nightModeBlackValueCache = getIntWithDefault(AppSettings.geekModeNightModeBlackValue, defaultNightModeBlackValue);
        }
        return nightModeBlackValueCache;
    }

    public static void setNightModeBlackValue(int value) {
        // The cache is updated first. Brightness is then applied only while isGeekModeInUse is
        // true, and the value is committed last. Restore and resetGeekModeDefaults write the key
        // with putInt and so never reach UiUtils.
        nightModeBlackValueCache = value;
        if (isGeekModeInUse()) {
            UiUtils.setColorBrightness(value);
        }
        AppSettings.putInt(AppSettings.geekModeNightModeBlackValue, value);
    }

    private static Integer starRotateSpeedCache = null;
    public static int getStarRotateSpeed() {
        if (starRotateSpeedCache == null) {
            starRotateSpeedCache = getIntWithDefault(AppSettings.geekModeStarRotateSpeed, defaultStarRotateSpeed);
        }
        return starRotateSpeedCache;
    }

    public static void setStarRotateSpeed(int speed) {
        starRotateSpeedCache = speed;
        AppSettings.putInt(AppSettings.geekModeStarRotateSpeed, speed);
    }

    private static Integer starMaxNumCache = null;
    public static int getStarMaxNum() {
        if (starMaxNumCache == null) {
            starMaxNumCache = getIntWithDefault(AppSettings.geekModeStarMaxNum, defaultStarMaxNum);
        }
        return starMaxNumCache;
    }

    public static void setStarMaxNum(int maxNum) {
        starMaxNumCache = maxNum;
        AppSettings.putInt(AppSettings.geekModeStarMaxNum, maxNum);
    }

    private static Integer starRotateAngleCache = null;
    public static int getStarRotateAngle() {
        if (starRotateAngleCache == null) {
            starRotateAngleCache = getIntWithDefault(AppSettings.geekModeStarRotateAngle, defaultStarRotateAngle);
        }
        return starRotateAngleCache;
    }

    public static void setStarRotateAngle(int rotateAngle) {
        starRotateAngleCache = rotateAngle;
        AppSettings.putInt(AppSettings.geekModeStarRotateAngle, rotateAngle);
    }

    private static Integer handwriteLightPaintColorCache = null;
    /**
     * resetToDefaults writes both paint colours as literals equal to the default constants, and
     * clearSettingCaches nulls both caches.
     */
    public static int getHandwriteLightPaintColor() {
        if (handwriteLightPaintColorCache == null) {
            handwriteLightPaintColorCache = getIntWithDefault(AppSettings.geekModeHandwriteLightThemePaintColor, defaultHandwriteLightPaintColor);
        }
        return handwriteLightPaintColorCache;
    }

    public static void setHandwriteLightPaintColor(int color) {
        handwriteLightPaintColorCache = color;
        AppSettings.putInt(AppSettings.geekModeHandwriteLightThemePaintColor, color);
    }

    private static Integer handwriteDeepPaintColorCache = null;
    public static int getHandwriteDeepPaintColor() {
        if (handwriteDeepPaintColorCache == null) {
            handwriteDeepPaintColorCache = getIntWithDefault(AppSettings.geekModeHandwriteDeepThemePaintColor, defaultHandwriteDeepPaintColor);
        }
        return handwriteDeepPaintColorCache;
    }

    public static void setHandwriteDeepPaintColor(int color) {
        handwriteDeepPaintColorCache = color;
        AppSettings.putInt(AppSettings.geekModeHandwriteDeepThemePaintColor, color);
    }

    private static Integer handwritePenUpTimeCache = null;
    /**
     * Default 500, and 500 is also what resetToDefaults writes. The checkness value below behaves
     * the same way with 5, and clearSettingCaches nulls both caches.
     */
    public static int getHandwritePenUpTime() {
        if (handwritePenUpTimeCache == null) {
            handwritePenUpTimeCache = getIntWithDefault(AppSettings.geekModeHandwritePenUpTime, defaultHandwritePenUpTime);
        }
        return handwritePenUpTimeCache;
    }

    public static void setHandwritePenUpTime(int time) {
        handwritePenUpTimeCache = time;
        AppSettings.putInt(AppSettings.geekModeHandwritePenUpTime, time);
    }

    private static Integer handwritePaintChecknessCache = null;
    public static int getHandwritePaintCheckness() {
        if (handwritePaintChecknessCache == null) {
            handwritePaintChecknessCache = getIntWithDefault(AppSettings.geekModeHandwritePaintCheckness, defaultHandwritePaintCheckness);
        }
        return handwritePaintChecknessCache;
    }

    public static void setHandwritePaintCheckness(int checkness) {
        handwritePaintChecknessCache = checkness;
        AppSettings.putInt(AppSettings.geekModeHandwritePaintCheckness, checkness);
    }

    private static Integer cloudTriggerSpeedCache = null;
    public static int getCloudTriggerSpeed() {
        if (cloudTriggerSpeedCache == null) {
            cloudTriggerSpeedCache = getIntWithDefault(AppSettings.geekModeCloudTriggerSpeed, defaultCloudTriggerSpeed);
        }
        return cloudTriggerSpeedCache;
    }

    public static void setCloudTriggerSpeed(int speed) {
        cloudTriggerSpeedCache = speed;
        AppSettings.putInt(AppSettings.geekModeCloudTriggerSpeed, speed);
    }

    private static Integer cloudTriggerPinyinLengthCache = null;
    public static int getCloudTriggerPinyinLength() {
        if (cloudTriggerPinyinLengthCache == null) {
            cloudTriggerPinyinLengthCache = getIntWithDefault(AppSettings.geekModeCloudTriggerPinyinLength, defaultCloudTriggerPinyinLength);
        }
        return cloudTriggerPinyinLengthCache;
    }

    public static void setCloudTriggerPinyinLength(int length) {
        cloudTriggerPinyinLengthCache = length;
        AppSettings.putInt(AppSettings.geekModeCloudTriggerPinyinLength, length);
    }

    private static Integer querySearchCloudTriggerPinyinLengthCache = null;
    public static int getQuerySearchCloudTriggerPinyinLength() {
        if (querySearchCloudTriggerPinyinLengthCache == null) {
            querySearchCloudTriggerPinyinLengthCache = getIntWithDefault(AppSettings.geekModeQuerySearchCloudTriggerPinyinLength, defaultQuerySearchCloudTriggerPinyinLength);
        }
        return querySearchCloudTriggerPinyinLengthCache;
    }

    public static void setQuerySearchCloudTriggerPinyinLength(int length) {
        querySearchCloudTriggerPinyinLengthCache = length;
        AppSettings.putInt(AppSettings.geekModeQuerySearchCloudTriggerPinyinLength, length);
    }

    public static void setKeyboardThemeSignature(String keyboardThemeSignature) {
        // Stores the signature with a time of 0, unlike resetToDefaults, which stores the current
        // time.
        setKeyboardTheme(keyboardThemeSignature, 0L);
    }

    public static void setKeyboardTheme(String signature, long time) {
        // Both keys go into one editor and one commit, so the signature and its time are applied
        // together, never one without the other.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChocolateIME.appContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(AppSettings.keyboardThemeSignature, signature);
        edit.putLong(AppSettings.keyboardThemeTime, time);
        edit.commit();
    }

    public static String getKeyboardThemeSignature() {
        return getString(AppSettings.keyboardThemeSignature, defaultKeyboardThemeSignature);
    }

    public static boolean isKeyboardSoundEnabled() {
        return getBoolean(AppSettings.keyboardSoundEnabled, false);
    }

    public static void setKeyboardSoundEnabled(boolean enabled) {
        putBoolean(AppSettings.keyboardSoundEnabled, enabled);
    }

    private static Integer keyAlphaCache = null;
    public static int getKeyAlpha() {
        if (keyAlphaCache == null) {
            keyAlphaCache = getIntWithDefault(AppSettings.geekModeKeyAlpha, defaultKeyAlpha);
        }
        return keyAlphaCache;
    }

    public static void setKeyAlpha(int keyAlpha) {
        keyAlphaCache = keyAlpha;
        AppSettings.putInt(AppSettings.geekModeKeyAlpha, keyAlpha);
    }

    private static Boolean pinyinSelectSpellCache = null;
    /**
     * Outside both clearing lists. resetToDefaults calls this setter with false and then nulls the
     * cache; the key is not backed up.
     */
    public static void setPinyinSelectSpellContinuously(boolean selectSpellContinuously) {
        pinyinSelectSpellCache = selectSpellContinuously;
        AppSettings.putBoolean(AppSettings.pinyinSelectSpellContinuously, selectSpellContinuously);
    }

    public static boolean isPinyinSelectSpellContinuously() {
        if (pinyinSelectSpellCache == null) {
            pinyinSelectSpellCache = getBoolean(AppSettings.pinyinSelectSpellContinuously, false);
        }
        return pinyinSelectSpellCache;
    }

    public static void toggleGeekModePreviewRequest() {
        // Reads the stored value, default false, and commits its negation, so two calls bring it
        // back to where it started.
        boolean value = !getBoolean(AppSettings.geekModePreviewRequest, false);
        AppSettings.putBoolean(AppSettings.geekModePreviewRequest, value);
    }

    /**
     * Memory only, never persisted. resetToDefaults sets it true at its very end, and only
     * setResetDone clears it, so after a process restart it reads false again.
     */
    private static Boolean resetDoneFlag = false;
    public static boolean isResetDone() {
        return resetDoneFlag;
    }

    public static void setResetDone(boolean done) {
        resetDoneFlag = done;
    }

    /**
     * Memory only. A null value reads as false, and resetToDefaults sets this flag and
     * cachedFlagSecond back to null.
     */
    public static Boolean cachedFlagFirst;
    public static void setCachedFlagFirst(boolean cachedFlag) {
        cachedFlagFirst = cachedFlag;
    }

    public static boolean isCachedFlagFirst() {
        return cachedFlagFirst == null ? false : cachedFlagFirst.booleanValue();
    }

    public static Boolean cachedFlagSecond;
    public static void setCachedFlagSecond(boolean cachedFlag) {
        cachedFlagSecond = cachedFlag;
    }

    public static boolean isCachedFlagSecond() {
        return cachedFlagSecond == null ? false : cachedFlagSecond.booleanValue();
    }

    public static int getCloudInputMode() {
        // While the network is disabled, returns 2, the value of cloudInputDisabledValue, without
        // reading the stored mode, which stays as it was. Otherwise returns the stored mode,
        // default 1.
        return LatinIME.isNetworkEnabled() ? getIntWithDefault(AppSettings.cloudInput, 1) : 2;
    }

    public static void setCloudInputMode(int cloudInputMode) {
        AppSettings.putInt(AppSettings.cloudInput, cloudInputMode);
    }

    public static boolean isSceneSensitiveStatus() {
        // Checks the network first, so the preference is not read at all while the network is
        // disabled.
        return LatinIME.isNetworkEnabled() ? getBoolean(AppSettings.sceneSensitiveStatus, true) : false;
    }

    public static void setSceneSensitiveStatus(boolean sceneSensitiveStatus) {
        AppSettings.putBoolean(AppSettings.sceneSensitiveStatus, sceneSensitiveStatus);
    }

    public static boolean isTcInputSwitcherStatus() {
        // Returns false while the network is disabled; the stored value, default false, is kept
        // for when the network returns.
        return LatinIME.isNetworkEnabled() ? getBoolean(AppSettings.tcInputSwitcherStatus, false) : false;
    }

    public static void setTcInputSwitcherStatus(boolean tcInputSwitcherStatus) {
        AppSettings.putBoolean(AppSettings.tcInputSwitcherStatus, tcInputSwitcherStatus);
    }

    public static Boolean qwertyInputCorrectionCache;
    /**
     * Public cache field. clearSettingCaches nulls it, and resetToDefaults writes true beforehand.
     */
    public static boolean isQwertyInputCorrection() {
        if (qwertyInputCorrectionCache == null) {
            qwertyInputCorrectionCache = getBoolean(AppSettings.enableQwertyInputCorrection, defaultEnableQwertyInputCorrection);
        }
        return qwertyInputCorrectionCache;
    }

    public static void setQwertyInputCorrection(boolean enabled) {
        qwertyInputCorrectionCache = enabled;
        AppSettings.putBoolean(AppSettings.enableQwertyInputCorrection, enabled);
    }

    public static Integer qwertyInputCorrectionAdjustCache;
    public static int getQwertyInputCorrectionAdjust() {
        if (qwertyInputCorrectionAdjustCache == null) {
            qwertyInputCorrectionAdjustCache = getIntWithDefault(AppSettings.qwertyInputCorrectionAdjust, defaultQwertyInputCorrectionAdjust);
        }
        return qwertyInputCorrectionAdjustCache;
    }

    public static void setQwertyInputCorrectionAdjust(int adjust) {
        qwertyInputCorrectionAdjustCache = adjust;
        AppSettings.putInt(AppSettings.qwertyInputCorrectionAdjust, qwertyInputCorrectionAdjustCache.intValue());
        // Besides updating the cache and the preference, the level is handed to
        // Engine.setFuzzyLevel. This is the only path in the class that informs the engine.
        Engine.setFuzzyLevel(adjust);
    }

    public static Boolean spaceKeyAssociateWordCache;
    /**
     * clearSettingCaches nulls this cache; resetToDefaults writes false beforehand.
     */
    public static boolean isSpaceKeySelectAssociateWord() {
        if (spaceKeyAssociateWordCache == null) {
            spaceKeyAssociateWordCache = getBoolean(AppSettings.spaceKeySelectAssociateWord, defaultSpaceKeySelectAssociateWord);
        }
        return spaceKeyAssociateWordCache;
    }

    public static void setSpaceKeySelectAssociateWord(boolean select) {
        spaceKeyAssociateWordCache = select;
        AppSettings.putBoolean(AppSettings.spaceKeySelectAssociateWord, spaceKeyAssociateWordCache.booleanValue());
    }

    public static void setThemeUnreadCount(int count) {
        if (count > 0) {
            // The old count is read before the new one is committed, which is how the rise from
            // zero is detected. Example: 0 then 3 sets the four new-flags; 3 then 5 writes none,
            // leaving any flag already cleared; 5 then 0 clears the theme flags, and clears
            // settingMoreNewFlag unless checkUpdateSettingEntryNewFlag is set. settingEntryNewFlag
            // is never cleared here.
            if (getThemeUnreadCount() == 0) {
                AppSettings.putBoolean(AppSettings.settingEntryNewFlag, true);
                AppSettings.putBoolean(AppSettings.settingMoreNewFlag, true);
                AppSettings.putBoolean(AppSettings.themeSettingEntryNewFlag, true);
                AppSettings.putBoolean(AppSettings.commonSettingThemeIconNewFlag, true);
            }
        } else {
            if (!getBoolean(AppSettings.checkUpdateSettingEntryNewFlag, false)) {
                AppSettings.putBoolean(AppSettings.settingMoreNewFlag, false);
            }
            AppSettings.putBoolean(AppSettings.themeSettingEntryNewFlag, false);
            AppSettings.putBoolean(AppSettings.commonSettingThemeIconNewFlag, false);
        }
        AppSettings.putInt(AppSettings.themeUnreadCount, count);
        // Runs after the count is committed, and is skipped when LatinIME reports the hint already
        // refreshed.
        if (!LatinIME.isUnreadHintRefreshed()) {
            LatinIME.refreshUnreadHint();
        }
    }

    public static int getThemeUnreadCount() {
        return getIntWithDefault(AppSettings.themeUnreadCount, 0);
    }

    public static void setLucky(boolean lucky) {
        AppSettings.putBoolean(AppSettings.iAmLucky, lucky);
    }

    public static boolean isLucky() {
        return getBoolean(AppSettings.iAmLucky, false);
    }

    private static Boolean deleteKeyClearHintCache = null;
    /**
     * The counter is memory only and shared by every call of the setter. resetToDefaults sets it
     * to 0.
     */
    private static int deleteKeyClearCounter = 0;
    public static boolean isDeleteKeyClearActionHintOn() {
        if (deleteKeyClearHintCache == null) {
            deleteKeyClearHintCache = getBoolean(AppSettings.deleteKeyClearActionHintOn, true);
        }
        return deleteKeyClearHintCache;
    }

    public static void setDeleteKeyClearActionHintOn(boolean on) {
        // 前两次调用只计数，第三次才保存
        if (deleteKeyClearCounter < 2) {
            deleteKeyClearCounter++;
        } else {
            deleteKeyClearHintCache = on;
            AppSettings.putBoolean(AppSettings.deleteKeyClearActionHintOn, on);
            deleteKeyClearCounter = 0;
        }
    }

    private static Boolean clearKeyHintCache = null;
    private static int clearKeyHintCounter = 0;
    public static boolean shouldShowClearKeyHint() {
        // While the switch is on, each check increments the counter before comparing it. Example:
        // after start, or after setCheckSwitchOnClearKeyHint, the first check returns false with
        // the counter at 1, and every later check returns true. With the switch off, false is
        // returned and the counter is not touched.
        boolean show = true;
        if (clearKeyHintCache == null) {
            clearKeyHintCache = getBoolean(AppSettings.checkSwitchOnClearKeyHint, true);
        }
        if (clearKeyHintCache) {
            // 开关打开时，从第二次检查起才提示
            clearKeyHintCounter++;
            if (clearKeyHintCounter < 2) {
                show = false;
            }
        } else {
            show = false;
        }
        return show;
    }

    public static void setCheckSwitchOnClearKeyHint(boolean on) {
        clearKeyHintCache = on;
        // Zeroing the counter means the first check after this call returns false again.
        clearKeyHintCounter = 0;
        AppSettings.putBoolean(AppSettings.checkSwitchOnClearKeyHint, on);
    }

    public static Boolean searchboxUsedCache;
    public static boolean isSearchboxUsed() {
        if (searchboxUsedCache == null) {
            searchboxUsedCache = getBoolean(AppSettings.searchboxHasBeenUsed, false);
        }
        return searchboxUsedCache;
    }

    public static void setSearchboxUsed(boolean used) {
        searchboxUsedCache = used;
        AppSettings.putBoolean(AppSettings.searchboxHasBeenUsed, searchboxUsedCache.booleanValue());
    }

    public static Integer searchboxHintCache;
    /**
     * Default 2, the same value resetToDefaults writes. The field is public, and
     * isSearchboxHintPending reads it directly.
     */
    public static int getSearchboxHintLevel() {
        if (searchboxHintCache == null) {
            searchboxHintCache = getIntWithDefault(AppSettings.hintForSearchboxHasUpdatedNews, 2);
        }
        return searchboxHintCache;
    }

    public static void setSearchboxHintLevel(int level) {
        searchboxHintCache = level;
        AppSettings.putInt(AppSettings.hintForSearchboxHasUpdatedNews, searchboxHintCache.intValue());
    }

    public static boolean isSearchboxHintPending() {
        // Looks only at the cache. Before getSearchboxHintLevel or setSearchboxHintLevel has run
        // in this process, or after clearSettingCaches, it returns false whatever is stored. With
        // a cached level, any value below 5 counts, including every level from 0 to 4.
        return searchboxHintCache != null && searchboxHintCache.intValue() < 5;
    }

    public static int getSearchboxHintInterval() {
        // Result in milliseconds. Example: the default level 2 gives 10800000, which is three
        // hours. A level outside 0 to 4 falls through to the default branch and gives 0.
        int interval = 0;
        switch (getSearchboxHintLevel()) {
            case 0:
                interval = 1800000; // 30 分钟
                break;
            case 1:
                interval = 3600000; // 1 小时
                break;
            case 2:
                interval = 10800000; // 3 小时
                break;
            case 3:
                interval = 18000000; // 5 小时
                break;
            case 4:
                interval = 28800000; // 8 小时
                break;
            default:
                break;
        }
        return interval;
    }

    public static Boolean voiceInputAutoPunctuationCache;
    public static boolean isVoiceInputAutoPunctuation() {
        if (voiceInputAutoPunctuationCache == null) {
            voiceInputAutoPunctuationCache = getBoolean(AppSettings.voiceInputAutoAddPunctuation, false);
        }
        return voiceInputAutoPunctuationCache;
    }

    public static void setVoiceInputAutoPunctuation(boolean add) {
        voiceInputAutoPunctuationCache = add;
        AppSettings.putBoolean(AppSettings.voiceInputAutoAddPunctuation, voiceInputAutoPunctuationCache.booleanValue());
    }

    public static Boolean searchSuggestionsCache;
    public static boolean isSearchSuggestionsOn() {
        if (searchSuggestionsCache == null) {
            searchSuggestionsCache = getBoolean(AppSettings.switchOnSearchSuggestions, true);
        }
        return searchSuggestionsCache;
    }

    public static void setSearchSuggestionsOn(boolean on) {
        searchSuggestionsCache = on;
        AppSettings.putBoolean(AppSettings.switchOnSearchSuggestions, searchSuggestionsCache.booleanValue());
    }

    public static Boolean moveCursorIdenCache;
    /**
     * Same three-call rule as setDeleteKeyClearActionHintOn, with its own memory-only counter that
     * resetToDefaults sets to 0.
     */
    private static int moveCursorIdenCounter = 0;
    public static boolean isNeedShowMoveCursorIden() {
        if (moveCursorIdenCache == null) {
            moveCursorIdenCache = getBoolean(AppSettings.needShowMoveCursorIden, true);
        }
        return moveCursorIdenCache;
    }

    public static void setNeedShowMoveCursorIden(boolean show) {
        // 前两次调用只计数，第三次才保存
        if (moveCursorIdenCounter < 2) {
            moveCursorIdenCounter++;
        } else {
            moveCursorIdenCache = show;
            AppSettings.putBoolean(AppSettings.needShowMoveCursorIden, moveCursorIdenCache.booleanValue());
            moveCursorIdenCounter = 0;
        }
    }

    public static void resetToDefaults() {
        // Writes default values key by key, each with its own commit, then nulls caches and
        // counters and finally sets resetDoneFlag. The null assignments and clearSettingCaches
        // come after all writes, so every getter they cover rereads the freshly written value.
        // Caches outside those lists, such as the top animation and app-sensitive ones, keep their
        // values; their keys are not written here either.
        AppSettings.putBoolean(AppSettings.vibrateOn, false);
        AppSettings.putBoolean(AppSettings.soundOn, true);
        AppSettings.putBoolean(AppSettings.autoCap, true);
        AppSettings.putBoolean(AppSettings.quickFixes, true);

        AppSettings.putBoolean(AppSettings.hasUsedVoiceInput, false);
        AppSettings.putBoolean(AppSettings.hasUsedVoiceInputUnsupportedLocale, false);

        AppSettings.putBoolean(AppSettings.showSuggestions, true);
        AppSettings.putBoolean(AppSettings.smartEnglishAutoAddSpace, true);
        AppSettings.putBoolean(AppSettings.autoShowPunctuations, true);
        AppSettings.putBoolean(AppSettings.keyPressRhythmSensitive, false);
        AppSettings.putBoolean(AppSettings.enableNetworkFunction, true);

        AppSettings.putBoolean(AppSettings.multitapShowCandidate, true);
        AppSettings.putInt(AppSettings.association_mode, 0);

        AppSettings.putString(AppSettings.selectedLanguages, "");
        AppSettings.putString(AppSettings.inputLanguage, "");

        AppSettings.putInt(AppSettings.chInputType, 1);
        AppSettings.putInt(AppSettings.enInputType, 7);
        AppSettings.putInt(AppSettings.chInputPreviousType, 1);
        AppSettings.putInt(AppSettings.enInputPreviousType, 7);
        AppSettings.putInt(AppSettings.keyboard9KeysStyle, 1);

        // Uses the current time, where setKeyboardThemeSignature would store 0.
        AppSettings.setKeyboardTheme(defaultKeyboardThemeSignature, System.currentTimeMillis());

        AppSettings.putBoolean(AppSettings.autoUpdateHotword, true);
        AppSettings.putBoolean(AppSettings.qwertyOn, true);
        AppSettings.putInt(AppSettings.cloudInput, 1);
        AppSettings.putInt(AppSettings.voiceInput, 1);
        AppSettings.putInt(AppSettings.keyboardLayout, 1);
        AppSettings.putInt(AppSettings.keyboardLayoutKeepMode, 1);
        AppSettings.putBoolean(AppSettings.chineseStrokeInputMode, false);
        AppSettings.putBoolean(AppSettings.longpressDigitKeysEnable, false);
        AppSettings.putBoolean(AppSettings.sceneSensitiveStatus, true);
        AppSettings.putBoolean(AppSettings.sceneSensitiveExperienceImprovement, true);
        AppSettings.putBoolean(AppSettings.sceneSensitiveAutoHint, false);
        AppSettings.putBoolean(AppSettings.nightMode, false);
        AppSettings.putInt(AppSettings.handWritingMode, 1);
        AppSettings.putBoolean(AppSettings.pinyinFuzzyState, false);
        AppSettings.putInt(AppSettings.pinyinFuzzyValue, 0);
        AppSettings.putBoolean(AppSettings.musicKeyboard, false);

        AppSettings.putBoolean(AppSettings.tcInputSwitcherStatus, false);
        // Clearing this key does not move localBackupDir, which was fixed at class load.
        AppSettings.putString(AppSettings.publicStoragePath, "");
        AppSettings.putString(AppSettings.emojiVersion, "");
        AppSettings.putBoolean(AppSettings.deleteKeyClearActionHintOn, true);
        AppSettings.putBoolean(AppSettings.checkSwitchOnClearKeyHint, true);
        AppSettings.putBoolean(AppSettings.voiceInputAutoAddPunctuation, false);
        AppSettings.putBoolean(AppSettings.switchOnSearchSuggestions, true);
        AppSettings.putBoolean(AppSettings.searchboxHasBeenUsed, false);
        AppSettings.putInt(AppSettings.hintForSearchboxHasUpdatedNews, 2);
        AppSettings.putBoolean(AppSettings.needShowMoveCursorIden, true);
        // Zeroes only the six basic offset keys; the other offset keys in the "offset" file keep
        // their values.
        AppSettings.resetOffsetDefaults();
        // Goes through the setter, so the cache becomes true. isUserExpImprovePlans rereads the
        // preference on every call anyway.
        AppSettings.setUserExpImprovePlans(true);
        AppSettings.setPinyinSelectSpellContinuously(false);
        // Writes the geek-mode keys it covers and nulls the geek-mode caches. The two writes that
        // follow go around the caches, and they are read fresh only because clearGeekModeCache has
        // just nulled those caches and no getter runs in between.
        AppSettings.resetGeekModeDefaults();
        AppSettings.putBoolean(AppSettings.geekModeDisplayStatus, true);
        AppSettings.putBoolean(AppSettings.geekModeUseStatus, false);
        AppSettings.putBoolean(AppSettings.engineeringModeStatus, false);
        AppSettings.putBoolean(AppSettings.displayMemoryStatusInfo, false);
        AppSettings.putBoolean(AppSettings.displayInputWordsCount, false);
        // These four caches are in neither clearing list, so they are nulled by hand. The setter
        // call above had just filled pinyinSelectSpellCache with false.
        pinyinSelectSpellCache = null;
        engineeringModeStatusCache = null;
        displayMemoryStatusInfoCache = null;
        displayInputWordsCountCache = null;
        AppSettings.putBoolean(AppSettings.useExpHasDisplayed, false);

        // Written with putInt rather than setThemeUnreadCount, so the new-flags and the unread
        // hint are not updated.
        AppSettings.putInt(AppSettings.themeUnreadCount, 0);

        AppSettings.removePreference(habitBackupForCloud);
        AppSettings.removePreference(habitBackupForLocal);
        AppSettings.removePreference(habitRestore);

        // These are values resetGeekModeDefaults does not cover. The literals equal
        // defaultCandidateWordSize, defaultKeyboardVolume, defaultKeyboardVibrate,
        // defaultHandwritePaintCheckness, defaultHandwritePenUpTime and the two handwriting colour
        // defaults.
        AppSettings.putInt(AppSettings.geekModeCandidateWordSize, 20);
        AppSettings.putInt(AppSettings.geekModeKeyboardVolume, 3);
        AppSettings.putInt(AppSettings.geekModeKeyboardVibrate, 0);
        AppSettings.putInt(AppSettings.geekModeHandwritePaintCheckness, 5);
        AppSettings.putInt(AppSettings.geekModeHandwritePenUpTime, 500);
        AppSettings.putBoolean(AppSettings.geekModeHandwriteRegionChangeFlag, true);
        AppSettings.putInt(AppSettings.geekModeHandwriteLightThemePaintColor, -16733953);
        AppSettings.putInt(AppSettings.geekModeHandwriteDeepThemePaintColor, -1);
        AppSettings.putBoolean(AppSettings.geekModeHandwriteLightThemePaintUseDefaultColor, true);
        AppSettings.putBoolean(AppSettings.geekModeHandwriteDeepThemePaintUseDefaultColor, true);
        AppSettings.putBoolean(AppSettings.enableQwertyInputCorrection, true);
        // Written directly, so Engine.setFuzzyLevel is not called with the reset level.
        AppSettings.putInt(AppSettings.qwertyInputCorrectionAdjust, 2);
        AppSettings.putBoolean(AppSettings.spaceKeySelectAssociateWord, false);
        AppSettings.putBoolean(AppSettings.toolSortSelectAll, false);

        // Runs after all the writes, so the first read through each listed getter picks up the
        // reset value.
        clearSettingCaches();
        cachedFlagSecond = null;
        cachedFlagFirst = null;
        // The hint counters start over, so the three-call and first-check rules begin again from
        // zero.
        deleteKeyClearCounter = 0;
        clearKeyHintCounter = 0;
        moveCursorIdenCounter = 0;

        resetDoneFlag = true;
    }

    /**
     * Writes the JSON from collectSettings to settingsBackupFile, creating localBackupDir first.
     * Returns false when the directory cannot be created, collection returns null, the write
     * fails, or anything throws. Exceptions are swallowed.
     */
    public static boolean backupSettings() {
        boolean result = false;
        try {
            File backupDir = new File(AppSettings.localBackupDir);
            if (!backupDir.exists()) {
                // mkdirs also creates any missing parent folders. A false result ends the backup
                // before anything is written.
                if (!backupDir.mkdirs()) {
                    return result;
                }
            }
            // collectSettings returns null when any JSON put throws, and that case also gives
            // false.
            JSONArray settingsArray = collectSettings();
            if (settingsArray != null
                    && FileUtils.writeStringToFile(AppSettings.settingsBackupFile, settingsArray.toString())) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    private static JSONArray collectSettings() {
        // Builds a three-element array: [{"boolean":{...}}, {"int":{...}}, {"string":{...}}], each
        // inner object mapping key strings to current values. Absent keys are written with the
        // fallback given, so every listed key appears. The same array serves as the whitelist in
        // restoreSettings, so a key added here becomes restorable and a key removed here is
        // skipped on restore.
        JSONArray settingsArray = new JSONArray();
        JSONObject boolJson = new JSONObject();
        JSONObject containerJson = new JSONObject();
        try {
            boolJson.put(AppSettings.nightMode, getBoolean(AppSettings.nightMode, false));
            boolJson.put(AppSettings.soundOn, getBoolean(AppSettings.soundOn, true));
            boolJson.put(AppSettings.vibrateOn, getBoolean(AppSettings.vibrateOn, false));
            boolJson.put(AppSettings.sceneSensitiveStatus, getBoolean(AppSettings.sceneSensitiveStatus, true));
            boolJson.put(AppSettings.sceneSensitiveExperienceImprovement,
                    getBoolean(AppSettings.sceneSensitiveExperienceImprovement, true));
            boolJson.put(AppSettings.sceneSensitiveAutoHint,
                    getBoolean(AppSettings.sceneSensitiveAutoHint, false));
            boolJson.put(AppSettings.autoCap, getBoolean(AppSettings.autoCap, true));
            boolJson.put(AppSettings.smartEnglishAutoAddSpace,
                    getBoolean(AppSettings.smartEnglishAutoAddSpace, true));
            boolJson.put(AppSettings.autoShowPunctuations,
                    getBoolean(AppSettings.autoShowPunctuations, true));
            boolJson.put(AppSettings.keyPressRhythmSensitive,
                    getBoolean(AppSettings.keyPressRhythmSensitive, false));
            boolJson.put(AppSettings.pinyinFuzzyState, getBoolean(AppSettings.pinyinFuzzyState, false));
            boolJson.put(AppSettings.userExpImprovePlansSwitchKey, getBoolean(AppSettings.userExpImprovePlansSwitchKey, true));
            boolJson.put(AppSettings.geekModeUseStatus, getBoolean(AppSettings.geekModeUseStatus, false));
            boolJson.put(AppSettings.geekModePreviewRequest, getBoolean(AppSettings.geekModePreviewRequest, false));
            boolJson.put(AppSettings.geekModeDisplayStatus, getBoolean(AppSettings.geekModeDisplayStatus, true));
            boolJson.put(AppSettings.geekModeGeneralRegionChangeFlag,
                    getBoolean(AppSettings.geekModeGeneralRegionChangeFlag, true));
            boolJson.put(AppSettings.geekModeCandidateRegionChangeFlag,
                    getBoolean(AppSettings.geekModeCandidateRegionChangeFlag, true));
            boolJson.put(AppSettings.geekModeKeyboardRegionChangeFlag,
                    getBoolean(AppSettings.geekModeKeyboardRegionChangeFlag, true));
            boolJson.put(AppSettings.geekModeHandwriteRegionChangeFlag,
                    getBoolean(AppSettings.geekModeHandwriteRegionChangeFlag, true));
            boolJson.put(AppSettings.geekModeAnimationRegionChangeFlag,
                    getBoolean(AppSettings.geekModeAnimationRegionChangeFlag, true));
            boolJson.put(AppSettings.geekModeKeyboardFontCn, getBoolean(AppSettings.geekModeKeyboardFontCn, false));
            boolJson.put(AppSettings.geekModeKeyboardFontEn, getBoolean(AppSettings.geekModeKeyboardFontEn, false));
            boolJson.put(AppSettings.geekModeKeyboardLetterCaptialSetting,
                    getBoolean(AppSettings.geekModeKeyboardLetterCaptialSetting, true));
            boolJson.put(AppSettings.geekModeAsoAndAutoPunctuationDisplay,
                    getBoolean(AppSettings.geekModeAsoAndAutoPunctuationDisplay, true));
            boolJson.put(AppSettings.geekModeHandwriteLightThemePaintUseDefaultColor,
                    getBoolean(AppSettings.geekModeHandwriteLightThemePaintUseDefaultColor, true));
            boolJson.put(AppSettings.geekModeHandwriteDeepThemePaintUseDefaultColor,
                    getBoolean(AppSettings.geekModeHandwriteDeepThemePaintUseDefaultColor, true));
            boolJson.put(AppSettings.geekModeCandidateLightThemeUseDefaultColor,
                    getBoolean(AppSettings.geekModeCandidateLightThemeUseDefaultColor, true));
            boolJson.put(AppSettings.geekModeCandidateDeepThemeUseDefaultColor,
                    getBoolean(AppSettings.geekModeCandidateDeepThemeUseDefaultColor, true));
            boolJson.put(AppSettings.geekModeDisplayStyle, getBoolean(AppSettings.geekModeDisplayStyle, true));
            boolJson.put(AppSettings.geekModeCloudExp, getBoolean(AppSettings.geekModeCloudExp, false));
            boolJson.put(AppSettings.geekModeDisplayDoubleCandidateFixedMode,
                    getBoolean(AppSettings.geekModeDisplayDoubleCandidateFixedMode, true));
            boolJson.put(AppSettings.geekModeDisplayEmojiCandidate, getBoolean(AppSettings.geekModeDisplayEmojiCandidate, true));
            boolJson.put(AppSettings.geekModeDisplayEmojiWordCandidate, getBoolean(AppSettings.geekModeDisplayEmojiWordCandidate, false));
            boolJson.put(AppSettings.geekModeShowAssociationSymbol, getBoolean(AppSettings.geekModeShowAssociationSymbol, true));
            boolJson.put(AppSettings.geekModeShowGifAssociationCandidate, getBoolean(AppSettings.geekModeShowGifAssociationCandidate, true));
            boolJson.put(AppSettings.geekModeHideLeftVertCandidate, getBoolean(AppSettings.geekModeHideLeftVertCandidate, false));
            boolJson.put(AppSettings.geekModeHide0Key, getBoolean(AppSettings.geekModeHide0Key, false));
            boolJson.put(AppSettings.geekModeHide26KeyFastSymbol, getBoolean(AppSettings.geekModeHide26KeyFastSymbol, false));
            boolJson.put(AppSettings.geekModeHide9KeyFastSymbol, getBoolean(AppSettings.geekModeHide9KeyFastSymbol, false));
            boolJson.put(AppSettings.geekModeOpen26KeyPressPrompt, getBoolean(AppSettings.geekModeOpen26KeyPressPrompt, true));
            boolJson.put(AppSettings.geekModeYzyjAsClear, getBoolean(AppSettings.geekModeYzyjAsClear, false));
            boolJson.put(AppSettings.doubleRowCandidateDisplay, getBoolean(AppSettings.doubleRowCandidateDisplay, false));
            // The two habit backup flags are read as booleans with fallback true, while
            // habitRestore goes into the int section further down.
            boolJson.put(AppSettings.habitBackupForCloud, getBoolean(AppSettings.habitBackupForCloud, true));
            boolJson.put(AppSettings.habitBackupForLocal, getBoolean(AppSettings.habitBackupForLocal, true));
            boolJson.put(AppSettings.autoUpdateHotword, getBoolean(AppSettings.autoUpdateHotword, true));
            boolJson.put(AppSettings.tcInputSwitcherStatus, getBoolean(AppSettings.tcInputSwitcherStatus, false));
            boolJson.put(AppSettings.enableQwertyInputCorrection, getBoolean(AppSettings.enableQwertyInputCorrection, true));
            boolJson.put(AppSettings.spaceKeySelectAssociateWord, getBoolean(AppSettings.spaceKeySelectAssociateWord, false));
            boolJson.put(AppSettings.toolSortSelectAll, getBoolean(AppSettings.toolSortSelectAll, false));
            boolJson.put(AppSettings.deleteKeyClearActionHintOn, getBoolean(AppSettings.deleteKeyClearActionHintOn, true));
            boolJson.put(AppSettings.checkSwitchOnClearKeyHint, getBoolean(AppSettings.checkSwitchOnClearKeyHint, true));
            boolJson.put(AppSettings.voiceInputAutoAddPunctuation, getBoolean(AppSettings.voiceInputAutoAddPunctuation, false));
            boolJson.put(AppSettings.switchOnSearchSuggestions, getBoolean(AppSettings.switchOnSearchSuggestions, true));
            boolJson.put(AppSettings.searchboxHasBeenUsed, getBoolean(AppSettings.searchboxHasBeenUsed, false));
            boolJson.put(AppSettings.needShowMoveCursorIden, getBoolean(AppSettings.needShowMoveCursorIden, true));
            // Sections are found by these container names, not by array position, in both
            // settingsSection and restoreSettings.
            containerJson.put("boolean", boolJson);
            settingsArray.put(containerJson);

            JSONObject intJson = new JSONObject();
            JSONObject container1 = new JSONObject();
            // Read raw, without getCloudInputMode's network check, so the stored mode is backed up
            // even while the network is off.
            intJson.put(AppSettings.cloudInput, getIntWithDefault(AppSettings.cloudInput, 1));
            // The offset values come from the "offset" file through getOffsetValue, with 0 as the
            // fallback. restoreSettings sends them back to that file through presetOffsetKeys.
            intJson.put(AppSettings.offset, getOffsetValue(AppSettings.offset, 0));
            intJson.put(AppSettings.landscapeOffset, getOffsetValue(AppSettings.landscapeOffset, 0));
            intJson.put(AppSettings.widthOffset, getOffsetValue(AppSettings.widthOffset, 0));
            intJson.put(AppSettings.landscapeWidthOffset, getOffsetValue(AppSettings.landscapeWidthOffset, 0));
            intJson.put(AppSettings.widthRightOffset, getOffsetValue(AppSettings.widthRightOffset, 0));
            intJson.put(AppSettings.landscapeWidthRightOffset,
                    getOffsetValue(AppSettings.landscapeWidthRightOffset, 0));
            intJson.put(AppSettings.heightMinXOffset, getOffsetValue(AppSettings.heightMinXOffset, 0));
            intJson.put(AppSettings.heightMaxXOffset, getOffsetValue(AppSettings.heightMaxXOffset, 0));
            intJson.put(AppSettings.landscapeHeightMinXOffset,
                    getOffsetValue(AppSettings.landscapeHeightMinXOffset, 0));
            intJson.put(AppSettings.landscapeHeightMaxXOffset,
                    getOffsetValue(AppSettings.landscapeHeightMaxXOffset, 0));
            intJson.put(AppSettings.heightMinYOffset, getOffsetValue(AppSettings.heightMinYOffset, 0));
            intJson.put(AppSettings.heightMaxYOffset, getOffsetValue(AppSettings.heightMaxYOffset, 0));
            intJson.put(AppSettings.landscapeHeightMinYOffset,
                    getOffsetValue(AppSettings.landscapeHeightMinYOffset, 0));
            intJson.put(AppSettings.landscapeHeightMaxYOffset,
                    getOffsetValue(AppSettings.landscapeHeightMaxYOffset, 0));
            intJson.put(AppSettings.leftWidthMinOffset, getOffsetValue(AppSettings.leftWidthMinOffset, 0));
            intJson.put(AppSettings.leftWidthMaxOffset, getOffsetValue(AppSettings.leftWidthMaxOffset, 0));
            intJson.put(AppSettings.landscapeLeftWidthMinOffset,
                    getOffsetValue(AppSettings.landscapeLeftWidthMinOffset, 0));
            intJson.put(AppSettings.landscapeLeftWidthMaxOffset,
                    getOffsetValue(AppSettings.landscapeLeftWidthMaxOffset, 0));
            intJson.put(AppSettings.leftWidthMinYOffset, getOffsetValue(AppSettings.leftWidthMinYOffset, 0));
            intJson.put(AppSettings.leftWidthMaxYOffset, getOffsetValue(AppSettings.leftWidthMaxYOffset, 0));
            intJson.put(AppSettings.landscapeLeftWidthMinYOffset,
                    getOffsetValue(AppSettings.landscapeLeftWidthMinYOffset, 0));
            intJson.put(AppSettings.landscapeLeftWidthMaxYOffset,
                    getOffsetValue(AppSettings.landscapeLeftWidthMaxYOffset, 0));
            intJson.put(AppSettings.rightWidthMinOffset, getOffsetValue(AppSettings.rightWidthMinOffset, 0));
            intJson.put(AppSettings.rightWidthMaxOffset, getOffsetValue(AppSettings.rightWidthMaxOffset, 0));
            intJson.put(AppSettings.landscapeRightWidthMinOffset,
                    getOffsetValue(AppSettings.landscapeRightWidthMinOffset, 0));
            intJson.put(AppSettings.landscapeRightWidthMaxOffset,
                    getOffsetValue(AppSettings.landscapeRightWidthMaxOffset, 0));
            intJson.put(AppSettings.rightWidthMinYOffset, getOffsetValue(AppSettings.rightWidthMinYOffset, 0));
            intJson.put(AppSettings.rightWidthMaxYOffset, getOffsetValue(AppSettings.rightWidthMaxYOffset, 0));
            intJson.put(AppSettings.landscapeRightWidthMinYOffset,
                    getOffsetValue(AppSettings.landscapeRightWidthMinYOffset, 0));
            intJson.put(AppSettings.landscapeRightWidthMaxYOffset,
                    getOffsetValue(AppSettings.landscapeRightWidthMaxYOffset, 0));
            intJson.put(AppSettings.diagonalScalLeftMinXOffset,
                    getOffsetValue(AppSettings.diagonalScalLeftMinXOffset, 0));
            intJson.put(AppSettings.diagonalScalLeftMaxXOffset,
                    getOffsetValue(AppSettings.diagonalScalLeftMaxXOffset, 0));
            intJson.put(AppSettings.landscapeDiagonalScalLeftMinXOffset,
                    getOffsetValue(AppSettings.landscapeDiagonalScalLeftMinXOffset, 0));
            intJson.put(AppSettings.landscapeDiagonalScalLeftMaxXOffset,
                    getOffsetValue(AppSettings.landscapeDiagonalScalLeftMaxXOffset, 0));
            intJson.put(AppSettings.diagonalScalRightMinXOffset,
                    getOffsetValue(AppSettings.diagonalScalRightMinXOffset, 0));
            intJson.put(AppSettings.diagonalScalRightMaxXOffset,
                    getOffsetValue(AppSettings.diagonalScalRightMaxXOffset, 0));
            intJson.put(AppSettings.landscapeDiagonalScalRightMinXOffset,
                    getOffsetValue(AppSettings.landscapeDiagonalScalRightMinXOffset, 0));
            intJson.put(AppSettings.landscapeDiagonalScalRightMaxXOffset,
                    getOffsetValue(AppSettings.landscapeDiagonalScalRightMaxXOffset, 0));
            intJson.put(AppSettings.diagonalScalMinYOffset,
                    getOffsetValue(AppSettings.diagonalScalMinYOffset, 0));
            intJson.put(AppSettings.diagonalScalMaxYOffset,
                    getOffsetValue(AppSettings.diagonalScalMaxYOffset, 0));
            intJson.put(AppSettings.landscapeDiagonalScalMinYOffset,
                    getOffsetValue(AppSettings.landscapeDiagonalScalMinYOffset, 0));
            intJson.put(AppSettings.landscapeDiagonalScalMaxYOffset,
                    getOffsetValue(AppSettings.landscapeDiagonalScalMaxYOffset, 0));
            intJson.put(AppSettings.candidateviewRightButtonRegionWidth,
                    getOffsetValue(AppSettings.candidateviewRightButtonRegionWidth, 0));
            intJson.put(AppSettings.landscapeCandidateviewRightButtonRegionWidth,
                    getOffsetValue(AppSettings.landscapeCandidateviewRightButtonRegionWidth, 0));
            intJson.put(AppSettings.chInputType, getIntWithDefault(AppSettings.chInputType, 1));
            intJson.put(AppSettings.chInputPreviousType, getIntWithDefault(AppSettings.chInputPreviousType, 1));
            intJson.put(AppSettings.enInputType, getIntWithDefault(AppSettings.enInputType, 7));
            intJson.put(AppSettings.enInputPreviousType, getIntWithDefault(AppSettings.enInputPreviousType, 7));
            intJson.put(AppSettings.association_mode, getIntWithDefault(AppSettings.association_mode, 0));
            intJson.put(AppSettings.pinyinFuzzyValue, getIntWithDefault(AppSettings.pinyinFuzzyValue, 0));
            intJson.put(AppSettings.geekModeCandidateWordSize, getIntWithDefault(AppSettings.geekModeCandidateWordSize, defaultCandidateWordSize));
            intJson.put(AppSettings.geekModeKeyboardVolume, getIntWithDefault(AppSettings.geekModeKeyboardVolume, defaultKeyboardVolume));
            intJson.put(AppSettings.geekModeKeyboardVibrate, getIntWithDefault(AppSettings.geekModeKeyboardVibrate, defaultKeyboardVibrate));
            intJson.put(AppSettings.geekModeKeyboardFontSize, getIntWithDefault(AppSettings.geekModeKeyboardFontSize, defaultKeyboardFontSize));
            intJson.put(AppSettings.geekModeNightModeBlackValue, getIntWithDefault(AppSettings.geekModeNightModeBlackValue, defaultNightModeBlackValue));
            intJson.put(AppSettings.geekModeHandwriteLightThemePaintColor,
                    getIntWithDefault(AppSettings.geekModeHandwriteLightThemePaintColor, defaultHandwriteLightPaintColor));
            intJson.put(AppSettings.geekModeHandwriteDeepThemePaintColor,
                    getIntWithDefault(AppSettings.geekModeHandwriteDeepThemePaintColor, defaultHandwriteDeepPaintColor));
            intJson.put(AppSettings.geekModeHandwritePaintCheckness,
                    getIntWithDefault(AppSettings.geekModeHandwritePaintCheckness, defaultHandwritePaintCheckness));
            intJson.put(AppSettings.geekModeHandwritePenUpTime,
                    getIntWithDefault(AppSettings.geekModeHandwritePenUpTime, defaultHandwritePenUpTime));
            intJson.put(AppSettings.geekModeCloudTriggerSpeed,
                    getIntWithDefault(AppSettings.geekModeCloudTriggerSpeed, defaultCloudTriggerSpeed));
            intJson.put(AppSettings.geekModeCloudTriggerPinyinLength,
                    getIntWithDefault(AppSettings.geekModeCloudTriggerPinyinLength, defaultCloudTriggerPinyinLength));
            intJson.put(AppSettings.geekModeQuerySearchCloudTriggerPinyinLength,
                    getIntWithDefault(AppSettings.geekModeQuerySearchCloudTriggerPinyinLength, defaultQuerySearchCloudTriggerPinyinLength));
            intJson.put(AppSettings.geekModeCandidateLightThemeColor,
                    getIntWithDefault(AppSettings.geekModeCandidateLightThemeColor, defaultCandidateLightColor));
            intJson.put(AppSettings.geekModeCandidateDeepThemeColor,
                    getIntWithDefault(AppSettings.geekModeCandidateDeepThemeColor, defaultCandidateDeepColor));
            intJson.put(AppSettings.geekModeKeyAlpha, getIntWithDefault(AppSettings.geekModeKeyAlpha, defaultKeyAlpha));
            intJson.put(AppSettings.geekModeKeyboardBackgroundColor,
                    getIntWithDefault(AppSettings.geekModeKeyboardBackgroundColor, defaultKeyboardBackgroundColor));
            intJson.put(AppSettings.geekModeKeyboardBackgroundMaskColor,
                    getIntWithDefault(AppSettings.geekModeKeyboardBackgroundMaskColor, defaultKeyboardBackgroundMaskColor));
            intJson.put(AppSettings.geekModeStarRotateSpeed, getIntWithDefault(AppSettings.geekModeStarRotateSpeed, defaultStarRotateSpeed));
            intJson.put(AppSettings.geekModeStarMaxNum, getIntWithDefault(AppSettings.geekModeStarMaxNum, defaultStarMaxNum));
            intJson.put(AppSettings.geekModeStarRotateAngle, getIntWithDefault(AppSettings.geekModeStarRotateAngle, defaultStarRotateAngle));
            intJson.put(AppSettings.geekModeEmojiSizeAdjust, getIntWithDefault(AppSettings.geekModeEmojiSizeAdjust, defaultEmojiSizeAdjust));
            intJson.put(AppSettings.voiceInput, getIntWithDefault(AppSettings.voiceInput, 1));
            intJson.put(AppSettings.handWritingMode, getIntWithDefault(AppSettings.handWritingMode, 1));
            intJson.put(AppSettings.habitRestore, getIntWithDefault(AppSettings.habitRestore, 0));
            intJson.put(AppSettings.qwertyInputCorrectionAdjust, getIntWithDefault(AppSettings.qwertyInputCorrectionAdjust, defaultQwertyInputCorrectionAdjust));
            intJson.put(AppSettings.hintForSearchboxHasUpdatedNews, getIntWithDefault(AppSettings.hintForSearchboxHasUpdatedNews, 2));
            container1.put("int", intJson);
            settingsArray.put(container1);

            JSONObject stringJson = new JSONObject();
            JSONObject container2 = new JSONObject();
            stringJson.put(AppSettings.inputLanguage, getString(AppSettings.inputLanguage, ""));
            stringJson.put(AppSettings.selectedLanguages,
                    getString(AppSettings.selectedLanguages, ""));
            stringJson.put(AppSettings.publicStoragePath,
                    getString(AppSettings.publicStoragePath, ""));
            stringJson.put(AppSettings.emojiVersion, getString(AppSettings.emojiVersion, ""));
            container2.put("string", stringJson);
            settingsArray.put(container2);
        } catch (Exception e) {
            // Any failure discards the whole collection; nothing partial is returned.
            return null;
        }
        return settingsArray;
    }

    private static JSONObject settingsSection(JSONArray settingsArray, String section) {
        // Returns the first container whose named section is a JSON object. If there is none, or
        // the array is null, it returns an empty object, so every has check on that section fails
        // and the whole section is skipped on restore.
        if (settingsArray != null) {
            for (int i = 0; i < settingsArray.length(); i++) {
                JSONObject container = settingsArray.optJSONObject(i);
                if (container != null && container.has(section)) {
                    JSONObject values = container.optJSONObject(section);
                    if (values != null) return values;
                }
            }
        }
        return new JSONObject();
    }

    public static boolean restoreSettings(String restoreFolder) {
        // restoreFolder is used as the path of the settings file itself. A null path, a missing
        // file or empty content return false before the finally block is reached, so no caches are
        // cleared in those cases.
        if (restoreFolder == null) return false;
        File backFile = new File(restoreFolder);
        if (!backFile.exists()) return false;
        boolean result = false;
        String settingsJson = FileUtils.readFile(restoreFolder);
        if (settingsJson == null || settingsJson.length() == 0) return result;
        try {
            // The whitelist is rebuilt from the current settings. If collectSettings returns null,
            // every section comes back empty and nothing is written, yet result still ends up
            // true.
            JSONArray knownSettings = collectSettings();
            JSONObject knownBooleans = settingsSection(knownSettings, "boolean");
            JSONObject knownInts = settingsSection(knownSettings, "int");
            JSONObject knownStrings = settingsSection(knownSettings, "string");
            // Content that is not a JSON array makes this constructor throw, which ends in false.
            // So does a non-object element at getJSONObject below.
            JSONArray jsonArray = new JSONArray(settingsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject subJson = jsonArray.getJSONObject(i);
                Iterator<String> keyIterator = subJson.keys();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    if (key.equals("boolean")) {
                        subJson = subJson.getJSONObject(key);
                        Iterator<String> subIterator = subJson.keys();
                        while (subIterator.hasNext()) {
                            String subKey = subIterator.next();
                            // A key absent from the current collection is skipped, so a backup
                            // cannot add keys outside the fixed lists. A value of the wrong JSON
                            // type throws and stops the restore, leaving earlier writes committed.
                            if (!knownBooleans.has(subKey)) continue;
                            putBoolean(subKey, subJson.getBoolean(subKey));
                        }
                    } else if (key.equals("int")) {
                        subJson = subJson.getJSONObject(key);
                        Iterator<String> subIterator = subJson.keys();
                        while (subIterator.hasNext()) {
                            String subKey = subIterator.next();
                            if (!knownInts.has(subKey)) continue;
                            // Offset keys go to the "offset" file, the same place collectSettings
                            // read them from; other ints go to the default file. Neither path
                            // calls the typed setters, so Engine.setFuzzyLevel and the brightness
                            // update do not run on restore.
                            if (presetOffsetKeys.get(subKey) == null) {
                                putInt(subKey, subJson.getInt(subKey));
                            } else {
                                putOffsetValue(subKey, subJson.getInt(subKey));
                            }
                        }
                    } else if (key.equals("string")) {
                        subJson = subJson.getJSONObject(key);
                        Iterator<String> subIterator = subJson.keys();
                        while (subIterator.hasNext()) {
                            String subKey = subIterator.next();
                            if (!knownStrings.has(subKey)) continue;
                            putString(subKey, subJson.getString(subKey));
                        }
                    } else {
                        // A key matching none of the three names ends the scan of that container.
                        // The outer loop then continues with the next element.
                        break;
                    }
                }
            }
            // Reached only when every element parsed and every whitelisted value was written.
            result = true;
        } catch (Exception e) {

        } finally {
            // Runs on success and on failure, so the cached getters reread whatever was
            // committed instead of returning values cached before the restore.
            clearGeekModeCache();
            clearSettingCaches();
        }
        return result;
    }

    public static void putOffsetValue(String key, int value) {
        // Offset values use the private "offset" preferences file with one commit per call. Unlike
        // putInt, this method is not synchronized.
        Context context = ChocolateIME.appContext;
        SharedPreferences fPrefs = context.getSharedPreferences("offset", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getOffsetValue(String key, int def) {
        Context context = ChocolateIME.appContext;
        SharedPreferences fPrefs = context.getSharedPreferences("offset", Context.MODE_PRIVATE);
        return fPrefs.getInt(key, def);
    }

    public static void setEngineeringLairHost(String lairHost) {
        AppSettings.putString(AppSettings.engineeringLairHost, lairHost);
    }

    public static String getEngineeringLairHost() {
        // The stored host applies only while engineering mode is on and the build type is ALPHA or
        // DBG, and falls back to the default base URL when nothing is stored. In any other build,
        // or with the mode off, the default base URL is returned whatever is stored.
        if (isEngineeringModeStatus() && (AppConfig.buildType == AppConfig.BuildType.ALPHA || AppConfig.buildType == AppConfig.BuildType.DBG)) {
            return AppSettings.getString(AppSettings.engineeringLairHost, ShopRequest.getDefaultBaseUrl());
        } else {
            return ShopRequest.getDefaultBaseUrl();
        }
    }

    private static void resetOffsetDefaults() {
        // The six local strings equal the offset, landscapeOffset, widthOffset,
        // landscapeWidthOffset, widthRightOffset and landscapeWidthRightOffset constants. The
        // remaining offset keys in presetOffsetKeys are not touched.
        String PREF_OFFSET = "offset";
        String PREF_LANDSCAPE_OFFSET = "landscape_offset";
        String PREF_WIDTH_OFFSET = "widthoffset";
        String PREF_LANDSCAPE_WIDTH_OFFSET = "landscape_width_offset";
        String PREF_WIDTH_RIGHT_OFFSET = "widthrightoffset";
        String PREF_LANDSCAPE_WIDTH_RIGHT_OFFSET = "landscape_width_right_offset";
        putDefaultOffset(PREF_OFFSET, 0);
        putDefaultOffset(PREF_LANDSCAPE_OFFSET, 0);
        putDefaultOffset(PREF_WIDTH_OFFSET, 0);
        putDefaultOffset(PREF_LANDSCAPE_WIDTH_OFFSET, 0);
        putDefaultOffset(PREF_WIDTH_RIGHT_OFFSET, 0);
        putDefaultOffset(PREF_LANDSCAPE_WIDTH_RIGHT_OFFSET, 0);
    }

    private static void putDefaultOffset(final String key, final int value) {
        // Same write as putOffsetValue, one commit per key, to the "offset" file.
        final Context context = ChocolateIME.appContext;
        final SharedPreferences fPrefs = context.getSharedPreferences("offset", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = fPrefs.edit();

        editor.putInt(key, value);
        editor.commit();
    }

    public static void resetGeekModeDefaults() {
        // Writes most geek-mode keys back to their defaults and ends by nulling the geek-mode
        // caches, so getters read the new values. It does not write geekModeDisplayStatus,
        // geekModeUseStatus, the handwriting keys, candidate word size, volume, vibrate or key
        // alpha; resetToDefaults writes several of those itself. It is public, so it can run alone
        // and leave all other settings as they are.
        putBoolean(geekModeKeyboardFontCn, defaultKeyboardFontCn);
        putBoolean(geekModeKeyboardFontEn, defaultKeyboardFontEn);
        putBoolean(geekModeKeyboardLetterCaptialSetting, defaultLetterCapitalSetting);
        putInt(geekModeNightModeBlackValue, defaultNightModeBlackValue);
        putBoolean(geekModeAsoAndAutoPunctuationDisplay, defaultAsoAndAutoPunctuationDisplay);
        putBoolean(geekModeGeneralRegionChangeFlag, defaultGeneralRegionChangeFlag);
        putBoolean(geekModeCandidateRegionChangeFlag, defaultCandidateRegionChangeFlag);
        putBoolean(geekModeKeyboardRegionChangeFlag, defaultKeyboardRegionChangeFlag);
        putBoolean(geekModeAnimationRegionChangeFlag, defaultAnimationRegionChangeFlag);
        putBoolean(geekModeDisplayStyle, defaultDisplayStyle);
        putInt(geekModeEmojiSizeAdjust, defaultEmojiSizeAdjust);
        putBoolean(geekModeCloudExp, defaultCloudExp);
        // Four keys here use literals instead of constants. false for the emoji word key and true
        // for the association symbol and gif keys match their default constants.
        // doubleRowCandidateDisplay has no default constant, but its getter also falls back to
        // false.
        putBoolean(doubleRowCandidateDisplay, false);
        putBoolean(geekModeDisplayDoubleCandidateFixedMode, defaultDoubleCandidateFixedMode);
        putBoolean(geekModeDisplayEmojiCandidate, defaultDisplayEmojiCandidate);
        putBoolean(geekModeDisplayEmojiWordCandidate, false);
        putBoolean(geekModeShowAssociationSymbol, true);
        putBoolean(geekModeShowGifAssociationCandidate, true);
        putBoolean(geekModeHideLeftVertCandidate, defaultHideLeftVertCandidate);
        putBoolean(geekModeHide0Key, defaultHide0Key);
        putBoolean(geekModeHide26KeyFastSymbol, defaultHide26KeyFastSymbol);
        putBoolean(geekModeHide9KeyFastSymbol, defaultHide9KeyFastSymbol);
        putBoolean(geekModeOpen26KeyPressPrompt, defaultOpen26KeyPressPrompt);
        putBoolean(geekModeYzyjAsClear, defaultYzyjAsClear);

        putInt(geekModeCloudTriggerSpeed, defaultCloudTriggerSpeed);
        putInt(geekModeCloudTriggerPinyinLength, defaultCloudTriggerPinyinLength);
        putInt(geekModeQuerySearchCloudTriggerPinyinLength, defaultQuerySearchCloudTriggerPinyinLength);
        putInt(geekModeKeyboardFontSize, defaultKeyboardFontSize);
        putInt(geekModeStarRotateSpeed, defaultStarRotateSpeed);
        putInt(geekModeStarMaxNum, defaultStarMaxNum);
        putInt(geekModeStarRotateAngle, defaultStarRotateAngle);
        // Comes after the writes, so a cache refilled by a getter during them is cleared as well.
        clearGeekModeCache();
    }

    /**
     * Nulls the caches of the settings outside geek mode, so their getters reread what is stored.
     */
    private static void clearSettingCaches() {
        soundOnCache = null;
        vibrateOnCache = null;
        qwertyInputCorrectionCache = null;
        qwertyInputCorrectionAdjustCache = null;
        spaceKeyAssociateWordCache = null;
        deleteKeyClearHintCache = null;
        clearKeyHintCache = null;
        searchboxUsedCache = null;
        voiceInputAutoPunctuationCache = null;
        searchSuggestionsCache = null;
        searchboxHintCache = null;
        moveCursorIdenCache = null;
        candidateWordSizeCache = null;
        keyboardVolumeCache = null;
        keyboardVibrateCache = null;
        keyAlphaCache = null;
        handwriteRegionChangeFlagCache = null;
        handwriteLightPaintColorCache = null;
        handwriteDeepPaintColorCache = null;
        handwritePenUpTimeCache = null;
        handwritePaintChecknessCache = null;
        handwriteLightDefaultColorCache = null;
        handwriteDeepDefaultColorCache = null;
    }

    /**
     * Drops cached geek-mode values so each getter reads preferences again on its next call. A
     * cache added for a geek-mode key must also be nulled here, or reset and restore leave it
     * holding the old value. The handwriting colour, pen-up time and checkness caches are not in
     * this list; clearSettingCaches nulls them.
     */
    private static void clearGeekModeCache() {
        geekModeDisplayStatusCache = null;
        geekModeUseStatusCache = null;
        letterCapitalSettingCache = null;
        asoAndAutoPunctuationCache = null;
        nightModeBlackValueCache = null;
        generalRegionChangeFlagCache = null;
        candidateRegionChangeFlagCache = null;
        keyboardRegionChangeFlagCache = null;
        displayStyleCache = null;
        emojiSizeAdjustCache = null;
        geekModeCloudExpCache = null;
        doubleRowCandidateDisplayCache = null;
        doubleCandidateFixedModeCache = null;
        emojiCandidateCache = null;
        emojiWordCandidateCache = null;
        associationSymbolCache = null;
        gifAssociationCandidateCache = null;
        hideLeftVertCandidateCache = null;
        hide0KeyCache = null;
        hide26KeyFastSymbolCache = null;
        hide9KeyFastSymbolCache = null;
        open26KeyPressPromptCache = null;
        yzyjAsClearCache = null;

        cloudTriggerSpeedCache = null;
        cloudTriggerPinyinLengthCache = null;
        querySearchCloudTriggerPinyinLengthCache = null;
        keyboardFontSizeCache = null;
        keyboardFontCnCache = null;
        keyboardFontEnCache = null;
        starRotateSpeedCache = null;
        starRotateAngleCache = null;
        starMaxNumCache = null;
        animationRegionChangeFlagCache = null;
    }
}
