/*
 * Extends the platform Keyboard so that many keys are painted into custom bitmaps and touches are
 * matched to keys with extra rules, for an input method. During parsing, createKeyFromXml files
 * special keys by their first code into named fields and arrays. Later, refreshAllKeys records
 * each key's list index, keeps a copy of the original labels and passes keys through drawKeyByType
 * to the draw methods. Each draw method reuses or obtains a key-sized bitmap from bitmapCache,
 * clears it, paints text, superscripts and icons with KeyboardTheme colours and LatinIME sizes,
 * then installs the bitmap as key.icon and sets key.label to null. Shift uses three states handled
 * by setShifted and setShiftKeyOn. onTouchKey weighs letter probabilities, space-bar swipes and
 * offset hit boxes, and setLatinIme, setKeyboardSettings and setLanguageManager must run before
 * drawing or touch handling because those paths dereference the collaborators.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.TextPaint;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.IconLabel;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LatinKeyboard extends Keyboard {
    /**
     * The three values of shiftState. setShifted(true) moves OFF to ON. Only setShiftKeyOn(true)
     * reaches LOCKED. setShifted(false) returns either state to OFF.
     */
    private static final int MODE_SHIFT_OFF = 0;

    private static final int MODE_SHIFT_ON = 1;

    private static final int MODE_SHIFT_LOCKED = 2;

    private static final float SCALE_0_8 = 0.8F;

    /**
     * Radius, as a fraction of a neighbour key's width, within which onTouchKey lets that
     * neighbour replace the key already touched. With a 100 px neighbour the touch must be under
     * 70 px from its centre, and the neighbour must also be more than three times as probable.
     */
    private static final float SCALE_0_7 = 0.7F;

    /**
     * Radius, as a fraction of key width, within which onTouchKey accepts a probable key that the
     * touch is not inside. With a 100 px key, the touch must lie under 85 px horizontally from its
     * centre.
     */
    private static final float NEAR_KEY_SCALE = 0.85F;

    private static final float SCALE_0_3 = 0.3F;

    /**
     * Size of extraKeys and extraKeyStates, matching the 21 codes from -1000 down to -1020. Code c
     * is stored at index -1000 - c, so -1000 goes to 0 and -1020 to 20.
     */
    static final int FUNCTION_KEY_COUNT = 21;

    /**
     * Static, so every instance shares the value loaded by the most recent first-form constructor.
     * onTouchKey adds it to y before hit-testing the space key, which moves that key's sensitive
     * area relative to the touch.
     */
    static int spacebarVerticalCorrection;

    private static final boolean DEBUG = false;

    private static final String TAG = "LatinKeyboard";

    private static final CharSequence SHARP_S = "\u00df";

    /**
     * Density-scaled unit computed once when the class loads. The draw methods multiply it for
     * fixed offsets and sizes, such as 2 units of extra baseline, 4 for a first-line drop or 16
     * for indicator glyphs.
     */
    private static final float UNIT_DP = UiUtils.scaleByDensity(1.0F);

    private static final float UNIT_DP_2 = UNIT_DP * 2.0F;

    /**
     * Static, so setSuperscriptHidden on any instance changes every keyboard. drawSpaceKeyContent
     * draws its corner "0" only while this is false.
     */
    private static boolean superscriptHidden = true;

    /**
     * Static copy of the layout resource id passed to the most recent first-form constructor.
     */
    private static int lastLayoutResId = 0;

    /**
     * Scroll arrows for drawSpaceKey. Both are loaded together and dimmed to alpha 96 the first
     * time arrows are shown, so a non-null left arrow means the right one is loaded too.
     */
    private Drawable scrollLeftArrow;

    private Drawable scrollRightArrow;

    /**
     * Search-action icons for the enter key, loaded once by updateEnterKey on the first search
     * action and reused afterwards. The preview stays null.
     */
    private Drawable actionIcon;

    private Drawable actionIconAlt;

    private Drawable actionIconPreview;

    /**
     * Enter icon for actions without a label. updateEnterKey loads it lazily, and reloadIcons
     * replaces it after a theme change and puts it back on the enter key.
     */
    private Drawable defaultActionIcon;

    private Drawable defaultActionPreview;

    /**
     * Enabled and disabled settings icons for drawOneKeyChoice. Both are loaded together the first
     * time that method runs.
     */
    private Drawable settingsIcon;

    private Drawable settingsIconDisabled;

    /**
     * Delete icon drawn by drawClearKey. The same reference is installed on the delete key by
     * reloadIcons.
     */
    private Drawable clearIcon;

    private Drawable languageIconAlt;

    private Drawable languageIcon;

    /**
     * Key whose icon tracks shiftState. updateShiftKey sets it, drawStateKey and drawKeyByType can
     * adopt or drop it, and getKeyByCode(-1) returns it. While it is null, setShifted and
     * isShifted defer to the platform.
     */
    private Key shiftKey;

    private Key enterKey;

    private Key commaKey;

    /**
     * Set only when the key with code 115 has a popup containing SHARP_S. sharpSPopupKey is a
     * second key parsed from the same XML element, with its popup cut to the first character.
     */
    public Key sharpSKey;

    public Key sharpSPopupKey;

    /**
     * Keys with codes -1000 to -1020, indexed by -1000 - code. extraKeyStates holds their list
     * indexes in the same slots once refreshAllKeys has run.
     */
    private Key[] extraKeys;

    private int[] extraKeyStates;

    private Key keyMinus119;

    private Key stateKey;

    private Key languageKey;

    /**
     * x where the current space-bar swipe began, and the last horizontal offset from it.
     * onTouchKey updates both while swipeActive is set.
     */
    private int spaceSwipeStartX;

    private int spaceSwipeDelta;

    private Key chineseEnglishKey;

    private int chineseEnglishKeyIndex = -1;

    private Key keyMinus131;

    private int keyMinus131Index = -1;

    private Key keyMinus128;

    private Key key65536;

    private Key key65537;

    private LanguageSwitcher languageManager;

    private Key spaceKey;

    private Key modeKey;

    private Key deleteKey;

    /**
     * Digit keys indexed by code - 48, so '7' (55) sits at slot 7. digitKeyStates holds their list
     * indexes in the same slots.
     */
    private Key[] digitKeys;

    private int[] digitKeyStates;

    /**
     * Original label of each key by list index, filled by refreshAllKeys before drawing replaces
     * labels with bitmaps, and read by getKeyLabel. It is set to null whenever a key is parsed, so
     * the next refresh rebuilds it.
     */
    private String[] keyLabels;

    private Key altKey;

    private Key keyMinus108;

    private Key clearKey;

    private Key keyMinus117;

    private Key keyMinus110;

    private Key keyMinus112;

    private Key keyMinus113;

    private Key keyMinus114;

    private Key deleteWordKey;

    private Key keyMinus998;

    private Key keyMinus999;

    private boolean clearHintShown;

    private boolean clearHintActive;

    /**
     * Inputs of the last drawStateKey render. When skipUnchangedRedraw is on and a new request
     * matches all four, the redraw is skipped. lastStateShadowed and lastStateHighlighted also
     * choose shadow and indicator colours in drawStateKeyContent.
     */
    private int lastStateColor;

    private boolean lastStateShadowed;

    private boolean lastStateHighlighted;

    private CharSequence lastStateLabel;

    private boolean chineseEnglishEnabled;

    private boolean chineseEnglishSelected;

    /**
     * Switcher queried for shift state, layout and per-key style. It must be set through
     * setKeyboardSettings before refreshAllKeys, any draw method or isSpecialMode runs.
     */
    private KeyboardSwitcher keyboardSettings;

    private LatinIME latinIme;

    private float keyScale;

    /**
     * Label the mode key (platform KEYCODE_MODE_CHANGE) had when it was parsed.
     */
    private CharSequence modeKeyLabel;

    /**
     * True from the first touch inside the space bar, when two or more locales exist, until
     * resetSwipeState. While it is set, getNearestKeys offers only the space key and onTouchKey
     * rejects every other key.
     */
    private boolean swipeActive;

    private ScrollStrip scrollStrip;

    /**
     * Per-character weights indexed by key code, set through setKeyProbabilities. onTouchKey
     * consults only codes inside the array whose weight is positive.
     */
    private int[] keyProbabilities;

    /**
     * Code chosen for the current touch point, with 0 meaning none yet. swipeStartX and
     * swipeStartY hold that point, and swipeBestDistance holds the distance of the best candidate
     * so far.
     */
    private int swipeKeyCode;

    private int swipeStartX;

    private int swipeStartY;

    private int swipeBestDistance;

    /**
     * Widths of the three parts of the input-mode label, cached by drawInputModeContent until
     * LatinIME reports a layout change.
     */
    private int[] segmentWidths;

    /**
     * True only while refreshAllKeys runs. During that time the first failed bitmap allocation
     * throws, and the flag is cleared before the throw so a second failure only returns.
     */
    private boolean canThrowOnOom;

    /**
     * Flags last passed to drawInputModeKey, which choose the colours of its first and third
     * parts. refreshAllKeys resets them to false and true.
     */
    private boolean inputModeFlag1;

    private boolean inputModeFlag2;

    /**
     * Whether the input-mode key was last drawn in an alternate state that was not yet confirmed.
     * drawInputModeContent then uses the accent colour and dims both outer parts.
     */
    private boolean inputModeLocked;

    private boolean spaceLabelMode;

    private boolean spaceFlagged;

    private boolean privateKeyAvailable;

    Locale locale;

    /**
     * Width of "/" plus 2 units, measured once and shared by the two slash keys. 0 means it has
     * not been measured yet.
     */
    private int cachedSlashWidth;

    private Drawable shiftPreview;

    /**
     * Bitmap owned by each custom-drawn key and reused on every redraw. Each key.icon built from
     * it wraps the same bitmap, so recycleKeyBitmaps must also clear those icons.
     */
    private Map<Key, Bitmap> bitmapCache = new HashMap<>();

    /**
     * List indexes recorded by setKeyState during refreshAllKeys, -1 until the key is seen.
     * spaceKeyIndex alone is filled by the constructor.
     */
    private int enterKeyIndex = -1;

    private int commaKeyIndex = -1;

    private int deleteKeyIndex = -1;

    private int keyMinus108Index = -1;

    private int keyMinus117Index = -1;

    private int keyMinus112Index = -1;

    private int keyMinus113Index = -1;

    private int keyMinus114Index = -1;

    private int deleteWordKeyIndex = -1;

    private int keyMinus998Index = -1;

    private int keyMinus999Index = -1;

    private int keyMinus119Index = -1;

    private int stateKeyIndex = -1;

    private int languageKeyIndex = -1;

    private int spaceKeyIndex = -1;

    private int keyMinus128Index = -1;

    private int key65536Index = -1;

    private int key65537Index = -1;

    private boolean inputModeInitialized = false;

    /**
     * Latches set the first time the matching draw method runs. During a refresh, drawKeyByType
     * repaints the space, enter, delete, state and Chinese/English keys only after their latch is
     * set. Space and delete are also repainted when isAlwaysRedraw is on.
     */
    private boolean spaceDrawn = false;

    private boolean privateKeyDrawn = false;

    /**
     * The enter icon that drawPrivateKey last rendered from, before it was replaced by the cached
     * bitmap.
     */
    private Drawable enterKeySourceIcon;

    private boolean clearKeyDrawn = false;

    private boolean clearLabelShown = false;

    private boolean chineseEnglishKeyDrawn = false;

    /**
     * One of the MODE_SHIFT_ constants. It is meaningful only while shiftKey is non-null;
     * otherwise the platform's shift flag is used.
     */
    private int shiftState = MODE_SHIFT_OFF;

    public final boolean hasTouchSupport = true;

    private Context context;

    private ChocolateIME chocolateIme;

    private int keyboardMode;

    private Resources resources;

    private Drawable shiftOnIcon;

    private Drawable shiftLockedIcon;

    private Drawable shiftOffIcon;

    private Drawable shiftIconPlain;

    private Drawable shiftIconCaps;

    private Drawable spaceIcon;

    private Drawable spaceIconOff;

    private Drawable spaceIconActive;

    private Drawable spaceIconInactive;

    private Drawable spaceIconSmall;

    /**
     * Pixel offsets for superscript shadows and margins, read from dimension resources by the
     * first constructor. The second constructor leaves them at 0.
     */
    int superscriptShadowX;

    int superscriptShadowY;

    int superscriptMarginX;

    int superscriptMarginY;

    public LatinKeyboard(Context context, int xmlLayoutResId, int modeId) {
        // super() runs the platform parser, which calls createKeyFromXml for every key before any
        // field initializer of this class runs. Initialised fields such as bitmapCache, the -1
        // indexes and shiftState are assigned afterwards. That is why createKeyFromXml writes only
        // fields that have no initializer.
        super(context, xmlLayoutResId, modeId);
        final Resources r = context.getResources();
        this.context = context;
        // The application object must be a ChocolateIME; otherwise this cast throws
        // ClassCastException.
        chocolateIme = (ChocolateIME) context.getApplicationContext();
        keyboardMode = modeId;
        resources = r;
        // Shift and space icons are captured from KeyboardTheme at construction. reloadIcons
        // refreshes them after a theme change.
        shiftOnIcon = KeyboardTheme.shiftOnDrawable;
        shiftLockedIcon = KeyboardTheme.shiftLockedDrawable;
        shiftOffIcon = KeyboardTheme.shiftOffDrawable;
        shiftIconPlain = KeyboardTheme.shiftOffAltDrawable;
        shiftIconCaps = KeyboardTheme.shiftOnAltDrawable;

        spaceIcon = KeyboardTheme.spaceHighlightDrawable;
        spaceIconOff = KeyboardTheme.spaceDrawable;
        spaceIconActive = KeyboardTheme.spaceHighlightAltDrawable;
        spaceIconInactive = KeyboardTheme.spaceAltDrawable;
        spaceIconSmall = resources.getDrawable(R.drawable.sym_keyboard_space_small);

        spacebarVerticalCorrection = resources
                .getDimensionPixelOffset(R.dimen.spacebar_vertical_correction);

        // getKeys() is complete here because super() has already parsed the layout. The result is
        // -1 when no key has code 32 (space). setKeyState never fills this index.
        spaceKeyIndex = indexOfKeyCode(32);

        lastLayoutResId = xmlLayoutResId;

        superscriptShadowX = resources.getDimensionPixelSize(R.dimen.key_superscript_text_shadow_offset_x);
        superscriptShadowY = resources.getDimensionPixelSize(R.dimen.key_superscript_text_shadow_offset_y);
        superscriptMarginX = resources.getDimensionPixelSize(R.dimen.key_superscript_text_margin_x);
        superscriptMarginY = resources.getDimensionPixelSize(R.dimen.key_superscript_text_margin_y);
    }

    /**
     * Builds a keyboard from a character string through the platform template constructor. None of
     * the fields the first constructor fills are set here, including context, resources, theme
     * icons and dimensions.
     */
    public LatinKeyboard(Context context, int layoutTemplateResId,
            CharSequence characters, int columns, int horizontalPadding) {
        super(context, layoutTemplateResId, characters, columns, horizontalPadding);
    }

    /**
     * The height comes from LatinIME instead of the parsed rows. The reduction is subtracted only
     * once setLatinIme has run: with 800 px and a 60 px reduction this gives 740 px, or 800 px
     * before a LatinIME is attached.
     */
    @Override
    public int getHeight() {
        return LatinIME.getKeyboardHeight() - (latinIme != null ? LatinIME.getHeightReduction() : 0);
    }

    public int getLatinTopOffset() {
        return LatinIME.getKeyboardTopOffset();
    }

    /**
     * Height the platform computed from the parsed rows, unaffected by the getHeight override
     * above.
     */
    public int getBaseHeight() {
        return super.getHeight();
    }

    public int getBaseMinWidth() {
        return super.getMinWidth();
    }

    /**
     * Both hints come from LatinIME statics, not from this keyboard's rows.
     */
    public int getKeyboardWidthHint() {
        return LatinIME.getWidthHint();
    }

    public int getKeyboardHeightHint() {
        return LatinIME.getHeightHint();
    }

    /**
     * Called by the platform parser for each key element during super() in the constructor. It
     * wraps each key in a LatchKey, creates the lookup arrays on first use and files the key under
     * a field or array slot by its first code. Codes not listed are only returned. A later key
     * with the same code replaces an earlier one in its slot.
     */
    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser) {
        final Key key = new LatchKey(res, parent, x, y, parser);

        if (extraKeys == null) {
            extraKeys = new Key[FUNCTION_KEY_COUNT];
        }

        if (extraKeyStates == null) {
            extraKeyStates = new int[FUNCTION_KEY_COUNT];
        }

        if (digitKeys == null) {
            digitKeys = new Key[10];
        }

        if (digitKeyStates == null) {
            digitKeyStates = new int[10];
        }

        // Parsing any key discards the label snapshot, so refreshAllKeys rebuilds it against the
        // new key list.
        if (keyLabels != null) {
            keyLabels = null;
        }

        // Codes from -1000 to -1020 go to extraKeys; for example, -1007 lands at index 7.
        if (key.codes[0] >= -1020 && key.codes[0] <= -1000) {
            extraKeys[-1000 - key.codes[0]] = key;
        } else {
            switch (key.codes[0]) {
                case -999:
                    keyMinus999 = key;
                    break;
                case -998:
                    keyMinus998 = key;
                    break;
                case -131:
                    keyMinus131 = key;
                    break;
                case -129:
                    languageKey = key;
                    break;
                case -128:
                    keyMinus128 = key;
                    break;
                case -126:
                    stateKey = key;
                    break;
                case -122:
                    chineseEnglishKey = key;
                    break;
                case -119:
                    keyMinus119 = key;
                    break;
                case -117:
                    keyMinus117 = key;
                    break;
                case -114:
                    keyMinus114 = key;
                    break;
                case -113:
                    keyMinus113 = key;
                    break;
                case -112:
                    keyMinus112 = key;
                    break;
                case -111:
                    clearKey = key;
                    break;
                case -110:
                    keyMinus110 = key;
                    break;
                case -109:
                    deleteWordKey = key;
                    break;
                case -108:
                    keyMinus108 = key;
                    break;
                case -103:
                    commaKey = key;
                    break;
                // -6, -5 and -2 are the platform's KEYCODE_ALT, KEYCODE_DELETE and
                // KEYCODE_MODE_CHANGE.
                case -6:
                    altKey = key;
                    break;
                case -5:
                    deleteKey = key;
                    break;
                case -2:
                    modeKey = key;
                    modeKeyLabel = key.label;
                    break;
                // 10 is the newline character and 32 the space character.
                case 10:
                    enterKey = key;
                    break;
                case 32:
                    spaceKey = key;
                    break;
                // '0' to '9' are stored at code - 48.
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    digitKeys[key.codes[0] - 48] = key;
                    break;
                // For code 115 ('s'), a popup containing SHARP_S makes a second key from the same
                // XML element. That key has the same popup, so cutting it to its first character
                // is always possible.
                case 115:
                    if (key.popupCharacters != null
                            && key.popupCharacters.toString().contains(SHARP_S)) {
                        sharpSKey = key;
                        sharpSPopupKey = new LatchKey(res, parent, x, y, parser);
                        sharpSPopupKey.popupCharacters = sharpSPopupKey.popupCharacters.toString().subSequence(0, 1);
                    }
                    break;
                case 65536:
                    key65536 = key;
                    break;
                case 65537:
                    key65537 = key;
                    break;
                default:
                    break;
            }
        }
        return key;
    }

    /**
     * Recycles each cached bitmap and clears the owning key's icon, because that icon is a
     * BitmapDrawable over the bitmap just recycled. Keys drawn this way then have neither label
     * nor icon until a draw method runs again. Because the map is emptied, the next draw obtains a
     * fresh bitmap.
     */
    public void recycleKeyBitmaps() {
        if (bitmapCache.size() > 0) {
            for (Key key : bitmapCache.keySet()) {
                if (key != null) {
                    Bitmap cached = bitmapCache.get(key);
                    if (cached != null)
                        cached.recycle();
                    key.icon = null;
                }
            }
            bitmapCache.clear();
        }
    }

    /**
     * Restyles the enter key for the editor's action. It clears popup and text, then chooses a
     * label or an icon by action. Labels come from KeyboardCharTables.getSpecialKeyLabel with a
     * per-action code, while search and the default case use icons. The preview, if any, is sized
     * to its intrinsic bounds, and the result is passed to IconLabel.
     */
    void updateEnterKey(Resources resources, int latin9Mode, int layoutMode) {
        if (enterKey != null) {
            enterKey.popupCharacters = null;
            enterKey.popupResId = 0;
            enterKey.text = null;

            // The mask keeps the action bits (0xff) plus IME_FLAG_NO_ENTER_ACTION. Any editor that
            // sets that flag therefore matches no case and gets the default enter icon:
            // IME_ACTION_SEARCH with the flag becomes 0x40000003.
            switch (0x400000ff & layoutMode) {
                case EditorInfo.IME_ACTION_GO:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = KeyboardCharTables.getSpecialKeyLabel(languageManager, resources, -201);
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    if (actionIcon == null) {
                        actionIcon = KeyboardTheme.searchDrawable;
                        actionIconAlt = KeyboardTheme.searchAltDrawable;
                        actionIconPreview = null;
                    }
                    enterKey.iconPreview = actionIconPreview;
                    // LatinIME decides between the normal and the alternate search icon each time
                    // the action is applied.
                    enterKey.icon = latinIme.useAltGoIcon() ? actionIconAlt : actionIcon;
                    enterKey.label = null;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = KeyboardCharTables.getSpecialKeyLabel(languageManager, resources, -205);
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = KeyboardCharTables.getSpecialKeyLabel(languageManager, resources, -202);
                    break;
                case EditorInfo.IME_ACTION_DONE:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = KeyboardCharTables.getSpecialKeyLabel(languageManager, resources, -203);
                    break;
                default:
                    if (defaultActionIcon == null) {
                        defaultActionIcon = KeyboardTheme.enterDrawable;
                        defaultActionPreview = null;
                    }
                    // Drops any colour filter on the theme's enter drawable before it is shown.
                    // The drawable is a static KeyboardTheme field, so the same object is used
                    // wherever it appears.
                    defaultActionIcon.clearColorFilter();
                    enterKey.iconPreview = defaultActionPreview;
                    enterKey.icon = defaultActionIcon;
                    enterKey.label = null;
                    break;
            }
            if (enterKey.iconPreview != null)
                enterKey.iconPreview.setBounds(0, 0, enterKey.iconPreview.getIntrinsicWidth(),
                        enterKey.iconPreview.getIntrinsicHeight());
            IconLabel.getInstance().setContent(enterKey.icon, enterKey.label);
            refreshKey(enterKey, enterKeyIndex);
        }
    }

    /**
     * Finds the shift key through the platform's shift index. It locks the key's release handling
     * so a release only toggles pressed (see LatchKey.onReleased) and keeps its preview. When the
     * layout has no shift key, shiftKey keeps its previous value.
     */
    void updateShiftKey() {
        final int index = getShiftKeyIndex();
        if (index >= 0) {
            shiftKey = getKeys().get(index);
            if (shiftKey instanceof LatchKey) {
                ((LatchKey) shiftKey).lockRelease();
            }
            shiftPreview = shiftKey.iconPreview;
        }
    }

    /**
     * true locks shift and shows the locked icon. false only clears the key's on flag and leaves
     * shiftState and the icon as they are, so leaving the lock goes through setShifted(false).
     * Without a shift key nothing changes.
     */
    void setShiftKeyOn(boolean on) {
        if (shiftKey != null) {
            if (on) {
                shiftKey.on = true;
                shiftKey.icon = shiftLockedIcon;
                shiftState = MODE_SHIFT_LOCKED;
            } else {
                shiftKey.on = false;
            }
        }
    }

    boolean isShiftLocked() {
        return shiftState == MODE_SHIFT_LOCKED;
    }

    @Override
    public boolean setShifted(boolean isKeyboardOn_NotLocked) {
        if (shiftKey != null) {
            boolean shiftChanged = false;
            if (!isKeyboardOn_NotLocked) {
                shiftChanged = shiftState != MODE_SHIFT_OFF;
                shiftState = MODE_SHIFT_OFF;
                shiftKey.on = false;
                shiftKey.icon = shiftOffIcon;
            } else {
                if (shiftState == MODE_SHIFT_OFF) {
                    shiftChanged = true;
                    shiftState = MODE_SHIFT_ON;
                    shiftKey.icon = shiftOnIcon;
                }
            }
            return shiftChanged;
        } else {
            return super.setShifted(isKeyboardOn_NotLocked);
        }
    }

    @Override
    public boolean isShifted() {
        if (shiftKey != null) {
            // ON and LOCKED both count as shifted.
            return shiftState != MODE_SHIFT_OFF;
        } else {
            return super.isShifted();
        }
    }

    private void setDrawableBounds(Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
    }

    private void updateCommaKey() {
        if (commaKey == null)
            return;

        if (modeKey != null) {
            modeKey.icon = null;
            modeKey.iconPreview = null;
            modeKey.label = modeKeyLabel;
        }
        if (keyboardSettings != null && languageManager != null) {
            commaKey.label = null;
            commaKey.iconPreview = null;
            commaKey.popupResId = 0;
            return;
        }

        if (KeyboardCharTables.isChineseInput(languageManager, false)) {
            commaKey.label = "\uff0c";
            commaKey.codes = new int[] {65292};
        } else {
            commaKey.label = ",";
            commaKey.codes = new int[] {44};
        }
        commaKey.icon = null;
        commaKey.iconPreview = null;
        commaKey.popupResId = 0;
    }

    /**
     * Replaces the clear key's icon with a text label for the current language. The delete-word
     * key is relabelled only in stroke input mode and otherwise keeps its label.
     */
    public void updateSpecialKeyLabels() {
        if (clearKey != null) {
            clearKey.icon = null;
            clearKey.iconPreview = null;
            clearKey.label = KeyboardCharTables.getSpecialKeyLabel(languageManager, resources, -111);
        }
        if (deleteWordKey != null) {
            if (KeyboardSwitcher.isStrokeInputMode())
                deleteWordKey.label = KeyboardCharTables.getSpecialKeyLabel(languageManager, resources, -109);
        }
    }

    /**
     * With a locale set, renders the space key into its cached bitmap through drawSpaceKeyContent
     * and uses that bitmap as its icon. Otherwise it picks the highlight or plain themed icon by
     * isFunctionKey. Repeat is off when two or more locales exist, the case in which onTouchKey
     * treats space drags as language swipes.
     */
    public void updateSpaceKeyIcon() {
        if (spaceKey != null) {
            if (locale != null) {
                Bitmap cached = bitmapCache.get(spaceKey);
                if (cached == null) {
                    cached = latinIme.obtainKeyBitmap(spaceKey.width, spaceKey.height);
                    if (cached == null) {
                        // A null bitmap counts as an allocation failure. During refreshAllKeys the
                        // flag is set, so this throws and that method's catch ends the pass. The
                        // flag is cleared first, so later failures, and any failure outside a
                        // refresh, just return without drawing.
                        if (canThrowOnOom) {
                            canThrowOnOom = false;
                            throw new RuntimeException("My_Custom_OOM");
                        }
                        return;
                    }
                    bitmapCache.put(spaceKey, cached);
                }
                drawSpaceKeyContent(new Canvas(cached), cached.getWidth(), cached.getHeight(), 255);
                spaceKey.icon = new BitmapDrawable(resources, cached);
                spaceKey.repeatable = languageManager.getLocaleCount() < 2;
            } else {
                spaceKey.icon = keyboardSettings.isFunctionKey(spaceKey) ? spaceIcon : spaceIconOff;
                spaceKey.repeatable = true;
            }
        }
    }

    /**
     * Clears the bitmap and paints the space key: an optional "0" superscript in the top corner on
     * layouts other than stroke, qwerty, symbol and English keypad, then the chosen space icon
     * centred at its intrinsic size.
     */
    private void drawSpaceKeyContent(Canvas canvas, int width, int height,
            int alpha) {
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        paint.setTypeface(chocolateIme.getKeyTypeface(true));
        if (!superscriptHidden && !isSymbolMode() && !latinIme.isStrokeLayout(true)
                && !latinIme.isQwertyLayout(true) && !latinIme.isSymbolLayout(true)
                && !latinIme.isEnglishKeypadLayout(true)) {
            // Right-aligned at width minus margin and right padding, so the superscript sits in
            // the top-right corner. Its baseline is half of text size plus descent below the top
            // margin and padding.
            int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right;
            int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top;

            paint.setTextSize(resources.getDimensionPixelSize(R.dimen.key_text_size_small));
            paint.setTextAlign(Align.RIGHT);
            if (LatinIME.superscriptShadowEnabled) {
                paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                canvas.drawText("0", width + prevMarginX - superscriptShadowX,
                        (paint.getTextSize() + paint.descent()) / 2.0F + prevMarginY - superscriptShadowY, paint);
            }
            paint.setColor(KeyboardTheme.superscriptColor);
            canvas.drawText("0", prevMarginX + width, prevMarginY + (paint.getTextSize() + paint.descent()) / 2.0F,
                    paint);
        }

        Drawable drawable;
        // The alternate space icon set replaces the normal one when LatinIME asks for it. Within
        // either set, isFunctionKey chooses the highlighted variant.
        if (latinIme.useAltSpaceIcon(true, true)) {
            if (spaceKey != null && keyboardSettings.isFunctionKey(spaceKey)) {
                drawable = spaceIconActive;
            } else {
                drawable = spaceIconInactive;
            }
        } else if (spaceKey != null && keyboardSettings.isFunctionKey(spaceKey)) {
            drawable = spaceIcon;
        } else {
            drawable = spaceIconOff;
        }

        // Centred by intrinsic size; an icon larger than the key gets negative offsets and spills
        // over evenly on both sides.
        final int x = (width - drawable.getIntrinsicWidth()) / 2;
        final int y = (height - drawable.getIntrinsicHeight()) / 2;
        drawable.setBounds(x, y, x + drawable.getIntrinsicWidth(), y + drawable.getIntrinsicHeight());
        drawable.draw(canvas);
    }

    private void drawDrawableBottomRight(Drawable drawable, Canvas canvas, int x, int y) {
        drawable.setBounds(x, y - drawable.getIntrinsicHeight(), x + drawable.getIntrinsicWidth(), y);
        drawable.draw(canvas);
    }

    public void setSuperscriptHidden(boolean val) {
        superscriptHidden = val;
    }

    public boolean isSuperscriptHidden() {
        return superscriptHidden;
    }

    /**
     * Redraws one key for the current shift state. In states 1 or 2 it draws, with redraw only in
     * locked special mode. In state 0 it draws only on layout 1 outside temporary mode, and on a
     * qwerty layout only while shift is unlocked.
     */
    public void updateKeyIcon(Key symbolKey, int keyIndex) {
        if (keyboardSettings.getShiftState() != 0) {
            drawKeyByType(symbolKey, keyIndex, isSpecialMode(true));
        } else if (keyboardSettings.getKeyboardLayout() == 1 && !keyboardSettings.isTemporaryMode()) {
            if (latinIme.isQwertyLayout(true)) {
                if (!keyboardSettings.isShiftLocked()) {
                    drawKeyByType(symbolKey, keyIndex, !keyboardSettings.isShiftLocked());
                }
            } else {
                drawKeyByType(symbolKey, keyIndex, true);
            }
        }
    }

    /**
     * Chooses a renderer for one key. Keypad layouts, meaning neither qwerty, pinyin qwerty nor
     * stroke, draw digits, '*', '#', -301, -302 and the Thai star key. Qwerty layouts draw letters
     * through drawLetterKey. Symbol mode, and any key left unhandled, falls through to the
     * per-code switch below.
     */
    private void drawKeyByType(Key key, int keyIndex, boolean redraw) {
        final int keyCode = key.codes[0];
        boolean handled;

        if (isSymbolMode()) {
            handled = false;
        } else if (!latinIme.isQwertyLayout(true) && !latinIme.isPinyinQwertyLayout(true)) {
            if (!latinIme.isStrokeLayout(true)) {
                if (keyboardSettings.isQwertyLayout(-1, true)) {
                    handled = false;
                } else if (isSpecialMode(false) && !latinIme.isDigitKeyDrawingAllowed()) {
                    handled = false;
                } else if ((keyCode >= 48 && keyCode <= 57) || keyCode == 42 || keyCode == 35
                        || keyCode == -301 || keyCode == -302
                        || KeyboardCharTables.isThaiStarKey(languageManager, keyCode)) {
                    // '0' is never redrawn here, and it also skips the switch below.
                    if (keyCode == 48) {
                        return;
                    }
                    if (isSpecialMode(false)) {
                        drawDigitKey(key, keyIndex, redraw);
                    } else if (latinIme.hasInputModeKey(true, true) && key.codes[0] == 49) {
                        if (latinIme.isChineseMode())
                            drawPunctuationKey(key, keyIndex);
                        else
                            drawInputModeKey(key, keyIndex, inputModeFlag1, inputModeFlag2);
                    } else {
                        drawDigitKeyHint(key, keyIndex, redraw);
                    }
                    handled = true;
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        } else {
            // With letter hints off, a-z keys get back a one-character label and lose any rendered
            // icon; for example, code 113 gets "q". When preserveEmptyLetterKeys is set, keys with
            // neither label nor icon stay blank.
            if (!LatinIME.isLetterHintEnabled()) {
                final String label = String.valueOf((char) key.codes[0]);
                if (key.codes[0] >= 97 && key.codes[0] <= 122
                        && (!LatinIME.preserveEmptyLetterKeys || key.label != null || key.icon != null)) {
                    key.label = label;
                    key.icon = null;
                }
                return;
            }
            // Without redraw, a letter key is left to the switch below.
            if (redraw) {
                handled = drawLetterKey(key, keyIndex);
            } else {
                handled = false;
            }
        }

        // Most cases repaint only after the key's first custom draw has set its latch. A refresh
        // therefore repaints keys already drawn this way and creates no bitmaps for the others.
        if (!handled) {
            switch (keyCode) {
                case -303:
                    if (latinIme.isAlwaysRedraw()) {
                        drawIndicatorKey(key, keyIndex);
                    }
                    break;
                case -126:
                    if (clearLabelShown) {
                        // With this geek-mode function on outside Chinese mode, the shift
                        // reference is dropped except on pinyin qwerty. drawStateKey may adopt it
                        // again.
                        if (GeekActivity.GeekModeConfig.isYzyjFunctionEnabled() && !latinIme.isChineseMode()) {
                            if (!latinIme.isPinyinQwertyLayout(true)) {
                                shiftKey = null;
                            }
                            drawStateKey(key, keyIndex, false);
                            break;
                        }
                        drawStateKey(key, keyIndex, false);
                    }
                    break;
                case -124:
                    if (latinIme.isStrokeLayout(true)) {
                        drawMultiLineLabel(key, keyIndex);
                    }
                    break;
                case -122:
                    if (chineseEnglishKeyDrawn) {
                        drawChineseSlashKey(key, keyIndex, latinIme.isChineseSelected(),
                                latinIme.isAlternateState() ? false : true);
                    }
                    break;
                case -103:
                    if (latinIme.isEnglishKeypadLayout(true) && latinIme.isCommaKeyEnabled()) {
                    }
                    break;
                case -5:
                    if (!clearKeyDrawn && !latinIme.isAlwaysRedraw()) {
                        break;
                    }
                    drawClearKey(key, keyIndex);
                    break;
                // The shift key (platform KEYCODE_SHIFT) is redrawn on every refresh.
                case -1:
                    drawSuperscriptKey(key, keyIndex);
                    break;
                case 10:
                    if (privateKeyDrawn) {
                        drawPrivateKey(key, keyIndex);
                    }
                    break;
                case 32:
                    // On qwerty with the space hint enabled, the space key is redrawn whenever
                    // shift is unlocked, whether or not spaceDrawn is set.
                    if (latinIme.isQwertyLayout(true) && !latinIme.isSpaceHintDisabled()) {
                        if (!keyboardSettings.isShiftLocked()) {
                            drawSpaceKey(key, keyIndex);
                        }
                        break;
                    }
                    if (!spaceDrawn && !latinIme.isAlwaysRedraw()) {
                        break;
                    }
                    drawSpaceKey(key, keyIndex);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Picks up theme drawables after a theme change. Cached icons are refreshed only if they were
     * already loaded. Then the enter, delete, space and language keys get their themed icon back,
     * loading any that is missing. This replaces rendered bitmaps on those keys, so they show the
     * plain icon until drawn again.
     */
    public void reloadIcons() {
        if (shiftOnIcon != null) {
            shiftOnIcon = KeyboardTheme.shiftOnDrawable;
        }
        if (shiftOffIcon != null) {
            shiftOffIcon = KeyboardTheme.shiftOffDrawable;
        }
        if (shiftLockedIcon != null) {
            shiftLockedIcon = KeyboardTheme.shiftLockedDrawable;
        }
        if (spaceIconOff != null) {
            spaceIconOff = KeyboardTheme.spaceDrawable;
        }
        if (spaceIconInactive != null) {
            spaceIconInactive = KeyboardTheme.spaceAltDrawable;
        }
        if (spaceIcon != null) {
            spaceIcon = KeyboardTheme.spaceHighlightDrawable;
        }
        if (spaceIconActive != null) {
            spaceIconActive = KeyboardTheme.spaceHighlightAltDrawable;
        }
        if (defaultActionIcon != null) {
            defaultActionIcon = KeyboardTheme.enterDrawable;
        }
        if (clearIcon != null) {
            clearIcon = KeyboardTheme.deleteIcon;
        }
        if (enterKey != null) {
            if (defaultActionIcon == null) {
                defaultActionIcon = KeyboardTheme.enterDrawable;
            }
            enterKey.icon = defaultActionIcon;
        }
        if (deleteKey != null) {
            if (clearIcon == null) {
                clearIcon = KeyboardTheme.deleteIcon;
            }
            deleteKey.icon = clearIcon;
        }
        if (spaceKey != null) {
            if (spaceIcon == null) {
                spaceIcon = KeyboardTheme.spaceHighlightDrawable;
            }
            if (spaceIconOff == null) {
                spaceIconOff = KeyboardTheme.spaceDrawable;
            }
            spaceKey.icon = keyboardSettings.isFunctionKey(spaceKey) ? spaceIcon : spaceIconOff;
        }

        if (languageKey != null) {
            Drawable d;
            // The language key shows the main icon while symbols are locked and the alternate icon
            // otherwise. Each icon is loaded on first use.
            if (keyboardSettings.isSymbolsLocked()) {
                if (languageIcon == null) {
                    languageIcon = KeyboardTheme.languageDrawable;
                }
                d = languageIcon;
            } else {
                if (languageIconAlt == null) {
                    languageIconAlt = KeyboardTheme.languageAltDrawable;
                }
                d = languageIconAlt;
            }
            languageKey.icon = d;
        }
    }

    /**
     * Visits every key once. It copies labels when the key count changed, applies the per-key
     * style, records the key's index for getKeyState and, if drawKeys is set, renders it. Space
     * always goes through drawSpaceKey and other keys through drawKeyByType. The input-mode flags
     * are reset first, so the input-mode key is drawn with flag1 false and flag2 true.
     */
    public void refreshAllKeys(boolean drawKeys, boolean redraw) {
        final List<Key> keys = getKeys();
        final int numKeys = keys.size();
        inputModeFlag1 = false;
        inputModeFlag2 = true;
        // Turns on the allocation-failure exception for this pass. Any exception stops the loop,
        // leaves the remaining keys as they were, and is only printed.
        canThrowOnOom = true;
        try {
            boolean fillLabels = false;
            // The snapshot survives refreshes with the same key count, so labels captured before
            // the first render stay readable after the draw methods null them.
            if (keyLabels == null
                    || (keyLabels != null && keyLabels.length != numKeys)) {
                keyLabels = new String[numKeys];
                fillLabels = true;
            }

            for (int i = 0; i < numKeys; i++) {
                Key key = keys.get(i);
                if (key == null)
                    continue;

                if (fillLabels) {
                    if (key.label != null)
                        keyLabels[i] = key.label.toString();
                }

                keyboardSettings.updateKeyStyle(key, i);

                // Keys without codes are styled but neither indexed nor drawn.
                if (key.codes == null || key.codes.length <= 0)
                    continue;

                setKeyState(key.codes[0], i);
                if (drawKeys) {
                    if (key.codes[0] == 32) {
                        drawSpaceKey(key, i);
                    } else {
                        drawKeyByType(key, i, redraw);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        canThrowOnOom = false;
    }

    /**
     * Applies only to the 9-key settings layout. Every key except delete (-5) and enter (10) is
     * flagged through setMoreSymbolsKey, and those two are unflagged. Other layouts leave the
     * flags untouched.
     */
    public void updateKeyEnabledForLayout(int layoutId) {
        if (layoutId == R.xml.kbd_9keys_settings) {
            final List<Key> allKeys = getKeys();
            for (int i = 0; i < allKeys.size(); i++) {
                if (allKeys.get(i).codes[0] != -5 && allKeys.get(i).codes[0] != 10) {
                    keyboardSettings.setMoreSymbolsKey(i, true);
                } else {
                    keyboardSettings.setMoreSymbolsKey(i, false);
                }
            }
        }
    }

    /**
     * Renders the label as up to two centred lines in function-key colours. Copying the label into
     * popupCharacters before it is set to null lets the next call recover the text from there.
     * Does nothing when both are null.
     */
    private void drawMultiLineLabel(Key key, int keyIndex) {
        if (key.label != null)
            key.popupCharacters = key.label;
        else if (key.popupCharacters != null) {
            key.label = key.popupCharacters;
        }
        if (key.label != null) {
            latinIme.invalidateKey(keyIndex);
            Bitmap cached = bitmapCache.get(key);
            if (cached == null) {
                cached = latinIme.obtainKeyBitmap(key.width, key.height);
                if (cached == null) {
                    if (canThrowOnOom) {
                        canThrowOnOom = false;
                        throw new RuntimeException("My_Custom_OOM");
                    }
                    return;
                }
                bitmapCache.put(key, cached);
            }
            Canvas canvas = new Canvas(cached);

            final String topText = key.label.toString();
            final int width = key.width;
            final int height = key.height;
            canvas.drawColor(0, Mode.CLEAR);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setAlpha(255);

            paint.setTypeface(chocolateIme.getKeyTypeface(true));
            final String[] sublines = topText.split("\\n");
            final int count = sublines.length > 1 ? 2 : 1;
            final int subHeight = height / count;
            final int firstLineOffset = count > 1 ? (int) (UNIT_DP * 4.0F) : 0;
            paint.setTextSize(resources.getDimensionPixelSize(count > 1
                    ? R.dimen.key_text_size_smaller : R.dimen.key_text_size_small));
            for (int i = 0; i < count; i++) {
                final int offsetY = (subHeight - firstLineOffset) * i + (i == 0 ? firstLineOffset : 0);
                final float textWidth = UiUtils.measureText(paint, sublines[i]);
                // Lines wider than width - 10 are squeezed horizontally: a 120 px line in a 100 px
                // key gets scale 90 / 120 = 0.75. The scale is reset to 1 after each line.
                if (textWidth > width - 10) {
                    paint.setTextScaleX((width - 10) / textWidth);
                }
                paint.setTextAlign(Align.CENTER);
                if (LatinIME.keyTextShadowEnabled) {
                    paint.setColor(key.pressed ? KeyboardTheme.functionKeyShadowPressedColor
                            : KeyboardTheme.functionKeyShadowColor);
                    canvas.drawText(sublines[i], width / 2 + KeyboardTheme.functionKeyShadowDx,
                            offsetY + (subHeight + paint.getTextSize()) / 2.0F - paint.descent()
                                    + KeyboardTheme.functionKeyShadowDy, paint);
                }
                paint.setColor(key.pressed ? KeyboardTheme.functionKeyTextPressedColor
                        : KeyboardTheme.functionKeyTextColor);
                canvas.drawText(sublines[i], width / 2,
                        offsetY + (subHeight + paint.getTextSize()) / 2.0F - paint.descent(), paint);
                paint.setTextScaleX(1.0F);
            }
            key.icon = new BitmapDrawable(resources, cached);
            key.label = null;
            key.iconPreview = key.icon;
        }
    }

    /**
     * Special-mode renderer for digits, '*', '#', -301 and -302. It keeps the label (or restores
     * it from popupCharacters) as main text and adds a symbol superscript. Keys with no text are
     * left alone.
     */
    private void drawDigitKey(Key key, int keyIndex, boolean redraw) {
        if ((key.codes[0] >= 48 && key.codes[0] <= 57)
                || key.codes[0] == 42
                || key.codes[0] == 35
                || key.codes[0] == -301
                || key.codes[0] == -302) {
            if (key.label != null)
                key.popupCharacters = key.label;
            else if (key.popupCharacters != null) {
                key.label = key.popupCharacters;
            }
            if (key.label != null) {
                latinIme.invalidateKey(keyIndex);
                Bitmap cached = bitmapCache.get(key);
                if (cached == null) {
                    cached = latinIme.obtainKeyBitmap(key.width, key.height);
                    if (cached == null) {
                        if (canThrowOnOom) {
                            canThrowOnOom = false;
                            throw new RuntimeException("My_Custom_OOM");
                        }
                        return;
                    }
                    bitmapCache.put(key, cached);
                }
                Canvas canvas = new Canvas(cached);

                // The virtual sharp/star keys show the plain '#' and '*' symbols.
                int code;
                if (key.codes[0] == -301) {
                    code = 35;
                } else if (key.codes[0] == -302) {
                    code = 42;
                } else {
                    code = key.codes[0];
                }

                String hintStr;
                // The emoji display style setting chooses between the two symbol tables for the
                // superscript. redraw is forwarded as their second argument.
                if (GeekActivity.GeekModeConfig.getEmojiDisplayStyle())
                    hintStr = KeyboardCharTables.getSymbolForKey(code, redraw, false);
                else
                    hintStr = KeyboardCharTables.getAltSymbolForKey(code, redraw, false);

                // The label is the main text and the symbol is the superscript, with spaceAsIcon
                // set and no hint line.
                drawKeyTextsWithShift(key, canvas, (String) key.label, null, null, hintStr, 255, true);
                key.icon = new BitmapDrawable(resources, cached);
                key.label = null;
                key.iconPreview = key.icon;
            }
        }
    }

    private void drawLetterKeyHint(Key key, int keyIndex) {
        if ((key.codes[0] >= 48 && key.codes[0] <= 57)
                || key.codes[0] == 42
                || key.codes[0] == 35
                || key.codes[0] == -301
                || key.codes[0] == -302) {
            latinIme.invalidateKey(keyIndex);
            Bitmap cached = bitmapCache.get(key);
            if (cached == null) {
                cached = latinIme.obtainKeyBitmap(key.width, key.height);
                if (cached == null) {
                    if (canThrowOnOom) {
                        canThrowOnOom = false;
                        throw new RuntimeException("My_Custom_OOM");
                    }
                    return;
                }
                bitmapCache.put(key, cached);
            }

            int code = key.codes[0] == -301 ? 35 : key.codes[0] == -302 ? 42 : key.codes[0];

            drawKeyTextsWithShift(key, new Canvas(cached), String.valueOf((char) code), null, null, null, 255, true);

            key.icon = new BitmapDrawable(resources, cached);
            key.label = null;
            key.iconPreview = key.icon;
        }
    }

    private void drawNumberKey(Key key, int keyIndex) {
        if (key.label != null && key.codes[0] >= 48
                && key.codes[0] <= 57) {
            latinIme.invalidateKey(keyIndex);
            Bitmap cached = bitmapCache.get(key);
            if (cached == null) {
                cached = latinIme.obtainKeyBitmap(key.width, key.height);
                if (cached == null) {
                    if (canThrowOnOom) {
                        canThrowOnOom = false;
                        throw new RuntimeException("My_Custom_OOM");
                    }
                    return;
                }
                bitmapCache.put(key, cached);
            }
            Canvas canvas = new Canvas(cached);
            if (GeekActivity.GeekModeConfig.getEmojiDisplayStyle())
                KeyboardCharTables.getSymbolForKey(key.codes[0], false, true);
            else
                KeyboardCharTables.getAltSymbolForKey(key.codes[0], false, true);

            final String topText = (String) key.label;
            final int width = key.width;
            final int height = key.height;
            canvas.drawColor(0, Mode.CLEAR);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setAlpha(255);

            paint.setTypeface(chocolateIme.getKeyTypeface(true));

            if (topText != null) {
                paint.setTextSize(LatinIME.getLabelTextSize(false, false));
                paint.setTextAlign(Align.CENTER);
                paint.setFakeBoldText(true);
                if (LatinIME.keyTextShadowEnabled) {
                    paint.setColor(key.pressed ? KeyboardTheme.keyTextShadowPressedColor
                            : KeyboardTheme.keyTextShadowColor);
                    canvas.drawText(topText, width / 2 + KeyboardTheme.keyTextShadowDx,
                            (height + paint.getTextSize()) / 2.0F - paint.descent() + KeyboardTheme.keyTextShadowDy,
                            paint);
                }
                paint.setColor(key.pressed ? KeyboardTheme.keyTextPressedColor : KeyboardTheme.keyTextColor);
                canvas.drawText(topText, width / 2,
                        (height + paint.getTextSize()) / 2.0F - paint.descent(), paint);
                paint.setFakeBoldText(false);
            }

            key.icon = new BitmapDrawable(resources, cached);
            key.label = null;
            key.iconPreview = key.icon;
        }
    }

    /**
     * Renders a-z keys with the letter centred and a punctuation superscript in the top corner.
     * Returns false when letter hints are off, when a letter key has nothing to draw, or when no
     * bitmap could be obtained outside a refresh. A non-letter key returns true without drawing,
     * so drawKeyByType skips its per-code switch for it.
     */
    private boolean drawLetterKey(Key key, int keyIndex) {
        final int keyCode = key.codes[0];
        if (LatinIME.isLetterHintEnabled()) {
            if (keyCode >= 97 && keyCode <= 122) {
                if (key.label != null)
                    key.popupCharacters = key.label;
                else if (key.popupCharacters != null) {
                    key.label = key.popupCharacters;
                }

                if (key.label == null && key.icon == null) {
                    return false;
                }
                latinIme.invalidateKey(keyIndex);
                Bitmap cached = bitmapCache.get(key);
                if (cached == null) {
                    cached = latinIme.obtainKeyBitmap(key.width, key.height);
                    if (cached == null) {
                        if (canThrowOnOom) {
                            canThrowOnOom = false;
                            throw new RuntimeException("My_Custom_OOM");
                        }
                        return false;
                    }
                    bitmapCache.put(key, cached);
                }
                Canvas canvas = new Canvas(cached);

                // The superscript punctuation depends on keypad versus qwerty layout, on whether
                // punctuation hints are on and on full-width punctuation. A null result means no
                // superscript.
                final String keyBottomLeftLabel =
                        KeyboardCharTables.getPunctuationForKey(key.codes[0], !latinIme.isQwertyLayout(true),
                                latinIme.isPunctuationHintEnabled(), latinIme.isFullWidthPunctuation());
                String keyTopRightLabel = (String) key.label;
                final int width = key.width;
                final int height = key.height;
                // A shifted keyboard shows the letter in upper case; the stored label is left as
                // it was.
                if (isShifted() && keyTopRightLabel != null) {
                    keyTopRightLabel = keyTopRightLabel.toUpperCase();
                }

                canvas.drawColor(0, Mode.CLEAR);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setAlpha(255);
                final Typeface typeface = ThemeManager.isCustomTheme()
                        ? chocolateIme.getThemeTypeface(false, false, false) : chocolateIme.getHintTypeface();

                int prevMarginYOffset;
                int addHeight;
                if (keyBottomLeftLabel != null) {
                    paint.setTypeface(chocolateIme.getHintTypeface());
                    // Alignment 1 centres the superscript and lowers it by 2 units. Otherwise it
                    // is right-aligned at width + prevMarginX, a negative margin that keeps it
                    // inside the background and hint padding.
                    final boolean flagTemp77 = KeyboardTheme.superscriptAlignment == 1;
                    Rect bounds = latinIme.getHintPadding(true);
                    int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right - bounds.right;
                    int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top + bounds.top;

                    int textSize = resources.getDimensionPixelSize(R.dimen.key_text_size_smallest);
                    if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                        textSize = (int) (textSize * LatinIME.getFontScale(0.0F, 1.0F));
                    }

                    paint.setTextSize(LatinIME.scaleSize(textSize));
                    paint.setTextAlign(flagTemp77 ? Align.CENTER : Align.RIGHT);
                    final int msX = flagTemp77 ? width / 2 : width + prevMarginX;
                    final float baseY = (textSize + paint.descent()) / 2.0F + prevMarginY;
                    final int cMarg_y = (int) ((flagTemp77 ? UNIT_DP_2 : 0.0F) + baseY);
                    // addHeight is the superscript's bottom, its baseline plus descent. The letter
                    // below is pushed down so its top stays under it. -1 disables the push when
                    // there is no superscript.
                    addHeight = (int) paint.descent() + cMarg_y;
                    if (LatinIME.superscriptShadowEnabled) {
                        paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                        canvas.drawText(keyBottomLeftLabel, msX - superscriptShadowX, cMarg_y - superscriptShadowY,
                                paint);
                    }
                    paint.setColor(KeyboardTheme.superscriptColor);
                    canvas.drawText(keyBottomLeftLabel, msX, cMarg_y, paint);
                    prevMarginYOffset = prevMarginY;
                } else {
                    addHeight = -1;
                    prevMarginYOffset = 0;
                }

                if (keyTopRightLabel != null) {
                    // On pinyin qwerty the letter is upper-cased, unless geek mode is on with its
                    // capital-letter option off.
                    boolean flagIs2Ke2 = latinIme.isPinyinQwertyLayout(true)
                            && (GeekActivity.GeekModeConfig.isGeekModeEnabled()
                                    ? GeekActivity.GeekModeConfig.isKeyLetterCapital() : true);
                    if (flagIs2Ke2)
                        keyTopRightLabel = keyTopRightLabel.toUpperCase();

                    int textSize = LatinIME.scaleSize(LatinIME.getLabelTextSize(false, false));
                    paint.setTypeface(typeface);
                    paint.setTextSize(textSize);
                    final int msBMarX = width / 2;
                    // Centred in height + prevMarginYOffset, then moved down if its top would
                    // overlap the superscript, capped so the descent stays inside. Example: height
                    // 100, size 40, descent 8 and offset 10 give 67. With ascent -37 and addHeight
                    // 40, the top at 30 overlaps, so y = min(40 + 37, 100 - 8) = 77.
                    int msBMarY = (int) ((textSize + (prevMarginYOffset + height)) / 2 - paint.descent());
                    if (msBMarY + paint.ascent() < addHeight)
                        msBMarY = Math.min(addHeight - (int) paint.ascent(), height - (int) paint.descent());
                    paint.setTextAlign(Align.CENTER);

                    if (LatinIME.keyTextShadowEnabled) {
                        paint.setColor(key.pressed ? KeyboardTheme.keyTextShadowPressedColor
                                : KeyboardTheme.keyTextShadowColor);
                        canvas.drawText(keyTopRightLabel, KeyboardTheme.keyTextShadowDx + msBMarX,
                                KeyboardTheme.keyTextShadowDy + msBMarY, paint);
                    }
                    paint.setColor(key.pressed ? KeyboardTheme.keyTextPressedColor : KeyboardTheme.keyTextColor);
                    canvas.drawText(keyTopRightLabel, msBMarX, msBMarY, paint);
                }
                key.icon = new BitmapDrawable(resources, cached);
                key.label = null;
                key.iconPreview = key.icon;
            }
            return true;
        }
        return false;
    }

    /**
     * Renders keypad digit keys and the Thai star key with letters or hints as main text and the
     * digit as superscript. The text comes from the label, from KeyHints or from multitap strings,
     * depending on the keypad variant. '1' has dedicated layouts. When redraw is false, or for '0'
     * on keypads, no superscript is drawn.
     */
    public void drawDigitKeyHint(Key key, int keyIndex, boolean redraw) {
        if ((key.codes[0] >= 48 && key.codes[0] <= 57)
                || KeyboardCharTables.isThaiStarKey(languageManager, key.codes[0])) {
            if (key.label != null)
                key.popupCharacters = key.label;
            else if (key.popupCharacters != null) {
                key.label = key.popupCharacters;
            }

            if ((key.label != null) || (key.icon != null)) {
                latinIme.invalidateKey(keyIndex);
                Bitmap cached = bitmapCache.get(key);
                if (cached == null) {
                    cached = latinIme.obtainKeyBitmap(key.width, key.height);
                    if (cached == null) {
                        if (canThrowOnOom) {
                            canThrowOnOom = false;
                            throw new RuntimeException("My_Custom_OOM");
                        }
                        return;
                    }
                    bitmapCache.put(key, cached);
                }
                Canvas canvas = new Canvas(cached);

                // Locked shift upper-cases the whole label and plain shift only its first
                // character: "abc" becomes "ABC" or "Abc". The change is written back to
                // key.label.
                if ((KeyboardCharTables.isSpaceDelimited(languageManager) || latinIme.isChineseMode())
                        && isShifted() && key.label != null) {
                    if (isShiftLocked()) {
                        key.label = key.label.toString().toUpperCase();
                    } else {
                        key.label = key.label.toString().toUpperCase().charAt(0)
                                + key.label.subSequence(1, key.label.length()).toString();
                    }
                }

                String topText = null;
                String bottomMsg = null;
                boolean handled = false;

                if (key.label != null) {
                    // Hinted keypad: '1' keeps its label and goes to drawHintedLabelKey with its
                    // KeyHints line. Other digits show the multitap string, and '0' loses its
                    // superscript.
                    if (latinIme.isKeypadWithHints(true)) {
                        bottomMsg = KeyHints.getHint(key.codes[0]);

                        if (key.codes[0] == 49) {
                            topText = key.label.toString();
                            drawHintedLabelKey(key, canvas, topText, bottomMsg, key.icon,
                                    redraw ? String.valueOf((char) key.codes[0]) : null, 255);
                            handled = true;
                        } else {
                            topText = KeyboardCharTables.getMultitapDisplayString(languageManager,
                                    resources, key.codes[0], false);
                            if (key.codes[0] == 48) {
                                redraw = false;
                            }
                        }
                    } else if (latinIme.isKeypadWithoutHints(true)) {
                        if (key.codes[0] == 49) {
                            topText = key.label.toString();
                            drawDualLabelKey(key, canvas, topText, null, key.icon,
                                    redraw ? String.valueOf((char) key.codes[0]) : null, 255, false);
                            handled = true;
                        } else {
                            topText = KeyboardCharTables.getMultitapDisplayString(languageManager,
                                    resources, key.codes[0], false);
                            if (key.codes[0] == 48) {
                                redraw = false;
                            }
                        }
                    } else {
                        // In multitap abbreviation mode, '2' to '9' show the multitap string for
                        // the current shift state. Otherwise the label is shown, upper-cased on
                        // the English keypad unless geek mode turns capitals off.
                        if (latinIme.isMultitapMode()
                                && latinIme.isAbbreviationMode()
                                && (key.codes[0] >= 50 && key.codes[0] <= 57)) {
                            topText = KeyboardCharTables.getMultitapDisplayString(languageManager,
                                    resources, key.codes[0], isShifted());
                        } else {
                            boolean flagIs2Ke2 = latinIme.isEnglishKeypadLayout(true)
                                    ? (GeekActivity.GeekModeConfig.isGeekModeEnabled()
                                            ? GeekActivity.GeekModeConfig.isKeyLetterCapital() : true)
                                    : false;
                            if (flagIs2Ke2)
                                topText = key.label.toString().toUpperCase();
                            else
                                topText = key.label.toString();
                        }

                        if (latinIme.isNumericKeypadLayout(true) && key.codes[0] == 48) {
                            redraw = false;
                        }
                    }
                }

                // With redraw, the superscript is the digit itself; code 53 gives "5".
                if (!handled) {
                    drawKeyTextsWithShift(key, canvas, topText, bottomMsg, key.icon,
                            redraw ? String.valueOf((char) key.codes[0]) : null, 255, false);
                }
                key.icon = new BitmapDrawable(resources, cached);
                key.label = null;
                key.iconPreview = key.icon;
            }
        }
    }

    /**
     * Draws a superscript in the top right, an optional hint line at the bottom and the main text
     * in up to two lines above it. A blank superscript with spaceAsIcon shows the small space icon
     * instead. The icon is drawn only when there is no main text.
     */
    private void drawDualLabelKey(Key key, Canvas canvas, String mainText, String hintText, Drawable icon,
            String superscript, int alpha, boolean spaceAsIcon) {
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        paint.setTypeface(chocolateIme.getKeyTypeface(true));
        final Drawable smallSpace = spaceIconSmall;
        final int width = key.width;
        final int height = key.height;
        if (superscript != null && LatinIME.isSuperscriptEnabled()) {
            int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right;
            int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top;
            if (spaceAsIcon && superscript.equals(" ")) {
                final int offsetX = prevMarginX + (width - smallSpace.getIntrinsicWidth());
                smallSpace.setBounds(offsetX, prevMarginY, smallSpace.getIntrinsicWidth() + offsetX,
                        smallSpace.getIntrinsicHeight() + prevMarginY);
                smallSpace.draw(canvas);
            } else {
                paint.setTextSize(LatinIME.getSuperscriptTextSize(false));
                paint.setTextAlign(Align.RIGHT);
                if (LatinIME.superscriptShadowEnabled) {
                    paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                    canvas.drawText(superscript, width + prevMarginX - superscriptShadowX,
                            (paint.getTextSize() + paint.descent()) / 2.0F + prevMarginY - superscriptShadowY, paint);
                }
                paint.setColor(KeyboardTheme.superscriptColor);
                canvas.drawText(superscript, width + prevMarginX,
                        (paint.getTextSize() + paint.descent()) / 2.0F + prevMarginY, paint);
            }
        }

        int hintOffset;
        if (hintText != null) {
            paint.setTextSize(resources.getDimensionPixelSize(R.dimen.key_text_size_smaller));
            paint.setTextAlign(Align.CENTER);
            float textWidth = UiUtils.measureText(paint, hintText);
            if (textWidth > width - 10) {
                paint.setTextScaleX((width - 10) / textWidth);
            }
            paint.setColor(KeyboardTheme.hintTextColor);
            canvas.drawText(hintText, width / 2, height - paint.getTextSize() / 2.0F - paint.descent(), paint);
            paint.setTextScaleX(1.0F);
            // The main text band shrinks by the hint's text size: with height 100 and a 20 px
            // hint, the lines share 80 px.
            hintOffset = -(int) paint.getTextSize();
        } else {
            hintOffset = 0;
        }

        if (mainText != null) {
            paint.setTextSize(LatinIME.getLabelTextSize(false, false));
            final String[] sublines = mainText.split("\\n");
            final int count = sublines.length > 1 ? 2 : 1;
            final int subHeight = (hintOffset + height) / count;
            for (int i = 0; i < count; i++) {
                // Each further line moves down by its band minus 5 px, and the first line gets an
                // extra 7 units.
                int offsetY = (subHeight - 5) * i;
                if (i == 0) {
                    offsetY += (int) (UNIT_DP * 7.0F);
                }
                float textWidth = UiUtils.measureText(paint, sublines[i]);
                if (textWidth > width - 10) {
                    paint.setTextScaleX((width - 10) / textWidth);
                }
                paint.setTextAlign(Align.CENTER);
                if (LatinIME.keyTextShadowEnabled) {
                    paint.setColor(key.pressed ? KeyboardTheme.keyTextShadowPressedColor
                            : KeyboardTheme.keyTextShadowColor);
                    canvas.drawText(sublines[i], width / 2 + KeyboardTheme.keyTextShadowDx,
                            offsetY + (subHeight + paint.getTextSize()) / 2.0F - paint.descent()
                                    + KeyboardTheme.keyTextShadowDy, paint);
                }
                paint.setColor(key.pressed ? KeyboardTheme.keyTextPressedColor : KeyboardTheme.keyTextColor);
                canvas.drawText(sublines[i], width / 2,
                        offsetY + (subHeight + paint.getTextSize()) / 2.0F - paint.descent(), paint);
                paint.setTextScaleX(1.0F);
            }
        } else if (icon != null) {
            final int dX = (width - icon.getIntrinsicWidth()) / 2;
            final int dY = (height - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(dX, dY, icon.getIntrinsicWidth() + dX, icon.getIntrinsicHeight() + dY);
            icon.draw(canvas);
        }
    }

    /**
     * Shared keypad renderer: a superscript in the top corner, an optional hint at the bottom,
     * then either the first line of mainText, a space icon for " " with spaceAsIcon, or the icon.
     * hy records the superscript's bottom so the label or icon can be pushed below it. Colours
     * switch to accent in certain alternate and Chinese states.
     */
    private void drawKeyTextsWithShift(Key key, Canvas canvas, String mainText, String hintText, Drawable icon,
            String superscript, int alpha, boolean spaceAsIcon) {
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        Typeface typeface;
        // In stroke input, keys '1' to '5' use a different typeface from the other keys. Outside
        // stroke input, all main text uses the hint typeface or the theme's.
        if (KeyboardSwitcher.isStrokeInputMode()) {
            if (ThemeManager.isCustomTheme()) {
                typeface = key.codes[0] >= 49 && key.codes[0] <= 53
                        ? chocolateIme.getThemeTypeface(true, true, true)
                        : chocolateIme.getThemeTypeface(true, false, true);
            } else {
                typeface = key.codes[0] >= 49 && key.codes[0] <= 53
                        ? chocolateIme.getIconTypeface() : chocolateIme.getKeyTypeface(true);
            }
        } else {
            if (ThemeManager.isCustomTheme()) {
                typeface = chocolateIme.getThemeTypeface(false, false, false);
            } else {
                typeface = chocolateIme.getHintTypeface();
            }
        }

        final Rect bounds = latinIme.getHintPadding(keyboardSettings.isQwertyLayout(-1));
        final int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right - bounds.right;
        final int cMarg_y = superscriptMarginY + KeyboardTheme.backgroundPadding.top + bounds.top;
        // The superscript takes the accent colour on a numeric keypad in an alternate state that
        // is not yet confirmed. The label takes its accent colour in Chinese mode on layouts with
        // an input-mode key or with accented symbols.
        final boolean accentSuperscript = latinIme.isNumericKeypadLayout(true) && latinIme.isAlternateState()
                && !latinIme.isAlternateConfirmed();
        final boolean accentLabel = (latinIme.hasInputModeKey(true, true)
                || (latinIme.isSymbolLayout(true) && latinIme.isSymbolAccentEnabled())) && latinIme.isChineseMode();
        final int accentColor = KeyboardTheme.accentColor;
        final int accentLabelColor = KeyboardTheme.accentLabelColor;
        final int width = key.width;
        final int height = key.height;
        final Drawable smallSpace = spaceIconSmall;
        int hy = -1;
        if (latinIme.isAlternateState()) {
            if (!LatinIME.isIconLabelMode()) {
            }
        }
        if (superscript != null && LatinIME.isSuperscriptEnabled()) {
            // A blank superscript is shown as the space glyph of the icon font.
            boolean iconGlyph;
            if (superscript.equals(" ")) {
                superscript = "\ue00b";
                iconGlyph = true;
            } else {
                iconGlyph = false;
            }
            if (spaceAsIcon && superscript.equals(" ")) {
                final int iconWidth = LatinIME.scaleSize(smallSpace.getIntrinsicWidth());
                final int iconHeight = LatinIME.scaleSize(smallSpace.getIntrinsicHeight());
                int offsetX = width - iconWidth + prevMarginX;
                hy = cMarg_y + iconHeight;
                smallSpace.setBounds(offsetX, cMarg_y, iconWidth + offsetX, iconHeight + cMarg_y);
                smallSpace.draw(canvas);
            } else {
                boolean flagTemp77 = KeyboardTheme.superscriptAlignment == 1;
                if (iconGlyph) {
                    paint.setTypeface(chocolateIme.getIconTypeface());
                } else {
                    paint.setTypeface(chocolateIme.getHintTypeface());
                }

                // Superscript size may be scaled by the geek-mode font factor before
                // LatinIME.scaleSize applies the global scale.
                int textSize = LatinIME.getSuperscriptTextSize(false);
                if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                    textSize = (int) (textSize * LatinIME.getFontScale(0.0F, 1.0F));
                }
                final int scaledSize = LatinIME.scaleSize(textSize);
                paint.setTextSize(scaledSize);
                paint.setTextAlign(flagTemp77 ? Align.CENTER : Align.RIGHT);

                final int msAddW = flagTemp77 ? width / 2 : width + prevMarginX;
                final float baseY = (scaledSize + paint.descent()) / 2.0F + cMarg_y;
                final int cMarg_x = (int) ((flagTemp77 ? UNIT_DP_2 : 0.0F) + baseY);
                // In stroke input hy lies a full descent below the baseline, otherwise half a
                // descent. The label can therefore sit closer under a superscript outside stroke
                // input.
                if (KeyboardSwitcher.isStrokeInputMode()) {
                    hy = (int) paint.descent() + cMarg_x;
                } else {
                    hy = (int) paint.descent() / 2 + cMarg_x;
                }
                if (LatinIME.superscriptShadowEnabled) {
                    paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                    canvas.drawText(superscript, msAddW - superscriptShadowX, cMarg_x - superscriptShadowY, paint);
                }
                final int normalColor = KeyboardTheme.superscriptColor;
                // The superscript uses the active colour for "0" or the space glyph when
                // always-redraw or special mode is on. The accent colour overrides both.
                final int superscriptColor = (latinIme.isAlwaysRedraw() || isSpecialMode(false))
                        && (superscript.equals("0") || superscript.equals("\ue00b"))
                        ? KeyboardTheme.superscriptActiveColor : normalColor;
                paint.setColor(accentSuperscript ? accentColor : superscriptColor);
                canvas.drawText(superscript, msAddW, cMarg_x, paint);
            }
        }
        paint.setTypeface(typeface);

        int hintOffset;
        if (hintText != null) {
            paint.setTextSize(resources.getDimensionPixelSize(R.dimen.key_text_size_smaller));
            paint.setTextAlign(Align.CENTER);
            float textWidth = UiUtils.measureText(paint, hintText);
            if (textWidth > width - 10) {
                paint.setTextScaleX((width - 10) / textWidth);
            }
            paint.setColor(KeyboardTheme.hintTextColor);
            canvas.drawText(hintText, width / 2, height - paint.getTextSize() / 2.0F - paint.descent(), paint);
            paint.setTextScaleX(1.0F);
            hintOffset = -(int) paint.getTextSize();
        } else {
            hintOffset = 0;
        }

        final Drawable spaceDrawable = keyboardSettings.isFunctionKey(key) ? spaceIcon : spaceIconOff;
        if (mainText != null) {
            if (spaceAsIcon && mainText.equals(" ")) {
                final int x = (width - spaceDrawable.getIntrinsicWidth()) / 2;
                final int y = hintOffset + (height - spaceDrawable.getIntrinsicHeight()) / 2;
                spaceDrawable.setBounds(x, y, spaceDrawable.getIntrinsicWidth() + x,
                        spaceDrawable.getIntrinsicHeight() + y);
                spaceDrawable.draw(canvas);
            } else {
                final int flagTemp18 = KeyboardCharTables.getLanguageSpacingOffset(languageManager);
                int textSize;
                // The regular label size is used unless the key is in special mode, the text is a
                // single digit, getLanguageSpacingOffset is positive, or, in stroke input, the code is
                // '1'..'6'. Those cases get the large size.
                if (!isSpecialMode(false) && !mainText.matches("\\d") && flagTemp18 <= 0
                        && (!KeyboardSwitcher.isStrokeInputMode() || key.codes[0] < 49 || key.codes[0] > 54)) {
                    textSize = LatinIME.getLabelTextSize(false, false);
                } else {
                    textSize = getTextSizeForStyle(android.R.style.TextAppearance_Large, 50);
                    if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                        textSize = (int) (textSize * LatinIME.getLargeFontScale());
                    }
                }
                final int textFontSize = LatinIME.scaleSize(textSize);
                paint.setTextSize(textFontSize);
                final String[] sublines = mainText.split("\\n");
                final int subHeight = (hintOffset + height) / (sublines.length > 1 ? 2 : 1);
                // Vertically centred plus 2 units, then moved down if its top (labelY + ascent)
                // would cross hy, capped at height - descent so the text stays inside the key.
                int labelY = (int) ((height + textFontSize) / 2 - paint.descent() + UNIT_DP * 2.0F);
                if (labelY + paint.ascent() < hy) {
                    labelY = Math.min(hy - (int) paint.ascent(), height - (int) paint.descent());
                }
                float textWidth = UiUtils.measureText(paint, sublines[0]);
                if (textWidth > width - 10) {
                    paint.setTextScaleX((width - 10) / textWidth);
                }
                paint.setTextAlign(Align.CENTER);
                // Keys the switcher marks as function keys take function-key text and shadow
                // colours. The shadow's x offset is the normal key one in both cases.
                final boolean highlighted = keyboardSettings.isFunctionKey(key);
                if (LatinIME.keyTextShadowEnabled) {
                    int shadowColor;
                    int shadowDy;
                    if (highlighted) {
                        shadowColor = key.pressed ? KeyboardTheme.functionKeyShadowPressedColor
                                : KeyboardTheme.functionKeyShadowColor;
                        shadowDy = KeyboardTheme.functionKeyShadowDy;
                    } else {
                        shadowColor = key.pressed ? KeyboardTheme.keyTextShadowPressedColor
                                : KeyboardTheme.keyTextShadowColor;
                        shadowDy = KeyboardTheme.keyTextShadowDy;
                    }
                    paint.setColor(shadowColor);
                    canvas.drawText(sublines[0], width / 2 + KeyboardTheme.keyTextShadowDx, shadowDy + labelY,
                            paint);
                }
                final int labelColor = highlighted
                        ? key.pressed ? KeyboardTheme.functionKeyTextPressedColor : KeyboardTheme.functionKeyTextColor
                        : key.pressed ? KeyboardTheme.keyTextPressedColor : KeyboardTheme.keyTextColor;
                paint.setColor(accentLabel ? accentLabelColor : labelColor);
                canvas.drawText(sublines[0], width / 2, labelY, paint);
                paint.setTextScaleX(1.0F);
            }
        } else if (icon != null) {
            final int intrinsicWidth = icon.getIntrinsicWidth();
            final int intrinsicHeight = icon.getIntrinsicHeight();
            final int dX = (width - intrinsicWidth) / 2;
            int dY = (height - intrinsicHeight) / 2;
            // The icon is centred, or lowered to hy when the superscript reaches past its top,
            // without leaving the key.
            if (dY < hy) {
                dY = Math.min(hy, height - intrinsicHeight);
            }
            icon.setBounds(dX, dY, intrinsicWidth + dX, intrinsicHeight + dY);
            icon.draw(canvas);
        }
    }

    public void refreshKey(Key key, int keyIndex) {
        if (isCaseSwitchAvailable()) {
        }
    }

    private void drawBadgedKey(Key key, Canvas canvas, String label, Drawable icon, String topBadge,
            String bottomBadge, int alpha, int unusedFlag) {
        final int badgeTextColor = 1612849698;
        final int badgeBackgroundColor = -838860801;
        final int width = key.width;
        final int height = key.height;
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        paint.setTypeface(chocolateIme.getKeyTypeface(true));
        if (topBadge != null) {
            final int marginX = KeyboardTheme.backgroundPadding.left + superscriptMarginX;
            final int marginY = KeyboardTheme.backgroundPadding.top + superscriptMarginY;
            final int textSize = resources.getDimensionPixelSize(R.dimen.key_text_size_smaller);
            paint.setTextSize(textSize - 2);
            final int textWidth = (int) UiUtils.measureText(paint, topBadge);
            paint.setColor(latinIme.isKeypadWithoutHints(true) ? -838860801 : 863467383);
            canvas.drawRoundRect(new RectF(width - marginX - marginX / 2 - textWidth, marginY - marginY / 2,
                    width - marginX + marginX / 2, marginY / 2 + textSize), 3.0F, 3.0F, paint);
            paint.setTextAlign(Align.RIGHT);
            paint.setColor(latinIme.isKeypadWithoutHints(true) ? -6697984 : 1612849698);
            canvas.drawText(topBadge, width - marginX, (textSize + paint.descent()) / 2.0F + marginY, paint);
        }
        if (bottomBadge != null) {
            final int marginX = superscriptMarginX + KeyboardTheme.backgroundPadding.left;
            final int marginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top;
            final int textSize = resources.getDimensionPixelSize(R.dimen.key_text_size_smaller);
            paint.setTextSize(textSize - 2);
            final int textWidth = (int) UiUtils.measureText(paint, bottomBadge);
            paint.setColor(!latinIme.isKeypadWithHints(true) ? 863467383 : badgeBackgroundColor);
            canvas.drawRoundRect(new RectF(width - marginX - marginX / 2 - textWidth, height - textSize - marginY,
                    width - marginX + marginX / 2, height - marginY), 3.0F, 3.0F, paint);
            paint.setTextAlign(Align.RIGHT);
            paint.setColor(latinIme.isKeypadWithHints(true) ? -30720 : badgeTextColor);
            canvas.drawText(bottomBadge, width - marginX, height - paint.descent() - marginY, paint);
        }
        final int msHeight = height;
        final int msWidth = width;
        if (label != null) {
            paint.setTextSize(LatinIME.getLabelTextSize(false, false));
            float textWidth = UiUtils.measureText(paint, label);
            if (textWidth > msWidth - 4) {
                paint.setTextScaleX((msWidth - 4) / textWidth);
            }
            paint.setTextAlign(Align.CENTER);
            if (LatinIME.keyTextShadowEnabled) {
                paint.setColor(key.pressed ? KeyboardTheme.keyTextShadowPressedColor : KeyboardTheme.keyTextShadowColor);
                canvas.drawText(label, msWidth / 2 + KeyboardTheme.keyTextShadowDx,
                        msHeight / 2 + paint.descent() + KeyboardTheme.keyTextShadowDy, paint);
            }
            paint.setColor(key.pressed ? KeyboardTheme.keyTextPressedColor : KeyboardTheme.keyTextColor);
            canvas.drawText(label, msWidth / 2, msHeight / 2 + paint.descent(), paint);
        } else if (icon != null) {
            final int dX = (msWidth - icon.getIntrinsicWidth()) / 2;
            final int dY = (msHeight - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(dX, dY, icon.getIntrinsicWidth() + dX, icon.getIntrinsicHeight() + dY);
            icon.draw(canvas);
        }
    }

    /**
     * When the language is case-switchable, renders a case-mode word between shift icons.
     * Abbreviation mode shows "a.b.c". Shift lock shows "WORD" with two on-icons, plain shift
     * shows "Word" with on and off icons, and otherwise "word" with two off icons.
     */
    public void drawWordKey(Key key, int keyIndex) {
        if (isCaseSwitchAvailable()) {
            latinIme.invalidateKey(keyIndex);
            Bitmap cached = bitmapCache.get(key);
            if (cached == null) {
                cached = latinIme.obtainKeyBitmap(key.width, key.height);
                if (cached == null) {
                    if (canThrowOnOom) {
                        canThrowOnOom = false;
                        throw new RuntimeException("My_Custom_OOM");
                    }
                    return;
                }
                bitmapCache.put(key, cached);
            }

            Canvas canvas = new Canvas(cached);
            String label = "word";
            Drawable icon = shiftOffIcon;
            Drawable faceIcon = shiftOffIcon;

            if (latinIme.isAbbreviationMode()) {
                label = "a.b.c";
            } else if (isShifted()) {
                if (isShiftLocked()) {
                    label = "WORD";
                    icon = shiftOnIcon;
                    faceIcon = shiftOnIcon;
                } else {
                    label = "Word";
                    icon = shiftOnIcon;
                }
            }

            drawWordKeyContent(key, canvas, label, icon, faceIcon, Color.DKGRAY, 255);

            key.icon = new BitmapDrawable(resources, cached);
            key.label = null;
        }
    }

    /**
     * The icons frame a slot exactly as wide as "WORD" at label size, each centred in its side gap
     * with at least 4 px margin. Example: width 200, "WORD" 80 px and 30 px icons give j = ((200 -
     * 80) / 2 - 30) / 2 = 15. The icons sit at 15 and 155, and the text limit is 200 - 60 - 60 =
     * 80 px.
     */
    private void drawWordKeyContent(Key key, Canvas canvas,
            String label, Drawable icon1, Drawable icon2,
            final int color, final int alpha) {
        final int width = key.width;
        final int height = key.height;

        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);

        paint.setTypeface(chocolateIme.getKeyTypeface(true));
        paint.setTextSize(LatinIME.getLabelTextSize(false, false));
        int nWidth;
        if (icon1 != null && icon2 != null) {
            int j = (int) Math.max(4.0F,
                    ((width - UiUtils.measureText(paint, "WORD")) / 2.0F - icon1.getIntrinsicWidth())
                            / 2.0F);
            int y = (height - icon1.getIntrinsicHeight()) / 2;
            icon1.setBounds(j, y, j + icon1.getIntrinsicWidth(), y + icon1.getIntrinsicHeight());
            icon1.draw(canvas);
            nWidth = width - (icon1.getIntrinsicWidth() + j * 2);

            int nX = width - j - icon2.getIntrinsicWidth();
            int nY = (height - icon2.getIntrinsicHeight()) / 2;
            icon2.setBounds(nX, nY, nX + icon2.getIntrinsicWidth(),
                    nY + icon2.getIntrinsicHeight());
            icon2.draw(canvas);
            nWidth = nWidth - (j * 2 + icon2.getIntrinsicWidth());
        } else {
            nWidth = width;
        }

        if (label != null) {
            float textWidth = UiUtils.measureText(paint, label);
            if (textWidth > nWidth) {
                paint.setTextScaleX(nWidth / textWidth);
            }

            paint.setTextAlign(Align.CENTER);
            if (LatinIME.keyTextShadowEnabled) {
                paint.setColor(key.pressed ? KeyboardTheme.keyTextShadowPressedColor : KeyboardTheme.keyTextShadowColor);
                canvas.drawText(label, width / 2 + KeyboardTheme.keyTextShadowDx,
                        height / 2 + paint.descent() + KeyboardTheme.keyTextShadowDy, paint);
            }
            paint.setColor(key.pressed ? KeyboardTheme.keyTextPressedColor : KeyboardTheme.keyTextColor);
            canvas.drawText(label, width / 2,
                    height / 2 + paint.descent(), paint);
        }
    }

    /**
     * Like drawDualLabelKey, but the hint reserves twice its text size and every line of mainText
     * is drawn. Line i starts at descent + i times the band.
     */
    private void drawHintedLabelKey(Key key, Canvas canvas, String mainText, String hintText, Drawable icon,
            String superscript, int alpha) {
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        paint.setTypeface(chocolateIme.getKeyTypeface(true));
        final int width = key.width;
        final int height = key.height;
        if (superscript != null && LatinIME.isSuperscriptEnabled()) {
            int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right;
            int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top;
            paint.setTextSize(LatinIME.getSuperscriptTextSize(false));
            paint.setTextAlign(Align.RIGHT);
            if (LatinIME.superscriptShadowEnabled) {
                paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                canvas.drawText(superscript, width + prevMarginX - superscriptShadowX,
                        (paint.getTextSize() + paint.descent()) / 2.0F + prevMarginY - superscriptShadowY, paint);
            }
            paint.setColor(KeyboardTheme.superscriptColor);
            canvas.drawText(superscript, prevMarginX + width,
                    prevMarginY + (paint.getTextSize() + paint.descent()) / 2.0F, paint);
        }

        int hintOffset;
        if (hintText != null) {
            paint.setTextSize(resources.getDimensionPixelSize(R.dimen.key_text_size_smaller));
            paint.setTextAlign(Align.CENTER);
            float textWidth = UiUtils.measureText(paint, hintText);
            if (textWidth > width - 10) {
                paint.setTextScaleX((width - 10) / textWidth);
            }
            paint.setColor(KeyboardTheme.hintTextColor);
            canvas.drawText(hintText, width / 2, height - paint.getTextSize() / 2.0F - paint.descent(), paint);
            paint.setTextScaleX(1.0F);
            hintOffset = -(int) paint.getTextSize() * 2;
        } else {
            hintOffset = 0;
        }

        if (mainText != null) {
            paint.setTextSize(LatinIME.getLabelTextSize(false, false));
            final String[] sublines = mainText.split("\\n");
            final int subHeight = (hintOffset + height) / (sublines.length > 1 ? 2 : 1);
            final int firstLineWidth = (int) UiUtils.measureText(paint, sublines[0]);
            for (int i = 0; i < sublines.length; i++) {
                final int offsetY = (int) paint.descent() + subHeight * i;
                paint.setTextAlign(Align.CENTER);
                float textWidth = UiUtils.measureText(paint, sublines[i]);
                if (textWidth > width - 10) {
                    paint.setTextScaleX((width - 10) / textWidth);
                }
                if (LatinIME.keyTextShadowEnabled) {
                    paint.setColor(key.pressed ? KeyboardTheme.keyTextShadowPressedColor
                            : KeyboardTheme.keyTextShadowColor);
                    canvas.drawText(sublines[i], width / 2 + KeyboardTheme.keyTextShadowDx,
                            offsetY + (subHeight + paint.getTextSize()) / 2.0F - paint.descent()
                                    + KeyboardTheme.keyTextShadowDy, paint);
                }
                paint.setColor(key.pressed ? KeyboardTheme.keyTextPressedColor : KeyboardTheme.keyTextColor);
                canvas.drawText(sublines[i], width / 2,
                        offsetY + (subHeight + paint.getTextSize()) / 2.0F - paint.descent(), paint);
                paint.setTextScaleX(1.0F);
            }
        } else if (icon != null) {
            final int dX = (width - icon.getIntrinsicWidth()) / 2;
            final int dY = (height - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(dX, dY, icon.getIntrinsicWidth() + dX, icon.getIntrinsicHeight() + dY);
            icon.draw(canvas);
        }
    }

    /**
     * Draws a fixed punctuation sample as the main text with the key's own character as
     * superscript; key '1' shows "1" in the corner.
     */
    public void drawPunctuationKey(Key key, int keyIndex) {
        latinIme.invalidateKey(keyIndex);
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        drawKeyTextsWithShift(key, new Canvas(cached), ".,?!", null, key.icon,
                String.valueOf((char) key.codes[0]), 255, false);
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Stores both flags and the locked state in fields, then renders the three-part label with
     * superscript "1". refreshAllKeys resets the flags and drawKeyByType passes the fields back
     * in, so stored values last only until the next refresh.
     */
    public void drawInputModeKey(Key key, int keyIndex, boolean inputModeFlag1, boolean inputModeFlag2) {
        latinIme.invalidateKey(keyIndex);
        final boolean locked = latinIme.isAlternateState() && !latinIme.isAlternateConfirmed();
        if (!inputModeInitialized) {
            inputModeInitialized = true;
        } else if (LatinIME.skipUnchangedRedraw) {
        }
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        Canvas canvas = new Canvas(cached);
        this.inputModeFlag1 = inputModeFlag1;
        this.inputModeFlag2 = inputModeFlag2;
        inputModeLocked = locked;
        drawInputModeContent(key, canvas, "\ue019\n/\n\u9694\u97f3", key.icon, "1", 255, inputModeFlag1,
                inputModeFlag2);
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Draws the superscript, then the text, but only when it has exactly three newline-separated
     * parts, laid out left to right as one centred run. The first part is active only when flag1
     * is false, flag2 is true and the key is unlocked. The third part is active only when both
     * flags are true and the key is unlocked. The middle part is always inactive.
     */
    private void drawInputModeContent(Key key, Canvas canvas, String text, Drawable icon, String superscript,
            int alpha, boolean flag1, boolean flag2) {
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        Typeface typeface;
        if (ThemeManager.isCustomTheme()) {
            typeface = chocolateIme.getThemeTypeface(true, false, true);
        } else {
            typeface = chocolateIme.getKeyTypeface(true);
        }
        final int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right;
        final int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top;
        final int accentColor = KeyboardTheme.accentColor;
        final int accentLabelColor = KeyboardTheme.accentLabelColor;
        final int width = key.width;
        final int height = key.height;
        int hintBottom;
        if (superscript != null && LatinIME.isSuperscriptEnabled()) {
            paint.setTypeface(chocolateIme.getHintTypeface());
            final boolean centered = KeyboardTheme.superscriptAlignment == 1;
            int textSize = LatinIME.getSuperscriptTextSize(false);
            if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                textSize = (int) (textSize * LatinIME.getFontScale(0.0F, 1.0F));
            }
            final int scaledSize = LatinIME.scaleSize(textSize);
            paint.setTextSize(scaledSize);
            paint.setTextAlign(centered ? Align.CENTER : Align.RIGHT);
            final int x = centered ? width / 2 : width + prevMarginX;
            final float baseY = (scaledSize + paint.descent()) / 2.0F + prevMarginY;
            final int y = (int) ((centered ? UNIT_DP_2 : 0.0F) + baseY);
            hintBottom = y + (int) paint.descent();
            if (LatinIME.superscriptShadowEnabled) {
                paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                canvas.drawText(superscript, x - superscriptShadowX, y - superscriptShadowY, paint);
            }
            paint.setColor(inputModeLocked ? accentColor : KeyboardTheme.superscriptColor);
            canvas.drawText(superscript, x, y, paint);
        } else {
            hintBottom = -1;
        }
        if (text != null) {
            paint.setTypeface(typeface);
            int activeColor = KeyboardTheme.toggleActiveColor;
            final int inactiveColor = KeyboardTheme.toggleInactiveColor;
            final int baseSize = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small);
            float scale = 1.0F;
            if (KeyboardTheme.fontSizeLevel > 0) {
                scale = LatinIME.getFontSizeRatio();
            }
            if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                scale *= LatinIME.getLargeFontScale();
            }
            final float baseSizeF = baseSize;
            // The scale is capped at 1.2: a 40 px base with ratio 1.5 gives 48 px before
            // scaleSize.
            final int textSize = LatinIME.scaleSize((int) (Math.min(1.2F, scale) * baseSizeF));
            paint.setTextSize(textSize);
            final String[] parts = text.split("\\n");
            if (parts.length == 3) {
                int totalWidth = 0;
                // A leading private-use glyph is measured and drawn with the icon typeface.
                final boolean iconGlyph = !KeyboardTheme.usesImageIcons() && parts[0].charAt(0) >= '\ue000'
                        && parts[0].charAt(0) <= '\ue0ff';
                // Widths are measured once and reused until LatinIME reports a layout change. A
                // leading glyph is measured with the icon typeface it is drawn with.
                if (segmentWidths != null && !latinIme.isLayoutChanged(true)) {
                    for (int i = 0; i < parts.length; i++) {
                        totalWidth += segmentWidths[i];
                    }
                } else {
                    segmentWidths = new int[parts.length];
                    int start;
                    if (iconGlyph) {
                        paint.setTypeface(chocolateIme.getIconTypeface());
                        segmentWidths[0] = (int) UiUtils.measureText(paint, parts[0]);
                        paint.setTypeface(typeface);
                        totalWidth = segmentWidths[0];
                        start = 1;
                    } else {
                        totalWidth = 0;
                        start = 0;
                    }
                    for (; start < parts.length; start++) {
                        segmentWidths[start] = (int) UiUtils.measureText(paint, parts[start]);
                        totalWidth += segmentWidths[start];
                    }
                }
                paint.setTextAlign(Align.LEFT);
                if (iconGlyph) {
                    paint.setTypeface(chocolateIme.getIconTypeface());
                }
                // Example: a 150 px key with parts of 40, 10 and 40 px gives x = 35, so the parts
                // start at 35, 75 and 85.
                final int x = (width - totalWidth) / 2;
                int y = (int) ((height + textSize) / 2 - paint.descent() + UNIT_DP * 2.0F);
                if (y + paint.ascent() < hintBottom) {
                    y = Math.min(hintBottom - (int) paint.ascent(), height - (int) paint.descent());
                }
                final int firstColor = !flag1 && flag2 && !inputModeLocked ? activeColor : inactiveColor;
                final int shadowColor;
                if (key.pressed) {
                    shadowColor = KeyboardTheme.keyTextShadowPressedColor;
                } else {
                    shadowColor = KeyboardTheme.keyTextShadowColor;
                }
                if (LatinIME.keyTextShadowEnabled) {
                    paint.setColor(shadowColor);
                    canvas.drawText(parts[0], KeyboardTheme.keyTextShadowDx + x,
                            KeyboardTheme.keyTextShadowDy + y, paint);
                }
                paint.setColor(firstColor);
                canvas.drawText(parts[0], x, y, paint);
                final int secondX = segmentWidths[0] + x;
                if (iconGlyph) {
                    paint.setTypeface(chocolateIme.getKeyTypeface(true));
                }
                if (LatinIME.keyTextShadowEnabled) {
                    paint.setColor(shadowColor);
                    canvas.drawText(parts[1], KeyboardTheme.keyTextShadowDx + secondX,
                            KeyboardTheme.keyTextShadowDy + y, paint);
                }
                paint.setColor(inactiveColor);
                canvas.drawText(parts[1], secondX, y, paint);
                final int thirdX = secondX + segmentWidths[1];
                if (!flag1 || !flag2 || inputModeLocked) {
                    activeColor = inactiveColor;
                }
                if (LatinIME.keyTextShadowEnabled) {
                    paint.setColor(shadowColor);
                    canvas.drawText(parts[2], KeyboardTheme.keyTextShadowDx + thirdX,
                            KeyboardTheme.keyTextShadowDy + y, paint);
                }
                paint.setColor(activeColor);
                canvas.drawText(parts[2], thirdX, y, paint);
            }
        } else if (icon != null) {
            final int intrinsicWidth = icon.getIntrinsicWidth();
            final int intrinsicHeight = icon.getIntrinsicHeight();
            final int dX = (width - intrinsicWidth) / 2;
            int dY = (height - intrinsicHeight) / 2;
            if (dY < hintBottom) {
                dY = Math.min(hintBottom, height - intrinsicHeight);
            }
            icon.setBounds(dX, dY, intrinsicWidth + dX, intrinsicHeight + dY);
            icon.draw(canvas);
        }
    }

    /**
     * Draws two text lines above a settings icon with equal gaps above, between and below.
     * Example: height 150, 30 px text, a 9 px gap and a 36 px icon give a 69 px text block and
     * spacing (150 - 69 - 36) / 3 = 15. The icon then starts at 2 × 15 + 69 = 99.
     */
    public void drawOneKeyChoice(Key key, int keyIndex, boolean enabled, boolean selected) {
        latinIme.invalidateKey(keyIndex);
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        Canvas canvas = new Canvas(cached);
        if (settingsIcon == null) {
            settingsIcon = resources.getDrawable(R.drawable.ic_settings);
            settingsIconDisabled = resources.getDrawable(R.drawable.ic_settings_disable);
        }
        final int width = key.width;
        final int height = key.height;
        final int textSize = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small);
        final int lineGap = (int) (UNIT_DP * 3.0F);
        final int textBlockHeight = textSize * 2 + lineGap;
        Drawable drawable;
        if (enabled) {
            drawable = settingsIcon;
        } else {
            drawable = settingsIconDisabled;
        }
        final int spacing = (height - textBlockHeight - drawable.getIntrinsicHeight()) / 3;
        final int activeColor = KeyboardTheme.toggleActiveColor;
        final int normalColor = KeyboardTheme.keyTextColor;
        final int inactiveColor = KeyboardTheme.toggleInactiveColor;
        final int centerX = width / 2;
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setTypeface(chocolateIme.getKeyTypeface(true));
        paint.setTextSize(textSize);
        paint.setTextAlign(Align.CENTER);
        // When enabled, the text uses the inactive toggle colour next to the normal settings icon.
        // When disabled, it uses the active colour if selected and the normal key colour
        // otherwise.
        if (!enabled) {
            paint.setColor(!selected ? normalColor : activeColor);
        } else {
            paint.setColor(inactiveColor);
        }
        final int textY = (int) (spacing + textSize - paint.descent());
        canvas.drawText("\u4e00\u5b57", centerX, textY, paint);
        canvas.drawText("\u4e00\u952e", centerX, textY + (lineGap + textSize), paint);
        final int iconX = (width - drawable.getIntrinsicWidth()) / 2;
        final int iconY = spacing * 2 + textBlockHeight;
        drawable.setBounds(iconX, iconY, drawable.getIntrinsicWidth() + iconX, drawable.getIntrinsicHeight() + iconY);
        drawable.draw(canvas);
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Sets privateKeyDrawn so later refreshes repaint the enter key through here. When private
     * mode is available, a marker character goes in the top corner, coloured by whether private
     * mode is on. Then the label, or else the enter icon, is drawn and lowered below the marker if
     * they overlap.
     */
    public void drawPrivateKey(Key key, int keyIndex) {
        final boolean privateAvailable = latinIme.isPrivateModeAvailable();
        latinIme.invalidateKey(keyIndex);
        privateKeyDrawn = true;
        privateKeyAvailable = privateAvailable;
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        Canvas canvas = new Canvas(cached);
        final int width = key.width;
        final int height = key.height;
        int hintBottom = -1;
        final Typeface typeface = ThemeManager.isCustomTheme()
                ? chocolateIme.getThemeTypeface(true, false, true) : chocolateIme.getKeyTypeface(true);
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        if (privateAvailable) {
            final boolean centered = KeyboardTheme.superscriptAlignment == 1;
            final Rect bounds = latinIme.getHintPadding(keyboardSettings.isQwertyLayout(-1));
            final int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.left - bounds.left;
            final int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top + bounds.top;
            final int onColor = KeyboardTheme.superscriptActiveColor;
            final int offColor = KeyboardTheme.dimTextColor;
            int textSize = resources.getDimensionPixelSize(R.dimen.key_text_size_smallest);
            if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                textSize = (int) (textSize * LatinIME.getFontScale(0.0F, 1.0F));
            }
            final int scaledSize = LatinIME.scaleSize(textSize);
            paint.setTextAlign(centered ? Align.CENTER : Align.RIGHT);
            paint.setTypeface(chocolateIme.getKeyTypeface(true));
            paint.setTextSize(scaledSize);
            final int x = centered ? width / 2 : width + prevMarginX;
            final float baseY = (scaledSize + paint.descent()) / 2.0F + prevMarginY;
            final int y = (int) ((centered ? UNIT_DP_2 : 0.0F) + baseY);
            hintBottom = y + (int) paint.descent();
            if (LatinIME.superscriptShadowEnabled) {
                paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                canvas.drawText("\u79c1", x - superscriptShadowX, y - superscriptShadowY, paint);
            }
            paint.setColor(latinIme.isPrivateModeOn() ? onColor : offColor);
            canvas.drawText("\u79c1", x, y, paint);
        }
        if (key.label != null) {
            final int textSize = LatinIME.scaleSize(latinIme.getFunctionLabelTextSize(key.label.length()));
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            paint.setTextAlign(Align.CENTER);
            final int x = key.width / 2;
            int y = (int) (key.height / 2 + textSize / 2 - paint.descent() / 2.0F);
            if (y + paint.ascent() < hintBottom) {
                y = Math.min(hintBottom - (int) paint.ascent(), height - (int) paint.descent());
            }
            if (LatinIME.keyTextShadowEnabled) {
                paint.setColor(key.pressed ? KeyboardTheme.functionKeyShadowPressedColor
                        : KeyboardTheme.functionKeyShadowColor);
                canvas.drawText(key.label.toString(), KeyboardTheme.functionKeyShadowDx + x,
                        KeyboardTheme.functionKeyShadowDy + y, paint);
            }
            paint.setColor(key.pressed ? KeyboardTheme.functionKeyTextPressedColor
                    : KeyboardTheme.functionKeyTextColor);
            canvas.drawText(key.label.toString(), x, y, paint);
        } else if (enterKey.icon != null) {
            Drawable enterIcon = enterKey.icon;
            // Once rendered, enterKey.icon wraps this key's own cached bitmap, which was just
            // cleared. The icon saved in enterKeySourceIcon from an earlier call is drawn instead;
            // any other icon is saved there for later calls.
            if (enterIcon instanceof BitmapDrawable && ((BitmapDrawable) enterIcon).getBitmap() == cached) {
                enterIcon = enterKeySourceIcon;
            } else {
                enterKeySourceIcon = enterIcon;
            }
            if (enterIcon != null) {
                final int iconWidth = LatinIME.scaleSize(enterIcon.getIntrinsicWidth());
                final int iconHeight = LatinIME.scaleSize(enterIcon.getIntrinsicHeight());
                final int x = (width - iconWidth) / 2;
                int y = (height - iconHeight) / 2;
                if (y < hintBottom) {
                    y = Math.min(hintBottom, height - iconHeight);
                }
                enterIcon.setBounds(x, y, iconWidth + x, iconHeight + y);
                enterIcon.draw(canvas);
            }
        }
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Renders the state key from LatinIME's colour, shadow and label, and claims or drops the
     * shift-key role by mode. key.label is set for the duration of drawing and cleared at the end,
     * like the other draw methods.
     */
    public void drawStateKey(Key key, int keyIndex, boolean force) {
        boolean useShiftIcon = true;
        final int color = latinIme.getStateKeyColor(key.on);
        final boolean shadowed = latinIme.isStateKeyShadowed();
        final CharSequence label = latinIme.getStateKeyLabel();
        final boolean pinyin = latinIme.isPinyinQwertyLayout(true);
        final boolean highlighted = latinIme.isAlternateState() && !latinIme.isAlternateConfirmed()
                && !GeekActivity.GeekModeConfig.isYzyjFunctionEnabled();
        latinIme.invalidateKey(keyIndex);
        // The first call always draws. Later calls return early when skipUnchangedRedraw is on,
        // force is false and colour, shadow, highlight and label all match the last render. The
        // label is compared by reference, so an equal but new CharSequence still redraws.
        if (!clearLabelShown) {
            clearLabelShown = true;
        } else if (LatinIME.skipUnchangedRedraw && !force && lastStateColor == color
                && lastStateShadowed == shadowed && lastStateHighlighted == highlighted && lastStateLabel == label) {
            return;
        }
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        Canvas canvas = new Canvas(cached);
        lastStateColor = color;
        lastStateShadowed = shadowed;
        lastStateLabel = label;
        lastStateHighlighted = highlighted;
        key.label = lastStateLabel;
        // In Chinese mode outside pinyin qwerty, the key is drawn as a shift key and becomes
        // shiftKey when none is set. Otherwise it shows the state label, and outside pinyin it
        // stops being shiftKey.
        if (!pinyin && latinIme.isChineseMode()) {
            if (shiftKey == null) {
                shiftKey = key;
            }
            if (!latinIme.isPinyinQwertyLayout(true)) {
                if (!LatinIME.isIconLabelMode()) {
                }
            } else {
                useShiftIcon = false;
            }
            drawShiftKeyContent(key, canvas, useShiftIcon);
        } else {
            if (!pinyin) {
                shiftKey = null;
            }
            drawStateKeyContent(key, canvas, label.toString(), key.icon, color, pinyin);
        }
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Draws an indicator glyph in the top corner, then the state text. Outside always-redraw and
     * the geek-mode function, a single line in icon-label mode is centred, and otherwise two lines
     * straddle the centre, optionally after the state icon. In the remaining cases the text is
     * centred.
     */
    private void drawStateKeyContent(Key key, Canvas canvas, String text, Drawable icon, int textColor,
            boolean pinyin) {
        // The indicator is shown when superscripts are enabled and either always-redraw is on or
        // the layout is not pinyin.
        final boolean showIndicator = !(!latinIme.isAlwaysRedraw() && pinyin || !LatinIME.isSuperscriptEnabled());
        final int width = key.width;
        final int height = key.height;
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        final Typeface typeface = ThemeManager.isCustomTheme()
                ? chocolateIme.getThemeTypeface(true, false, true) : chocolateIme.getKeyTypeface(true);
        int indicatorBottom;
        if (showIndicator) {
            final boolean centered = KeyboardTheme.superscriptAlignment == 1;
            final Rect bounds = latinIme.getHintPadding(keyboardSettings.isQwertyLayout(-1));
            final int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right - bounds.right;
            final int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top + bounds.top;
            final int onColor = KeyboardTheme.accentColor;
            final int x = centered ? width / 2 : width + prevMarginX;
            final int offsetY = (int) (UNIT_DP * 5.0F);
            int textSize = (int) (UNIT_DP * 16.0F);
            if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                textSize = (int) (textSize * LatinIME.getFontScale(0.0F, 1.0F));
            }
            final int scaledSize = LatinIME.scaleSize(textSize);
            paint.setTypeface(chocolateIme.getIconTypeface());
            paint.setTextSize(scaledSize);
            paint.setTextAlign(centered ? Align.CENTER : Align.RIGHT);
            if (LatinIME.superscriptShadowEnabled) {
                paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                canvas.drawText("\ue006", x - superscriptShadowX, offsetY + prevMarginY - superscriptShadowY, paint);
            }
            paint.setColor(lastStateHighlighted ? onColor : KeyboardTheme.superscriptActiveColor);
            canvas.drawText("\ue006", x, offsetY + prevMarginY, paint);
            indicatorBottom = offsetY + prevMarginY;
        } else {
            indicatorBottom = -1;
        }
        if (text != null) {
            final boolean withIcon = LatinIME.isIconLabelMode() && !pinyin;
            int sizeRes;
            if (pinyin) {
                sizeRes = R.dimen.key_text_size_small;
            } else {
                sizeRes = LatinIME.isIconLabelMode() ? R.dimen.key_text_size_small
                        : withIcon ? R.dimen.key_text_size_smaller
                        : R.dimen.key_text_size_small;
            }
            final int baseSize = resources.getDimensionPixelSize(sizeRes);
            int textSize;
            if (GeekActivity.GeekModeConfig.isYzyjFunctionEnabled()) {
                textSize = LatinIME.getLabelTextSize(true, true);
            } else if (latinIme.isAlwaysRedraw()) {
                textSize = LatinIME.getLabelTextSize(true, false);
            } else {
                float scale = 1.0F;
                if (KeyboardTheme.fontSizeLevel > 0) {
                    scale = LatinIME.getFontSizeRatio();
                }
                if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                    scale *= LatinIME.getFontScale(0.8F, 1.0F);
                }
                final float baseSizeF = baseSize;
                // The scale is capped at 1.3 here, against 1.2 for the input-mode key.
                textSize = (int) (Math.min(1.3F, scale) * baseSizeF);
            }
            final int scaledSize = LatinIME.scaleSize(textSize);
            paint.setTextSize(scaledSize);
            paint.setTextAlign(Align.CENTER);
            paint.setTypeface(typeface);
            final String[] lines = text.split("\n");
            int x;
            int y;
            if (!latinIme.isAlwaysRedraw() && !GeekActivity.GeekModeConfig.isYzyjFunctionEnabled()) {
                if (lines.length <= 1 && LatinIME.isIconLabelMode()) {
                    x = key.width / 2;
                    y = (int) (key.height / 2 + scaledSize / 2 - paint.descent() / 2.0F);
                } else {
                    // Two-line label, optionally preceded by the state icon.
                    Drawable stateIcon;
                    if (withIcon) {
                        stateIcon = latinIme.getStateKeyIcon(key.on);
                    } else {
                        stateIcon = null;
                    }
                    int iconWidth = 0;
                    int iconHeight = 0;
                    if (withIcon && stateIcon != null) {
                        iconWidth = LatinIME.scaleSize(stateIcon.getIntrinsicWidth());
                        iconHeight = LatinIME.scaleSize(stateIcon.getIntrinsicHeight());
                    }
                    if (withIcon && stateIcon != null) {
                        final int gap = (int) (UNIT_DP * 2.0F);
                        // Text width is estimated as character count times text size. A
                        // two-character line at 30 px with a 24 px icon in a 120 px key puts the
                        // icon at (120 - 60 - 24) / 2 = 18 px, minus the gap.
                        final int iconX = (width - lines[0].length() * scaledSize - iconWidth) / 2 - gap;
                        final int iconY = (height - iconHeight) / 2;
                        stateIcon.setBounds(iconX, iconY, iconX + iconWidth, iconHeight + iconY);
                        stateIcon.draw(canvas);
                    }
                    final String firstLine = lines[0];
                    x = (key.width + iconWidth) / 2;
                    final int firstY = (int) (key.height / 2 + scaledSize / 2 - paint.descent() / 2.0F)
                            - scaledSize / 2;
                    int adjustedY;
                    int shift;
                    if (firstY + paint.ascent() < indicatorBottom) {
                        adjustedY = Math.min(indicatorBottom - (int) paint.ascent(), height - (int) paint.descent());
                        shift = adjustedY - firstY;
                    } else {
                        adjustedY = firstY;
                        shift = 0;
                    }
                    if (LatinIME.keyTextShadowEnabled && lastStateShadowed) {
                        paint.setColor(key.pressed ? KeyboardTheme.functionKeyShadowPressedColor
                                : KeyboardTheme.functionKeyShadowColor);
                        canvas.drawText(firstLine, KeyboardTheme.functionKeyShadowDx + x,
                                KeyboardTheme.functionKeyShadowDy + adjustedY, paint);
                    }
                    paint.setColor(textColor);
                    canvas.drawText(firstLine, x, adjustedY, paint);
                    text = lines[1];
                    y = shift + ((int) (key.height / 2 + scaledSize / 2 - paint.descent() / 2.0F) + scaledSize / 2);
                }
            } else {
                x = key.width / 2;
                y = (int) (key.height / 2 + scaledSize / 2 - paint.descent() / 2.0F);
            }
            // Shadows are drawn only when LatinIME reported the state as shadowed at the last
            // render.
            if (LatinIME.keyTextShadowEnabled && lastStateShadowed) {
                paint.setColor(key.pressed ? KeyboardTheme.functionKeyShadowPressedColor
                        : KeyboardTheme.functionKeyShadowColor);
                canvas.drawText(text, KeyboardTheme.functionKeyShadowDx + x, KeyboardTheme.functionKeyShadowDy + y,
                        paint);
            }
            paint.setColor(textColor);
            canvas.drawText(text, x, y, paint);
        } else if (icon != null) {
            final int intrinsicWidth = icon.getIntrinsicWidth();
            final int intrinsicHeight = icon.getIntrinsicHeight();
            final int dX = (width - intrinsicWidth) / 2;
            int dY = (height - intrinsicHeight) / 2;
            if (dY < indicatorBottom) {
                dY = Math.min(indicatorBottom, height - intrinsicHeight);
            }
            icon.setBounds(dX, dY, intrinsicWidth + dX, intrinsicHeight + dY);
            icon.draw(canvas);
        }
    }

    /**
     * Renders the shift key through drawShiftKeyContent, with the indicator glyph only on the
     * symbol layout.
     */
    public void drawSuperscriptKey(Key key, int keyIndex) {
        latinIme.invalidateKey(keyIndex);
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        drawShiftKeyContent(key, new Canvas(cached), latinIme.isSymbolLayout(true));
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Chooses the shift icon from shift and alternate state. Shifted and plain gives the locked
     * icon when key.on and the on icon otherwise. Shifted in an alternate state gives the caps
     * variant, unshifted plain the off icon, and unshifted alternate the plain variant. Only the
     * indicator is drawn while shiftOffIcon is null.
     */
    private void drawShiftKeyContent(Key key, Canvas canvas, boolean showIndicator) {
        final boolean highlighted = latinIme.isAlternateState() || latinIme.isShiftAlternate();
        final boolean plain = !latinIme.isAlternateState() && !latinIme.isShiftAlternate();
        final int width = key.width;
        final int height = key.height;
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setTypeface(chocolateIme.getKeyTypeface(true));
        if (showIndicator && LatinIME.isSuperscriptEnabled()) {
            final boolean centered = KeyboardTheme.superscriptAlignment == 1;
            final int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right;
            final int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top;
            final int onColor = KeyboardTheme.accentColor;
            final int x = centered ? width / 2 : prevMarginX + width;
            final int offsetY = (int) (UNIT_DP * 5.0F);
            int textSize = (int) (UNIT_DP * 16.0F);
            if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                textSize = (int) (textSize * LatinIME.getFontScale(0.0F, 1.0F));
            }
            final int scaledSize = LatinIME.scaleSize(textSize);
            paint.setTypeface(chocolateIme.getIconTypeface());
            paint.setTextSize(scaledSize);
            paint.setTextAlign(centered ? Align.CENTER : Align.RIGHT);
            if (LatinIME.superscriptShadowEnabled) {
                paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                canvas.drawText("\ue006", x - superscriptShadowX, offsetY + prevMarginY - superscriptShadowY, paint);
            }
            paint.setColor(highlighted ? onColor : KeyboardTheme.superscriptActiveColor);
            canvas.drawText("\ue006", x, offsetY + prevMarginY, paint);
            paint.setTypeface(chocolateIme.getKeyTypeface(true));
        }
        if (shiftOffIcon != null) {
            Drawable drawable;
            if (isShifted()) {
                if (plain) {
                    if (key.on) {
                        drawable = shiftLockedIcon;
                    } else {
                        drawable = shiftOnIcon;
                    }
                } else {
                    drawable = shiftIconCaps;
                }
            } else if (plain) {
                drawable = shiftOffIcon;
            } else {
                drawable = shiftIconPlain;
            }
            final int x = (width - LatinIME.scaleSize(drawable.getIntrinsicWidth())) / 2;
            final int y = (height - LatinIME.scaleSize(drawable.getIntrinsicHeight())) / 2;
            drawable.setBounds(x, y, LatinIME.scaleSize(drawable.getIntrinsicWidth()) + x,
                    LatinIME.scaleSize(drawable.getIntrinsicHeight()) + y);
            drawable.draw(canvas);
        }
    }

    /**
     * Draws two characters around a dimmed slash, with an optional "0" superscript, and sets the
     * latch that lets refreshes redraw it. One character is large and highlighted: the first when
     * chineseSelected differs from Chinese mode, the second when they agree. The other is small
     * and dimmed, and both dim when disabled.
     */
    public void drawChineseSlashKey(Key key, int keyIndex, boolean chineseSelected, boolean enabled) {
        latinIme.invalidateKey(keyIndex);
        if (!chineseEnglishKeyDrawn) {
            chineseEnglishKeyDrawn = true;
        } else if (LatinIME.skipUnchangedRedraw) {
        }
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        Canvas canvas = new Canvas(cached);
        chineseEnglishEnabled = enabled;
        chineseEnglishSelected = chineseSelected;
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        int addHeight = -1;
        final Typeface typeface = ThemeManager.isCustomTheme()
                ? chocolateIme.getThemeTypeface(true, false, true) : chocolateIme.getKeyTypeface(true);
        // Measured once with the paint's default text size, plus 2 units, and reused here and by
        // drawWordSlashKey.
        if (cachedSlashWidth == 0) {
            cachedSlashWidth = (int) (UiUtils.measureText(paint, "/") + UNIT_DP * 2.0F);
        }
        if (latinIme.isLanguageKeyHintShown() && LatinIME.isSuperscriptEnabled()) {
            final int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right;
            final int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top;
            final int activeColor = KeyboardTheme.accentColor;
            final int normalColor = KeyboardTheme.superscriptActiveColor;
            final boolean alternate = latinIme.isAlternateState();
            final boolean centered = KeyboardTheme.superscriptAlignment == 1;
            paint.setTypeface(chocolateIme.getHintTypeface());
            int textSize = LatinIME.getSuperscriptTextSize(false);
            if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                textSize = (int) (textSize * LatinIME.getFontScale(0.0F, 1.0F));
            }
            final int scaledSize = LatinIME.scaleSize(textSize);
            paint.setTextSize(scaledSize);
            paint.setTextAlign(centered ? Align.CENTER : Align.RIGHT);
            final int x = centered ? key.width / 2 : key.width + prevMarginX;
            final float baseY = (scaledSize + paint.descent()) / 2.0F + prevMarginY;
            final int y = (int) ((centered ? UNIT_DP_2 : 0.0F) + baseY);
            addHeight = y + (int) paint.descent();
            if (LatinIME.superscriptShadowEnabled) {
                paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                canvas.drawText("0", x - superscriptShadowX, y - superscriptShadowY, paint);
            }
            paint.setColor(alternate ? activeColor : normalColor);
            canvas.drawText("0", x, y, paint);
        }
        int selectedColor = KeyboardTheme.functionKeyTextColor;
        final int dimColor = KeyboardTheme.dimTextColor;
        int chineseFontSize = resources.getDimensionPixelSize(R.dimen.key_text_size_medium);
        int englishFontSize = resources.getDimensionPixelSize(R.dimen.key_text_size_medium_small);
        final int smallFontSize = resources.getDimensionPixelSize(R.dimen.key_text_size_small);
        final int shadowColor;
        if (key.pressed) {
            shadowColor = KeyboardTheme.functionKeyShadowPressedColor;
        } else {
            shadowColor = KeyboardTheme.functionKeyShadowColor;
        }
        final boolean chineseInChinese = chineseSelected && latinIme.isChineseMode();
        final boolean englishInChinese = !chineseSelected && latinIme.isChineseMode();
        paint.setTypeface(typeface);
        if (KeyboardTheme.fontSizeLevel > 0) {
            final float scale = Math.min(LatinIME.getFontSizeRatio(), 1.2F);
            englishFontSize = (int) (scale * englishFontSize);
            chineseFontSize = (int) (chineseFontSize * scale);
        }
        int slashFontSize;
        if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
            slashFontSize = (int) (smallFontSize * LatinIME.getFontScale(0.8F, 1.0F));
        } else {
            slashFontSize = smallFontSize;
        }
        final int slashTextSize = LatinIME.scaleSize(slashFontSize);
        // Case by case: selected in Chinese mode leaves the first small and the second
        // medium-small. Selected outside Chinese mode leaves the first medium and the second
        // small. Unselected in Chinese mode leaves the first medium and the second small.
        // Unselected outside it leaves the first small and the second medium-small.
        if ((!chineseSelected || chineseInChinese) && !englishInChinese) {
            chineseFontSize = smallFontSize;
        }
        if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
            chineseFontSize = (int) (chineseFontSize * LatinIME.getFontScale(0.8F, 1.0F));
        }
        final int chineseTextSize = LatinIME.scaleSize(chineseFontSize);
        if ((chineseSelected || englishInChinese) && !chineseInChinese) {
            englishFontSize = smallFontSize;
        }
        if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
            englishFontSize = (int) (englishFontSize * LatinIME.getFontScale(0.8F, 1.0F));
        }
        final int englishTextSize = LatinIME.scaleSize(englishFontSize);
        // The slash and both characters shift right by half the size difference: 36 and 24 px give
        // 6 px, and a larger second character gives a negative shift.
        final int indent = (chineseTextSize - englishTextSize) / 2;
        int chineseShift = 0;
        int slashShift = 0;
        int maxShift = 0;
        // Each part is pushed below the superscript if needed; all parts share the largest shift.
        paint.setTextSize(slashTextSize);
        // Example: if the slash needs no push, the first character 4 px and the second 6 px, then
        // maxShift is 6 and each part draws at its base y plus 6.
        int slashY = (int) (key.height / 2 + slashTextSize / 2 - paint.descent() / 2.0F);
        if (slashY + paint.ascent() < addHeight) {
            final int adjusted = Math.min(addHeight - (int) paint.ascent(), key.height - (int) paint.descent());
            maxShift = adjusted - slashY;
            slashY = adjusted;
            slashShift = maxShift;
        }
        paint.setTextSize(chineseTextSize);
        final int chineseBaseY = (int) (key.height / 2 + chineseTextSize / 2 - paint.descent() / 2.0F);
        int chineseY;
        if (chineseBaseY + paint.ascent() < addHeight) {
            chineseY = Math.min(addHeight - (int) paint.ascent(), key.height - (int) paint.descent());
            chineseShift = chineseY - chineseBaseY;
            if (maxShift < chineseShift) {
                maxShift = chineseShift;
            }
        } else {
            chineseY = chineseBaseY;
        }
        paint.setTextSize(englishTextSize);
        final int englishBaseY = (int) (key.height / 2 + englishTextSize / 2 - paint.descent() / 2.0F);
        int englishY;
        int englishShift;
        if (englishBaseY + paint.ascent() < addHeight) {
            englishY = Math.min(addHeight - (int) paint.ascent(), key.height - (int) paint.descent());
            englishShift = englishY - englishBaseY;
            if (maxShift < englishShift) {
                maxShift = englishShift;
            }
        } else {
            englishShift = 0;
            englishY = englishBaseY;
        }
        paint.setTextSize(slashTextSize);
        paint.setTextAlign(Align.CENTER);
        final int slashX = key.width / 2 + indent;
        paint.setColor(dimColor);
        canvas.drawText("/", slashX, slashY + maxShift - slashShift, paint);
        final int chineseColor = chineseSelected && !chineseInChinese || englishInChinese
                ? enabled ? englishInChinese ? KeyboardTheme.toggleSelectedColor : selectedColor : dimColor
                : dimColor;
        final String chineseLabel = "\u4e2d\u82f1".substring(0, 1);
        paint.setTextSize(chineseTextSize);
        paint.setTextAlign(Align.RIGHT);
        // The first character ends, and the second starts, half the slash width plus 1 px from the
        // indented centre. The right and left alignment keeps both clear of the slash.
        final int chineseX = key.width / 2 - cachedSlashWidth / 2 - 1 + indent;
        final int chineseDrawY = chineseY + maxShift - chineseShift;
        if (LatinIME.keyTextShadowEnabled && chineseSelected && enabled) {
            paint.setColor(shadowColor);
            canvas.drawText(chineseLabel, KeyboardTheme.keyTextShadowDx + chineseX,
                    KeyboardTheme.keyTextShadowDy + chineseDrawY, paint);
        }
        paint.setColor(chineseColor);
        canvas.drawText(chineseLabel, chineseX, chineseDrawY, paint);
        if (!chineseSelected && !englishInChinese || chineseInChinese) {
            if (enabled) {
                if (chineseInChinese) {
                    selectedColor = KeyboardTheme.toggleSelectedColor;
                }
            } else {
                selectedColor = dimColor;
            }
        } else {
            selectedColor = dimColor;
        }
        final String englishLabel = "\u4e2d\u82f1".substring(1, 2);
        paint.setTextSize(englishTextSize);
        paint.setTextAlign(Align.LEFT);
        final int englishX = key.width / 2 + cachedSlashWidth / 2 + 1 + indent;
        final int englishDrawY = maxShift + englishY - englishShift;
        if (LatinIME.keyTextShadowEnabled && !chineseSelected && enabled) {
            paint.setColor(shadowColor);
            canvas.drawText(englishLabel, KeyboardTheme.keyTextShadowDx + englishX,
                    KeyboardTheme.keyTextShadowDy + englishDrawY, paint);
        }
        paint.setColor(selectedColor);
        canvas.drawText(englishLabel, englishX, englishDrawY, paint);
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Same layout as drawChineseSlashKey, with two resource strings and no superscript or overlap
     * push. Outside Engine.isDanziMode the word side uses the function-key colour when enabled and
     * the single-word side is dimmed. In that mode the word side is dimmed, and the single-word
     * side dims only when disabled.
     */
    public void drawWordSlashKey(Key key, int keyIndex, boolean enabled) {
        latinIme.invalidateKey(keyIndex);
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        Canvas canvas = new Canvas(cached);
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        Typeface typeface;
        if (ThemeManager.isCustomTheme()) {
            typeface = chocolateIme.getThemeTypeface(true, false, true);
        } else {
            typeface = chocolateIme.getKeyTypeface(true);
        }

        if (cachedSlashWidth == 0)
            cachedSlashWidth = (int) (UiUtils.measureText(paint, "/") + UNIT_DP * 2.0F);
        int singleWordColor = KeyboardTheme.functionKeyTextColor;
        final int dimColor = KeyboardTheme.dimTextColor;
        int wordFontSize = resources.getDimensionPixelSize(R.dimen.key_text_size_medium);
        int singleWordFontSize = resources.getDimensionPixelSize(R.dimen.key_text_size_small);
        final int shadowColor;
        if (key.pressed) {
            shadowColor = KeyboardTheme.functionKeyShadowPressedColor;
        } else {
            shadowColor = KeyboardTheme.functionKeyShadowColor;
        }
        final boolean singleWordMode = Engine.isDanziMode();
        if (KeyboardTheme.fontSizeLevel > 0) {
            wordFontSize = (int) (wordFontSize * Math.min(LatinIME.getFontSizeRatio(), 1.2F));
        }
        int slashFontSize;
        if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
            slashFontSize = (int) (singleWordFontSize * LatinIME.getFontScale(0.8F, 1.0F));
        } else {
            slashFontSize = singleWordFontSize;
        }
        final int slashTextSize = LatinIME.scaleSize(slashFontSize);
        int wordColor;
        if (!singleWordMode) {
            wordColor = enabled ? singleWordColor : dimColor;
            singleWordColor = dimColor;
        } else {
            if (!enabled) {
                singleWordColor = dimColor;
            }
            wordColor = dimColor;
            // The selected side is drawn with the larger font.
            final int swap = singleWordFontSize;
            singleWordFontSize = wordFontSize;
            wordFontSize = swap;
        }
        if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
            wordFontSize = (int) (wordFontSize * LatinIME.getFontScale(0.8F, 1.0F));
            singleWordFontSize = (int) (singleWordFontSize * LatinIME.getFontScale(0.8F, 1.0F));
        }
        final int wordTextSize = LatinIME.scaleSize(wordFontSize);
        final int singleWordTextSize = LatinIME.scaleSize(singleWordFontSize);
        final int indent = (wordTextSize - singleWordTextSize) / 2;
        paint.setTypeface(typeface);
        paint.setTextSize(slashTextSize);
        paint.setTextAlign(Align.CENTER);
        final int slashX = key.width / 2 + indent;
        final int halfHeight = key.height / 2;
        final int slashY = (int) (slashTextSize / 2 + halfHeight - paint.descent() / 2.0F);
        paint.setColor(dimColor);
        canvas.drawText("/", slashX, slashY, paint);
        final String word = context.getString(R.string.word);
        paint.setTextSize(wordTextSize);
        paint.setTextAlign(Align.RIGHT);
        final int wordX = key.width / 2 - cachedSlashWidth / 2 - 1 + indent;
        final int wordHalfHeight = key.height / 2;
        final int wordY = (int) (wordTextSize / 2 + wordHalfHeight - paint.descent() / 2.0F);
        if (LatinIME.keyTextShadowEnabled && !singleWordMode && enabled) {
            paint.setColor(shadowColor);
            canvas.drawText(word, KeyboardTheme.keyTextShadowDx + wordX, KeyboardTheme.keyTextShadowDy + wordY,
                    paint);
        }
        paint.setColor(wordColor);
        canvas.drawText(word, wordX, wordY, paint);
        final String singleWord = context.getString(R.string.single_word);
        paint.setTextSize(singleWordTextSize);
        paint.setTextAlign(Align.LEFT);
        final int singleWordX = key.width / 2 + cachedSlashWidth / 2 + 1 + indent;
        final int singleWordY = (int) (key.height / 2 + singleWordTextSize / 2 - paint.descent() / 2.0F);
        if (LatinIME.keyTextShadowEnabled && singleWordMode && enabled) {
            paint.setColor(shadowColor);
            canvas.drawText(singleWord, KeyboardTheme.keyTextShadowDx + singleWordX,
                    KeyboardTheme.keyTextShadowDy + singleWordY, paint);
        }
        paint.setColor(singleWordColor);
        canvas.drawText(singleWord, singleWordX, singleWordY, paint);
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Records the label and flag state and sets spaceDrawn, then renders an optional indicator,
     * the label or the space icon, and optional scroll arrows on both sides. labelSpace reserves a
     * text-height band and is 0 when space text is hidden.
     */
    public void drawSpaceKey(Key key, int keyIndex) {
        boolean labelMode;
        if (latinIme.isSpaceLabelAllowed()) {
            labelMode = LatinIME.isIconLabelMode();
        } else {
            labelMode = false;
        }
        final boolean flagged = latinIme.isSpaceFlagged();
        final boolean indicatorShown = latinIme.isSpaceIndicatorShown();
        final boolean arrowsShown = latinIme.isSpaceArrowsShown();
        spaceDrawn = true;
        spaceLabelMode = labelMode;
        spaceFlagged = flagged;
        latinIme.invalidateKey(keyIndex);
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        Canvas canvas = new Canvas(cached);
        final int width = key.width;
        final int height = key.height;
        int labelSpace;
        if (latinIme.isSpaceTextHidden()) {
            labelSpace = 0;
        } else {
            labelSpace = resources.getDimensionPixelSize(R.dimen.key_text_size_small);
        }
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        if (indicatorShown) {
            Drawable indicator;
            if (latinIme.isSpaceIndicatorOn()) {
                indicator = KeyboardTheme.spaceIndicatorOnDrawable;
            } else {
                indicator = KeyboardTheme.spaceIndicatorOffDrawable;
            }
            final int indicatorWidth = LatinIME.scaleSize(indicator.getIntrinsicWidth());
            final int indicatorHeight = LatinIME.scaleSize(indicator.getIntrinsicHeight());
            final int x = (width - indicatorWidth) / 2;
            // This equals (height - indicator - labelSpace) / 2: height 100, a 20 px indicator and
            // a 24 px band give 28 instead of the plain centre 40.
            final int y = (height - indicatorHeight + labelSpace) / 2 - labelSpace;
            indicator.setBounds(x, y, indicatorWidth + x, indicatorHeight + y);
            indicator.draw(canvas);
        }
        int contentWidth = 0;
        int contentX;
        if (key.label != null) {
            final int textSize = LatinIME.scaleSize(latinIme.getFunctionLabelTextSize(key.label.length()));
            paint.setTypeface(chocolateIme.getKeyTypeface(true));
            paint.setTextSize(textSize);
            paint.setTextAlign(Align.CENTER);
            paint.setColor(KeyboardTheme.keyTextColor);
            final int x = key.width / 2;
            final int halfHeight = key.height / 2;
            // Baseline at the centre plus half the size, minus half the descent, as the other
            // function-key labels use.
            final int y = (int) (textSize / 2 + halfHeight - paint.descent() / 2.0F);
            canvas.drawText(key.label.toString(), x, y, paint);
            // The label is centred, so the arrows go beside it.
            contentX = (width - (int) UiUtils.measureText(paint, key.label.toString())) / 2;
            contentWidth = (int) UiUtils.measureText(paint, key.label.toString());
        } else if (key.icon != null) {
            Drawable drawable;
            if (latinIme.useAltSpaceIcon(true, true)) {
                if (keyboardSettings.isFunctionKey(key)) {
                    drawable = spaceIconActive;
                } else {
                    drawable = spaceIconInactive;
                }
            } else if (keyboardSettings.isFunctionKey(key)) {
                drawable = spaceIcon;
            } else {
                drawable = spaceIconOff;
            }
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // An icon wider than the key is scaled down proportionally before scaleSize: a 300 ×
            // 30 icon in a 200 px key becomes 200 × 20. The icon is then lowered by half of
            // labelSpace.
            if (intrinsicWidth > key.width) {
                intrinsicHeight = intrinsicHeight * key.width / intrinsicWidth;
                intrinsicWidth = key.width;
            }
            contentWidth = LatinIME.scaleSize(intrinsicWidth);
            final int scaledHeight = LatinIME.scaleSize(intrinsicHeight);
            contentX = (width - contentWidth) / 2;
            final int y = (labelSpace + (height - scaledHeight)) / 2;
            drawable.setBounds(contentX, y, contentX + contentWidth, scaledHeight + y);
            drawable.draw(canvas);
        } else {
            contentX = 0;
        }
        if (arrowsShown) {
            if (scrollLeftArrow == null) {
                scrollLeftArrow = resources.getDrawable(R.drawable.ic_suggest_strip_scroll_left_arrow);
                scrollLeftArrow.setAlpha(96);
                scrollRightArrow = resources.getDrawable(R.drawable.ic_suggest_strip_scroll_right_arrow);
                scrollRightArrow.setAlpha(96);
            }
            final int arrowWidth = LatinIME.scaleSize(scrollLeftArrow.getIntrinsicWidth());
            final int arrowHeight = LatinIME.scaleSize(scrollLeftArrow.getIntrinsicHeight());
            // Each arrow is centred in the free space on its side and kept inside the key. Width
            // 200, content 80 px at x 60 and 20 px arrows give 20 for the left arrow and min(180,
            // 20 + 140) = 160 for the right.
            final int leftX = Math.max(0, (contentX - arrowWidth) / 2);
            final int arrowY = (height - arrowHeight) / 2;
            scrollLeftArrow.setBounds(leftX, arrowY, leftX + arrowWidth, arrowY + arrowHeight);
            scrollLeftArrow.draw(canvas);
            final int rightX = Math.min(width - arrowWidth,
                    (width - contentX - contentWidth - arrowWidth) / 2 + (contentX + contentWidth));
            scrollRightArrow.setBounds(rightX, arrowY, arrowWidth + rightX, arrowHeight + arrowY);
            scrollRightArrow.draw(canvas);
        }
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Sets clearKeyDrawn, draws the delete icon centred at scaled size and, when the hint is
     * shown, small hint text at the top left in the accent or active colour.
     */
    public void drawClearKey(Key key, int keyIndex) {
        final boolean hintShown = latinIme.isClearHintShown();
        final boolean hintActive = latinIme.isClearHintActive();
        clearKeyDrawn = true;
        clearHintShown = hintShown;
        clearHintActive = hintActive;
        latinIme.invalidateKey(keyIndex);
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        Canvas canvas = new Canvas(cached);
        if (clearIcon == null) {
            clearIcon = KeyboardTheme.deleteIcon;
        }
        clearIcon.clearColorFilter();
        final int width = key.width;
        final int height = key.height;
        canvas.drawColor(0, Mode.CLEAR);
        final int iconX = (width - LatinIME.scaleSize(clearIcon.getIntrinsicWidth())) / 2;
        final int iconY = (height - LatinIME.scaleSize(clearIcon.getIntrinsicHeight())) / 2;
        clearIcon.setBounds(iconX, iconY, LatinIME.scaleSize(clearIcon.getIntrinsicWidth()) + iconX,
                LatinIME.scaleSize(clearIcon.getIntrinsicHeight()) + iconY);
        clearIcon.draw(canvas);
        if (hintShown) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setAlpha(255);
            final Rect bounds = latinIme.getHintPadding(keyboardSettings.isQwertyLayout(-1));
            final int marginLeft = superscriptMarginX + KeyboardTheme.backgroundPadding.left;
            final int left = bounds.left + marginLeft;
            final int top = superscriptMarginY + KeyboardTheme.backgroundPadding.top + bounds.top;
            final int onColor = KeyboardTheme.accentColor;
            int textSize = resources.getDimensionPixelSize(R.dimen.key_text_size_smallest);
            if (GeekActivity.GeekModeConfig.isFontScalingEnabled()) {
                textSize = (int) (textSize * LatinIME.getFontScale(0.0F, 1.0F));
            }
            final int scaledSize = LatinIME.scaleSize(textSize);
            paint.setTextAlign(Align.LEFT);
            paint.setColor(hintActive ? onColor : KeyboardTheme.superscriptActiveColor);
            paint.setTypeface(chocolateIme.getKeyTypeface(true));
            paint.setTextSize(scaledSize);
            // Example: baseY 30 with descent 6 reaches 33; with the icon top at 28, the baseline
            // moves up 5 px to 25.
            final int baseY = (int) (scaledSize + paint.descent()) / 2 + top;
            // Keep the hint text above the delete icon.
            final int textY = (int) paint.descent() / 2 + baseY > iconY
                    ? baseY - ((int) paint.descent() / 2 + baseY - iconY) : baseY;
            canvas.drawText("\ue029\u6e05", left / 2, textY, paint);
        }
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Renders a key with an indicator glyph in the top corner and its label or icon centred.
     * Non-empty label text is kept in popupCharacters so a later call can restore it after the
     * label is cleared.
     */
    public void drawIndicatorKey(Key key, int keyIndex) {
        boolean centered = false;
        latinIme.invalidateKey(keyIndex);
        Bitmap cached = bitmapCache.get(key);
        if (cached == null) {
            cached = latinIme.obtainKeyBitmap(key.width, key.height);
            if (cached == null) {
                if (canThrowOnOom) {
                    canThrowOnOom = false;
                    throw new RuntimeException("My_Custom_OOM");
                }
                return;
            }
            bitmapCache.put(key, cached);
        }
        Canvas canvas = new Canvas(cached);
        if (key.label != null && key.label.length() > 0) {
            key.popupCharacters = key.label;
        } else if (key.popupCharacters != null && key.popupCharacters.length() > 0) {
            key.label = key.popupCharacters;
        }
        final boolean superscriptEnabled = LatinIME.isSuperscriptEnabled();
        final int width = key.width;
        final int height = key.height;
        canvas.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setTypeface(chocolateIme.getKeyTypeface(true));
        if (superscriptEnabled) {
            if (KeyboardTheme.superscriptAlignment == 1) {
                centered = true;
            }
            final int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right;
            final int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top;
            final int accentColor = KeyboardTheme.accentColor;
            final int x = centered ? width / 2 : prevMarginX + width;
            final int offsetY = (int) (UNIT_DP * 9.0F);
            paint.setTypeface(chocolateIme.getIconTypeface());
            paint.setTextSize(UNIT_DP * 16.0F);
            paint.setTextAlign(centered ? Align.CENTER : Align.RIGHT);
            if (LatinIME.superscriptShadowEnabled) {
                paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                canvas.drawText("\ue006", x - superscriptShadowX, prevMarginY + offsetY - superscriptShadowY, paint);
            }
            paint.setColor(KeyboardTheme.superscriptActiveColor);
            canvas.drawText("\ue006", x, prevMarginY + offsetY, paint);
            paint.setTypeface(chocolateIme.getKeyTypeface(true));
        }
        if (key.label != null) {
            paint.setTextSize(latinIme.getFunctionLabelTextSize(key.label.length()));
            paint.setTextAlign(Align.CENTER);
            final int x = key.width / 2;
            final int y = (int) (key.height / 2 + paint.getTextSize() / 2.0F - paint.descent() / 2.0F);
            if (LatinIME.keyTextShadowEnabled) {
                paint.setColor(key.pressed ? KeyboardTheme.functionKeyShadowPressedColor
                        : KeyboardTheme.functionKeyShadowColor);
                canvas.drawText(key.label.toString(), KeyboardTheme.functionKeyShadowDx + x,
                        KeyboardTheme.functionKeyShadowDy + y, paint);
            }
            paint.setColor(key.pressed ? KeyboardTheme.functionKeyTextPressedColor
                    : KeyboardTheme.functionKeyTextColor);
            canvas.drawText(key.label.toString(), x, y, paint);
        } else if (key.icon != null) {
            final Drawable icon = key.icon;
            final int dX = (width - icon.getIntrinsicWidth()) / 2;
            final int dY = (height - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(dX, dY, icon.getIntrinsicWidth() + dX, icon.getIntrinsicHeight() + dY);
            icon.draw(canvas);
        }
        key.icon = new BitmapDrawable(resources, cached);
        key.label = null;
    }

    /**
     * Renders a key that has text or an icon through drawKeyTexts, using key.on for the on-state
     * colours. Keys with neither stay as they are.
     */
    public void drawFunctionKey(Key key, int keyIndex) {
        if (key.label != null || key.icon != null) {
            latinIme.invalidateKey(keyIndex);
            Bitmap cached = bitmapCache.get(key);
            if (cached == null) {
                cached = latinIme.obtainKeyBitmap(key.width, key.height);
                if (cached == null) {
                    if (canThrowOnOom) {
                        canThrowOnOom = false;
                        throw new RuntimeException("My_Custom_OOM");
                    }
                    return;
                }
                bitmapCache.put(key, cached);
            }
            drawKeyTexts(key, new Canvas(cached), key.label, null, key.icon, null, key.on, 255);
            key.icon = new BitmapDrawable(resources, cached);
            key.label = null;
        }
    }

    /**
     * Draws an optional superscript near the bottom right, or the small space icon at the top
     * right for " ". Then it draws every label line in equal bands, or the icon. Text colour goes
     * by pressed first, then the on state, then the normal function colour.
     */
    private void drawKeyTexts(Key key, Canvas p,
            CharSequence topText, CharSequence topRight, Drawable icon, String bottomRight, boolean on, int alpha) {
        p.drawColor(0, Mode.CLEAR);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        paint.setTypeface(chocolateIme.getKeyTypeface(true));
        final int width = key.width;
        final int height = key.height;
        final Drawable smallSpace = spaceIconSmall;
        if (bottomRight != null && LatinIME.isSuperscriptEnabled()) {
            int prevMarginX = -superscriptMarginX - KeyboardTheme.backgroundPadding.right;
            int prevMarginY = superscriptMarginY + KeyboardTheme.backgroundPadding.top;
            if (bottomRight.equals(" ")) {
                final int offsetX = prevMarginX + (width - smallSpace.getIntrinsicWidth());
                smallSpace.setBounds(offsetX, prevMarginY, smallSpace.getIntrinsicWidth() + offsetX,
                        smallSpace.getIntrinsicHeight() + prevMarginY);
                smallSpace.draw(p);
            } else {
                paint.setTextSize(LatinIME.getSuperscriptTextSize(false));
                paint.setTextAlign(Align.RIGHT);
                paint.setColor(resources.getColor(R.color.key_text_offset_shadow_color_superscript_color_ics_new));
                p.drawText(bottomRight, width + prevMarginX - superscriptShadowX,
                        height - paint.getTextSize() / 2.0F + paint.descent() - prevMarginY - superscriptShadowY,
                        paint);
                paint.setColor(KeyboardTheme.superscriptColor);
                p.drawText(bottomRight, width + prevMarginX,
                        height - paint.getTextSize() / 2.0F + paint.descent() - prevMarginY, paint);
            }
        }

        if (topText != null) {
            paint.setTextSize(LatinIME.getLabelTextSize(false, false));
            final String[] sublines = topText.toString().split("\\n");
            final int subHeight = height / (sublines.length > 1 ? 2 : 1);
            for (int i = 0; i < sublines.length; i++) {
                final int offsetY = subHeight * i;
                paint.setTextAlign(Align.CENTER);
                float textWidth = UiUtils.measureText(paint, sublines[i]);
                if (textWidth > width - 10) {
                    paint.setTextScaleX((width - 10) / textWidth);
                }
                final int textColor = key.pressed ? KeyboardTheme.functionKeyTextPressedColor
                        : on ? resources.getColor(R.color.function_key_text_color_state_on)
                        : KeyboardTheme.functionKeyTextColor;
                if (LatinIME.keyTextShadowEnabled) {
                    paint.setColor(key.pressed ? KeyboardTheme.functionKeyShadowPressedColor
                            : on ? resources.getColor(R.color.function_key_text_shadow_color_state_on)
                            : KeyboardTheme.functionKeyShadowColor);
                    p.drawText(sublines[i], width / 2 + KeyboardTheme.keyTextShadowDx,
                            offsetY + (subHeight + paint.getTextSize()) / 2.0F - paint.descent()
                                    + KeyboardTheme.keyTextShadowDy, paint);
                }
                paint.setColor(textColor);
                p.drawText(sublines[i], width / 2,
                        offsetY + (subHeight + paint.getTextSize()) / 2.0F - paint.descent(), paint);
                paint.setTextScaleX(1.0F);
            }
        } else if (icon != null) {
            final int dX = (width - icon.getIntrinsicWidth()) / 2;
            final int dY = (height - icon.getIntrinsicHeight()) / 2;
            icon.setBounds(dX, dY, icon.getIntrinsicWidth() + dX, icon.getIntrinsicHeight() + dY);
            icon.draw(p);
        }
    }

    /**
     * Current, previous and next input locales, named for ScrollStrip's centre, left and right
     * slots.
     */
    private String getPrimaryLanguageName(final int width, final Paint paint) {
        return getLanguageLabel(languageManager.getInputLocale(), width, paint);
    }

    private String getSecondaryLanguageName(final int width, final Paint paint) {
        return getLanguageLabel(languageManager.getPrevInputLocale(), width, paint);
    }

    private String getTertiaryLanguageName(final int width, final Paint paint) {
        return getLanguageLabel(languageManager.getNextInputLocale(), width, paint);
    }

    /**
     * The two Chinese locales get fixed names. Other locales show their language name in that
     * language, or the first two letters of the language code when the name is wider than width;
     * both pass through LanguageSwitcher.capitalize. Example: "Deutsch" wider than 40 px yields
     * capitalize("de").
     */
    private String getLanguageLabel(final Locale locale, final int width,
            final Paint paint) {
        final String localeNameText;
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            localeNameText = new String("简体中文");
        } else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
            localeNameText = new String("繁体中文");
        } else {
            final String displayLanguage = locale.getDisplayLanguage(locale);
            localeNameText = width < (int) UiUtils.measureText(paint, displayLanguage)
                    ? LanguageSwitcher.capitalize(locale.getLanguage().substring(0, 2))
                    : LanguageSwitcher.capitalize(displayLanguage);
        }
        return localeNameText;
    }

    private void onSwipeOffsetChanged(int spaceSwipeDelta2) {
    }

    public int getDefaultSwipeOffset() {
        return 0;
    }

    public int getLanguageCount() {
        return languageManager.getLocaleCount();
    }

    public void setLanguageManager(LanguageSwitcher manager) {
        languageManager = manager;
    }

    public LanguageSwitcher getLanguageManager() {
        return languageManager;
    }

    boolean isSwipeActive() {
        return swipeActive;
    }

    /**
     * Also clears the chosen code, so the next touch is decided against the new weights.
     */
    void setKeyProbabilities(int[] probabilities) {
        keyProbabilities = probabilities;
        swipeKeyCode = 0;
    }

    /**
     * Ends any space-bar swipe and clears letter disambiguation. A best distance of MAX_VALUE lets
     * the first candidate win.
     */
    void resetSwipeState() {
        swipeActive = false;
        spaceSwipeDelta = 0;
        swipeKeyCode = 0;
        swipeStartX = 0;
        swipeStartY = 0;
        swipeBestDistance = Integer.MAX_VALUE;
        if (spaceKey != null) {
            onSwipeOffsetChanged(Integer.MAX_VALUE);
        }
    }

    /**
     * Hit test used in place of the platform's, one call per candidate key. Shift and delete use
     * shifted boxes. Space swipes take over all touches when two or more locales exist. With
     * probabilities set, letters go to the most probable nearby key. The result says whether this
     * key should receive the touch at x, y.
     */
    boolean onTouchKey(LatchKey key, int x, int y) {
        boolean ret = true;
        final int code = key.codes[0];
        // Shift (-1) and delete (-5) are tested with y reduced by a tenth of their height and x
        // moved by a sixth of their width. Their sensitive area thus shifts down, shift's towards
        // the left and delete's towards the right; a 120 × 100 shift key moves 20 px left and 10
        // px down.
        if (code != -1 && code != -5) {
            if (code == 32) {
                y += spacebarVerticalCorrection;
                // With two or more locales, the first touch inside the space bar starts a swipe.
                // Later moves store their horizontal offset and keep returning true.
                if (languageManager.getLocaleCount() > 1) {
                    if (swipeActive) {
                        int swipeDelta = x - spaceSwipeStartX;
                        if (Math.abs(swipeDelta - spaceSwipeDelta) > 0) {
                            onSwipeOffsetChanged(swipeDelta);
                        }
                        spaceSwipeDelta = swipeDelta;
                        return ret;
                    }
                    ret = key.isInsideKey(x, y);
                    if (ret) {
                        swipeActive = true;
                        spaceSwipeStartX = x;
                        onSwipeOffsetChanged(0);
                    }
                    return ret;
                }
            } else if (keyProbabilities != null) {
                // The choice is cached per touch point. Calls for other candidate keys at the same
                // x, y answer from it, while a new point clears it.
                if (swipeStartX != x || swipeStartY != y) {
                    swipeKeyCode = 0;
                    swipeBestDistance = Integer.MAX_VALUE;
                }

                final int[] probabilities = keyProbabilities;
                if (swipeKeyCode > 0) {
                    return swipeKeyCode == code;
                }
                final boolean isInside = key.isInsideKey(x, y);
                final int[] nearestKeyIndices = getNearestKeys(x, y);
                final List<Key> keys = getKeys();

                // When the touch is inside a probable key, that key is chosen, but the loop below
                // can still override it.
                if (isInside && hasProbability(code, probabilities)) {
                    swipeKeyCode = code;
                    swipeStartX = x;
                    swipeStartY = y;
                    // Prefer a much more probable neighbour that is close enough.
                    for (int i = 0; i < nearestKeyIndices.length; i++) {
                        Key testKey = keys.get(nearestKeyIndices[i]);
                        if (testKey != key && hasProbability(testKey.codes[0], probabilities)) {
                            int distance = distanceToKey(testKey, x, y);
                            // Example: with a 100 px neighbour, a touch 60 px from its centre and
                            // weights 10 for the touched key and 31 for the neighbour, the
                            // neighbour wins because 60 < 70 and 31 > 30.
                            if (distance < (int) (testKey.width * SCALE_0_7)
                                    && probabilities[testKey.codes[0]] > probabilities[swipeKeyCode] * 3) {
                                swipeKeyCode = testKey.codes[0];
                                swipeBestDistance = distance;
                                break;
                            }
                        }
                    }
                    return swipeKeyCode == code;
                }

                // Otherwise the closest probable key within 0.85 of its width becomes the choice.
                for (int i = 0; i < nearestKeyIndices.length; i++) {
                    Key testKey = keys.get(nearestKeyIndices[i]);
                    if (hasProbability(testKey.codes[0], probabilities)) {
                        int distance = distanceToKey(testKey, x, y);
                        if (distance < (int) (testKey.width * NEAR_KEY_SCALE)
                                && distance < swipeBestDistance) {
                            swipeKeyCode = testKey.codes[0];
                            swipeStartX = x;
                            swipeStartY = y;
                            swipeBestDistance = distance;
                        }
                    }
                }
                // With no probable key near, the plain inside test decides.
                if (swipeKeyCode == 0) {
                    return isInside;
                }
                return swipeKeyCode == code;
            }
        } else {
            y -= key.height / 10;
            if (code == -1) {
                x += key.width / 6;
            }
            if (code == -5) {
                x -= key.width / 6;
            }
        }

        // Reached by shift, delete, space with one locale, and any key when no probabilities are
        // set. During a space swipe every key reaching here is rejected.
        return swipeActive ? false : key.isInsideKey(x, y);
    }

    /**
     * Negative codes and codes beyond the array have no probability.
     */
    private boolean hasProbability(int charCode, int[] probabilities) {
        return (charCode < probabilities.length) && (charCode >= 0) && (probabilities[charCode] > 0);
    }

    /**
     * Only horizontal distance to the key centre counts, and only while y lies strictly inside the
     * key's vertical span; otherwise MAX_VALUE, so the key can never win. Example: a key at x 100
     * that is 80 px wide, touched at x 125, gives |140 - 125| = 15.
     */
    private int distanceToKey(Key key, int x, int y) {
        if (y > key.y && y < key.y + key.height) {
            return Math.abs(key.x + key.width / 2 - x);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * During a space swipe the space key is the only candidate, so the platform asks onTouchKey
     * about no other key.
     */
    @Override
    public int[] getNearestKeys(int x, int y) {
        if (swipeActive) {
            return new int[] {spaceKeyIndex};
        }
        return super.getNearestKeys(x, y);
    }

    /**
     * Returns the first key whose first code matches, or -1.
     */
    private int indexOfKeyCode(int keyCode) {
        final List<Key> keys = getKeys();
        final int count = keys.size();
        for (int i = 0; i < count; i++) {
            if (keys.get(i).codes[0] == keyCode) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a platform text style to a dimension resource. Large and Small have their own sizes;
     * every other style reads the medium size.
     */
    private int getTextSizeForStyle(final int style, final int defaultValue) {
        final int resId;
        switch (style) {
            case android.R.style.TextAppearance_Large:
                resId = R.dimen.key_text_size_large;
                break;
            case android.R.style.TextAppearance_Small:
                resId = R.dimen.key_text_size_small;
                break;
            default:
                resId = R.dimen.key_text_size_medium;
                break;
        }
        return resources.getDimensionPixelSize(resId);
    }

    /**
     * False while no strip is present.
     */
    public boolean isScrollStripActive() {
        return scrollStrip != null && scrollStrip.isScrolling();
    }

    public boolean hasMultipleLanguages() {
        return languageManager.getLocaleCount() > 1;
    }

    /**
     * Looks up a key filed by createKeyFromXml. -1 returns shiftKey, which is not filed at parse
     * time. Unknown codes give null. The arrays exist only after at least one key was parsed.
     */
    public Key getKeyByCode(int keyCode) {
        Key key = null;
        if (keyCode >= -1020 && keyCode <= -1000) {
            key = extraKeys[-1000 - keyCode];
        } else {
            switch (keyCode) {
                case -999:
                    key = keyMinus999;
                    break;
                case -998:
                    key = keyMinus998;
                    break;
                case -131:
                    key = keyMinus131;
                    break;
                case -129:
                    key = languageKey;
                    break;
                case -128:
                    key = keyMinus128;
                    break;
                case -126:
                    key = stateKey;
                    break;
                case -122:
                    key = chineseEnglishKey;
                    break;
                case -119:
                    key = keyMinus119;
                    break;
                case -117:
                    key = keyMinus117;
                    break;
                case -114:
                    key = keyMinus114;
                    break;
                case -113:
                    key = keyMinus113;
                    break;
                case -112:
                    key = keyMinus112;
                    break;
                case -111:
                    key = clearKey;
                    break;
                case -110:
                    key = keyMinus110;
                    break;
                case -109:
                    key = deleteWordKey;
                    break;
                case -108:
                    key = keyMinus108;
                    break;
                case -103:
                    key = commaKey;
                    break;
                case -6:
                    key = altKey;
                    break;
                case -5:
                    key = deleteKey;
                    break;
                case -2:
                    key = modeKey;
                    break;
                case -1:
                    key = shiftKey;
                    break;
                case 10:
                    key = enterKey;
                    break;
                case 32:
                    key = spaceKey;
                    break;
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    key = digitKeys[keyCode - 48];
                    break;
                case 65536:
                    key = key65536;
                    break;
                case 65537:
                    key = key65537;
                    break;
                default:
                    break;
            }
        }
        return key;
    }

    /**
     * Records list indexes for most codes filed at parse time. -111, -110, -6, -2 and 32 are not
     * stored here, and space's index comes from the constructor.
     */
    private void setKeyState(int keyCode, int keyIndex) {
        if (keyCode >= -1020 && keyCode <= -1000) {
            extraKeyStates[-1000 - keyCode] = keyIndex;
        } else {
            switch (keyCode) {
                case -999:
                    keyMinus999Index = keyIndex;
                    break;
                case -998:
                    keyMinus998Index = keyIndex;
                    break;
                case -131:
                    keyMinus131Index = keyIndex;
                    break;
                case -129:
                    languageKeyIndex = keyIndex;
                    break;
                case -128:
                    keyMinus128Index = keyIndex;
                    break;
                case -126:
                    stateKeyIndex = keyIndex;
                    break;
                case -122:
                    chineseEnglishKeyIndex = keyIndex;
                    break;
                case -119:
                    keyMinus119Index = keyIndex;
                    break;
                case -117:
                    keyMinus117Index = keyIndex;
                    break;
                case -114:
                    keyMinus114Index = keyIndex;
                    break;
                case -113:
                    keyMinus113Index = keyIndex;
                    break;
                case -112:
                    keyMinus112Index = keyIndex;
                    break;
                case -109:
                    deleteWordKeyIndex = keyIndex;
                    break;
                case -108:
                    keyMinus108Index = keyIndex;
                    break;
                case -103:
                    commaKeyIndex = keyIndex;
                    break;
                case -5:
                    deleteKeyIndex = keyIndex;
                    break;
                case 10:
                    enterKeyIndex = keyIndex;
                    break;
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    digitKeyStates[keyCode - 48] = keyIndex;
                    break;
                case 65536:
                    key65536Index = keyIndex;
                    break;
                case 65537:
                    key65537Index = keyIndex;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * -1 is resolved through the platform's shift index and 32 through the constructor's search.
     * Other codes return what setKeyState last stored, and named codes never seen return -1.
     */
    public int getKeyState(int keyCode) {
        int keyIndex = -1;

        if (keyCode >= -1020 && keyCode <= -1000) {
            keyIndex = extraKeyStates[-1000 - keyCode];
        } else {
            switch (keyCode) {
                case -999:
                    keyIndex = keyMinus999Index;
                    break;
                case -998:
                    keyIndex = keyMinus998Index;
                    break;
                case -131:
                    keyIndex = keyMinus131Index;
                    break;
                case -129:
                    keyIndex = languageKeyIndex;
                    break;
                case -128:
                    keyIndex = keyMinus128Index;
                    break;
                case -126:
                    keyIndex = stateKeyIndex;
                    break;
                case -122:
                    keyIndex = chineseEnglishKeyIndex;
                    break;
                case -119:
                    keyIndex = keyMinus119Index;
                    break;
                case -117:
                    keyIndex = keyMinus117Index;
                    break;
                case -114:
                    keyIndex = keyMinus114Index;
                    break;
                case -113:
                    keyIndex = keyMinus113Index;
                    break;
                case -112:
                    keyIndex = keyMinus112Index;
                    break;
                case -109:
                    keyIndex = deleteWordKeyIndex;
                    break;
                case -108:
                    keyIndex = keyMinus108Index;
                    break;
                case -103:
                    keyIndex = commaKeyIndex;
                    break;
                case -5:
                    keyIndex = deleteKeyIndex;
                    break;
                case -1:
                    keyIndex = getShiftKeyIndex();
                    break;
                case 10:
                    keyIndex = enterKeyIndex;
                    break;
                case 32:
                    keyIndex = spaceKeyIndex;
                    break;
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    keyIndex = digitKeyStates[keyCode - 48];
                    break;
                case 65536:
                    keyIndex = key65536Index;
                    break;
                case 65537:
                    keyIndex = key65537Index;
                    break;
                default:
                    break;
            }
        }
        return keyIndex;
    }

    /**
     * Returns the label captured by refreshAllKeys for the key with this code, or null when no
     * index is known. Example: after a refresh, getKeyLabel(50) gives the '2' key's original label
     * even though drawing has set key.label to null.
     */
    public String getKeyLabel(int keyCode) {
        int keyIndex = getKeyState(keyCode);
        if (keyIndex >= 0) {
            return keyLabels[keyIndex];
        }

        return null;
    }

    public void setKeyboardSettings(KeyboardSwitcher keyboardSettings) {
        this.keyboardSettings = keyboardSettings;
    }

    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    /**
     * The keyboard's height over its base height, handed over by KeyboardSwitcher when it builds
     * the keyboard.
     */
    public void setKeyScale(float keyScale) {
        this.keyScale = keyScale;
    }

    /**
     * Shift state 2 from the switcher; with checkLocked it must also be locked.
     */
    public boolean isSpecialMode(boolean checkLocked) {
        if (checkLocked) {
            return keyboardSettings.getShiftState() == 2
                    && keyboardSettings.isShiftLocked();
        }
        return keyboardSettings.getShiftState() == 2;
    }

    /**
     * Shift state 1 from the switcher.
     */
    public boolean isSymbolMode() {
        return keyboardSettings.getShiftState() == 1;
    }

    /**
     * False for the two Chinese CsLang values or any shift state other than 0. Otherwise
     * CsLangMapper decides whether the input locale is case-sensitive.
     */
    public boolean isCaseSwitchAvailable() {
        final CsLang lang = CsLangMapper.fromLocale(languageManager.getInputLocale());
        return lang != CsLang.CS_LANG_CHS
                && lang != CsLang.CS_LANG_CHT
                && keyboardSettings.getShiftState() == 0
                ? CsLangMapper.isCaseSensitive(lang) : false;
    }

    /**
     * Falls back to the app configuration's locale string when LatinIME has no input language. It
     * then asks LatinIME for the language mode with a flag that is true unless the string is
     * exactly "en", and returns whether the mode is 1.
     */
    public boolean isNonEnglishLocale() {
        final String language = latinIme.getInputLanguage();
        final String eqLangCode = language == null ? ChocolateIME.appContext.getResources()
                .getConfiguration().locale.toString() : language;
        return latinIme.getLanguageMode(!eqLangCode.equals("en")) == 1;
    }

    /**
     * Chinese labels go with Chinese input, as the comma key's label does.
     */
    public boolean shouldShowChineseLabels() {
        return KeyboardCharTables.isChineseInput(languageManager, false);
    }

    public boolean isKeyActive(Key key) {
        return keyboardSettings.isFunctionKey(key);
    }

    /**
     * Drawable that slides language names across a strip while the space bar is swiped. The
     * current name follows the offset from the centre, the previous one is a strip width to the
     * left and the next one to the right, with arrows at both ends and a base icon centred on top.
     */
    class ScrollStrip extends Drawable {

        private int scrollOffset;
        private boolean scrolling;
        private String centerLabel;
        private String leftLabel;
        private String rightLabel;
        private Drawable baseDrawable;
        private int stripWidth;
        private int stripHeight;
        private TextPaint labelPaint;
        private int labelBaseline;
        private int iconOffsetX;
        private Drawable leftArrow;
        private Drawable rightArrow;
        private int touchSlop;

        /**
         * labelBaseline keeps the ascent, which is negative, so drawing at -labelBaseline + 4 puts
         * the text's top 4 px below the strip's top. The arrows are pinned to the left and right
         * edges.
         */
        public ScrollStrip(Drawable icon, int width, int height) {
            baseDrawable = icon;
            baseDrawable.setBounds(0, 0, baseDrawable.getIntrinsicWidth(),
                    baseDrawable.getIntrinsicHeight());
            stripWidth = width;
            stripHeight = height;
            labelPaint = new TextPaint();
            labelPaint.setTextSize(getTextSizeForStyle(
                    android.R.style.TextAppearance_Medium, 18));
            labelPaint.setColor(0);
            labelPaint.setTextAlign(Align.CENTER);
            labelPaint.setAlpha(255);
            labelPaint.setAntiAlias(true);
            labelBaseline = (int) labelPaint.ascent();
            iconOffsetX = (stripWidth - baseDrawable.getIntrinsicWidth()) / 2;
            leftArrow = resources.getDrawable(R.drawable.ic_suggest_strip_scroll_left_arrow);
            rightArrow = resources.getDrawable(R.drawable.ic_suggest_strip_scroll_right_arrow);
            leftArrow.setBounds(0, 0, leftArrow.getIntrinsicWidth(), leftArrow.getIntrinsicHeight());
            rightArrow.setBounds(stripWidth - rightArrow.getIntrinsicWidth(), 0, stripWidth,
                    rightArrow.getIntrinsicHeight());
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /**
         * Integer.MAX_VALUE ends scrolling and forgets the labels, so the next scroll looks them
         * up again. Other offsets are clamped to plus or minus stripWidth: width 300 and offset
         * 450 give 300. Scrolling starts once the offset passes the touch slop and stays on until
         * the sentinel arrives.
         */
        void setScrollOffset(int offset) {
            if (offset == Integer.MAX_VALUE) {
                scrolling = false;
                centerLabel = null;
            } else {
                scrollOffset = offset;
                if (scrollOffset > stripWidth) scrollOffset = stripWidth;
                if (scrollOffset < -stripWidth) scrollOffset = -stripWidth;
                if (Math.abs(scrollOffset) > touchSlop) {
                    scrolling = true;
                }
                invalidateSelf();
            }
        }

        /**
         * Labels and arrows appear only while scrolling, clipped to the strip. The base drawable
         * is always drawn, centred horizontally by translation.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            if (scrolling) {
                labelPaint.setColor(Color.BLACK);
                canvas.clipRect(0, 0, stripWidth, stripHeight);
                if (centerLabel == null) {
                    // Names are looked up once per scroll and reused until setScrollOffset
                    // receives the sentinel.
                    centerLabel = getPrimaryLanguageName(stripWidth, labelPaint);
                    leftLabel = getSecondaryLanguageName(stripWidth, labelPaint);
                    rightLabel = getTertiaryLanguageName(stripWidth, labelPaint);
                }
                // Example: width 300 and offset 60 put the current name at 210, the previous at
                // -90 and the next at 510; the clip hides whatever falls outside.
                canvas.drawText(centerLabel, stripWidth / 2 + scrollOffset, -labelBaseline + 4, labelPaint);
                canvas.drawText(leftLabel, scrollOffset - stripWidth / 2, -labelBaseline + 4, labelPaint);
                canvas.drawText(rightLabel, scrollOffset + stripWidth + stripWidth / 2, -labelBaseline + 4,
                        labelPaint);
                leftArrow.draw(canvas);
                rightArrow.draw(canvas);
            }
            if (baseDrawable != null) {
                canvas.translate(iconOffsetX, 0.0F);
                baseDrawable.draw(canvas);
            }
            canvas.restore();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getIntrinsicWidth() {
            return stripWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return stripHeight;
        }

        public boolean isScrolling() {
            return scrolling;
        }
    }

    /**
     * Key whose release can be locked so it only flips pressed, as updateShiftKey does for the
     * shift key.
     */
    class LatchKey extends Key {
        private boolean releaseLocked;

        /**
         * An empty popup string drops the popup resource, so the key opens no empty popup.
         */
        public LatchKey(Resources res, Row parent, int x, int y,
                XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            if (popupCharacters != null && popupCharacters.length() == 0) {
                popupResId = 0;
            }
        }

        void lockRelease() {
            releaseLocked = true;
        }

        /**
         * The platform's onReleased also flips on for sticky keys released inside. A locked key,
         * or any release outside, only flips pressed, so the on state stays with setShifted and
         * setShiftKeyOn.
         */
        @Override
        public void onReleased(boolean inside) {
            if (!releaseLocked && inside) {
                super.onReleased(inside);
            } else {
                pressed = !pressed;
            }
        }

        /**
         * Exposes the platform hit test to onTouchKey, which applies its own coordinate
         * adjustments before calling it.
         */
        boolean isInsideKey(int x, int y) {
            return super.isInside(x, y);
        }
    }
}
