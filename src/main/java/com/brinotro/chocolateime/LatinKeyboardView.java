/*
 * Keyboard view for the input method that turns gesture types, long presses and swipes on keys
 * into key codes and text for the action listener. It also hosts a KeySwitchScale popup, from
 * which the finger picks one of several candidate strings. Touch events may first pass through
 * handleSwipe, which can cut a long move off from the parent by feeding it synthetic events. They
 * then reach onTouchEvent, which records down and move positions, steers the popup offset and
 * commits the popup's selection on release or cancel. Gesture types reach onKeyAction and long
 * presses reach onKeyLongAction; both branch on the key's first code and on state queried from the
 * LatinIME given to setService. The popup anchor, hasMoved and longPressed are shared between
 * showSwitchPopup and the touch handler, and each ACTION_DOWN resets them.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.PopupHelper;

import java.util.List;

public class LatinKeyboardView extends CustomKeyboardView
{

    
    /**
     * Context given to the constructor, kept for building KeySwitchScale popups, converting dp
     * values and showing preview toasts.
     */
    private Context context;
    
    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Negative codes cannot clash with character code points; the ones used in this class are sent
     * to the action listener's onKey in place of a printable character, and the listener decides
     * what each one does.
     */
    static final int KEYCODE_NAV_100 = -100;
    static final int KEYCODE_NAV_101 = -101;
    static final int KEYCODE_NAV_102 = -102;
    static final int KEYCODE_NAV_103 = -103;
    static final int KEYCODE_NAV_104 = -104;
    static final int KEYCODE_NAV_105 = -105;
    static final int KEYCODE_NAV_106 = -106;
    static final int KEYCODE_NAV_107 = -107;
    static final int KEYCODE_NAV_108 = -108;
    static final int KEYCODE_NAV_109 = -109;
    static final int KEYCODE_NAV_110 = -110; 
    static final int KEYCODE_NAV_111 = -111;
    static final int KEYCODE_NAV_112 = -112;
    static final int KEYCODE_NAV_113 = -113; 
    static final int KEYCODE_NAV_114 = -114; 
    static final int KEYCODE_NAV_115 = -115; 
    static final int KEYCODE_NAV_116 = -116;
    static final int KEYCODE_NAV_117 = -117; 
    static final int KEYCODE_NAV_118 = -118; 
    static final int KEYCODE_NAV_119 = -119; 
    static final int KEYCODE_NAV_120 = -120; 
    static final int KEYCODE_NAV_121 = -121;
    static final int KEYCODE_NAV_122 = -122;
    static final int KEYCODE_NAV_123 = -123;
    static final int KEYCODE_NAV_124 = -124;
    static final int KEYCODE_SYMBOL_TOGGLE = -125;
    static final int KEYCODE_NUMBER_TOGGLE = -126;
    static final int KEYCODE_EMOJI_TOGGLE = -127;
    static final int KEYCODE_LANGUAGE_TOGGLE = -128;
    static final int KEYCODE_SHIFT_LOCK = -129;
    static final int KEYCODE_CAPS_TOGGLE = -130;
    static final int KEYCODE_CANDIDATE_NEXT = -131;
    static final int KEYCODE_CANDIDATE_PREV = -132;
    static final int KEYCODE_SPACE_ACTION = -133;
    static final int KEYCODE_SPACE_SWIPE = -134;
    static final int KEYCODE_SPACE_LONG = -135;
    static final int KEYCODE_SPACE_DOUBLE = -136;
    static final int KEYCODE_SPACE_TRIPLE = -137;
    static final int KEYCODE_MODE_ALPHA = -201;
    static final int KEYCODE_MODE_SYMBOL = -202;
    static final int KEYCODE_MODE_NUMERIC = -203;
    static final int KEYCODE_MODE_PHONE = -204;
    static final int KEYCODE_MODE_SYMBOL_SWITCH = -205;
    static final int KEYCODE_MODE_URL = -206;
    static final int KEYCODE_ACTION_DONE = -301; 
    static final int KEYCODE_ACTION_NEXT = -302; 
    static final int KEYCODE_ACTION_GO = -303; 
    static final int KEYCODE_ACTION_SEARCH = -304; 
    /**
     * 65536 lies just above the largest char value, so a key with this code never matches a
     * character; a gesture on such a key commits its trimmed label, and a long press opens a list
     * of suffixes, prefixes or delimiters.
     */
    static final int KEYCODE_CHAR_LABEL = 65536; 
    /**
     * Only FLAG_SHIFT is tested here, as a bit of the gesture type in onKeyAction: with it set,
     * the delete key sends a delete code, or the triple-space code while caps is locked.
     */
    private static final int FLAG_SHIFT=1;//二进制001
    private static final int FLAG_CAPS=2;//二进制010
    
    /**
     * Gestures on this key commit its label just as KEYCODE_CHAR_LABEL does, but its long press
     * offers domain suffixes, punctuation or emoticon lists instead.
     */
    static final int KEYCODE_CHAR_LABEL_SHIFT=65537;
    static final int KEYCODE_DELETE_WORD=-998;
    static final int KEYCODE_DELETE=-999;
    static final int KEYCODE_ENTER_OTHER=-1020;
    static final int KEYCODE_CANCEL=-1000;
    static final int KEYCODE_IME_SWITCH=-9998;
    static final int KEYCODE_IME_HIDE=-9999;
    
    static final int SWIPE_THRESHOLD_DP  = 24;//滑动的坐标跨度没超过24dp则不认为是滑动操作
    
    /**
     * Bits of the gesture type handed to onKeyAction; a type may combine several of them, and some
     * branches test single bits with & while others compare the whole value.
     */
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;
    
    /**
     * 5 is FLAG_ONE combined with FLAG_FOUR, accepted by the number-toggle branch of onKeyAction
     * alongside those two single flags; TYPE_NINE is passed to KeySwitchScale as the popup type
     * for digit-key popups.
     */
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_NINE = 9;
    
    public static final int TYPE_SIX = 6;
    public static final int TYPE_TEN = 10;
    
    

    final static boolean DEBUG_FLAG_A = false;
    final static boolean DEBUG_FLAG_B = false;

    /**
     * Queried without a null check in onKeyAction and onKeyLongAction, so setService must run
     * before any gesture or long press is handled.
     */
    private LatinIME latinIme;

    /**
     * 手机号键盘
     */
    private Keyboard phoneKeyboard;

    /**
     * Window hosting keySwitchScale; it is created anew in showSwitchPopup and set back to null
     * wherever it is dismissed, so a non-null, showing window means a choice popup is open.
     */
    private PopupWindow popupWindow;
    
    /**
     * Position of the previous event seen by handleSwipe, so its swipe test measures the step
     * between two consecutive events rather than the distance from the down point.
     */
    private int touchX;
    private int touchY;
    /**
     * Set in setKeyboard; a swipe only starts when its step begins or ends above this y.
     */
    private int keyboardHalfHeight;
    /**
     * True from the first long step of a swipe until the finger lifts; while true, handleSwipe
     * consumes move events.
     */
    private boolean swipeActive;
    /**
     * Latched as soon as an event reports more than one pointer and cleared only on ACTION_UP;
     * while set, handleSwipe passes every event through.
     */
    private boolean multiTouch;
    /**
     * Square of the swipe step threshold in pixels, compared with dx*dx+dy*dy to avoid a square
     * root; starting at Integer.MAX_VALUE means no step counts as a swipe before setKeyboard runs.
     */
    private int   swipeDistanceSquared = Integer.MAX_VALUE;
    
    /**
     * Down position of the current gesture; move events measure against it to decide longPressed,
     * and it becomes the popup anchor when the finger has not moved.
     */
    private float downX = 0f;
    private float downY = 0f;
    private float lastMoveX;
    private float lastMoveY;
    //当手指滑动到该坐标位置时,锁定曲线偏移的起始位置
    private float anchorX = -1;
    /**
     * -1 in both coordinates means no anchor; ACTION_DOWN clears it, and popup offsets are applied
     * only after showSwitchPopup has set real values.
     */
    private float anchorY = -1;
    /**
     * Set only while onKeyAction forwards an unhandled FLAG_FOUR gesture to onKeyLongAction, so a
     * digit key then commits at once instead of opening a popup.
     */
    private boolean inPreview = false;
    /**
     * True from each ACTION_DOWN until the finger moves far enough from the anchor; once it turns
     * false, every move passes its offset from the anchor to keySwitchScale.
     */
    private boolean scrollAllowed = true;
    /**
     * True while moves stay within the threshold of the down point; cleared on down and each time
     * a popup is shown. With hasMoved, it lets a digit long press open a popup only for a still or
     * held finger.
     */
    private boolean longPressed = false;
    /**
     * True once any move arrives while keySwitchScale is ready; it chooses between the last move
     * and the down point as the popup anchor.
     */
    private boolean hasMoved = false; 
    private int pendingCode;
    private String pendingText;
    /**
     * Shared popup content view, built on first use and re-initialised with init before each later
     * show; its selected text is committed when the popup closes.
     */
    private KeySwitchScale keySwitchScale;
    /**
     * 键盘上所有键
     */
    private Keyboard.Key[] keyByCode = new Keyboard.Key[256];
    Handler handler;
    private boolean moveFlag;
    private boolean gestureFlag;
    private Paint textPaint;
    
    public void setPhoneKeyboard(Keyboard keyboard) {
        this.phoneKeyboard = keyboard;
    }

    
    
    public void setService(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    /**
     * The keys are drawn into one buffer, so the key is redrawn with all the others.
     */
    public void invalidateKey(int keyIndex) {
        invalidateAllKeys();
    }
    
    
    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        //初始化swipe监控参数
        int mw = keyboard.getMinWidth();
        swipeDistanceSquared = mw/7;
        swipeDistanceSquared *= swipeDistanceSquared;
        // Three quarters of the keyboard height, so a 400 pixel keyboard gives 300.
        keyboardHalfHeight = keyboard.getHeight() * 3 / 4;
        
        setKeyboardLocal(keyboard);
    }
    
    void onTextCommit(String txt) {
    }
    

    /**
     * Icon updates for a held key happen only when the service allows them and the key is not
     * already active; the repeat count is handed to updateKeyIcon.
     */
    @Override
    protected void onKeyRepeat(final Keyboard.Key key,final int repeatCount) {
        if(!LatinIME.keyIconUpdateDisabled){
            LatinKeyboard keyboard = (LatinKeyboard)getKeyboard();
            if (keyboard != null && !keyboard.isKeyActive(key)) {
                keyboard.updateKeyIcon(key,repeatCount);
            }
        }
    }
    
    /**
     * Returning true tells the parent the gesture is consumed; false lets the parent handle the
     * key as usual. Any open choice popup is closed before the key is examined.
     */
    @Override
    protected boolean onKeyAction(final Keyboard.Key key, final int type) {
        final LatinKeyboard keyboard = (LatinKeyboard)getKeyboard();
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (keyboard != null) {
            // The enter key (code 10) takes its long-press behaviour for every gesture type, type
            // 0 included.
            if(key.codes[0] == 10){
                onKeyLongAction(key);
                return true;
            }
            // When the number toggle is the configured long-press toggle, gesture types 1, 4 and 5
            // on it send KEYCODE_NAV_122 only while text is being composed; otherwise the parent
            // handles the key.
            if( LatinIME.longPressToggleCode==KEYCODE_NUMBER_TOGGLE&&key.codes[0]==KEYCODE_NUMBER_TOGGLE&&(type==TYPE_FIVE||type==FLAG_ONE||type==FLAG_FOUR)){
                if(latinIme.isComposingState(true)||latinIme.hasComposingText()){
                    getOnKeyboardActionListener().onKey(KEYCODE_NAV_122, null);
                    return true;
                }
                return false;
            }
            
            // Space with any nonzero type is always consumed: type 1 sends KEYCODE_SPACE_LONG,
            // type 2 KEYCODE_SPACE_DOUBLE, and any other type, 5 included, KEYCODE_SPACE_SWIPE.
            if(key.codes[0]==' '&&type!=0){
                boolean doubleTap = false;
                if(type==FLAG_ONE){
                    getOnKeyboardActionListener().onKey(KEYCODE_SPACE_LONG,null);
                    doubleTap = true;
                }else if(type==FLAG_TWO){
                    getOnKeyboardActionListener().onKey(KEYCODE_SPACE_DOUBLE,null);
                    doubleTap = true;
                }
                if(!doubleTap){
                    getOnKeyboardActionListener().onKey(KEYCODE_SPACE_SWIPE,null);
                }
                return true;
            }else if(latinIme.isCapsLocked(true,true)){
                if((key.codes[0]==Keyboard.KEYCODE_DELETE)&&(type & FLAG_SHIFT) == FLAG_SHIFT){
                    getOnKeyboardActionListener().onKey(KEYCODE_SPACE_TRIPLE,null);
                    return true;
                }
                return false;
            }else if(key.codes[0]==Keyboard.KEYCODE_DELETE&&(type & FLAG_SHIFT) == FLAG_SHIFT){
                getOnKeyboardActionListener().onKey(Keyboard.KEYCODE_DELETE,null);
                return true;
            }
            
            // Type 0 is not a gesture and ends in false; sticky records whether the gesture was
            // consumed.
            if (type != 0) {
                boolean sticky;
                // Letters are handled only when candidates are stopped or char mode is on.
                // FLAG_FOUR commits the key's punctuation, or without punctuation long press the
                // upper-case letter; FLAG_EIGHT commits the plain letter; any other type is
                // swallowed without output.
                if (key.codes[0] >= 'a' && key.codes[0] <= 'z') {
                    boolean isStopCandidates = latinIme.isCandidatesStopped(true);
                    if (!isStopCandidates && !latinIme.isCharMode(true)) {
                        sticky = false;
                    } else if ((type & FLAG_FOUR) == FLAG_FOUR) {
                        if (LatinIME.isPunctuationLongPress()) {
                            String chars = KeyboardCharTables.getPunctuationForKey(key.codes[0], isStopCandidates, latinIme.isEmailInput(),
                                    latinIme.isUrlInput());
                            showKeyPreview(key, chars);
                            getOnKeyboardActionListener().onText(chars);
                        }else{
                            String chars = String.valueOf((char) key.codes[0]).toUpperCase().trim();
                            getOnKeyboardActionListener().onText(chars);
                        }
                        sticky = true;
                    } else if ((type & FLAG_EIGHT) == FLAG_EIGHT) {
                        String keyString = String.valueOf((char) key.codes[0]).trim();
                        getOnKeyboardActionListener().onText(keyString);
                        sticky = true;
                    } else {
                        sticky = true;
                    }
                } else if (key.codes[0] == KEYCODE_CHAR_LABEL) {
                    String keyString = key.label.toString().trim();
                    getOnKeyboardActionListener().onText(keyString);
                    sticky = true;
                } else if (key.codes[0] == KEYCODE_CHAR_LABEL_SHIFT) {
                    String keyString = key.label.toString().trim();
                    getOnKeyboardActionListener().onText(keyString);
                    sticky = true;
                } else if (key.codes[0] == KEYCODE_NAV_122
                        && !latinIme.isNumberPadMode() && latinIme.isCurrencyEnabled()) {
                    sticky = true;
                } else {
                    sticky = false;
                }
                // 未处理的手势按长按处理
                if (!sticky && (type & FLAG_FOUR) == FLAG_FOUR) {
                    inPreview = true;
                    onKeyLongAction(key);
                    inPreview = false;
                    return true;
                }
                return sticky;
            }
        }
        return false;
    }

    /**
     * Handles a long press on the key; unhandled keys go to the parent view.
     */
    @Override
    protected boolean onKeyLongAction(Keyboard.Key key) {
        final LatinKeyboard keyboard = (LatinKeyboard)getKeyboard();
        // Read once here; the digit and letter branches below depend on whether the candidate
        // strip is stopped.
        boolean isStopCandidates = latinIme.isCandidatesStopped(true);
        if ((key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE)) {
            getOnKeyboardActionListener().onKey(KEYCODE_NAV_100, null);
            return true;
        } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
            // Shift sends a detailed event carrying the key itself, then clears the pressed-key
            // state.
            getOnKeyboardActionListener().onKeyDetailed(KEYCODE_NAV_101, null, -1,
              0,0,key);
            clearPressedKey();
            return true;
        } else if (key.codes[0] == Keyboard.KEYCODE_ALT) {
            getOnKeyboardActionListener().onKey(Keyboard.KEYCODE_ALT, null);
            return true;
        } else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
            // A long delete under caps lock switches to symbols; otherwise the parent's long press
            // runs.
            if( latinIme.isCapsLocked(true,true)) {
                getOnKeyboardActionListener().onKey(KEYCODE_SYMBOL_TOGGLE,null);
                return true;
            }
            return super.onKeyLongAction(key);
        }
        
        // On the phone keyboard, a long press on 0 types '+'; the keyboard is compared by identity
        // with the one set through setPhoneKeyboard.
        if(key.codes[0] == (int)'0' && keyboard == phoneKeyboard ) {
            getOnKeyboardActionListener().onKey((int)'+', null);
            return true;
        }
        // Long-press space always sends KEYCODE_SPACE_ACTION and returns here.
        if(key.codes[0]==32){
            getOnKeyboardActionListener().onKey(KEYCODE_SPACE_ACTION,null);
            return true;
        }
        // In number pad mode this key types 0 and shows a preview.
        if(key.codes[0]==KEYCODE_NAV_122&&latinIme.isNumberPadMode()){
            showKeyPreview(key, "0");
            getOnKeyboardActionListener().onText("0");
            return true;
        }
        
        if(key.codes[0] == 32){
            if(!keyboard.isSuperscriptHidden()) {
                if(keyboard.isSymbolMode()||latinIme.isSymbolState(true)) {
                    return super.onKeyLongAction(key);
                }
                if(latinIme.isNumericInput()){
                    getOnKeyboardActionListener().onText("0");
                }else{
                    getOnKeyboardActionListener().onText(" ");
                }
                return true;
            }
        }
        // A long press on KEYCODE_NAV_104 asks for KEYCODE_NAV_107 only when the keyboard has more
        // than one language and its scroll strip is inactive.
        if( (key.codes[0] == KEYCODE_NAV_104 || key.codes[0] == 32 ) && keyboard.getLanguageCount() > 1 && keyboard.hasMultipleLanguages() && !keyboard.isScrollStripActive() ) {
            getOnKeyboardActionListener().onKey(KEYCODE_NAV_107, null);
            // Digits, '*', '#', '.', ',', the number toggle while candidates run, and the Thai
            // star key share this branch, which applies only while isSuperscriptHidden is false.
            // In symbol mode, every key but the toggle falls out to the parent's long press.
            return true;
        }else if(( key.codes[0]>='0' && key.codes[0]<='9' || key.codes[0]=='*' || key.codes[0]=='#' || key.codes[0]=='.' || key.codes[0]==(int)',' ||
                (key.codes[0]==KEYCODE_NUMBER_TOGGLE && !isStopCandidates) ||
                KeyboardCharTables.isThaiStarKey(keyboard.getLanguageManager(), key.codes[0])) && !keyboard.isSuperscriptHidden()){
            // The number toggle types a period through KEYCODE_NAV_123, carrying '.' as its code;
            // the preview is skipped only when the hide-0 setting is on and previews are
            // suppressed.
            if(key.codes[0] == KEYCODE_NUMBER_TOGGLE) {
                if(!GeekActivity.GeekModeConfig.isHide0Key() || !latinIme.isPreviewSuppressed()){
                    showKeyPreview(key, ".");
                }
                int[] codes = new int[1]; 
                codes[0] = (int)'.';
                getOnKeyboardActionListener().onKey(KEYCODE_NAV_123,codes);
                return true;
            }
            // In special mode, symbol-digit mode gives the key's symbol-table entry, except for 0,
            // which, like every key outside that mode, gives its own character.
            if(keyboard.isSpecialMode(false)) {
            	String pressed;
                if(latinIme.isSymbolDigitMode()&&key.codes[0]!='0'){
                	pressed = KeyboardCharTables.getSymbolForKey(key.codes[0], keyboard.isSpecialMode(true), false);
                }else{
                	pressed = String.valueOf((char) key.codes[0]);
                }
                showKeyPreview(key, pressed);
                getOnKeyboardActionListener().onText(pressed);
                return true;
            }
            if(!keyboard.isSymbolMode()&&!latinIme.isSymbolState(true)){
                // Caps lock hands the digit to KEYCODE_NAV_123 with the key's codes. Otherwise a
                // popup is offered only for a still or held press that did not come from a gesture
                // and is not on 1 or 0, in multi-language non-English or digit-popup mode; every
                // other case commits the digit directly.
                if(latinIme.isCapsLocked(true,true)){
                	showKeyPreview(key, String.valueOf((char) key.codes[0])) ;
                	getOnKeyboardActionListener().onKey(KEYCODE_NAV_123, key.codes);
                }
                else if (!inPreview && (longPressed || !hasMoved) && key.codes[0] != (int)'1' && key.codes[0] != (int)'0') {
                  if ( ( latinIme.isMultiLanguageMode(true, true) && keyboard.isNonEnglishLocale() ) || latinIme.isDigitPopupMode(true)) {
                    // KeySwitchScale is created once and re-initialised on later uses; the popup
                    // is shown only if isReady reports it prepared.
                    if (keySwitchScale == null) {
                        keySwitchScale = new KeySwitchScale(context);
                    } else {
                    	keySwitchScale.init(context);
                    }
                    if (keySwitchScale.isReady()) {
                        keySwitchScale.show(key, keyboard, null, String.valueOf((char)key.codes[0]), TYPE_NINE);  
                        showSwitchPopup();
                    }
                  } else {
                      String pressed = String.valueOf((char) key.codes[0]);
                      showKeyPreview(key, pressed);
                      getOnKeyboardActionListener().onText(pressed);
                  }
                } else { 
                    String pressed = String.valueOf((char) key.codes[0]);
                    showKeyPreview(key, pressed);
                    getOnKeyboardActionListener().onText(pressed); 
                }
                return true;
            }
        }else if(key.codes[0] >= 'a' && key.codes[0] <= 'z'&&(isStopCandidates||latinIme.isCharMode(true))){
            boolean caps = latinIme.isCapsLocked(true,true);
            
            // Bare 'a' and 'l' keys, with no popup characters, label or text, get popup types 7
            // and FLAG_EIGHT; other letters use 0.
            int type = 0;
            if( key.codes[0] == 'a' && (key.popupCharacters ==null && key.label == null && key.text == null)){
                type = 7;
            }else if(key.codes[0] == 'l' && (key.popupCharacters ==null && key.label == null && key.text == null)){
                type = FLAG_EIGHT;
            }
            
            if(LatinIME.isPunctuationLongPress()) {
                String chars = KeyboardCharTables.getPunctuationForKey(key.codes[0], isStopCandidates, latinIme.isEmailInput(), latinIme.isUrlInput());
                // Under caps lock, the punctuation string is sent as KEYCODE_CAPS_TOGGLE with one
                // code per char instead of opening a popup.
                if(caps){
                    int[] codes = new int[chars.length()];
                    for(int i=0;i<codes.length;i++){
                        codes[i] = chars.charAt(i);
                    }
                    getOnKeyboardActionListener().onKey(KEYCODE_CAPS_TOGGLE, codes);
                }else{
                    if (keySwitchScale == null) {
                        keySwitchScale = new KeySwitchScale(context);
                    } else {
                    	keySwitchScale.init(context);
                    }
                    if (keySwitchScale.isReady()) {
                        // With candidates stopped, the popup lists the upper case, the punctuation
                        // and the lower case, with the punctuation preselected.
                        if(isStopCandidates)
                        keySwitchScale.show(key, keyboard, new String[]{String.valueOf(Character.toUpperCase((char)key.codes[0])),chars,String.valueOf((char)key.codes[0])}, chars, type);
                        else{
                            int code = key.codes[0];
                            // Accents come from the letter in the current shift case, while letter
                            // holds the opposite case: shifted gives the lower-case code,
                            // unshifted the upper case.
                            String[] accent = KeyboardCharTables.getAccentedVariants(keyboard.isShifted() ? Character.toUpperCase(key.codes[0]):code);
                            int letter=0;
                              letter=keyboard.isShifted() ? key.codes[0]:Character.toUpperCase(key.codes[0]);
                                 String pressed[];
                                    if(accent != null){
                                    // Slot idx/2 gets the punctuation, with the letter just after
                                    // it when shifted and just before it otherwise; accents fill
                                    // the remaining slots in order. Example: three accents give
                                    // five slots and idx 5, so the punctuation lands at 2, then
                                    // letter at 3 and accents at 0, 1, 4 when shifted, or letter
                                    // at 1 and accents at 0, 3, 4 when not.
                                    pressed=new String[accent.length+2];
                                       int idx = pressed.length>5 ? 5 : pressed.length;
                                       pressed[idx / 2] = chars;
                                      if(keyboard.isShifted()) {                   
                                         pressed[idx / 2 + 1] = String.valueOf((char)letter);
                                         for( int i=0,j=0; i<accent.length; i++, j++ ) {
                                        	 while( j==idx / 2 || j==idx / 2 + 1 )
                                                 j++;
                                             pressed[j] = accent[i];
                                         }
                                      }else{
                                         pressed[idx / 2 - 1] = String.valueOf((char)letter);
                                        for( int i=0,j=0; i<accent.length; i++, j++ ) {
                                        	while( j==idx / 2 || j==idx / 2 - 1 )
                                             j++;
                                        pressed[j] = accent[i];
                                           }
                                     }
                                   }else{
                                	   // Without accents there are two entries: the punctuation
                                	   // first when shifted, the letter first otherwise.
                                	   pressed=new String[2];
                                       if(keyboard.isShifted()){
                                           pressed[0]=chars;
                                           pressed[1]=String.valueOf((char)letter);
                                       }else{
                                           pressed[1]=chars;
                                           pressed[0]=String.valueOf((char)letter);
                                       }
                                   }
                        keySwitchScale.show(key, keyboard, pressed, chars, type);
                        }
                        showSwitchPopup();
                    }
                }
                return true;
            }
            // Without punctuation long press and outside caps lock, the popup offers case variants
            // and accents, preselecting the upper case when candidates are stopped and the
            // opposite-case letter otherwise.
            if(!caps){
                if (keySwitchScale == null) {
                    keySwitchScale = new KeySwitchScale(context);
                } else {
                    keySwitchScale.init(context);
                }
                if (keySwitchScale.isReady()) {
                	if(isStopCandidates)
                        keySwitchScale.show(key, keyboard, new String[]{String.valueOf(((char)key.codes[0])).toUpperCase(),String.valueOf(((char)key.codes[0]))}, String.valueOf(((char)key.codes[0])).toUpperCase() , type);
                    else{
                    int code = key.codes[0];
                    String[] accent = KeyboardCharTables.getAccentedVariants(keyboard.isShifted() ? Character.toUpperCase(key.codes[0]):code);
                    int letter=0;
                      letter=keyboard.isShifted() ? key.codes[0]:Character.toUpperCase(key.codes[0]);
                         String pressed[];
                            if(accent != null){
                            // The letter takes slot idx/2 and accents fill the rest in order; six
                            // accents give seven slots and idx 5, so the letter sits at 2 and
                            // accents at 0, 1, 3, 4, 5, 6.
                            pressed=new String[accent.length+1];
                            int idx = pressed.length>5 ? 5 : pressed.length;
                              pressed[idx / 2] = String.valueOf((char)letter);
                              for( int i=0,j=0; i<accent.length; i++, j++ ) {
                            	  if(j==idx / 2)
                                 j++;
                            pressed[j] = accent[i];
                               }
                          }else{
                              pressed=new String[1];
                              pressed[0]=String.valueOf((char)letter);
                          }
                     keySwitchScale.show(key, keyboard, pressed, String.valueOf((char)letter), type);
                        
                    }
                   
                    showSwitchPopup();
                    
                }
                return true;
            }
        } else if(key.codes[0] == KEYCODE_NAV_108 && latinIme.isCandidatesStopped(true)){
            getOnKeyboardActionListener().onKey(KEYCODE_NUMBER_TOGGLE, key.codes);
            return true;
        } else if(key.codes[0] == 10) {
            if(latinIme.isComposingState(true)&&keyboard.isNonEnglishLocale() || latinIme.hasComposingText()){
            }
            if(keyboard.shouldShowChineseLabels()) {
            }
            // A long press on enter always ends with KEYCODE_NAV_121.
            getOnKeyboardActionListener().onKey(KEYCODE_NAV_121,null);
            return true;
        }else if(key.codes[0] == KEYCODE_NAV_103){
            // Only when isCapsLocked(true, false) holds or text is composing does this key send
            // KEYCODE_NAV_122; otherwise it falls to the parent.
            if(latinIme.isCapsLocked(true,false)||latinIme.hasComposingText()){
                getOnKeyboardActionListener().onKey(KEYCODE_NAV_122,null);
                return true;
            }
        }else if(key.codes[0] == KEYCODE_NUMBER_TOGGLE){
            if(latinIme.canToggleEmoji(true,false)){
                getOnKeyboardActionListener().onKey(KEYCODE_EMOJI_TOGGLE,null);
                return true;
            }
            
        }else if( key.codes[0] == KEYCODE_ACTION_GO ){
                // In numeric fields this action key types a period.
                if(latinIme.isNumericInput()){
                    getOnKeyboardActionListener().onText(".");
                    return true;
                }
        }else if(key.codes[0] == KEYCODE_CHAR_LABEL){
            String[] popupValues = null;
            int type = -1;
            // Email fields get suffixes with the first one preselected, URL fields get prefixes,
            // and outside char mode delimiters appear, each with its own popup type; in char mode
            // outside email and URL, the label is committed directly.
            if( latinIme.isEmailInput() ) {
                popupValues = KeyboardCharTables.getEmailSuffixes();
                type = FLAG_ONE;
            } else if( latinIme.isUrlInput() ) {
                popupValues = KeyboardCharTables.getUrlPrefixes();
                type = 3;
            } else if( !latinIme.isCharMode(true) ) {
            	popupValues = KeyboardCharTables.getDelimiterSymbols();
                type = 0;
            }
            if(popupValues!=null ){
            	int len=popupValues.length;
                // The default entry is the middle of the first five: eight values give showed 5
                // and index 2, three values give index 1.
                int showed = len<=5?len : 5;
                if (keySwitchScale == null) {
                    keySwitchScale = new KeySwitchScale(context);
                } else {
                    keySwitchScale.init(context);
                }
                if (keySwitchScale.isReady()) {
                     keySwitchScale.show(key, keyboard, popupValues,
                            latinIme.isEmailInput() ? popupValues[0]:popupValues[showed/2], type);
                    showSwitchPopup();
                }
            }else
                getOnKeyboardActionListener().onText(key.label.toString().trim());
            return true;
        }else if(key.codes[0]==KEYCODE_CHAR_LABEL_SHIFT){
            String[] accent =null;
            int type;
            // Every case fills the list: email and URL fields get domain suffixes, char mode gets
            // punctuation with or without emoticons, and other modes get symbols with emoticons,
            // each with its own popup type.
            if( latinIme.isEmailInput() || latinIme.isUrlInput() ) {
                accent = KeyboardCharTables.getDomainSuffixes();
                type = FLAG_TWO;
            }else if(latinIme.isCharMode(true)) {
                if( latinIme.isPunctuationOnly() ) {
                    accent =  KeyboardCharTables.getPunctuationSymbols();
                    type = 6;
                } else {
                    accent =  KeyboardCharTables.getPunctuationAndEmoticons();
                    type = FLAG_FOUR;
                }
            }else{
                accent = KeyboardCharTables.getSymbolsAndEmoticons();
                type = 5;
            }
            
            final int len = accent.length;
            int showed = len<=5?len : 5;
            
            if (keySwitchScale == null) {
                keySwitchScale = new KeySwitchScale(context);
            } else {
                keySwitchScale.init(context);
            }
            
            
            if (keySwitchScale.isReady()) {
                keySwitchScale.show(key, keyboard, accent, accent[showed/2], type);
                showSwitchPopup();
            }
            return true;
        }else if(keyboard.sharpSKey == key){
            return super.isPopupKeyEnabled() ? super.onKeyLongAction(keyboard.sharpSPopupKey) : super.onKeyLongAction(key);
        }
        
        //其他长按至父类
        return super.onKeyLongAction(key);
    }
    
    /**
     * Shows the text as a floating preview above the key, unless the view
     * already handled the preview.
     */
    private void showKeyPreview(Keyboard.Key key, String text) {
        // previewText returning true means the preview is already handled and no toast is shown.
        if (previewText(text)) {
            return;
        }
        int xOff = LatinIME.getKeyboardOffsetX();
        int yOff = LatinIME.getKeyboardOffsetY();
        // The key's position is shifted by the service's keyboard offsets, right by the X offset
        // and up by the Y offset: a key at (40, 100) with offsets 10 and 30 shows at (50, 70).
        int x = key.x + xOff;
        int y = key.y - yOff;
        UiUtils.showPopupToastNoDrawable(context, text, Toast.LENGTH_SHORT, x, y, key.width, key.height, Gravity.LEFT | Gravity.TOP, true,com.brinotro.octopusime.R.style.animation_upout_fadeout,true);
    }
    
    /**
     * Callers must have prepared keySwitchScale first. longPressed is cleared even when popups are
     * suppressed; in that case nothing is measured or shown, and the anchor is left as it was.
     */
    private void showSwitchPopup() {
        longPressed = false;
        if(LatinIME.isPopupSuppressed())return;
        // Content is measured with this view's width and height as upper bounds before the window
        // is built.
        keySwitchScale.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.AT_MOST));
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        latinIme.prepareSwitchPopup();
        popupWindow = new PopupWindow(keySwitchScale);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // -1 is MATCH_PARENT for both width and height, and the window is placed at the content's
        // getDrawY.
        popupWindow.setWidth(-1);
        popupWindow.setHeight(-1);
        
        // The window is attached only while the service's window is not hidden; the anchor below
        // is set either way.
        if(!latinIme.getWindowState().isHidden()) {
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, keySwitchScale.getDrawY());
        }
        //设置展开效果的锚点：若无移动则为较为精确的down坐标，若有移动则以当前为准
        if(hasMoved){
            anchorX = lastMoveX;
            anchorY = lastMoveY;
        }else{
            anchorX = downX;
            anchorY = downY;
        }
    }
    
    public boolean isPopupShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    
    /**
     * Replays long moves to the parent view as synthetic events; returns true
     * while the move is consumed as a swipe.
     */
    private boolean handleSwipe(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        int x = (int)motionEvent.getX();
        int y = (int)motionEvent.getY();
        
        //单指离开后重置multiTouch为false
        if(motionEvent.getPointerCount() > 1) {
            multiTouch = true;
        }
        
        if(multiTouch) {
            if(action==MotionEvent.ACTION_UP) {
                multiTouch = false;
            }
            return false;
        }
        
        boolean result = true;
        switch (action) {
        // A new gesture resets the swipe state and passes through.
        case MotionEvent.ACTION_DOWN:
            swipeActive = false;
            multiTouch = false;
            result = false;
            break;
        case MotionEvent.ACTION_UP:
            // Ending a swipe gives the parent a synthetic down at the release point; the real up
            // then passes through, so the parent sees a fresh press and release there.
            if (swipeActive) {
                MotionEvent currentEvent = MotionEvent.obtain(motionEvent.getEventTime(), motionEvent.getEventTime(),
                        MotionEvent.ACTION_DOWN, x, y, motionEvent.getMetaState());
                super.onTouchEvent(currentEvent);
                currentEvent.recycle();
                swipeActive = false;
            }
            result = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Distance is measured from the previous event, so a single move step must exceed the
            // threshold: with a 700 pixel minimum width, any step longer than 100 pixels counts,
            // provided it starts or ends above keyboardHalfHeight.
            int dx = touchX - x;
            int dy = touchY - y;
            int distanceSquared = dx * dx + dy * dy;
            if (distanceSquared > swipeDistanceSquared&&(touchY < keyboardHalfHeight || y <keyboardHalfHeight)) {
                // On the first long step the parent receives a synthetic up at the previous point,
                // ending its press before the moves are consumed.
                if (!swipeActive) {
                    swipeActive = true;
                    MotionEvent currentEvent = MotionEvent.obtain(motionEvent.getEventTime(), motionEvent.getEventTime(),
                            MotionEvent.ACTION_UP, touchX, touchY, motionEvent.getMetaState());
                    super.onTouchEvent(currentEvent);
                    currentEvent.recycle();
                }
                break;
            }
            // Short steps are consumed only while a swipe is active; otherwise they pass through.
            if (!swipeActive) {
                result = false;
            }
            break;
        default:
            result = false;
            break;
        }
        // Recorded for every event that gets past the multi-touch check.
        touchX = x;
        touchY = y;
        return result;
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        final LatinKeyboard keyboard = (LatinKeyboard)getKeyboard();
        // handleSwipe runs only when getMoveEventChangeCurrentKey is true; a consumed swipe step
        // never reaches the popup logic below or the parent.
        if(getMoveEventChangeCurrentKey() && handleSwipe(me)) {
            return true;
        }
        
        switch (me.getAction()) {
        // Every new gesture clears the anchor, the move flags and the keyboard's swipe state, so
        // nothing from the last popup carries over.
        case MotionEvent.ACTION_DOWN:
            downX = me.getX();
            downY = me.getY();
            anchorX = -1;
            anchorY = -1;
            PopupHelper.onTouchDown();
            keyboard.resetSwipeState();
            scrollAllowed = true;//允许滑动
            longPressed = false;
            hasMoved = false;
            break;
        case MotionEvent.ACTION_UP:
            // Lifting the finger closes the popup and commits its selected text unless that text
            // is empty.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
                if(keySwitchScale != null && !keySwitchScale.getSelectedText().equals("")) {
                    getOnKeyboardActionListener().onText(keySwitchScale.getSelectedText());
                }  
            }
            // KEYCODE_MODE_URL is sent through onKeyCode on every release, whether or not a popup
            // was open.
            getOnKeyboardActionListener().onKeyCode(KEYCODE_MODE_URL);
            int swipeOffset = keyboard.getDefaultSwipeOffset();
            // A nonzero swipe offset turns the release into KEYCODE_NAV_104 for 1 and
            // KEYCODE_NAV_105 for any other value; the parent then receives the event as
            // ACTION_CANCEL instead of an up.
            if (swipeOffset != 0) {
                boolean moveLeft = swipeOffset == 1;
                getOnKeyboardActionListener().onKey(moveLeft ? KEYCODE_NAV_104 : KEYCODE_NAV_105, null);
                me.setAction(MotionEvent.ACTION_CANCEL);
                keyboard.resetSwipeState();
                return super.onTouchEvent(me);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Move tracking runs only once keySwitchScale exists and is ready, even when no popup
            // is open.
            if (keySwitchScale != null && keySwitchScale.isReady()) {
                hasMoved = true;
                lastMoveX = me.getX();
                lastMoveY = me.getY();
                float dx = lastMoveX - downX;
                float dy = lastMoveY - downY;
                // longPressed turns false once the finger is more than 24 dp from the down point
                // horizontally and either also vertically or the popup holds five values or fewer;
                // any smaller move sets it true.
                if((Math.abs(dx) > UiUtils.dpToPixelsWithContext(context, SWIPE_THRESHOLD_DP))&&
                   ((Math.abs(dy) > UiUtils.dpToPixelsWithContext(context, SWIPE_THRESHOLD_DP))||keySwitchScale==null||keySwitchScale.getValuesLength()<=5)){
                    longPressed = false;
                } else {
                    longPressed = true;
                }
                // Offsets apply only while a popup is open and showSwitchPopup has set the anchor.
                if (popupWindow != null && popupWindow.isShowing() && anchorX != -1 && anchorY != -1) {
                    float effectDx = lastMoveX-anchorX;
                    float effectDy = lastMoveY-anchorY;
                    if (scrollAllowed) {
                        // && binds tighter than ||: a horizontal move over 8 dp always starts
                        // offsetting, while a vertical move over 4 dp does so only when the popup
                        // has more than six values or type FLAG_ONE; scrollAllowed then stays
                        // false until the next down.
                        if(Math.abs(effectDx) > UiUtils.dpToPixelsWithContext(context , 8)|| Math.abs(effectDy) > UiUtils.dpToPixelsWithContext(context, 4)&&(keySwitchScale!=null)&&
                                (keySwitchScale.getValuesLength()>6 || (keySwitchScale.getCurrentType()==FLAG_ONE))) {
                            scrollAllowed = false;
                        }
                    }
                    if (!scrollAllowed) {
                        // Popups with fewer than six values and a type other than FLAG_ONE ignore
                        // vertical drift under 8 dp, so they follow the finger mostly sideways.
                        if(keySwitchScale != null) {
                            //长按偏移量控制
                            if(keySwitchScale!= null && keySwitchScale.getValuesLength()<6 && keySwitchScale.getCurrentType()!= FLAG_ONE
                                    && Math.abs(effectDy) < UiUtils.dpToPixelsWithContext(context , 8))
                            	effectDy=0;
                            keySwitchScale.setOffset(effectDx,effectDy);
                        }
                    }
                }
            }
            break;    
        case MotionEvent.ACTION_CANCEL:
            // A cancel commits the popup's selection just as a release does.
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
                if(keySwitchScale != null && !keySwitchScale.getSelectedText().equals("")) {
                    getOnKeyboardActionListener().onText(keySwitchScale.getSelectedText());
                }
            }
            break;
        default:
            break;
        }
        // Every event not consumed as a swipe step, or turned into a cancel above, reaches the
        // parent here.
        return super.onTouchEvent(me);
    }
    
    private void setKeyboardLocal(Keyboard k) {
    }
    
    /**
     * Maps codes 0 to 255 to the keys of the current keyboard; other codes are skipped, and when
     * two keys share a code the later one in the list wins.
     */
    private void buildKeyIndex() {
        List<Keyboard.Key> current = getKeyboard().getKeys();
        for(int j = 0;j< current.size();j++){
            int cij = current.get(j).codes[0];
            if(cij<0||cij>255)continue;
            keyByCode[cij] = current.get(j);    
        }
    }



    /**
     * A RuntimeException with the message My_Custom_OOM asks the service to handle low memory,
     * other runtime exceptions are dropped without output, and any other exception is printed.
     */
    @Override
    public void dispatchDrawSafe(int mWidth) {
        try{
            super.dispatchDrawSafe(mWidth);
        } catch(RuntimeException e) {
            if (e.getMessage() != null && e.getMessage().equals("My_Custom_OOM")) {
                latinIme.handleOutOfMemory();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the view's draw in the same guard as dispatchDrawSafe.
     */
    @Override
    public void draw(Canvas canvas) {
        try{
            super.draw(canvas);
        } catch(RuntimeException e) {
            if (e.getMessage() != null && e.getMessage().equals("My_Custom_OOM")) {
                latinIme.handleOutOfMemory();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the parent's popups, then the choice popup, without committing its selection.
     */
    @Override
    public void dismissPopups() {
        super.dismissPopups();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


}
