/*
 * Settings list adapter in which row 0 is a checkable geek-mode switch and every other row leads
 * to a deeper level; each row's title, icon and summary come from its GeekActivity.SettingsItem.
 */
package com.brinotro.chocolateime.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.view.SettingsItemView;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends BaseAdapter {

	private List<GeekActivity.SettingsItem> items = new ArrayList<GeekActivity.SettingsItem>();
	private Context context;
	private GeekActivity.SettingsItem currentItem;
	public SettingsAdapter(Context context, List<GeekActivity.SettingsItem> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a new SettingsItemView on every call instead of reusing convertView, so nothing set
	 * for one row carries over to another.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		currentItem = items.get(position);
		SettingsItemView livew = new SettingsItemView(context);
		if(position == 0){
			// The switch state is read from the config on each bind.
			livew.setChecked(GeekActivity.GeekModeConfig.isGeekModeEnabled());
			livew.setCheckable(true);
			livew.setHasNextLevel(false);
		}else{
			livew.setCheckable(false);
			livew.setHasNextLevel(true);
		}
		livew.setTitle(currentItem.title);
		livew.setIconDrawable(currentItem.iconRes);
		// A null summary is shown as an empty string.
		if(currentItem.summary != null){
			livew.setSummary(currentItem.summary);
		}else{
			livew.setSummary("");
		}
		return livew;
	}

}
