/*
 * Exports the scene directory and the scene cache directory into one timestamped zip, and imports
 * a picked scene file. A StepHandler created on the UI thread drives the steps with MSG_PREPARE,
 * MSG_ZIP and MSG_FINISH, while the deletes, zips and unzips run on worker threads that post back
 * to it. A static BoolFlag lets a cancelled progress dialog stop the zip and the delete-to-zip
 * handoff. Once an export or import finishes, the activities are closed and a reset of the default
 * input method is broadcast, both right away and again from onPause.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util.TimeUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.util2.ZipUtils;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 场景导入导出
 */
public class SceneImportExportActivity extends BaseActivity {
	/**
	 * Holds the export confirmation dialog built in showExportConfirm.
	 */
	CustomDialog dialog;
	private SettingsItemView importItem;
	private SettingsItemView exportItem;
	Context context;
	Resources resources;

	String importFileName;
	// 导出路径
	static String exportPath;
	/**
	 * onActivityResult acts only on a result with this request code and non-null data. The static
	 * exportPath above is written by exportScene and polled by idleTask.
	 */
	static int REQUEST_IMPORT = 1;
	/**
	 * Static, so it is shared by every instance. It is set while an export runs, reset in onCreate
	 * and passed into ZipUtils.zip, which stops once it is cleared.
	 */
	static BoolFlag cancelFlag = new BoolFlag(false);

	/**
	 * Handler what-codes; the order of the steps is set by StepHandler.
	 */
	private static final int MSG_PREPARE = 1;
	private static final int MSG_ZIP = 2;
	private static final int MSG_FINISH = 3;
	private static final String SEPARATOR = "_";

	/**
	 * Only the delete thread started by MSG_PREPARE is stored here; the MSG_ZIP threads are not,
	 * so onProgressHidden can interrupt only the delete step.
	 */
	Thread workerThread;
	StepHandler stepHandler;
	String importDir;
	String exportDir;
	/**
	 * Cleared and refilled on each export, so repeated exports never add duplicate roots.
	 */
	private List<File> filesToZip = new ArrayList<File>();
	/**
	 * Set only when MSG_FINISH is handled; onPause reads it.
	 */
	private boolean exporting = false;

	/**
	 * The accessors are synchronized, so a value set on the UI thread is seen by worker threads
	 * that read it.
	 */
	public static class BoolFlag {
		private boolean value = false;
		public BoolFlag(boolean v) {
			value = v;
		}

		public synchronized void setFlag(boolean v) {
			this.value = v;
		}

		public synchronized boolean getFlag() {
			return value;
		}
	}

	/**
	 * Import runs in a fixed order: MSG_PREPARE deletes the old files on a worker thread, then
	 * MSG_ZIP unzips the picked file on another thread, then MSG_FINISH. Export enters at MSG_ZIP,
	 * which then zips. It is created in onCreate, so worker threads post back here to touch the UI.
	 */
	public class StepHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PREPARE:
				showProgress(R.string.scene_exporting_delete_file_ing);
				workerThread = new Thread(deleteTask);
				workerThread.start();
				break;
			case MSG_ZIP:
				dismissProgress();
				showProgress(R.string.scene_exporting_zip_file_ing);
				// An import unzips the picked file in place of the deleted files; an export zips.
				new Thread(importFileName != null ? new ImportRunnable(SceneImportExportActivity.this) : zipTask).start();
				break;
			case MSG_FINISH:
				dismissProgress();
				// Set before finish, so onPause resets the input method and calls broadcastFinishActivities.
				exporting = true;
				resetDefaultInputMethod();
				finish();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scence_import_export);
		setupActionBar();
		context = this;
		resources = context.getResources();
		// The flag is static, so a cancel left over from an earlier instance would otherwise stop
		// the new one.
		cancelFlag.setFlag(false);
		// importDir is the scene directory and exportDir the scene cache directory; exportScene
		// zips both, and deleteTask cleans the cache one first.
		importDir = StoragePaths.getSceneDir();
		exportDir = StoragePaths.getSceneCacheDir();

		importItem = (SettingsItemView) findViewById(R.id.rel_scene_import);
		exportItem = (SettingsItemView) findViewById(R.id.rel_scene_export);

		// Created before the click listeners and the activity result can post to it.
		stepHandler = new StepHandler();

		importItem.setOnClickListener(new FilePickClickListener(this));

		exportItem.setOnClickListener(new ExportClickListener(this));

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMPORT && data != null) {
			importFileName = data.getStringExtra("fileName");
			// A file name that does not contain the app label is rejected with a toast, and no
			// step is started.
			if (importFileName != null && !importFileName.contains(UiUtils.getAppLabel())) {
				UiUtils.showToastBottom(context, resources.getString(R.string.import_file_invalid), 0);
				return;
			}

			// Import starts the prepare/unzip/finish sequence.
			stepHandler.sendEmptyMessage(MSG_PREPARE);
		}
	}

	private void resetDefaultInputMethod() {
		broadcastFinishActivities(null);
		context.sendBroadcast(new Intent("android.intent.action.RESET_DEFAULT_INPUT_METHOD"));
	}

	@Override
	protected void onProgressHidden() {
		// Acts only after a cancel: it interrupts a live delete thread and reports a failed result
		// to exportCallback, if one is set.
		if (cancelFlag.getFlag()) {
			if (workerThread != null && workerThread.isAlive()) {
				workerThread.interrupt();
				workerThread = null;
			}
			// exportCallback stays null until initExportCallback has run.
			if (exportCallback != null) {
				exportCallback.onResult(false);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Repeats the finish broadcast and the input method reset when the activity pauses after
		// MSG_FINISH.
		if(exporting){
			resetDefaultInputMethod();
		}
	}

	final String getExportDir() {
		// The returned path ends with a separator, so a file name can be appended directly.
		String exportDir = StoragePaths.getBaseDir() + "OctopusExport" + File.separator;
		File file = new File(exportDir);
		if (!file.exists()) {
			// File.mkdir creates one level only, so the base directory must already exist.
			file.mkdir();
		}
		return exportDir;
	}

	/**
	 * Waits five seconds, then checks every two seconds until exportPath names an existing regular
	 * file, and then posts MSG_FINISH. Interrupts are swallowed, so the loop ends only when the
	 * file appears.
	 */
	Runnable idleTask = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(5 * 1000);
			} catch (InterruptedException e) {
			}
			do {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
				}
				if (exportPath != null && !"".equals(exportPath)) {
					File file = new File(exportPath);
					if (file.exists() && file.isFile()) {
						break;
					}
				}
			} while (true);
			stepHandler.sendEmptyMessage(MSG_FINISH);
		}
	};

	interface ResultCallback{
		void onResult(boolean result);
	}
	
	ResultCallback exportCallback;
	
	final void initExportCallback() {
		exportCallback = new ResultCallback() {
			
			@Override
			public void onResult(boolean result) {
				if(result){
					// The result comes in on a worker thread, so finishing is posted to the
					// UI-thread handler.
					stepHandler.sendEmptyMessage(MSG_FINISH);
				}else{
					dismissProgress();
					// The error toast is shown only when the cancel flag is set; a failure without
					// a cancel just hides the progress.
					if(cancelFlag.getFlag()){
						UiUtils.showToastBottom(context, resources.getString(R.string.generate_file_error), 0);
					}
				}
			}
		};
	}

	private Runnable zipTask = new Runnable() {

		@Override
		public void run() {
			// Requires initExportCallback to have run, because exportScene calls the callback
			// directly.
			exportScene(exportCallback);
		}
	};

	private Runnable deleteTask = new Runnable() {

		@Override
		public void run() {
			// Clears out the cache directory, keeping .zip files, and moves on to MSG_ZIP only if
			// no cancel came in meanwhile.
			deleteExportFiles(new File(exportDir));
			if (!cancelFlag.getFlag()) {
				stepHandler.sendEmptyMessage(MSG_ZIP);
			}
		}
	};

	void exportScene(ResultCallback callback) {
		filesToZip.clear();
		filesToZip.add(new File(importDir));
		filesToZip.add(new File(exportDir));

		String deviceName = UiUtils.getDeviceModel();
		String osVer = UiUtils.getAndroidVersionName(UiUtils.getSdkVersion(), false);
		String artifact = UiUtils.getAppLabel();
		// The timestamp text comes from TimeUtils.formatTime, and ".zip" is added after it.
		String time = TimeUtils.formatTime(System.currentTimeMillis()) + ".zip";
		// 导出文件:机型名_系统版本_srcName_时间.zip
		exportPath = getExportDir() + deviceName + SEPARATOR + osVer + SEPARATOR + artifact + SEPARATOR + time;

		// For model "M", OS name "V", label "L" and time "T", the archive is the export directory
		// plus "M_V_L_T.zip". ZipUtils.zip gets the cancel flag, and its result goes straight to
		// the callback on this worker thread.
		callback.onResult(ZipUtils.zip(filesToZip, new File(exportPath), cancelFlag));
	}
	
	final void showExportConfirm(){
		// The buttons' actions belong to ExportConfirmListener and DismissDialogListener4.
		dialog = new CustomDialog(this);
		dialog.setTitle(resources.getString(R.string.scene_export));
		dialog.showMessage(resources.getString(R.string.scene_export_message));
		dialog.setPositiveButton(context.getString(R.string.ok), new ExportConfirmListener(this));
		dialog.setNegativeButton(context.getString(R.string.cancel), new DismissDialogListener4(this));
		dialog.show();
	}

	private void deleteExportFiles(File file) {
		try {
			if (file.exists()) {
				if (file.isFile()) {
					// Existing zip archives are kept; every other file is deleted.
					if (!file.getName().endsWith(".zip")) {
						file.delete();
					}
				} else if (file.isDirectory()) {
					// When ZipUtils.canDelete refuses a directory, its whole subtree is left
					// untouched.
					if (!ZipUtils.canDelete(file.getAbsolutePath())) {
						return;
					}
					File files[] = file.listFiles();
					if (files != null && files.length != 0) {
						for (File f : files) {
							deleteExportFiles(f);
						}
						// The directory delete succeeds only once the directory is empty, so a
						// directory that still holds a kept zip remains.
						file.delete();
					} else {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/** Lets the media scanner see the file, so it shows over USB. */
	void addToMediaScanner(File file) {
		android.media.MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, null);
	}
}
