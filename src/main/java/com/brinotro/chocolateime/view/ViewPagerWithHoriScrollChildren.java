/*
 * ViewPager that declines to intercept a touch landing on a registered child view of the current
 * page, leaving the whole gesture to that child instead of letting the pager take it for a page
 * swipe.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

public class ViewPagerWithHoriScrollChildren extends ViewPager {
	
	private HashMap<String, ChildInfo> childViews = new HashMap<String, ChildInfo>();

	public ViewPagerWithHoriScrollChildren(Context context) {
		super(context);
	}

	public ViewPagerWithHoriScrollChildren(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float rawX = ev.getRawX();
		float rawY = ev.getRawY();
		for (ChildInfo c : childViews.values()) {
			if (c.view != null) {
				Rect virParentRect = new Rect();
				c.view.getGlobalVisibleRect(virParentRect);
				// Compares screen coordinates from getRawX and getRawY with each child's global
				// visible rectangle, and only for children registered while their page was
				// current.
				if (c.page == getCurrentItem() && virParentRect.contains((int)rawX, (int)rawY)) {
					return false;
				}
			}
		};
		return super.onInterceptTouchEvent(ev);
	}

	public void addChildView(String name, View child) {
		// Records the page that is current at registration; reusing a name replaces the earlier
		// entry.
		childViews.put(name, new ChildInfo(getCurrentItem(), child));
	}

	public void clearChildViews() {
		childViews.clear();
	}

	private class ChildInfo {
		int page;
		View view;
		
		public ChildInfo(int page, View view) {
			this.view = view;
			this.page = page;
		}
	}

}
