/*
 * Handles a tap on an English layout row: it checks the row's radio button and, only while
 * activity.themeSelecting is true, passes the position to CNInputModeActivity.access$4400, redraws
 * enAdapter and saves the chosen type.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.util2.AppSettings;

	class CNEnglishItemClickListener implements AdapterView.OnItemClickListener {

		final CNInputModeActivity activity;

		CNEnglishItemClickListener(CNInputModeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			((CNInputModeActivity.CNInputModeHolder) view.getTag()).radio.setChecked(true);
			// Outside that stage the tap only checks the radio button.
			if (activity.themeSelecting) {
				CNInputModeActivity.access$4400(activity, position);
				activity.enAdapter.notifyDataSetChanged();
				// Row 0 maps to 6 and row 1 to 7, stored both under "en_input_type" and in
				// rowLimit; any other row saves nothing.
				switch (position) {
					case 0: {
						AppSettings.putInt("en_input_type", 6);
						activity.rowLimit = 6;
					}
					break;
					case 1: {
						AppSettings.putInt("en_input_type", 7);
						activity.rowLimit = 7;
					}
					break;
				}
			}
		}
	}
