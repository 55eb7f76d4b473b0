/*
 * Shows a grid of ways to spend points, a theme purchase and a music purchase, each with an icon
 * and a title. ConsumeAdapter builds its fixed two-item list in its constructor, and
 * ConsumePointsItemClickListener handles taps on the grid.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class ConsumePointsActivity extends BaseActivity {

	private static final int ITEM_BUY_THEME = 0;

	private static final int ITEM_BUY_MUSIC = 1;

	private GridView pointsGrid;

	Context context;

	ConsumeAdapter adapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_consumption);
		setupActionBar();
		// Must be assigned before setupGrid, because ConsumeAdapter's constructor builds its
		// inflater from this field.
		context = this;

		pointsGrid = (GridView) findViewById(R.id.gridview_earn_points);
		setupGrid();
	}

	private void setupGrid() {
		adapter = new ConsumeAdapter();
		pointsGrid.setAdapter(adapter);
		pointsGrid
				.setOnItemClickListener(new ConsumePointsItemClickListener(this));
	}

	class ConsumeAdapter extends BaseAdapter {

		private List<EarnItem> items = new ArrayList<EarnItem>();

		private LayoutInflater inflater;

		@Override
		public Object getItem(final int position) {
			return itemAt(position);
		}

		/**
		 * Builds the inflater before filling the list, so the adapter is complete once
		 * construction returns.
		 */
		public ConsumeAdapter() {
			inflater = LayoutInflater.from(context);
			loadItems();
		}

		/**
		 * Each item's id equals its grid position: ITEM_BUY_THEME is at 0 and ITEM_BUY_MUSIC is at
		 * 1.
		 */
		private void loadItems() {
			items.clear();
			EarnItem item = new EarnItem(ITEM_BUY_THEME,
					R.drawable.lair_buy_skin_icon,
					ConsumePointsActivity.this.getString(R.string.buy_theme));
			items.add(item);
			item = new EarnItem(ITEM_BUY_MUSIC,
					R.drawable.lair_buy_music_icon,
					ConsumePointsActivity.this.getString(R.string.buy_music));
			items.add(item);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public EarnItem itemAt(final int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			EarnItem item = items.get(position);
			EarnItemHolder holder;
			// A new cell is inflated and its icon and title views are cached in the tag; a
			// recycled cell reuses the holder and only rebinds the icon and title.
			if (convertView == null) {
				holder = new EarnItemHolder();
				convertView = inflater.inflate(R.layout.earn_point_item_view,
						parent, false);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.img_earn_points_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.text_earn_points_item_title);
				convertView.setTag(holder);
			} else {
				holder = (EarnItemHolder) convertView.getTag();
			}

			holder.icon.setImageResource(item.iconRes);
			holder.title.setText(item.title);

			return convertView;
		}
	}

	/**
	 * One grid entry: a drawable resource id, a display title and the id that identifies the
	 * purchase choice.
	 */
	class EarnItem {
		int iconRes;

		CharSequence title;

		int id;

		public EarnItem(final int id, final int iconRes,
				final CharSequence title) {
			this.id = id;
			this.iconRes = iconRes;
			this.title = title;
		}
	}

	private class EarnItemHolder {
		ImageView icon;
		TextView title;
	}
}
