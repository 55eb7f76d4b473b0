/*
 * List adapter that shows a text label and a checkbox on each row, keeping each row's checked
 * state in a map keyed by position rather than in the views. getView binds the label and the
 * stored state into recycled rows and attaches a fresh CheckBoxClickListener, which writes back
 * into that map when the row is tapped.
 */
package com.brinotro.chocolateime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckBoxListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> label;
	private LayoutInflater inflater = null;

	/**
	 * Keyed by row position and package-private so CheckBoxClickListener can put into it directly.
	 * Every position from 0 to getCount()-1 needs an entry, because reads are unboxed to boolean.
	 */
	HashMap<Integer,Boolean> checkedStates;

	public CheckBoxListAdapter(ArrayList<String> items, Context c) {
		this.context = c;
		this.label = items;
		inflater = (LayoutInflater) LayoutInflater.from(context);

		checkedStates = new HashMap<Integer,Boolean>();
		initCheckStates();
	}

	/**
	 * Starts each row unchecked, e.g. three labels give {0=false, 1=false, 2=false}.
	 */
	private void initCheckStates() {
		for(int i=0; i < label.size(); i++){
			getCheckedStates().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return label.size();
	}

	@Override
	public Object getItem(int position) {
		return label.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class CheckBoxItemHolder {
		TextView label;
		CheckBox checkBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CheckBoxItemHolder holder = null;
		if (convertView == null) {
			holder = new CheckBoxItemHolder();
			convertView = KeyboardTheme.createInflater(context).inflate(R.layout.checkbox_list_item, null);
			holder.label = (TextView) convertView.findViewById(R.id.checkbox_list_item_textview);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_list_item_checkbox);
			// The holder stored as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (CheckBoxItemHolder) convertView.getTag();
		}

		holder.label.setText(label.get(position));
		holder.checkBox.setChecked(getCheckedStates().get(position));
		// A new listener on every bind, because a recycled view may now show a different position.
		convertView.setOnClickListener(new CheckBoxClickListener(this, holder.checkBox, position));

		return convertView;
	}

	public HashMap<Integer,Boolean> getCheckedStates(){
		return checkedStates;
	}

	/**
	 * Replaces the map by reference; it must hold an entry for every current position for getView
	 * to bind rows.
	 */
	public void setCheckedStates(HashMap<Integer,Boolean> checkedStates){
		this.checkedStates = checkedStates;
	}
	
	public void reset(){
	}
}
