/*
 * Backs up or restores the keyboard's user files on a background thread. A backup either copies
 * them into a local backup directory, or encrypts and zips them and uploads the zip over HTTP. A
 * restore either copies them back, or downloads, unzips and decrypts that zip. startBackup or
 * startRestore sets operation and flags, then startWorker shows a progress dialog and starts a
 * thread that runs run(). run() calls doBackup or doRestore and posts the returned code to handler
 * one second later. The work runs under the static LOCK, checks the volatile cancelled flag
 * between steps, broadcasts each stage through statusIntent, and leaves localHint and cloudHint
 * holding a success or failure message.
 */
package com.brinotro.chocolateime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinotro.chocolateime.account.DeviceInfo;
import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.activity.SymbolEditActivity;
import com.brinotro.chocolateime.activity.ToolSortActivity;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileCrypto;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.ZipUtils;
import com.brinotro.octopusime.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

import org.json.JSONObject;

/**
 * Runnable whose run() executes on the thread that startWorker creates; operation, flags, account
 * and connection describe one operation at a time.
 */
public class CloudBackupWorker implements Runnable {
	@SuppressWarnings("unused")
	private static final int STATE_IDLE = 0;
	/**
	 * Values stored in operation; run() only dispatches STATE_BACKUP and STATE_RESTORE, and any
	 * other value leaves the posted code at 0.
	 */
	private static final int STATE_BACKUP = 1;
	private static final int STATE_RESTORE = 2;
	@SuppressWarnings("unused")
	private static final int STATE_DONE = 3;
	@SuppressWarnings("unused")
	private static final int STATE_ABORTED = 4;
	
	/**
	 * Private codes that doBackup and doRestore return and run() posts as Message.what; 5 to 7 do
	 * not collide with the public codes 1 and 2, 0 means backup success and doRestore also returns
	 * -1.
	 */
	private static final int RESULT_FAILED = 5;
	private static final int RESULT_FILE_MISSING = 6;
	private static final int RESULT_TIMEOUT = 7;
	
	/**
	 * RESULT_RESTORE_OK doubles as downloadFile's success value, which doRestore compares against.
	 */
	public static final int RESULT_RESTORE_OK = 1;
	public static final int RESULT_ENCRYPT_FAILED = 2;
	
	public static final String DEVICE_ID_KEY = "device_id";
	
	/**
	 * Appended after each response line that uploadFile reads back.
	 */
	private String lineSeparator = System.getProperty("line.separator");
	
	int operation;
	
	/**
	 * Bit mask of FLAG_CLOUD and FLAG_LOCAL. A backup may set both bits (0x11), while startRestore
	 * always stores exactly one because doRestore compares with ==.
	 */
	private int flags;//1为上传服务器，16为上传本地
	
	private DeviceInfo account;
	private boolean success;
	
	/**
	 * The flags occupy separate bits, so each (type & FLAG) test is independent; for example 0x11
	 * backs up locally and then also uploads.
	 */
	public static final int FLAG_CLOUD = 0x01;
	public static final int FLAG_LOCAL = 0x10;
	
	/**
	 * Created by startWorker; isRunning reports on it, so it is null until the first start.
	 */
	Thread worker;
	LatinIME ime;
	Context context;
	View anchorView;
	Handler handler = new CloudResultHandler(this);
	/**
	 * One intent is reused for every stage; each stage overwrites its "title" extra before
	 * broadcasting.
	 */
	private Intent statusIntent = new Intent("android.intent.action.ACTION_HABIT_BACKUP_STATUS");
	CustomDialog progressDialog;
	/**
	 * Volatile so a write from another thread is seen by the worker's checks between steps without
	 * taking LOCK.
	 */
	volatile boolean cancelled;
	/**
	 * Assigned by whichever of downloadFile or uploadFile runs last, and disconnected in that
	 * method's finally block.
	 */
	HttpURLConnection connection;
	/**
	 * Both hints are set to the failure text when an operation starts and only replaced with
	 * success text at the end; null means that destination was not involved.
	 */
	String localHint = null;
	String cloudHint = null;
	
	public CloudBackupWorker(LatinIME ime, Context context, View anchorView){
		this.ime = ime;
		this.context = context;
		this.anchorView = anchorView;
	}
	
	/**
	 * createProgressDialog reads operation, so startBackup or startRestore must set operation
	 * before calling this. account is captured here for later use by buildUrl and uploadFile.
	 */
	private void startWorker() {
		createProgressDialog();
		account = LatinIME.getDeviceInfo();
		worker = new Thread(this);
		try{
			worker.start();
		}catch(StackOverflowError e){
			
		}
	}
	
	/**
	 * A thread that has been created but not yet started (NEW) also counts as running.
	 */
	public boolean isRunning() {
		return worker != null && worker.getState() != Thread.State.TERMINATED;
	}
	
	public int getOperation() {
		return operation;
	}
	
	/**
	 * A zero-length array used only as a monitor. Because it is static, backups, restores and
	 * refreshAfterRestore never overlap, across all instances.
	 */
	static final Object[] LOCK = new Object[0];
	/**
	 * Reloads geek options, fuzzy pinyin flags, settings and the keyboard after files change;
	 * holding LOCK keeps this from interleaving with a restore in progress.
	 */
	final void refreshAfterRestore(){
		synchronized (LOCK) {
			GeekActivity.GeekModeConfig.resetGeekOptions(true);
			Engine.setPinyinFuzzyFlag(ime.getPinyinFuzzyFlag());
			ime.reloadSettings();
			ime.reloadKeyboard();
		}
	}
	
	/**
	 * The caller's type is stored unchanged, so any combination of FLAG_LOCAL and FLAG_CLOUD
	 * reaches doBackup.
	 */
	public void startBackup(int type) {
		operation = STATE_BACKUP;
		flags = type;
		startWorker();
	}
	
	/**
	 * Returns 0 on success, RESULT_FAILED on cancel or copy, upload or settings failure,
	 * RESULT_ENCRYPT_FAILED if an encryption or zip step fails, and RESULT_TIMEOUT on a socket
	 * timeout.
	 */
	public int doBackup(int type){
		synchronized (LOCK) {
			try {
				// Presetting failure text means every early return below leaves a failure message
				// in place.
				localHint = String.format(context.getString(R.string.hint_backup_to_local), context.getString(R.string.fail));
				cloudHint = String.format(context.getString(R.string.hint_backup_to_cloud), context.getString(R.string.fail));
				String fileDR = ime.getApplicationContext().getFilesDir().toString();
				// Derives the databases directory by text replacement; for example ".../pkg/files"
				// becomes ".../pkg/databases".
				String destDir = fileDR.replace("files", "databases");
				String customWordDBPath = destDir + File.separator + "chocolateimecustomworddb";
				File customWordFile = new File(customWordDBPath);
				
				String lastSymbolPath = fileDR + File.separator + "lately_used_symbol.dat";
				File lastSymbolFile = new File(lastSymbolPath);
				
				String userDataPath = fileDR + File.separator + "userdata.dat";
				File userDataFile = new File(userDataPath);
				
				// Flushes in-memory user data to userdata.dat first, so both the copy and the
				// encryption read current data.
				ime.userDataManager.saveUserData(ime.getApplicationContext());
				File sysSymbolFileCn = new File(fileDR + File.separator + "edit_symbol_data_cn.dat");
				File sysSymbolFileEn = new File(fileDR + File.separator + "edit_symbol_data_en.dat");
				File sysSymbolFileDigital = new File(fileDR + File.separator + "edit_symbol_data_digital.dat");
				File toolListFile = new File(ToolListSortStore.getInstance().getFilePath());
				
				// The non-short-circuit & lets every copy be attempted even after one fails; a
				// source file that does not exist is skipped and does not count as a failure.
				success = true;
				if ((type & FLAG_LOCAL) == FLAG_LOCAL){
					statusIntent.putExtra("title", context.getString(R.string.hint_doing_backup_to_local));
					ChocolateIME.appContext.sendBroadcast(statusIntent);
					Thread.sleep(1500);
					if (cancelled) {
						return RESULT_FAILED;
					}
					// The backup directory is emptied first, so no file from an earlier backup
					// survives; a file that is absent now is also absent from the backup.
					FileUtils.clearDirectory(AppSettings.localBackupDir);
					File toDir = new File(AppSettings.localBackupDir);
					if (!toDir.exists()){
						toDir.mkdirs();
					}
					if (customWordFile.exists()){
						// Destinations are built as localBackupDir plus the bare file name, so
						// localBackupDir must end with a separator.
						success = success & FileUtils.copyFile(customWordDBPath, AppSettings.localBackupDir + "chocolateimecustomworddb");
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					if (lastSymbolFile.exists()){
						success = success & FileUtils.copyFile(lastSymbolPath, AppSettings.localBackupDir + "lately_used_symbol.dat");
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					if (userDataFile.exists()){
						success = success & FileUtils.copyFile(userDataPath, AppSettings.localBackupDir + "userdata.dat");
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					if (sysSymbolFileCn.exists()){
						success = success & FileUtils.copyFile(sysSymbolFileCn.toString(), AppSettings.localBackupDir + "edit_symbol_data_cn.dat");
					}
					
					if (sysSymbolFileEn.exists()){
						success = success & FileUtils.copyFile(sysSymbolFileEn.toString(), AppSettings.localBackupDir + "edit_symbol_data_en.dat");
					}
					
					if (sysSymbolFileDigital.exists()){
						success = success & FileUtils.copyFile(sysSymbolFileDigital.toString(), AppSettings.localBackupDir + "edit_symbol_data_digital.dat");
					}
					
					if(toolListFile.exists()){
						success = success & FileUtils.copyFile(toolListFile.toString(), AppSettings.localBackupDir + "tool_list_sort.json");
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					// Writes the settings backup file; the cloud step below zips
					// AppSettings.settingsBackupFile only if it exists, which is why the
					// cloud-only branch also calls backupSettings.
					success = success & AppSettings.backupSettings();
					if (cancelled) {
						return RESULT_FAILED;
					}
					if (success){
						localHint = String.format(context.getString(R.string.hint_backup_to_local), context.getString(R.string.success));
					}
				} else {
					// Local bit not set: no local message is shown, and a settings backup failure
					// aborts before any upload.
					localHint = null;
					statusIntent.putExtra("title", context.getString(R.string.hint_doing_backup_to_cloud));
					ChocolateIME.appContext.sendBroadcast(statusIntent);
					Thread.sleep(1500);
					if (cancelled) {
						return RESULT_FAILED;
					}
					if (!AppSettings.backupSettings()){
						return RESULT_FAILED;
					}
				}
				// Without the cloud bit the method ends here, e.g. type 0x10 returns 0 or
				// RESULT_FAILED. With 0x11, a failed local copy does not stop the upload; it only
				// leaves localHint at failure.
				if((type & FLAG_CLOUD) != FLAG_CLOUD){
					cloudHint = null;
					if (success){
						localHint = String.format(context.getString(R.string.hint_backup_to_local), context.getString(R.string.success));
						return 0;
					} else {
						return RESULT_FAILED;
					}
				}else{
					if (cancelled) {
						return RESULT_FAILED;
					}
					statusIntent.putExtra("title", context.getString(R.string.hint_doing_backup_to_cloud));
					ChocolateIME.appContext.sendBroadcast(statusIntent);
				}
				
				File userDataEncryptFile = new File(fileDR + File.separator + "userdataencrypted.dat");
				File userDataEncryptZipFile = new File(fileDR + File.separator + "userdataencrypted.zip");//for cloud upload
				if (!userDataEncryptFile.exists()) {
					userDataEncryptFile.createNewFile();
				}
				
				// The key bytes are the current time in milliseconds as decimal text, and the same
				// bytes are used for all three encryptions in this run.
				byte[] destBytesFile=(System.currentTimeMillis()+"").getBytes();
				
				boolean encryptDone = FileCrypto.encrypt(userDataFile, userDataEncryptFile, destBytesFile);
				if (!encryptDone) {
					return CloudBackupWorker.RESULT_ENCRYPT_FAILED;
				}
				if (cancelled) {
					return RESULT_FAILED;
				}
				File settingsFile = new File(AppSettings.settingsBackupFile);
				
					
				if (cancelled) {
					return RESULT_FAILED;
				}
				// Encrypted targets are created empty when missing, so the three encrypted entries
				// always exist and are always added to the zip.
				File customEncryptFile = new File(fileDR+File.separator+"chocolateimecustomworddbencrypted");
				if(!customEncryptFile.exists()){
					customEncryptFile.createNewFile();
				}
				
				if (cancelled) {
					return RESULT_FAILED;
				}
				if (customWordFile.exists()){
					boolean customWordEncryptDone = FileCrypto.encrypt(customWordFile, customEncryptFile, destBytesFile);
					if (!customWordEncryptDone) {
						return CloudBackupWorker.RESULT_ENCRYPT_FAILED;
					}
				}
				if (cancelled) {
					return RESULT_FAILED;
				}
				File symbolEncryptFile = new File(fileDR+File.separator+"symbolencrypted.dat");
				if(!symbolEncryptFile.exists()){
					symbolEncryptFile.createNewFile();
				}
				if (cancelled) {
					return RESULT_FAILED;
				}
				
				if (lastSymbolFile.exists()){
					boolean symbolEncryptDone = FileCrypto.encrypt(lastSymbolFile, symbolEncryptFile,destBytesFile);
					if (!symbolEncryptDone) {
						return CloudBackupWorker.RESULT_ENCRYPT_FAILED;
					}
				}
				
				// Zip contents: the three encrypted files always, then the plain symbol files, the
				// tool list and the settings file when each exists; doRestore looks up the
				// extracted files by these names.
				List<File> fileList = new ArrayList<File>();
				fileList.add(userDataEncryptFile);
				fileList.add(customEncryptFile);
				fileList.add(symbolEncryptFile);
				
				if (sysSymbolFileCn.exists()){
					fileList.add(sysSymbolFileCn);
				}
				if (sysSymbolFileEn.exists()){
					fileList.add(sysSymbolFileEn);
				}
				if (sysSymbolFileDigital.exists()){
					fileList.add(sysSymbolFileDigital);
				}
				if(toolListFile.exists()){
					fileList.add(toolListFile);
				}
				if (settingsFile.exists()){
					fileList.add(settingsFile);//添加设置文件
				}
				
				if (cancelled) {
					return RESULT_FAILED;
				}
				// Whether the zip file exists afterwards is the only check made on this step.
				ZipUtils.zip(fileList, userDataEncryptZipFile);
				if (cancelled) {
					return RESULT_FAILED;
				}
				if (!userDataEncryptZipFile.exists()) {
					return CloudBackupWorker.RESULT_ENCRYPT_FAILED;
				}
				
				// The upload response may replace the device id in account, which changes the URL
				// that later restores build.
				String postUrl = buildUrl(account.getDeviceId());
				boolean uploadSucceed = uploadFile(postUrl,userDataEncryptZipFile);
				if(!uploadSucceed){
					return RESULT_FAILED;
				}
				//上传结束
				Logger.info("backup_file_sha_1", sha1(userDataFile));
				
				if (cancelled) {
					return RESULT_FAILED;
				}
				// Temporary encrypted files and the zip are removed only on this path after a
				// successful upload; the earlier returns leave them on disk.
				userDataEncryptFile.delete();
				if (customEncryptFile != null){
					customEncryptFile.delete();
				}
				if (symbolEncryptFile != null) {
					symbolEncryptFile.delete();
				}
				userDataEncryptZipFile.delete();//删除云备份文件
				if ((type & FLAG_LOCAL) != FLAG_LOCAL){//如果是云备份，则需要删除设置文件，本地备份不需要删除设置文件
					if (settingsFile.exists()){
						settingsFile.delete();
					}
				}
				cloudHint = String.format(context.getString(R.string.hint_backup_to_cloud), context.getString(R.string.success));
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return RESULT_TIMEOUT;
			} catch (IOException e) {
				e.printStackTrace();
				return RESULT_FAILED;
			}catch(Exception e) {
				e.printStackTrace();
				return RESULT_FAILED;
			}
			
			return 0;
		}
	}
	
	/**
	 * Only type 1 selects the cloud; any other value, including 0x11, is turned into FLAG_LOCAL
	 * (16), because doRestore tests flags with ==.
	 */
	public void startRestore(int type) {
		operation = STATE_RESTORE;
		if(type == 1)
			flags = 1;
		else
			flags= 16;
		startWorker();
	}
	
	/**
	 * Builds a non-cancelable dialog whose only exit is the negative button wired to
	 * CloudCancelListener; its message names restore or backup according to the current operation.
	 */
	private void createProgressDialog() {
		progressDialog = new CustomDialog(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.circle_progress, null);
		progressDialog.setMessage(context.getString(R.string.what_is_loading,
				operation == STATE_RESTORE ? context
						.getString(R.string.cloud_restore) : context
						.getString(R.string.cloud_backup)));
		progressDialog.setContentView(v);
		progressDialog.setNegativeButton(android.R.string.cancel, new CloudCancelListener(this));

		// If the parent of the dialog is not an activity, attach the dialog
		// to the anchor view's window token.
		if (!(context instanceof Activity)) {
			Window window = progressDialog.getWindow();
			WindowManager.LayoutParams attribs = window.getAttributes();
			attribs.token = anchorView.getWindowToken();
			// A context that is not an Activity has no window token of its own, so the dialog
			// borrows the anchor view's token and is added as an attached dialog.
			attribs.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(attribs);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Shows the dialog again only while the worker thread is alive.
	 */
	public void showProgress() {
		if (isRunning() && progressDialog != null) {
			progressDialog.show();
		}
	}
	
	/**
	 * Local restores copy each backed-up file back and reload its in-memory store; cloud restores
	 * download the zip, unzip it, restore settings and decrypt three files. Returns
	 * RESULT_RESTORE_OK, RESULT_FAILED, RESULT_FILE_MISSING, RESULT_TIMEOUT or -1.
	 */
	public int doRestore(int operType) {
		synchronized (LOCK) {
			try {
				if (operType == FLAG_LOCAL) {
					localHint = String.format(context.getString(R.string.hint_restore_from_local), context.getString(R.string.fail));
					cloudHint = null;
				} else {
					localHint = null;
					cloudHint = String.format(context.getString(R.string.hint_restore_from_cloud), context.getString(R.string.fail));
				}
				
				String fileDR = ime.getApplicationContext().getFilesDir().toString();
				String destDir = fileDR.replace("files", "databases");
				String customWordDBPath = destDir + File.separator + "chocolateimecustomworddb";
				String lastSymbolPath = fileDR + File.separator + "lately_used_symbol.dat";
				String userDataDestDataPath = fileDR + File.separator + "userdata.dat";
				File userDataDestDataFile = new File(userDataDestDataPath);
				File customWordDBFile = new File(customWordDBPath);
				File lastSymbolFile = new File(lastSymbolPath);
				
				File userDataEncryptFile = new File(fileDR + File.separator + "userdataencrypted.dat");
				File userDataEncryptZipFile = new File(fileDR + File.separator + "userdataencrypted.zip");
				
				if (operType == FLAG_LOCAL) {
					statusIntent.putExtra("title", context.getString(R.string.hint_doing_restore_from_local));
					ChocolateIME.appContext.sendBroadcast(statusIntent);
					Thread.sleep(1500);
					// This local success shadows the field; after each copy the matching store is
					// reloaded first, and only then does a failed copy return RESULT_FAILED.
					boolean success = true;
					if (cancelled) {
						return RESULT_FAILED;
					}
					File f1 = new File(AppSettings.localBackupDir + "chocolateimecustomworddb");
					if (f1.exists()){
						success = success & FileUtils.copyFile(AppSettings.localBackupDir + "chocolateimecustomworddb", customWordDBPath);
						// The store is released before getInstance is called again, so the
						// instance in use is obtained only after the database file was replaced.
						CustomPhraseStore.getInstance().release();
						CustomPhraseStore.getInstance();
						if (!success)
							return RESULT_FAILED;
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					f1 = new File(AppSettings.localBackupDir + "lately_used_symbol.dat");
					if (f1.exists()){
						success = success & FileUtils.copyFile(AppSettings.localBackupDir + "lately_used_symbol.dat", lastSymbolPath);
						RecentSymbols.getInstance().initialize();//重新加载内存中最近使用的符号
						if (!success)
							return RESULT_FAILED;
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					f1 = new File(AppSettings.localBackupDir + "userdata.dat");
					if (f1.exists()){
						success = success & FileUtils.copyFile(AppSettings.localBackupDir + "userdata.dat", userDataDestDataPath);
						ime.userDataManager.loadUserData(ime.getApplicationContext());
						if (!success)
							return RESULT_FAILED;
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					f1 = new File(AppSettings.localBackupDir + "edit_symbol_data_cn.dat");
					if (f1.exists()){
						success = success & FileUtils.copyFile(AppSettings.localBackupDir + "edit_symbol_data_cn.dat", fileDR + File.separator + "edit_symbol_data_cn.dat");
						// Empties the cached Chinese symbol list once its file has been replaced;
						// the English and digital lists below follow the same pattern.
						SymbolEditActivity.getCnSymbols().clear();
						if (!success)
							return RESULT_FAILED;
					}
					
					f1 = new File(AppSettings.localBackupDir + "edit_symbol_data_en.dat");
					if (f1.exists()){
						success = success & FileUtils.copyFile(AppSettings.localBackupDir + "edit_symbol_data_en.dat", fileDR + File.separator + "edit_symbol_data_en.dat");
						SymbolEditActivity.getEnSymbols().clear();
						if (!success)
							return RESULT_FAILED;
					}
					
					f1 = new File(AppSettings.localBackupDir + "edit_symbol_data_digital.dat");
					if (f1.exists()){
						success = success & FileUtils.copyFile(AppSettings.localBackupDir + "edit_symbol_data_digital.dat", fileDR + File.separator + "edit_symbol_data_digital.dat");
						SymbolEditActivity.getDigitalSymbols().clear();
						if (!success)
							return RESULT_FAILED;
					}
					
					f1 = new File(AppSettings.localBackupDir + "tool_list_sort.json");
					if (f1.exists()){
						success = success & FileUtils.copyFile(AppSettings.localBackupDir + "tool_list_sort.json", fileDR + File.separator + "tool_list_sort.json");
						ToolSortActivity.setChanged(true);
						if (!success)
							return RESULT_FAILED;
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					
					// The settings file is required: when it is missing the result is
					// RESULT_FILE_MISSING even though the files above were already copied, while
					// an empty settings file is skipped and still counts as success.
					File settingFile = new File(AppSettings.settingsBackupFile);
					if(settingFile.exists()){
						String settings = FileUtils.readFile(AppSettings.settingsBackupFile);
						if (settings != null && settings.length() != 0){
							success = success & AppSettings.restoreSettings(AppSettings.settingsBackupFile);
						}
						if(!success)
							return RESULT_FAILED;
					}else{
						return RESULT_FILE_MISSING;
					}
					
					localHint = String.format(context.getString(R.string.hint_restore_from_local), context.getString(R.string.success));
					return RESULT_RESTORE_OK;
				} else {
					if (cancelled) {
						return RESULT_FAILED;
					}
					statusIntent.putExtra("title", context.getString(R.string.hint_doing_restore_from_cloud));
					ChocolateIME.appContext.sendBroadcast(statusIntent);
				}
				
				// Cloud path: the zip target is created up front and deleted again if the download
				// fails.
				if (!userDataEncryptZipFile.exists()){
					userDataEncryptZipFile.createNewFile();
				}
				
				if (cancelled) {
					return RESULT_FAILED;
				}
				// A failed download returns -1 rather than RESULT_FAILED.
				int downloadResult = downloadFile(buildUrl(account.getDeviceId()),userDataEncryptZipFile);
				if (downloadResult != RESULT_RESTORE_OK) {
					userDataEncryptZipFile.delete();
					return -1;
				}
				
				if (cancelled) {
					return RESULT_FAILED;
				}
				// Plain and encrypted targets are created empty when missing, so each decrypt call
				// below has an existing output file.
				if (!userDataDestDataFile.exists()) {
					userDataDestDataFile.createNewFile();
				}
				if (!userDataEncryptFile.exists()) {
					userDataEncryptFile.createNewFile();
				}
				
				File customEncryptFile = new File(fileDR+File.separator+"chocolateimecustomworddbencrypted");
				if (!customWordDBFile.exists()){
					customWordDBFile.createNewFile();
				}
				if(!customEncryptFile.exists()){
					customEncryptFile.createNewFile();
				}
				
				File symbolEncryptFile = new File(fileDR+File.separator+"symbolencrypted.dat");
				if (!lastSymbolFile.exists()){
					lastSymbolFile.createNewFile();
				}
				if(!symbolEncryptFile.exists()){
					symbolEncryptFile.createNewFile();
				}
				
				if (cancelled) {
					return RESULT_FAILED;
				}
				// The steps below read the extracted entries from fileDR, so the restore depends
				// on ZipUtils.unzip putting them there when given an empty target.
				ZipUtils.unzip(userDataEncryptZipFile, "");
				if (cancelled) {
					return RESULT_FAILED;
				}
				// When userdataencrypted.dat is not present after unzipping, settings and all
				// decryption are skipped and the method still reports RESULT_RESTORE_OK.
				if (userDataEncryptFile.exists()) {
					File settingsFile = new File(fileDR + File.separator + "settings.json");
					if (settingsFile.exists()) {
						// Settings are restored before any user data is decrypted; settings.json
						// is deleted only after a successful restore, and a failure aborts the
						// whole restore.
						boolean settingOK = AppSettings.restoreSettings(settingsFile.getPath());
						if (settingOK)
							settingsFile.delete();
						else
							return RESULT_FAILED;
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					// Failing to decrypt the user data is fatal, while failures for the custom
					// word database and the recent symbols below are only logged and the restore
					// continues.
					boolean decryptDone = FileCrypto.decrypt(userDataEncryptFile, userDataDestDataFile);
					if (decryptDone) {
						ime.userDataManager.loadUserData(ime.getApplicationContext());
					} else {
						Logger.error("Error", "Fail to decrypt the user data file");
						return RESULT_FAILED;
					}
					
					if (cancelled) {
						return RESULT_FAILED;
					}
					userDataEncryptFile.delete();
					boolean decryptCustomWordDBSuccess = FileCrypto.decrypt(customEncryptFile, customWordDBFile);
					if(decryptCustomWordDBSuccess){
						CustomPhraseStore.getInstance().release();
						CustomPhraseStore.getInstance();
					}else{
						Logger.error("Error", "Fail to decrypt the user data file");
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					customEncryptFile.delete();
					boolean decryptSymbolSuccess = FileCrypto.decrypt(symbolEncryptFile, lastSymbolFile);
					if (decryptSymbolSuccess) {
						RecentSymbols.getInstance().initialize();//重新加载内存中最近使用的符号
					} else {
						Logger.error("Error", "Fail to decrypt the user data file");
					}
					if (cancelled) {
						return RESULT_FAILED;
					}
					symbolEncryptFile.delete();
				}
				Logger.info("restore_file_sha_1", sha1(userDataDestDataFile));
				userDataEncryptZipFile.delete();
				ToolSortActivity.setChanged(true);
				
				cloudHint = String.format(context.getString(R.string.hint_restore_from_cloud), context.getString(R.string.success));
				return RESULT_RESTORE_OK;
			} catch (ZipException e){
				e.printStackTrace();
				return RESULT_FAILED;
			} catch(SocketTimeoutException e){
				e.printStackTrace();
				return RESULT_TIMEOUT;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return RESULT_FAILED;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return RESULT_FILE_MISSING;
			} catch (IOException e) {
				e.printStackTrace();
				return RESULT_FAILED;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	}
	
	/**
	 * Runs on the worker thread; the returned code travels as msg.what to handler with a
	 * one-second delay, and stays 0 if operation is neither backup nor restore.
	 */
	@Override
	public void run() {
		int messageId = 0;
		switch (operation) {
		case STATE_BACKUP:
			messageId = doBackup(flags);
			break;
		case STATE_RESTORE:
			messageId = doRestore(flags);
			break;
		}
		Message msg = new Message();
		msg.what = messageId;
		handler.sendMessageDelayed(msg, 1000);
	}
	
	/**
	 * Appends the device id to the base path, then "_new" or "_old", then "/data/w". When the
	 * old-data flag is not yet set and the current device id is empty, the first call picks "_old"
	 * and sets the flag, so every later call picks "_new".
	 */
	private String buildUrl(String deviceId){
		StringBuffer uri = new StringBuffer();
		uri.append("http://sync.example/dv");
		uri.append("/");
		uri.append(deviceId);
		if (AppSettings.isCloudUserDataUpdateOld() || LatinIME.getDeviceInfo().getDeviceId().length() > 0) {
			uri.append("_new");
		} else {
			uri.append("_old");
			AppSettings.markCloudUserDataUpdateOld();
		}
		uri.append("/data/w");
		return uri.toString();
	}
	// 上传文件用的请求数据的boundary值
	private static final String HEAD_BOUNDARY = "--7cd4a6d158c";

	/**
	 * 读取超时时间：非wifi时为10s，否则为24s。
	 * @return
	 */
	private int getReadTimeout() {
		
		int readTimeout = 24000;

		if (!NetworkState.isWifi()) {
			readTimeout = 10000;
		}


		return readTimeout;
	}
	
	/**
	 * Calls getInputStream before reading the status, so error statuses throw an IOException
	 * (FileNotFoundException for 404) that reaches the caller. Only a 200 whose whole body was
	 * copied returns RESULT_RESTORE_OK; any other outcome returns RESULT_FAILED.
	 */
	private int downloadFile(String urlGet,File saveFile) throws IOException {
		OutputStream os = null;
		InputStream is = null;
		try{
			URL url = new URL(urlGet);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(6000);
			connection.setReadTimeout(getReadTimeout());
			connection.setRequestMethod("GET");
			connection.connect();
			is = connection.getInputStream();
			if (200 == connection.getResponseCode()) {
				os = new FileOutputStream(saveFile);
			
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			// Copies in 1 KB chunks and writes only the bytesRead count, so a short final read
			// adds no stray bytes.
			while((bytesRead = is.read(buffer)) != -1){
				os.write(buffer, 0, bytesRead);
			}
			os.flush();
			return RESULT_RESTORE_OK;
			}
		}finally{
			if(null!=is){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(null!=connection){
				connection.disconnect();
			}
			// An exception while closing the output returns RESULT_FAILED from finally, which
			// replaces the RESULT_RESTORE_OK already being returned.
			if(null!=os){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
					return RESULT_FAILED;
				}
			}
		}
		return RESULT_FAILED;
	}
	
	/**
	 * Sends the file as a multipart POST and returns true only for HTTP 200 with a JSON body whose
	 * "status" is 200 and which carries "soleid"; that value becomes the new device id in account.
	 * The catch returns whatever success holds at that moment.
	 */
	private boolean uploadFile(String url,File uploadFile){
		DataOutputStream ds = null;
		BufferedReader reader = null;
		boolean success=false;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			/* 允许Input、Output，不使用Cache */
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			/* 设置传送的method=POST */
			connection.setConnectTimeout(6000);
			connection.setReadTimeout(getReadTimeout());
			connection.setRequestMethod("POST");
			/* setRequestProperty */
			connection.setRequestProperty("Connection", "Keep-Alive");
			// Multipart framing requires the body delimiter to be this header's boundary prefixed
			// with "--", which is the form HEAD_BOUNDARY holds.
			connection.setRequestProperty("Content-Type","multipart/form-data; boundary=7cd4a6d158c");
			connection.connect();
			FileLogger.logVerbose("cloudBackupUserData", "begin uploadFile");
			/* 设置DataOutputStream，getOutputStream中默认调用connect() */
			ds = new DataOutputStream(connection.getOutputStream());
			writeFile(uploadFile,ds);
			// The closing delimiter is the boundary followed by "--", preceded by a CRLF that ends
			// the file bytes.
			ds.write(("\r\n"+HEAD_BOUNDARY + "--\r\n").getBytes("utf-8"));
			ds.flush();
			ds.close();
			if (connection.getResponseCode() == 200) {
				String str = IoUtils.readString(connection.getInputStream());
				if (null != str && str.length() > 0) {
					JSONObject obj = new JSONObject(str);
					// optInt yields 0 when "status" is missing, which goes to the default branch;
					// a missing "soleid" makes getString throw, which the catch turns into false.
					int status = obj.optInt("status");
					switch (status) {
					case 200:
						
						if (200 == connection.getResponseCode()) {
							account.setDeviceId(obj.getString("soleid"));
							success = true;
						}else{
							success = false;
						}
						break;
						default:
							success = false;
							break;
					}
				}else{
					success = false;
				}
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						sb.append(line).append(lineSeparator);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return success;
		}finally{
			try {
				if (null != ds) {
					ds.close();
				}
				if (null != reader) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(null!=connection){
				connection.disconnect();
			}
		}
		return success;
	}
	
	/**
	 * 写文件：写入multipart头部和文件内容
	 * 
	 * @param file
	 * @param ds
	 */
	private void writeFile(File file, DataOutputStream ds) {
		// Writes the part header (delimiter line, Content-Disposition with field "data" and the
		// file name, octet-stream type, blank line) and then the raw bytes. An IOException is
		// rethrown as RuntimeException so uploadFile's catch returns false, while other exceptions
		// are only printed.
		String boundary = HEAD_BOUNDARY + "\r\n";
		boundary += "Content-Disposition:form-data;name=\"data\";filename=\""
				+ file.getName() + "\"\r\n";
		boundary += "Content-Type: application/octet-stream\r\n\r\n";
		DataInputStream dis = null;
		try {
			ds.write(boundary.getBytes("utf-8"));
			dis = new DataInputStream(new FileInputStream(file));
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			while ((bytesRead = dis.read(buffer)) != -1) {
				ds.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(null!=dis){
					dis.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * 生成一个文件的sha1码
	 * @param file
	 * @return
	 */
	public static String sha1(File file) {
		// Reads the file in 8 KB chunks into SHA-1 and returns it as hex. BigInteger.toString(16)
		// drops leading zeros, so a digest whose first byte is 0x0a gives a string that starts
		// with "a" and is shorter than 40 characters. Returns null for a path that is not a
		// regular file or when reading fails.
		String resultString = null;
		if (file.isFile()) {
			MessageDigest messageDigest = null;
			FileInputStream fis = null;
			try {
				messageDigest = MessageDigest.getInstance("SHA-1");
				fis = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				while (true) {
					int len = fis.read(buffer);
					if (len == -1) {
						break;
					}
					messageDigest.update(buffer, 0, len);
				}
				BigInteger bigInt = new BigInteger(1, messageDigest.digest());
				resultString = bigInt.toString(16);
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return resultString;
	}
	
}
