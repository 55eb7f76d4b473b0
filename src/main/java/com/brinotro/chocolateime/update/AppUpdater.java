/*
 * Drives the app's self-update flow through a process-wide singleton. It asks BDAutoUpdateSDK for
 * a newer build, shows the result in a CustomDialog, downloads it behind an ongoing notification,
 * then installs the APK or announces it. checkUpdate either runs the SDK check at once or posts a
 * delayed message to UpdateHandler. CheckUpdateCallback and DownloadCallback then write into
 * shared flags (cancelled, downloading, userRequested, installAfterDownload) and two cached
 * AppUpdateInfo fields, which the dialogs, notifications and reset all read. AppSettings keys keep
 * the found version, the downloaded APK path and version, and the reminder count and date across
 * runs; the static helpers use them to decide whether a newer version is pending and whether to
 * remind again.
 */
package com.brinotro.chocolateime.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CommonReceiver;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.SearchHistory;
import com.brinotro.chocolateime.activity.HotwordUpdateActivity;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUpdater {
	private static final int MSG_CHECK_UPDATE = 0;
	private static final int MSG_SHOW_UPDATE_DELAYED = 1;

	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_UPDATE_AVAILABLE = 1;
	private static final int DIALOG_INSTALL_READY = 2;
	private static final int DIALOG_NO_NEW_VERSION = 3;
	private static final int DIALOG_NETWORK_ERROR = 4;

	/**
	 * A download that has reported no progress for this long counts as stalled, and checkUpdate
	 * may start over. HOUR_INTERVAL_MILLIS limits how often checks with isCheckByUser set can run.
	 */
	private static final int CHECK_INTERVAL_MILLIS = 60 * 1000;
	private static final int HOUR_INTERVAL_MILLIS = 60 * 60 * 1000;

	/**
	 * Static so that UpdateHandler and the static helpers can reach it. getInstance overwrites it
	 * with each non-null context, so dialogs attach to the most recent caller.
	 */
	static Context appContext;
	private CustomDialog progressDialog;
	/**
	 * Set by cancelUpdate from the progress dialog, so a check result that arrives later is
	 * ignored; only reset clears it again.
	 */
	private boolean cancelled;
	private boolean downloading;
	/**
	 * When true, the finished APK is installed at once; when false, a download-complete
	 * notification is posted instead.
	 */
	private boolean installAfterDownload;
	/**
	 * Mirrors the isCheckByUser argument. When true the check runs without a spinner:
	 * showUpdateDialog skips unforced dialogs, and the callback posts a reminder notification
	 * instead.
	 */
	private boolean userRequested;
	/**
	 * Uptime of the last download start or progress event. checkUpdate compares it with
	 * CHECK_INTERVAL_MILLIS to detect a stalled download; reset sets it back to 0.
	 */
	private long lastProgressTime;
	/**
	 * Uptime at which a check result was last handled. It stays 0 until the first result.
	 */
	private long lastCheckTime;
	/**
	 * One id is shared by the download-progress notification and the new-version reminder, so each
	 * replaces the other. The download-complete notification uses the separate id 196608.
	 */
	private final int notificationId = 65382;
	/**
	 * Used instead of notificationBuilder on API levels up to 14. DownloadCallback updates
	 * whichever of the two exists.
	 */
	private Notification legacyNotification;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * The version being offered or downloaded. DownloadCallback reads it for the stored version
	 * string and the completion notification, and installApk clears it.
	 */
	private AppUpdateInfo currentUpdateInfo;
	/**
	 * Set only when the check found an update that still needs downloading, so showAvailableUpdate
	 * can show it again later. It is cleared when an already downloaded APK is found.
	 */
	private AppUpdateInfo availableUpdateInfo;
	Handler handler;

	private static AppUpdater instance = null;

	public AppUpdater(Context context) {
		this.handler = new UpdateHandler(this);
		appContext = context;
		cancelled = false;
	}

	/**
	 * Creates the singleton on first use. The notification manager is resolved once, from the
	 * first non-null context; a null context keeps the previous appContext.
	 */
	public static AppUpdater getInstance(Context context) {
		if (instance == null) {
			instance = new AppUpdater(context);
		}
		if (context != null) {
			appContext = context;
			if (instance.notificationManager == null) {
				instance.notificationManager = (NotificationManager) appContext.getSystemService(
						Context.NOTIFICATION_SERVICE);
			}
		}
		return instance;
	}

	public boolean isDownloading() {
		return downloading;
	}

	/**
	 * 检查升级更新
	 */
	public void checkUpdate(boolean isCheckByUser) {
		// A download that reported progress within the last minute blocks a new check. An older
		// one is treated as stalled: the check goes on, and reset drops its state.
		if (downloading) {
			if (SystemClock.uptimeMillis() - lastProgressTime < CHECK_INTERVAL_MILLIS) {
				if (!isCheckByUser) {
					ChocolateIME.showToast(R.string.software_downloading);
				}
				return;
			}
		}
		// Checks with isCheckByUser set run at most once an hour; for example, one made 30 minutes
		// after the last result returns at once. lastCheckTime starts at 0 and uptime counts from
		// boot, so such a check in the first hour after boot is also skipped.
		if (isCheckByUser && SystemClock.uptimeMillis() - lastCheckTime < HOUR_INTERVAL_MILLIS) {
			return;
		}

		// Clears earlier results and cancels both notifications before the new check starts.
		reset();

		userRequested = isCheckByUser;
		installAfterDownload = !userRequested;
		// Visible checks show the spinner first and run the SDK call a second later through
		// MSG_CHECK_UPDATE. Any earlier pending message is removed, so repeated calls produce one
		// check.
		if (!userRequested) {
			showStatusDialog(DIALOG_PROGRESS);
			handler.removeMessages(MSG_CHECK_UPDATE);
			handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_UPDATE), 1000);
		} else {
			BDAutoUpdateSDK.cpUpdateCheck(appContext, new CheckUpdateCallback());
		}
	}

	/**
	 * 显示可用的升级
	 * 
	 * @param delay 延期显示，毫秒
	 */
	public void showAvailableUpdate(long delay) {
		// Only shows again the update cached by the last check. A positive delay reposts through
		// MSG_SHOW_UPDATE_DELAYED, which calls back here with 0. The dialog is forced, so it
		// appears even after a silent check.
		if (downloading) {
			ChocolateIME.showToast(R.string.software_downloading);
			return;
		}
		if (availableUpdateInfo != null) {
			if (delay > 0) {
				handler.removeMessages(MSG_SHOW_UPDATE_DELAYED);
				handler.sendEmptyMessageDelayed(MSG_SHOW_UPDATE_DELAYED, delay);
			} else {
				showUpdateDialog(DIALOG_UPDATE_AVAILABLE, availableUpdateInfo, true);
			}
		}
	}

	public void showUpdateFromInfoMap(Map<String, String> updateInfo) {
		if (downloading) {
			ChocolateIME.showToast(R.string.software_downloading);
			return;
		}
		try {
			String versionName = null;
			// Decides where the dialog can be shown. An Activity context, or an input view with a
			// live window token, can host it directly; otherwise a separate dialog activity is
			// launched.
			boolean isNotInMainProcess = true;
			if (appContext instanceof Activity) {
				isNotInMainProcess = false;
			}
			if (isNotInMainProcess) {
				if (((ChocolateIME) ChocolateIME.appContext).getLatinIME().getInputWindowToken() != null) {
					isNotInMainProcess = false;
				}
			}
			if (isNotInMainProcess) {
				launchUpdateHint(updateInfo);
			} else {
				// Builds the update info from the map keys; a missing key leaves its field unset.
				// A non-numeric version_code or app_size throws, and the exception message is
				// shown as a toast below.
				AppUpdateInfo ui = new AppUpdateInfo();
				ui.setAppPackage(UiUtils.getPackageName());
				ui.setAppSname(UiUtils.getAppLabel());
				versionName = updateInfo.get("version_name");
				if (versionName != null) {
					ui.setAppVersionName(versionName);
				}
				String versionCode = updateInfo.get("version_code");
				if (versionCode != null) {
					ui.setAppVersionCode(Integer.valueOf(versionCode));
				}
				String appChangeLog = updateInfo.get("change_log");
				if (appChangeLog != null) {
					ui.setAppChangeLog(appChangeLog);
				}
				String appUrl = updateInfo.get("app_url");
				if (appUrl != null) {
					ui.setAppUrl(appUrl);
				}
				String appSize = updateInfo.get("app_size");
				if (appSize != null) {
					ui.setAppSize(Long.valueOf(appSize));
				}
				installAfterDownload = true; // 立即进行下载
				showUpdateDialog(DIALOG_UPDATE_AVAILABLE, ui, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ChocolateIME.showToast(e.getMessage());
		}
	}

	/**
	 * Checks the URL and free space, posts an ongoing progress notification, and hands the
	 * download to the SDK; from then on DownloadCallback drives the flow.
	 */
	public void startDownload(AppUpdateInfo ui) {
		String appVerName = ui.getAppVersionName();
		String appUrl = ui.getAppUrl();
		String appName = ui.getAppSname();
		if (appUrl == null || appUrl.length() == 0) {
			ChocolateIME.showToast(R.string.download_fail);
			return;
		}
		// Needs more than 30 MB free on the public storage volume; exactly 30 is rejected.
		if (StoragePaths.getAvailableMegabytes(StoragePaths.getPathStorageType(StoragePaths.getPublicStoragePath())) <= 30) {
			ChocolateIME.showToast(R.string.warning_store_space_not_enough);
			return;
		}
		Intent intent = new Intent();
		intent.setClass(appContext, CommonReceiver.class);
		intent.setAction("android.intent.action.NEW_VERSION_IN_DOWNLOADING");
		// API 15 and above use NotificationCompat, and older levels use a RemoteViews layout.
		// Either one is built only once per instance and reset does not clear it, so later
		// downloads keep the first title.
		if (Build.VERSION.SDK_INT > 14) {
			if (notificationBuilder == null) {
				notificationBuilder = new NotificationCompat.Builder(appContext);
				notificationBuilder.setContentTitle(
						String.format(appContext.getString(R.string.notification_downloading_format), appName, appVerName))
						.setContentText(appContext.getString(R.string.notification_downloading_prepare))
						.setContentIntent(PendingIntent.getBroadcast(appContext, 0, intent, 0))
						.setTicker(appContext.getResources().getString(R.string.start_download) + "\"" + appName + "\"")
						.setWhen(System.currentTimeMillis())
						.setOngoing(true)
						.setSmallIcon(R.drawable.ic_notify_default);
				notificationManager.notify(notificationId, notificationBuilder.build());
			}
		} else {
			if (legacyNotification == null) {
				legacyNotification = new Notification();
				legacyNotification.tickerText = appContext.getResources().getString(R.string.start_download) + "\"" + appName + "\"";
				legacyNotification.icon = R.drawable.ic_notify_default;
				legacyNotification.contentView = new RemoteViews(appContext.getPackageName(),
						R.layout.download_notification_layout);
				legacyNotification.contentView.setTextViewText(R.id.fileName, String.format(appContext.getString(R.string.notification_downloading_format), appName, appVerName));
				legacyNotification.contentIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
				legacyNotification.flags = Notification.FLAG_ONGOING_EVENT;
				notificationManager.notify(notificationId, legacyNotification);
			}
		}
		// Removes any earlier download-complete notification before the new download.
		notificationManager.cancel(196608);
		try {
			BDAutoUpdateSDK.cpUpdateDownload(appContext, ui, new DownloadCallback()); // 开始下载
		} catch (SecurityException e) {
			reset();
			ChocolateIME.showToast(R.string.no_service_permission);
			ChocolateIME.broadcastAction("android.net.conn.NEWVERSION_STATUS_CHANGE");
		} catch (Exception e) {
			reset();
			ChocolateIME.showToast(R.string.download_fail);
			ChocolateIME.broadcastAction("android.net.conn.NEWVERSION_STATUS_CHANGE");
		}
		ChocolateIME.broadcastAction("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
	}

	/**
	 * Handles the SDK check result in three cases: an APK already downloaded and ready to install,
	 * an update still to download, or no update. Results that arrive after cancelUpdate are
	 * dropped.
	 */
	class CheckUpdateCallback implements CPCheckUpdateCallback {
		@Override
		public void onCheckUpdateCallback(AppUpdateInfo ui, AppUpdateInfoForInstall ufi) {
			if (!cancelled) {
				// A non-empty install path means the APK is already on disk. The path is stored
				// for isDownloadedApkValid, and the install dialog is offered.
				if (ufi != null && !TextUtils.isEmpty(ufi.getInstallPath())) {
					availableUpdateInfo = null;
					currentUpdateInfo = new AppUpdateInfo();
					currentUpdateInfo.setAppSname(ufi.getAppSName());
					currentUpdateInfo.setAppVersionName(ufi.getAppVersionName());
					currentUpdateInfo.setAppPath(ufi.getInstallPath());
					currentUpdateInfo.setAppChangeLog(ufi.getAppChangeLog());
					AppSettings.putString("download_apk_file_path", ufi.getInstallPath());
					showUpdateDialog(DIALOG_INSTALL_READY, ufi, false);
				} else if (ui != null) {
					availableUpdateInfo = ui;
					currentUpdateInfo = new AppUpdateInfo();
					currentUpdateInfo.setAppSname(ui.getAppSname());
					currentUpdateInfo.setAppVersionName(ui.getAppVersionName());
					currentUpdateInfo.setAppVersionCode(ui.getAppVersionCode());
					currentUpdateInfo.setAppChangeLog(ui.getAppChangeLog());
					showUpdateDialog(DIALOG_UPDATE_AVAILABLE, ui, false);
					// Stores the found version code; when it differs from the stored one, the
					// reminder count is reset.
					recordNewVersion(String.valueOf(ui.getAppVersionCode()));
				} else {
					currentUpdateInfo = null;
					availableUpdateInfo = null;
					showStatusDialog(DIALOG_NO_NEW_VERSION);
				}

				lastCheckTime = SystemClock.uptimeMillis();
				if (currentUpdateInfo != null) {
					SearchHistory.getInstance().setVersionInfo(currentUpdateInfo.getAppChangeLog());
					LatinIME.newVersionFound = true;
				}
				ChocolateIME.broadcastAction("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
				// For silent checks, tells the input method the check has finished and posts the
				// reminder notification, which shouldRemindToday rate-limits.
				if (userRequested) {
					if (appContext instanceof LatinIME) {
						((LatinIME) appContext).onUpdateChecked();
					}
					if (currentUpdateInfo != null) {
						showNewVersionNotification();
					}
				} else if (appContext instanceof HotwordUpdateActivity) {
					((HotwordUpdateActivity) appContext).updateNewVersionIcon();
				}
			}
		}
	}

	/**
	 * Receives the SDK's download events and mirrors them in the ongoing notification and the
	 * downloading flag.
	 */
	private class DownloadCallback implements CPUpdateDownloadCallback {

		@Override
		public void onDownloadComplete(String apkPath) {
			// isDownloadedApkValid and logDownloadedVersion read this stored path later.
			AppSettings.putString("download_apk_file_path", apkPath);

			logDownloadedVersion(SearchHistory.getInstance().getVersionInfo());
			if (currentUpdateInfo != null) {
				// Stored as "name,code", for example "2.1.0,210"; isDownloadedApkValid splits it
				// back into exactly two parts.
				AppSettings.putString("download_apk_version_name_and_code",
						currentUpdateInfo.getAppVersionName() + "," + String.valueOf(currentUpdateInfo.getAppVersionCode()));
			}
			downloading = false;
			if (notificationManager != null) {
				notificationManager.cancel(notificationId);
			}
			if (installAfterDownload) {
				/** 无需通知栏提示的情形 */
				installApk(apkPath);
			} else {
				/**通知栏提示下载完成 */
				showDownloadCompleteNotification(apkPath);
			}
		}

		// 开始下载时候的回调接口
		@Override
		public void onStart() {
			downloading = true;
			if (notificationManager != null) {
				String str = appContext.getString(R.string.notification_downloading_prepare);
				if (notificationBuilder != null) {
					notificationBuilder.setContentText(str);
					notificationBuilder.setProgress(100, 0, false);
					notificationManager.notify(notificationId, notificationBuilder.build());
				} else if (legacyNotification != null) {
					legacyNotification.contentView.setTextViewText(R.id.rate, str);
					legacyNotification.contentView.setProgressBar(R.id.progress, 100, 0, false);
					notificationManager.notify(notificationId, legacyNotification);
				}
			}
			lastProgressTime = SystemClock.uptimeMillis();

			ChocolateIME.broadcastAction("android.intent.action.cancle_download_notification");
			ChocolateIME.broadcastAction("android.net.conn.NEWVERSION_STATUS_CHANGE");
		}

		// 下载过程中的进度回调，percent为百分比
		@Override
		public void onPercent(int percent, long rcvLen, long fileSize) {
			downloading = true;
			if (notificationManager != null) {
				// Shows text such as 42%(received/total), with both sizes formatted by
				// UiUtils.formatMegabytes.
				String str = String.format("%1s%%(%2s/%3s)", percent,
						UiUtils.formatMegabytes(rcvLen), UiUtils.formatMegabytes(fileSize));
				if (notificationBuilder != null) {
					notificationBuilder.setContentText(str);
					notificationBuilder.setProgress(100, percent, false);
					notificationManager.notify(notificationId, notificationBuilder.build());
				} else if (legacyNotification != null) {
					legacyNotification.contentView.setTextViewText(R.id.rate, str);
					legacyNotification.contentView.setProgressBar(R.id.progress, 100, percent, false);
					notificationManager.notify(notificationId, legacyNotification);
				}
			}
			// Refreshing this keeps checkUpdate from treating an active download as stalled.
			lastProgressTime = SystemClock.uptimeMillis();
		}

		// 下载失败的回调
		@Override
		public void onFail(Throwable error, String content) {
			downloading = false;
			if (notificationManager != null) {
				String text = appContext.getString(R.string.download_fail);
				if (notificationBuilder != null) {
					// A max of 0 removes the progress bar, leaving only the failure text; the
					// notification stays ongoing.
					notificationBuilder.setProgress(0, 0, false);
					notificationBuilder.setContentText(text);
					notificationManager.notify(notificationId, notificationBuilder.build());
				} else if (legacyNotification != null) {
					legacyNotification.contentView.setTextViewText(R.id.rate, text);
					notificationManager.notify(notificationId, legacyNotification);
				}
			}
		}

		// 停止下载的回调
		@Override
		public void onStop() {
			downloading = false;
		}
	}

	public void installApk(String apkPath) {
		// Clears the cached info so that showAvailableUpdate has nothing to offer once
		// installation has started.
		if (currentUpdateInfo != null) {
			currentUpdateInfo = null;
			availableUpdateInfo = null;
		}
		BDAutoUpdateSDK.cpUpdateInstall(appContext, apkPath);
	}

	/**
	 * Does nothing while a download is running, so its progress notification is kept.
	 */
	public void dismissUpdateNotification() {
		if (downloading || notificationManager == null) {
			return;
		}
		notificationManager.cancel(notificationId);
		reset();
	}

	/**
	 * Unlike reset, this leaves notifications and lastProgressTime alone; cancelled stays true
	 * until the next reset.
	 */
	public void cancelUpdate() {
		cancelled = true;
		currentUpdateInfo = null;
		availableUpdateInfo = null;
		downloading = false;
	}

	private void reset() {
		cancelled = false;
		currentUpdateInfo = null;
		availableUpdateInfo = null;
		downloading = false;
		lastProgressTime = 0;
		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
			notificationManager.cancel(196608);
		}
	}

	/**
	 * Posts an auto-cancelling notification whose tap broadcasts the APK path to CommonReceiver.
	 * It is skipped when currentUpdateInfo has been cleared.
	 */
	private void showDownloadCompleteNotification(String path) {
		try {
			if (notificationManager == null || currentUpdateInfo == null) {
				return;
			}

			String appVersionName = currentUpdateInfo.getAppVersionName();
			String appName = currentUpdateInfo.getAppSname();
			Intent intent = new Intent();
			intent.setClass(appContext, CommonReceiver.class);
			intent.setAction("android.intent.action.NEW_VERSION_DOWNLOAD_COMPLETED");
			intent.putExtra("apk_path", path);
			PendingIntent contentIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);

			Notification notification = new Notification();
			notification.icon = R.drawable.ic_notify_default;
			notification.tickerText = appContext.getString(R.string.download_complete);
			notification.audioStreamType = -1;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(appContext, appName + " " + appVersionName, appContext.getString(R.string.download_complete), contentIntent);
			notificationManager.notify(196608, notification);
		} catch (Exception e) {
			// do nothing
		}
	}
	
	/**
	 * Whether the new-version reminder may be shown: at most once a day and fewer than three times in total.
	 */
	public boolean shouldRemindToday() {
		// Besides the date and count limits, a reminder also needs a stored version newer than the
		// installed one and no download in progress.
		boolean currentRomFlag = hasPendingNewVersion();
		int alarmCount = AppSettings.getIntWithDefault("update_version_alarm_count", 0);
		// The count and date are written each time showUpdateDialog shows an update or a
		// new-version notification is shown.
		// recordNewVersion clears the count when the found version changes.
		Long alarmDate = AppSettings.getLong("update_version_alarm_date", 0L);
		Date alarmTime = new Date(alarmDate);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		Calendar cale = Calendar.getInstance();
		cale.setTime(alarmTime);
		int year1 = cale.get(Calendar.YEAR);
		int month1 = cale.get(Calendar.MONTH) + 1;
		int day1 = cale.get(Calendar.DAY_OF_MONTH);
		// With no stored date the epoch is used, so the year test passes and the first reminder is
		// allowed.
		boolean inDate = false;

		
		if (year > year1) {
			inDate = true;
		} else if (month > month1) {
			inDate = true;
		} else if (day > day1) {
			inDate = true;
		}
		if (inDate && currentRomFlag && (alarmCount < 3)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Posts the reminder under the shared notificationId; tapping it broadcasts
	 * START_DOWNLOAD_NEW_VERSION to CommonReceiver. The count and date are written only after
	 * notify returns.
	 */
	private void showNewVersionNotification() {
		boolean shouldAlarmToday = shouldRemindToday();

		if (!shouldAlarmToday) {
			return;
		}
		try {
			if (notificationManager == null || currentUpdateInfo == null) {
				return;
			}
			String appVersionName = currentUpdateInfo.getAppVersionName();
			String appName = currentUpdateInfo.getAppSname();
			Intent intent = new Intent();
			intent.setClass(appContext, CommonReceiver.class);
			intent.setAction("android.intent.action.START_DOWNLOAD_NEW_VERSION");
			PendingIntent contentIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);

			Notification notification = new Notification();
			notification.icon = R.drawable.ic_notify_default;
			notification.tickerText = appContext.getString(R.string.find_new_version);
			notification.audioStreamType = -1;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(appContext, appName + " " + appVersionName, appContext.getString(R.string.find_new_version), contentIntent);
			notificationManager.notify(notificationId, notification);
			int hint = AppSettings.getIntWithDefault("update_version_alarm_count", 0);
			AppSettings.putLong("update_version_alarm_date", Calendar.getInstance().getTimeInMillis());
			AppSettings.putInt("update_version_alarm_count", hint + 1);
		} catch (Exception e) {
			// do nothing
		}
	}

	private void showStatusDialog(int id) {
		showUpdateDialog(id, null, false);
	}

	@SuppressWarnings("deprecation")
	private void showUpdateDialog(int id, Object info, boolean forceShow) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (forceShow || (!cancelled && !userRequested)) {
			progressDialog = new CustomDialog(appContext);
			switch (id) {
			case DIALOG_PROGRESS:
				LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.circle_progress, null);
				progressDialog.setContentView(view);
				progressDialog.setTitle(R.string.update_newest_version);
				progressDialog.setNegativeButton(R.string.cancel, new CancelClickListener(this));
				break;
			case DIALOG_UPDATE_AVAILABLE:
			case DIALOG_INSTALL_READY:
				if (info == null) {
					progressDialog.setTitle(R.string.software_update);
					progressDialog.showMessage("No update log.");
					progressDialog.setNegativeButton(R.string.cancel, new DismissUpdateDialogListener(this));
					break;
				}
				AppUpdateInfo ui = null;
				AppUpdateInfoForInstall ufi = null;
				// Each update dialog shown here counts as a reminder for shouldRemindToday.
				int hint = AppSettings.getIntWithDefault(
						"update_version_alarm_count", 0);
				Calendar cal = Calendar.getInstance();
				AppSettings.putLong(
						"update_version_alarm_date", cal.getTimeInMillis());
				AppSettings.putInt(
						"update_version_alarm_count", hint + 1);
				String appVersionName;
				String appChangeLog;
				if (id == DIALOG_INSTALL_READY) {
					ufi = (AppUpdateInfoForInstall) info;
					appVersionName = ufi.getAppVersionName();
					appChangeLog = ufi.getAppChangeLog();
				} else {
					ui = (AppUpdateInfo) info;
					appVersionName = ui.getAppVersionName();
					appChangeLog = ui.getAppChangeLog();
				}

				long deltaSize = 0;
				String append = null;
				if (ufi != null) {
					id = DIALOG_INSTALL_READY;
					append = appContext.getString(R.string.downloaded);
				} else {
					String md5 = ui.getAppMd5();
					String verName = ui.getAppVersionName();
					String verCode = String.valueOf(ui.getAppVersionCode());
					// An update whose APK is already on disk and matches is offered for install
					// instead. For example, a stored "2.1.0,210" matches name 2.1.0 and code 210
					// when no MD5 is given.
					if (isDownloadedApkValid(md5, verName, verCode)) {
						id = DIALOG_INSTALL_READY;
						append = appContext.getString(R.string.downloaded);
					} else {
						append = UiUtils.formatMegabytes(ui.getAppSize());
					}
				}
				// Normalizes the change log: null becomes empty, and <br> tags become line breaks.
				if (appChangeLog == null) {
					appChangeLog = "";
				} else if (appChangeLog.length() > 0) {
					appChangeLog = appChangeLog.replace("<br>", "\n");
				}
				progressDialog.setMessage(appContext.getString(R.string.software_update) + " (" + appVersionName + ")");
				if (deltaSize > 0) {
					progressDialog.showMessage(
							String.format(appContext.getString(R.string.delta_update_version_message),
									append,
									UiUtils.formatMegabytes(deltaSize),
									appChangeLog));
				} else {
					progressDialog.showMessage(
							String.format(appContext.getString(R.string.full_update_version_message),
									append,
									appChangeLog));
				}
				progressDialog.setNegativeButton(R.string.delay_update, new DismissClickListener(this));
				if (id == DIALOG_INSTALL_READY) {
					progressDialog.setPositiveButton(R.string.install_downloaded, new InstallApkClickListener(this));
				} else {
					progressDialog.setPositiveButton(R.string.immediate_update, new UpdateInfoClickListener(this, info));
				}
				break;
			case DIALOG_NO_NEW_VERSION:
			case DIALOG_NETWORK_ERROR:
				progressDialog.setTitle(R.string.software_update);
				if (id == DIALOG_NO_NEW_VERSION) {
					progressDialog.showMessageRes(R.string.no_new_version);
				} else {
					progressDialog.showMessageRes(R.string.network_connect_error);
				}
				progressDialog.setNegativeButton(R.string.ok, new DismissHintDialogListener(this));
				break;
			default:
				break;
			}
			if (!(appContext instanceof Activity)) {
				LatinIME ime = ((ChocolateIME) ChocolateIME.appContext).getLatinIME();
				progressDialog.setWindowToken(ime.getInputWindowToken());
			}
			progressDialog.show();
		}
	}

	/**
	 * Wraps the map in a serializable holder and starts UpdateHintDialogActivity in a new task.
	 * That activity later calls showUpdateFromInfoMap from its own Activity context.
	 */
	public void launchUpdateHint(Map<String, String> updateInfo) {
		Intent intent = new Intent(appContext, UpdateHintDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		UiUtils.SerializableStringMap valuesWraper = new UiUtils.SerializableStringMap();
		valuesWraper.setValues(updateInfo);
		bundle.putSerializable(UpdateHintDialogActivity.EXTRA_UPDATE_INFO, valuesWraper);
		intent.putExtras(bundle);
		appContext.startActivity(intent);
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Prefers an MD5 match of the stored APK. Without an MD5 it falls back to the stored
	 * "name,code" pair, which must split into exactly two parts. If the stored path's file is
	 * gone, both settings are cleared.
	 */
	private boolean isDownloadedApkValid(String md5, String verName, String verCode) {
		String downLoadPath = AppSettings.getString("download_apk_file_path", "");
		String oldVerNameCode = AppSettings.getString("download_apk_version_name_and_code", "");
		String[] oldVerInfoArr = oldVerNameCode.split(",");
		if (!TextUtils.isEmpty(downLoadPath)) {
			if (new File(downLoadPath).exists()) {
				if (!TextUtils.isEmpty(md5)) {
					return FileUtils.getFileMd5(new File(downLoadPath)).equals(md5);
				} else if (!TextUtils.isEmpty(verName) && !TextUtils.isEmpty(verCode)
						&& oldVerInfoArr.length == 2) {
					return verName.equals(oldVerInfoArr[0]) && verCode.equals(oldVerInfoArr[1]);
				} else {
					return false;
				}
			} else {
				// clear
				AppSettings.putString("download_apk_file_path", "");
				AppSettings.putString("download_apk_version_name_and_code", "");
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param str
	 *            which contains version number like x.y.z
	 * @return return the valid content or null if x.y.z not found
	 */
	private static String extractVersion(CharSequence str) {
		// Takes the first run of digits with optional dots; for example, "v2.10.3-beta" gives
		// "2.10.3", and a lone "7" also matches.
		Pattern p = Pattern.compile("\\d+(\\.?\\d+)*");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return m.group();
		}
		return null;
	}

	/**
	 * Equal or null inputs give false. Otherwise the extracted strings are compared numerically
	 * part by part, so verFound counts as newer when it is at or after currentVer. Any
	 * exception, including no digits, gives false.
	 */
	public static boolean isVersionNewer(String currentVer, String verFound) {
		if (currentVer != null && verFound != null && verFound.equals(currentVer)) return false;
		if (currentVer == null || verFound == null) return false;
		try {
			String current = extractVersion(verFound);
			String found = extractVersion(currentVer);
			// Version codes are plain integers here: with current "210" and found "215",
			// compareVersions("215", "210") returns 1, so the result is true.
			int ret = compareVersions(current, found);
			return (ret >= 0);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Missing parts count as 0, so "1.2" equals "1.2.0". A part too large for a long throws
	 * NumberFormatException, which isVersionNewer catches.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long va = i < pa.length ? Long.parseLong(pa[i]) : 0;
			long vb = i < pb.length ? Long.parseLong(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Compares the installed version code with the last recorded one. The default "0" never counts
	 * as newer, and the getInstance call may create the singleton.
	 */
	public static boolean hasPendingNewVersion() {
		if (getInstance(appContext).isDownloading()) return false;
		String currentVer = String.valueOf(UiUtils.getVersionCode(ChocolateIME.appContext));
		String verFound = AppSettings.getString("new_version_found", "0");
		return isVersionNewer(currentVer, verFound);
	}

	/**
	 * A null argument records the installed version code, which hasPendingNewVersion treats as not
	 * newer. The pending check runs before the new value is stored, so the flags set here follow
	 * the previously recorded version.
	 */
	public synchronized static void recordNewVersion(String verFound) {
		if (verFound == null) {
			verFound = String.valueOf(UiUtils.getVersionCode(ChocolateIME.appContext));
		}

		if (!verFound.equals(AppSettings.getString("new_version_found", "0"))) {
			AppSettings.removePreference("update_version_alarm_count");
		}
		if (!hasPendingNewVersion()) {
			AppSettings.putBoolean("setting_entry_new_flag", true);
			AppSettings.putBoolean("setting_more_new_flag", true);
			AppSettings.putBoolean("check_update_setting_entry_new_flag", true);
		} else {
			int count = AppSettings.getThemeUnreadCount();
			if (count == 0) {
				AppSettings.putBoolean("setting_more_new_flag", false);
			}
			AppSettings.removePreference("check_update_setting_entry_new_flag");
		}
		AppSettings.putString("new_version_found", verFound);
	}

	/**
	 * Adds one history entry per downloaded version, pairing the APK's version name with the given
	 * text. Nothing is added when either value is null or an entry for that version already
	 * exists.
	 */
	public static void logDownloadedVersion(String version) {
		String downloaded = UiUtils.getArchiveVersionName(AppSettings.getString("download_apk_file_path", ""));
		if (downloaded != null && version != null && (version != null) && !SearchHistory.getInstance().containsEntry(downloaded)) {
			SearchHistory.getInstance().addHistory("Version : " + downloaded + "%27%" + version);
			SearchHistory.getInstance().reload();
		}
	}

}
