package com.brinotro.chocolateime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroller of a little-course page inside the course's ViewPager.
 */
public class ViewPagerScrollView extends ScrollView {

    public ViewPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
