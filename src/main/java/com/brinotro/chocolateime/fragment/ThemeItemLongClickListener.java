/*
 * Long-press handler for the theme grid.
 */
package com.brinotro.chocolateime.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brinotro.octopusime.R;

class ThemeItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ThemeSelectionFragment fragment;

    ThemeItemLongClickListener(ThemeSelectionFragment f) {
        fragment = f;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Only local-only mode consumes the long press. In that mode, edit mode or any deletable
        // theme shows the delete hint, and otherwise a short nothing-to-delete toast appears.
        // Other modes return false, so the press is not consumed.
        if (fragment.isLocalOnly()) {
            if (fragment.adapter.isEditMode() || fragment.adapter.hasDeletableThemes()) {
                fragment.showDeleteHint();
            } else {
                fragment.showToast(R.string.theme_selection_nothing_to_delete,
                        Toast.LENGTH_SHORT);
            }
            return true;
        } else {
            return false;
        }
    }
}
