/*
 * Shows keyboard sound choices as pages of a ViewPager under a SlidingTabLayout. By default
 * (tabbed mode) there are two pages, effect and music. When the intent sets SLIDING_TAB_LAYOUT_KEY
 * to false, the tab strip is hidden and one page is shown. SOUND_TYPE_KEY picks that page's
 * fragment and the action bar title. The starting page comes from the SAVED_TAB_KEY extra or,
 * failing that, from getDefaultTab, which reads the current sound settings. The inner TabAdapter
 * reads tabCount, showSlidingTabs and soundType from the activity, so these must be set before the
 * adapter is attached.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brinotro.chocolateime.fragment.KeyboardEffectFragment;
import com.brinotro.chocolateime.fragment.KeyboardMusicFragment;
import com.brinotro.chocolateime.fragment.SoundListFragment;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.SlidingTabLayout;
import com.brinotro.octopusime.R;

public class SoundSelectActivity2 extends BaseActivity {

    public static final String SOUND_UPDATED_ACTION = "com.brinotro.octopusime.sound_selection.updated";

    /**
     * These values serve both as ViewPager positions and as SOUND_TYPE_KEY values: effect is page
     * 0 and music is page 1.
     */
    public static final int TAB_MUSIC = 1;
    public static final int TAB_EFFECT = 0;
    private static final int TAB_INSTRUMENT = 2;

    /**
     * The same key is read as an intent extra in onCreate and written to the saved-state bundle in
     * onSaveInstanceState.
     */
    public static final String SAVED_TAB_KEY = "bwb.sound-selection-activity.save.current.tab";

    public static final String SLIDING_TAB_LAYOUT_KEY = "display-slidingtab-layout";

    public static final String SOUND_TYPE_KEY = "key_sound_type";

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private TabAdapter pagerAdapter;

    private Resources resources;

    /**
     * Two pages in tabbed mode, set to one in single-page mode; getCount returns it as is.
     */
    private int tabCount = 2;
    private boolean showSlidingTabs = true;
    private int soundType = TAB_EFFECT;

    int currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sound_select_activity2);

        resources = getResources();

        Intent intent = getIntent();
        // When the extra is missing, the default tab comes from the user's current sound settings.
        currentTab = intent.getIntExtra(SAVED_TAB_KEY, getDefaultTab());
        showSlidingTabs = intent.getBooleanExtra(SLIDING_TAB_LAYOUT_KEY, true);
        // The action bar is set up with its normal title first; in single-page mode it is replaced
        // with the effect or music title further down.
        setupActionBar();

        if (!showSlidingTabs) {
            // soundType is read from the intent only in single-page mode; in tabbed mode it stays
            // TAB_EFFECT and is not used.
            soundType = intent.getIntExtra(SOUND_TYPE_KEY, TAB_EFFECT);
            tabCount = 1;
        }

        viewPager = (ViewPager) findViewById(R.id.sound_selection_pager);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sound_selection_sliding_tab);

        slidingTabLayout.setCustomTabView(R.layout.theme_selection_tab_view,
                R.id.theme_selection_tab_text,
                R.id.theme_selection_tab_unread);
        pagerAdapter = new TabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        slidingTabLayout.setViewPager(viewPager);
        // In single-page mode currentTab may still be 1 (TAB_MUSIC) while only one page exists;
        // ViewPager clamps the index to the last page, so page 0 is shown.
        viewPager.setCurrentItem(currentTab);
        slidingTabLayout.setOnPageChangeListener(new SoundSelectPageListener(this));

        if (!showSlidingTabs) {
            slidingTabLayout.setVisibility(View.GONE);
            String title;
            // Any sound type other than TAB_EFFECT gets the music title.
            if (soundType == TAB_EFFECT) {
                title = resources.getString(R.string.sound_selection_type_name_effect);
            } else {
                title = resources.getString(R.string.sound_selection_type_name_music);
            }
            setupActionBarWithTitle(false, title);
        }
    }

    /**
     * Returns the music tab only when sound is on, the music keyboard is chosen and the key effect
     * sound is off. For example, sound on plus music keyboard plus effect enabled still gives
     * TAB_EFFECT.
     */
    private int getDefaultTab() {
        if (AppSettings.isSoundOn()) {
            if (AppSettings.isMusicKeyboard() && !AppSettings.isKeyboardSoundEnabled()) {
                return TAB_MUSIC;
            }
        }
        return TAB_EFFECT;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_TAB_KEY, currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            // Only the field is updated here; the pager was already positioned in onCreate. A
            // ClassCastException from the restore is swallowed, and currentTab keeps the value set
            // in onCreate.
            currentTab = savedInstanceState.getInt(SAVED_TAB_KEY, getDefaultTab());
        } catch (ClassCastException e) {
        }
    }

    private class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by position; any position outside the three constants throws
            // IllegalArgumentException.
            switch (position) {
                case TAB_EFFECT:
                    return getString(R.string.sound_selection_tab_effect);
                case TAB_MUSIC:
                    return getString(R.string.sound_selection_tab_music);
                case TAB_INSTRUMENT:
                    return getString(R.string.sound_selection_tab_music_instrument);
                default:
                    throw new IllegalArgumentException("Wrong position: " + position);
            }
        }

        @Override
        public Fragment getItem(int position) {
            SoundListFragment fragment;
            // In tabbed mode the position picks the fragment. In single-page mode the position is
            // ignored and soundType decides: any non-effect type yields the music fragment.
            // FragmentPagerAdapter calls this only when no fragment for that position is already
            // held by the FragmentManager.
            if (showSlidingTabs) {
                switch (position) {
                    case TAB_EFFECT:
                        fragment = KeyboardEffectFragment.newInstance();
                        break;
                    case TAB_MUSIC:
                        fragment = KeyboardMusicFragment.newInstance();
                        break;
                    case TAB_INSTRUMENT:
                        fragment = KeyboardMusicFragment.newInstance();
                        break;
                    default:
                        throw new IllegalArgumentException("Wrong position: " + position);
                }
            } else {
                if (soundType == TAB_EFFECT) {
                    fragment = KeyboardEffectFragment.newInstance();
                } else {
                    fragment = KeyboardMusicFragment.newInstance();
                }
            }
            return fragment;
        }
    }
}
