/*
 * Click handler that asks the theme category fragment to reload its categories.
 */
package com.brinotro.chocolateime.fragment;

import android.view.View;

class CategoryReloadListener implements View.OnClickListener {
	final ThemeCategoryFragment fragment;
	CategoryReloadListener(ThemeCategoryFragment parent) {
		fragment = parent;
	}

	@Override
	public void onClick(View v) {
		fragment.reload();
	}
}
