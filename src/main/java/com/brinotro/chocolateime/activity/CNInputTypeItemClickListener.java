/*
 * Handles taps on the Chinese grid, which serves two stages of CNInputModeActivity. While
 * themeSelecting is true a tap picks a Chinese input type, saving it under "ch_input_type" and in
 * columnCount. Otherwise a tap picks a built-in theme, rebuilds the theme items, passes the theme
 * to access$4000 and broadcasts the selection change.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.util2.AppSettings;

	class CNInputTypeItemClickListener implements AdapterView.OnItemClickListener {

		final CNInputModeActivity activity;

		CNInputTypeItemClickListener(CNInputModeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			((CNInputModeActivity.CNInputModeHolder) view.getTag()).radio.setChecked(true);
			if (activity.themeSelecting) {
				CNInputModeActivity.access$3500(activity, position);
				activity.cnAdapter.notifyDataSetChanged();
				// Positions do not map to values in order: row 2 saves 4 and row 3 saves 3.
				switch (position) {
					case 0: {
						AppSettings.putInt("ch_input_type", 1);
						activity.columnCount = 1;
					}
					break;
					case 1: {
						AppSettings.putInt("ch_input_type", 2);
						activity.columnCount = 2;
					}
					break;
					case 2: {
						AppSettings.putInt("ch_input_type", 4);
						activity.columnCount = 4;
					}
					break;
					case 3: {
						AppSettings.putInt("ch_input_type", 3);
						activity.columnCount = 3;
					}
					break;
				}

			} else {
				// A position past 2 leaves currentTheme as it was, yet the item rebuild, the
				// adapter refresh and the broadcast still run.
				switch (position) {
					case 0: {
						activity.currentTheme = "built_in_octopus";
					}
					break;
					case 1: {
						activity.currentTheme = "built_in_sogou";
					}
					break;
					case 2: {
						activity.currentTheme = "built_in_google";
					}
					break;
				}
				activity.buildThemeItems(position);
				activity.cnAdapter.notifyDataSetChanged();
                CNInputModeActivity.access$4000(activity, activity.currentTheme);
				activity.sendBroadcast(new Intent("android.intent.action.SKIN_THEME_SELECTION_CHANGED"));
			}
		}
	}
