/*
 * Pager adapter that supplies a title and an icon for each of two tabs from arrays given at
 * construction, through getPageTitle and TabIconProvider.getIcon.
 */
package com.brinotro.chocolateime.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brinotro.chocolateime.viewpagerindicator.TabIconProvider;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter implements TabIconProvider {

    private Drawable[] icons;
    private String[] titles;

    public TabFragmentPagerAdapter(FragmentManager fm, String[] titles, Drawable[] icons) {
        super(fm);
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // Fixed at two pages, so titles and icons must each hold at least two elements or the
        // lookups throw ArrayIndexOutOfBoundsException.
        return 2;
    }

    @Override
    public Drawable getIcon(int position) {
        return icons[position];
    }
}
