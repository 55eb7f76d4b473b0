/*
 * Click handler bound to one adapter row that flips that row's stored checked flag and mirrors the
 * new value onto the row's checkbox.
 */
package com.brinotro.chocolateime.adapter;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {
	final CheckBoxListAdapter adapter;
	final CheckBox checkBox;
	final int position;

	CheckBoxClickListener(CheckBoxListAdapter adapter, CheckBox checkBox, int position) {
		this.adapter = adapter;
		this.checkBox = checkBox;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Both lines read the old flag before put runs, so the checkbox and the map end up with
		// the same value.
		checkBox.setChecked(!adapter.getCheckedStates().get(position));
		adapter.checkedStates.put(position, !adapter.getCheckedStates().get(position));
	}

}
