/*
 * Theme grid click handler. In normal mode the tapped theme goes to onThemeClicked; in edit mode
 * the handler either asks to delete the theme or shows the delete hint.
 */
package com.brinotro.chocolateime.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.dbentity.CustomThemeEntity;

class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeSelectionFragment fragment;

    ThemeItemClickListener(ThemeSelectionFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        CustomThemeEntity item = fragment.adapter.getItem(position);
        if (fragment.isEditMode()) {
            // edit mode: mark for delete
            if (!item.isDeletable() || fragment.isActiveTheme(item)
                    || fragment.adapter.isCreateEntry(item)) {
                fragment.showDeleteHint();
            } else {
                fragment.confirmDelete(item);
            }
        } else {
            // normal mode: use as active theme
            fragment.onThemeClicked(item);
        }
    }
}
