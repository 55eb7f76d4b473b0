/*
 * Interface for theme selection hosts: refreshing and querying themes, edit mode, the delete hint
 * and the chosen theme.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.dbentity.CustomThemeEntity;

public interface ThemeSelectionCallback {
    
    void refreshThemes();
    
    boolean hasThemes();
    
    boolean isEditMode();
    
    void showDeleteHint();
    
    void onThemeChosen(CustomThemeEntity theme);
}
