/*
 * Presents contacts as one flat list: each contact gives a header row with its display name, then
 * one row per field with label, value and a check box. groupIndexOf and childIndexOf turn a flat
 * position into a contact index and a row index within that contact by summing row counts, and
 * both getView and ContactFieldClickListener rely on that mapping. Check state lives on the
 * ContactField objects, not the views, so every bind of a recycled row restores it from the data.
 */
package com.brinotro.chocolateime;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {

	private Drawable placeholder = new ColorDrawable(
			UiUtils.tintColor(0xffb3b3b3));

	/**
	 * Caches a row's child views so a recycled row skips the lookups; one layout serves both
	 * header and field rows, with visibility switched per row.
	 */
	private static class ContactViewHolder {
		public TextView nameView;

		public LinearLayout detailLayout;

		public TextView fieldNameView;

		public TextView valueView;

		public CheckBox checkBox;
	}

	/**
	 * Package-private so ContactFieldClickListener can write check state; getCount and getItem
	 * allow null here, but groupIndexOf and childIndexOf dereference it directly.
	 */
	List<ContactLoader.Contact> contacts;

	public ContactListAdapter(List<ContactLoader.Contact> contacts) {
		this.contacts = contacts;
	}
	
	// Each contact takes one header row plus one row per field
	public int getCount() {
		int count = 0;
		if (contacts != null) {
			for (int i = 0; i < contacts.size(); i++) {
				count += contacts.get(i).getFieldCount() + 1;
			}
		}
		return count;
	}

	public Object getItem(int position) {
		ContactLoader.Contact.ContactField field = null;
		if (contacts != null) {
			int groupIndex = groupIndexOf(position);
			if (groupIndex != -1 && childIndexOf(position) > 0)
				field = contacts.get(groupIndex).getField(
						childIndexOf(position) - 1);
		}
		// Null when the list is null, the position is a header row or lies past the last row.
		return field;
	}

	/**
	 * Adds each contact's row count (fields + 1) until the running total exceeds position.
	 * Example: field counts 2 and 1 give totals 3 and 5, so position 3 maps to contact 1.
	 * Positions at or past the last total give -1.
	 */
	final int groupIndexOf(int position) {
		int total = 0;
		for (int i = 0; i < contacts.size(); i++) {
			total += contacts.get(i).getFieldCount() + 1;
			if (total > position) {
				return i;
			}
		}
		return (-1);
	}

	/**
	 * Same walk, then subtracts the rows of earlier contacts: with those counts, position 4 gives
	 * 4 - (5 - 2) = 1, the first field of contact 1. Zero means the header row, -1 a position past
	 * the end.
	 */
	final int childIndexOf(int position) {
		int total = 0;
		for (int i = 0; i < contacts.size(); i++) {
			total += contacts.get(i).getFieldCount() + 1;
			if (total > position) {
				return (position - (total - (contacts.get(i).getFieldCount() + 1)));
			}
		}
		return (-1);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;
		int gourpIndex = groupIndexOf(position);
		int itemIndex = childIndexOf(position);
		if (convertView == null) {
			holder = new ContactViewHolder();
			convertView = ChocolateIME.layoutInflater.inflate(R.layout.contact_info_field,
					null);
			holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.contact_detail_info);
			holder.fieldNameView = (TextView) convertView.findViewById(R.id.contact_field_name);
			holder.valueView = (TextView) convertView.findViewById(R.id.contact_value);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_id);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		
		// The header branch clears the click listener, since a recycled view may still carry one
		// from an earlier field row.
		if (itemIndex == 0) {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setBackgroundDrawable(placeholder);
			holder.detailLayout.setVisibility(View.GONE);
			holder.nameView.setText(contacts.get(gourpIndex).getDisplayName());
			convertView.setOnClickListener(null);
		} else {
			holder.nameView.setVisibility(View.GONE);
			holder.detailLayout.setVisibility(View.VISIBLE);
			holder.fieldNameView.setText(contacts.get(gourpIndex)
					.getField(itemIndex - 1).getLabel());
			holder.valueView.setText(contacts.get(gourpIndex)
					.getField(itemIndex - 1).getValue());
			holder.checkBox.setButtonDrawable(UiUtils
					.applyColorFilterToDrawable(ChocolateIME.appContext
							.getResources().getDrawable(
									R.drawable.contact_check_selection)));
			// Reloaded on every bind because a recycled check box otherwise keeps the state of the
			// row it showed before.
			holder.checkBox.setChecked(contacts.get(groupIndexOf(position))
					.getField(childIndexOf(position) - 1).isChecked());
			convertView.setOnClickListener(new ContactFieldClickListener(this, position));
		}
		
		holder.nameView.setTextColor(UiUtils.tintColor(0xff0187ce));
		holder.fieldNameView.setTextColor(UiUtils
				.tintColor(KeyboardTheme.textColors[0]));
		holder.valueView.setTextColor(UiUtils
				.tintColor(KeyboardTheme.textColors[0]));
		
		return convertView;
	}
	
}
