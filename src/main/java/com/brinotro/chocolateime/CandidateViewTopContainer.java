/*
 * Builds and drives the keyboard's top strip, which holds the left and right arrow buttons, a
 * function button, a cancel button, a sliding tool menu and the candidate layout. init must run
 * once after inflation: it looks up the child views, sizes the right-arrow region, sets background
 * alpha and builds the tool buttons. requestLayout does the central refresh. It reads the
 * candidate state from the input service when synced, or else from the candidate view, and
 * switches visibility, backgrounds and arrow icons between idle state 0 and the other states.
 * onTouch handles down and up events on the four buttons. The single popup field holds whichever
 * popup was shown last, and back-key and touch handling close only that one.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinotro.chocolateime.account.BaseItem;
import com.brinotro.chocolateime.account.KeyButton;
import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.activity.SymbolEditActivity;
import com.brinotro.chocolateime.activity.ThemeBaseActivity;
import com.brinotro.chocolateime.custom.OverlapImageView;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.update.AppUpdater;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.AbstractPopWindow;
import com.brinotro.chocolateime.view.CommonSettingPopup;
import com.brinotro.chocolateime.view.EditTextPopup;
import com.brinotro.chocolateime.view.EmojiPopupWindow;
import com.brinotro.chocolateime.view.GifPopupWindow;
import com.brinotro.chocolateime.view.InputTypePopWindow;
import com.brinotro.chocolateime.view.LittleCoursePopWindow;
import com.brinotro.chocolateime.view.PopupHelper;
import com.brinotro.chocolateime.view.SecondLevelMenu;
import com.brinotro.chocolateime.view.ThemeManager;
import com.brinotro.chocolateime.view.ThemeSelectionPopup;
import com.brinotro.chocolateime.view.candidatelayout.CandidateLayout;
import com.brinotro.chocolateime.voice.VoiceModePopup;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部区域布局，包含左右两侧按钮、功能按钮和候选字显示区
 */
public class CandidateViewTopContainer extends LinearLayout implements View.OnTouchListener { 
	/**
	 * 左侧箭头
	 */
	private ImageButton				leftButton;
	/**
	 * 左箭头布局
	 */
	private View					leftParent;
	/**
	 * 右侧箭头
	 */
	private View					rightButton;
	/**
	 * Parent of the right arrow. requestLayout toggles its visibility and gives it toolBackground
	 * as its background.
	 */
	private View					rightParent;
	/**
	 * Current pixel width of the right arrow. It starts as the maximum minus a stored offset and
	 * is changed only by updateRightButtonWidth.
	 */
	private int						rightButtonRegionWidth;
	/**
	 * Upper bound for the right arrow width, set in init to 12% of the display width in portrait
	 * or 9% in landscape.
	 */
	private int						maxRightButtonRegionWidth;
	/**
	 * 功能按钮
	 */
	OverlapImageView			functionButton;
	/**
	 * 顶部候选字布局
	 */
	private RelativeLayout			topCandidateLayout;
	/**
	 * Shown only in idle state. A touch down sends a delete key when nothing is composing, and a
	 * touch up commits the composing text.
	 */
	private View					cancelButton;
	/**
	 * 候选字背景
	 */
	private Drawable				candidateBackground;
	/**
	 * 顶部候选字区域背景
	 */
	private Drawable				topBackground;
	/**
	 * 右箭头区域背景
	 */
	private Drawable				toolBackground;
	/**
	 * 抽屉内的所有按钮，key为按钮序号
	 */
	private SparseArray<KeyButton> toolButtons = new SparseArray<KeyButton>(KeyButton.ITEM_COUNT);
	/**
	 * Tool strip that shows topList. requestLayout makes it visible only in idle state.
	 */
	SecondLevelMenu			secondLevelMenu;
	/**
	 * 控制候选字区域是否接收touch事件
	 */
	private boolean					wholeRegionDisabled = false;
	/**
	 * 同步状态下候选状态有效时为true，此时不处理touch事件
	 */
	private boolean					candidatePopupShowing = false;
	/**
	 * Ordered list of visible tool buttons. requestLayout builds it lazily while it is empty, and
	 * refresh and refreshTopList rebuild it.
	 */
	private List<KeyButton>	topList = new ArrayList<KeyButton>();
	/**
	 * Looked up in init; candidateView is then taken from it.
	 */
	private CandidateLayout			    candidateLayout;
	/**
	 * Stays null until init's first pass assigns it. That makes it both the guard against
	 * re-initialising and the reason requestLayout returns early before init.
	 */
	private CandidateView				candidateView;
	LatinIME		            inputService;
	/**
	 * 为true时表明按下事件已用于关闭浮层，随后的抬起事件将被忽略
	 */
	boolean				touchConsumed = false;
	/**
	 * Most recently shown popup. Each show method replaces this reference, and handleBackKey,
	 * onTouch, dismissPopup and isPopupShowing act only on it.
	 */
	AbstractPopWindow               popup;
	/**
	 * Alpha in the 0..255 range, derived by setBackgroundAlpha from a 0..100 percentage and
	 * applied to every background this class builds.
	 */
	private int					backgroundAlpha = 255;
	Context		context;
	/**
	 * Static, so it is shared by all instances. dismissPopWindow stops its pages and clears it.
	 */
	public static LittleCoursePopWindow	popWindow;
	/**
	 * Filled from the candidate background's padding in refresh, then applied to
	 * topCandidateLayout in non-idle states.
	 */
	private Rect					padding = new Rect();
	/**
	 * While true, requestLayout only sets layoutRequested and performs no layout.
	 */
	private boolean						requestLayoutLater = false;
	private boolean						layoutRequested = false;
	protected View.OnLongClickListener	longClickListener = new TopContainerLongClickListener(this);  
	Runnable							pendingRunnable = new TopContainerRunnable(this);
	
	/**
	 * Child views are not available here. init must be called after inflation before any touch or
	 * layout logic can work.
	 */
	public CandidateViewTopContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(LatinIME latinIME) {
		inputService = latinIME;
		// The context field always comes from the application context, not from the view's own
		// context.
		context = ChocolateIME.appContext;
		// Later calls skip this block, so they only replace inputService and context.
		if (candidateView == null) { 
			// Example: a 1080 px wide display in portrait gives 1080 * 12 / 100 = 129 px, and a
			// 2340 px display in landscape gives 2340 * 9 / 100 = 210 px.
			int rightButtonRegionWidth = UiUtils.getDisplaySize(context)[0];
			if(LatinIME.isPortraitMode()){
				rightButtonRegionWidth = rightButtonRegionWidth * 12/100;
			}else{
				rightButtonRegionWidth = rightButtonRegionWidth * 9/100;
			}
			leftParent = findViewById(R.id.candidate_left_parent);
			leftButton = (ImageButton) findViewById(R.id.candidate_left);
			Drawable leftButtonDrawable = KeyboardTheme.leftButtonIcon; 
			UiUtils.applyColorFilterToDrawable(leftButtonDrawable);
			leftButton.setImageDrawable(leftButtonDrawable); 
			if (leftButton != null) {
				leftButton.setOnTouchListener(this);
				if (rightButtonRegionWidth > 0) {
					leftButton.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
				}
			}
			
			maxRightButtonRegionWidth = rightButtonRegionWidth;
			// Portrait and landscape keep separate stored offsets under different keys.
			String offsetKey = LatinIME.isPortraitMode() ? "candidateview_right_button_region_width" : "landscape_candidateview_right_button_region_width";
			int offsetDefault = 0;
			int offsetValue = AppSettings.getOffsetValue(offsetKey, offsetDefault);
			// The offset is the value updateRightButtonWidth saved as max minus chosen width. With
			// max 129 and a stored offset of 29, the width restores to 100.
			this.rightButtonRegionWidth = (rightButtonRegionWidth - offsetValue);
			rightParent = findViewById(R.id.candidate_right_parent);
			rightButton = (View) findViewById(R.id.candidate_right);
			topCandidateLayout = (RelativeLayout) findViewById(R.id.candidate_top_candidate);
			if (rightButton != null) {
				rightButton.setOnTouchListener(this);
				if (this.rightButtonRegionWidth > 0) {
					// A fixed width with weight 0 keeps the arrow's size, while the left button
					// takes the remaining space through its weight of 1.
					rightButton.setLayoutParams(new LinearLayout.LayoutParams(this.rightButtonRegionWidth, LayoutParams.MATCH_PARENT, 0.0f));
				}
				rightButton.setLongClickable(true);
			}
			if (null != candidateView) {
				candidateView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			}
			functionButton = (OverlapImageView) findViewById(R.id.button_function1); 
			secondLevelMenu = (SecondLevelMenu) findViewById(R.id.scrolling1); 
			secondLevelMenu.setService(inputService); 
			if (functionButton != null) {
				functionButton.setOnTouchListener(this);
				functionButton.setOnLongClickListener(longClickListener);
			}
			cancelButton = (View) findViewById(R.id.keyboard_cancel);
			if (cancelButton != null) {
				cancelButton.setOnTouchListener(this);
			} 
			candidateLayout = (CandidateLayout) findViewById(R.id.candidate_layout); 
			candidateView = candidateLayout.getCandidateView(); 
			
			// A negative value makes setBackgroundAlpha use the theme's keyAlpha percentage.
			setBackgroundAlpha(-1);
			initToolButtons();
			PopupHelper.dismissAll();
		}
		
		
	}

	/**
	 * 获取CandidateLayout View的引用{@link #candidateLayout}
	 * @return
	 */
	public CandidateLayout getCandidateLayout() {
		return candidateLayout;
	}
	
	/**
	 * 获取顶部候选字区域的View的引用
	 * @return
	 */
	public CandidateView getCandidateView() {
		return candidateView;
	}
	
	/**
	 * Requires init to have run, because it reads candidateView directly.
	 */
	final boolean isCandidateStateIdle() {
		// 0 为空闲状态
		return candidateView.getCandidateState() == 0; 
	}
	
	/**
	 * 隐藏小课堂浮窗
	 */
	public void dismissPopWindow() {
		if (popWindow != null) {
			popWindow.stopPages(false);
			popWindow = null;
		}
	}
	 
	
	
	/** 
	 * 设置为true时，requestLayout()只记录请求而不执行布局，
	 * 可通过getRequestLayoutIsRequested()查询期间是否有过布局请求。
	 * 
	 * @param isLayoutLater
	 */
	public void setRequestLayoutLater(boolean isLayoutLater) {
		// Clearing layoutRequested starts a new recording window each time the mode is set.
		this.requestLayoutLater = isLayoutLater; 
		layoutRequested = false;
	}
	
	/**
	 * 返回延迟布局期间是否有过布局请求。参考setRequestLayoutLater
	 * @return
	 */
	public boolean getRequestLayoutIsRequested() {
		return layoutRequested;
	}
	
 
	@Override
	public synchronized void requestLayout() {  
		if (requestLayoutLater) {
			layoutRequested = true;
			return ;
		}
		
		super.requestLayout(); 
		
		if (candidateView == null) {
			return ;
		}
		
		// Whether the right arrow should show depends on scroll position. When the engine is
		// ready, it shows if scrollX is negative. Otherwise it shows when the visible window ends
		// before the scroll range ends, or when candidates can expand. Example: width 1000, range
		// 1500, scrollX 200 gives 1200 < 1500, so it shows. With scrollX 600 it gives 1600, so it
		// shows only if canExpandCandidates is true.
		int width = this.getWidth();
		int mrange = candidateView.computeHorizontalScrollRange();
		final boolean isReady = candidateView.isEngineReady();
		int oor = 0;
		if (isReady) {
			oor = 0 - candidateView.getScrollX();
		} else {
			oor = candidateView.getScrollX();
		}
		boolean showright;

		if (isReady) { 
			showright = oor > 0;
		} else {
			showright =  (mrange > 0 && (oor + width < mrange || candidateView
					.canExpandCandidates()));
		}

		boolean suggestionsShownInPage = candidateView.getSuggestionsShownInPage();
		
		final boolean keyState = LatinIME.isStateSynced();
		// In synced mode the state comes from the input service; otherwise it comes from the
		// candidate view.
		int candidateState = keyState ? inputService.getInputCandidateState() : candidateView.getCandidateState();
		// When the input service reports the state as valid, the whole visual switch is skipped
		// and only the popup bookkeeping at the end runs.
		boolean specMode = inputService.isCandidateStateValid(candidateState);
		if (!specMode) { 
			switch (candidateState) {
				default:
					{ 
						// State 0 counts as idle. It hides the container background by setting
						// alpha 0 and puts the candidate background on the top candidate layout.
						boolean sameAsIdleState = (candidateState == 0);
						if (sameAsIdleState) {
							Drawable bg = getBackground();
							if (bg != null) {
								bg.setAlpha(0);
							}
							topCandidateLayout.setBackgroundDrawable(null);
							topCandidateLayout.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(candidateBackground));
							inputService.setCandidateInputView(inputService.getCandidateInputView());
							inputService.getCandidateInputView().setPadding(LatinIME.getCandidatePaddingLeft(), 0, LatinIME.getCandidatePaddingRight(), 0);
						} else {
							Drawable dd;
							
							if (suggestionsShownInPage) { 
								// newDrawable().mutate() gives a private copy, so the color filter
								// and setAlpha below do not change the shared theme drawable.
								dd = KeyboardTheme.candidateBackgroundWithSuggestions.getConstantState().newDrawable().mutate(); 
							} else {
								dd = KeyboardTheme.candidateBackgroundDrawable.getConstantState().newDrawable().mutate(); 
							} 
							UiUtils.applyColorFilterToDrawable(dd);
							dd.setAlpha(backgroundAlpha);
							topCandidateLayout.setPadding(padding.left, padding.top, padding.right, padding.bottom);
							topCandidateLayout.setBackgroundDrawable(dd);
						}
						
						if (leftParent != null) {
							leftParent.setVisibility(GONE);
						}
						
						if (rightParent != null) {
							if (!specMode) {
								boolean b = showright;
								// States other than 1 and 3 keep showright and reset the plain
								// scroll arrow. In states 1 and 3 a ready engine hides the arrow,
								// and state 3 otherwise always shows it. State 1 hides it in
								// symbol, emoji or GIF mode; otherwise it shows when suggestions
								// fill a page, scrolling is possible or the range exceeds the
								// width.
								if (candidateState != 1 && candidateState != 3) {
									((ImageView) rightButton).setImageResource(R.drawable.ic_suggest_strip_scroll_right_arrow);
								} else if (isReady) {
									b = false;
								} else if (candidateState == 3) {
									b = true;
								} else if (candidateState == 3 && inputService.isComposingActive()) {
									b = true;
								} else {
									b = inputService.isSymbolMode() ? false : 
										inputService.isEmojiMode() ? false :
										inputService.isGifMode() ? false :
											suggestionsShownInPage || showright || mrange > width;
									
								}
								rightParent.setVisibility(b ? VISIBLE : GONE);
								if (b) {
									// The icon is chosen by case. Paged suggestions use
									// expandArrowIcons[0] if expandable, else [2]. State 3 uses
									// the special arrow. Otherwise a mutated copy of the expand
									// arrow is used, or collapseArrowIcons[2].
									boolean canExpand = candidateView.canShowFloatingSuggestion();
									if (suggestionsShownInPage) {
										Drawable dd = UiUtils.applyColorFilterToDrawable(KeyboardTheme.expandArrowIcons[canExpand ? 0 : 2]);
										((ImageView) rightButton).setImageDrawable(dd);
									} else {
										Drawable dd = null;
										if (candidateState == 3){
											dd = KeyboardTheme.specialArrowIcon;
										} else {
											dd = canExpand ?
											KeyboardTheme.expandArrowDrawable.getConstantState().newDrawable().mutate() :
											KeyboardTheme.collapseArrowIcons[2];
										}
										UiUtils.applyColorFilterToDrawable(dd);
										((ImageView) rightButton).setImageDrawable(dd);
									}
								}
								rightParent.setBackgroundDrawable(null);
								rightParent.setPadding(0, 0, 0, 0);
								rightParent.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(toolBackground));
							} else {
								rightParent.setVisibility(View.GONE); 
							}
						}
						// Idle state shows the function and cancel buttons and hides the candidate
						// view; every other state does the reverse.
						functionButton.setVisibility(sameAsIdleState ? VISIBLE : GONE);
						cancelButton.setVisibility(sameAsIdleState? View.VISIBLE : View.GONE);
						candidateView.setVisibility(sameAsIdleState? View.GONE : View.VISIBLE);
						
						if (sameAsIdleState) {
							if (functionButton != null) { 
								Drawable dd = KeyboardTheme.leftButtonIcon;
								UiUtils.applyColorFilterToDrawable(dd);
								if (dd.isStateful()) {
									UiUtils.applyColorFilterToDrawable(dd.getCurrent());
								}
								functionButton.setImageDrawable(dd);
								// The "new" badge follows a stored flag, which onTouch clears when
								// the function button is released.
								if (AppSettings.getBoolean("setting_entry_new_flag", false)) {
									functionButton.setBadgeVisible(true);
								} else {
									functionButton.setBadgeVisible(false);
								}
								functionButton.invalidate();
							}
							
							// The list is built only while empty, so later order changes need
							// refresh or refreshTopList to take effect.
							if (topList.size() == 0) {
								topList = getTopList();
								secondLevelMenu.setList(topList);
							}
							
							if (cancelButton != null) { 
								Drawable dd = KeyboardTheme.cancelButtonIcon;
								UiUtils.applyColorFilterToDrawable(dd);
								((ImageButton) cancelButton).setImageDrawable(dd);
							}
						}
						
						secondLevelMenu.setVisibility(sameAsIdleState ? View.VISIBLE : View.GONE);
					}
					break;
			}
		}
		
		// candidatePopupShowing is recomputed on every non-deferred layout. While it is true,
		// onTouch swallows every event and handleBackKey reports the key as consumed.
		if (keyState) {
			candidatePopupShowing = inputService
					.isCandidateStateValid(inputService.getInputCandidateState());
			if (candidatePopupShowing) {
				// A valid synced state hides the candidates; otherwise the input service updates
				// its candidate state.
				inputService.setCandidateVisibleMode(false, 0);
			} else {
				inputService.updateCandidateState();
			}
		} else {
			candidatePopupShowing = false; 
		}
	}
	
	
	
	/**
	 * 初始化顶部抽屉内按钮的响应事件 使用{@link #toolButtons}进行管理 
	 */
	private void initToolButtons() {	
	 	// Keys are item numbers 0 through 18, with 17 added out of order. getSortTopList depends
	 	// on this key set, because it appends the button under key size() - 1 = 18.
	 	toolButtons.clear();
    	View.OnClickListener clickListener = new KeyboardSwitchHintClickListener(this ) ;
		toolButtons.put(0, KeyButton.createWithLongClick(0, clickListener, new MenuLongClickListener(this)));
		clickListener = new ViewActionClickListener(this);
		toolButtons.put(1, KeyButton.createWithLongClick(1, clickListener, new SecondaryLongClickListener(this)));
		clickListener = new EmojiClickListener(this); 
		toolButtons.put(2, KeyButton.createWithLongClick(2, clickListener, new EmojiLongClickListener(this)));
		clickListener = new CloudBackupClickListener(this); 
		toolButtons.put(3, KeyButton.createWithLongClick(3, clickListener, new TopContainerMenuLongClickListener(this)));
		clickListener = new TopContainerClickListener(this); 
		toolButtons.put(4, KeyButton.createWithLongClick(4, clickListener, createLongClickListener(4)));
		clickListener = new SearchButtonClickListener(this);
		toolButtons.put(17, KeyButton.createWithLongClick(17, clickListener, createLongClickListener(17)));
		// The shared ThemeManager instance gets this container's scene callback and is also passed
		// to the panel listeners for keys 8, 12, 13 and 14.
		final ThemeManager sd = ThemeManager.getInstance();
		sd.setSceneConfirmCallback(new TopContainerCallbackListener(this));
		clickListener = new PrivateWordEntryClickListener(this); 
		toolButtons.put(5, KeyButton.createWithLongClick(5, clickListener, createLongClickListener(5)));
		clickListener = new TopContainerViewClickListener(this); 
		toolButtons.put(6, KeyButton.createWithLongClick(6, clickListener, new ToolTipLongClickListener(this)));
		clickListener = new MusicButtonClickListener(this); 
		toolButtons.put(7, KeyButton.createWithLongClick(7, clickListener, createLongClickListener(7)));
		clickListener = new PanelClickListener( this, sd); 
		toolButtons.put(8, KeyButton.createWithLongClick(8, clickListener, createLongClickListener(8)));
		clickListener = new GeekActivityClickListener(this);
		toolButtons.put(9, KeyButton.createWithLongClick(9, clickListener, createLongClickListener(9)));
		clickListener = new TraditionalChineseClickListener(this);
		toolButtons.put(10, KeyButton.createWithLongClick(10, clickListener, createLongClickListener(10)));
		clickListener = new SettingsClickListener(this);
		toolButtons.put(11, KeyButton.createWithLongClick(11, clickListener, createLongClickListener(11)));
		
		clickListener = new PanelToggleClickListener(this, sd);
		toolButtons.put(12, KeyButton.createWithLongClick(12, clickListener, createLongClickListener(12)));
		clickListener = new PanelFlipClickListener(this, sd);
		toolButtons.put(13, KeyButton.createWithLongClick(13, clickListener, createLongClickListener(13)));	
		clickListener = new PanelModeClickListener(this, sd); 
		toolButtons.put(14, KeyButton.createWithLongClick(14, clickListener, createLongClickListener(14)));
		clickListener = new KeyboardChangeClickListener(this); 
		
		toolButtons.put(15, KeyButton.createWithLongClick(15, clickListener, createLongClickListener(15)));
		clickListener = new NewFlagClickListener(this); 
		toolButtons.put(16, KeyButton.createWithLongClick(16, clickListener, createLongClickListener(16)));
		clickListener = new SecondaryActionClickListener(this); 
		toolButtons.put(18, KeyButton.createWithLongClick(18, clickListener, createLongClickListener(18)));
	}
	
	/**
	 * 构建某项按钮长按对应的监听器
	 * @param itemId
	 * @return
	 */
	private OnLongClickListener createLongClickListener(int itemId) {
		// Binds the long-press handler to the item number, so each tool reports its own index.
		return new IndexedLongClickListener(this, itemId); 
	}
	
	/**
	 * 获取抽屉中可见的button列表
	 * @return
	 */
	private List<KeyButton> getTopList() { 
		return getSortTopList();
	}
	
	/**
	 * 按排序获取抽屉中可见的button列表，末尾追加最后一个按钮
	 * @return
	 */
	private List<KeyButton> getSortTopList() { 
		// Items are looked up by key i from 0 to size() - 1, so the stored keys set the display
		// order. Each item's index selects the toolButtons key.
		SparseArray<ToolListSortStore.ToolListItem> items = ToolListSortStore.getInstance().loadToolList();
		List<KeyButton> list = new ArrayList<KeyButton>();
		for (int i = 0; i < items.size(); i++) {
			ToolListSortStore.ToolListItem item = items.get(i);
			if (item.getAddStatus()) {
				KeyButton button = toolButtons.get(item.getItemIndex());
				// Icons are reloaded every time the list is built, so theme changes show up on
				// rebuild.
				button.loadIcon();
				list.add(button);
			}
		}
		// After the sorted items, the button under key 18 is always appended as the last entry,
		// whether or not the store includes it.
		KeyButton button = toolButtons.get(toolButtons.size() - 1);
		button.loadIcon();
		list.add(button);
		return list;
	}
	
	public static int[] getToolListSortSeq() {
		// Returns BaseItem's static array itself, so callers that change it change the shared
		// order.
		return BaseItem.toolListSortSeq;
	}

	public void refreshTopList() {
		// Rebuilds from the store and pushes the new list into the menu, if the menu exists.
		this.topList = this.getTopList();
		if (null != secondLevelMenu) {
			secondLevelMenu.setList(this.topList);
			secondLevelMenu.refreshView();
			secondLevelMenu.invalidate();
		}
		
	}
 
	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Non-null backgrounds get the theme color filter before being set; null clears the
		// background unchanged.
		if (d != null) {
			UiUtils.applyColorFilterToDrawable(d);
		}
		super.setBackgroundDrawable(d);
	}
	
	/**
	 * 处理返回按键，空闲状态下有浮层时关闭浮层
	 * @return
	 */
	public boolean handleBackKey() {  
		// A return value of true means the key was consumed. It returns true whenever the region
		// is disabled, a candidate popup is active, the state is not idle, a floating view is
		// shown or a top animation is running. Otherwise it returns true only if it closed the
		// popup.
		boolean consumeLater = true;
		if (!wholeRegionDisabled && !candidatePopupShowing && isCandidateStateIdle() && !inputService.isFloatingShown() && !AppSettings.isTopAnimationAction()) {
			PopupHelper.dismissAll();
			if (popup != null && popup.isShowing()) { 
				popup.dismiss();
				functionButton.setSelected(false);
				secondLevelMenu.setSelectIndex(null);
			} else {
				consumeLater = false;
			}
		}
				
		return consumeLater;
	}
	
	/**
	 * 清除之前的选中项。{@link #setSelectedView(View, boolean)}
	 * @param v
	 * @return
	 */
	public boolean selectView(View v) {
		return selectViewOrDismiss(v, false);
	}
	
	/**
	 * 输入被锁定时返回true，否则设置选中项并返回false
	 * @param v
	 * @param forceSelection true表明将v设为选中项
	 */
	public boolean selectViewOrDismiss(View v, boolean forceSelection) {
		// A locked input returns true and leaves the selection untouched.
		if (inputService.isInputLocked(false)) {
			return true;
		}
		setSelectedView(v, forceSelection);
		return false;
	}
	
	/**
	 * 只用来清除“当前”已选项
	 * @param v
	 */
	public void clearSelection(View v) {
		setSelectedView(v, false);
	}
	
	/**
	 * 隐藏键盘面板，清除功能按钮选中状态，并按需设置二级菜单的选中项。
	 * @param v
	 * @param forceSelection
	 */
	public void setSelectedView(View v, boolean forceSelection) {
		// Hides keyboard panels and deselects the function button. The menu selection is set to v
		// only when forced; otherwise it is cleared. The layout is then refreshed.
		inputService.hideKeyboardPanels();
		functionButton.setSelected(false);
		secondLevelMenu.setSelectIndex(forceSelection ? v : null);
		requestLayout();
	}
	
	public void updateRightButtonWidth() {
		// The spacer width is capped at the maximum, and a value of zero or less keeps the current
		// width. Example with max 129: spacer 150 gives 129, and spacer 100 gives 100. The saved
		// offset is then 129 - 100 = 29, so init restores 100.
		int spacerWidth = KeyboardSwitcher.getSpacerWidth();
		int newWidth = rightButtonRegionWidth;
		if (spacerWidth > maxRightButtonRegionWidth) {
			newWidth = maxRightButtonRegionWidth;
		} else if (spacerWidth > 0) {
			newWidth = spacerWidth;
		}
		
		if (rightButtonRegionWidth != newWidth) {
			rightButtonRegionWidth = newWidth;
			String offsetKey = LatinIME.isPortraitMode() ? "candidateview_right_button_region_width" : "landscape_candidateview_right_button_region_width";
			int offsetValue = maxRightButtonRegionWidth - rightButtonRegionWidth;
			AppSettings.putOffsetValue(offsetKey, offsetValue);
			if (rightButton != null) {
				rightButton.setLayoutParams(new LinearLayout.LayoutParams(rightButtonRegionWidth, LayoutParams.MATCH_PARENT, 0.0f));
			}
		}
	}

	public int getRightButtonRegionWidth() {
		return rightButtonRegionWidth;
	}

	public void setWholeRegionDisable(boolean disable) {
		// While set, onTouch consumes every event and handleBackKey always reports the key
		// consumed.
		wholeRegionDisabled = disable;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true here swallows the event, so the touched view's own click and long-click
		// handling never runs.
		if (wholeRegionDisabled || candidatePopupShowing || (inputService != null && inputService.isKeyboardBusy())) {
			return true;
		}
		
		int candidateState = candidateView.getCandidateState();
		// 状态1和3下，候选展开时或不能显示浮动候选时左右键不响应
		final boolean isNeedConvert = candidateState == 1  
				|| candidateState == 3;
		if (isNeedConvert && ((!candidateView.canShowFloatingSuggestion() && (v == rightButton || v == leftButton)) 
				|| candidateView.isCandidateExpanded())) {
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each down event starts a new gesture, so the consumed flag from an earlier gesture
			// cannot leak into this one.
			touchConsumed = false;
			PopupHelper.dismissAll();
			if (!isSecondLevelMenuIdle()) {
				return true;
			}

			inputService.prepareTouch();
			
			// A down event that closes the popup is marked consumed. The matching up event then
			// returns early instead of opening the function popup again.
			if (popup != null && popup.isShowing()) {
				dismissPopup(false);
				touchConsumed = true;
				return true;
			}
			
			// Only the function button ends up selected; a touch on any other view deselects it.
			boolean check = v == functionButton;
			
			functionButton.setSelected(check);
			
			switch (v.getId()) {
			case R.id.candidate_right: {
				if (!inputService.isInputLocked(false)) {
					// The pressed background set here is cleared to transparent on the up event.
					Drawable dd = UiUtils.applyColorFilterToDrawable(KeyboardTheme.rightButtonPressedIcon); 
					rightButton.setBackgroundDrawable(dd); 
					
					// State 3 toggles candidate mode. State 1 confirms more candidates if
					// suggestions fill a page, or schedules more otherwise. State 2 resets
					// suggestions, and any other state shows the candidates.
					if (candidateView.getCandidateState() == 3) {
						inputService.toggleCandidateMode();
					} else if (candidateView.getCandidateState() == 1 
							|| candidateView.getCandidateState() == 3) {
						if (candidateView.getSuggestionsShownInPage()) {
							candidateView.confirmMoreCandidates();
						} else {
							candidateView.scheduleMoreCandidates();
						}
					} else if (candidateView.getCandidateState() == 2) {
						candidateView.resetSuggestions();
					} else {
						candidateView.showCandidates();
					}
				}
				
				break;
			}
			case R.id.candidate_left: {
				inputService.showPreviousCandidates(false, false);
				break;
			}
			case R.id.keyboard_cancel:
				// The cancel button's last case needs no break. The down event deletes only when
				// nothing is composing, while the up event commits only when something is.
				if (!inputService.isComposingInProgress()) {
					candidateView.sendDeleteKey();
					AppUpdater au = AppUpdater.getInstance(ChocolateIME.appContext);
					if (au.shouldRemindToday()) {
						au.showAvailableUpdate(300L);
					}
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (touchConsumed) {
				touchConsumed = false;
				return false;
			}
			boolean relayout = true;
			// Up-event actions run only in idle state; in other states only the arrow background
			// and relayout logic below apply.
			if (isCandidateStateIdle()) {
				switch (v.getId()) {
					case R.id.button_function1: {
						if (!isSecondLevelMenuIdle()) {
							return true;
						}

						final boolean locked = inputService != null && inputService.isInputLocked(false);
						// A locked input deselects the button and skips the relayout at the end.
						if (locked) {
							functionButton.setSelected(false);
							relayout = false;
						} else {
							// 清除设置入口的“新”标志
							AppSettings.putBoolean("setting_entry_new_flag", false);
							if (!inputService.isFloatingShown()) {
								showKeyboardPopup(v);
							}
						}
						break;
					}
					case R.id.keyboard_cancel:
						if (inputService != null && inputService.isComposingInProgress()) {
							candidateView.commitComposing();
						}
						break;

					default:
						break;
				}
				
			}
			
			// Arrow touches only reset the pressed background, while other views refresh the
			// layout unless relayout was turned off.
			if (v == rightButton || v == leftButton) {
				rightButton.setBackgroundResource(android.R.color.transparent); 
			} else if (relayout) {
				requestLayout();
			}
		}

		// Returning false lets the view keep handling the event, which the function button's
		// long-click listener needs.
		return false;
	}

	public void refresh() { 
		if (topList != null) {
			// Clearing the list first ensures it is rebuilt with reloaded icons.
			topList.clear();
		}
		secondLevelMenu.updateDrawables();
		topList = getTopList();
		secondLevelMenu.setList(topList);
		secondLevelMenu.refreshView();
		Drawable dd = KeyboardTheme.leftButtonIcon;
		UiUtils.applyColorFilterToDrawable(dd);
		leftButton.setImageDrawable(dd); 
		if (null != candidateLayout) {
			candidateLayout.applyTheme();
		}
		Drawable dw = KeyboardTheme.candidateBackgroundDrawable;
		dw = UiUtils.applyColorFilterToDrawable(dw);
		dw.setAlpha(backgroundAlpha);
		// Refreshes the padding rect that requestLayout applies in non-idle states.
		dw.getPadding(padding);
		candidateBackground = dw;
		 
		dw = KeyboardTheme.topBackgroundDrawable;
		dw = UiUtils.applyColorFilterToDrawable(dw);
		dw.setAlpha(backgroundAlpha);
		topBackground = dw;
		
		// A mutated copy keeps the alpha and filter off the shared theme drawable.
		dd = KeyboardTheme.toolBackgroundDrawable.getConstantState().newDrawable().mutate();
		UiUtils.applyColorFilterToDrawable(dd);
		dd.setAlpha(backgroundAlpha);
		toolBackground = dd;
	}
	
	private void showKeyboardPopup(View v) {
		// The popup takes the full screen width and the candidate layout height, and it is placed
		// just below this container.
		inputService.setPopupVisible(true, false);
		int w = inputService.getScreenWidth();
		int h = inputService.getCandidateLayoutView().getHeight();
		popup = new CommonSettingPopup(getContext(), inputService, w, h);
		popup.refresh();
		popup.setOutsideTouchable(false);
 		popup.setBackgroundDrawable(new BitmapDrawable());
 		int[] xy = new int[2];
		getLocationInWindow(xy);
 		// The y position is this view's top in the window plus its height, which puts the popup
 		// directly below the strip.
 		popup.showAtLocation(v, Gravity.NO_GRAVITY, LatinIME.getPopupOffsetX(), xy[1] + getHeight());
	}

	public void showCandidatePopup(View v) {
		inputService.setPopupVisible(true, false);
		// && binds tighter than ||, so the flag is cleared when an existing popup's height differs
		// from the candidate layout, or when the flag is already set.
		if (popup != null && popup.getHeight() != inputService.getCandidateLayoutView().getHeight() || AppSettings.isCreateNewInputSwitcherPic()) {
			AppSettings.setCreateNewInputSwitcherPic(false);
		}
		int w = inputService.getScreenWidth();
		int h = inputService.getCandidateLayoutView().getHeight();

		popup = new InputTypePopWindow(getContext(), inputService, w, h);
 		popup.refresh();
 		popup.onInputModeChanged(true);
 		popup.setOutsideTouchable(false);
 		popup.setBackgroundDrawable(new BitmapDrawable());
 		popup.onDataChanged();
 		
 		int[] xy = new int[2];
		getLocationInWindow(xy);
 		popup.showAtLocation(v, Gravity.NO_GRAVITY, LatinIME.getPopupOffsetX(), xy[1] + getHeight());
	}

	/**
	 * 条件允许时弹出浮窗，v为null时以自身为锚点
	 * @param v
	 */
	public void tryShowPopup(View v) {
		if (canShowPopup(v, false)) {
			// A null anchor falls back to this container.
			if (v == null) {
				v = this;
			}
			showSymbolPopup(v);
		}
	}

	final boolean canShowPopup(View v, boolean bar) { 
		// When bar is true, the activity, theme-trial and lock checks are skipped. When v is this
		// container, the result depends only on the lock. For any other view, it requires
		// handleBackKey to consume nothing and a successful select, which forces selection unless
		// bar is set.
		if (bar || !SymbolEditActivity.isResumed4() && !ThemeBaseActivity.isTryingTheme() && !inputService.isInputLocked(true)) { 
			if (v == null) {
				v = this;
			} 
			if (v == this) {
				if (!inputService.isInputLocked(false)) {
					return true;
				}
			} else {
				return !handleBackKey() && !selectViewOrDismiss(v, !bar);
			}
			
		}
		return false;
	}
	
	private void showSymbolPopup(View v) {
		inputService.setPopupVisible(true, false);
		int w = inputService.getScreenWidth();
		int h = inputService.getCandidateLayoutView().getHeight();
		popup = new ThemeSelectionPopup(getContext(), inputService, w, h);
		popup.refresh();
		popup.onInputModeChanged(true);
		popup.setOutsideTouchable(false);
 		popup.setBackgroundDrawable(new BitmapDrawable());
 		popup.onDataChanged();
 		int[] xy = new int[2];
		getLocationInWindow(xy);
		popup.showAtLocation(v, Gravity.NO_GRAVITY,LatinIME.getPopupOffsetX(), xy[1] + getHeight());
		// The listener is added to the content view's layout, so it runs on each global layout of
		// the shown popup.
		popup.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ContentLayoutListener(this));
	}
	
	/**
	 * refreshThemePopup refreshes this popup's data only while it is the current popup and is
	 * showing.
	 */
	final void showThemePopup(View v) {
		inputService.setPopupVisible(true, false);
		int w = inputService.getScreenWidth();
		int h = inputService.getCandidateLayoutView().getHeight();
		popup = new EditTextPopup(getContext(), inputService, w, h);
		popup.refresh();
		popup.setOutsideTouchable(false);
 		popup.setBackgroundDrawable(new BitmapDrawable());
 		int[] xy = new int[2];
		getLocationInWindow(xy);		
		popup.showAtLocation(v, Gravity.NO_GRAVITY, LatinIME.getPopupOffsetX(), xy[1] + getHeight());
	}

	final void showPopupAlignedLeft(View v) {
 		int w = inputService.getScreenWidth();
 		int h = inputService.getCandidateLayoutView().getHeight();
		popup = new VoiceModePopup(getContext(), inputService, w, h);
 		popup.refresh();
 		popup.onInputModeChanged(true);
 		popup.setOutsideTouchable(false);
 		popup.setBackgroundDrawable(new BitmapDrawable());
 		int[] xy = new int[2];
		getLocationInWindow(xy);
		// Unlike the other show methods, x is the container's window x plus the left candidate
		// padding.
		popup.showAtLocation(v, Gravity.NO_GRAVITY, xy[0] + LatinIME.getCandidatePaddingLeft(), xy[1] + getHeight());
	}

	/**
	 * 在顶部区域位置弹出覆盖键盘与候选区的浮窗。
     * @param v
	 */
	final void showPopupAtBottom(View v) {
		// Its height covers the keyboard plus the candidate layout, and y is this container's top
		// rather than its bottom.
		popup = new EmojiPopupWindow(getContext(), inputService, inputService.getScreenWidth(),
				inputService.getKeyboardView().getHeight() + inputService.getCandidateLayoutView().getHeight());
		popup.refresh();
		popup.onInputModeChanged(true);
		popup.setOutsideTouchable(false);
		popup.setBackgroundDrawable(new BitmapDrawable());
		int[] xy = new int[2];
		getLocationInWindow(xy);
		popup.showAtLocation(v, Gravity.NO_GRAVITY, xy[0] + LatinIME.getCandidatePaddingLeft(), xy[1]);
	}

    public void showWordListPopup(String foreWord, List<String> list) {
        // Always anchored to this container, whatever view triggered it.
        popup = new GifPopupWindow(getContext(), foreWord, inputService, list, inputService.getScreenWidth(), inputService.getCandidateLayoutView().getHeight());
        popup.refresh();
        popup.onInputModeChanged(true);
        popup.setOutsideTouchable(false); 
        ((GifPopupWindow) popup).setupListeners();
        popup.setBackgroundDrawable(new BitmapDrawable());
        int[] xy = new int[2];
        getLocationInWindow(xy);
        popup.showAtLocation(this, Gravity.NO_GRAVITY, xy[0] + LatinIME.getCandidatePaddingLeft(), xy[1] + getHeight());
    }


    public void dismissWordListPopup(){
        if (isWordListPopupShowing())
        {
            // Exceptions from dismiss are caught and printed, so closing it never throws to the
            // caller.
            try {
                popup.dismiss();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean isWordListPopupShowing()
    {
        if (popup != null && (popup instanceof  GifPopupWindow)
                && popup.isShowing()
                )
        {
            return true;
        }else {
            return false;
        }
    }
 
	public void refreshPopup() {
		if (popup != null) {
			popup.onDataChanged();
		}
	}
	
	public void refreshLayout() {
		if(isPopupShowing()){
			refreshPopup();
		}
		requestLayout(); 
	}
	
	public void dismissPopup(boolean animated) { 
		// With animated set, it only calls setAnimated(true) and does not call dismiss() itself.
		if (popup != null && popup.isShowing()) {
			if (animated) {
				popup.setAnimated(true);
			} else {
				popup.dismiss();
			}
		}
	}
	
	public boolean isPopupShowing() {
		return popup != null && popup.isShowing();
	}
	
	public void reset() {
		if (secondLevelMenu != null) {
			secondLevelMenu.populateItems();
			secondLevelMenu.refreshView();
			secondLevelMenu.invalidate();
		}
		if (popup != null && popup.isShowing()) {
			popup.refresh();
		}
		// Requires init to have run, because candidateLayout and candidateView are used without
		// null checks.
		candidateLayout.reset();
		candidateView.reloadDrawables(); 
		requestLayout();
	}

	public void refreshThemePopup() {
		if (popup instanceof EditTextPopup && popup.isShowing()) {
			popup.onDataChanged();
		}
	}

	public int getCandidateViewWidth() {
		return candidateView.getWidth();
	}

	public void setBackgroundAlpha(int i) {
		if (i < 0) {
			i = KeyboardTheme.keyAlpha;
		}
		// Example: 80 percent gives 80 * 255 / 100 = 204. The candidate layout still receives the
		// unscaled percentage i.
		int alpha = i * 255 / 100;
		backgroundAlpha = alpha;
		// Backgrounds are created lazily on the first call and then reused; refresh replaces them.
		if (candidateBackground == null) {
			candidateBackground = KeyboardTheme.candidateBackgroundDrawable;
			UiUtils.applyColorFilterToDrawable(candidateBackground);
		}
		candidateBackground.setAlpha(alpha);
		if (topBackground == null) {
			topBackground = UiUtils.applyColorFilterToDrawable(KeyboardTheme.topBackgroundDrawable);
		}
		topBackground.setAlpha(alpha);
		if (toolBackground == null) {
			toolBackground = KeyboardTheme.toolBackgroundDrawable.getConstantState().newDrawable().mutate();
			UiUtils.applyColorFilterToDrawable(toolBackground);
		}
		toolBackground.setAlpha(alpha); 
		if (candidateLayout != null) {
			candidateLayout.setBackgroundAlpha(i);
		}
	}
	
	public void updateSecondLevelMenuWidth() {
		if (secondLevelMenu != null) {
			// Example: a 1080 px screen gives a menu width of 720 px.
			int w = inputService.getScreenWidth() * 2 / 3;
			secondLevelMenu.setLayoutWidth(w);
			secondLevelMenu.populateItems(); 
		}
	}
	
	public void scheduleMenuShow() {
		if (secondLevelMenu != null) {
			// Posts the menu's hideRunnable on the shared handler after a 300 ms delay.
			ChocolateIME.handler.postDelayed(secondLevelMenu.hideRunnable, 300L);
		}
	}
	
	public void setIsSecondLevelMenuAnimationEnd(boolean state) {
		if (secondLevelMenu != null) {
			secondLevelMenu.setIsAnimationEnd(state);
		}
	}
	
	public void collapseSecondLevelMenu() {
		if (secondLevelMenu != null) {
			secondLevelMenu.finishAnimation();
		}
	}
	
	public boolean isSecondLevelMenuIdle() {
		// A missing menu counts as idle, so touches are allowed.
		return secondLevelMenu != null ? secondLevelMenu.isTouchAllowed() : true;
	}
	
	public void toggleSecondLevelMenu() {
		if (secondLevelMenu != null) {
			secondLevelMenu.resetPosition();
		}
	}
	
    /**
     * 在目标按钮下方显示该工具标题的气泡
     * @param targetView tool view
     * @param itemId
     */
    void showToolTip(View targetView, int itemId) {
    	// No tooltip is shown when handwriting is not allowed, during top animation, or with a
    	// null target.
    	boolean skip = !inputService.isHandwritingAllowed() || AppSettings.isTopAnimationAction() || targetView == null;
    	if (skip) {
    		return;
    	}
    	int loc[] = new int[2];
    	targetView.getLocationOnScreen(loc);
    	int w = targetView.getWidth();
    	String title = "";
    	// Item numbers below the length of titleResIds use their own title. A number equal to the
    	// length uses the sort title, and larger numbers show an empty title.
    	if (itemId < BaseItem.titleResIds.length) {
            title = getResources().getString(BaseItem.titleResIds[itemId]);
    	} else if (itemId == BaseItem.titleResIds.length) {
    		title = getResources().getString(R.string.title_tool_sort); 
    	}
    	// The bubble is centred horizontally on the target and placed 4 dp below the target's top
    	// edge on screen.
    	UiUtils.showHintBubbleWithStyle(title, 
    			w / 2 + loc[0], 
    			loc[1] + UiUtils.dpToPixels(4.0f), 
    			true, -1, true);
    }
}
