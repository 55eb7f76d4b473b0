/*
 * A ListView with a pull-down header for refreshing and a pull-up footer for loading more.
 * onTouchEvent turns raw finger movement, damped by PULL_RESISTANCE, into header height or footer
 * bottom margin. On release past a threshold it sets a busy flag and calls OnRefreshListener, and
 * a Scroller animates the header or footer back through computeScroll. Callers must end each round
 * with stopRefresh or stopLoadMore. The list registers itself as its own scroll listener and
 * forwards every event to the listener given to setOnScrollListener.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.brinotro.chocolateime.util.Logger;
import com.brinotro.octopusime.R;

public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {
	/**
	 * scrollMode records which one computeScroll is animating: header height or footer margin.
	 */
	private final static int SCROLL_TO_HEADER = 0;
	private final static int SCROLL_TO_FOOTER = 1;

	private final static int SCROLL_DURATION = 400; // 滚动头部和底部的回滚时间
	/**
	 * Footer bottom margin, in pixels, that must be exceeded to trigger load more.
	 */
	private final static int FOOTER_TRIGGER_MARGIN = 50;
	/**
	 * Finger travel is divided by this. For example, a 90 px drag moves the header by 50 px.
	 */
	private final static float PULL_RESISTANCE = 1.8f;
	
	/**
	 * -1 means no gesture is being tracked yet.
	 */
	private float lastY = -1;

	private boolean pullRefreshEnabled = true;
	private boolean isRefreshing = false;
	/**
	 * Stays 0 until the header's first layout pass measures headerContent. A header taller than
	 * this arms a refresh.
	 */
	int headerTriggerHeight; // 头部触发刷新位置
	private Scroller scroller;
	private OnScrollListener scrollListener;
	public OnRefreshListener refreshListener;

	private int totalItemCount;
	private PullToRefreshListViewHeader header;
	private PullToRefreshListViewFooter footer;

	private int scrollMode;
	private boolean lastRowVisible;
	private boolean pullLoadEnabled = false;
	private boolean isLoadingMore;

	private boolean footerHidden = false;
	
	// whether the footer view has already been added
	private boolean footerAdded = false;
	
	RelativeLayout headerContent;
	private RelativeLayout footerContent;
	
	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Registers through super because the override below only stores the user's listener. This
		// keeps onScroll updating totalItemCount.
		super.setOnScrollListener(this);

		// init header view
		header = new PullToRefreshListViewHeader(context);
		headerContent = (RelativeLayout) header.findViewById(R.id.refresh_header_content);
		addHeaderView(header);
		
		// init footer view
		footer = new PullToRefreshListViewFooter(context);
		footerContent = (RelativeLayout) footer.findViewById(R.id.refresh_footer_content);
		
		// Runs once, after the first layout, when headerContent has a real height.
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						headerTriggerHeight = headerContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	/**
	 * The footer is added only once, before the first adapter is set, so it stays the last row.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// make sure footerview can be added at last, so pull load will be
		// used.
		if(!footerAdded){
			footerAdded = true;
			addFooterView(footer);
		}
		
		super.setAdapter(adapter);

	}

	/**
	 * Only hides the header content. The header still stretches on a pull, but no refresh starts
	 * on release while disabled.
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;

		if (!pullRefreshEnabled) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		
		pullLoadEnabled = enable;
		
		// hide the footer content instead of removing the footer view.
		if (!pullLoadEnabled) {
			footerContent.setVisibility(View.GONE);
			footer.setOnClickListener(null);
		} else {
			// Re-enabling clears any pending load flag, so the next pull or click can start a new
			// load.
			isLoadingMore = false;
			
			if(footerHidden){
				footerContent.setVisibility(View.INVISIBLE);
			}else{
				footerContent.setVisibility(View.VISIBLE);
			}
			
			footer.setState(PullToRefreshListViewFooter.STATE_NORMAL);

			// both "pull up" and "click" will invoke load more.
			footer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}

	}
	
	/**
	 * footerHidden persists, so every later setPullLoadEnable(true) keeps the footer content
	 * INVISIBLE while it still takes up space.
	 */
	public void hideFooterContent(){
		footerHidden = true;
		setPullLoadEnable(true); // to init the footer
	}

	/**
	 * Disables loading and shows the no-more marker in place of the progress bar and hint.
	 */
	public void showNoMoreData(){
		pullLoadEnabled = false;
		footerContent.findViewById(R.id.pull_list_no_more_notes_flower).setVisibility(VISIBLE);
		footerContent.findViewById(R.id.refresh_footer_progressbar).setVisibility(GONE);
		footerContent.findViewById(R.id.refresh_footer_hint_textview).setVisibility(GONE);
		footer.setOnClickListener(null);
	}
	
	/**
	 * Like showNoMoreData, but shows the given text as the hint and puts the footer into
	 * STATE_NO_MORE.
	 */
	public void setListViewNomoreData(String data){
		pullLoadEnabled = false;
		footerContent.findViewById(R.id.pull_list_no_more_notes_flower).setVisibility(GONE);
		footerContent.findViewById(R.id.refresh_footer_progressbar).setVisibility(GONE);
		footerContent.findViewById(R.id.refresh_footer_hint_textview).setVisibility(VISIBLE);
		setFooterString(data);
		footer.setOnClickListener(null);
		footer.setState(PullToRefreshListViewFooter.STATE_NO_MORE);
	}
	
	public void setHeaderHintTexts(String refreshing, String pull, String release) {
		header.setLabels(refreshing, pull, release);
	}

	public void setFooterString(String text) {
		footer.setLoadMoreHint(text);
	}
	
	public void setFooterLargeFont(float delta) {
		footer.setFooterTextLargerFont(delta);
	}

	/**
	 * 停止刷新加载
	 */
	public void stopRefresh() {
		// With the flag cleared, resetHeaderHeight animates the header all the way down to 0.
		if (isRefreshing == true) {
			isRefreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多刷新
	 */
	public void stopLoadMore() {
		if (isLoadingMore == true) {
			isLoadingMore = false;
			footer.setState(PullToRefreshListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * Trigger callback onBottomReached if the scroll listener supports it
	 */
	private void notifyBottomReached() {
		// instanceof is false for a null listener, so nothing is called when none is set.
		if (scrollListener instanceof OnBottomReachedListener) {
			((OnBottomReachedListener) scrollListener).onBottomReached(this);
		}
	}

	/**
	 * 更新Header的高度
	 * 
	 * @param delta
	 */
	private void updateHeaderHeight(float delta) {
		header.setVisiableHeight((int) delta + header.getVisiableHeight());

		// header refresh or return on ACTION_UP
		if (pullRefreshEnabled && !isRefreshing) {
			// While refreshing, the state is left alone, so the header keeps showing its
			// refreshing look.
			if (header.getVisiableHeight() > headerTriggerHeight) {
				header.setState(PullToRefreshListViewHeader.STATE_RELEASE_TO_REFRESH);
			} else {
				header.setState(PullToRefreshListViewHeader.STATE_NORMAL);
			}
		}

		// Keeps the growing header in view at the top.
		setSelection(0); // scroll to top each time
	}

	/**
	 * Reset the Header height
	 */
	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		if (height == 0) { // not visible.
			return;
		}
		// refreshing and header isn't shown fully. do nothing.
		if (isRefreshing && height <= headerTriggerHeight) {
			return;
		}
		
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (isRefreshing && height > headerTriggerHeight) {
			finalHeight = headerTriggerHeight;
		}
		scrollMode = SCROLL_TO_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		invalidate();
	}

	/**
	 * Update footer margin bottom
	 * 
	 * @param delta
	 */
	private void updateFooterMargin(float delta) {
		// Example: margin 40 plus delta 15 gives 55, which is above the trigger of 50, so the
		// footer shows STATE_READY.
		int height = footer.getBottomMargin() + (int) delta;
		
		if (pullLoadEnabled && !isLoadingMore) {
			if (height > FOOTER_TRIGGER_MARGIN) {
				footer.setState(PullToRefreshListViewFooter.STATE_READY);
			} else {
				footer.setState(PullToRefreshListViewFooter.STATE_NORMAL);
			}
		}
		footer.setBottomMargin(height);

		// Keeps the last row, which is the footer, in view while the margin grows.
		setSelection(totalItemCount - 1); // scroll to bottom
	}

	/**
	 * Reset the footer margin bottom
	 */
	private void resetFooterMargin() {
		int margin = footer.getBottomMargin();
		// Animates any open margin back to 0. A margin of 0 needs no animation.
		if (margin > 0) {
			scrollMode = SCROLL_TO_FOOTER;
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Use this method to start load more, can used when you want a auto load
	 * more without "pull up" action.
	 */
	final void startLoadMore() {
		// Pull and click both start a load here. This guard stops a second onLoadMore until
		// stopLoadMore runs.
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		footer.setState(PullToRefreshListViewFooter.STATE_LOADING);
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
	}

	private int scrollDirection = 0;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose DOWN event never reached this method. The first event seen then
		// becomes the reference point.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		int action = ev.getAction() ;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			scrollDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header check comes first. It applies at the top of the list when the header is
			// already open or the finger is pulling down.
			if (getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / PULL_RESISTANCE);
				notifyBottomReached();
				scrollDirection = 1;
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterMargin(-deltaY / PULL_RESISTANCE);
				scrollDirection = 2;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1; // reset
			// scrollDirection limits the release action to the part, header or footer, that this
			// same gesture stretched.
			if (getFirstVisiblePosition() == 0 && scrollDirection == 1) {
				// invoke refresh
				if (pullRefreshEnabled
						&& header.getVisiableHeight() > headerTriggerHeight) {
					// The flag is set before resetHeaderHeight, so the header settles at the
					// trigger height instead of closing.
					isRefreshing = true;
					header.setState(PullToRefreshListViewHeader.STATE_REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
					Logger.error("onTouchEvent", "getFirstVisiblePosition() == 0");
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1 && scrollDirection == 2) {
				// invoke load more.
				if (pullLoadEnabled
						&& footer.getBottomMargin() > FOOTER_TRIGGER_MARGIN) {
					startLoadMore();
				}else{
					Logger.error("onTouchEvent", "getLastVisiblePosition() == mTotalItemCount - 1");
				}
				resetFooterMargin();
			}
			scrollDirection = 0;
			break;
		}
		// Always passed on, so normal list scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Called on each frame while the Scroller runs. The current Y becomes the header height or
		// footer margin, and postInvalidate asks for the next frame.
		if (scroller.computeScrollOffset()) {
			if (scrollMode == SCROLL_TO_HEADER) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyBottomReached();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Stores the listener instead of registering it, because this view must stay the real
		// scroll listener.
		scrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// send to user's listener
		if(scrollState==SCROLL_STATE_TOUCH_SCROLL) {
			lastRowVisible = false;
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached for the touch logic. The count comes from the list itself, so it includes the
		// header and footer rows.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		// Example: first visible row 10 plus 5 visible rows equals 15 total, so the last row is
		// showing.
		if(firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount > 0) {
			lastRowVisible = true;
		}
	}
	
	public boolean getIsLastRow() {
		return lastRowVisible;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新/加载更多接口
	 * 
	 */
	public interface OnRefreshListener {
		/**
		 * Called once per pull that crosses the header threshold. stopRefresh must follow when the
		 * refresh is done.
		 */
		public void onRefresh();

		/**
		 * Called at most once until stopLoadMore resets the loading flag.
		 */
		public void onLoadMore();
	}

	/**
	 * 带有onBottomReached回调的滚动监听接口
	 * 
	 */
	public interface OnBottomReachedListener extends OnScrollListener {
		/**
		 * Called during header pulls and on each scroller animation frame.
		 */
		public void onBottomReached(View view);
	}
}
