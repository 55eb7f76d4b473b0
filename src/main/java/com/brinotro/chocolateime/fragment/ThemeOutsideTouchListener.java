/*
 * Handles taps on empty space in the theme grid. In edit mode it shows the delete hint and returns
 * true to consume the tap; otherwise it returns false.
 */
package com.brinotro.chocolateime.fragment;

import android.widget.GridView;

import com.brinotro.chocolateime.view.OutsideTouchableGridView;

class ThemeOutsideTouchListener implements OutsideTouchableGridView.OnNoItemClickedListener {
    final ThemeSelectionFragment fragment;

    ThemeOutsideTouchListener(ThemeSelectionFragment f) {
        fragment = f;
    }

    @Override
    public boolean onNoItemClicked(GridView parent) {
        if (fragment.adapter.isEditMode()) {
            fragment.showDeleteHint();
            return true;
        }
        return false;
    }
}
