/*
 * Runs a search dialog over the input method. It has a text box with clear and search buttons, and
 * below them a CandidateView that shows either pages of hot search words or suggestions for the
 * typed query. onCreate builds each control in a fixed order, then setDisplayState picks what the
 * candidate area shows. loadHotWords and requestHotWords fetch hot words through SearchUtils, and
 * showCandidates cuts them into pages for the view. Most state is static, including the live
 * instance, its candidate view, the word lists, the page index and the fetch time, so static
 * callers can reach the newest dialog and loaded words outlive it. A pause closes the activity,
 * and finish plays a fade-out.
 */
package com.brinotro.chocolateime.activity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinotro.chocolateime.CandidateView;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.SearchUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class SearchBoxActivity extends BaseActivity {
	
	private ImageView searchIcon;
	EditText searchEditText;
	private ImageView clearTextView;
	private Button searchButton;
	private Button hideButton;
	private Button webNavigationButton;
	private Button refreshButton;
	private LinearLayout suggestionLayout;
	private RelativeLayout mainLayout;
	
	public static final String PRE_KEY_WORD = "PRE_KEY_WORD";
	
	/**
	 * Static so that the static showCandidates can reach the current dialog's view; onDestroy
	 * clears it only when the dialog being destroyed is the one that set it.
	 */
	static CandidateView candidateView;
	/**
	 * Set in onCreate and read by closeInstance; a newer dialog can overwrite it before an older
	 * dialog's onDestroy runs, which is why onDestroy compares before clearing.
	 */
	static SearchBoxActivity instance;
	static LatinIME imeService;
	/**
	 * Shared by all instances and starting at STATE_HOT_SEARCH (0), so setDisplayState compares
	 * against the last state set by any dialog, not only this one.
	 */
	static int displayState;
	
	SearchUtils.ResultCallback searchListener = null;
	
	public static final int SEARCH_TEXT_SIZE = 15;	//搜索框中的文字大小
	
	//	显示状态
	public static final int STATE_HOT_SEARCH = 0;	//显示热搜词
	public static final int STATE_HIDDEN = 1;
	public static final int STATE_SUGGESTIONS = 2;
	
	//	其它宏定义
	public static final int HOT_WORD_TEXT_SIZE = 14;	//按钮文字大小
	public static final int ICON_SIZE_DP = 16;	//按钮icon的宽度
	public static final int PAGE_SIZE = 8;	//每页显示8个热搜词
	public static final int FLAG_ONE = 1;	//热搜词的标记值
	/**
	 * 30 minutes is 1,800,000 ms; loadHotWords compares it with differences of
	 * SystemClock.uptimeMillis values.
	 */
	public static final int REFRESH_INTERVAL_MS = 30 * 60 * 1000;	//自动重新获取的最小间隔为30分钟
	public static final int LONG_REFRESH_INTERVAL_MS = 240 * 60 * 1000;	//较长的重新获取间隔为240分钟
	
	//	实时控制各任务状态
	static boolean resumed3 = false;	//生命周期标记
	static boolean forceRefresh = true;	//请求热搜词前置为true
	static boolean hotSearchEnabled = true;	//热搜词开关
	static boolean trendingEnabled = true;
	/**
	 * Moved forward by showCandidates when pageStay is false, and wrapped back to 0 once the next
	 * page would start past the end of the list.
	 */
	static int pageIndex = 0;	//热搜词当前的页数，从0计数
	static boolean pendingLoad = false;
	/**
	 * Stamped by requestHotWords before each request starts, so a request that never returns words
	 * still delays the next forced reload by REFRESH_INTERVAL_MS.
	 */
	private static long lastFetchTime = 0;	//上一次下发加载热搜词的uptimeMillis

	//	与热搜词相关
	static long lastEventTime = 0;
	private static SearchUtils.ResultCallback hotWordsCallback = null;	//热搜词请求的回调
	static List<SearchUtils.HotWord> hotWords = new ArrayList<SearchUtils.HotWord>();	//热搜词列表
	static List<CharSequence> hotWordTexts = new ArrayList<CharSequence>();	//实际展现的热搜词
	
	static List<CharSequence> searchSuggestions; //联想搜索词

	static Handler handler = new SearchBoxHandler();

	/**
	 * 初始化搜索Box。
	 * <br>大致有以下步骤：
	 * <br>1、初始化搜索框(SearchBox)与放大镜图标；
	 * <br>2、初始化清空键、搜索键；
	 * <br>3、初始化候选视图(建议/热搜词)；
	 * <br>4、初始化EditText文本框、Listener监听器；
	 * <br>5、初始化跳转搜索页按钮、热搜词刷新按钮、隐藏按钮；
	 * <br>6、显示热搜词
	 */	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		instance = this;
		imeService = LatinIME.getInstance();
		
		setTheme(R.style.search_box_dialog);
		setContentView(R.layout.search_box);
		
		//	主Layout
		mainLayout = (RelativeLayout)this.findViewById(R.id.search_box_main_activity);
		// layoutListener is an instance field initializer, so it already exists here: Java runs
		// field initializers during construction, before onCreate.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		mainLayout.setPadding(0, UiUtils.dpToPixels(40.0f), 0, UiUtils.dpToPixels(30.0f));
		
		//	放大镜图标
		searchIcon = (ImageView) findViewById(R.id.search_box_icon);
		searchIcon.setPadding(UiUtils.dpToPixels(10.0f), 0, UiUtils.dpToPixels(10.0f), 0);

		//	清空按钮、启动搜索按钮
		initClearButton();
		initSearchButton();
		
		//	联想词汇的容器
		initSuggestionView();
		
		//	文字输入框及其监听器
		initEditText();
		
		//	跳页至搜索页面按钮
		initWebNavigationButton();
		
		//	显示下一页热搜词按钮
		initRefreshButton();
		
		//	隐藏搜索建议按钮
		initHideButton();
		
		//	直接切换显示热搜词
		setDisplayState(STATE_HOT_SEARCH);
	}
	
	//	清空输入框按钮(X) 初始化
	private void initClearButton() {
		clearTextView = (ImageView) findViewById(R.id.search_box_clear_text);
		clearTextView.setVisibility(View.GONE);  
		clearTextView.setPadding(UiUtils.dpToPixels(10.0f), 0, UiUtils.dpToPixels(10.0f), 0);
		clearTextView.setOnClickListener(new ClearTextListener(this));
	}

	//	启动搜索/取消搜索按钮初始化
	private void initSearchButton() {
		searchButton = (Button) findViewById(R.id.search_box_search_button);
		searchButton.setWidth(UiUtils.dpToPixels(50.0f));
		searchButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEARCH_TEXT_SIZE);
		searchButton.setOnClickListener(new SearchClickListener(this));
	}
	
	//	跳转搜索页面按钮初始化
	private void initWebNavigationButton() {
		webNavigationButton = (Button) findViewById(R.id.web_navigation);
		webNavigationButton.setHeight(UiUtils.dpToPixels(40.0f));
		webNavigationButton.setText(null);
		webNavigationButton.setBackgroundResource(R.drawable.btn_search_hotwords_bg_selector);
		
		Drawable drawable = this.getResources().getDrawable(R.drawable.ic_settings_search); 
		drawable.setAlpha(128);
		int w = UiUtils.dpToPixels(20);
		// Scales the icon to 20 dp wide and keeps its aspect ratio with integer math; at 2 px per
		// dp, w is 40, and a 48 by 36 source gives h = 36 * 40 / 48 = 30. setBounds is required
		// because setCompoundDrawables draws with the drawable's own bounds.
		int h = drawable.getIntrinsicHeight() * w / drawable.getIntrinsicWidth(); 
		drawable.setBounds(0, 0, w, h);
		webNavigationButton.setCompoundDrawables(drawable, null, null, null);
		
		webNavigationButton.setOnClickListener(new OpenSearchPageListener(this));
	}
	
	//	刷新热搜词按钮初始化
	private void initRefreshButton() {
		refreshButton = (Button) findViewById(R.id.refresh_hot_search);
		refreshButton.setWidth(UiUtils.dpToPixels(82.0f));
		refreshButton.setHeight(UiUtils.dpToPixels(40.0f));
		refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HOT_WORD_TEXT_SIZE);
		// ARGB 0x50000000 is black at alpha 80 of 255, which draws a faint grey label.
		refreshButton.setTextColor(0x50000000);
		refreshButton.setBackgroundResource(R.drawable.btn_search_hotwords_bg_selector);
		
		Drawable drawable = this.getResources().getDrawable(R.drawable.img_geek_crop_roatate_pressed); 
		// Alpha 96 of 255 is about 38 percent opacity, fainter than the 128 used on the other
		// icons.
		drawable.setAlpha(96);
		int w = UiUtils.dpToPixels(ICON_SIZE_DP);
		int h = drawable.getIntrinsicHeight() * w / drawable.getIntrinsicWidth(); 
		drawable.setBounds(0, 0, w, h);
		refreshButton.setCompoundDrawables(drawable, null, null, null);
		
		refreshButton.setOnClickListener(new RefreshClickListener(this));
	}
	
	//	隐藏搜索建议按钮初始化
	private void initHideButton() {
		hideButton = (Button) findViewById(R.id.hide_search_suggestions);
		hideButton.setHeight(UiUtils.dpToPixels(40.0f));
		hideButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, HOT_WORD_TEXT_SIZE);
		hideButton.setTextColor(0x50000000);
		hideButton.setText(null);
		hideButton.setBackgroundResource(R.drawable.btn_search_hotwords_bg_selector);
		
		// Replaced at the end of onCreate, where setDisplayState picks the down or up arrow from
		// hotSearchEnabled.
		Drawable drawable = this.getResources().getDrawable(R.drawable.text_edit_down_direction_key); 
		drawable.setAlpha(128);
		int w = UiUtils.dpToPixels(ICON_SIZE_DP);
		int h = drawable.getIntrinsicHeight() * w / drawable.getIntrinsicWidth(); 
		drawable.setBounds(0, 0, w, h);
		hideButton.setCompoundDrawables(drawable, null, null, null);
		
		hideButton.setOnClickListener(new ToggleInputListener(this));
	}
	
	//	搜索框文本输入监听器初始化
	private void initEditText() {
		searchEditText = (EditText) findViewById(R.id.search_box_edittext);
		searchEditText.setHeight(UiUtils.dpToPixels(40.0f));
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		searchEditText.setHint(R.string.search_hint);
		searchEditText.setHintTextColor(0x30000000);
		searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SEARCH_TEXT_SIZE);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String keyword = extras.getString(PRE_KEY_WORD);
			// A keyword that is only whitespace trims to length 0 and is ignored, leaving the box
			// empty with the X hidden.
			if (keyword != null && (keyword = keyword.trim()).length() > 0) {
				searchEditText.setText(keyword);
				searchEditText.setSelection(keyword.length());
				
				setSearchMode(false);	//	切换至搜索模式

				// searchListener is already set here because onCreate calls initSuggestionView
				// before initEditText; reversing those calls would start this suggestion request
				// with a null callback.
				SearchUtils.startSuggest("", keyword, null, searchListener);
			}
		}
		
		// Listeners are attached after the keyword is placed, so setText above does not reach
		// SearchTextWatcher or start a second suggestion request.
		searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
	}
	
	//	联想词汇容器初始化
	private void initSuggestionView() {
		suggestionLayout = (LinearLayout) findViewById(R.id.suggestion_region);
		suggestionLayout.setBackgroundResource(R.drawable.searchbox_bg);
		suggestionLayout.setPadding(UiUtils.dpToPixels(10.0f), UiUtils.dpToPixels(10.0f), 
				UiUtils.dpToPixels(10.0f), UiUtils.dpToPixels(5.0f));
		
		candidateView = ((CandidateView)findViewById(R.id.suggestion_candidate_view));
		candidateView.setService(imeService);
		candidateView.setSearchBoxCandidateState(true);
		candidateView.loadDrawables();
		candidateView.setOrientationType(2);
		candidateView.setHandleSelectedItemListener(new CandidateClickListener(this));
		
		// With no hot words held yet, this creates hotWordsCallback and starts a fetch; when an
		// earlier dialog already loaded words, force false means nothing is fetched.
		loadHotWords(false);
		
		if (searchListener == null) {
			searchListener = new SearchResultListener(this);
		}
	}
	
	/**
	 * Only swaps the button label, its colour and the X's visibility; it does not change
	 * displayState or start any request.
	 */
	final void setSearchMode(boolean inSearchMode) {
		if (inSearchMode) {	//显示“取消”，隐藏“x”
			clearTextView.setVisibility(View.GONE);
			searchButton.setText(R.string.cancel);
			searchButton.setTextColor(0xFF000000);
		} else {	//显示“搜索”与“x”
			clearTextView.setVisibility(View.VISIBLE);
			searchButton.setText(R.string.search);
			searchButton.setTextColor(0xFF2AACFF);
		}
	}
	
	//	切换显示搜索框下文字区域（热搜词/联想词）的状态
	void setDisplayState(int newState) {
		// A real change of state re-runs the view switching below; setting the current state again
		// only refreshes the arrow icon, the button label and the shown words.
		boolean needRefresh = displayState != newState;
		displayState = newState;
		
		if (newState == STATE_HOT_SEARCH) {
			if (needRefresh) {	//	切换到热搜词页状态
				SearchUtils.cancelSuggest();
				refreshButton.setVisibility(View.VISIBLE);
				webNavigationButton.setVisibility(View.VISIBLE);
				candidateView.setCandidateState(0);
				candidateView.loadDrawables();
			}
			hideButton.setText(null);
			// Down arrow while hot search is on, up arrow while it is off.
			Drawable drawable = this.getResources().getDrawable(hotSearchEnabled ? R.drawable.text_edit_down_direction_key : R.drawable.text_edit_up_direction_key);
			drawable.setAlpha(128);
			int w = UiUtils.dpToPixels(ICON_SIZE_DP);
			int h = drawable.getIntrinsicHeight() * w / drawable.getIntrinsicWidth(); 
			drawable.setBounds(0, 0, w, h);
			hideButton.setCompoundDrawables(drawable, null, null, null);
			refreshButton.setText(hotSearchEnabled ? R.string.searchbox_refresh_hot_search : R.string.refresh);
			// Cached words are shown from page 0 at once. With none cached but a callback created
			// by loadHotWords, a new fetch starts; with no callback, nothing is shown.
			if (hotWordTexts.size() > 0) {
				showCandidates(hotWordTexts, true);
			} else if (hotWordsCallback != null) {
				forceRefresh = true;
				requestHotWords();
			}
		} else if (newState == STATE_HIDDEN) {
			if (needRefresh) {
				SearchUtils.cancelHot();
				hideButton.setText(R.string.searchbox_hide_label);
				hideButton.setCompoundDrawables(null, null, null, null);
				webNavigationButton.setVisibility(View.GONE);
				refreshButton.setVisibility(View.GONE);
				candidateView.setCandidateState(1);
				candidateView.loadDrawables();
			}
		}
	}
	
	void finishWithSearch(EditText editText) {
		// An empty box opens no search, but the dialog still closes.
		if (editText.getText().length() > 0) {
			SearchUtils.openSearch(ChocolateIME.appContext,editText.getText().toString());
		}
		finish();
	}
	
	public static boolean isResumed3() {
		return resumed3;
	}

	public static int getDisplayState() {
		return displayState;
	}

	public static void closeInstance() {
		if (instance != null) {
			instance.finish();
		}
	}

	/**
	 * True only when the word at pos in the fetched list has hotFlag equal to FLAG_ONE; an index
	 * at or past the end gives false. pos indexes the whole hotWords list, not the visible page.
	 */
	public static boolean createProgressDialog(int pos) {
		if (hotWords != null && pos < hotWords.size()) {
			return hotWords.get(pos).hotFlag == FLAG_ONE;
		}
		return false;
	}

	/**
	 * 记录请求时间并向API请求加载热搜词。
	 */	
	static void requestHotWords() {
		lastFetchTime = SystemClock.uptimeMillis();
		SearchUtils.startHot(hotWordsCallback, 3);
	}
	
	/**
	 * 按需向API请求加载热搜词：尚无热搜词时总是请求；
	 * 否则仅在force为true且距上次请求已超过REFRESH_INTERVAL_MS时请求。
	 * @param force 是否按时间间隔重新请求
	 */	
	public static void loadHotWords(boolean force) {
		// Example: with words loaded, force true, lastFetchTime at 1,000,000 and now at 2,500,000,
		// the gap of 1,500,000 is under 1,800,000, so nothing is fetched; at 2,800,000 a fetch
		// starts.
		boolean shouldFetch = false;
		if (hotWords.size() == 0) {
			shouldFetch = true;
			if (hotWordsCallback == null) {
				// Created once and kept in a static field, so later fetches and setDisplayState
				// reuse the same callback.
				hotWordsCallback = new SearchRefreshCallback();
			}
		} else if (force) {
			shouldFetch = SystemClock.uptimeMillis() - lastFetchTime >= REFRESH_INTERVAL_MS;
		}
		if (shouldFetch) {
			forceRefresh = true;
			requestHotWords();
		}
	}
	
	/**
	 * Passing null selects the list for the current state. In hot-search state with hot search on,
	 * the list is cut to one page of PAGE_SIZE words: pageStay true shows page 0, false moves one
	 * page on.
	 */
	static void showCandidates(List<CharSequence> wordCandidates, boolean pageStay) {
		if (wordCandidates == null) {
			if (displayState == STATE_HOT_SEARCH) {
				wordCandidates = hotWordTexts;
			} else {
				wordCandidates = searchSuggestions;
			}
		}
		
		if (displayState == STATE_HOT_SEARCH && hotSearchEnabled) {
			if (pageStay) {
				pageIndex = 0;
			} else {
				pageIndex = pageIndex + 1;
			}
			
			// Example with 20 words: page 2 covers indices 16 to 19 (toIndex 23 is clamped to 19).
			// The next advance gives fromIndex 24, past 19, so paging wraps to page 0 with words 0
			// to 7. An empty list yields subList(0, 0).
			int fromIndex = pageIndex * PAGE_SIZE;
			if (fromIndex > wordCandidates.size() - 1) {
				pageIndex = 0;
				fromIndex = 0;
			}
			int toIndex = (pageIndex + 1) * PAGE_SIZE - 1;
			if (toIndex > wordCandidates.size() - 1) {
				toIndex = wordCandidates.size() - 1;
			}
			wordCandidates = wordCandidates.subList(fromIndex, toIndex + 1);
		}
		
		// Checked after paging, so pageIndex still moves on when the view has been cleared by
		// onDestroy.
		if (candidateView == null) {
			return;
		}
		candidateView.setCandidateWords(wordCandidates, false, false, false);
	}
	
	@Override
	protected void onResume() {
		int requestedOrientation = this.getRequestedOrientation();
		// Requests portrait before super.onResume, and only when another orientation is set.
		if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		super.onResume();
		resumed3 = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed3 = false;
		// Any pause, such as switching apps, closes the dialog rather than leaving it in the back
		// stack.
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Each path that ends the dialog, including onPause, finishWithSearch and closeInstance,
		// uses no enter animation and fades this dialog out.
		overridePendingTransition(0, R.anim.activity_alpha_out);
	}

	@Override
	protected void onStop() {
		resumed3 = false;
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		resumed3 = false;
		// An older dialog can be destroyed after a newer one has set these statics; comparing
		// first keeps the newer dialog's references.
		if (instance == this) {
			instance = null;
			candidateView = null;
		}
		super.onDestroy();
	}
	
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new SearchLayoutListener(this);
}
