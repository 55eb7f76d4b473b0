/*
 * Theme tab that lists only downloaded themes. It gives the base selection fragment its title and
 * theme source, and it marks the list local-only so that edit mode can be used.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.theme.ThemeManager;
import com.brinotro.octopusime.R;

import java.util.List;

public class ThemeLocalFragment extends ThemeSelectionFragment {

	public static ThemeLocalFragment newInstance() {
		return new ThemeLocalFragment();
	}
	
	@Override
	public String getTitle() {
		return ChocolateIME.appContext.getString(R.string.theme_selection_tab_local);
	}

	@Override
	protected List<CustomThemeEntity> fetchThemes() {
		return ThemeManager.getDownloadedThemes();
	}
	
	@Override
	protected boolean isLocalOnly() {
		return true;
	}
	
}
