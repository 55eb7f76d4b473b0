/*
 * Toggles the check box inside a tapped contact field row and stores the new state on the matching
 * ContactField, found by converting the flat list position through the adapter.
 */
package com.brinotro.chocolateime;

import android.view.View;
import android.widget.CheckBox;

import com.brinotro.octopusime.R;

class ContactFieldClickListener implements View.OnClickListener {
		final ContactListAdapter adapter;
		final int position;
		ContactFieldClickListener(ContactListAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox_id);
			if (cb != null) {
				cb.setChecked(!cb.isChecked());
				// Minus one because child index 0 is the contact's header row.
				adapter.contacts
						.get(adapter.groupIndexOf(position))
						.getField(adapter.childIndexOf(position) - 1).setChecked(
								cb.isChecked());
			}
		}
	}
