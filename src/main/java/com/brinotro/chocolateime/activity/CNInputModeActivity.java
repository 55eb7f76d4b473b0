/*
 * Lets the user pick a Chinese input mode and an English input mode from two grids of thumbnails,
 * and can then reuse the upper grid to offer three built-in keyboard themes. onCreate registers a
 * close-system-dialogs receiver, checks two stored preferences, loads the thumbnail drawables, and
 * wires the views and listeners. Item lists are built from those drawable lists by index and shown
 * through ModeAdapter. The mode list and the theme list share cnItems, so building one replaces
 * the other. The listener and handler classes call back in through the access$ methods.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

public class CNInputModeActivity extends BaseActivity {
	/**
	 * Only VALUE_3 is used here, as the message sent to handler once the English thumbnails are
	 * loaded.
	 */
	private static final int VALUE_1 = 1;
	private static final int VALUE_2 = 2;
	private static final int VALUE_3 = 3;
	private static final int VALUE_4 = 4;
	/**
	 * In portrait each grid cell is this percentage of the screen width tall; for example, a
	 * screenWidth of 1080 gives 1080 * 19 / 100 = 205 px.
	 */
	private static final int ITEM_HEIGHT_PERCENT = 19;
	private ChocolateIME ime;
	static boolean sFlag = false;
	
	CustomDialog dialog;
	
	private View progressView;
	
	class ModeItem {
		public String label;
		public Drawable icon;
		public boolean selected;
	}
	
	static class CNInputModeHolder {
		TextView label;
		ImageView icon;
		RadioButton radio;
	}
	
	ScrollView scrollView;
	
	TextView selectText;
	
	private TextView cnLabel;
	
	private TextView enLabel;
	
	TextView nextText;
	
	GridView cnGrid;
	
	GridView enGrid;
	
	/**
	 * Shared by buildCnItems and buildThemeItems; each clears it and refills it, so it holds
	 * either input modes or themes.
	 */
	ArrayList<ModeItem> cnItems = new ArrayList<ModeItem>();
	
	ArrayList<ModeItem> enItems = new ArrayList<ModeItem>();
	
	ModeAdapter cnAdapter;
	
	ModeAdapter enAdapter;
	
	private List<Drawable> cnDrawables = new ArrayList<Drawable>();
	
	private List<Drawable> enDrawables = new ArrayList<Drawable>();
	
	private List<Drawable> themeDrawables = new ArrayList<Drawable>();
	
	int screenWidth;
	
	/**
	 * Cleared by switchToThemeMode.
	 */
	boolean themeSelecting = true;
	
	int screenHeight;
	
	int pendingHeight;
	
	int columnCount = 1;
	
	int rowLimit = 6;
	
	Context context;
	
	private Resources resources;
	
	int selectedIndex;
	
	String currentTheme = "built_in_octopus";
	
	/**
	 * Both flags are true when the matching preference key is not stored yet, not when it is.
	 */
	boolean hasCnMode = false;
	boolean hasThemeSignature = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
	 * activity's.
	 */
	private final BroadcastReceiver closeReceiver = new CNInputModeCloseReceiver(this);
	
	private AsyncTask loadTask;
	
	/**
	 * Attached to selectText's view tree in setupViews.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new CNLayoutListener(this);
	
	/**
	 * Receives VALUE_3 from loadEnDrawables.
	 */
	Handler handler = new CNModeHandler(this);
	
	// Accessors used by the listener and handler classes.
	static void access$3500(CNInputModeActivity activity, int i) {
		activity.buildCnItems(i);
	}
	
	static void access$4000(CNInputModeActivity activity, String s) {
		activity.applyTheme(s);
	}
	
	static void access$4400(CNInputModeActivity activity, int i) {
		activity.buildEnItems(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cn_input_mode);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); 
        // Registered before any view setup, so onDestroy has a registration to remove even when
        // setup fails and finish() is called.
        registerReceiver( closeReceiver, filter );

		context = this;

		resources = getResources();
		ime = (ChocolateIME) getApplication();
		// Any Throwable during setup is printed and the activity finishes instead of showing a
		// half-built screen.
		try {
			hasCnMode = !AppSettings.containsPreference("ch_input_type");
			hasThemeSignature = !AppSettings.containsPreference("keyboard_theme_signature");
			// Thumbnails are loaded only when no Chinese input type is stored; otherwise both
			// drawable lists stay empty, and the items built from them are empty too.
			if (hasCnMode) {
				loadCnDrawables();
				loadEnDrawables();
			}
			setupViews();
		} catch (Throwable ex) {
			ex.printStackTrace();
			finish();
		}
	}
	
	private void setupViews() {
		// The scroll view is only looked up in landscape, so scrollView stays null in portrait.
		if (!UiUtils.isPortrait(context)) {
			scrollView = (ScrollView) findViewById(R.id.scrollview_cn_input_mode);
			scrollView.smoothScrollTo(0, 0);
		}
		cnGrid = (GridView) findViewById(R.id.gridview_cn_input_mode);
		enGrid = (GridView) findViewById(R.id.gridview_en_input_mode);
		cnLabel = (TextView) findViewById(R.id.text_cn_input_cn);
		enLabel = (TextView) findViewById(R.id.text_cn_input_en);
		nextText = (TextView) findViewById(R.id.text_cn_input_mode_next);
		selectText = (TextView) findViewById(R.id.text_cn_input_mode_select);

		// A Chinese type is already stored but no theme is, so the English section is hidden and
		// disabled and only the upper grid stays in use.
		if(!hasCnMode && hasThemeSignature) {
			cnLabel.setVisibility(View.INVISIBLE);
			enLabel.setVisibility(View.INVISIBLE);
			enGrid.setVisibility(View.INVISIBLE);
			enGrid.setEnabled(false);
		}
		
		
		nextText.setClickable(true);
		nextText.setOnClickListener(new CNModeConfirmClickListener(this));
		cnGrid.setOnItemClickListener(new CNInputTypeItemClickListener(this));
		enGrid.setOnItemClickListener(new CNEnglishItemClickListener(this));
		// Registered last, after every view reference above has been assigned.
		selectText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	
	/**
	 * Hides the English section and rebuilds cnItems as the theme list with the first theme
	 * checked. A fresh adapter then shows it in the upper grid.
	 */
	final void switchToThemeMode() {
		themeSelecting = false;
		selectText.setText(R.string.cn_input_mode_select_theme);
		cnLabel.setVisibility(View.INVISIBLE);
		enLabel.setVisibility(View.INVISIBLE);
		enGrid.setVisibility(View.INVISIBLE);
		enGrid.setEnabled(false);
		loadThemeDrawables();
		buildThemeItems(0);
		cnAdapter = new ModeAdapter(cnItems);
		cnGrid.setAdapter(cnAdapter);
	}
	
	/**
	 * Stores the theme signature first, then asks the keyboard settings to apply the theme.
	 */
	private void applyTheme(String theme) {
		AppSettings.setKeyboardThemeSignature(theme);
		ime.keyboardSettings.applyTheme(false);
	}
	
	/**
	 * The add order defines the indices that buildCnItems maps to labels: 0 is pinyin 9-key, 1 is
	 * pinyin 26-key, 2 is handwriting and 3 is stroke.
	 */
	private void loadCnDrawables() {
		cnDrawables.clear();
		Drawable d = resources.getDrawable(R.drawable.thumb_cn_9key_def_theme);
		cnDrawables.add(d);
		d = resources.getDrawable(R.drawable.thumb_cn_26key_def_theme);
		cnDrawables.add(d);
		d = resources.getDrawable(R.drawable.thumb_cn_handwrite_def_theme);
		cnDrawables.add(d);
		d = resources.getDrawable(R.drawable.cn_stroke_def_theme);
		cnDrawables.add(d);
	}
	
	private void loadEnDrawables() {
		enDrawables.clear();
		Drawable d = resources.getDrawable(R.drawable.thumb_en_9key_def_theme);
		enDrawables.add(d);
		d = resources.getDrawable(R.drawable.thumb_en_26key_def_theme);
		enDrawables.add(d);
		// Notifies the handler only after both English thumbnails are in place.
		handler.sendEmptyMessage(VALUE_3);
	}
	
	/**
	 * Index 0 is built_in_octopus, 1 is built_in_sogou and 2 is built_in_google, matching the
	 * cases in buildThemeItems.
	 */
	private void loadThemeDrawables() {
		themeDrawables.clear();
		Drawable d = resources.getDrawable(R.drawable.thumb_cn_9key_def_theme);
		themeDrawables.add(d);
		d = resources.getDrawable(R.drawable.thumb_cn_9key_sogou_theme);
		themeDrawables.add(d);
		d = resources.getDrawable(R.drawable.thumb_cn_9key_google_theme);
		themeDrawables.add(d);
	}
	
	/**
	 * Builds one item for each loaded drawable and checks only the item whose index equals
	 * selected. For example, selected 1 checks pinyin 26-key; an out-of-range value such as -1
	 * checks nothing.
	 */
	private void buildCnItems(int selected) {
		cnItems.clear();
		// If cnDrawables is empty, the loop adds nothing and the grid shows no cells.
		for (int i = 0; i < cnDrawables.size(); ++i) {
			ModeItem item = new ModeItem();
			if (selected == i) {
				item.selected = true;
			} else {
				item.selected = false;
			}
			switch (i) {
			case 0:
				item.label = getString(R.string.cn_input_mode_pinyin9);
				item.icon = cnDrawables.get(0);
				break;
			case 1:
				item.label = getString(R.string.cn_input_mode_pinyin26);
				item.icon = cnDrawables.get(1);
				break;
			case 2:
				item.label = getString(R.string.cn_input_mode_handwriting);
				item.icon = cnDrawables.get(2);
				break;
			case 3:
				item.label = getString(R.string.cn_input_mode_stroke);
				item.icon = cnDrawables.get(3);
				break;
			default:
				break;
			}
			cnItems.add(item);
		}
	}
	
	/**
	 * Works like buildCnItems over the two English thumbnails: index 0 is the 9-key layout and
	 * index 1 is the 26-key layout.
	 */
	private void buildEnItems(int selected) {
		enItems.clear();
		for (int i = 0; i < enDrawables.size(); ++i) {
			ModeItem item = new ModeItem();
			if (selected == i) {
				item.selected = true;
			} else {
				item.selected = false;
			}
			switch (i) {
			case 0:
				item.label = getString(R.string.cn_input_mode_en9);
				item.icon = enDrawables.get(0);
				break;
			case 1:
				item.label = getString(R.string.cn_input_mode_en26);
				item.icon = enDrawables.get(1);
				break;
			default:
				break;
			}
			enItems.add(item);
		}
	}
	
	/**
	 * Overwrites cnItems with one entry per theme thumbnail and marks the entry at index selected.
	 * Labels come from ThemeManager.translateThemeName applied to each theme key.
	 */
	final void buildThemeItems(int selected) {
		cnItems.clear();
		for (int i = 0; i < themeDrawables.size(); ++i) {
			ModeItem item = new ModeItem();
			if (selected == i) {
				item.selected = true;
			} else {
				item.selected = false;
			}
			String theme;
			switch (i) {			
			case 0:
				theme = "built_in_octopus";
				item.icon = themeDrawables.get(0);
				break;
			case 1:
				theme = "built_in_sogou";
				item.icon = themeDrawables.get(1);
				break;
			case 2:
				theme = "built_in_google";
				item.icon = themeDrawables.get(2);
				break;
			// Indices beyond 2 fall back to the built_in_octopus theme and its thumbnail.
			default:
				theme = "built_in_octopus";
				item.icon = themeDrawables.get(0);
				break;
			}
			item.label = ThemeManager.translateThemeName(theme);
			cnItems.add(item);
		}
	}
	
	/**
	 * Keeps a reference to the list it was given, so changes to that list show up after
	 * notifyDataSetChanged.
	 */
	class ModeAdapter extends BaseAdapter {
		
		private ArrayList<ModeItem> items;
		
		private LayoutInflater inflater;
		
		public ModeAdapter(ArrayList<ModeItem> items) {
			inflater = LayoutInflater.from(getApplicationContext());
			this.items = items;
		}
		
		public void setItems(ArrayList<ModeItem> items) {
			this.items = items;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CNInputModeHolder holder;
			// Uses the view-holder pattern. A new cell is inflated and its child views are cached
			// in the tag; a recycled cell reuses the cached holder.
			if (convertView == null) {
				holder = new CNInputModeHolder();
				convertView = inflater.inflate(R.layout.cn_input_mode_item, null);
				if(UiUtils.isPortrait(context)) {
					// Portrait only; landscape cells keep the height from the inflated layout.
					convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth * ITEM_HEIGHT_PERCENT / 100));
				}
				holder.radio = (RadioButton) convertView.findViewById(R.id.radiobtn_cn_input_mode_item);
				holder.label = (TextView) convertView.findViewById(R.id.text_radiobtn_cn_input_mode_item);
				holder.icon = (ImageView) convertView.findViewById(R.id.img_cn_input_mode_item);
				convertView.setTag(holder);
			} else {
				holder = (CNInputModeHolder) convertView.getTag();
			}
			
			ModeItem item = items.get(position);
			if (item != null) {
				holder.label.setText(item.label);
				holder.radio.setChecked(item.selected);
				if (item.icon != null) {
					holder.icon.setImageDrawable(item.icon);
				}
			}
			
			// A selected cell gets the highlighted background and white label text; the others get
			// the normal background and the mode text color.
			if (item.selected) {
				convertView.setBackgroundResource(R.drawable.cn_input_mode_item_select_bg);
				holder.label.setTextColor(resources.getColor(R.color.white));
			} else {
				convertView.setBackgroundResource(R.drawable.cn_input_mode_item_noselect_bg);
				holder.label.setTextColor(resources.getColor(R.color.radio_text_color_cn_input_mode));
			}
			
			return convertView;
		}
		
	}

	
	@Override
	public void onDestroy() {
		if(closeReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; any exception here is ignored so super.onDestroy still runs.
			try {
				unregisterReceiver(closeReceiver);
			} catch(Exception e) {
			}
		}
		super.onDestroy();
	}
}
