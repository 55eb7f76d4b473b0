/*
 * Shows a horizontally scrolling row of icon buttons built from a KeyButton list. setList stores
 * the list, and populateItems rebuilds one MenuItemView per entry inside a LinearLayout container,
 * wiring in the entry's listeners, icon and themed background. Each cell measures itself to
 * layoutWidth divided by the portrait or landscape column count. A slide of the container is
 * driven by the top-animation flags in AppSettings: checkWidthAndAnimate and isTouchAllowed start
 * either the rightward slide or the restore, and touches are swallowed while isAnimationEnd is
 * false.
 */
package com.brinotro.chocolateime.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.KeyButton;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.List;

public class SecondLevelMenu extends HorizontalScrollView{

	/**
	 * Holds the most recently started slide so cancelAnimation can detach its listener and stop
	 * it.
	 */
	TranslateAnimation slideAnimation;
	private List<KeyButton> items;
	private LatinIME imeService;
	
	private static final int DEFAULT_PORTRAIT_COLUMNS = 4;
	private static final int DEFAULT_LANDSCAPE_COLUMNS = 6;
	private static final int ICON_SIZE = UiUtils.dpToPixels(40.0F);
	/**
	 * Static, so every menu instance shares it. It is set when the entry with type 0 and code 17
	 * is added, and it is cleared when its own container is rebuilt or released.
	 */
	private static MenuItemView searchButton;
	private static Drawable newFlagDrawable;
	
	private int portraitColumns = DEFAULT_PORTRAIT_COLUMNS;
	private int landscapeColumns = DEFAULT_LANDSCAPE_COLUMNS;
	/**
	 * Both touch handlers consume events while this is false; after construction only
	 * setIsAnimationEnd and finishAnimation change it.
	 */
	boolean isAnimationEnd=true;
	private int selectedIndex=-1;//选中的哪项
	private View selectedView=null;
	LinearLayout container;
	private int itemWidth=0;//二级菜单项的宽度，用于控制排序提示框的显示位置
	
	/**
	 * Zero means not yet known. onDraw and MenuItemView.onMeasure fill it in, and setLayoutWidth
	 * can set it directly.
	 */
	int layoutWidth;
	/**
	 * Records that a touch arrived during an animation or a pending top animation;
	 * animateScrollRestore runs the restore only when this is true.
	 */
	boolean touchBlocked=false;
	/**
	 * These are prototypes: each cell receives its own mutated copy, so state changes on one cell
	 * do not show on the others.
	 */
	private Drawable normalBackground;
	private Drawable selectedBackground;

	@TargetApi(9)
	public SecondLevelMenu(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setFillViewport(true);
		
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(container, layoutParams);
		if (UiUtils.getSdkVersion() >= 9) {
			// Value 2 is View.OVER_SCROLL_NEVER, so the strip shows no overscroll effect; the
			// method exists only from API 9, hence the check.
			setOverScrollMode(2);
		}
		normalBackground = KeyboardTheme.secondMenuItemBackground;
		selectedBackground = KeyboardTheme.secondMenuSpecialItemBackground;
		layoutWidth = 0;
		isAnimationEnd = true;
		touchBlocked = false;
		// The drawable is static and is reloaded by every constructor call.
		newFlagDrawable = getContext().getResources().getDrawable(R.drawable.new_flag);
	}
	
	public SecondLevelMenu(Context context) {
		this(context, null);
	}

	public void setService(LatinIME service) {
		this.imeService = service;
	}

	public void setColumnCounts(int portraitColumnCount, int landscapeColumnCount) {
		portraitColumns = portraitColumnCount;
		landscapeColumns = landscapeColumnCount;
	}
	
	private int childWidth;
	/**
	 * Runs on the shared ChocolateIME handler. Each draw removes it first, so it fires only if 300
	 * ms pass without another draw rescheduling it.
	 */
	public Runnable hideRunnable = new HideRunnable(this);
	@Override
	protected void onDraw(Canvas canvas) {
		ChocolateIME.handler.removeCallbacks(hideRunnable);
		// While the width is still unknown, the first draw records it and rebuilds the cells so
		// that they size against it.
		if(layoutWidth == 0){
			layoutWidth = getWidth(); 
			populateItems();
		}else if(AppSettings.isTopAnimationAction()){
			// While a left or right top animation is pending and the input view is hidden,
			// hideRunnable is rescheduled; repeated draws keep pushing it back.
			if((AppSettings.isTopAnimationToRight()||AppSettings.isTopAnimationToLeft())&&!imeService.isInputViewVisible(true)){
				ChocolateIME.handler.removeCallbacks(hideRunnable);
				ChocolateIME.handler.postDelayed(hideRunnable, 300);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int childCount = container.getChildCount();
		// With two or more cells and a bounded width, childWidth becomes 40% of the width when
		// there are three or more cells and half otherwise. For example, 1000 px gives 400 for 5
		// cells and 500 for 2. In all other cases it is -1.
		if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			if(childCount>2){
				childWidth =  (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
			}else{
				childWidth = MeasureSpec.getSize(widthMeasureSpec)/2;
			}
			
		} else {
			childWidth = -1;
		}
		
		 // 子视图比自身窄时，按自身宽度重新测量子视图
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            int measuredWidth = getMeasuredWidth();
            if (child.getMeasuredWidth() < measuredWidth) {
                FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) child.getLayoutParams();
                int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom(), lp.height);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        measuredWidth - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
                child.measure(widthMeasureSpec, childHeightMeasureSpec);
            }
        }
	}
	
	/**
	 * Existing cells keep their own copies, so only cells created by a later populateItems pick up
	 * the re-read, tinted backgrounds.
	 */
	public void updateDrawables() {
		this.normalBackground = KeyboardTheme.secondMenuItemBackground;
		UiUtils.applyColorFilterToDrawable(normalBackground);
		this.selectedBackground = KeyboardTheme.secondMenuSpecialItemBackground;
		UiUtils.applyColorFilterToDrawable(selectedBackground);
	}

	public void setList(List<KeyButton> menuItems) {
		// The old list object itself is emptied, not just the reference, so a caller still holding
		// it sees it cleared.
		if(items!=null){
			items.clear();
		}
		this.items = menuItems;
		populateItems();
	}
	
	public void clearItems(){
		if(items!=null&&items.size()>0){
			items.clear();
		}
	}

	/**
	 * Selects by view identity. selectedIndex is left unchanged, so it may no longer match
	 * getSelectedView.
	 */
	public void setSelectIndex(View v){
		int cnt = container.getChildCount();
		for(int i=0;i<cnt;i++){
			View child = container.getChildAt(i);
			child.setSelected((child==v));
		}
		selectedView=v;
	}

	/**
	 * Selects by position, and an out-of-range index deselects every child. selectedView is left
	 * unchanged.
	 */
	public void setSelectIndex(int idx){
		int cnt = container.getChildCount();
		for(int i=0;i<cnt;i++){
			View child = container.getChildAt(i);
			child.setSelected((i==idx));
		}
		selectedIndex=idx;
	}
	
	/**
	 * Selects cells whose item code matches, and always deselects any child that is not a
	 * MenuItemView. If nothing matches, selectedIndex becomes -1; if several cells match, all are
	 * selected and the position of the last one is kept.
	 */
	public void setSelectedItem(int itemId) {
		int selected = -1;
		int cnt = container.getChildCount();
		for(int i=0;i<cnt;i++){
			View child = container.getChildAt(i);
			if (child instanceof MenuItemView) {
				boolean s = ((MenuItemView)child).getItemId()==itemId;
				child.setSelected(s);
				if (s) {
					selected = i;
				}
			} else {
				child.setSelected(false);
			}
		}
		selectedIndex = selected;
	}
	
	public int getSelectedIndex(){
		return selectedIndex;
	}
	
	public View getSelectedView(){
		return selectedView;
	}

	public void setLayoutWidth(int aWidth){
		layoutWidth = aWidth;
	}

	private int getMyWidth(){
		return getWidth();
	}
	
	/**
	 * 带排序功能的二级菜单顶部提示框的显示
	 */
	public void showSortMoreToast(int MenuItemViewcenterX){
		int[] toolBarPosition = new int[2];
		getLocationOnScreen(toolBarPosition);
		// Centres a bubble of itemWidth on the given cell centre. For example, a view at screen x
		// 0, centre 150 and itemWidth 100 give a left edge of 100.
		int left = toolBarPosition[0] + MenuItemViewcenterX - (itemWidth / 2);
		// bottom works out to top + (height + iconHeight) / 2, which is the lower edge of an icon
		// centred vertically in this view.
		int offset = (this.getHeight() - KeyboardTheme.toolbarIcons[0][0].getIntrinsicHeight()) / 2;
		int bottom = toolBarPosition[1] + this.getHeight() - offset;
		UiUtils.showHintBubble(getResources().getString(R.string.tool_sort_more_toast),
				left, bottom, false, -1);
	}
	
	/**
	 * 载入二级菜单各项，构建二级菜单
	 */
	public void populateItems() {
		// The static reference is dropped only if its view is about to be removed from this
		// container; addMenuItem sets it again if the list still has the search entry.
		if (searchButton != null && searchButton.getParent() == container) {
			searchButton = null;
		}
		container.removeAllViews();
		// Requires setList to have supplied a non-null list first.
		int size = items.size();
		for (int i = 0; i < size; i++) {
			KeyButton item = items.get(i);
			item.loadIcon();
			addMenuItem(i, item);
		}
		requestLayout();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int previousWidth, int previousHeight) {
		super.onScrollChanged(l, t, previousWidth, previousHeight);
	}

	private void addMenuItem(int index, KeyButton item) {
		MenuItemView menuItemView = new MenuItemView(getContext());
		menuItemView.index = index;
		menuItemView.setFocusable(true);
		menuItemView.setBackgroundColor(0);
		if (item.getClickListener() != null) {
			menuItemView.setOnClickListener(item.getClickListener());
		}
		if (item.getLongClickListener() != null) {
			menuItemView.setOnLongClickListener(item.getLongClickListener());
		}
		menuItemView.setGroupId(item.getType());
		menuItemView.setItemId(item.getCode());
		menuItemView.setSoundEffectsEnabled(false);
		menuItemView.setImageDrawable(item.getIcon());
		if (item.isSpecial()) {
			// Each cell gets an independent background copy from the shared constant state.
			menuItemView.setBackgroundDrawable(selectedBackground.getConstantState().newDrawable().mutate());
		} else {
			menuItemView.setBackgroundDrawable(normalBackground.getConstantState().newDrawable().mutate());
		}
		// The entry with type 0 and code 17 becomes the static searchButton. It shows the new flag
		// until AppSettings reports that the search box has been used.
		if(item.getType()==0&&item.getCode()==17){
			searchButton = menuItemView;
			if(!AppSettings.isSearchboxUsed()){//未使用过时显示new标记
				searchButton.setFlagDrawable(newFlagDrawable);
			}
		}
		// Zero width with weight 1 splits the row evenly, but MenuItemView.onMeasure then forces
		// its own exact width.
		container.addView(menuItemView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1));
	}
	
	/**
	 * 控制按钮上的new标记显示
	 */
	public static void setSearchButtonNewFlag(boolean showAsNew){
		// Does nothing when no menu has added the search entry, or when it has been cleared.
		if(searchButton!=null){
			if(showAsNew){
				searchButton.setFlagDrawable(newFlagDrawable);
			}else{
				searchButton.setFlagDrawable(null);
			}
		}
	}
	
	public View getTextEditButtonView(){
		// Returns the first cell, or null when the container is empty.
		return container.getChildAt(0);
	}
	
	public void setButtonEnable(boolean enabled){
		int cnt = container.getChildCount();
		for(int i=0;i<cnt;i++){
			View child = container.getChildAt(i);
			child.setEnabled(enabled);
		}
	}
	
	public void release() {
		clearItems();
		if (searchButton != null && searchButton.getParent() == container) {
			searchButton = null;
		}
		// After this call, every method that touches container, such as populateItems,
		// setSelectIndex or cancelAnimation, would throw.
		container = null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		//在动画播放过程中阻止其他View的点击事件
		if(!isAnimationEnd){
			touchBlocked=true;
			return true;
		}
		// When idle, isTouchAllowed may start the pending slide and decides whether the scroll
		// view handles the event or the event is consumed.
		boolean result = isTouchAllowed();
		return result ? super.onTouchEvent(motionEvent) : true;
	}
	public void refreshView(){
		UiUtils.setAnchorView(this);
	}
	public void checkWidthAndAnimate() {
		if(container!=null){
			int width=getWidth();
			int containerWidth=container.getWidth();
			// Returns early before layout has given either view a width.
			if(width==0||containerWidth==0){
				return;
			}
			if(width==containerWidth){//已经完成就不再管了
				// The service is told, and all three AppSettings flags are cleared, so later
				// touches pass normally.
				imeService.onTopAnimationFinished();
				AppSettings.setTopAnimationAction(false);
				AppSettings.setTopAnimationToRight(false);
				AppSettings.setTopAnimationToLeft(false);
			}else{
				if (AppSettings.isTopAnimationToRight()) {// 动画右推
					animateOffset(width, containerWidth);
				} else if (AppSettings.isTopAnimationToLeft()) {// 恢复原状
					animateScrollRestore(width, containerWidth);
				}
			}
		}
	}
	/**
	 * 二级菜单完整展开动画右移
	 * @param width
	 * @param containerWidth
	 */
	private void animateOffset(int width,int containerWidth) {
		// Guarded by isAnimationEnd, so a call while a slide runs does not restart it.
		if (isAnimationEnd) {
			container.clearAnimation();
			// Positive when the view is wider than its content. For example, 1080 − 720 = 360 px
			// to the right.
			int translateWidth = width - containerWidth;
			slideAnimation = new TranslateAnimation(0, translateWidth, 0, 0);
			slideAnimation.setDuration(600);
			slideAnimation
					.setAnimationListener(new SlideAnimationListener(this, translateWidth, width, containerWidth));
			container.startAnimation(slideAnimation);
		}
	}
	/**
	 * 二级菜单恢复原状的动画，仅在触摸被阻止过时执行
	 * @param width
	 * @param containerWidth
	 */
	final void animateScrollRestore(int width,int containerWidth) {
		if (isAnimationEnd) {
			container.clearAnimation();
			if (touchBlocked) {
				// Negative of the animateOffset distance. For example, 720 − 1080 = −360.
				int translateWidth = -width + containerWidth;
				scrollTo(translateWidth, 0);
				slideAnimation = new TranslateAnimation(0, translateWidth, 0, 0);
				slideAnimation.setDuration(600);
				slideAnimation.setAnimationListener(new ResetAnimationListener(this));
				container.startAnimation(slideAnimation);
			}
		}
	}
	/**
	 * 用于点击事件与其他View的交互
	 * @return
	 */
	public boolean isTouchAllowed(){
		// With no pending top animation this returns true. Otherwise it marks touchBlocked, starts
		// the slide for the set direction when idle, and allows the touch only if no slide is
		// running and neither direction flag is set.
		boolean canTouch=true;
		if(AppSettings.isTopAnimationAction()){
			canTouch=isAnimationEnd;
			touchBlocked=true;
			if(isAnimationEnd){
				int width=getWidth();
				int containerWidth=container.getWidth();
				if(AppSettings.isTopAnimationToRight()){//动画右推
					animateOffset(width, containerWidth);
				}else if(AppSettings.isTopAnimationToLeft()){//恢复原状
					animateScrollRestore(width, containerWidth);
				}
			}
			if(AppSettings.isTopAnimationToRight()||AppSettings.isTopAnimationToLeft()){
				canTouch=false;
			}
		}
		return canTouch;
	}
	public void setIsAnimationEnd(boolean isEnd){
		isAnimationEnd=isEnd;
	}
	/**
	 * 停止二级菜单的动画
	 */
	public void finishAnimation() {
		if(!isAnimationEnd){
			cancelAnimation();
			isAnimationEnd=true;
			// Only the rightward flag is cleared; the leftward flag and the top-animation action
			// remain as they were.
			AppSettings.setTopAnimationToRight(false);
		}
	}

	private void cancelAnimation(){
		if(slideAnimation!=null){
			// The listener is detached before cancelling, so none of its callbacks run for the
			// cancelled slide.
			slideAnimation.setAnimationListener(null);
			slideAnimation.cancel();
		}
		ChocolateIME.handler.removeCallbacks(hideRunnable);
		container.clearAnimation();
	}
	/**
	 * 取消动画并滚动回起始位置
	 */
	public void resetPosition(){
		cancelAnimation();
		scrollTo(0, 0);
	}
	
	/**
	 * Each cell is a centred square icon of ICON_SIZE with a flag image in the top-right corner,
	 * 2/5 of the icon's height (16 dp for 40 dp). As an inner class, it reads and writes the
	 * menu's layoutWidth, itemWidth, isAnimationEnd and touchBlocked.
	 */
	public class MenuItemView extends FrameLayout {

		private ImageView iconView;
		private ImageView flagView;
		private int index;
		private int itemId;
		private int groupId;

		public MenuItemView(Context context) {
			super(context);
			iconView = new ImageView(context);
			// Lets the icon and flag follow the cell's pressed, selected and enabled states, so
			// state-dependent backgrounds react.
			iconView.setDuplicateParentStateEnabled(true);
			iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LayoutParams layoutParams = new FrameLayout.LayoutParams(ICON_SIZE, ICON_SIZE, Gravity.CENTER);
			addView(iconView, layoutParams);

			flagView = new ImageView(context);
			flagView.setDuplicateParentStateEnabled(true);
			flagView.setScaleType(ImageView.ScaleType.CENTER);
			layoutParams = new FrameLayout.LayoutParams(ICON_SIZE, ICON_SIZE * 2 / 5, Gravity.TOP | Gravity.RIGHT);
			addView(flagView, layoutParams);
		}

		/**
		 * Puts the tinted background on the icon rather than on the whole cell.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void setBackgroundDrawable(Drawable background) {
			iconView.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(background));
		}

		public void setImageDrawable(Drawable resImageDrawable) {
			iconView.setImageDrawable(UiUtils.applyColorFilterToDrawable(resImageDrawable));
		}

		public void setFlagDrawable(Drawable drawable) {
			flagView.setImageDrawable(UiUtils.applyColorFilterToDrawable(drawable));
		}

		public void setGroupId(int groupId) {
			this.groupId = groupId;
		}

		public void setItemId(int id) {
			itemId = id;
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Falls back to a share of the screen width: two thirds for group 0, otherwise 0.83148
			// of it. For example, a 1080 px screen gives 720 or 897.
			if (layoutWidth == 0) {
				if (groupId == 0) {
					layoutWidth = imeService.getScreenWidth() * 2 / 3;
				} else {
					layoutWidth = ((int) (imeService.getScreenWidth() * 0.83148));
				}
			}
			// For example, 720 px in portrait with 4 columns gives 180 px per cell. The exact spec
			// overrides the width the weighted row would give.
			itemWidth = ChocolateIME.isPortrait() ? layoutWidth / portraitColumns : layoutWidth / landscapeColumns;
			super.onMeasure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					heightMeasureSpec);
		}

		public int getIndex() {
			return index;
		}

		public int getItemId() {
			return itemId;
		}

		@Override
		public boolean performClick() {
			// Notifies the service before the normal click handling runs the item's listener.
			imeService.onSecondMenuItemClick();
			return super.performClick();
		}

		@Override
		public boolean onTouchEvent(MotionEvent motionEvent) {
			boolean result = true;
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				// 每次按下之前先清除提示
				PopupHelper.dismissHint();
		    	// A press during a slide is consumed here and never reaches the click handling.
		    	// The same happens when isTouchAllowed refuses it, further down.
		    	if(!isAnimationEnd){
		    		touchBlocked=true;
		    		return true;
		    	}
				result = isTouchAllowed();
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP
					|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				PopupHelper.dismissHint();
			}
			return result ? super.onTouchEvent(motionEvent) : true;
		}
	}		
}
