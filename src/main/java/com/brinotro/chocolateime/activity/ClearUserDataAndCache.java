/*
 * Lists ten kinds of stored user data that can be cleared; each is a ClearItem pairing a title, a
 * summary, a checked flag and a ClearAction. Row taps and the select-all item change the checked
 * flags, and the clear button is enabled only while at least one item is checked. The clear button
 * opens a confirmation dialog. runClearActions runs the action of each checked item in clearItems
 * order. showProgressDialog shows a spinner dialog and posts message 0 to progressHandler one
 * second later. The adapter maps a row position to an id through itemIds, then to its ClearItem
 * through findItemById.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ScrollView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.ContactsLoadTask;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.CustomPhraseStore;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.CustomListView;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

public class ClearUserDataAndCache extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Row order of the list: row i shows the ClearItem whose id is itemIds[i].
	 */
	private int[] itemIds = { 
			ITEM_CUSTOM_WORDS, 
			ITEM_CONTACTS, 
			ITEM_SENCE_WORDS,
			ITEM_PRIVATE_WORDS, 
			ITEM_COMMON_SYMBOLS,			
			ITEM_EMOTION, 
			ITEM_EMOJI, 
			ITEM_GIF,
			ITEM_LOCATION, 
			ITEM_RUBOUT_CLOUD };


	private CustomListView listView;

	private static final int ITEM_CUSTOM_WORDS = 0;
	private static final int ITEM_CONTACTS = 1;
	private static final int ITEM_SENCE_WORDS = 2;
	private static final int ITEM_PRIVATE_WORDS = 3;
	private static final int ITEM_COMMON_SYMBOLS = 4;
	private static final int ITEM_EMOTION = 5;
	private static final int ITEM_EMOJI = 6;
	private static final int ITEM_GIF = 7;
	private static final int ITEM_LOCATION = 8;
	private static final int ITEM_RUBOUT_CLOUD = 9;
	private static final int DEFAULT_ITEM_INDEX = 0;

	private SettingsItemView selectAllItem;

	private Button clearButton;

	private ScrollView scrollView;

	ClearItemAdapter listAdapter;

	CustomDialog dialog;

	private View progressView;

	// Accessor used by the item click listener.
	static void access$3400(ClearUserDataAndCache cache, int i) {
		cache.toggleItem(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_user_data);
		setupActionBar();
		initViews();
	}

	/**
	 * Unchecks select-all and every item, redraws the rows, and then disables the clear button,
	 * since nothing is checked.
	 */
	final void resetSelection() {
		selectAllItem.setChecked(false);
		deselectAllItems();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		updateClearButton();
	}

	private void initViews() {

		// Smooth scrolling to top of ScrollView
		scrollView = (ScrollView) findViewById(R.id.clear_user_data_scrollview_id);
		scrollView.smoothScrollTo(0, 0);

		selectAllItem = (SettingsItemView) findViewById(R.id.bt_select_all);
		selectAllItem.setOnClickListener(this);

		listView = (CustomListView) findViewById(R.id.list_clear_user_data);
		listAdapter = new ClearItemAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ClearItemClickListener(this));

		clearButton = (Button) findViewById(R.id.clear_selected_user_data);
		clearButton.setOnClickListener(this);
		updateClearButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_select_all:
			toggleSelectAll();
			break;
		case R.id.clear_selected_user_data:
			showConfirmDialog();
			break;
		}
	}

	/**
	 * Flips select-all and copies its new state to every item. The button state is refreshed
	 * before the rows are redrawn.
	 */
	private void toggleSelectAll() {
		selectAllItem.setChecked(!selectAllItem.isChecked());
		if (selectAllItem.isChecked()) {
			selectAllItems();
		} else {
			deselectAllItems();
		}
		updateClearButton();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Disabled exactly when no item is checked.
	 */
	final void updateClearButton() {
		if (isNoneSelected()) {
			clearButton.setEnabled(false);
		} else {
			clearButton.setEnabled(true);
		}
	}

	/**
	 * Runs the actions one after another in clearItems order, not in the row order from itemIds,
	 * which here happens to be the same.
	 */
	final void runClearActions() {
		for (int i = 0; i < clearItems.length; i++) {
			if (clearItems[i].isChecked()) {
				clearItems[i].action.execute();
			}
		}
	}

	/**
	 * Clears the engine's user data, then saves it, so the cleared state is written out.
	 */
	final void clearEngineCaches() {
		Engine.getInstance().clearUserData(false);
		Engine.getInstance().saveUserData(getApplicationContext());
	}

	/**
	 * Turns off automatic and forced contact loading before deleting the saved and in-engine
	 * contacts, then saves the engine's user data.
	 */
	final void clearContactsData() {
		AppSettings.putBoolean("auto_load_contacts", false);
		Engine.getInstance().setForceLoadContacts(false);
		ContactsLoadTask.clearSavedContacts();
		Engine.getInstance().clearContactData();
		Engine.getInstance().saveUserData(getApplicationContext());
	}

	final void resetLatinIme() {
		LatinIME.resetUserData();
	}

	final void clearCloudWords() {
		CustomPhraseStore.getInstance().clearAll();
	}

	private void showConfirmDialog() {
		dialog = new CustomDialog(this);
		dialog.setTitle(R.string.prompt);
		dialog.showMessageRes(R.string.clear_user_data_hint);
		dialog.setPositiveButton(R.string.ok,
				new ClearConfirmListener(this));
		dialog.setNegativeButton(R.string.cancel,
				new DialogDismissListener2(this));
		dialog.show();
	}

	/**
	 * Shows a spinner dialog titled for clearing. It then posts message 0 to progressHandler with
	 * a 1000 ms delay.
	 */
	final void showProgressDialog() {
		progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress,
				null);
		dialog = new CustomDialog(this);
		dialog.setTitle(R.string.clear_user_data_title);
		dialog.setContentView(progressView);
		dialog.show();

		progressHandler.sendMessageDelayed(
				progressHandler.obtainMessage(0), 1000);
	}

	public interface ClearAction {
		void execute();
	}

	/**
	 * One clearable category; the constructor's isInternal argument only sets the initial checked
	 * state.
	 */
	class ClearItem {

		private String title;

		private String summary;

		private int id;
		
		private ClearAction action;

		/**
		 * Boxed, but it starts false and is only ever set from a primitive boolean, so isChecked
		 * never unboxes null.
		 */
		private Boolean checked = false;

		public ClearItem(int id, int titleId, int summaryId,
				boolean isInternal, ClearAction action) {
			// Resolves the title and summary through ChocolateIME.appContext, which must already
			// be set when this activity is constructed.
			this.id = id;
			this.title = ChocolateIME.appContext
					.getString(titleId);
			this.summary = ChocolateIME.appContext.getString(summaryId);
			this.action = action;
			this.checked = isInternal;
		}

		public ClearItem(int id, String title, String summary, boolean isInternal,
				ClearAction action) {
			this.id = id;
			this.title = title;
			this.summary = summary;
			this.action = action;
			this.checked = isInternal;
		}

		public void setChecked(boolean b) {
			this.checked = b;
		}

		public String getTitle() {
			return title;
		}

		public String getSummary() {
			return summary;
		}

		public ClearAction getAction() {
			return action;
		}

		public int getId() {
			return id;
		}

		public boolean isChecked() {
			return checked;
		}

	}

	/**
	 * Built during field initialization, so each action receives this activity before onCreate
	 * runs. Every entry starts unchecked.
	 */
	private ClearItem[] clearItems = {
			new ClearItem(ITEM_CUSTOM_WORDS,
					R.string.clear_user_custom_word_title,
					R.string.clear_user_custom_word_summary, false,
					new UserDataStep(this)),

			new ClearItem(ITEM_CONTACTS, R.string.clear_contacts_title,
					R.string.clear_contacts_summary, false,
					new ClearPrefsStep(this)),
					
			new ClearItem(ITEM_SENCE_WORDS,
					R.string.clear_sence_word_title,
					R.string.clear_sence_word_summary, false, new ClearDatabaseStep(this)),

			new ClearItem(ITEM_PRIVATE_WORDS, R.string.clear_private_word_title,
					R.string.clear_private_word_summary, false,
					new ClearFilesStep(this)),
					
			new ClearItem(ITEM_COMMON_SYMBOLS, R.string.restore_common_symbol_title,
					R.string.restore_common_symbol_summary, false,
					new ClearSettingsStep(this)),					
									
			new ClearItem(ITEM_EMOTION, R.string.clear_emotion_title,
					R.string.clear_emotion_summary, false,
					new ClearSkinStep(this)),
					
			new ClearItem(ITEM_EMOJI, R.string.clear_emoji_title,
					R.string.clear_emoji_summary, false,
					new ClearEmojiCacheAction(this)),
					
			new ClearItem(ITEM_GIF, R.string.clear_gif_title,
					R.string.clear_gif_summary, false,
					new ClearRecentSymbolsAction(this)),
						
			new ClearItem(ITEM_LOCATION, R.string.clear_location_title,
					R.string.clear_location_summary, false,
					new ResetLocationAction(this)),
					
			new ClearItem(ITEM_RUBOUT_CLOUD, R.string.restore_rubout_cloud_word_title,
					R.string.restore_rubout_cloud_word_summary, false,
					new LatinImeResetStep(this)) };

	/**
	 * Converts the row position to an item id through itemIds, flips that item, and then syncs
	 * select-all so it is checked exactly when every item is.
	 */
	private void toggleItem(int position) {
		ClearItem clearItem = findItemById(itemIds[position]);
		clearItem.setChecked(!clearItem.isChecked());
		if (isAllSelected()) {
			selectAllItem.setChecked(true);
		} else {
			selectAllItem.setChecked(false);
		}
	}

	/**
	 * Returns false at the first unchecked item. An empty array would give true.
	 */
	private boolean isAllSelected() {
		boolean allChecked = false;
		for (ClearItem item : clearItems) {
			if (!item.isChecked()) {
				return allChecked;
			}
		}
		allChecked = true;
		return allChecked;
	}

	/**
	 * Returns false at the first checked item. An empty array would give true.
	 */
	private boolean isNoneSelected() {
		boolean allChecked = true;
		for (ClearItem item : clearItems) {
			if (item.isChecked()) {
				return false;
			}
		}
		return allChecked;
	}

	/**
	 * Linear search by id; returns null when no item has that id.
	 */
	private ClearItem findItemById(int id) {
		for (ClearItem item : clearItems) {
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}

	private void selectAllItems() {
		for (int i = 0; i < clearItems.length; i++) {
			clearItems[i].setChecked(true);
		}
	}

	private void deselectAllItems() {
		for (int i = 0; i < clearItems.length; i++) {
			clearItems[i].setChecked(false);
		}
	}

	private static class ClearItemHolder {
		SettingsItemView settingsView;
	}

	/**
	 * The row count comes from itemIds, not clearItems, so each id in itemIds needs a matching
	 * ClearItem.
	 */
	class ClearItemAdapter extends BaseAdapter {
		private Context context;

		public ClearItemAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return itemIds.length;
		}

		@Override
		public Object getItem(int position) {
			return itemIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ClearItemHolder holder;
			// A new row is inflated and its SettingsItemView is cached in the tag; a recycled row
			// reuses the cached holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_for_clear_user_data, parent, false);
				holder = new ClearItemHolder();
				holder.settingsView = (SettingsItemView) convertView
						.findViewById(R.id.clear_user_data_id);
				convertView.setTag(holder);
			} else {
				holder = (ClearItemHolder) convertView.getTag();
			}
			// Looks up the item by id for this row, then copies its title, summary and checked
			// state into the cached view.
			ClearItem item = findItemById(itemIds[position]);
			holder.settingsView.setTitle(item.getTitle());
			holder.settingsView.setSummary(item.getSummary());
			if (item.isChecked()) {
				holder.settingsView.setChecked(true);
			} else {
				holder.settingsView.setChecked(false);
			}
			return convertView;
		}
	}

	/**
	 * Receives the delayed message 0 from showProgressDialog.
	 */
	private Handler progressHandler = new ClearResultHandler(this);
}
