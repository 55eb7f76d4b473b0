package com.brinotro.chocolateime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Scroller;

import com.brinotro.chocolateime.cloudword.SceneWordManager;
import com.brinotro.chocolateime.cloudword.WordUploadManager;
import com.brinotro.chocolateime.handwriting.HandwritingManager;
import com.brinotro.chocolateime.handwriting.HwCloudRecognizer;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.OperationPopup;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.SymbolsView;
import com.brinotro.chocolateime.view.candidatelayout.CandidateLayout;
import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The candidate strip. It draws the candidates (the engine's words, cloud words, handwriting
 * results, emoticons, hot words) with the theme's colours and typeface in a row (viewMode 0), a
 * column (1) or wrapped rows (2), scrolls and pages them, and reports a touched word to LatinIME,
 * or to the CandidateListener a screen sets. CandidateGestureListener drives the scrolling and
 * reads the layout from the fields below.
 */
public class CandidateView extends View {

    /** Receives the touched word instead of LatinIME (the search box). */
    public interface CandidateListener {
        /**
         * fillable is true for a press held past the long-press timeout.
         */
        public void onCandidateSelected(int index, String word, boolean fillable);
    }

    /**
     * The layout of the pinyin candidates, kept up to date while chineseMode is on: the first
     * element of each line, and each element's bottom and height.
     */
    static class CandidateState {
        int totalHeight;
        int lineCount;
        int[] lineStarts;
        int[] alternatives;
        int[] elementHeights;
        /** The engine has more candidates to fetch. */
        boolean hasCorrection;
        /** Where fetched candidates go: the end of the list. */
        int hiddenStart;
    }

    /** Speeds and distances in pixels, set from the screen density by the constructor. */
    static float density;
    static int SLOP_THRESHOLD;
    static int DRAG_DOWN_THRESHOLD;
    static float MIN_FLING_SPEED;
    static float MAX_FLING_SPEED;

    /** The composing text's editor and its icon, shared by the strips; null until one is shown. */
    static EditText composingEditText;
    static int composingIconWidth;
    static int composingDrawablePadding;

    LatinIME latinIme;
    Context mContext;
    Handler handler;
    Scroller scroller;

    /** The words shown: the cloud words first (cloudCount of them), then the others. */
    final List<CharSequence> candidates = new ArrayList<CharSequence>();
    private final List<CharSequence> words = new ArrayList<CharSequence>();
    private final List<CharSequence> cloudWords = new ArrayList<CharSequence>();
    private int cloudCount;
    private String candidateHint;
    private String debugText;

    /** Layout of the candidates in content coordinates, by index. */
    int[] elementWidths = new int[0];
    private int[] elementLefts = new int[0];
    int[] candidateBottom = new int[0];
    int[] candidateHeights = new int[0];
    /** The first candidate of each row. */
    int[] candidateWidths = new int[0];
    int rowCount;
    int columnCount;
    int contentWidth;
    int contentHeight;

    /** 0 idle (nothing to choose), 1 candidates shown; the IME sets others (2, 3, 7, 8, 10). */
    int candidateState2;
    /** Cloud words: 0 none, 1 requested, 2 the first shown, 3 all shown. */
    int cloudState;
    int viewMode;

    int pressedIndex = -1;
    /** The candidate a hardware key or a flick moves to; -1 when not editing. */
    private int selectedIndex = -1;
    int targetScrollX;
    int targetScrollY;
    boolean isDragging2;
    boolean isLongPress;
    boolean didScroll;
    boolean disableHighlight;
    boolean handwritingHold;
    boolean handwritingActive;
    boolean chineseMode;
    /** Grid modes may fetch more candidates while scrolling. */
    boolean canScroll = true;

    /** Padding inside a candidate, half on each side. */
    int candidateGap;
    int expandHeight;
    float flingLimit;
    float currentSize;

    /** Set by CandidateTouchSwipeListener while a swipe in state 7 goes on. */
    boolean isShowing;
    float touchX2;
    float touchY2;

    /** The strip that shares this strip's cloud words. */
    CandidateView candidateSibling;
    /** A popup over the candidates; scrolling pauses while it shows. */
    PopupWindow candidatePopup;
    /** The voice, symbols and operation panels shown over the strip, set by whoever shows them. */
    PopupWindow voicePopup;
    PopupWindow symbolsPopup;
    OperationPopup operationPopup;
    SymbolsView symbolsView;
    CheckBox checkBox1;
    CheckBox checkBox2;
    CheckBox checkBox3;
    View contactButton;
    View deleteButton;
    View hintImage2;
    View hintImage4;
    View hintImage5;
    View hintImage6;
    View.OnClickListener engineListener;
    int composingTextCursorPos;
    Dialog installDialog;
    Dialog downloadDialog;
    private String handwritingDataPath;

    private Engine engine;
    private boolean moreAvailable;
    private CandidateListener candidateListener;
    private CandidateLayout candidateLayout;
    private CandidateRegionView categorySelector;
    private boolean emoticonsShown;
    private int emoticonsCategory;
    private boolean searchBoxState;
    private final Set<String> uploadedWords = new HashSet<String>();
    private final CandidateState pinyinState = new CandidateState();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final int textSize;
    private final int hintTextSize;
    private final int rowHeight;
    private final int minElementWidth;
    private int textColor;
    private int highlightColor;
    private int dividerColor;
    private int commentColor;
    private int cloudColor;
    private Drawable highlightDrawable;

    public CandidateView(Context context) {
        this(context, null);
    }

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        density = getResources().getDisplayMetrics().density;
        SLOP_THRESHOLD = (int) (4 * density);
        DRAG_DOWN_THRESHOLD = (int) (30 * density);
        MIN_FLING_SPEED = 300 * density;
        MAX_FLING_SPEED = 3000 * density;
        flingLimit = MIN_FLING_SPEED;
        candidateGap = (int) (16 * density);
        textSize = getResources().getDimensionPixelSize(R.dimen.candidate_text_size);
        hintTextSize = getResources().getDimensionPixelSize(R.dimen.candidate_eng_text_size);
        rowHeight = getResources().getDimensionPixelSize(R.dimen.candidate_strip_height);
        minElementWidth = rowHeight;
        expandHeight = rowHeight;
        currentSize = rowHeight / 2f;
        handler = new CandidateViewHandler(this);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new CandidateGestureListener(this));
        setOnTouchListener(new CandidateTouchSwipeListener(this));
        reloadDrawables();
    }

    public void setService(LatinIME service) {
        latinIme = service;
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public void setCandidateLayout(CandidateLayout layout) {
        candidateLayout = layout;
    }

    public void setCategorySelector(CandidateRegionView selector) {
        categorySelector = selector;
    }

    public void setHandleSelectedItemListener(CandidateListener listener) {
        candidateListener = listener;
    }

    /**
     * In the search box the screen owns the candidate state; words don't change it.
     */
    public void setSearchBoxCandidateState(boolean searchBox) {
        searchBoxState = searchBox;
    }

    /**
     * 0 lays the candidates out in a row, 1 in a column, 2 in wrapped rows.
     */
    public void setOrientationType(int type) {
        viewMode = type;
        layoutCandidates();
    }

    /** Emoticons are committed as text when picked. */
    public void setEmoticonsShow(boolean show) {
        emoticonsShown = show;
    }

    public void setEmoticonsCurrentCategoryIndex(int index) {
        emoticonsCategory = index;
    }

    public int getCandidateState() {
        return candidateState2;
    }

    public void setCandidateState(int state) {
        candidateState2 = state;
        invalidate();
    }

    public int getCloudSuggestionsState() {
        return cloudState;
    }

    /**
     * Shows the engine's or the cloud's suggestions with the hint drawn after them; cloudState
     * becomes the given state.
     */
    public void setCandidates(int cloudState, ArrayList<Engine.FlagWord> suggestions, String hint) {
        this.cloudState = cloudState;
        candidateHint = hint;
        words.clear();
        if (suggestions != null) {
            for (Engine.FlagWord suggestion : suggestions) {
                words.add(suggestion.word);
            }
        }
        chineseMode = engine != null && engine.isChineseLanguage();
        moreAvailable = engine != null && engine.hasMoreResults();
        showWords();
    }

    /**
     * Shows plain words: handwriting results, emoticons, hot words. The flags are false at every
     * caller.
     */
    public void setCandidateWords(List<CharSequence> list, boolean append, boolean keepScroll, boolean fixed) {
        words.clear();
        if (list != null) {
            words.addAll(list);
        }
        candidateHint = null;
        moreAvailable = false;
        chineseMode = false;
        showWords();
    }

    /**
     * Shows the cloud search words before the candidates: the first in state 2, all in state 3.
     * State 0 or null words drop them.
     */
    public void setCloudCandidates(int state, ArrayList<String> list) {
        cloudState = state;
        cloudWords.clear();
        if (list != null) {
            cloudWords.addAll(list);
        }
        showWords();
    }

    public void clearCandidates() {
        words.clear();
        cloudWords.clear();
        moreAvailable = false;
        showWords();
    }

    public void clearCandidates(int cloudState, String hint) {
        this.cloudState = cloudState;
        candidateHint = hint;
        clearCandidates();
        if (!searchBoxState) {
            candidateState2 = 0;
        }
    }

    private void showWords() {
        selectedIndex = -1;
        pressedIndex = -1;
        scroller.forceFinished(true);
        targetScrollX = 0;
        targetScrollY = 0;
        scrollTo(0, 0);
        rebuildCandidates();
        if (!searchBoxState && candidateState2 == 0 && !candidates.isEmpty()) {
            candidateState2 = 1;
        }
    }

    private void rebuildCandidates() {
        candidates.clear();
        cloudCount = cloudState == 3 ? cloudWords.size() : cloudState == 2 ? Math.min(1, cloudWords.size()) : 0;
        candidates.addAll(cloudWords.subList(0, cloudCount));
        candidates.addAll(words);
        layoutCandidates();
    }

    public void setDebugText(String text) {
        debugText = text;
        invalidate();
    }

    public void markUploadedWord(String word, boolean uploaded) {
        if (uploaded) {
            uploadedWords.add(word);
        } else {
            uploadedWords.remove(word);
        }
        invalidate();
    }

    public void refreshSceneWords() {
        uploadedWords.clear();
        invalidate();
    }

    // ---- layout ----

    int getDefaultCandidateElementHeight() {
        return viewMode == 0 && getHeight() > 0 ? getHeight() : rowHeight;
    }

    int getAvailableScrollHeight() {
        return getHeight();
    }

    int getCloudExpandingMaxHeight() {
        return getHeight() + expandHeight;
    }

    private void preparePaint() {
        paint.setTextSize(LatinIME.scaleTextSize(textSize));
        Context app = getContext().getApplicationContext();
        if (app instanceof ChocolateIME) {
            paint.setTypeface(((ChocolateIME) app).getCustomTypeface(true, false, true));
        }
    }

    /**
     * Places the candidates: in a row (viewMode 0), one per row (1), or wrapped into rows of the
     * view's width whose candidates share the room left at the end (2). For example, a 300 px
     * wide grid with candidates 120, 100 and 150 wide puts the first two in a row, widened to 160
     * and 140, and the third alone in the next row.
     */
    private void layoutCandidates() {
        preparePaint();
        final int count = candidates.size();
        final int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        final int height = getDefaultCandidateElementHeight();
        elementWidths = new int[count];
        elementLefts = new int[count];
        candidateBottom = new int[count];
        candidateHeights = new int[count];
        int[] rowStarts = new int[count];
        int rows = 0;
        int x = 0;
        int top = 0;
        int columns = 0;
        for (int i = 0; i < count; i++) {
            int w = Math.max(minElementWidth,
                    (int) Math.ceil(paint.measureText(candidates.get(i).toString())) + candidateGap);
            if (viewMode != 0) {
                w = viewMode == 1 ? width : Math.min(w, width);
            }
            if (i == 0 || viewMode == 1 || (viewMode == 2 && x + w > width)) {
                if (i > 0) {
                    if (viewMode == 2) {
                        stretchRow(rowStarts[rows - 1], i, width - x);
                    }
                    top += height;
                }
                rowStarts[rows++] = i;
                x = 0;
            }
            elementLefts[i] = x;
            elementWidths[i] = w;
            candidateHeights[i] = height;
            candidateBottom[i] = top + height;
            x += w;
            columns = Math.max(columns, i - rowStarts[rows - 1] + 1);
        }
        candidateWidths = Arrays.copyOf(rowStarts, rows);
        rowCount = rows;
        columnCount = columns;
        contentWidth = viewMode == 0 ? x : (count > 0 ? width : 0);
        contentHeight = count > 0 ? top + height : 0;
        pinyinState.lineStarts = candidateWidths;
        pinyinState.lineCount = rowCount;
        pinyinState.alternatives = candidateBottom;
        pinyinState.elementHeights = candidateHeights;
        pinyinState.totalHeight = contentHeight;
        pinyinState.hasCorrection = canExpandCandidates();
        pinyinState.hiddenStart = count;
        invalidate();
    }

    private void stretchRow(int from, int to, int extra) {
        final int n = to - from;
        if (n <= 0 || extra <= 0) {
            return;
        }
        int left = elementLefts[from];
        for (int i = from; i < to; i++) {
            elementLefts[i] = left;
            elementWidths[i] += extra / n + (i == to - 1 ? extra % n : 0);
            left += elementWidths[i];
        }
    }

    void layoutHandwritingRects() {
        layoutCandidates();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrapped, the strip is a column's width and a row's height.
        setMeasuredDimension(
                resolveSize(getResources().getDimensionPixelSize(R.dimen.candidate_vert_width), widthMeasureSpec),
                resolveSize(rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        currentSize = h / 2f;
        layoutCandidates();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return contentWidth;
    }

    /**
     * Right-to-left: the candidates run from the right edge and the strip scrolls to negative
     * offsets.
     */
    boolean isEngineReady() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    boolean canScrollContent() {
        return !candidates.isEmpty() && (viewMode == 0 ? contentWidth > getWidth()
                : contentHeight > getAvailableScrollHeight() || canExpandCandidates());
    }

    boolean canExpandCandidates() {
        return moreAvailable && engine != null;
    }

    boolean canShowFloatingSuggestion() {
        return !candidates.isEmpty() && (contentWidth > getWidth() || canExpandCandidates());
    }

    boolean isCandidateExpanded() {
        return candidatePopup != null && candidatePopup.isShowing();
    }

    /** Every candidate is in view and the engine has no more. */
    boolean getSuggestionsShownInPage() {
        return !candidates.isEmpty() && (viewMode == 0 ? contentWidth <= getWidth()
                : contentHeight <= getAvailableScrollHeight()) && !canExpandCandidates();
    }

    CandidateState getCurrPinyinAttachedSuggestion() {
        return chineseMode ? pinyinState : null;
    }

    boolean getMoreCandidate() {
        return fetchCandidates(candidates.size(), null);
    }

    /**
     * Fetches the engine's next page into the candidates at index start (the end of the list) and,
     * if given, into fetched. False when the engine had nothing more.
     */
    boolean fetchCandidates(int start, List<CharSequence> fetched) {
        if (!canExpandCandidates()) {
            return false;
        }
        List<CharSequence> more = engine.loadMoreCandidates();
        moreAvailable = engine.hasMoreResults();
        if (more == null || more.isEmpty()) {
            moreAvailable = false;
            return false;
        }
        words.addAll(Math.max(0, Math.min(start - cloudCount, words.size())), more);
        if (fetched != null) {
            fetched.addAll(more);
        }
        rebuildCandidates();
        return true;
    }

    // ---- scrolling and paging ----

    private int logicalScrollX() {
        return isEngineReady() ? -getScrollX() : getScrollX();
    }

    private void scrollToLogical(int x, int y) {
        targetScrollX = isEngineReady() ? -x : x;
        targetScrollY = y;
        scroller.forceFinished(true);
        scroller.startScroll(getScrollX(), getScrollY(), targetScrollX - getScrollX(), targetScrollY - getScrollY());
        invalidate();
    }

    /**
     * Brings the strip back inside the content after a drag or fling past an end.
     */
    private void settle() {
        final int x = Math.max(0, Math.min(logicalScrollX(), contentWidth - getWidth()));
        final int y = Math.max(0, Math.min(getScrollY(), contentHeight - getAvailableScrollHeight()));
        if (x != logicalScrollX() || y != getScrollY()) {
            scrollToLogical(x, y);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            didScroll = true;
            postInvalidate();
        } else if (didScroll) {
            didScroll = false;
            settle();
        }
    }

    /**
     * Pages forward (1), fetching more candidates at the end, or back (0).
     */
    public void flipPage(int direction) {
        final boolean rows = viewMode != 0;
        final int page = rows ? getAvailableScrollHeight() : getWidth();
        if (page <= 0 || candidates.isEmpty()) {
            return;
        }
        final int pos = rows ? getScrollY() : logicalScrollX();
        int target;
        if (direction == 1) {
            if (pos + 2 * page > (rows ? contentHeight : contentWidth)) {
                getMoreCandidate();
            }
            target = Math.min(pos + page, Math.max(0, (rows ? contentHeight : contentWidth) - page));
        } else {
            target = Math.max(0, pos - page);
        }
        if (rows) {
            scrollToLogical(logicalScrollX(), target);
        } else {
            scrollToLogical(target, getScrollY());
        }
    }

    public void showCandidates() {
        setVisibility(View.VISIBLE);
        scrollToLogical(0, 0);
    }

    void scheduleMoreCandidates() {
        flipPage(1);
    }

    /** Everything is in view: back to the first candidates. */
    void confirmMoreCandidates() {
        scrollToLogical(0, 0);
    }

    /** Drops the cloud words and shows the candidates alone. */
    void resetSuggestions() {
        setCloudCandidates(0, null);
    }

    public void collapseCandidates() {
        dismiss(candidatePopup);
        scrollToLogical(0, 0);
    }

    void dismissPopupDelayed() {
        // Once the strip is dragged the pressed candidate is no longer a tap.
        if (isDragging2) {
            pressedIndex = -1;
        }
    }

    // ---- touch and picks ----

    private int indexAt(float x, float y) {
        float cx = x + getScrollX();
        final float cy = y + getScrollY();
        if (isEngineReady()) {
            cx = getWidth() - cx;
        }
        for (int i = 0; i < candidates.size(); i++) {
            if (cx >= elementLefts[i] && cx < elementLefts[i] + elementWidths[i]
                    && cy >= candidateBottom[i] - candidateHeights[i] && cy < candidateBottom[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            isDragging2 = false;
            isLongPress = false;
            disableHighlight = false;
            pressedIndex = indexAt(event.getX(), event.getY());
            invalidate();
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP) {
            if (!isDragging2 && !isLongPress && pressedIndex >= 0
                    && pressedIndex == indexAt(event.getX(), event.getY())) {
                final boolean held = event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout();
                pickAt(pressedIndex, held);
            } else if (scroller.isFinished()) {
                settle();
            }
            pressedIndex = -1;
            isDragging2 = false;
            invalidate();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pressedIndex = -1;
            isDragging2 = false;
            settle();
            invalidate();
        }
        return true;
    }

    /**
     * 65536 shows all cloud words or only the first again, 65537 picks the first cloud word, any
     * other value the candidate at that index.
     */
    void selectCandidate2(int index) {
        handwritingHold = false;
        if (index == 65536) {
            setCloudCandidates(cloudState == 3 ? 2 : 3, new ArrayList<String>(toStrings(cloudWords)));
        } else if (index == 65537) {
            if (cloudCount > 0) {
                pickAt(0, false);
            }
        } else {
            pickAt(index, false);
        }
    }

    private static List<String> toStrings(List<CharSequence> list) {
        List<String> strings = new ArrayList<String>();
        for (CharSequence s : list) {
            strings.add(s.toString());
        }
        return strings;
    }

    /**
     * Reports the candidate at index: to the CandidateListener if one is set; else a cloud word
     * or an emoticon is committed as text, and any other word goes to LatinIME by its index among
     * the IME's candidates, the cloud words not counted.
     */
    private void pickAt(int index, boolean held) {
        if (index < 0 || index >= candidates.size()) {
            return;
        }
        final CharSequence word = candidates.get(index);
        disableHighlight = true;
        selectedIndex = -1;
        if (candidateListener != null) {
            candidateListener.onCandidateSelected(index, word.toString(), held);
        } else if (latinIme != null) {
            if (index < cloudCount || emoticonsShown) {
                latinIme.commitText(word);
            } else {
                latinIme.pickSuggestionManually(index - cloudCount, word);
            }
        }
        invalidate();
    }

    /**
     * An item picked in the selector under the candidates (a spelling or a symbol category, or
     * with fromSecondMenu an entry of the second menu) goes to LatinIME.
     */
    public void pickCandidate(int index, String item, boolean fromSecondMenu) {
        if (latinIme != null) {
            latinIme.pickCandidate(index, item, fromSecondMenu);
        }
    }

    boolean isCandidateEditing() {
        return selectedIndex >= 0;
    }

    void selectNextCandidate() {
        selectEditing(selectedIndex + 1);
    }

    void selectPreviousCandidate() {
        selectEditing(selectedIndex - 1);
    }

    private void selectEditing(int index) {
        if (index < 0 || index >= candidates.size()) {
            return;
        }
        selectedIndex = index;
        final int page = getWidth();
        final int pos = logicalScrollX();
        if (viewMode == 0 && elementLefts[index] < pos) {
            scrollToLogical(elementLefts[index], 0);
        } else if (viewMode == 0 && elementLefts[index] + elementWidths[index] > pos + page) {
            scrollToLogical(elementLefts[index] + elementWidths[index] - page, 0);
        }
        invalidate();
    }

    boolean isCandidateAvailable() {
        return !candidates.isEmpty();
    }

    /**
     * A long press on the first word adds it to the user's words; the release then picks nothing.
     * The operation popup over it offers to upload the word to the scene words of the current place.
     */
    void addWordToDictionary() {
        isLongPress = true;
        if (engine != null && !candidates.isEmpty()) {
            final String word = candidates.get(0).toString();
            engine.updateCache(word);
            if (operationPopup == null) {
                operationPopup = new OperationPopup(getContext(), this, latinIme);
            }
            operationPopup.setButton(1, View.VISIBLE, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operationPopup.dismiss();
                    Engine.CloudWord cloudWord = new Engine.CloudWord();
                    cloudWord.text = word;
                    if (Engine.encodeCloudWord(cloudWord)) {
                        WordUploadManager.getInstance().addCurrentLocationWordDefaultScene(cloudWord.code, cloudWord.text,
                                cloudWord.spelling, new UploadWordResultListener(latinIme));
                    }
                }
            });
            operationPopup.showAtAnchor(0, 0, getWidth(), getHeight(), elementWidths[0] / 2, getHeight() / 2);
        }
    }

    // ---- text through LatinIME ----

    public void commitText(CharSequence text) {
        latinIme.commitText(text);
    }

    public void commitComposing() {
        latinIme.commitComposing();
    }

    void commitOrResetComposing() {
        if (latinIme.isComposing()) {
            latinIme.commitComposing();
        } else {
            latinIme.cancelComposing();
        }
    }

    /** Commits the pending text unchanged and clears it, as the pending-text dialog's paste does. */
    void commitPendingText() {
        if (latinIme.pendingText != null) {
            CharSequence text = latinIme.pendingText;
            latinIme.pendingText = null;
            latinIme.commitText(text);
        }
    }

    public void sendDeleteKey() {
        latinIme.onKey(-5, null);
    }

    public void postUpdate() {
        postInvalidate();
    }

    boolean isComposingCursorVisible() {
        return composingEditText != null && composingEditText.isCursorVisible();
    }

    void updateCursorView() {
        if (composingEditText != null) {
            composingEditText.setCursorVisible(true);
        }
    }

    // ---- popups, panels and dialogs ----

    public void setActivePopup(PopupWindow popup) {
        candidatePopup = popup;
    }

    private static void dismiss(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void dismissCandidatePopups() {
        dismiss(candidatePopup);
        dismiss(voicePopup);
        dismiss(symbolsPopup);
        dismiss(operationPopup);
    }

    void dismissVoicePopup() {
        dismiss(voicePopup);
    }

    void hideSymbolsPopup() {
        dismiss(symbolsPopup);
    }

    void hideOperationPanel() {
        dismiss(operationPopup);
    }

    void handleOperationClick(View v, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /** The auto hint is offered only with the experience improvement on. */
    void updateAutoHintEnabled(boolean enabled) {
        if (checkBox2 != null) {
            checkBox2.setEnabled(enabled);
        }
    }

    void updateSceneSensitiveEnabled(boolean enabled) {
        SceneWordManager.getInstance().toggleReceiver(enabled);
        if (checkBox1 != null) {
            checkBox1.setEnabled(enabled);
        }
        updateAutoHintEnabled(enabled && checkBox1 != null && checkBox1.isChecked());
    }

    /** Flips the association kinds that the suggestion's flags name. */
    void toggleAssociationSetting(int flags) {
        AppSettings.putInt(AppSettings.association_mode,
                AppSettings.getIntWithDefault(AppSettings.association_mode, 0) ^ flags);
    }

    /**
     * Handwriting modes are the cloud recognizer's; the multi-character library is installed on
     * the first switch.
     */
    public void setHandwritingMode(int mode) {
        HwCloudRecognizer.getInstance().setMode(mode);
        if (!HandwritingManager.getInstance().isLibraryReady()) {
            showInstallingDialog();
        }
    }

    void setHandwritingDataPath(String path) {
        handwritingDataPath = path;
    }

    /** Loads the library; CandidateCallbackListener closes the dialog and posts message 16. */
    void showInstallingDialog() {
        installDialog = showDialog(R.string.multi_word_lib_installing, null, null);
        HandwritingManager.getInstance().loadLibraryAsync(new CandidateCallbackListener(this));
    }

    /** Downloads the library; HandwritingResultListener reports through messages 15, 17 and 18. */
    void showBackgroundDownloadDialog() {
        downloadDialog = showDialog(R.string.multi_word_lib_downloading, null,
                new DialogDismissListener3(this));
        HandwritingManager.getInstance().downloadLibrary(new HandwritingResultListener(this));
    }

    /**
     * Shows a dialog over the input window with an OK button for positive and a cancel button for
     * negative, each only if given.
     */
    CustomDialog showDialog(int messageRes, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.showMessage(getResources().getString(messageRes));
        if (positive != null) {
            dialog.setPositiveButton(android.R.string.ok, positive);
        }
        if (negative != null) {
            dialog.setNegativeButton(android.R.string.cancel, negative);
        }
        dialog.setWindowToken(getWindowToken());
        dialog.show();
        return dialog;
    }

    // ---- theme and drawing ----

    public void applySkinTheme() {
        reloadDrawables();
    }

    public void applyTheme() {
        reloadDrawables();
    }

    public void loadDrawables() {
        reloadDrawables();
    }

    /**
     * Takes the theme's current colours and highlight, and lays the candidates out again.
     */
    public void reloadDrawables() {
        textColor = KeyboardTheme.candidateTextColor;
        highlightColor = KeyboardTheme.candidateHighlightColor;
        dividerColor = KeyboardTheme.candidateDividerColor;
        commentColor = KeyboardTheme.candidateCommentColor;
        cloudColor = KeyboardTheme.searchCloudSuggestionTextColor;
        highlightDrawable = KeyboardTheme.candidateHighlightBackground;
        layoutCandidates();
    }

    public void resetState() {
        scroller.forceFinished(true);
        pressedIndex = -1;
        selectedIndex = -1;
        isDragging2 = false;
        targetScrollX = 0;
        targetScrollY = 0;
        scrollTo(0, 0);
        invalidate();
    }

    public void releaseResources() {
        dismissCandidatePopups();
        words.clear();
        cloudWords.clear();
        uploadedWords.clear();
        moreAvailable = false;
        rebuildCandidates();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        preparePaint();
        paint.setTextAlign(Paint.Align.CENTER);
        final boolean rtl = isEngineReady();
        final int width = getWidth();
        final int left = logicalScrollX();
        final int count = candidates.size();
        for (int i = 0; i < count; i++) {
            // Only the candidates in view are drawn.
            if (elementLefts[i] + elementWidths[i] < left || elementLefts[i] > left + width) {
                continue;
            }
            final int x = rtl ? width - elementLefts[i] - elementWidths[i] : elementLefts[i];
            final int bottom = candidateBottom[i];
            final int top = bottom - candidateHeights[i];
            if ((i == pressedIndex && !disableHighlight && !isDragging2) || i == selectedIndex) {
                if (highlightDrawable != null) {
                    highlightDrawable.setBounds(x, top, x + elementWidths[i], bottom);
                    highlightDrawable.draw(canvas);
                } else {
                    paint.setColor(UiUtils.tintColor(highlightColor));
                    canvas.drawRect(x, top, x + elementWidths[i], bottom, paint);
                }
            }
            final String word = candidates.get(i).toString();
            final float baseline = top + (candidateHeights[i] + paint.getTextSize()) / 2 - paint.descent() / 2;
            paint.setColor(UiUtils.tintColor(i < cloudCount ? cloudColor : textColor));
            // A word wider than its place (a long spelling in the column) is narrowed to fit.
            paint.setTextScaleX(1f);
            paint.setTextScaleX(Math.min(1f, (elementWidths[i] - density * 4) / paint.measureText(word)));
            canvas.drawText(word, x + elementWidths[i] / 2f, baseline, paint);
            if (uploadedWords.contains(word)) {
                final float half = paint.measureText(word) / 2;
                canvas.drawLine(x + elementWidths[i] / 2f - half, baseline + density * 2,
                        x + elementWidths[i] / 2f + half, baseline + density * 2, paint);
            }
            if (viewMode == 0 && i < count - 1) {
                paint.setColor(UiUtils.tintColor(dividerColor));
                final int edge = rtl ? x : x + elementWidths[i];
                canvas.drawLine(edge, top + candidateHeights[i] / 4, edge, bottom - candidateHeights[i] / 4, paint);
            }
        }
        paint.setTextScaleX(1f);
        if (candidateHint != null && count > 0) {
            // The hint sits at the end of the strip's visible part.
            paint.setTextSize(hintTextSize);
            paint.setTextAlign(rtl ? Paint.Align.LEFT : Paint.Align.RIGHT);
            paint.setColor(UiUtils.tintColor(commentColor));
            canvas.drawText(candidateHint, getScrollX() + (rtl ? density * 4 : width - density * 4),
                    getScrollY() + getHeight() - paint.descent() - density * 2, paint);
        }
        if (debugText != null) {
            paint.setTextSize(hintTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(UiUtils.tintColor(commentColor));
            canvas.drawText(debugText, getScrollX(), getScrollY() + hintTextSize, paint);
        }
    }
}
