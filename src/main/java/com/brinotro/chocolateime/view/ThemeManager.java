/*
 * Builds and shows the keyboard's settings dialogs as CustomDialog windows: backup and restore
 * choices, cloud-input mode, scene-sensitive switches, sound and vibration sliders, a no-network
 * prompt and a theme-update prompt. One lazily created instance holds the application context, the
 * LatinIME, the checkbox drawables and the current choices (pendingMode, backup switches, restore
 * source, sound and vibration levels). The click and seek-bar listeners each receive this instance
 * and work through it. Choices persist through AppSettings under string keys such as
 * "habit_backup_for_cloud", "habit_backup_for_local" and "habit_restore", and
 * runHabitActionInContext reads those keys back to start a CloudBackupWorker. Before showing, most
 * dialogs attach their window to the keyboard's window token when a LatinIME is present, so they
 * can appear above the input method.
 */
package com.brinotro.chocolateime.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CloudBackupWorker;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.adapter.CloudInputAdapter;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.SeekBarStyler;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton reached through getInstance; the private constructor loads resources and the prompt
 * texts once, and later dialog calls reuse and retint the same drawables.
 */
public class ThemeManager {

	/**
	 * One no-argument hook; notifyCallbacks runs it for the scene confirm and cancel callbacks,
	 * and the dismiss callback is kept in a package-visible field for the listeners to reach.
	 */
	public interface Callback {
		void onConfirm();
	}

	/**
	 * One row of the scene-sensitive list: its label, whether it shows as checked, whether the
	 * user may toggle it, and the AppSettings key its value is saved under.
	 */
	class SceneItem {

		private String title;
		boolean checked;
		private boolean enabled;
		private String prefKey;

		public SceneItem(String title, boolean checked, boolean enabled,
				String prefKey) {
			this.title = title;
			this.checked = checked;
			this.enabled = enabled;
			this.prefKey = prefKey;
		}

		/**
		 * Persists the argument, not the field, so a caller that wants the row to redraw with the
		 * new value must also update checked itself.
		 */
		public void saveChecked(boolean checked) {
			AppSettings.putBoolean(this.prefKey, checked);
		}

	}

	/**
	 * View references kept as the row view's tag, so a recycled row is rebound without calling
	 * findViewById again.
	 */
	public static class ItemHolder {
		TextView label;
		CheckBox checkBox;
	}

	/**
	 * Feeds SceneItem rows to the scene-sensitive ListView; getView gives each row and its
	 * checkbox one shared ShareTargetCheckListener built from the adapter, the item, the checkbox
	 * and the position.
	 */
	class SceneSensitiveAdapter extends BaseAdapter {

		final ThemeManager owner = ThemeManager.this;
		private LayoutInflater inflater = null;
		private Context context = null;
		private ArrayList<SceneItem> dataSource = null;// 提供数据
		private HashMap<Integer, Boolean> check_state;

		public SceneSensitiveAdapter(ArrayList<SceneItem> dataSov,
				Context context) {
			this.context = context;
			dataSource = dataSov;// 提供数据
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the backing list; notifyDataSetChanged is what makes the ListView query
		 * getCount and getView again, otherwise it keeps drawing the old rows.
		 */
		public void setItems(ArrayList<SceneItem> items) {
			dataSource = items;
			notifyDataSetChanged();
		}

		/** 初始化每个选项选择状态都时fause */
		private void init() {
			for (int i = 0; i < dataSource.size(); i++) {
				getCheckStates().put(i, false);
			}
		}

		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, so ids are not stable across setItems.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHolder holder = null;
			// A null convertView means no recycled row is available, so a row is inflated and its
			// holder stored as the tag; otherwise the holder from the earlier inflation is reused.
			if (convertView == null) {
				holder = new ItemHolder();// 其实也是一个标签 类似viewhoder
				// attachToRoot is false so the ListView adds the row itself while the parent still
				// supplies layout params.
				convertView = KeyboardTheme.createInflater(context).inflate(
						R.layout.checkbox_list_item, parent, false);

				holder.label = (TextView) convertView
						.findViewById(R.id.checkbox_list_item_textview);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox_list_item_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Text, color, checked state, listener and enabled state are all set on every bind,
			// because a recycled row still carries the values of the position it showed before.
			final SceneItem data = dataSource.get(position);
			holder.label.setText(data.title);
			holder.label.setTextColor(UiUtils
					.tintColor(KeyboardTheme.dialogTextColor));
			holder.checkBox.setChecked(data.checked);
			final CheckBox checkBox = holder.checkBox;
			// A fresh listener per bind ties clicks to this position's item rather than to
			// whichever item the recycled row last held.
			ShareTargetCheckListener listener = new ShareTargetCheckListener(
					this, data, checkBox, position);
			convertView.setOnClickListener(listener);
			checkBox.setOnClickListener(listener);
			// The enabled flag comes from buildSceneItems; a disabled row greys out and its row
			// and checkbox stop taking clicks.
			holder.label.setEnabled(data.enabled);
			holder.checkBox.setEnabled(data.enabled);
			convertView.setEnabled(data.enabled);
			return convertView;
		}

		public HashMap<Integer, Boolean> getCheckStates() {
			return check_state;
		}

	}

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ThemeManager instance;

	/**
	 * MODE_BACKUP and MODE_RESTORE pick the content built by createModeView and showModeDialog and
	 * are the values pendingMode holds; showModeDialog also handles MODE_SCENE.
	 */
	public final static int MODE_BACKUP = 0;

	public final static int MODE_RESTORE = 1;

	public final static int MODE_SCENE = 2;

	public final static int MODE_MUSIC = 3;

	public final static int MODE_CLOUD = 4;

	private final static int ZERO_FLAG = 0;
	private final static int ONE_FLAG = 1;
	private final static int TWO_FLAG = 2;

	/**
	 * Indexes into KeyboardTheme.soundIcons and KeyboardTheme.vibrateDrawables: DEFAULT_ZERO fills
	 * the left icon of a slider, DEFAULT_ONE the right icon.
	 */
	private final static int DEFAULT_ZERO = 0;

	private final static int DEFAULT_ONE = 1;

	private Resources resources;

	Context context;

	LatinIME latinIme;
	
	private View backupView;
	
	private TextView restoreButton;

	private TextView backupButton;

	private View restoreView;
	
	/**
	 * Loaded once in the constructor; createModeView and showModeDialog replace each of the four
	 * with the result of UiUtils.applyColorFilterToDrawable every time they build a view.
	 */
	Drawable uncheckedDrawable;
	
	Drawable checkedDrawable;

	Drawable checkedPressedDrawable;

	Drawable checkedNormalDrawable;

	/**
	 * Parallel lists of six entries indexed by the feature number passed to showNoNetPrompt, so an
	 * entry added to one must be added at the same position in the other.
	 */
	private ArrayList<String> itemNames = new ArrayList<String>();

	private ArrayList<String> itemHints = new ArrayList<String>();

	/**
	 * Which tab the combined backup/restore dialog opens on; starts at MODE_BACKUP and is set by
	 * showBackupDialog and showRestoreDialog.
	 */
	int pendingMode = MODE_BACKUP;

	/**
	 * Mirrors the "habit_backup_for_cloud" switch as last read when a backup view was built;
	 * applyDialogClose reads it together with localBackupEnabled.
	 */
	boolean cloudBackupEnabled ;

	boolean localBackupEnabled ;

	/**
	 * Read from "habit_restore" when a restore view is built: 1 draws the cloud row as checked, 0
	 * the local row, and a stored 2 would leave both rows unchecked.
	 */
	int restoreSource;
	
	/**
	 * Starting sound slider value from AppSettings.getKeyboardVolume, inside the slider's 0 to 7
	 * range.
	 */
	int soundLevel;

	int vibrateLevel;

	/**
	 * Both flags are cleared to false each time showSoundVibrateDialog attaches the seek-bar
	 * listeners and sets the starting progress; the listeners can read them through this instance.
	 */
	boolean soundSeekReady = false;

	boolean vibrateSeekReady = false;

	/**
	 * Set through setSceneConfirmCallback and setSceneCancelCallback and run in that order by
	 * notifyCallbacks.
	 */
	private Callback onSceneConfirm;
	
	private Callback onSceneCancel;
	
	Callback onDismiss;

	/**
	 * Created on the first showSoundVibrateDialog call and kept afterwards, so the click sample is
	 * loaded once rather than once per dialog.
	 */
	private SoundPool clickSoundPool;
		
	/**
	 * Runs once from getInstance; the item names and hints are resolved here, so they keep the
	 * language that was in effect at creation.
	 */
	private ThemeManager(Context context, LatinIME latinIme) {
		this.context = context;
		this.latinIme = latinIme;
		resources = this.context.getResources();

		checkedPressedDrawable = resources
				.getDrawable(R.drawable.img_geek_checkbox_pressed);
		checkedNormalDrawable = resources
				.getDrawable(R.drawable.img_geek_checkbox_normal);
		checkedDrawable = resources.getDrawable(R.drawable.checked);
		uncheckedDrawable = resources.getDrawable(R.drawable.unchecked);

		loadItemNames();
		loadItemHints();
	}

	/**
	 * synchronized keeps two threads from each building an instance on the first call.
	 * ChocolateIME.appContext must already be set and must be a ChocolateIME for the cast to pass;
	 * the LatinIME is captured only here and may be null, which the dialog methods check.
	 */
	public static synchronized ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager(ChocolateIME.appContext,
					((ChocolateIME) ChocolateIME.appContext).getLatinIME());

		}
		return instance;
	}

	/**
	 * Fixed order that feature numbers rely on: 0 backup, 1 cloud input, 2 scene sensitive, 3 find
	 * scene words, 4 restore, 5 upgrade version.
	 */
	private void loadItemNames() {
		itemNames.clear();
		itemNames
				.add(resources.getString(R.string.common_setting_custom_backup));
		itemNames.add(resources.getString(R.string.cloud_input_title));
		itemNames.add(resources.getString(R.string.scene_sensitive));
		itemNames.add(resources.getString(R.string.common_setting_find_scene_words));
		itemNames
				.add(resources.getString(R.string.common_setting_custom_restore));
		itemNames
				.add(resources.getString(R.string.common_setting_upgrade_version));
	}

	/**
	 * Index 2 gets the scene-sensitive prompt; the other five positions share the same no-network
	 * prompt text.
	 */
	private void loadItemHints() {
		itemHints.clear();
		itemHints
				.add(resources.getString(R.string.common_setting_no_net_prompt_second));
		itemHints
				.add(resources.getString(R.string.common_setting_no_net_prompt_second));
		itemHints
				.add(resources.getString(R.string.scene_sensitive_need_prompt_second));
		itemHints
				.add(resources.getString(R.string.common_setting_no_net_prompt_second));
		itemHints
				.add(resources.getString(R.string.common_setting_no_net_prompt_second));
		itemHints
				.add(resources.getString(R.string.common_setting_no_net_prompt_second));
	}

	public void showBackupRestore() {
		showBackupRestoreDialog(context);
	}

	/**
	 * Builds a dialog with a backup tab and a restore tab; both content views are added to the
	 * layout, and updateModeTabs hides whichever one pendingMode does not name.
	 */
	public void showBackupRestoreDialog(Context context) {
		CustomDialog dialog = new CustomDialog(context);

		// Both views must exist before updateModeTabs, which sets their visibility. Building the
		// backup view also loads the two backup switches that applyDialogClose reads below.
		backupView = createModeView(
				context, MODE_BACKUP,dialog);
		restoreView = createModeView(
				context, MODE_RESTORE, dialog);

		LinearLayout layout = ((LinearLayout) ChocolateIME.layoutInflater.inflate(
				R.layout.habit_layout, null));
		restoreButton = (TextView) layout.findViewById(R.id.habit_restore);
		restoreButton.setBackgroundResource(R.drawable.btn_restore_bg);
		backupButton = (TextView) layout.findViewById(R.id.habit_backup);
		backupButton.setBackgroundResource(R.drawable.btn_backup_bg);

		// Needs restoreButton and backupButton, so it must run after they are looked up from the
		// inflated layout.
		updateModeTabs(context, pendingMode);

		restoreButton.setOnClickListener(new RestoreTabClickListener(this, context, dialog));
		backupButton.setOnClickListener(new BackupTabClickListener(this, context, dialog));
		layout.addView(backupView);
		layout.addView(restoreView);
		dialog.setPositiveButton(this.context.getString(R.string.ok), new BackupRestoreOkListener(this, context));
		dialog.setNegativeButton(android.R.string.cancel, new BackupRestoreCancelListener(this));
		dialog.setTitle(R.string.backup_restore);
		dialog.setContentView(layout);
		// Enables OK only if at least one backup target is on, using the flags createModeView just
		// loaded.
		applyDialogClose(dialog);
		// From a non-Activity context such as the input method, the dialog needs the keyboard's
		// window token and the attached-dialog type to be shown; FLAG_ALT_FOCUSABLE_IM keeps it
		// from taking over the soft-input focus.
		if (!(context instanceof Activity) && latinIme != null) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.token = latinIme.getKeyboardWindowToken();
			attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(attributes);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		dialog.show();
	}

	/**
	 * Backup view only; pendingMode is set so a later combined dialog opens on the backup tab, and
	 * this dialog does not attach to the keyboard window token.
	 */
	public void showBackupDialog(Context context) {
		pendingMode = MODE_BACKUP;
		CustomDialog dialog = new CustomDialog(context);

		backupView = createModeView(
				context, MODE_BACKUP,dialog);
		dialog.setContentView(backupView);
		dialog.setPositiveButton(this.context.getString(R.string.ok), new BackupOkListener(this, context));
		dialog.setNegativeButton(android.R.string.cancel, new BackupCancelListener(this));
		dialog.setTitle(R.string.backup_all);
		applyDialogClose(dialog);
		dialog.show();
	}

	/**
	 * Restore view only; unlike showBackupDialog it does not call applyDialogClose, so OK keeps
	 * the dialog's own default state.
	 */
	public void showRestoreDialog(Context context) {
		pendingMode = MODE_RESTORE;
		CustomDialog dialog = new CustomDialog(context);
		
		restoreView = createModeView(
				context, MODE_RESTORE, dialog);
		dialog.setContentView(restoreView);
		dialog.setPositiveButton(this.context.getString(R.string.ok), new RestoreOkListener(this, context));
		dialog.setNegativeButton(android.R.string.cancel, new RestoreCancelListener(this));
		dialog.setTitle(R.string.recovery_all);
		dialog.show();
	}

	/**
	 * The selected tab gets white text and the other gets the dialog text color:
	 * R.color.dialog_message inside an Activity, KeyboardTheme.dialogTextColor otherwise. Every
	 * mode other than MODE_BACKUP selects the restore tab.
	 */
	void updateModeTabs(Context context,int mode) {
		final int color = context instanceof Activity
				? resources.getColor(R.color.dialog_message)
				: KeyboardTheme.dialogTextColor;
		if (mode == MODE_BACKUP) {
			restoreButton.setSelected(false);
			restoreButton.setTextColor(color);
			backupButton.setSelected(true);
			backupButton.setTextColor(0xFFFFFFFF);
			backupView.setVisibility(View.VISIBLE);
			restoreView.setVisibility(View.GONE);
		} else {
			restoreButton.setSelected(true);
			restoreButton.setTextColor(0xFFFFFFFF);
			backupButton.setSelected(false);
			backupButton.setTextColor(color);
			backupView.setVisibility(View.GONE);
			restoreView.setVisibility(View.VISIBLE);
		}
		// The tab backgrounds and text paints are filtered again on each switch, so both tabs
		// follow the current theme whichever one is selected.
		UiUtils.applyColorFilterToDrawable(restoreButton.getBackground());
		UiUtils.applyColorFilterToDrawable(backupButton.getBackground());
		UiUtils.applyColorFilter(restoreButton.getPaint());
		UiUtils.applyColorFilter(backupButton.getPaint());
	}

	/**
	 * Reads the stored choices into the shared fields, inflates the layout for the mode and wires
	 * its rows; modes other than MODE_BACKUP and MODE_RESTORE return null.
	 */
	private View createModeView(Context context,
			int mode,CustomDialog dialog) {
		final int color = context instanceof Activity
				? resources.getColor(R.color.dialog_message)
				: KeyboardTheme.dialogTextColor;
		checkedPressedDrawable = UiUtils
				.applyColorFilterToDrawable(checkedPressedDrawable);
		checkedNormalDrawable = UiUtils
				.applyColorFilterToDrawable(checkedNormalDrawable);
		checkedDrawable = UiUtils.applyColorFilterToDrawable(checkedDrawable);
		uncheckedDrawable = UiUtils.applyColorFilterToDrawable(uncheckedDrawable);
		View contentView = null;
		switch (mode) {
		case MODE_BACKUP:
			// A missing key counts as on, so a fresh install has both backup targets selected and
			// OK enabled.
			cloudBackupEnabled = AppSettings.getBoolean(
					"habit_backup_for_cloud",
					true);
			contentView = ChocolateIME.layoutInflater.inflate(R.layout.habit_backup, null);
			RelativeLayout cloudBackupBtn = (RelativeLayout) contentView
					.findViewById(R.id.rl_for_backup_to_cloud);
			TextView tvForBackupToCloud = (TextView) contentView
					.findViewById(R.id.tv_for_backup_to_cloud);
			ImageView imageForBackupToCloud = (ImageView) contentView
					.findViewById(R.id.image_for_backup_to_cloud);
			// Backup rows use the pressed/normal checkbox pair, while the restore rows below use
			// the checked/unchecked pair.
			cloudBackupBtn.setSelected(cloudBackupEnabled);
			// The listener gets the dialog so that toggling a target can change whether OK is
			// enabled.
			cloudBackupBtn.setOnClickListener(new CloudBackupCheckListener(this,imageForBackupToCloud,dialog));
			imageForBackupToCloud.setImageDrawable(cloudBackupEnabled
					? checkedPressedDrawable
					: checkedNormalDrawable);
			tvForBackupToCloud.setTextColor(color);
			View driverBackupToCloud = contentView
					.findViewById(R.id.backup_driver_for_backup);
			driverBackupToCloud.setBackgroundDrawable(new ColorDrawable(
					UiUtils.tintColor(resources
							.getColor(R.color.divider_line_color))));
			localBackupEnabled = AppSettings.getBoolean(
					"habit_backup_for_local", true);
			RelativeLayout localBackupBtn = (RelativeLayout) contentView
					.findViewById(R.id.rl_for_backup_to_local);
			TextView tvForBackupToLocal = (TextView) contentView
					.findViewById(R.id.tv_for_backup_to_local);
			ImageView imageForBackupToLocal = (ImageView) contentView
					.findViewById(R.id.image_for_backup_to_local);
			localBackupBtn.setSelected(localBackupEnabled);
			localBackupBtn.setOnClickListener(new LocalBackupCheckListener(this,
					imageForBackupToLocal,dialog));
			imageForBackupToLocal.setImageDrawable(localBackupEnabled
					? checkedPressedDrawable
					: checkedNormalDrawable);
			tvForBackupToLocal
					.setTextColor(color);
			UiUtils.applyColorFilter(tvForBackupToLocal.getPaint());
			UiUtils.applyColorFilter(tvForBackupToCloud.getPaint());

			break;
		case MODE_RESTORE:
			contentView = ChocolateIME.layoutInflater.inflate(R.layout.habit_restore, null);
			// Defaults to 0, so with nothing stored the local restore row shows as checked.
			restoreSource = AppSettings
					.getIntWithDefault(
							"habit_restore",
							0);
			RelativeLayout restoreCloudBtn = (RelativeLayout) contentView
					.findViewById(R.id.rl_for_restore_from_cloud);
			TextView tvForRestoreFromCloud = (TextView) contentView
					.findViewById(R.id.tv_for_restore_from_cloud);
			ImageView imageForRestoreFromCloud = (ImageView) contentView
					.findViewById(R.id.image_for_restore_from_cloud);
			imageForRestoreFromCloud.setImageDrawable(restoreSource == 1
					? checkedDrawable
					: uncheckedDrawable);
			tvForRestoreFromCloud.setTextColor(color);
			View driverRestoreFromCloud = contentView
					.findViewById(R.id.backup_driver_for_restore);
			driverRestoreFromCloud.setBackgroundDrawable(new ColorDrawable(
					UiUtils.tintColor(resources
							.getColor(R.color.divider_line_color))));

			RelativeLayout restoreLocalBtn = (RelativeLayout) contentView
					.findViewById(R.id.rl_for_restore_from_local);

			TextView tvForRestoreFromLocal = (TextView) contentView
					.findViewById(R.id.tv_for_restore_from_local);

			ImageView imageForRestoreFromLocal = (ImageView) contentView
					.findViewById(R.id.image_for_restore_from_local);
			// Both restore listeners receive both images, so one click can redraw the cloud row
			// and the local row together.
			restoreCloudBtn.setOnClickListener(new RestoreCloudCheckListener(this,
					imageForRestoreFromCloud, imageForRestoreFromLocal));
			restoreLocalBtn.setOnClickListener(new RestoreLocalCheckListener(this,
					imageForRestoreFromCloud, imageForRestoreFromLocal));
			imageForRestoreFromLocal.setImageDrawable(restoreSource == 0
					? checkedDrawable
					: uncheckedDrawable);
			tvForRestoreFromLocal
					.setTextColor(color);
			UiUtils.applyColorFilter(tvForRestoreFromLocal.getPaint());
			UiUtils.applyColorFilter(tvForRestoreFromCloud.getPaint());
			break;
		}

		return contentView;
	}

	/**
	 * Turns OK on when either backup target is selected and off when neither is; a null dialog is
	 * skipped. Example: cloud false and local false gives a disabled OK.
	 */
	void applyDialogClose(CustomDialog dialog) {
		if (cloudBackupEnabled || localBackupEnabled) {
			if (dialog != null) {
				dialog.setPositiveEnabled(true);
			}
		} else {
			if (dialog != null) {
				dialog.setPositiveEnabled(false);
			}
		}
	}

	/**
	 * Stand-alone version of the backup, restore and scene dialogs, attached to the keyboard
	 * window whenever a LatinIME exists. Text colors come from KeyboardTheme.dialogTextColor
	 * whatever the context, and its listeners are the Mode variants, which receive no dialog
	 * reference.
	 */
	public void showModeDialog(int type) {
		View contentView = null;
		CustomDialog dialog = new CustomDialog(context);
		// Reapplies the theme color filter to the shared drawables before they are placed in the
		// new views.
		checkedPressedDrawable = UiUtils
				.applyColorFilterToDrawable(checkedPressedDrawable);
		checkedNormalDrawable = UiUtils
				.applyColorFilterToDrawable(checkedNormalDrawable);
		checkedDrawable = UiUtils.applyColorFilterToDrawable(checkedDrawable);
		uncheckedDrawable = UiUtils.applyColorFilterToDrawable(uncheckedDrawable);
		String message = "";
		String title = "";
		switch (type) {
		case MODE_BACKUP:
			cloudBackupEnabled = AppSettings.getBoolean(
					"habit_backup_for_cloud",
					true);
			title = context.getString(R.string.common_setting_custom_backup);
			contentView = ChocolateIME.layoutInflater.inflate(R.layout.habit_backup, null);
			RelativeLayout cloudBackupBtn = (RelativeLayout) contentView
					.findViewById(R.id.rl_for_backup_to_cloud);
			TextView tvForBackupToCloud = (TextView) contentView
					.findViewById(R.id.tv_for_backup_to_cloud);
			ImageView imageForBackupToCloud = (ImageView) contentView
					.findViewById(R.id.image_for_backup_to_cloud);
			cloudBackupBtn.setSelected(cloudBackupEnabled);
			cloudBackupBtn.setOnClickListener(new ModeCloudBackupCheckListener(this,
					imageForBackupToCloud));
			imageForBackupToCloud.setImageDrawable(cloudBackupEnabled
					? checkedPressedDrawable
					: checkedNormalDrawable);
			tvForBackupToCloud.setTextColor(KeyboardTheme.dialogTextColor);
			View driverBackupToCloud = contentView
					.findViewById(R.id.backup_driver_for_backup);
			driverBackupToCloud.setBackgroundDrawable(new ColorDrawable(
					UiUtils.tintColor(resources
							.getColor(R.color.divider_line_color))));
			localBackupEnabled = AppSettings.getBoolean(
					"habit_backup_for_local",
					true);
			RelativeLayout localBackupBtn = (RelativeLayout) contentView
					.findViewById(R.id.rl_for_backup_to_local);
			TextView tvForBackupToLocal = (TextView) contentView
					.findViewById(R.id.tv_for_backup_to_local);
			ImageView imageForBackupToLocal = (ImageView) contentView
					.findViewById(R.id.image_for_backup_to_local);
			localBackupBtn.setSelected(localBackupEnabled);
			localBackupBtn.setOnClickListener(new ModeLocalBackupCheckListener(this,
					imageForBackupToLocal));
			imageForBackupToLocal.setImageDrawable(localBackupEnabled
					? checkedPressedDrawable
					: checkedNormalDrawable);
			tvForBackupToLocal
					.setTextColor(KeyboardTheme.dialogTextColor);
			UiUtils.applyColorFilter(tvForBackupToLocal.getPaint());
			UiUtils.applyColorFilter(tvForBackupToCloud.getPaint());

			// The OK listener is chosen per type; types outside the three cases get only the
			// cancel button.
			dialog.setPositiveButton(context.getString(R.string.ok), new ModeBackupOkListener(this));
			break;
		case MODE_RESTORE:
			title = context.getString(R.string.common_setting_custom_restore);

			contentView = ChocolateIME.layoutInflater.inflate(R.layout.habit_restore, null);
			restoreSource = AppSettings
					.getIntWithDefault(
							"habit_restore",
							0);
			RelativeLayout restoreCloudBtn = (RelativeLayout) contentView
					.findViewById(R.id.rl_for_restore_from_cloud);
			TextView tvForRestoreFromCloud = (TextView) contentView
					.findViewById(R.id.tv_for_restore_from_cloud);
			ImageView imageForRestoreFromCloud = (ImageView) contentView
					.findViewById(R.id.image_for_restore_from_cloud);
			imageForRestoreFromCloud.setImageDrawable(restoreSource == 1
					? checkedDrawable
					: uncheckedDrawable);
			tvForRestoreFromCloud.setTextColor(KeyboardTheme.dialogTextColor);
			View driverRestoreFromCloud = contentView
					.findViewById(R.id.backup_driver_for_restore);
			driverRestoreFromCloud.setBackgroundDrawable(new ColorDrawable(
					UiUtils.tintColor(resources
							.getColor(R.color.divider_line_color))));

			RelativeLayout restoreLocalBtn = (RelativeLayout) contentView
					.findViewById(R.id.rl_for_restore_from_local);
			TextView tvForRestoreFromLocal = (TextView) contentView
					.findViewById(R.id.tv_for_restore_from_local);
			ImageView imageForRestoreFromLocal = (ImageView) contentView
					.findViewById(R.id.image_for_restore_from_local);
			restoreCloudBtn.setOnClickListener(new ModeRestoreCloudCheckListener(this,
					imageForRestoreFromCloud, imageForRestoreFromLocal));
			restoreLocalBtn.setOnClickListener(new ModeRestoreLocalCheckListener(this,
					imageForRestoreFromCloud, imageForRestoreFromLocal));
			imageForRestoreFromLocal.setImageDrawable(restoreSource == 0
					? checkedDrawable
					: uncheckedDrawable);
			tvForRestoreFromLocal
					.setTextColor(KeyboardTheme.dialogTextColor);
			UiUtils.applyColorFilter(tvForRestoreFromLocal.getPaint());
			UiUtils.applyColorFilter(tvForRestoreFromCloud.getPaint());
			dialog.setPositiveButton(context.getString(R.string.ok), new ModeRestoreOkListener(this));

			break;
		case MODE_SCENE:
			// Scene mode builds no content view, so its confirmation text is shown through
			// showMessage below.
			title = context.getString(R.string.common_setting_find_scene_words);
			message = context.getString(R.string.common_setting_confirm_hint_find_scene_words);

			dialog.setPositiveButton(context.getString(R.string.ok), new FindSceneWordsOkListener(this));
			break;
		}

		dialog.setNegativeButton(android.R.string.cancel, new ModeCancelListener(this));
		// The per-type title is handed to setMessage rather than setTitle.
		dialog.setMessage(title);

		// contentView stays null for MODE_SCENE and for any unlisted type; the latter falls
		// through with an empty message.
		if (contentView != null) {
			dialog.setContentView(contentView);
		} else {
			dialog.showMessage(message);
		}
		if (latinIme != null) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.token = latinIme.getKeyboardWindowToken();
			attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(attributes);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		dialog.show();
	}

	/**
	 * Lists two music entries through CloudInputAdapter; when a LatinIME exists the window token
	 * comes from its keyboard view, so that view must already exist.
	 */
	public void showMusicDialog() {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(R.string.keyboard_music_sound);
		List<String> itemNames = new ArrayList<String>();
		itemNames.add(resources
				.getString(R.string.keyboard_music_settings));
		itemNames.add(resources.getString(R.string.music_keyboard));
		ListView musicListView = (ListView) ChocolateIME.layoutInflater.inflate(
				R.layout.list_view, null);
		musicListView.setOnItemClickListener(new MusicItemClickListener(this, dialog));
		CloudInputAdapter adapter = new CloudInputAdapter(context, itemNames);
		adapter.setHighlightPosition(3);
		musicListView.setAdapter(adapter);
		musicListView.setDividerHeight(1);
		dialog.setContentView(musicListView);
		if (latinIme != null) {
			dialog.setWindowToken(latinIme.getKeyboardView()
					.getWindowToken());
		}
		dialog.setNegativeButton(R.string.cancel, new MusicCancelListener(this));
		dialog.show();

	}

	/**
	 * Two sliders over 0 to 7, one for sound volume and one for vibration, whose icons, text and
	 * progress drawables are tinted from KeyboardTheme; OK is handled by SoundVibrateOkListener.
	 */
	public void showSoundVibrateDialog() {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(R.string.keyboard_music_sound);
		// One shared styler instance draws both sliders, with tinting switched on before either is
		// styled.
		SeekBarStyler soundSeekBarStyler = SeekBarStyler.getInstance();
		soundSeekBarStyler.setTintEnabled(true);
		LayoutInflater layoutInflater = KeyboardTheme.createInflater(context);
		View mContentView = layoutInflater.inflate(
				R.layout.sound_vibrate_layout, null);
		final View soundLayout = mContentView
				.findViewById(R.id.sound_control);
		final View vibrateLayout = mContentView
				.findViewById(R.id.vibrate_control);
		mContentView.findViewById(R.id.driver_for_sound_vibrate)
				.setBackgroundDrawable(new ColorDrawable(UiUtils
						.tintColor(resources
								.getColor(R.color.divider_line_color))));
		TextView tvSoundTitle = ((TextView) soundLayout
				.findViewById(R.id.tv_title));
		tvSoundTitle.setTextColor(KeyboardTheme.dialogTitleColor);
		UiUtils.applyColorFilter(tvSoundTitle.getPaint());
		tvSoundTitle
				.setText(R.string.sound_setting_label_sound);

		TextView tvVibrateTitle = ((TextView) vibrateLayout
				.findViewById(R.id.tv_title));
		tvVibrateTitle.setTextColor(KeyboardTheme.dialogTitleColor);
		UiUtils.applyColorFilter(tvVibrateTitle.getPaint());
		tvVibrateTitle
				.setText(R.string.sound_setting_label_vibrate);

		((ImageView) soundLayout.findViewById(R.id.iv_seekbar_left))
				.setImageDrawable(UiUtils
						.applyColorFilterToDrawable(KeyboardTheme.soundIcons[DEFAULT_ZERO]));

		((ImageView) soundLayout.findViewById(R.id.iv_seekbar_right))
				.setImageDrawable(UiUtils
						.applyColorFilterToDrawable(KeyboardTheme.soundIcons[DEFAULT_ONE]));
		SeekBar mSoundSeek = (SeekBar) soundLayout
				.findViewById(R.id.seekbar);
		mSoundSeek.setMax(7);
		// Up to 7 simultaneous streams on the ring stream. The click sample is loaded at priority
		// 1, and the pool is handed to the seek-bar listener. The pool is built once and reused.
		if (clickSoundPool == null) {
			clickSoundPool = new SoundPool(7, AudioManager.STREAM_RING, 0);
			clickSoundPool.load(context, R.raw.iphone, 1);
		}
		SoundPool soundPool = clickSoundPool;
		soundLevel = AppSettings.getKeyboardVolume();

		final AudioManager audiomanage = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		soundSeekReady = false;

		mSoundSeek
				.setOnSeekBarChangeListener(new SoundSeekBarListener(this, audiomanage,
						soundPool, soundSeekBarStyler, mSoundSeek));
		final TextView moreSet = (TextView) soundLayout
				.findViewById(R.id.tv_more_function);
		// A stored volume of 3 is drawn with setDefaultProgress and any other value with
		// setNormalProgress; for example, 5 takes the normal style.
		if (soundLevel == 3) {
			soundSeekBarStyler.setDefaultProgress(mSoundSeek, soundLevel);
		} else {
			soundSeekBarStyler.setNormalProgress(mSoundSeek, soundLevel);
		}

		UiUtils.applyColorFilterToDrawable(mSoundSeek
				.getIndeterminateDrawable());
		UiUtils.applyColorFilterToDrawable(mSoundSeek.getProgressDrawable());

		moreSet.setVisibility(View.VISIBLE);
		UiUtils.applyColorFilter(moreSet.getPaint());
		moreSet.setTextColor(KeyboardTheme.dialogTitleColor);
		moreSet.setOnClickListener(new MoreSoundSettingsListener(this, dialog));

		((ImageView) vibrateLayout.findViewById(R.id.iv_seekbar_left))
				.setImageDrawable(UiUtils
						.applyColorFilterToDrawable(KeyboardTheme.vibrateDrawables[DEFAULT_ZERO]));

		((ImageView) vibrateLayout.findViewById(R.id.iv_seekbar_right))
				.setImageDrawable(UiUtils
						.applyColorFilterToDrawable(KeyboardTheme.vibrateDrawables[DEFAULT_ONE]));
		SeekBar mVibrateSeek = (SeekBar) vibrateLayout
				.findViewById(R.id.seekbar);
		mVibrateSeek.setMax(7);

		// With vibration switched off, the stored vibration level is forced to 0 first, so the
		// slider starts at 0 and takes the default-progress branch below.
		if (!AppSettings.isVibrateOn()) {
			AppSettings.setKeyboardVibrate(0);
		}

		vibrateLevel = AppSettings.getKeyboardVibrate();

		vibrateSeekReady = false;

		mVibrateSeek
				.setOnSeekBarChangeListener(new VibrateSeekBarListener(this,
						soundSeekBarStyler, mVibrateSeek));
		// Vibration uses 0 as its default mark, while sound uses 3.
		if (vibrateLevel == 0) {
			soundSeekBarStyler.setDefaultProgress(mVibrateSeek, vibrateLevel);
		} else {
			soundSeekBarStyler.setNormalProgress(mVibrateSeek, vibrateLevel);
		}

		UiUtils.applyColorFilterToDrawable(mVibrateSeek
				.getIndeterminateDrawable());
		UiUtils.applyColorFilterToDrawable(mVibrateSeek
				.getProgressDrawable());

		dialog.setContentView(mContentView);
		if (latinIme != null) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.token = latinIme.getKeyboardWindowToken();
			attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(attributes);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		dialog.setPositiveButton(R.string.ok,
				new SoundVibrateOkListener(this));
		dialog.show();

	}

	/**
	 * Runs the backup or restore with the application context kept by this instance.
	 */
	void runHabitAction(boolean isRestore) {
		 runHabitActionInContext(context,  isRestore);
	}
	  
	  /**
	   * Does nothing without a LatinIME. A restore reads "habit_restore", needs a network
	   * connection when the value is 1, then calls startRestore with that value. A backup builds a
	   * bit mask from the two switches: cloud adds 0x1 and needs a connection, local adds 0x10.
	   * Example: both on and online gives 0x11; local only gives 0x10; both off gives 0 and
	   * nothing starts. After a started restore or backup, performAction(7) is sent to the
	   * LatinIME.
	   */
	  void runHabitActionInContext(Context context,boolean isRestore)
	  {
	    int backupFlag = 0;
	    int backupFlagSd = 0x10;
	    int restoreFlagCloud = 1;
	    int i;
	    if (latinIme == null) {
	      return;
	    }
	    // The worker gets the LatinIME's current backup data and is built before either branch, so
	    // a run that ends early still constructs it.
	    CloudBackupWorker worker = new CloudBackupWorker(latinIme,context,latinIme.getBackupData());
	    if (isRestore) {
	    // Defaults to 0, the same default the restore view uses for its checked row.
	    i= AppSettings.getIntWithDefault("habit_restore", 0);
	      if (i == restoreFlagCloud &&  (!NetworkState.isConnected())){
	        UiUtils.showToastBottom(this.context, this.context.getString(R.string.web_error), 0);
	        return;
	      }
	      worker.startRestore(i);
		  if(latinIme!=null)
		  latinIme.performAction(7);
		  return;
	    }
	    if (AppSettings.getBoolean("habit_backup_for_cloud", true)) { 
	    	// When cloud backup is on but there is no connection, the method shows a toast and
	    	// returns before the local bit is added, so no local backup starts either.
	    	if(!NetworkState.isConnected()){
	    		UiUtils.showToastBottom(this.context, this.context.getString(R.string.web_error), 0);
	    		return;
	    	}
	    	backupFlag |= 0x1;
	    }
	    if (AppSettings.getBoolean("habit_backup_for_local", true)) {
	      backupFlag |= backupFlagSd;
	    }
	    if (backupFlag != 0) {
	      worker.startBackup(backupFlag);
	      if (latinIme != null)
	        latinIme.performAction(7);
	    }
	  }



	public void showNoNetPrompt(int feature, boolean omitHint) {
		showNoNetPromptInContext(context, feature, omitHint);
	}

	/**
	 * The feature number indexes itemNames and itemHints, so it must be 0 to 5, or ArrayList.get
	 * throws. Feature 3 with scene sensitivity inactive shows only a toast. Features 1 and 2 use
	 * the "open" wording and the rest "use". Example: feature 2 without omitHint formats the open
	 * wording, the scene-sensitive name and its need-prompt hint.
	 */
	public void showNoNetPromptInContext(Context context, int feature, boolean omitHint) {
		if (feature == 3
				&& !AppSettings.isSceneSensitiveActive()) {
			UiUtils.showToastBottom(this.context,
					this.context.getString(R.string.scene_sensitive_is_off),
					0);
			return;
		}
		CustomDialog builder = new CustomDialog(context);
		builder.setMessage(resources.getString(R.string.prompt));
		String action;
		if (feature != 1 && feature != 2) {
			action = resources.getString(R.string.common_setting_no_net_prompt_use);
		} else {
			action = resources.getString(R.string.common_setting_no_net_prompt_open);
		}
		if (!omitHint) {
			// The format string takes four values in order: wording, feature name, hint, wording
			// again; omitHint passes an empty hint in third place.
			builder.showMessage(String.format(
					resources.getString(R.string.common_setting_no_net_prompt),
					action, itemNames.get(feature),
					itemHints.get(feature), action));
		} else {
			builder.showMessage(String.format(
					resources.getString(R.string.common_setting_no_net_prompt),
					action, itemNames.get(feature), "", action));
		}
		builder.setNegativeButton(R.string.cancel, new NoNetCancelListener(this));

		builder.setPositiveButton(R.string.ok,
				new NoNetOkListener(this, feature, context));
		if (!(context instanceof Activity) && latinIme != null) {
			Window window = builder.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.token = latinIme.getKeyboardWindowToken();
			attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(attributes);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		builder.show();
	}

	public void showCloudInput() {
		showCloudInputDialog(context);
	}

	/**
	 * A required forced update blocks the mode list and shows a one-button notice whose OK sits in
	 * the negative slot. Otherwise it lists three cloud-input modes and highlights
	 * AppSettings.getCloudInputMode() used as a list position, so the item order must match those
	 * stored values.
	 */
	public void showCloudInputDialog(Context context) {

		if (LatinIME.forceUpdateRequired) {
			CustomDialog builder = new CustomDialog(context);
			builder.setTitle(R.string.cloud_input_title);
			builder.showMessageRes(R.string.alert_force_update_version);
			builder.setNegativeButton(R.string.ok,
					new ForceUpdateOkListener(this));
			if (!(context instanceof Activity) && latinIme != null) {
				Window window = builder.getWindow();
				WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.token = latinIme.getKeyboardWindowToken();
				attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				window.setAttributes(attributes);
				window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
			builder.show();
		} else {
			CustomDialog builder = new CustomDialog(context);
			builder.setTitle(R.string.cloud_input_setting_title);
			builder.setNegativeButton(R.string.close,
					new CloudInputCloseListener(this));
			List<String> itemNames = new ArrayList<String>();
			itemNames.add(this.context.getString(R.string.cloud_input_only_wifi));
			itemNames.add(this.context.getString(R.string.cloud_input_all));
			itemNames.add(this.context.getString(R.string.cloud_input_close));
			ListView msgListView = (ListView) ChocolateIME.layoutInflater.inflate(
					R.layout.list_view, null);
			// The item listener gets the dialog so that a choice can close it.
			msgListView.setOnItemClickListener(new CloudInputItemClickListener(this, builder));
			CloudInputAdapter adapter = new CloudInputAdapter(context, itemNames);
			adapter.setHighlightPosition(AppSettings
					.getCloudInputMode());
			msgListView.setAdapter(adapter);
			msgListView.setDivider(new ColorDrawable(
					UiUtils.tintColor(this.context.getResources().getColor(R.color.divider_line_color))));
			msgListView.setDividerHeight(1);
			builder.setContentView(msgListView);
			if (!(context instanceof Activity) && latinIme != null) {
				Window window = builder.getWindow();
				WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.token = latinIme.getKeyboardWindowToken();
				attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				window.setAttributes(attributes);
				window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
			builder.show();
		}
	}

	/**
	 * The rows are rebuilt from AppSettings on every call, so the dialog always opens with the
	 * stored values.
	 */
	public void showSceneSensitiveDialog() {
		
		SceneSensitiveAdapter adapter = new SceneSensitiveAdapter(
				buildSceneItems(), context);
		LayoutInflater layoutInflater = KeyboardTheme
				.createInflater(context);
		ListView listView = (ListView) layoutInflater.inflate(
				R.layout.list_view, null);
		listView.setAdapter(adapter);
		listView.setDivider(new ColorDrawable(
				UiUtils.tintColor(context.getResources()
						.getColor(R.color.divider_line_color))));
		listView.setDividerHeight(1);
		CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(R.string.scene_sensitive);
		dialog.setNegativeButton(R.string.close,
				new SceneSensitiveCloseListener(this));
		dialog.setContentView(listView);
		if (latinIme != null) {
			Window window = dialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.token = latinIme.getKeyboardWindowToken();
			attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(attributes);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		dialog.show();
	}

	 /**
	  * Three rows with chained enabling: the main switch is always enabled, experience improvement
	  * needs the main switch, and auto hint needs both. Missing keys read as true for improvement
	  * and false for auto hint. Example: main on and improvement off keeps the auto-hint row
	  * disabled but still showing its stored checked value.
	  */
	 final ArrayList<SceneItem> buildSceneItems() {
		boolean isSceneSensitiveOn = AppSettings
				.isSceneSensitiveStatus();
		boolean isSceneSensitiveExperienceImprovementOn = AppSettings
				.getBoolean(
						"scene_sensitive_experience_improvement",
						true);
		boolean isSceneSensitiveAutoHintOn = AppSettings
				.getBoolean(
						"scene_sensitive_auto_hint",
						false);
		ArrayList<SceneItem> items = new ArrayList<SceneItem>();
		items.add(new SceneItem(context
				.getString(R.string.scene_sensitive_switch_on),
				isSceneSensitiveOn, true,
				"scene_sensitive_status"));
		items.add(new SceneItem(
				context.getString(R.string.scene_sensitive_experience_improvement),
				isSceneSensitiveExperienceImprovementOn, isSceneSensitiveOn,
				"scene_sensitive_experience_improvement"));
		boolean isAutoHintEnabled = isSceneSensitiveOn
				&& isSceneSensitiveExperienceImprovementOn;
		items.add(new SceneItem(context.getString(R.string.scene_sensitive_auto_hint),
				isSceneSensitiveAutoHintOn, isAutoHintEnabled,
				"scene_sensitive_auto_hint"));
		return items;
	}

	
	public void setSceneConfirmCallback(Callback callback) {
		onSceneConfirm = callback;
	}
	
	public void setSceneCancelCallback(Callback callback) {
		onSceneCancel = callback;
	}

	public void setDismissCallback(Callback callback) {
		onDismiss = callback;
	}

	
	/**
	 * Runs the confirm callback and then the cancel callback, each only if set; neither is cleared
	 * afterwards, and onDismiss is not run here.
	 */
	public void notifyCallbacks(){
		if(onSceneConfirm!=null){
			onSceneConfirm.onConfirm();
		}
		if(onSceneCancel!=null){
			onSceneCancel.onConfirm();
		}
	}

	/**
	 * Has OK, cancel and a separate dismiss listener, and attaches to the keyboard window whenever
	 * a LatinIME exists.
	 */
	public void showThemeUpdateDialog(){
		CustomDialog builder = new CustomDialog(context);
		builder.setTitle(R.string.theme_update_by_geek_title);
		builder.showMessageRes(R.string.theme_update_by_geek_message);
		builder.setPositiveButton(R.string.theme_update_by_geek_btn_ok,
				new ThemeUpdateOkListener(this));
		builder.setNegativeButton(R.string.theme_update_by_geek_btn_cancel,
				new ThemeUpdateCancelListener(this));
		builder.setOnDismissListener(new ThemeUpdateDismissListener(this));
		if (latinIme != null) {
			Window window = builder.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.token = latinIme.getKeyboardWindowToken();
			attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(attributes);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		builder.show();
	}

}
