/*
 * Confirm handler for deleting one custom theme. It keeps the theme chosen when the dialog was
 * built, closes the fragment's dialog and then passes that theme to deleteEntity.
 */
package com.brinotro.chocolateime.fragment;

import android.content.DialogInterface;

import com.brinotro.chocolateime.dbentity.CustomThemeEntity;

class ThemeDeleteConfirmListener implements DialogInterface.OnClickListener {

    final ThemeSelectionFragment fragment;

    final CustomThemeEntity theme;

    ThemeDeleteConfirmListener(ThemeSelectionFragment f,
            CustomThemeEntity theme) {
        fragment = f;
        this.theme = theme;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dialog.dismiss();
        fragment.deleteEntity(theme);
    }
}
