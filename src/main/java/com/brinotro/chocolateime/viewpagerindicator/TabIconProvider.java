package com.brinotro.chocolateime.viewpagerindicator;

import android.graphics.drawable.Drawable;

/**
 * A pager adapter that gives each tab an icon beside its title.
 */
public interface TabIconProvider {

    public Drawable getIcon(int position);
}
