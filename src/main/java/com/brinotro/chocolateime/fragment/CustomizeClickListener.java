/*
 * Click handler that opens the theme customization screen for a result, using request code 10000,
 * which comes back to the fragment with that result.
 */
package com.brinotro.chocolateime.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.chocolateime.activity.ThemeCustomizeActivity;

class CustomizeClickListener implements View.OnClickListener {
	final ThemeCustomFragment fragment;
	CustomizeClickListener(ThemeCustomFragment parent) {
		fragment = parent;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), ThemeCustomizeActivity.class);
		fragment.startActivityForResult(intent, 10000);
	}
}
