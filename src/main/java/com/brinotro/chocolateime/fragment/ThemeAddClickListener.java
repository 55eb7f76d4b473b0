package com.brinotro.chocolateime.fragment;

import android.view.View;

/**
 * Forwards any click on its view to the fragment's loadThemes.
 */
class ThemeAddClickListener implements View.OnClickListener {

    final ThemeSelectionFragment fragment;

    ThemeAddClickListener(ThemeSelectionFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.loadThemes();
    }
}
