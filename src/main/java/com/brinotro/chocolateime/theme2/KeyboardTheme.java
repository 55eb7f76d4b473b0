/*
 * Keeps the active keyboard theme as a large set of public static colours and drawables that
 * keyboard views read directly. create picks a concrete subclass from the current theme name and
 * stores it as the shared instance, and getInstance builds one lazily. A subclass names its style
 * through getThemeResId. loadThemeAttributes reads attributes from that style with bundled
 * fallbacks, resets the remaining statics to defaults and applies the sound style. The helpers
 * turn resource id tables into drawable and state-list arrays through the static resources that
 * each constructor replaces, and the static key-drawable factories return null unless a custom
 * theme is active.
 */
package com.brinotro.chocolateime.theme2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinKeyboardView;
import com.brinotro.chocolateime.account.SoundEffect;
import com.brinotro.chocolateime.sound.SoundManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.OffsetDrawable;
import com.brinotro.octopusime.R;

import java.lang.reflect.Array;

public abstract class KeyboardTheme {

    /** 用于中文输入的自定义字体文件名 */
    public static final String CUSTOM_FONT_ZH_FILE = "custom_font_zh.ttf";
    /** 用于英文输入的自定义字体文件名 */
    public static final String CUSTOM_FONT_EN_FILE = "custom_font_en.ttf";
    /** 自定义字体文件名 */
    public static final String CUSTOM_FONT_FILE = "custom_font.ttf";

    // theme styles
    public static final int STYLE_LEGACY = 0;
    public static final int STYLE_SHARED = 1;

    /**
     * Values for backgroundMode. loadThemeAttributes resets backgroundMode to 0, which is
     * BACKGROUND_MODE_STRETCH, on every load.
     */
    protected static final int BACKGROUND_MODE_STRETCH = 0;
    protected static final int BACKGROUND_MODE_TILE = 1;

    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    public static final int FONT_TYPE_SYSTEM = 0;
    public static final int FONT_TYPE_CUSTOM = 1;

    public static final int FONT_SCOPE_ALL = 0;
    public static final int FONT_SCOPE_ZH = 1;
    public static final int FONT_SCOPE_EN = 2;

    /** 当前中文自定义字体名称 */
    public static String customFontZh;
    /** 当前英文自定义字体名称 */
    public static String customFontEn;
    /**
     * -1 means no index is set. hasCustomKeyFont treats any index of 0 or more as a custom key
     * font even with customFontEn empty, while isCustomFontEnabled ignores this field.
     */
    public static int customFontIndex = -1;
    public static int customFontType;
    public static String customFontPath;
    public static boolean isCustomFontLoaded;

    /**
     * Per-instance context given to the constructor; loadThemeAttributes builds its
     * Resources.Theme from this context's resources.
     */
    protected Context context;
    /**
     * Static, so every instance shares it. Each constructor overwrites it with its own context's
     * resources, and loadDrawables, loadDrawables2D and the fallback lookups in
     * loadThemeAttributes read it. The resources of the most recently constructed theme are
     * therefore the ones used.
     */
    protected static Resources resources;

    /**
     * Written by create and read by getInstance, which calls create when it is still null.
     */
    protected static KeyboardTheme instance;

    // key colors
    public static int backgroundColor;
    /**
     * Read from the style with a bundled fallback, then copied into keyTextColors,
     * keyTextPressedColor and editSelectTextColor during the same load. Those fields follow it
     * unless a later assignment changes them.
     */
    public static int keyTextColor;
    public static int keyTextPressedColor;
    public static int keyTextColorDisabled;
    public static int dimTextColor;
    public static int superscriptActiveColor;
    public static int functionKeyTextColor;
    public static int functionKeyTextColorAlt;
    public static int accentColor;
    public static int keyTextShadowColor;
    public static int keyTextShadowRadius;
    public static int superscriptColor;
    public static int functionKeySuperscriptColor;
    public static int functionKeySuperscriptDisableColor;
    public static int keyPreviewTextColor;
    public static int keyPreviewBackgroundColor;
    public static int keyBorderColor;
    public static int keyDividerColor;
    @Deprecated
    public static int legacyKeyColor;
    public static int customTextColor;

    // keyboard background
    public static int keyboardBackgroundResId;
    /**
     * getKeyBackground returns this only while hasCustomBackground is true. Each load sets this
     * field back to null and the flag back to false.
     */
    public static Drawable customBackground;
    /**
     * Filled from keyboardBackground's padding at load time, when that field holds the portrait
     * drawable. updateKeyboardBackground does not recompute it after switching to landscape.
     */
    public static Rect backgroundPadding;
    /**
     * Starts as the same object as keyboardBackgroundPortrait. updateKeyboardBackground repoints
     * it to the portrait or landscape field, for custom themes only.
     */
    public static Drawable keyboardBackground;
    /**
     * Read from the style at load; updateKeyboardBackground returns to it when isLandscape is
     * false.
     */
    public static Drawable keyboardBackgroundPortrait;
    /**
     * Null when the style leaves this attribute unset, and updateKeyboardBackground would then
     * pass null to the view in landscape.
     */
    public static Drawable keyboardBackgroundLandscape;
    public static Drawable secondaryBackground;
    public static Drawable secondaryBackgroundPortrait;
    public static Drawable secondaryBackgroundLandscape;
    /**
     * All four background offsets return to 0 on every load.
     */
    public static int backgroundOffsetLeft;
    public static int backgroundOffsetTop;
    public static int backgroundOffsetRight;
    public static int backgroundOffsetBottom;

    // candidates
    public static int candidateHighlightColor;
    public static int candidateTextColor;
    public static int candidateSelectedTextColor;
    public static int searchCloudSuggestionTextColor;
    public static int candidateCommentColor;
    public static int candidateDividerColor;
    public static int composingTextColor;
    public static int composingBackgroundColor;
    public static int candidateNormalColor;
    public static Drawable candidateBackground;
    public static Drawable dividerFallback;
    public static Drawable candidateHighlightBackground;
    public static Drawable candidateItemBackgroundDefault;
    /**
     * Assigned the same drawable object as candidateItemBackgroundDefault, so bounds or state set
     * through one field show through the other.
     */
    public static Drawable topBackgroundDrawable;
    public static Drawable candidateDivider;
    public static Drawable candidateLeftArrow;
    public static Drawable candidateRightArrow;
    public static Drawable toolBackgroundDrawable;
    public static Drawable expandButtonBackgroundDefault;
    /**
     * Starts as the same object as expandButtonBackgroundDefault. Reassigning this field leaves
     * the default field pointing at the style's drawable.
     */
    public static Drawable expandButtonBackground;
    public static Drawable candidateExpandIcon;
    public static Drawable candidateCollapseIcon;
    public static Drawable candidateCloseIcon;
    public static Drawable[] candidateIcons;
    public static Drawable composingBackground;
    public static int candidateWordSize;
    public static int candidateWordColor;

    // popups
    public static Drawable popupBackground;
    public static Drawable popupBackgroundAlt;
    public static Drawable popupArrow;
    public static int popupBorderColor;
    public static int popupTextColor;

    // toolbar
    public static StateListDrawable[][] toolbarIcons;
    public static Drawable[] toolbarIconsPressed;
    public static boolean hasToolbarIconTint;
    public static int toolbarIconTintColor;
    public static Drawable toolbarBackground;
    public static Drawable toolbarItemBackground;
    /**
     * Reset to 0 on every load.
     */
    public static int toolbarColorFilter;
    public static Drawable toolbarDivider;
    public static StateListDrawable[][] toolbarItemDrawables;
    public static StateListDrawable[] toolbarButtonDrawables;
    /**
     * Built from a single bundled resource, with 0 for the other two resource arguments. The
     * small-padding variant below is built the same way from its own resource, and both are
     * rebuilt as new objects on each load.
     */
    public static StateListDrawable topContainerItemBackground;
    public static StateListDrawable topContainerItemBackgroundSmallPadding;
    public static Drawable toolbarMoreIcon;
    public static Drawable toolbarBackIcon;
    public static Drawable toolbarSettingsIcon;
    public static Drawable toolbarKeyboardIcon;
    public static int toolbarIconColor;
    public static int toolbarIconColorPressed;

    // keys
    public static Drawable spaceDrawable;
    public static Drawable shiftOffDrawable;
    public static Drawable keyPopupBackground;
    public static Drawable keyLockedBackground;
    public static Drawable keyDisabledBackground;
    public static Drawable functionKeyLockedBackground;
    public static Drawable functionKeyDisabledBackground;
    public static Drawable spaceKeyBackground;
    public static Drawable enterKeyBackground;
    public static Drawable deleteKeyBackground;
    public static Drawable shiftKeyBackground;
    public static Drawable keyPreviewBackground;
    @Deprecated
    public static Drawable legacyKeyBackground;
    @Deprecated
    public static Drawable legacyFunctionKeyBackground;
    public static Drawable keyHintIcon;
    public static Drawable shiftIconOff;
    public static Drawable shiftIconOn;
    public static Drawable shiftIconLocked;
    public static Drawable deleteIcon;
    public static Drawable enterDrawable;
    public static boolean hasKeyIconTint;
    public static int keyIconTintColor;
    public static Drawable spaceIcon;
    public static Drawable switchIcon;
    public static Drawable voiceIcon;
    public static Drawable emojiIcon;
    public static Drawable symbolKeyBackgroundDefault;
    public static Drawable symbolKeyBackground;
    public static Drawable symbolKeyPressedBackgroundDefault;
    public static Drawable symbolKeyPressedBackground;

    // lists
    public static Drawable sortIconDrawable;
    public static Drawable sortListBackground;
    public static Drawable sortListDivider;
    public static Drawable sortListItemBackground;
    public static Drawable listBackground;
    public static Drawable listItemBackground;
    public static Drawable listDivider;

    // settings
    public static Drawable settingsBackground;
    public static Drawable settingsItemBackground;
    public static Drawable settingsDivider;
    public static int settingsTextColor;
    public static int settingsTitleColor;

    // emoji and symbols
    public static Drawable[] emojiTabIcons;
    public static Drawable[] emojiTabIconsSelected;
    public static Drawable[] symbolTabIcons;
    public static Drawable[] symbolTabIconsSelected;
    public static Drawable[] keyboardTabIcons;
    public static Drawable[] keyboardTabIconsSelected;
    public static Drawable emojiBackground;
    public static Drawable emojiTabBackground;
    public static Drawable symbolBackground;
    public static Drawable symbolTabBackground;
    public static int emojiTextColor;
    public static int emojiTabTextColor;
    public static int symbolTextColor;
    public static int symbolTabTextColor;
    public static int symbolDividerColor;
    public static StateListDrawable emojiTabItemBackground;
    public static StateListDrawable symbolTabItemBackground;
    public static ColorStateList emojiTabTextColors;
    public static int emojiPageIndicatorColor;
    public static Drawable emojiDeleteIcon;
    public static Drawable emojiBackIcon;

    // handwriting
    public static int handwritingStrokeColor;
    public static int handwritingStrokeWidth;
    public static int handwritingHintColor;
    public static Drawable handwritingBackground;

    // gif
    public static int gifTextColor;
    public static Drawable gifBackground;
    public static Drawable[][] gifTabIcons;
    public static Drawable gifTabBackground;
    public static Drawable gifDeleteIcon;
    public static Drawable gifEditIcon;
    public static Drawable gifAddIcon;
    public static Drawable gifLoadingIcon;
    public static Drawable gifErrorIcon;
    public static ColorStateList gifTabTextColors;
    public static int[] gifColorList;
    public static int gifPageIndicatorColor;
    public static int gifPageIndicatorColorSelected;
    public static int gifDividerColor;

    // cloud suggestions
    public static Drawable cloudIconTop;
    public static Drawable cloudIconMiddle;
    public static Drawable cloudIconBottom;
    public static Drawable cloudSuggestionUnexpandIcon;
    public static Drawable cloudSuggestionExpandIcon;
    public static ColorStateList cloudTextColors;
    public static Drawable cloudBackground;
    public static Drawable cloudBackgroundPressed;
    public static Drawable cloudIcon;
    public static Drawable cloudIconPressed;
    public static Drawable cloudDivider;
    public static Drawable cloudSuggestionBackground;
    public static int cloudSuggestionTextColorSelected;
    public static int cloudSuggestionTextColor;
    public static int cloudSuggestionBackgroundColor;
    public static int cloudSuggestionDividerColor;
    public static int cloudSuggestionBorderColor;

    // panels
    public static boolean isBuiltInTheme;
    public static int panelTextColor;
    public static Drawable panelBackground;
    public static Drawable panelItemBackground;
    public static Drawable panelDivider;
    public static Drawable panelCloseIcon;
    /**
     * A mutate() result of panelBackground, so tinting or state changes on it do not spread to
     * other drawables from the same resource. It is null when the style has no panel background.
     */
    public static Drawable mutablePanelBackground;

    // menus and editing
    public static Drawable[] menuIcons;
    public static Drawable[] menuIconsPressed;
    public static Drawable[] menuIconsDisabled;
    public static Drawable[] menuIconsSelected;
    public static Drawable[] editIcons;
    public static Drawable[] editIconsPressed;
    public static Drawable[] numberKeyIcons;
    public static Drawable[] numberKeyIconsPressed;
    public static Drawable menuBackground;
    public static Drawable menuItemBackground;
    public static Drawable menuDivider;
    public static Drawable editBackground;
    public static Drawable editItemBackground;
    public static Drawable numberKeyBackground;
    public static Drawable numberPanelBackground;
    public static int menuTextColor;
    public static int menuTextColorSelected;
    public static int menuTextColorDisabled;
    public static Drawable editDivider;
    public static Drawable editCursorIcon;
    public static Drawable editSelectIcon;
    public static int editTextColor;

    // voice
    public static Drawable voicePanelBackground;
    public static Drawable voiceButtonBackground;
    public static Drawable voiceWaveDrawable;

    // tabs
    public static Drawable editLeftIcon;
    public static Drawable editUpIcon;
    public static Drawable editRightIcon;
    public static Drawable editDownIcon;
    public static Drawable editLeftAllIcon;
    public static Drawable editRightAllIcon;
    public static Drawable editArrowBackground;
    public static Drawable editSelectBackground;
    public static ColorStateList tabTextColors;
    public static ColorStateList splitButtonTextColors;

    // scrollbars
    public static Drawable scrollbarDrawable;
    public static Drawable scrollbarTrack;
    public static int scrollbarColor;
    public static Drawable fastScrollThumb;

    // quick reply
    public static Drawable quickReplyBackground;
    public static Drawable quickReplyItemBackground;
    public static Drawable quickReplyDivider;
    public static Drawable quickReplyIcon;
    public static int quickReplyTextColor;

    // clipboard
    public static Drawable clipboardBackground;
    public static int clipboardTextColor;
    public static int clipboardItemTextColor;
    public static Drawable clipboardItemBackground;
    public static Drawable clipboardDivider;
    public static Drawable clipboardDeleteIcon;
    public static Drawable clipboardPinIcon;
    public static Drawable clipboardEmptyIcon;
    public static Drawable clipboardTabIcon;
    public static Drawable clipboardTabIconSelected;

    // legacy styles
    @Deprecated
    public static int legacyKeyTextSize;
    @Deprecated
    public static int legacyLabelTextSize;
    @Deprecated
    public static int legacyCandidateTextSize;
    @Deprecated
    public static int legacyHintTextSize;
    @Deprecated
    public static int legacyPreviewTextSize;
    @Deprecated
    public static int legacySymbolTextSize;
    @Deprecated
    public static int legacyEmojiTextSize;
    @Deprecated
    public static boolean legacyShowKeyBorder;
    @Deprecated
    public static boolean legacyShowKeyShadow;
    @Deprecated
    public static int legacyKeyBorderColor;
    @Deprecated
    public static int legacyKeyShadowColor;
    @Deprecated
    public static Drawable legacyKeyNormal;
    @Deprecated
    public static Drawable legacyKeyPressed;
    @Deprecated
    public static Drawable legacyFunctionKeyNormal;
    @Deprecated
    public static Drawable legacyFunctionKeyPressed;
    @Deprecated
    public static Drawable legacyCandidateBackground;
    @Deprecated
    public static Drawable legacyPopupBackground;
    @Deprecated
    public static int legacyPopupTextColor;
    @Deprecated
    public static int legacyKeyboardToolbarColor;
    @Deprecated
    public static int legacyKeyboardHintColor;

    // hints
    public static Drawable skinPreview;
    public static Drawable hintBubbleBackground;
    public static Drawable hintBubbleArrow;
    public static Drawable hintBubbleCloseIcon;
    public static int hintBubbleTextColor;
    public static int hintBubbleLinkColor;
    public static Drawable redDotIcon;
    /**
     * Reset to 100 on every load.
     */
    public static int keyAlpha;

    public static OffsetDrawable keyOffsetDrawable;
    public static OffsetDrawable keyOffsetDrawableAlt;
    public static OffsetDrawable keyOffsetDrawableSelected;
    public static OffsetDrawable keyOffsetDrawableDisabled;
    public static OffsetDrawable keyOffsetDrawableLocked;

    // key text colours
    public static int keyTextColorBase;
    /**
     * Single-colour list built from keyTextColor, so every state shows the same colour until
     * something replaces it.
     */
    public static ColorStateList keyTextColors;
    public static int accentLabelColor;
    public static int superscriptAlignment;
    public static int keySubLabelColor;
    public static int functionKeySubTextColor;
    public static int functionKeyTextColorOff;
    public static int functionKeyTextPressedColor;
    public static int keyTextShadowPressedColor;
    public static int keyTextShadowColorOn;
    public static int functionKeyShadowColor;
    public static int functionKeyShadowPressedColor;
    public static int keyTextShadowDx;
    public static int keyTextShadowDy;
    public static int functionKeyShadowDx;
    public static int functionKeyShadowDy;
    public static int keyDigitModeSubTextColor;
    public static int functionKeyDigitModeTextColor;
    public static int keyEnglishModeTextColor;
    public static int functionKeyEnglishModeTextColor;
    public static int fontSizeLevel;

    // keyboard icons
    public static Drawable spaceHighlightDrawable;
    public static Drawable spaceAltDrawable;
    public static Drawable spaceHighlightAltDrawable;
    public static StateListDrawable spaceKeyStateDrawable;
    public static Drawable shiftLockedDrawable;
    public static Drawable shiftOnDrawable;
    public static Drawable shiftDisabledIcon;
    public static Drawable shiftLockedDisabledIcon;
    public static Drawable searchDrawable;
    public static Drawable searchAltDrawable;
    public static Drawable smartKeyIcon;
    public static Drawable smartKeyActiveIcon;
    public static Drawable cancelFallback;
    public static Drawable goBackDrawable;
    public static Drawable languageAltDrawable;
    public static Drawable handWritingIcon;
    public static Drawable spaceIndicatorOnDrawable;
    public static Drawable spaceIndicatorOffDrawable;
    public static Drawable backIconDrawable;
    public static Drawable moreIcon;
    public static Drawable deleteIconDrawable;
    public static Drawable delCloseIcon;
    public static Drawable deleteKeyIcon;
    public static Drawable deleteKeyPressedIcon;
    public static Drawable switchEmojiIcon;
    public static Drawable wordSwitchIcon;
    public static StateListDrawable normalKeyDrawable;
    public static Drawable specialKeyBackground;
    public static Drawable keyLightNormalBackground;
    /**
     * Defaults to two entries: the normal key background at index 0 and the pressed one at index
     * 1.
     */
    public static Drawable[] pressedKeyBackgrounds;
    public static Drawable[] functionKeyCandidateDrawables;
    public static Drawable keyboardBgDrawable;
    public static Drawable keyFeedbackBackground;
    public static int keyPreviewLayout;
    public static boolean keyShadowEnabled;
    public static boolean keyPreviewEnabled;
    public static int keyPreviewDelay;
    public static int keyLabelPadding;
    public static int keyBackgroundLeftOffset;
    public static int longPressDefaultTextColor;
    public static int popupHighlightTextColor;
    public static Drawable longPressPopBgUp;
    public static Drawable popupIndicator;
    public static Drawable popupHighlight;

    // candidates
    public static int candidateRecommendedColor;
    public static int floatingCandidateRecommendedColor;
    public static int floatingCandidateNormalColor;
    public static int candidateRightRegionBg;
    public static int candidateRightRegionText;
    public static int vertCandidateTextColor;
    public static int vertCandidateRecommendedColor;
    public static Drawable candidateFeedbackBackground;
    public static Drawable pressedBackground;
    public static Drawable roundSelectedBackground;
    public static Drawable candidateSuggestStrip;
    public static Drawable suggestStripHalfscreenBackground;
    public static Drawable suggestStripDivider;
    public static Drawable suggestStripDividerVertical;
    public static Drawable defaultSuggestionBackground;
    public static Drawable suggestionGrayBackground;
    public static int suggestionMoreColor;
    public static Drawable[] prevPageDrawables;
    public static Drawable[] nextPageDrawables;
    public static Drawable[] collapseArrowIcons;
    public static Drawable[] expandArrowIcons;
    public static Drawable expandArrowDrawable;
    public static Drawable[] webSearchCloudDrawables;
    public static Drawable[] cloudSuggestionExpandDrawables;
    public static Drawable cancelButtonIcon;
    public static Drawable cancelCandidateIcon;
    public static Drawable closeAutoSuggestionsIcon;
    public static Drawable autoPunctuationIcon;
    public static Drawable closeSearchCloudSuggestionsIcon;
    public static Drawable backgroundLogo;
    public static Drawable leftFadingEdge;
    public static Drawable rightFadingEdge;
    public static Drawable fixedRegionBackground;
    public static int fixedRegionIconColor;
    public static int secondMenuSelectedBackgroundColor;
    public static int secondMenuTextColor;
    public static ColorStateList fixedRegionTextColors;
    public static int secondMenuDividerColor;
    public static int secondMenuSelectedTextColor;
    public static Drawable secondMenuBackground;
    public static int disabledTextColor;
    public static int candidateBottomRegionTextColor;
    public static Drawable candidateDeleteIcon;
    public static int cloudSuggestionTextColorMinor1;
    public static int cloudSuggestionTextColorMinor2;
    public static Drawable cloudSceneWordIcon;
    public static Drawable cloudIconMinor;
    public static Drawable cloudIconPresetFormatted;
    public static Drawable contactNameIcon;
    public static Drawable contactInfoIcon;
    public static Drawable currencyIcon;
    public static Drawable customWordIcon;
    public static Drawable sceneLocationIcon;
    public static Drawable sceneLocationPendingIcon;
    public static Drawable englishSymbolIcon;
    public static Drawable[] logoDrawables;

    // popups and panels
    public static Drawable listPopupBackground;
    public static Drawable hintPopupBackground;
    public static Drawable menuPopupBackground;
    public static Drawable inputTypePopupBackground;
    public static Drawable inputSwitcherPopupBackground;
    public static Drawable popupLeftTopDrawable;
    public static Drawable secondaryLeftTopPopupStyle;
    public static Drawable darkLeftTopPopupStyle;
    public static Drawable pinyinPopupStyle;
    public static Drawable pinyinLeftRightPopupStyle;
    public static Drawable yzyjPopupStyle;
    public static Drawable yzyjLeftRightPopupStyle;
    public static Drawable voiceModeListBackground;
    public static StateListDrawable pinyin9KeyIcon;
    public static StateListDrawable pinyin26KeyIcon;
    public static StateListDrawable english9KeyIcon;
    public static StateListDrawable english26KeyIcon;
    public static StateListDrawable handwritingIcon;
    public static StateListDrawable strokeIcon;
    public static ColorStateList inputTypeSwitcherTextColor;
    public static Drawable inputTypePopupBg;
    public static Drawable inputTypeIconBackground;
    public static Drawable dialogBgDrawable;
    public static Drawable customDialogBg;
    public static Drawable dialogLogoDrawable;
    public static int dialogMessageColor;
    public static ColorStateList dialogTextColors;
    public static int[] textColors;
    public static int dialogLineColor;
    public static int dialogTextColor;
    public static int dialogTabTextNormal;
    public static int dialogTitleColor;
    public static int switchDrawableRes;
    public static Drawable checkedDotDrawable;
    public static Drawable listSelector;
    public static Drawable addCustomWordBg;
    public static Drawable floatBackground;
    public static Drawable titleBackground;
    public static Drawable[][] categoryIconDrawables;
    public static StateListDrawable[] toggleIcons;
    public static Drawable leftButtonIcon;
    public static Drawable defaultBackground;
    public static int textColor;
    public static Drawable[] settingItemBackgrounds;
    public static Drawable[] secondarySettingBackgrounds;
    public static Drawable iconContainerBackground;
    public static Drawable[] themeIcon;
    public static Drawable privatePhraseIcon;
    public static Drawable adjustKeyboardIcon;
    public static Drawable moreSettingsIcon;
    public static Drawable searchIcon;
    public static Drawable[] pointsSystemSettingIcons;
    public static Drawable[] sceneSensitiveSwitchDrawables;
    public static Drawable[] tcSwitcherIcon;
    public static Drawable[] soundIcons;
    public static Drawable[] keySoundDialogDrawables;
    public static Drawable[] vibrateDrawables;
    public static Drawable[] nightModeIcon;
    public static int actionbarTitleColor;
    public static int actionbarAccentColor;

    // location
    public static Drawable buttonDrawable;
    public static Drawable inputBackground;
    public static Drawable logoDrawable;
    public static Drawable failedLogoDrawable;
    public static int failedTextColor;
    public static int locationTextColor;
    public static int buttonTextColor;
    public static int locationDefaultButtonColorAlt;

    // voice and handwriting
    public static int handwritingVoiceInputRes;
    public static Drawable handwritingPanelBackground;
    public static Drawable voicePopWorkingBg;
    public static Drawable idleOverlay;
    public static Drawable idleIcon;
    public static Drawable volumeFrameStart;
    public static Drawable volumeFrameMiddle;
    public static Drawable volumeFrameEnd;
    public static Drawable volumeFrameLast;
    public static Drawable voicePopupBackground;
    public static Drawable voiceModeArrow;
    public static Drawable voiceModeBackground;
    public static int voiceModeTextColor;
    public static int voiceModeSelectedColor;
    public static int voiceModeItemColor;
    public static int voicePopupTextColor;
    public static int voiceButtonTextColor;
    public static Drawable voicePopupBg;

    // misc
    public static int colorBrightness;
    public static int inactiveTextColor;
    public static int gridDividerColor;
    public static int dividerColor;
    public static int labelColor;
    public static boolean useDefaultFont;
    public static boolean useCustomFont;
    public static boolean isSilverBackground;
    public static boolean isFlagged;
    public static String currentSoundPath;
    public static ColorStateList editSelectTextColor;
    public static ColorStateList editActionTextColor;
    public static Drawable emojiSelectorBackground;
    public static Drawable candidateBackgroundDrawable;
    public static Drawable candidateBackgroundWithSuggestions;
    public static Drawable suggestionBackgroundOrNone;
    public static Drawable secondMenuBackgroundDrawable;
    public static Drawable toolsBackgroundDrawable;
    public static Drawable secondMenuItemBackground;
    public static int candidateBottomRegionBg;
    public static int candidateBottomRegionPressed;
    public static Drawable suggestionDividerDrawable;
    public static int dividerBetweenSuggestionAndRight;
    public static boolean showDividerBetweenSuggestionAndRight;
    public static boolean spaceAsFunctionKey;
    /**
     * This field and backgroundMode below both return to 0 on every load; backgroundMode takes the
     * BACKGROUND_MODE_ values.
     */
    public static int backgroundStyle;
    public static int backgroundMode;
    public static int brightnessOffset;
    public static int themeMode;

    // set by one theme loader only
    public static Drawable addPromptIcon;
    public static int addTextColor;
    /**
     * loadThemeAttributes touches neither this field nor animationBgLayers. Values set for one
     * theme stay until another assignment replaces them.
     */
    public static int[] animationBgElementTypes;
    /**
     * Each layer is a DrawableList, which holds frames plus one duration.
     */
    public static DrawableList[] animationBgLayers;
    public static Drawable backgroundDrawable;
    public static int backgroundMaskColor;
    public static boolean candidateBackgroundForKeys;
    public static Drawable candidateDeletePressedIcon;
    public static int candidateTextPressedColor;
    public static int clearButtonTextColor;
    public static Drawable cloudPopupBgAlt;
    public static Drawable cloudPopupContentBg;
    public static Drawable cloudPopupTopBg;
    public static int cloudWordIndicatorColor;
    public static int cloudWordTextFocusColor;
    public static int cloudHighlightColor;
    public static boolean darkTheme;
    public static int defaultFlaggedValue;
    public static Drawable defaultKeyBackground;
    public static Drawable defaultKeyForeground;
    public static Drawable dropDownFocused;
    public static Drawable dropDownNormal;
    public static Drawable dropUpFocused;
    public static Drawable dropUpNormal;
    public static Drawable editTextPopupBg;
    public static int floatDoubleCandidateBgType;
    public static Drawable functionKeyBackground;
    public static Drawable functionKeyForeground;
    public static int functionKeyHintColor;
    public static int functionKeyPressedHintColor;
    public static boolean hasBackgroundMask;
    public static boolean hideBottomAreaInFullscreen;
    public static int highlightTextColor;
    public static int hintTextColor;
    public static int horizonCandidateHighlightTextColor;
    public static int horizonCandidateTextColor;
    public static int inputTypeLabelColor;
    public static boolean isInitialized;
    public static int keyBackgroundBottomOffset;
    public static int keyBackgroundRightOffset;
    public static int keyPressedTintDark;
    public static int keyPressedTintLight;
    public static int keyShadowAlpha;
    public static Drawable keyShadowDrawable;
    public static Drawable keyShadowDrawableAlt;
    public static int keyShadowOffsetOther;
    public static int keyWidthCorrection;
    public static int keyboardSoundTint;
    public static Drawable languageDrawable;
    public static int listTextColor;
    public static Drawable marketIcon;
    /**
     * Two entries that hold the same drawable object.
     */
    public static Drawable[] musicIcon;
    public static Drawable normalKeyBackground;
    public static int normalTextColor;
    public static int pagingCandidateHighlightTextColor;
    public static int pagingCandidateSelectedTextColor;
    public static int pagingCandidateTextColor;
    public static int panelBackgroundColor;
    public static StateListDrawable privateWordDeleteState;
    public static Drawable rightButtonPressedIcon;
    public static Drawable rotatingRing;
    public static Drawable secondMenuSpecialItemBackground;
    public static int selectedTextColor;
    public static Drawable settingBgDrawable;
    /**
     * Holds a drawable resource id, not a Drawable. Each load sets it to the bundled function key
     * background id.
     */
    public static int shiftKeyDrawable;
    public static Drawable shiftOffAltDrawable;
    public static Drawable shiftOnAltDrawable;
    public static boolean spaceKeyStyleLocked;
    public static Drawable specialArrowIcon;
    public static Drawable suggestionBottomButtonDrawable;
    public static Drawable suggestionBottomButtonDrawableAlt;
    public static int tabTextColor;
    public static int themeSoundMode;
    public static int toggleActiveColor;
    public static int toggleInactiveColor;
    public static int toggleSelectedColor;
    public static int topContainerStyle;
    /**
     * Recomputed on every load from the subclass type: false for one built-in theme class and true
     * for all others.
     */
    public static boolean useDefaultTheme;
    public static Drawable voiceControlButtonDefaultBg;
    public static Drawable wordSwitchIconDrawable;

    // theme
    protected static int[] themeColorIds;
    /**
     * Set to null on every load, as is themeColorIds.
     */
    public static DrawableList[] themeDrawableLists;

    /**
     * Selects getKeyBackground's branch: true returns customBackground, and false inflates
     * keyboardBackgroundResId. Each load resets it to false before backgroundDrawable is computed.
     */
    public static boolean hasCustomBackground = false;

    /**
     * Reset to false on every load.
     */
    public static boolean isFirstTheme = false;

    /**
     * Reset to 0 on every load.
     */
    public static int themeVersion = 0;

    /**
     * Set to false as the final statement of loadThemeAttributes, after every other field there
     * has been assigned.
     */
    public static boolean isThemeUpdating = false;

    /**
     * 是否启用了自定义字体
     * @return true,如果启用了自定义字体；false,否则。
     */
    public static boolean isCustomFontEnabled() {
        // Checks only the Chinese font name. A custom theme with just an English font or a font
        // index gives false here but true from hasCustomKeyFont.
        return ThemeManager.isCustomTheme() && !TextUtils.isEmpty(customFontZh);
    }

    /**
     * 返回按键输入是否启用了自定义字体
     *
     * @return 是否启用了自定义字体
     */
    public static boolean hasCustomKeyFont() {
        // True for a custom theme with an English font name or a font index of 0 or more. For
        // example, an empty customFontEn with customFontIndex 0 gives true, while the default -1
        // with no name gives false.
        return ThemeManager.isCustomTheme()
            && (!TextUtils.isEmpty(customFontEn) || customFontIndex >= 0);
    }

    /**
     * Overwrites the shared static resources on every construction, so building a later theme
     * changes what the helpers of an earlier instance read.
     */
    protected KeyboardTheme(Context context) {
        this.context = context;
        resources = this.context.getResources();
    }

    /**
     * Turns the keyboard sound flag off, then applies the music sound theme when the music
     * keyboard setting is on and the default sound theme otherwise. loadThemeAttributes calls it
     * for every style except the two custom theme styles.
     */
    protected void applyKeyboardStyle()
    {

        AppSettings.setKeyboardSoundEnabled(false);
        if (AppSettings.isMusicKeyboard())
        {
            SoundManager.getMusicTheme().apply();
        } else
        {
            SoundManager.getDefaultTheme().apply();
        }
    }

    /**
     * Reverse of applyKeyboardStyle: it turns the sound flag on and applies the system sound
     * effect.
     */
    protected void applyCandidateStyle()
    {
        AppSettings.setKeyboardSoundEnabled(true);
        SoundEffect.getSystemEffect().apply();
    }

    /**
     * Resets the shared statics for this theme in two passes. The first reads attributes from
     * getThemeResId's style, each with a bundled fallback. The second assigns fixed defaults taken
     * from those values and from bundled resources. Fields that copy earlier ones, such as the
     * many colours taken from candidateNormalColor, depend on this order.
     */
    protected void loadThemeAttributes(boolean isCustomTheme) {
        // Uses a fresh empty theme rather than the context's own, so attribute values come only
        // from the style applied on the next line.
        Resources.Theme theme = this.context.getResources().newTheme();
        theme.applyStyle(getThemeResId(), false);
        // The integer indices below are positions in the GenericAttrs styleable. getDrawable gives
        // null when the style leaves an entry unset, and getColor then returns its second
        // argument.
        TypedArray a = theme.obtainStyledAttributes(R.styleable.GenericAttrs);

        deleteIcon = a.getDrawable(6);
        enterDrawable = a.getDrawable(7);
        spaceDrawable = a.getDrawable(8);
        shiftOffDrawable = a.getDrawable(9);
        // Chained assignment: keyboardBackground starts as the portrait object itself, so the
        // portrait background is in effect until updateKeyboardBackground runs.
        keyboardBackground = keyboardBackgroundPortrait = a.getDrawable(0);
        // Same pattern for the secondary background.
        secondaryBackground = secondaryBackgroundPortrait = a.getDrawable(4);
        keyboardBackgroundLandscape = a.getDrawable(1);
        secondaryBackgroundLandscape = a.getDrawable(5);

        // getResourceId falls back to the bundled default id; getKeyBackground later inflates
        // whatever id is stored here.
        keyboardBackgroundResId = a.getResourceId(2, R.drawable.keyboard_background_def);
        // Both fields receive one drawable object.
        topBackgroundDrawable = candidateItemBackgroundDefault = a.getDrawable(15);
        dividerFallback = a.getDrawable(24);
        // The bundled fallback colours are looked up through the shared static resources.
        keyTextColor = a.getColor(10,
            resources.getColor(R.color.key_text_color_for_silver_background));
        superscriptActiveColor = a.getColor(12,
            resources
                .getColor(R.color.key_text_color_switch_on_for_silver_background));
        dimTextColor = a.getColor(13,
            resources
                .getColor(R.color.key_text_color_switch_off_for_silver_background));
        // Both function key text colours start from the same value.
        functionKeyTextColorAlt = functionKeyTextColor = a.getColor(11, resources.getColor(R.color.function_key_text_color));
        // candidateNormalColor is read once here and copied below into menuTextColor,
        // candidateWordColor, several list and tab text colours and more. It must be assigned
        // before those lines.
        candidateTextColor = KeyboardTheme.candidateNormalColor = a.getColor(17,
            resources.getColor(R.color.candidate_normal));
        superscriptColor = a.getColor(22,
            resources
                .getColor(R.color.key_text_superscript_color_for_silver_background));
        accentColor = a.getColor(14,
            resources
                .getColor(R.color.key_text_color_switch_on_for_silver_background));
        // This colour also becomes disabledTextColor further down.
        functionKeySuperscriptDisableColor = a.getColor(23,
            resources
                .getColor(R.color.function_key_text_color_superscript_disable_color));
        searchCloudSuggestionTextColor = a.getColor(18,
            resources.getColor(R.color.search_cloud_suggestion_text_color));
        customTextColor = a.getColor(16, resources
            .getColor(R.color.key_text_color_switch_on_for_silver_background));
        // The default and current expand button backgrounds share one object, as do the two symbol
        // key pairs below.
        expandButtonBackground = expandButtonBackgroundDefault = a.getDrawable(19);
        panelBackground = a.getDrawable(33);
        symbolKeyBackground = symbolKeyBackgroundDefault = a.getDrawable(20);
        symbolKeyPressedBackground = symbolKeyPressedBackgroundDefault = a.getDrawable(21);
        editLeftIcon = a.getDrawable(25);
        editUpIcon = a.getDrawable(26);
        editRightIcon = a.getDrawable(27);
        editDownIcon = a.getDrawable(28);
        editLeftAllIcon = a.getDrawable(29);
        //分栏按钮背景
        editRightAllIcon = a.getDrawable(30);
        //分栏按钮Icon
        editArrowBackground = a.getDrawable(32);
        //分栏按钮选中背景
        editSelectBackground = a.getDrawable(31);
        // Recycles the typed array after its last read; no read from it may follow this line.
        a.recycle();
        // This drawable is reused as addPromptIcon near the end of the load.
        gifAddIcon = resources.getDrawable(R.drawable.gif_add);

        // The Rect is allocated once and reused across loads. When the theme has no keyboard
        // background, getPadding is skipped and the Rect stays empty.
        if (backgroundPadding == null) {
            backgroundPadding = new Rect();
        }
        backgroundPadding.setEmpty();
        if (keyboardBackground != null) {
            keyboardBackground.getPadding(backgroundPadding);
        }
        toolBackgroundDrawable = resources.getDrawable(R.drawable.candidate_right_region_background_default);

        backgroundOffsetLeft = 0;
        backgroundOffsetBottom = 0;
        backgroundOffsetRight = 0;
        backgroundOffsetTop = 0;

        cloudSuggestionTextColorSelected = resources.getColor(R.color.cloud_suggestion_text_color_selected);
        // Clears per-theme extras so that a previous theme's custom background, colour ids,
        // drawable lists and background colour are not kept.
        customBackground = null;
        themeColorIds = null;
        themeDrawableLists = null;
        backgroundColor = 0;

        cloudSuggestionExpandIcon = resources.getDrawable(R.drawable.ic_cloud_suggestion_expand);
        cloudSuggestionUnexpandIcon = resources.getDrawable(R.drawable.ic_cloud_suggestion_unexpand);
        // These three fields copy the candidate colour read from the style above.
        menuTextColor = editTextColor = clipboardItemTextColor = KeyboardTheme.candidateNormalColor;
        toolbarColorFilter = 0;
        popupBorderColor = -2002081110;
        topContainerItemBackground = UiUtils.createStateListDrawableFromRes(
            ChocolateIME.appContext, R.drawable.ic_topcontainer_item_bg_def, 0, 0);
        topContainerItemBackgroundSmallPadding = UiUtils.createStateListDrawableFromRes(
            ChocolateIME.appContext,
            R.drawable.ic_topcontainer_item_bg_def_small_padding, 0, 0);

        sortIconDrawable = resources.getDrawable(R.drawable.sort_list_right_icon_def);

        // A ThemeLoader instance gives false and any other subclass gives true; usesImageIcons
        // returns the negation.
        isBuiltInTheme = this instanceof ThemeLoader ? false : true;
        // mutate() is called only when panelBackground is not null.
        mutablePanelBackground = panelBackground != null ? panelBackground.mutate() : null;

        // The sound style is skipped for the two custom theme styles. A subclass whose
        // getThemeResId returns R.style.custom_dark_theme leaves the sound settings as they were.
        int themeResId = this.getThemeResId();
        if (themeResId != R.style.custom_theme
            && themeResId != R.style.custom_dark_theme) {
            this.applyKeyboardStyle();
        }

        keyAlpha = 100;
        // Re-read from the settings on every load, so a changed setting takes effect at the next
        // theme load.
        candidateWordSize = AppSettings.getCandidateWordSize();
        candidateWordColor = KeyboardTheme.candidateNormalColor;
        // Cleared before backgroundDrawable is computed near the end, so that value comes from
        // keyboardBackgroundResId.
        hasCustomBackground = false;
        themeVersion = 0;

        // Values every theme gets before its own loader runs: the default theme's look, from the
        // colours read above and the bundled resources. A loader that sets one of them overrides
        // it, and one that doesn't never keeps the previous theme's value.
        keyTextColors = ColorStateList.valueOf(keyTextColor);
        // Pressed text colours start equal to the normal ones. Without a theme-specific value, a
        // pressed key keeps its text colour.
        keyTextPressedColor = keyTextColor;
        functionKeyTextPressedColor = functionKeyTextColor;
        // Both pressed shadow colours come from one bundled colour resource.
        keyTextShadowPressedColor = functionKeyShadowPressedColor =
            resources.getColor(R.color.key_text_offset_shadow_color_ics_new);
        // Copies the disable colour that was read from the style above.
        disabledTextColor = functionKeySuperscriptDisableColor;
        functionKeyShadowDx = 0;
        functionKeyShadowDy = 0;
        // The toggle and hint colours reuse the key colours read from the style; for example,
        // toggleActiveColor equals accentColor.
        accentLabelColor = toggleActiveColor = accentColor;
        toggleInactiveColor = dimTextColor;
        toggleSelectedColor = superscriptActiveColor;
        hintTextColor = functionKeyHintColor = functionKeyPressedHintColor = superscriptColor;
        fontSizeLevel = 0;
        superscriptAlignment = 0;
        backgroundMode = 0;
        backgroundStyle = 0;
        themeMode = 0;
        isFlagged = false;
        defaultFlaggedValue = 20;
        isSilverBackground = true;
        darkTheme = false;
        spaceAsFunctionKey = false;
        spaceKeyStyleLocked = false;
        // False only for one built-in theme subclass checked by type; every other subclass sets it
        // to true.
        useDefaultTheme = !(this instanceof GoogleTheme);
        // The keys' drawables for the keyboard view: no foreground, the default key backgrounds,
        // and the shift key's background as a resource id.
        defaultKeyForeground = functionKeyForeground = null;
        // Chained assignment: defaultKeyBackground and normalKeyBackground hold one object, and on
        // the next line functionKeyBackground and spaceKeyBackground hold another.
        defaultKeyBackground = normalKeyBackground = resources.getDrawable(R.drawable.btn_keyboard_qwerty_key_normal_miui);
        functionKeyBackground = spaceKeyBackground = resources.getDrawable(R.drawable.btn_keyboard_functional_key_miui);
        shiftKeyDrawable = R.drawable.btn_keyboard_functional_key_miui;
        // Two entries, normal then pressed. Neither id is 0, so loadDrawables yields no null here.
        pressedKeyBackgrounds = loadDrawables(new int[] {R.drawable.btn_keyboard_qwerty_key_normal_miui,
            R.drawable.btn_keyboard_qwerty_key_pressed_miui});
        // Reuses the shift drawable read from the style, so it is null when the style leaves that
        // attribute unset.
        shiftOffAltDrawable = shiftOffDrawable;
        shiftOnAltDrawable = resources.getDrawable(R.drawable.sym_keyboard_shift_locked_on);
        languageDrawable = resources.getDrawable(R.drawable.keyboard_symbol_unlocked);
        // Two separate getDrawable calls on one resource give two drawable objects, so bounds or
        // state set on one candidate background do not affect the other.
        candidateBackgroundDrawable = resources.getDrawable(R.drawable.candidate_view_background);
        candidateBackgroundWithSuggestions = resources.getDrawable(R.drawable.candidate_view_background);
        rightButtonPressedIcon = specialArrowIcon = resources.getDrawable(R.drawable.ic_suggest_strip_scroll_right_arrow);
        wordSwitchIconDrawable = resources.getDrawable(R.drawable.ic_suggest_hide_in_page);
        secondMenuBackground = resources.getDrawable(R.drawable.ic_second_menu_region_background);
        // Two separate ColorDrawable objects of the same colour, for the same reason.
        secondMenuBackgroundDrawable = new ColorDrawable(resources.getColor(R.color.candidate_right_region));
        toolsBackgroundDrawable = new ColorDrawable(resources.getColor(R.color.candidate_right_region));
        secondMenuItemBackground = resources.getDrawable(R.drawable.ic_fixed_region_background);
        secondMenuSpecialItemBackground = resources.getDrawable(R.drawable.ic_fixed_region_background_pressed);
        secondMenuSelectedBackgroundColor = 0xFF8291B0;
        // These six text colours all copy candidateNormalColor.
        secondMenuTextColor = clearButtonTextColor = listTextColor = normalTextColor = tabTextColor =
            inputTypeLabelColor = candidateNormalColor;
        addTextColor = highlightTextColor = selectedTextColor = accentColor;
        panelBackgroundColor = voiceModeItemColor = resources.getColor(R.color.candidate_right_region);
        popupBackground = resources.getDrawable(R.drawable.custom_popupwindow_bg);
        emojiSelectorBackground = resources.getDrawable(R.drawable.custom_popupwindow_bg);
        inputTypePopupBackground = resources.getDrawable(R.drawable.input_switcher_popupwindow_bg);
        inputTypeIconBackground = null;
        isFirstTheme = false;
        iconContainerBackground = resources.getDrawable(R.drawable.def_common_setting_background);
        dialogTextColor = dialogTitleColor = resources.getColor(R.color.dialog_message);
        dialogLineColor = 0x88AAAAAA;
        dividerColor = Color.LTGRAY;
        editSelectTextColor = ColorStateList.valueOf(keyTextColor);
        voiceButtonTextColor = voicePopupTextColor = 0xFFEFEFEF;
        rotatingRing = resources.getDrawable(R.drawable.voice_pop_working_bg);
        // hasCustomBackground was set to false above, so this inflates a new drawable from
        // keyboardBackgroundResId.
        backgroundDrawable = getKeyBackground();
        addPromptIcon = gifAddIcon;
        marketIcon = resources.getDrawable(R.drawable.ic_emotion_top_emotion);
        // The settings panel's music item shows state 4, which takes the second picture.
        Drawable music = resources.getDrawable(R.drawable.ic_top_container_keyboard_music);
        musicIcon = new Drawable[] {music, music};

        isThemeUpdating = false;
    }

    /**
     * Matches the current theme name against three fixed built-in names, each with its own
     * subclass factory. Any other name, including null, goes to ThemeLoader. The result replaces
     * the shared instance, and callers holding the previous object keep it.
     */
    public static KeyboardTheme create(Context context, boolean isLandscape) {
        String themeName = ThemeManager.currentThemeName();
        if ("built_in_octopus".equals(themeName))
        {
            instance = DefaultTheme.getInstance(context, isLandscape);
        }
        else if ("built_in_sogou".equals(themeName))
        {
            instance = SogouTheme.obtainInstance(context, isLandscape);
        }
        else if ("built_in_google".equals(themeName))
        {
            instance = GoogleTheme.getInstance(context, isLandscape);
        } else
        {
            instance = ThemeLoader.getInstance(context, isLandscape);
        }
        return instance;
    }

    /**
     * Creates the instance only when none exists, using the application context and portrait
     * orientation. After that it returns the stored instance even if the theme name has changed,
     * since only create switches it.
     */
    public static KeyboardTheme getInstance() {
        if (instance == null) {
            create(ChocolateIME.appContext, false);
        }
        return instance;
    }

    /**
     * Wraps the context with the style id that ThemeManager reports, so views inflated through it
     * resolve theme attributes against that style.
     */
    public final static ContextThemeWrapper createThemedContext(Context context) {
        return new ContextThemeWrapper(context, ThemeManager.themeStyleId());
    }

    /**
     * Inflater bound to the themed context, for layouts whose attributes come from the current
     * theme.
     */
    public final static LayoutInflater createInflater(Context context) {
        return LayoutInflater.from(createThemedContext(context));
    }

    /**
     * Only custom themes switch backgrounds; for any other theme the view is left untouched.
     */
    public static void updateKeyboardBackground(boolean isLandscape, LatinKeyboardView keyboardView) {
        if (ThemeManager.isCustomTheme()) {
            // The primary and secondary backgrounds both follow the same orientation, and the view
            // receives them together on the next line.
            keyboardBackground = isLandscape ? keyboardBackgroundLandscape : keyboardBackgroundPortrait;
            secondaryBackground = isLandscape ? secondaryBackgroundLandscape : secondaryBackgroundPortrait;
            keyboardView.setKeyboardBackgrounds(keyboardBackground, secondaryBackground);
        }
    }

    /**
     * Style resource read by loadThemeAttributes. The two custom theme styles also skip the sound
     * style there.
     */
    protected abstract int getThemeResId();

    /**
     * Builds one state list per id pair, passing the selected id for both of the last two state
     * arguments. Rows may differ in length from each other but must match their counterpart. Outer
     * lengths 2 and 3 throw at once, and rows of 3 and 2 at index 1 throw with x = 1.
     */
    protected final StateListDrawable[][] createStateDrawables2D(int [][] normalIds, int [][] selectedIds) {
        if (normalIds.length != selectedIds.length) {
            throw new RuntimeException("normalIds.length != selectedIds.length");
        }
        StateListDrawable [][] ret = new StateListDrawable[normalIds.length][];
        for (int i=0; i<normalIds.length; i++) {
            if (normalIds[i].length != selectedIds[i].length) {
                throw new RuntimeException("normalIds[x].length != selectedIds[x].length, x = " + i);
            }
            ret[i] = new StateListDrawable[normalIds[i].length];
            for (int j=0; j<normalIds[i].length; j++) {
                // The selected id fills both the second and third state slots, so those two states
                // show the same image.
                ret[i][j] = UiUtils.createStateListDrawableFromRes(
                    ChocolateIME.appContext, normalIds[i][j], selectedIds[i][j], selectedIds[i][j]);

            }
        }

        return ret;
    }

    /**
     * One-dimensional form of createStateDrawables2D, with the same length check and the same
     * selected id passed twice.
     */
    protected final StateListDrawable[] createStateDrawables(int [] normalIds, int [] selectedIds) {
        if (normalIds.length != selectedIds.length) {
            throw new RuntimeException("normalIds.length != selectedIds.length");
        }
        StateListDrawable [] ret = new StateListDrawable[normalIds.length];
        for (int i=0; i<normalIds.length; i++) {
            ret[i] = UiUtils.createStateListDrawableFromRes(
                ChocolateIME.appContext, normalIds[i], selectedIds[i], selectedIds[i]);
        }
        return ret;
    }

    /**
     * A 0 id gives a null entry with no lookup; for example, {id, 0} yields {drawable, null}.
     */
    protected final Drawable[] loadDrawables(int [] resIds) {
        Drawable [] ret = new Drawable[resIds.length];
        for (int i=0; i<resIds.length; i++) {
            ret[i] = (resIds[i] == 0 ? null : resources.getDrawable(resIds[i]));
        }
        return ret;
    }

    /**
     * Allocates a rectangular array sized by row 0, so no later row may be longer than row 0, and
     * an empty outer array throws at resIds[0]. A shorter row leaves its trailing entries null,
     * and 0 ids give null as in loadDrawables.
     */
    protected final Drawable[][] loadDrawables2D(int [][] resIds) {
        // Array.newInstance with two lengths returns a fully allocated
        // Drawable[resIds.length][resIds[0].length] filled with nulls.
        Drawable[][] ret = (Drawable [][])Array.newInstance(Drawable.class, new int [] {resIds.length, resIds[0].length});
        for (int i=0; i<resIds.length; i++) {
            for (int j=0; j<resIds[i].length; j++) {
                ret[i][j] = (resIds[i][j] == 0 ? null : resources.getDrawable(resIds[i][j]));
            }
        }
        return ret;
    }

    /**
     * Whether the theme draws its key icons from image files (a downloaded theme) rather than
     * from the icon font.
     */
    public static boolean usesImageIcons() {
        // Follows the most recent load: true after loadThemeAttributes ran on a ThemeLoader, false
        // after it ran on any other subclass, and true before any load because the flag starts
        // false.
        return !isBuiltInTheme;
    }

	/**
	 * 返回键盘的背景，它可能是用户设置的一张图片，或者是键盘主题的背景。
	 **/
    public static Drawable getKeyBackground() {
		// Without a custom background this inflates a new drawable from keyboardBackgroundResId on
		// each call. With hasCustomBackground set it returns customBackground as it is.
		return hasCustomBackground ? customBackground : ChocolateIME.appContext.getResources().getDrawable(keyboardBackgroundResId);
	}

    /**
     * Returns null unless a custom theme is active.
     */
    public static Drawable createKeyDrawable() {
        if (ThemeManager.isCustomTheme()) {
            // The candidate-specific image is requested first, with the plain-key result from
            // loadNinePatchDefault as the third argument. The disabled state is given this normal
            // result instead. The pressed image is loaded twice, so the second and third state
            // arguments are separate objects.
            Drawable normalBase = ThemeLoader.loadNinePatch("btn_keyboard_key_normal_for_candidate.9.png", 480,
                    ThemeLoader.loadNinePatchDefault("btn_keyboard_key_normal.9.png",
                        R.drawable.btn_keyboard_qwerty_key_normal_miui, 0, false),
                    false);
            return UiUtils.createStateListDrawableFull(ChocolateIME.appContext,
                normalBase,
                ThemeLoader.loadNinePatch("btn_keyboard_key_pressed_for_candidate.9.png", 480,
                    ThemeLoader.loadNinePatchDefault("btn_keyboard_key_pressed.9.png",
                        R.drawable.btn_keyboard_qwerty_key_pressed_miui, 0, false),
                    false),
                ThemeLoader.loadNinePatch("btn_keyboard_key_pressed_for_candidate.9.png", 480,
                    ThemeLoader.loadNinePatchDefault("btn_keyboard_key_pressed.9.png",
                        R.drawable.btn_keyboard_qwerty_key_pressed_miui, 0, false),
                    false),
                ThemeLoader.loadNinePatch("btn_keyboard_key_disable_for_candidate.9.png", 480, normalBase, false));
        } else {
            return null;
        }
    }

    /**
     * Returns null unless a custom theme is active. Otherwise it builds the drawable in two tiers.
     */
    public static Drawable createFunctionKeyDrawable() {
        if (ThemeManager.isCustomTheme()) {
            Drawable normalBase = ThemeLoader.loadNinePatch("btn_keyboard_function_key_normal_for_candidate.9.png", 480, ThemeLoader.loadNinePatchDefault("btn_keyboard_function_key_normal.9.png", R.drawable.btn_keyboard_qwerty_key_pressed_off_miui, 0, false), false);
            Drawable pressedBase = ThemeLoader.loadNinePatch("btn_keyboard_function_key_pressed_for_candidate.9.png", 480, ThemeLoader.loadNinePatchDefault("btn_keyboard_function_key_pressed.9.png", R.drawable.btn_keyboard_qwerty_key_pressed_miui, 0, false), false);
            // The first tier holds base normal, pressed and disabled drawables from the candidate
            // and plain function key files, with the disabled base given normalBase as its third
            // argument.
            Drawable disabledBase = ThemeLoader.loadNinePatch("btn_keyboard_function_key_disable_for_candidate.9.png", 480, normalBase, false);
            Drawable normal = ThemeLoader.loadNinePatch("btn_keyboard_big_function_key_normal.9.png", 480, normalBase, false);
            Drawable pressed = ThemeLoader.loadNinePatch("btn_keyboard_big_function_key_pressed.9.png", 480, pressedBase, false);
            Drawable locked = ThemeLoader.loadNinePatch("btn_keyboard_big_function_key_lock.9.png", 480, pressedBase, false);
            Drawable disabled = ThemeLoader.loadNinePatch("btn_keyboard_big_function_key_disable.9.png", 480, disabledBase, false);
            // The state arguments are normal, pressed, locked and disabled. Locked is loaded with
            // pressedBase as its third argument, whereas createKeyDrawable fills the locked slot
            // with a second pressed image.
            return UiUtils.createStateListDrawableFull(ChocolateIME.appContext, normal, pressed, locked, disabled);
        } else {
            return null;
        }
    }

    /**
     * Each subclass supplies its own normal key state list; createKeyDrawable is the static
     * counterpart for custom themes.
     */
    public abstract StateListDrawable getNormalKeyDrawable();

    public abstract StateListDrawable getFunctionKeyDrawable();

    /**
     * Integer ids for the three built-in theme kinds.
     */
    public static class ThemeKind {

        public static final int OCTOPUS = 0;
        public static final int SOGOU = 1;
        public static final int GOOGLE = 2;

    }

}
