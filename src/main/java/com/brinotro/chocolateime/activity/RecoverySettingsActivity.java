/*
 * Provides a settings screen that resets the input method's data to defaults, clears user data and
 * local log files, and opens backup and restore dialogs. Each reset goes through the same dialog
 * chain: a confirmation dialog, then a progress dialog, then a message posted to taskHandler one
 * second later, then a result dialog or toast. The single dialog field always holds the current
 * dialog, and each step dismisses it before replacing it. The onekeyDone and restoreDone flags
 * carry a finished reset from the dialog chain to onPause, which then closes the app's activities
 * and, after a restore, broadcasts an input method reset.
 */
package com.brinotro.chocolateime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.CustomPhraseStore;
import com.brinotro.chocolateime.EmojiManager;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.SymbolFrequencyManager;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.ThemeManager;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import java.io.File;

public class RecoverySettingsActivity extends BaseActivity implements View.OnClickListener {
	// Task handler message types
	private static final int MSG_CLEAR_USER_DATA = 0;
	/**
	 * These what-codes go to taskHandler from showClearingUserData, showRestoringDefault,
	 * showClearingLog and showOnekeyRecovering, each posted one second after its progress dialog
	 * appears.
	 */
	private static final int MSG_RESTORE_DEFAULT = 1;
	private static final int MSG_CLEAR_LOG = 2;
	private static final int MSG_ONEKEY_RECOVERY = 3;

	// State flags
	private boolean onekeyDone = false;
	/**
	 * Both flags are cleared in onResume and read in onPause; onekeyDone is checked first, so if
	 * both are set only broadcastFinishActivities runs and the input method reset broadcast is
	 * skipped.
	 */
	private boolean restoreDone = false;

	private Context mContext;

	// UI widgets
	private SettingsItemView onekeyRecoveryItem;
	private LinearLayout restoreDefaultItem;
	private SettingsItemView clearUserDataItem;
	private SettingsItemView deleteLogItem;
	private View deleteLogLine;
	private SettingsItemView backupAllItem;
	private SettingsItemView recoveryAllItem;

	/**
	 * Assigned in refreshState from the ThemeManager singleton; onClick uses it for the backup and
	 * restore dialogs, so refreshState must run before any click is handled.
	 */
	private ThemeManager backupRecovery;
	/**
	 * Holds whichever dialog is current; every show and confirm method overwrites it, so only the
	 * newest dialog can be dismissed through this field.
	 */
	private CustomDialog dialog;
	private View progressView;
	private Handler taskHandler = new RecoverySettingsHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recovery_settings);
		mContext = this;
		setupActionBar();
		initViews();
		// Must follow initViews, because refreshState writes the summary of deleteLogItem, which
		// initViews looks up.
		refreshState();
		// The caller receives RESULT_OK whatever the user does on this screen.
		setResult(Activity.RESULT_OK);
	}

	private void initViews() {
		onekeyRecoveryItem = (SettingsItemView) findViewById(R.id.bt_onekey_recovery_default);
		onekeyRecoveryItem.setOnClickListener(this);
		clearUserDataItem = (SettingsItemView) findViewById(R.id.bt_clear_user_data);
		clearUserDataItem.setOnClickListener(this);
		restoreDefaultItem = (LinearLayout) findViewById(R.id.bt_restore_default_setting);
		restoreDefaultItem.setOnClickListener(this);
		deleteLogItem = (SettingsItemView) findViewById(R.id.bt_delete_log);
		deleteLogItem.setOnClickListener(this);
		deleteLogLine = findViewById(R.id.delete_log_line);
		// The log item and its divider line are hidden or shown together so no stray separator is
		// left.
		if (AppConfig.hideDeleteLog) {
			deleteLogItem.setVisibility(View.GONE);
			deleteLogLine.setVisibility(View.GONE);
		} else {
			deleteLogItem.setVisibility(View.VISIBLE);
			deleteLogLine.setVisibility(View.VISIBLE);
		}
		// 备份恢复
		backupAllItem = (SettingsItemView) findViewById(R.id.res_backup_all);
		backupAllItem.setOnClickListener(this);
		recoveryAllItem = (SettingsItemView) findViewById(R.id.res_recovery_all);
		recoveryAllItem.setOnClickListener(this);
	}

	public void refreshState() {
		// The summary shows the log directory path, the same directory that clearLogFiles empties.
		deleteLogItem.setSummary(FileLogger.LOG_DIR);
		backupRecovery = ThemeManager.getInstance();
		dismissDialog();
	}

	@Override
	public void onResume() {
		// Reset on each resume so that a later pause acts only on a reset finished since the
		// screen came back.
		onekeyDone = false;
		restoreDone = false;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_onekey_recovery_default:
			confirmOnekeyRecovery();
			break;

		case R.id.bt_clear_user_data:
			openClearUserDataPage();
			break;

		case R.id.res_backup_all:
			backupRecovery.showBackupDialog(mContext);
			break;

		case R.id.res_recovery_all:
			backupRecovery.showRestoreDialog(mContext);
			break;

		case R.id.bt_restore_default_setting:
			confirmRestoreDefault();
			break;

		case R.id.bt_delete_log:
			confirmClearLog();
			break;

		default:
			break;
		}
	}

	/**
	 * 清除用户数据
	 */
	final void clearUserData() {
		// Clears each user-data store in turn; the engine's data is cleared and then saved, so its
		// persisted copy is emptied as well as the one in memory.
		LocationService.reset();
		Engine.getInstance().clearUserData(false);
		Engine.getInstance().saveUserData(mContext.getApplicationContext());
		EmojiManager.getInstance().clear();
		SymbolFrequencyManager.getInstance().reset();
		CustomPhraseStore.getInstance().clearAll();
		// Other components are told through this broadcast action that user data was cleared.
		mContext.sendBroadcast(new Intent("android.intent.action.clear_user_data"));
		// Replaces the progress dialog with a result dialog that has only an OK button.
		dialog.dismiss();
		progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
		dialog = new CustomDialog(mContext);
		dialog.setTitle(R.string.clear_user_data_title);
		dialog.showMessageRes(R.string.cleared_user_data_hint);
		dialog.setNegativeButton(R.string.ok, new RecoveryCancelListener(this));
		dialog.show();
	}

	private void confirmRestoreDefault() {
		dialog = new CustomDialog(mContext);
		dialog.setTitle(R.string.restore_default_setting);
		dialog.showColoredText(getString(R.string.restore_default_setting_query), -1163220);
		dialog.setPositiveButton(R.string.ok, new RecoveryRestoreListener(this));
		dialog.setNegativeButton(R.string.cancel, new RecoveryNoticeDismissListener(this));
		dialog.show();
	}

	final void showRestoringDefault() {
		dialog.dismiss();
		progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
		dialog = new CustomDialog(mContext);
		dialog.setTitle(R.string.restoring_default_setting_summary);
		dialog.setContentView(progressView);
		dialog.show();
		// The restore runs one second after the progress dialog is shown.
		taskHandler.sendMessageDelayed(taskHandler.obtainMessage(MSG_RESTORE_DEFAULT), 1000);
	}

	final void restoreDefaultSettings() {
		// Set before any deletion, so the next onPause broadcasts the input method reset even when
		// the folder is missing.
		restoreDone = true;
		
		String path = mContext.getApplicationContext().getFilesDir().getPath();
		EmojiManager.getInstance().clear();
		SymbolFrequencyManager.getInstance().reset();
		CustomPhraseStore.getInstance().clearAll();

		String message = "File not found!";
		if (path != null) {
			// The folder is the parent of the files directory: for "/a/b/files", lastIndexOf gives
			// 4 and the folder is "/a/b".
			int end = path.lastIndexOf("/");
			String folder_path = path.substring(0, end);
			if (folder_path != null) {
				File file = new File(folder_path);
				// When path is null or the folder does not exist, the message stays "File not
				// found!" and nothing is deleted.
				if (file.exists()) {
					deleteDirectory(file);
					message = getString(R.string.restore_default_setting_finish);
				}
			}
		}
		dialog.dismiss();
		progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
		dialog = new CustomDialog(mContext);
		dialog.setTitle(R.string.restore_default_setting);
		dialog.showMessage(message);
		dialog.setNegativeButton(R.string.ok, new RecoveryClearConfirmListener(this));
		dialog.show();
	}

	final void clearLogFiles() {
		try {
			File files = new File(FileLogger.LOG_DIR);
			if (files != null) {
				File file[] = files.listFiles();
				// Only the top-level entries of the log directory are deleted; File.delete fails
				// on a subdirectory that is not empty. Exceptions are ignored.
				for (int i = 0; file != null && i < file.length; i++) {
					file[i].delete();
				}
			}
		} catch (Exception e) {
		}
		// The toast below appears whether or not any file was deleted.
		if (dialog != null) {
			dialog.dismiss();
		}
		
		final String msg = "本地LOG文件已清除完毕";
		
		ChocolateIME.showToast(msg);
	}

	private void confirmClearLog() {
		String log_hint = "确认要清除本地LOG文件吗？";
		dialog = new CustomDialog(mContext);
		dialog.setTitle("清除本地LOG文件");
		dialog.showMessage(log_hint);
		dialog.setPositiveButton(R.string.ok, new RecoveryStartListener(this));
		dialog.setNegativeButton(R.string.cancel, new RecoveryInfoDismissListener(this));
		dialog.show();
	}

	final void showClearingLog() {
		dialog.dismiss();
		progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
		dialog = new CustomDialog(mContext);
		dialog.setTitle("清除中");
		dialog.setContentView(progressView);
		dialog.show();
		// Log clearing runs one second after the progress dialog is shown.
		taskHandler.sendMessageDelayed(taskHandler.obtainMessage(MSG_CLEAR_LOG), 1000);
	}

	private void openClearUserDataPage() {
		// User data is not cleared here; the button opens a separate screen for it.
		Intent i = new Intent(RecoverySettingsActivity.this, ClearUserDataAndCache.class);
		startActivity(i);
	}

	private void showClearingUserData() {
		dialog.dismiss();
		progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
		dialog = new CustomDialog(mContext);
		dialog.setTitle(R.string.clearing_user_data_summary);
		dialog.setContentView(progressView);
		dialog.show();
		taskHandler.sendMessageDelayed(taskHandler.obtainMessage(MSG_CLEAR_USER_DATA), 1000);
	}

	private void confirmOnekeyRecovery() {
		dialog = new CustomDialog(mContext);
		dialog.setTitle(R.string.onekey_recovery_default);
		dialog.showMessageRes(R.string.onekey_recovery_default_confirm);
		dialog.setPositiveButton(R.string.ok, new RecoveryDeleteListener(this));
		dialog.setNegativeButton(R.string.cancel, new RecoveryTipDismissListener(this));
		dialog.show();
	}

	final void showOnekeyRecovering() {
		dialog.dismiss();
		progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
		dialog = new CustomDialog(mContext);
		dialog.setTitle(R.string.onekey_recovering_default_summary);
		dialog.setContentView(progressView);
		dialog.show();
		taskHandler.sendMessageDelayed(taskHandler.obtainMessage(MSG_ONEKEY_RECOVERY), 1000);
	}

	/**
	 * The flag makes onPause call broadcastFinishActivities once this screen leaves. The hint dialog
	 * is shown before the reset so the user sees it while the keyboard is rebuilt.
	 */
	final void performOnekeyRecovery() {
		onekeyDone = true;
		dialog.dismiss();
		CustomDialog hintDialog = new CustomDialog(mContext);
		hintDialog.setTitle(R.string.onekey_recovery_default);
		hintDialog.showMessageRes(R.string.onekey_recovery_default_hint);
		hintDialog.setNegativeButton(R.string.ok, new RecoveryConfirmListener(this));
		hintDialog.show();
		// 一键恢复方法
		AppSettings.resetToDefaults();
		// ChocolateIME.appContext must be non-null and a ChocolateIME, or this cast fails.
		LatinIME latinIme = ((ChocolateIME) ChocolateIME.appContext).getLatinIME();
		latinIme.refreshKeyboard();
		ChocolateIME.loadScreenMetrics();
		// The root instance and root context are set to the application context before
		// onConfigurationChanged applies the current configuration.
		LatinIME.setRootInstance(ChocolateIME.appContext);
		LatinIME.setRootContext(ChocolateIME.appContext);
		latinIme.onConfigurationChanged(mContext.getResources().getConfiguration());
		// The input, candidate and symbol states are all set to 0 and the input view is closed
		// before the color filter is reset and the keyboard view is redrawn.
		latinIme.setInputState(0);
		latinIme.setCandidateState(0);
		latinIme.setSymbolState(0);
		latinIme.closeInputView();
		UiUtils.updateColorFilter(0);
		latinIme.updateKeyboardView();
		latinIme.getKeyboardView().refresh();
		
		// Symbol files are removed and the tool order is saved only after the keyboard has been
		// rebuilt.
		SymbolEditActivity.clearSymbolFiles();
		ToolSortActivity.saveToolSort();
	}


	private void deleteDirectory(File dir) {
		// Recursive delete: files are removed one by one, and any subdirectory whose path ends in
		// the package name plus "/lib" is kept.
		if (dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				if (child.isDirectory()) {
					if (!child.getPath().endsWith(ChocolateIME.appContext.getPackageName() + "/lib")) {
						deleteDirectory(child);
					}
				} else {
					if (child.delete()) {
					}
				}
			}
			// File.delete fails on a non-empty directory, so every directory that holds a kept lib
			// folder stays in place.
			dir.delete();
		}
	}

	private void dismissDialog() {
		// The field is set to null only when the dialog was showing; a dialog that is not showing
		// stays referenced.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	final void resetDefaultInputMethod() {
		// Finishes the app's activities first, then broadcasts the reset of the default input
		// method.
		broadcastFinishActivities(null);
		mContext.sendBroadcast(new Intent("android.intent.action.RESET_DEFAULT_INPUT_METHOD"));
	}
	
	private void exitOnekeyRecovery() {
		broadcastFinishActivities(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs after a one-key recovery or a default restore, once this screen leaves the
		// foreground.
		if (onekeyDone) {
			exitOnekeyRecovery();
		} else if (restoreDone) {
			resetDefaultInputMethod();
		}
	}

	@Override
	protected void onStop() {
		// Any open dialog is closed before the activity stops, so it does not outlive the window.
		dismissDialog();
		super.onStop();
	}

}
