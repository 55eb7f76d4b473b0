/*
 * Builds the popup panel that takes over the keyboard area and offers three pages: an emoji grid,
 * text emoticons shown in a CandidateView, and a grid of saved GIFs. The constructor inflates the
 * layout, wires every view in initViews, prepares the theme backgrounds, then calls switchPage
 * with the page remembered in the static currentCategory. switchPage resets the shared views,
 * stores the page type in currentMode, runs that page's show method, and only then calls
 * refreshSelector and updateBottomBackground, which both read currentMode. selectCategory,
 * showEmotionCategory and loadGifCategory refill the adapters for a chosen category. dismiss frees
 * caches and closes every child popup before the window itself goes away.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.CandidateView;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.EmojiManager;
import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.KeyButton;
import com.brinotro.chocolateime.activity.ExpressionMarketActivity;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.net.request.GifList.GifItem;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.OperationPopup;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionHelper;
import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView;
import com.brinotro.chocolateime.view.candidatelayout.CandidateSecondMenuHelper;
import com.brinotro.chocolateime.view.candidatelayout.CandidateSecondMenuRegionView;
import com.brinotro.octopusime.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * Uses the base class fields ime, app, context and alpha throughout, and handles clicks for the
 * back text, the delete key and the market entry.
 */
public class EmojiPopupWindow extends BasePopupWindow2 implements View.OnClickListener {

    private static final int ICON_SIZE_DP = 20;
    private static float ICON_SIZE = UiUtils.dpToPixels(ICON_SIZE_DP);

    /**
     * Page types. switchPage stores one in currentMode and currentType, but its switch only builds
     * content for the first three.
     */
    private static final int TYPE_EMOJI = 0;
    private static final int TYPE_SYMBOL = 1;
    private static final int TYPE_GIF = 2;
    private static final int TYPE_OTHER = 3;

    /**
     * Static, so the last opened page outlives this instance. The constructor reopens
     * KeyButton.TYPE_ORDER[currentCategory], and switchPage stores the page's position in
     * TYPE_ORDER here.
     */
    private static int currentCategory = 1;

    private LatinIME ime2;

    /**
     * popupWidth and popupHeight are reapplied through setWidth and setHeight in both the
     * constructor and applyTheme.
     */
    private int popupWidth;
    private int popupHeight;
    /**
     * Read once in the constructor. candidateHeight sets the height of the title row and offsets
     * the top of the GIF detail popup.
     */
    private int candidateHeight;
    private int keyboardHeight;
    protected float density;
    private View contentView;

    private Drawable backgroundDrawable;
    private Drawable selectorBackground;
    private Drawable bitmapBackground;

    private List<ImageView> categoryIcons = new ArrayList<ImageView>();
    private List<Drawable> normalDrawables = new ArrayList<Drawable>();
    private List<Drawable> selectedDrawables = new ArrayList<Drawable>();
    private List<CharSequence> itemList = new ArrayList<>();
    private int selectedIconIndex = 0;
    /**
     * fullRect covers the whole popup. paddingRect is as wide as fullRect but only as tall as the
     * background's top padding; it bounds bitmapBackground and gives keyboardRegionParent its top
     * padding.
     */
    private Rect fullRect = new Rect();
    private Rect paddingRect = new Rect();

    /**
     * Theme key alpha given as a percentage and mapped to 0..255 in the constructor, e.g. 60 gives
     * 60*255/100 = 153.
     */
    private int backgroundAlpha = 0;

    private static final int TITLE_HEIGHT_DP = 54;
    private static final int ITEM_HEIGHT_DP = 40;

    private static final int CATEGORY_0 = 0;
    private static final int CATEGORY_1 = 1;
    private static final int CATEGORY_2 = 2;
    private static final int CATEGORY_3 = 3;
    private static final int CATEGORY_4 = 4;
    private static final int CATEGORY_5 = 5;
    private static final int CATEGORY_6 = 6;
    private static final int CATEGORY_7 = 7;
    private static final int CATEGORY_8 = 8;

    /**
     * KIND values serve both as category indices and as column indices into
     * KeyboardTheme.categoryIconDrawables, where column KIND_0 holds the selected icon and column
     * KIND_1 the normal one.
     */
    private static final int KIND_0 = 0;
    private static final int KIND_1 = 1;
    private static final int KIND_2 = 2;

    /**
     * Read by refreshSelector, selectNextItem, selectPreviousItem and updateBottomBackground, so
     * switchPage sets it before calling any of them.
     */
    int currentMode = TYPE_EMOJI;

    private static final int CATEGORY_COUNT = 3;

    private List<KeyButton> categories = new ArrayList<KeyButton>();
    /**
     * Maps a page type to its title button. initCategoryTypes fills it and buildCategories reads
     * it.
     */
    private SparseArray<KeyButton> categoryTypes = new SparseArray<KeyButton>(CATEGORY_COUNT);

    /**
     * Each show*Page method sets this to the category index it selects first.
     */
    int lastSelectedIndex = -1;

    /**
     * Holds the array from the last loadEmojis call. It is still null when initViews builds
     * EmojiAdapter, and the adapter's getCount treats null as empty.
     */
    private String[] emojiList;
    private List<String> gifList = new ArrayList<String>();

    private GridView emojiGrid;
    private ScrollView gifScrollView;
    TextView noEmojiText;
    private TextView noGifSupportText;
    CustomGridview gifGrid;

    private LinearLayout titleSelectorLayout;

    CandidateView candidateView;

    SecondLevelMenu titleMenu;

    CandidateRegionView emojiSelector;
    CandidateSecondMenuRegionView secondMenuSelector;
    private RelativeLayout selectorLayout;
    private TextView backText;

    private LinearLayout deleteLayout;
    private LinearLayout keyboardRegionParent;

    RelativeLayout contentContainer2;

    EmojiAdapter emojiAdapter;

    GifAdapter gifAdapter;

    private int emojiColumns;
    private int gifColumns;
    final int categoryIconSize = UiUtils.dpToPixels(32);

    /**
     * One-shot flag: when set, the next selectCategory or loadGifCategory clears it instead of
     * resetting the grid adapter or scroll position.
     */
    boolean suppressRefresh = false;
    boolean pendingRefresh = false;
    boolean pendingUpdate = false;
    boolean pendingScroll = false;

    /**
     * Cleared each time GifAdapter.setGifs runs.
     */
    Map<String, Boolean> loadedGifs = new HashMap<String, Boolean>();
    Handler uiHandler = new CandidateHandler(this);
    /**
     * Set to true in dismiss; nothing in this class sets it back.
     */
    boolean dismissed = false;

    GestureDetector gestureDetector;
    /**
     * Swipe distances in pixels for 60dp and 100dp, set in initViews, e.g. 180 and 300 at density
     * 3.
     */
    int swipeThresholdSmall;
    int swipeThresholdLarge;

    /**
     * Run on toastThread, which showTipIfNeeded starts.
     */
    Runnable toastRunnable = new PendingShowRunnable(this);

    private View.OnTouchListener touchInterceptor;

    /**
     * Recorded by showAtLocation after the window is shown.
     */
    View anchorView;

    private LinearLayout emojiMarketLayout;

    /**
     * Created on first use in showGifDetail, reused after that, and closed in dismiss.
     */
    PopupWindow gifDetailPopup;

    private GifImageView gifDetailImage;

    private Thread toastThread;

    private int currentType;

    /**
     * Views of one emoji grid cell. EmojiAdapter.getView stores it as the cell's tag so a recycled
     * cell skips the findViewById lookups.
     */
    static class EmojiViewHolder {
        View containerView;
        TextView emojiText;
        ImageView imageView;
        TextView emojiImageText;
        GifView gifView;
    }

    /**
     * Views of one GIF cell, kept as the cell's tag by GifAdapter.getView.
     */
    private static class GifViewHolder {
        View itemView;
        GifImageView gifImage;
    }

    OperationPopup operationPopup;

    /**
     * Steps run in a fixed order: density, contentView and candidateHeight must be set before
     * initViews reads them, and backgroundDrawable and paddingRect must exist before
     * createBackgroundDrawable draws with them.
     */
    public EmojiPopupWindow(Context context, LatinIME inputMethod, int width, int height) {
        super(context, inputMethod, width, height);
        EmojiManager.emojiPopupShown = false;
        ime2 = inputMethod;
        popupWidth = width;
        popupHeight = height;
        // Both heights come from the current layout; a container that has not been laid out yet
        // reports 0.
        candidateHeight = ime.getCandidateContainer().getHeight();
        keyboardHeight = ime.getKeyboardContainer().getHeight();
        density = this.context.getResources().getDisplayMetrics().density;
        contentView = KeyboardTheme.createInflater(context).inflate(R.layout.emoji_popupwindow, null);

        backgroundAlpha = KeyboardTheme.keyAlpha * 255 / 100;
        UiUtils.setColorBrightness(KeyboardTheme.colorBrightness);

        initViews();
        setContentView(contentView);

        // A copy taken through the constant state and mutated, so the bounds and alpha set here
        // leave the theme's shared drawable untouched.
        backgroundDrawable = KeyboardTheme.popupBackground.getConstantState().newDrawable().mutate();
        if (backgroundDrawable == null) {
            backgroundDrawable = this.context.getResources().getDrawable(R.drawable.custom_popupwindow_bg);
        }

        if (backgroundDrawable != null) {
            fullRect = new Rect(0, 0, width, height);

            Rect padding = new Rect();
            backgroundDrawable.getPadding(padding);

            // Example: a 1080-wide popup whose background has a top padding of 12 gives
            // paddingRect (0, 0, 1080, 12).
            paddingRect = new Rect(fullRect.left, fullRect.top, fullRect.right, padding.top);
        }

        selectorBackground = KeyboardTheme.titleBackground.getConstantState().newDrawable().mutate();
        // Has to come after paddingRect is set, because createBackgroundDrawable draws
        // backgroundDrawable into that rect.
        bitmapBackground = createBackgroundDrawable(width, height);

        setHeight(popupHeight);
        setWidth(popupWidth);

        // Reopens the last page. currentCategory must be a valid index into KeyButton.TYPE_ORDER
        // here.
        switchPage(KeyButton.TYPE_ORDER[currentCategory]);
    }

    /**
     * Looks up and configures every child view and attaches the listeners. It depends on
     * contentView, density and candidateHeight having been set by the constructor.
     */
    private void initViews() {

        swipeThresholdSmall = (int) (density * 60);
        swipeThresholdLarge = (int) (density * 100);
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));

        touchInterceptor = new CandidateTouchListener(this);

        emojiGrid = (GridView) contentView.findViewById(R.id.emoji_gridview);
        gifScrollView = (ScrollView) contentView.findViewById(R.id.gif_scrollview_id);
        gifGrid = (CustomGridview) contentView.findViewById(R.id.gif_gridview_id);
        noEmojiText = (TextView) contentView.findViewById(R.id.tv_noEmoji);
        noGifSupportText = (TextView) contentView.findViewById(R.id.tv_noSupportGif);

        // Column count is the width divided by one cell plus its spacing, using integer division,
        // e.g. 1080 / (12 + 108) = 9. The emoji grid divides the keyboard width and the GIF grid
        // divides the popup width; a width smaller than one cell gives 0 columns.
        emojiColumns = EmojiPopupWindow.this.ime.getKeyboardWidth() / (context.getResources().getDimensionPixelSize(R.dimen.emoji_row_space) + context.getResources().getDimensionPixelSize(R.dimen.emoji_row_width));
        gifColumns = EmojiPopupWindow.this.popupWidth / (context.getResources().getDimensionPixelSize(R.dimen.gif_row_space) + context.getResources().getDimensionPixelSize(R.dimen.gif_row_width));
        emojiGrid.setNumColumns(emojiColumns);
        gifGrid.setNumColumns(gifColumns);

        // Each adapter receives the list as it stands now. emojiList is still null at this point,
        // and loadEmojis later supplies the real array.
        emojiAdapter = new EmojiAdapter(emojiList);
        gifAdapter = new GifAdapter(gifList);

        backText = (TextView) contentView.findViewById(R.id.textview_back);
        backText.setSoundEffectsEnabled(false);
        // Text size is given in pixels, taken from the dimension resource after
        // LatinIME.scaleTextSize.
        backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LatinIME.scaleTextSize(context.getResources().getDimensionPixelSize(R.dimen.key_text_size_medium_small)));
        backText.setTextColor(KeyboardTheme.textColor);
        backText.setOnClickListener(this);
        UiUtils.applyColorFilter(backText.getPaint());

        candidateView = (CandidateView) contentView.findViewById(R.id.candidate_layout_main);

        titleSelectorLayout = (LinearLayout) contentView.findViewById(R.id.emoji_title_selector);
        // The title row is made exactly as tall as the candidate bar measured in the constructor.
        titleSelectorLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, candidateHeight));
        selectorLayout = (RelativeLayout) contentView.findViewById(R.id.emoji_selector);
        titleMenu = (SecondLevelMenu) contentView.findViewById(R.id.emoji_layout_title_selector);
        titleMenu.setService(ime);
        // initCategoryTypes has to run first, because buildCategories looks up every TYPE_ORDER
        // entry in categoryTypes. The menu then gets one column per category and highlights
        // currentCategory.
        initCategoryTypes();
        categories = buildCategories();
        titleMenu.setColumnCounts(categories.size(), categories.size());
        titleMenu.setList(categories);
        titleMenu.setSelectIndex(currentCategory);
        emojiSelector = (CandidateRegionView) contentView.findViewById(R.id.emoji_layout_selector);
        emojiSelector.setTypeface(app.getSelectorTypeface());
        emojiSelector.setIsEmojiPopupWindow(true);

        secondMenuSelector = (CandidateSecondMenuRegionView) contentView.findViewById(R.id.emoji_second_menu_selector);
        initSecondMenu();
        keyboardRegionParent = (LinearLayout) contentView.findViewById(R.id.lin_keyboard_region_parent);
        contentContainer2 = (RelativeLayout) contentView.findViewById(R.id.content_coniner);
        candidateView.setCategorySelector(emojiSelector);

        // Each row of the theme's icon table adds its normal icon (column KIND_1) and its selected
        // icon (column KIND_0). refreshSelector hands both lists to the selector in emoji mode.
        Drawable[][] oldDrawables = KeyboardTheme.categoryIconDrawables;
        for (int i = 0; i < oldDrawables.length; ++i) {
            normalDrawables.add(oldDrawables[i][KIND_1]);
            selectedDrawables.add(oldDrawables[i][KIND_0]);
        }
        initCandidateView();
        emojiMarketLayout = (LinearLayout) contentView.findViewById(R.id.emoji_market_layout);
        emojiMarketLayout.setSoundEffectsEnabled(false);
        emojiMarketLayout.setOnClickListener(this);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.emoji_market_icon);

        UiUtils.applyColorFilterToDrawable(KeyboardTheme.marketIcon);
        imageView.setImageDrawable(KeyboardTheme.marketIcon);
        // The layout helper is set before the first refreshSelector puts items into the selector.
        initCalculateHelper();
        refreshSelector();
        emojiSelector.setShouldKeepSelected(true);

        emojiSelector.setOnItemSelectedListener(new CandidateSelectListener(this));
        secondMenuSelector.setOnItemSelectedListener(new SecondMenuSelectListener(this));

        deleteLayout = (LinearLayout) contentView.findViewById(R.id.LinearLayout_delete);
        deleteLayout.setSoundEffectsEnabled(false);
        deleteLayout.setOnClickListener(this);
        // Long-press and touch-release on the delete key are handled by separate listener objects
        // that hold this window.
        deleteLayout.setOnLongClickListener(new CandidateLongPressListener(this));
        deleteLayout.setOnTouchListener(new CandidateTouchReleaseListener(this));

        ImageView deleteView = (ImageView) contentView.findViewById(R.id.emoji_delete);
        Drawable emojiDelete = KeyboardTheme.deleteIcon;
        UiUtils.applyColorFilterToDrawable(emojiDelete);
        deleteView.setImageDrawable(emojiDelete);

        // Runs last, because it touches selectorLayout, secondMenuSelector, candidateView and
        // titleMenu, which are all found above.
        refreshBackgrounds();
    }

    /**
     * Applies the current theme backgrounds with the base class alpha. The second-menu background
     * is copied and mutated so the alpha change stays local. initViews and refresh both call this.
     */
    private void refreshBackgrounds() {
        selectorLayout.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(KeyboardTheme.emojiSelectorBackground));
        selectorLayout.getBackground().setAlpha(alpha);

        Drawable emojiSecondMenuBkgDraw = KeyboardTheme.secondMenuBackground.getConstantState().newDrawable().mutate();
        emojiSecondMenuBkgDraw.setAlpha(alpha);
        emojiSecondMenuBkgDraw = UiUtils.applyColorFilterToDrawable(emojiSecondMenuBkgDraw);
        secondMenuSelector.setBackgroundDrawable(emojiSecondMenuBkgDraw);

        candidateView.applyTheme();
        titleMenu.updateDrawables();
    }

    /**
     * Makes candidateView fill its parent, sets orientation type 2, and copies the emoticon
     * category names into itemList so the selector has items before any mode switch.
     */
    private void initCandidateView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) candidateView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        candidateView.setLayoutParams(layoutParams);
        candidateView.setOrientationType(2);
        candidateView.setService(ime);
        candidateView.requestLayout();
        itemList.addAll(ime.getEmoticonCategories());
        candidateView.setEngine(ime.getEngine());
    }

    /**
     * Sets the emoticon display flags and category index, then loads that category. The words
     * passed to the view are read only after loadEmoticons, so they belong to the requested index.
     * forceFetch is passed straight to loadEmoticons.
     */
    void showEmotionCategory(int index, boolean forceFetch) {
        candidateView.setEmoticonsShow(true);
        candidateView.setCandidateState(1);
        candidateView.setEmoticonsCurrentCategoryIndex(index);
        ime.loadEmoticons(index, true, forceFetch);
        candidateView.setCandidateWords(ime.getEmoticonWords(), false, false, false);
    }

    /**
     * The selector region starts TITLE_HEIGHT_DP below the top and spans the screen width, with
     * one row of 40dp items. At density 2.5 rectTop is (int)(54*2.5) = 135.
     */
    private void initCalculateHelper() {
        int rectTop = (int) (TITLE_HEIGHT_DP * density);
        int itemHeight = UiUtils.dpToPixels(ITEM_HEIGHT_DP);

        CandidateRegionHelper calculateHelper = new CandidateRegionHelper(context.getResources(), 0, rectTop, context.getResources().getDisplayMetrics().widthPixels, 1, itemHeight, itemHeight);
        calculateHelper.setEmojiMode(true);
        emojiSelector.setCalculateHelper(calculateHelper);
    }

    /**
     * Indices 0 to 8 load the category of the same number. Any other index loads nothing, but the
     * adapter is still notified and, unless suppressRefresh is set, set on the grid again.
     */
    void selectCategory(int index) {
        switch (index) {
            case 0:
                loadCategory(KIND_0);
                break;
            case 1:
                loadCategory(KIND_1);
                break;
            case 2:
                loadCategory(KIND_2);
                break;
            case 3:
                loadCategory(3);
                break;
            case 4:
                loadCategory(4);
                break;
            case 5:
                loadCategory(5);
                break;
            case 6:
                loadCategory(6);
                break;
            case 7:
                loadCategory(7);
                break;
            case 8:
                loadCategory(8);
                break;
        }
        emojiAdapter.notifyDataSetChanged();

        if (suppressRefresh) {
            suppressRefresh = false;
        } else {
            emojiGrid.setAdapter(emojiAdapter);
        }
    }

    /**
     * Fills the category strip according to currentMode: icon lists for emoji, emoticon category
     * names for symbols, and GIF category names for every other mode. itemList is shared, so it is
     * cleared before each refill.
     */
    private void refreshSelector() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emojiSelector.getLayoutParams();
        params.height = UiUtils.dpToPixels(ITEM_HEIGHT_DP);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        emojiSelector.setLayoutParams(params);

        emojiSelector.setService(ime);
        if (currentMode == TYPE_EMOJI) {
            emojiSelector.setIsCurrentEmoji(true);
            emojiSelector.setDrawableSelectedItem(selectedDrawables);
            emojiSelector.setDrawableItem(normalDrawables);
        } else if (currentMode == TYPE_SYMBOL) {
            itemList.clear();
            itemList.addAll(ime.getEmoticonCategories());
            emojiSelector.setIsCurrentEmoji(false);
            emojiSelector.setItems(itemList);
        } else {
            itemList.clear();
            itemList.addAll(ime.getGifCategories());
            emojiSelector.setIsCurrentEmoji(false);
            emojiSelector.setItems(itemList);
        }
    }

    /**
     * The second menu fills the height and is AppConfig.secondMenuWidth wide; its helper draws
     * items 4dp narrower than that width.
     */
    private void initSecondMenu() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) secondMenuSelector.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = AppConfig.secondMenuWidth;

        secondMenuSelector.setService(ime);

        CandidateSecondMenuHelper calculateHelper = new CandidateSecondMenuHelper(context.getResources(), 1,
                AppConfig.secondMenuWidth - UiUtils.dpToPixelsWithContext(ChocolateIME.appContext, 4), AppConfig.secondMenuWidth,
                0, AppConfig.secondMenuItemHeight,
                getHeight());
        secondMenuSelector.setCalculateHelper(calculateHelper);

        secondMenuSelector.setLayoutParams(params);
    }

    /**
     * The scroll is reset before the new items go in, so the list starts at the top, and then the
     * first item is selected.
     */
    final void refreshSecondMenu() {
        secondMenuSelector.resetScroll();
        secondMenuSelector.setSecondMenuItems(ime.getSecondMenuItems());
        secondMenuSelector.selectIndex(0, true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        anchorView = parent;
    }

    /**
     * Clears the GIF drawable cache, marks the popup as no longer showing, releases EmojiManager,
     * and closes the detail popup, the helper popup and the operation popup. Only then does
     * super.dismiss hide the window.
     */
    @Override
    public void dismiss() {
        GifManager.getInstance().clearDrawableCache();
        ime.setEmojiPopupShowing(false);
        EmojiManager.getInstance().release();
        if (gifDetailPopup != null) {
            gifDetailPopup.dismiss();
        }
        dismissed = true;
        PopupHelper.dismiss();
        EmojiManager.emojiPopupShown = false;

        if (operationPopup != null && operationPopup.isShowing()) {
            operationPopup.dismiss();
        }
        super.dismiss();
    }

    @Override
    public void onInputModeChanged(boolean isAvailable) {
    }

    @Override
    public void onDataChanged() {
    }

    /**
     * Back dismisses the popup. Delete first hides the tip toast and then asks the IME to delete.
     * The market entry starts an activity, and FLAG_ACTIVITY_NEW_TASK is needed because it is
     * started from a non-Activity context.
     */
    @Override
    public void onClick(View v) {
        ime.playClickFeedback();
        switch (v.getId()) {
            case R.id.textview_back:
                ime.playClickFeedback();
                dismiss();
                return;
            case R.id.LinearLayout_delete:
                hideToast();
                ime.handleDelete();
                return;
            case R.id.emoji_market_layout:
                Intent intent = new Intent(context, ExpressionMarketActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            default:
                return;
        }
    }

    /**
     * Moves to the next category and wraps around, then shows its title as a toast. With 9 icons
     * size is 8, so from index 8 the result is 9 > 8, which wraps to 0. In emoji mode the title
     * comes from EmojiManager.categoryTitles; in other modes it is the item text.
     */
    final void selectNextItem() {
        dismissOperationPopup();

        if (emojiSelector == null) {
            return;
        }

        int size;
        if (currentMode == TYPE_EMOJI) {
            size = emojiSelector.getDrawableItems().size() - 1;
        } else {
            size = emojiSelector.getItems().size() - 1;
        }
        int index = emojiSelector.getSelectedId();

        index++;
        if (index > size) {
            index = 0;
        }

        String title = (currentMode == TYPE_EMOJI) ? EmojiManager.categoryTitles[index] : emojiSelector.getItems().get(index).toString();
        emojiSelector.notifySelected(index, title);
        UiUtils.showHintToast(context, title, null, 0, -1, -1, -1, -1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true, -1, false);
    }

    /**
     * Moves to the previous category and wraps from index 0 to size - 1, e.g. 8 when there are 9
     * icons. The title is taken the same way as in selectNextItem.
     */
    final void selectPreviousItem() {
        dismissOperationPopup();

        if (emojiSelector == null) {
            return;
        }

        int size;
        if (currentMode == TYPE_EMOJI) {
            size = emojiSelector.getDrawableItems().size();
        } else {
            size = emojiSelector.getItems().size();
        }
        int index = emojiSelector.getSelectedId() - 1;
        if (index < 0) {
            index = size - 1;
        }

        String title = (currentMode == TYPE_EMOJI) ? EmojiManager.categoryTitles[index] : emojiSelector.getItems().get(index).toString();
        emojiSelector.notifySelected(index, title);
        UiUtils.showHintToast(context, title, null, 0, -1, -1, -1, -1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true, -1, false);
    }

    private void setCurrentMode(int mode) {
        currentMode = mode;
    }

    /**
     * Hides the leftovers of the previous page and shows the content container, then sets the mode
     * before the page-specific setup. currentCategory becomes the type's position in TYPE_ORDER,
     * or -1 when the type is not listed. The emoji and GIF pages get the touch interceptor; the
     * symbol page has it removed.
     */
    final void switchPage(int type) {
        this.currentType = type;
        PopupHelper.dismiss();
        hideToast();

        contentContainer2.setVisibility(View.VISIBLE);
        emojiSelector.resetSelection();
        secondMenuSelector.setVisibility(View.GONE);
        noEmojiText.setVisibility(View.GONE);
        noGifSupportText.setVisibility(View.GONE);

        setCurrentMode(type);
        currentCategory = indexOfCategory(type);
        switch (type) {
            case TYPE_EMOJI:
                showEmojiPage();
                emojiAdapter.notifyDataSetChanged();
                setTouchInterceptor(touchInterceptor);
                break;
            case TYPE_SYMBOL:
                showSymbolPage();
                setTouchInterceptor(null);
                break;
            case TYPE_GIF:
                showGifPage();
                gifScrollView.smoothScrollTo(0, 0);
                gifAdapter.notifyDataSetChanged();
                setTouchInterceptor(touchInterceptor);
                break;
            default:
                break;
        }

        refreshSelector();
        updateBottomBackground();
        showTipIfNeeded();
    }

    /**
     * On the symbol page with background mode 1, the popup shows the prerendered bitmap and the
     * keyboard region is pushed down by paddingRect.bottom - 1, e.g. 11 for a 12-pixel strip. Any
     * other case uses backgroundDrawable with the base alpha.
     */
    public void updateBottomBackground() {
        if (currentMode == TYPE_SYMBOL && KeyboardTheme.backgroundMode == 1) {
            bitmapBackground.setBounds(paddingRect);
            keyboardRegionParent.setPadding(keyboardRegionParent.getPaddingLeft(), paddingRect.bottom - 1, keyboardRegionParent.getPaddingRight(), 0);
            keyboardRegionParent.setBackgroundDrawable(bitmapBackground);
        } else {
            backgroundDrawable.setAlpha(alpha);
            keyboardRegionParent.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Draws backgroundDrawable only inside paddingRect on a transparent width×height bitmap. As a
     * side effect it changes backgroundDrawable's bounds and sets its alpha to backgroundAlpha.
     */
    public Drawable createBackgroundDrawable(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.save();

        backgroundDrawable.setBounds(paddingRect);
        backgroundDrawable.setAlpha(backgroundAlpha);
        backgroundDrawable.draw(canvas);

        canvas.restore();

        return new BitmapDrawable(bitmap);
    }

    /**
     * Opens category KIND_0 when recent emojis exist and KIND_1 otherwise. It loads that category
     * before selecting it in the strip, then resizes the grid cells and sets the adapter again.
     */
    private void showEmojiPage() {

        emojiSelector.setOnLongItemSelectedListener(new CandidateZeroActionListener(this));
        int index = KIND_1;
        if (EmojiManager.getInstance().hasRecentEmojis()) {
            index = KIND_0;
        }
        loadCategory(index == KIND_0 ? KIND_0 : KIND_1);
        emojiSelector.selectIndex(index, true);
        lastSelectedIndex = index;

        emojiMarketLayout.setVisibility(View.GONE);
        emojiGrid.setVisibility(View.VISIBLE);
        gifScrollView.setVisibility(View.GONE);
        candidateView.setVisibility(View.GONE);

        emojiGrid.setNumColumns(emojiColumns);
        emojiGrid.setVerticalSpacing(0);
        emojiGrid.setHorizontalSpacing(0);
        emojiGrid.setColumnWidth(ChocolateIME.appContext.getResources().getDimensionPixelSize(R.dimen.emoji_row_width));
        emojiGrid.setVisibility(View.VISIBLE);
        emojiGrid.setAdapter(emojiAdapter);
    }

    /**
     * Loads category 0 first only to see whether it holds any words. If it is empty or null,
     * category 1 is loaded and selected instead, so loadEmoticons may run twice here.
     */
    private void showSymbolPage() {
        showEmotionCategory(0, false);
        List<CharSequence> list = ime.getEmoticonWords();
        int index = ((list == null) || (list.size() == 0)) ? 1 : 0;
        emojiSelector.setOnLongItemSelectedListener(new CandidateZeroCloseListener(this));

        emojiMarketLayout.setVisibility(View.GONE);
        emojiGrid.setVisibility(View.GONE);
        gifScrollView.setVisibility(View.GONE);
        candidateView.setVisibility(View.VISIBLE);

        showEmotionCategory(index, false);
        emojiSelector.selectIndex(index, true);
        lastSelectedIndex = index;
    }

    /**
     * Chooses KIND_1 only when local category 0 is empty and the remote GIF list has at least one
     * item; in every other case it chooses KIND_0. For example, an empty local list with a null
     * remote list still opens KIND_0.
     */
    private void showGifPage() {
        List<String> preList = GifManager.getInstance().getGifNames2(0);
        List<GifItem> remoteGifList = GifManager.getInstance().getGifList();
        int index = (preList != null && preList.size() != 0 || remoteGifList == null || remoteGifList.size() <= 0) ? KIND_0 : KIND_1;
        emojiSelector.setOnLongItemSelectedListener(new CandidateSecondaryListener(this));

        emojiMarketLayout.setVisibility(View.VISIBLE);
        emojiGrid.setVisibility(View.GONE);
        gifScrollView.setVisibility(View.VISIBLE);
        candidateView.setVisibility(View.GONE);

        emojiSelector.selectIndex(index, true);
        lastSelectedIndex = index;
        loadGifCategory(index);

        gifGrid.setNumColumns(gifColumns);
        gifGrid.setVerticalSpacing(UiUtils.dpToPixels(5));
        gifGrid.setHorizontalSpacing(UiUtils.dpToPixels(5));
        gifGrid.setColumnWidth(ChocolateIME.appContext.getResources().getDimensionPixelSize(R.dimen.gif_row_width));
        gifGrid.setAdapter(gifAdapter);
    }

    /**
     * Closes the helper popup only once the preference key for the emoji tip exists.
     */
    final void hideToast() {
        if (AppSettings.containsPreference("octopus_toast_emoji_text_down")) {
            PopupHelper.dismiss();
        }
    }

    /**
     * gifNames and gifPaths are parallel lists built from the same entries, so one position refers
     * to the same GIF in both.
     */
    class GifAdapter extends BaseAdapter {

        final EmojiPopupWindow owner = EmojiPopupWindow.this;

        List<String> gifNames = new ArrayList<String>();
        List<String> gifPaths = new ArrayList<String>();

        /**
         * setGifs copies the entries into this adapter's own lists.
         */
        public GifAdapter(List<String> gifList) {
            setGifs(gifList);
        }

        @Override
        public int getCount() {
            return gifNames == null ? 0 : gifNames.size();
        }

        @Override
        public Object getItem(int position) {
            return gifNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the entry from gifPaths, the part before "_".
         */
        public String getGifName(int position) {
            return gifPaths.get(position);
        }

        /**
         * Example: "a_b.gif" adds "a" to gifPaths and "b.gif" to gifNames, while "a_b_c" splits
         * into three parts and is skipped.
         */
        public void setGifs(List<String> preList) {
            loadedGifs.clear();
            gifNames.clear();
            gifPaths.clear();
            // Each entry has two parts separated by "_"; others are skipped
            for (int i = 0; i < preList.size(); i++) {
                String gifInfo = preList.get(i);
                String[] tmp = gifInfo.split("_");
                if (tmp.length == 2) {
                    gifPaths.add(tmp[0]);
                    gifNames.add(tmp[1]);
                }
            }
        }

        /**
         * The file is looked up as the GIF storage path joined with the gifNames entry. The cached
         * drawable for a position is evicted only when a new cell is inflated. The listeners are
         * rebuilt on every bind so they capture the current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GifViewHolder viewHolder;
            if (convertView == null) {
                convertView = ChocolateIME.layoutInflater.inflate(R.layout.gif_item, parent, false);
                viewHolder = new GifViewHolder();
                viewHolder.itemView = convertView;
                viewHolder.itemView.setSoundEffectsEnabled(false);
                viewHolder.gifImage = (GifImageView) convertView.findViewById(R.id.gif_item_id);
                viewHolder.gifImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GifManager.getInstance().evictDrawable(StoragePaths.getGifPath() + gifNames.get(position));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GifViewHolder) convertView.getTag();
            }

            // A missing file shows the placeholder and clears the click listeners. When the cache has no
            // drawable, the image view keeps whatever it showed before.
            File gifFile = new File(StoragePaths.getGifPath() + gifNames.get(position));
            if (gifFile.exists()) {
                viewHolder.itemView.setEnabled(true);

                Drawable gifDrawable = GifManager.getInstance().getCachedDrawable(StoragePaths.getGifPath() + gifNames.get(position));
                if (gifDrawable != null) {
                    viewHolder.gifImage.setImageDrawable(gifDrawable);
                }
                viewHolder.itemView.setOnClickListener(new HistoryClickListener(this, position));
                viewHolder.itemView.setOnLongClickListener(new HistoryLongClickListener(this, position));
                viewHolder.itemView.setOnTouchListener(new HistoryTouchListener(this));
                viewHolder.gifImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.itemView.setOnClickListener(null);
                viewHolder.itemView.setOnLongClickListener(null);
                viewHolder.gifImage.setImageResource(R.drawable.gif_default_for_candidate);
            }
            return viewHolder.itemView;
        }
    }

    /**
     * Pixel size for the image-based emoji cell: 24 + 5*(setting - 2) dp, e.g. setting 2 gives
     * 24dp and setting 4 gives 34dp.
     */
    private int emojiTextSize() {
        int realValue = 24 + (5 * (GeekActivity.GeekModeConfig.getEmojiSize() - 2));
        return UiUtils.dpToPixelsWithContext(context, realValue);
    }

    /**
     * Text size for text emoji: 18 + 4*(setting - 2) dp, e.g. setting 3 gives 22dp.
     */
    private int emojiIconSize() {
        int realValue = 18 + (4 * (GeekActivity.GeekModeConfig.getEmojiSize() - 2));
        return UiUtils.dpToPixelsWithContext(context, realValue);
    }

    /**
     * Backs the emoji grid with a String array that may be null, in which case the count is 0.
     */
    class EmojiAdapter extends BaseAdapter {

        final EmojiPopupWindow owner = EmojiPopupWindow.this;

        private String[] emojis;

        int paddingLeft;
        int paddingTop;
        int paddingRight;
        int paddingBottom;

        public EmojiAdapter(String[] emojis) {
            this.emojis = emojis;
        }

        public void setEmojis(String[] emojis) {
            this.emojis = emojis;
        }

        public String getEmojiText(int position) {
            return parseEmojiText(position);
        }

        @Override
        public int getCount() {
            return emojis == null ? 0 : emojis.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the raw entry, including any "%27" prefix; parseEmojiText strips it.
            return emojis[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cell sizes are set only when a cell is inflated, so a recycled cell keeps the sizes from
         * that moment. The padding fields are overwritten on every bind with the padding of the
         * last bound cell, and new listeners capture the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EmojiViewHolder holder;
            if (convertView == null) {
                convertView = ChocolateIME.layoutInflater.inflate(R.layout.emoji_item, null);
                holder = new EmojiViewHolder();
                holder.emojiText = (TextView) convertView.findViewById(R.id.item_emoji_text);
                holder.emojiImageText = (TextView) convertView.findViewById(R.id.item_emoji_image);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.emojiImageText.getLayoutParams();
                params.width = emojiTextSize();
                params.height = emojiTextSize();
                params.gravity = Gravity.CENTER;
                holder.emojiImageText.setLayoutParams(params);
                holder.emojiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, emojiIconSize());
                convertView.setTag(holder);
            } else {
                holder = (EmojiViewHolder) convertView.getTag();
            }

            paddingLeft = convertView.getPaddingLeft();
            paddingTop = convertView.getPaddingTop();
            paddingRight = convertView.getPaddingRight();
            paddingBottom = convertView.getPaddingBottom();
            convertView.setOnTouchListener(new CandidateItemTouchListener(this));

            convertView.setSoundEffectsEnabled(false);

            convertView.setOnClickListener(new CandidateItemClickListener(this, position));

            convertView.setOnLongClickListener(new CandidateItemLongClickListener(this, position));

            // Shows text when EmojiManager supports text emoji and shows a drawable otherwise. The
            // typeface is set on every bind because a recycled cell may still carry the keycap
            // typeface used for one specific entry.
            if (EmojiManager.supportsTextEmoji()) {
                holder.emojiText.setVisibility(View.VISIBLE);
                holder.emojiImageText.setVisibility(View.GONE);
                if (parseEmojiText(position).equals("0\u20E3")) {
                    holder.emojiText.setTypeface(EmojiPopupWindow.this.app.getKeycapTypeface());
                } else {
                    holder.emojiText.setTypeface(Typeface.DEFAULT);
                }
                holder.emojiText.setTextColor(KeyboardTheme.textColor);
                holder.emojiText.setText(EmojiManager.getInstance().toDisplayText(parseEmojiText(position)));
                UiUtils.applyColorFilter(holder.emojiText.getPaint());
            } else {
                holder.emojiText.setVisibility(View.GONE);
                holder.emojiImageText.setVisibility(View.VISIBLE);
                Drawable drawable = EmojiManager.getInstance().getEmojiDrawable(emojis[position]);
                UiUtils.applyColorFilterToDrawable(drawable);
                holder.emojiImageText.setBackgroundDrawable(drawable);
            }

            return convertView;
        }

        // Entries may carry a prefix separated by "%27"; only the part after it is used
        final String parseEmojiText(int position) {
            // Any exception, such as a null array or an out-of-range position, yields an empty
            // string. "x%27y" gives "y"; "x%27y%27z" splits into three parts and is returned
            // unchanged.
            String tmp;
            try {
                tmp = emojis[position];
                String[] tt = tmp.split("%27");
                if (tt.length == 2) {
                    tmp = tt[1];
                }
            } catch (Exception e) {
                tmp = "";
            }
            return tmp;
        }
    }

    /**
     * An empty or null result shows the placeholder and hides the content container. switchPage
     * shows the container again before any page loads.
     */
    private void loadCategory(int kind) {
        loadEmojis(kind);
        if (emojiList == null || emojiList.length == 0) {
            showNoEmojiText();
            contentContainer2.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the fixed placeholder text into noEmojiText, using the hint typeface.
     */
    private void showNoEmojiText() {
        noEmojiText.setTypeface(app.getHintTypeface());
        noEmojiText.setText("\uff08\u65e0\uff09");
        noEmojiText.setVisibility(View.VISIBLE);
    }

    /**
     * Only kinds 0 to 8 are loaded; any other value leaves emojiList and the adapter as they were.
     */
    private void loadEmojis(int kind) {
        if (kind >= 0 && kind < 9) {
            emojiList = EmojiManager.getInstance().getEmojis(kind);
            if (emojiAdapter != null) {
                emojiAdapter.setEmojis(emojiList);
                emojiAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Gives the selected index its KIND_0 icon and every other index its KIND_1 icon. It requires
     * categoryIcons to hold 9 views, and indices outside 0..8 are ignored.
     */
    private void updateCategoryIcons(int index) {
        if (index >= 0 && index < 9) {
            this.selectedIconIndex = index;
            for (int i = 0; i < 9; i++) {
                Drawable drawable;
                if (i == this.selectedIconIndex) {
                    drawable = KeyboardTheme.categoryIconDrawables[i][KIND_0];
                } else {
                    drawable = KeyboardTheme.categoryIconDrawables[i][KIND_1];
                }
                UiUtils.applyColorFilterToDrawable(drawable);
                categoryIcons.get(i).setImageDrawable(drawable);
            }
        }
    }

    /**
     * Only KIND_0 falls back to the placeholder when it is empty; other kinds always show the
     * container and the unsupported-app note check. Pending downloads are cancelled before the
     * adapter gets the new list, and the scroll goes back to the top unless suppressRefresh is
     * set.
     */
    final void loadGifCategory(int kind) {
        if (gifAdapter != null) {
            gifList = GifManager.getInstance().getGifNames2(kind);
            if (kind == KIND_0 && gifList.size() == 0) {
                showNoEmojiText();
                contentContainer2.setVisibility(View.GONE);
            } else {
                noEmojiText.setVisibility(View.GONE);
                contentContainer2.setVisibility(View.VISIBLE);
                updateNoGifText();
            }
            DownloadManager.getInstance().cancelAll();
            gifAdapter.setGifs(gifList);
            gifAdapter.notifyDataSetChanged();
            if (suppressRefresh) {
                suppressRefresh = false;
            } else {
                gifScrollView.scrollTo(0, 0);
            }
        }
    }

    /**
     * The note stays hidden only when GifManager.isSharePackage accepts the package of the current
     * target app.
     */
    private void updateNoGifText() {
        if (GifManager.isSharePackage(ime.getCurrentPackageName())) {
            noGifSupportText.setVisibility(View.GONE);
        } else {
            noGifSupportText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Follows the order of KeyButton.TYPE_ORDER. Every type in it needs an entry from
     * initCategoryTypes, or get returns null.
     */
    private List<KeyButton> buildCategories() {
        List<KeyButton> result = new ArrayList<KeyButton>();
        for (int type : KeyButton.TYPE_ORDER) {
            // Each button loads its icon before it is added.
            KeyButton category = categoryTypes.get(type);
            category.loadIcon();
            result.add(category);
        }
        return result;
    }

    /**
     * Linear search through TYPE_ORDER; it returns -1 when the type is absent.
     */
    private int indexOfCategory(int type) {
        for (int i = 0; i < KeyButton.TYPE_ORDER.length; i++) {
            if (KeyButton.TYPE_ORDER[i] == type) {
                return i;
            }
        }
        return -1;
    }

    final void showAutoDownloadDialog() {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.prompt);
        dialog.showMessageRes(R.string.hint_auto_download_gif);
        dialog.setPositiveButton(R.string.ok, new GifDownloadConfirmListener(this));
        dialog.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
        // The candidate container's window token lets the dialog attach to the input method's
        // window.
        dialog.setWindowToken(ime.getCandidateContainer().getWindowToken());
        dialog.show();
    }

    /**
     * Centers the detail popup above the item. For an item spanning x 100 to 300 and a 400-pixel
     * detail, left = 100 + (200 - 400)/2 = 0, plus the keyboard's left offset. Top is the item top
     * minus the scroll, the detail height and 10dp, plus candidateHeight. When the unsupported
     * note is visible, top moves down by the note height minus the scroll while scrollY is at most
     * that height, and by the full note height otherwise. Left is then clamped to the screen, and
     * the anchor's y in its window is added.
     */
    void showGifDetail(View anchorView, int itemLeft, int itemTop, int itemRight, int itemBottom, String gifPath) {
        if (gifDetailPopup == null) {
            View detailView = LayoutInflater.from(context).inflate(R.layout.gif_detail, null);
            gifDetailImage = (GifImageView) detailView.findViewById(R.id.gif_detail_id);
            gifDetailImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            gifDetailPopup = new PopupWindow(detailView);
            gifDetailPopup.setWindowLayoutMode(0, 0);
            gifDetailPopup.setWidth(ChocolateIME.appContext.getResources().getDimensionPixelSize(R.dimen.gif_detail_width));
            gifDetailPopup.setHeight(ChocolateIME.appContext.getResources().getDimensionPixelSize(R.dimen.gif_detail_width));
        }
        // Dismissing first lets the single reused popup be shown again at the new position.
        gifDetailPopup.dismiss();
        Drawable drawable = GifManager.getInstance().loadDrawable(gifPath);
        if (drawable != null) {
            gifDetailImage.setImageDrawable(drawable);
        }

        int detailWidth = ChocolateIME.appContext.getResources().getDimensionPixelSize(R.dimen.gif_detail_width);
        int detailHeight = detailWidth;

        int left = itemLeft + (itemRight - itemLeft - detailWidth) / 2 + LatinIME.getKeyboardLeft();
        int top = itemTop - gifScrollView.getScrollY() - detailHeight - UiUtils.dpToPixels(10) + candidateHeight;
        if (noGifSupportText.getVisibility() == View.VISIBLE) {
            int scrollY = gifScrollView.getScrollY();
            if (scrollY <= noGifSupportText.getHeight()) {
                top += noGifSupportText.getHeight() - scrollY;
            } else {
                top += noGifSupportText.getHeight();
            }
        }
        if (left < 0) {
            left = 0;
        }

        if (left + detailWidth > ChocolateIME.screenWidth) {
            left = ChocolateIME.screenWidth - detailWidth;
        }
        int[] locs = new int[2];
        anchorView.getLocationInWindow(locs);
        gifDetailPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, left, top + locs[1]);
    }

    /**
     * The position goes to DeleteItemConfirmListener, and gifName is formatted into the
     * confirmation message.
     */
    void confirmDeleteGif(final int position, CharSequence gifName) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.prompt);
        dialog.showMessage(String.format(context.getString(R.string.delete_gif), gifName));
        dialog.setPositiveButton(R.string.ok, new DeleteItemConfirmListener(this, position));
        dialog.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
        dialog.setWindowToken(ime.getCandidateContainer().getWindowToken());
        dialog.show();
    }

    /**
     * Creates the popup once; later calls hide its buttons before setting new ones. The anchor is
     * the item's horizontal center and its vertical center, corrected for GIF scroll and moved
     * down by 10dp. For an item spanning 0 to 200 across and 400 to 600 down with scroll 100, this
     * gives (100, 400 + 10dp). Only the first listener is attached, to button 0.
     */
    private void showOperationPopup(int itemLeft, int itemTop, int itemRight, int itemBottom, View.OnClickListener oLis, View.OnClickListener dLis) {
        if (operationPopup == null) {
            operationPopup = new OperationPopup(context, ime2.getKeyboardView(), ime2);
        } else {
            operationPopup.hideAllButtons();
        }

        int contentWidth = keyboardRegionParent.getWidth();
        int contentHeight = keyboardRegionParent.getHeight();
        int cantainer2Left = LatinIME.getKeyboardLeft();

        int anchorX = itemLeft + (itemRight - itemLeft) / 2;
        int anchorY = (itemBottom - itemTop) / 2 + itemTop - gifScrollView.getScrollY();
        anchorY += UiUtils.dpToPixels(10);
        operationPopup.setButton(0, 0, context.getResources().getDrawable(R.drawable.operation_rubout), oLis);
        operationPopup.showAtAnchor(cantainer2Left, 0, contentWidth, contentHeight, anchorX, anchorY);
    }

    private void dismissOperationPopup() {
        if (operationPopup != null) {
            operationPopup.dismiss();
        }
    }

    /**
     * The item whose operation popup is open; the operation listeners act on these values.
     */
    int pendingIndex;
    View pendingView;

    /**
     * Records the pressed item and opens the operation popup with CustomPhraseSaveListener.
     */
    void showOperationAt(View anchorView, int position, int itemLeft, int itemTop, int itemRight, int itemBottom) {
        CustomPhraseSaveListener oLis = new CustomPhraseSaveListener(this);

        pendingIndex = position;
        pendingView = anchorView;
        showOperationPopup(itemLeft, itemTop, itemRight, itemBottom, oLis, null);
    }

    /**
     * Same as showOperationAt but uses PhraseSaveListener and also sets PopupDismissListener on
     * the popup.
     */
    final void showOperationAtDismissable(View anchorView, int position, int itemLeft, int itemTop, int itemRight, int itemBottom) {
        PhraseSaveListener oLis = new PhraseSaveListener(this);

        pendingIndex = position;
        pendingView = anchorView;
        showOperationPopup(itemLeft, itemTop, itemRight, itemBottom, oLis, null);
        if (operationPopup != null) {
            operationPopup.setOnDismissListener(new PopupDismissListener(this));
        }
    }

    /**
     * Asks for confirmation only when there are emoticon words to clear.
     */
    final void confirmClearEmotion() {
        List<CharSequence> text = ime.getEmoticonWords();
        if (text == null || text.size() == 0) {
            return;
        }
        EmojiResetTwoListener listener = new EmojiResetTwoListener(this);
        String message = String.format(context.getString(R.string.query_format_text), context.getString(R.string.clear_emotion_title));
        showConfirmDialog(message, listener);
    }

    /**
     * Asks for confirmation only when recent emojis exist.
     */
    final void confirmClearEmoji() {
        if (EmojiManager.getInstance().hasRecentEmojis()) {
            ClearHistoryListener listener = new ClearHistoryListener(this);
            String message = String.format(context.getString(R.string.query_format_text), context.getString(R.string.clear_emoji_title));
            showConfirmDialog(message, listener);
        }
    }

    /**
     * Asks for confirmation only when local GIF category 0 is not empty.
     */
    final void confirmClearGif() {
        if (GifManager.getInstance().getGifNames2(0).size() != 0) {
            EmojiResetFourListener listener = new EmojiResetFourListener(this);
            String message = String.format(context.getString(R.string.query_format_text), context.getString(R.string.clear_gif_title));
            showConfirmDialog(message, listener);
        }
    }

    /**
     * Shared confirmation dialog; the positive button runs the given listener and is attached
     * through the candidate container's window token.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.prompt);
        dialog.showMessage(message);
        dialog.setPositiveButton(R.string.ok, listener);
        dialog.setNegativeButton(R.string.cancel, new NegativeDialogListener(this));
        dialog.setWindowToken(ime.getCandidateContainer().getWindowToken());
        dialog.show();
    }

    /**
     * Shows the tip only on the GIF page and only while the preference key is absent. The key is
     * written before the thread starts, so later calls return early. A terminated thread cannot be
     * started again, so a new one is made; a thread that is still running is left alone.
     */
    private void showTipIfNeeded() {
        if (currentType != TYPE_GIF || AppSettings.containsPreference("octopus_toast_expression_text_down")) {
            return;
        }

        AppSettings.putBoolean("octopus_toast_expression_text_down", true);

        if (toastThread == null) {
            toastThread = new Thread(toastRunnable);
            toastThread.start();
        } else {
            Thread.State state = toastThread.getState();
            if (state == Thread.State.NEW) {
                toastThread.start();
            } else if (state == Thread.State.TERMINATED) {
                toastThread = new Thread(toastRunnable);
                toastThread.start();
            }
        }
    }

    /**
     * Places the hint bubble 28dp right of the title menu's screen left edge. Vertically it sits
     * below the title menu and keyboard container, raised by one 40dp item and lowered by a
     * quarter of the gap between the item height and the icon height. It stays up for 4000 ms.
     */
    final void showAddTip() {
        int[] loc = new int[2];
        titleMenu.getLocationOnScreen(loc);
        loc[0] += (UiUtils.dpToPixels(56) / 2);
        int offset = (UiUtils.dpToPixels(ITEM_HEIGHT_DP) - (KeyboardTheme.addPromptIcon.getIntrinsicHeight())) / 4;
        int y = loc[1] + titleMenu.getHeight() + ime.getKeyboardContainer().getHeight() - UiUtils.dpToPixels(ITEM_HEIGHT_DP) + offset;
        UiUtils.showHintBubble(context.getString(R.string.expression_add_prompt), loc[0], y, true, 4 * 1000);
    }

    /**
     * Reapplies the theme, the backgrounds, the candidate drawables and the title menu, in that
     * order.
     */
    @Override
    public void refresh() {
        applyTheme();
        refreshBackgrounds();
        candidateView.reloadDrawables();
        titleMenu.refreshView();
    }

    /**
     * In background mode 1, backgroundDrawable becomes a transparent ColorDrawable and the IME
     * draws the keyboard background onto contentView with zero padding. In any other mode the
     * current drawable is kept, or the theme default is used when it is null. The title row
     * background is then replaced with the filtered selector background.
     */
    public void applyTheme() {
        if (KeyboardTheme.backgroundMode == 1) {
            backgroundDrawable = new ColorDrawable(0);
        } else {
            if (backgroundDrawable == null) {
                backgroundDrawable = KeyboardTheme.defaultBackground;
            }
        }
        UiUtils.applyColorFilterToDrawable(backgroundDrawable);
        if (backgroundDrawable != null) {
            backgroundDrawable.setAlpha(alpha);
        }
        if (KeyboardTheme.backgroundMode == 1) {
            contentView.setBackgroundDrawable(null);
            contentView.setPadding(0, 0, 0, 0);
            ime.applyKeyboardBackground(contentView, true);
        }

        selectorBackground.setAlpha(backgroundAlpha);
        updateBottomBackground();

        titleSelectorLayout.setBackgroundDrawable(null);
        UiUtils.applyColorFilterToDrawable(selectorBackground);
        titleSelectorLayout.setBackgroundDrawable(selectorBackground);

        setHeight(popupHeight);
        setWidth(popupWidth);
    }

    /**
     * Clears the map first so repeated calls do not stack entries, then creates one button for
     * each of KIND_0 to KIND_2, each with its own click listener.
     */
    private void initCategoryTypes() {
        categoryTypes.clear();
        categoryTypes.put(KIND_0, KeyButton.createTyped(KIND_0, new ItemSelectClickListener(this)));
        categoryTypes.put(KIND_1, KeyButton.createTyped(KIND_1, new ModeOneClickListener(this)));
        categoryTypes.put(KIND_2, KeyButton.createTyped(KIND_2, new ModeTwoClickListener(this)));
    }

}
