/*
 * Shows the online themes of one category in a single ThemeOnlineFragment. The title is the
 * intent's category, or a default title when the category is empty. The fragment is added once
 * under a fixed tag and found again by that tag after recreation; onResumeFragments and
 * onDemoHidden use the same tag to call onVisible and onPrepare. Back presses go to the fragment's
 * refreshThemes while it has themes, and otherwise close the activity.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.brinotro.chocolateime.fragment.BaseFragment;
import com.brinotro.chocolateime.fragment.ThemeOnlineFragment;
import com.brinotro.chocolateime.fragment.ThemeSelectionFragment;
import com.brinotro.octopusime.R;

public class ThemeSelectionOnlineActivity extends ThemeBaseActivity {
    
    public static final String EXTRA_THEME_CATEGORY = "extra.theme.category";
    
    private static final String FRAGMENT_MAIN_TAG = "fragment-main";
    
    /**
     * Whatever is registered under FRAGMENT_MAIN_TAG must be a ThemeSelectionFragment, or the cast
     * in onCreate throws.
     */
    private ThemeSelectionFragment themeFragment;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_selection_online_activity);
        
        String category = getIntent().getStringExtra(EXTRA_THEME_CATEGORY); 
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if(TextUtils.isEmpty(category)) {
            setTitle(R.string.theme_default_category);
        } else {
            setTitle(category);
        }
        
        setupActionBarWithLogo(false);
        
        hintView = findViewById(R.id.popup_back_view);
        // put the theme fragment into container
        themeFragment = (ThemeSelectionFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_MAIN_TAG);
        // A fragment is added only when none was restored, so recreation does not stack a second
        // fragment in the container.
        if(themeFragment == null) {
            themeFragment = ThemeOnlineFragment.newInstance(category);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.theme_selection_fragment_container, themeFragment, FRAGMENT_MAIN_TAG)
                    .commit();
        }
    }
    
    /**
     * Calls onVisible each time the activity's fragments resume, not only the first time.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_MAIN_TAG);
        if(fragment instanceof BaseFragment) {
            ((BaseFragment)fragment).onVisible();
        }
    }
    
    @Override
    public void onDemoHidden(){
        // prepare views
        Fragment fragment =  getSupportFragmentManager().findFragmentByTag(FRAGMENT_MAIN_TAG);
        if(fragment instanceof BaseFragment) {
            ((BaseFragment)fragment).onPrepare();
        }
    }
    
    // let the theme fragment handle the back event first
    @Override
    public void onBackPressed() {
        if(themeFragment != null && themeFragment.hasThemes()) {
            themeFragment.refreshThemes();
        } else {
          super.onBackPressed();
        }
    }

    
}
