/*
 * Downloads one URL into a directory and reports each step to a listener, to an optional progress
 * notification and to DownloadManager's set of active URLs. startDownload, called directly by
 * startSafely or on a new thread by startAsync, opens the connection and checks the status, size
 * and free space. It then hands the response stream to a DownloadThread that fills a .tmp file,
 * while startDownload polls the byte count every 100 ms. Delayed messages to DownloadHandler act
 * as watchdogs for an unanswered request and for a stalled transfer. Each outcome goes through
 * reportState, which also runs follow-up work chosen by substrings of the URL.
 */
package com.brinotro.chocolateime.cloudword;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.SearchHistory;
import com.brinotro.chocolateime.activity.HotwordUpdateActivity;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.update.AppUpdater;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class Downloader {
	/**
	 * Last value passed to reportState, which also covers the -1 used on errors.
	 */
	private int progress;
	String url;
	private File saveDir;
	private StatusListener listener;
	DownloadThread downloadThread;
	private int contentLength;
	private File tempFile;
	private int notificationId;
	private String fileName;
	private boolean showNotification;
	private String hotwordText;
	private String displayName;
	private boolean autoOpen;
	private long updateTime;
	public static String TAG = Downloader.class.getName();
	/**
	 * Last percent sent as progress; new progress is reported only once it is at least 5 points
	 * above this.
	 */
	private int lastPercent;
	private Notification notification;
	private NotificationManager notificationManager;
	private Handler handler;
	private Context context;
	HttpURLConnection connection;
	private boolean wifiOnly;
	/**
	 * Volatile because cancel() may run on another thread while startDownload's polling loop reads
	 * it.
	 */
	private volatile boolean cancelled;
	/**
	 * Milliseconds without any new bytes before the stall watchdog (message 4103) cancels the
	 * transfer thread.
	 */
	private static int stallTimeout = 30000;
    /**
     * Used as both the connect and read timeout and as the delay of the no-response watchdog
     * (message 4102).
     */
    private static int connectTimeout = 15000;


	public  Downloader(String url, String dir,String fileName, String displayName, String hotwordText, long updateTime,
			boolean showNotification, boolean autoOpen,boolean wifiOnly, StatusListener listener) {
		lastPercent = 0;
		this.wifiOnly = false;
		this.cancelled = false;
		// DownloadHandler binds to the Looper of the constructing thread, so the constructor must
		// run on a thread that has one, such as the main thread.
		this.handler = new DownloadHandler(this);
		this.context = ChocolateIME.appContext;
		this.url = url;
		this.wifiOnly = wifiOnly;
		saveDir = new File(dir);
		// TAG is one shared static string, so this serializes directory creation among all
		// Downloaders; mkdir creates only the last path level.
		synchronized(TAG) {
			if (!saveDir.exists()) {
				saveDir.mkdir();
			}
		}
		// The id is returned to IdPool by reportState on any final state, or by the cancel path in
		// startDownload.
		this.notificationId = IdPool.getInstance().allocateId();
		this.fileName=fileName;
		this.displayName = displayName;
		this.hotwordText = hotwordText;
		this.updateTime = updateTime;
		this.listener = listener;
		this.autoOpen = autoOpen;
		this.showNotification = showNotification;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The URL counts as active from construction, before any download starts, and leaves the
		// set on a final state, on cancel or when starting throws.
		DownloadManager.getInstance().addActive(this.url);
		// The notification is created only when shown, so every later use of notification is
		// guarded by showNotification.
		if(this.showNotification){
		notification = new Notification(android.R.drawable.stat_sys_download, context.getResources()
				.getString(R.string.start_download), System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(this.context.getPackageName(),
				R.layout.download_notification_layout);
		notification.contentView.setTextViewText(R.id.fileName, this.displayName);
		Intent localIntent = new Intent();
		notification.contentIntent= PendingIntent.getActivity(context, 0, localIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationManager.notify(notificationId, notification);
		}

	}
	/**
	 * Same as the full constructor with wifiOnly false, so any connected network is accepted.
	 */
	public  Downloader(String url, String dir,String fileName, String displayName, String hotwordText, long updateTime,
			boolean showNotification, boolean autoOpen, StatusListener listener) {
		this(url, dir, fileName, displayName,hotwordText, updateTime, showNotification, autoOpen, false, listener);
	}
	

	// States: 4097 progress, 4098 success, 4099 failure, 4100 insufficient space,
	// 4101 connect failure, 4102 no response, 4103 transfer stalled or broken.
	public void reportState(int state, int progress2) {
		progress = progress2;

		// After cancel() no listener callback or notification update happens; the URL is only
		// removed from the active set.
		if (!cancelled) {

			switch (state) {

			case 4097:
				// Progress 100 is left to the success state, which draws the final bar before
				// removing the notification.
				if (showNotification && progress < 100) {
					RemoteViews contentView = notification.contentView;
					contentView.setTextViewText(R.id.rate, progress + "%");
					contentView.setProgressBar(R.id.progress, 100, progress, false);
					notificationManager.notify(notificationId, notification);
				}
				if (!cancelled && listener != null)
					listener.onStatus(state, progress,  new String[] { url, displayName,fileName });
				break;
			case 4098:
				if(showNotification){
				notification.contentView.setTextViewText(R.id.rate, progress + "%");
				notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
				notificationManager.notify(notificationId, notification);
				try {
					
					// The notification is removed right after this, so the pause lets the 100% bar
					// be seen briefly.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				}
				notificationManager.cancel(notificationId);
				IdPool.getInstance().releaseId(notificationId);
				DownloadManager.getInstance().removeActive(url);
				// The branches test URL substrings in order, so "gifwords" must stay ahead of the
				// plain "gif" test, which would match it too.
				if (url.contains("vertical_cloud_icon")){
					AppSettings.putLong("vertical_cloud_icon_update_time", updateTime);
				}else if (url.contains("hotword")) {
					AppSettings.putString("last_update_hot_word", hotwordText == null ? "" : hotwordText);
			        Date date = Calendar.getInstance().getTime();
			        String summary = date.toLocaleString();
			        AppSettings.putString("manual_update_hotword_summary", summary);
					// Only non-blank announcement text stores the timestamp, reloads the engine's
					// update words and posts the announcement; the broadcast below is sent either
					// way.
					if (hotwordText != null && hotwordText.length() > 0 && hotwordText.trim().length() > 0) {
						AppSettings.putTimeStamp(ChocolateIME.updateWordsPath, updateTime);
						Engine.getInstance().loadUpdateWords(context);
						if (this.showNotification) {
							NotificationManager nm = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification n = new Notification();
							n.icon = R.drawable.ic_notify_default;
							n.tickerText = hotwordText;
							n.defaults = Notification.DEFAULT_LIGHTS;
							n.flags = Notification.FLAG_AUTO_CANCEL;
							Intent dummy = new Intent();
							n.contentIntent = PendingIntent.getActivity(context, 0, dummy, 0);

							n.setLatestEventInfo(context, context.getString(R.string.update_hotword), hotwordText,
									n.contentIntent);
							nm.notify(131072, n);
						}
					}
				
					ChocolateIME.broadcastAction("android.net.conn.HOT_WORD_UPDATE_CHANGE");
				} else if (url.contains("gifwords")) {
					// gif word packs need no post-processing
				} else if (url.contains(DownloadManager.ENGINE_DIR)) {
					if (hotwordText != null && hotwordText.length() > 0 && hotwordText.trim().length() > 0) {
						if (this.showNotification) {
							NotificationManager nm = (NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE);
							Notification n = new Notification();
							n.icon = R.drawable.ic_notify_default;
							n.tickerText = hotwordText;
							n.defaults = Notification.DEFAULT_LIGHTS;
							n.flags = Notification.FLAG_AUTO_CANCEL;
							Intent dummy = new Intent();
							n.contentIntent = PendingIntent.getActivity(context, 0, dummy, 0);

							String engineFileMd5 = AppSettings.getString("words_engine_file_md5", "");
							String downloadedEngineFileMd5 = FileUtils.getFileMd5(new File(HotwordUpdateActivity.HOTWORD_TEMP_FILE_PATH));
							String updateTitle;
							// The title reports success only when the downloaded file's md5 equals
							// the stored expected md5, which must not be empty.
							if (!TextUtils.isEmpty(downloadedEngineFileMd5) && downloadedEngineFileMd5.equals(engineFileMd5)) {
								updateTitle = context.getString(R.string.words_engine_downloaded);
							} else {
								updateTitle = context.getString(R.string.words_engine_download_failure);
							}
							n.setLatestEventInfo(context, updateTitle, hotwordText, n.contentIntent);
							nm.notify(131072, n);
						}
					}
				} else if (url.contains("gif")){
					// gif file names start with their md5; drop files that fail the check
					File file = new File(saveDir + File.separator + fileName);
					if(file.exists()){
						String gifFile = FileUtils.getFileMd5(file);
						// A file named "abc123.gif" is kept only if its md5 is "abc123" or a
						// prefix of the name; an empty md5 also deletes it.
						if (gifFile.length() == 0|| !(fileName.startsWith(gifFile))){
							file.delete();
						}
					}
				}else{
				    // URLs that match no substring above are treated as app update packages.
				    AppUpdater.logDownloadedVersion(SearchHistory.getInstance().getVersionInfo());
				}
				if (!cancelled && listener != null)
					listener.onStatus(state, progress,  new String[] { url, displayName,fileName });

				break;
			case 4100:
			case 4101:
			case 4102:
			case 4103:
				notificationManager.cancel(notificationId);
				IdPool.getInstance().releaseId(notificationId);
				DownloadManager.getInstance().removeActive(url);
				if (!cancelled && listener != null)
					listener.onStatus(state, progress, new String[] { url, displayName,fileName });
				break;
			// Codes with no case of their own, 4099 among them, end here and are passed to the
			// listener as 4099.
			default:
				notificationManager.cancel(notificationId);
				IdPool.getInstance().releaseId(notificationId);
				DownloadManager.getInstance().removeActive(url);
				if (!cancelled && listener != null)
					listener.onStatus(4099, progress, new String[] { url, displayName,fileName });
				break;
			}
		} else {
			DownloadManager.getInstance().removeActive(url);
		}
	}

	/**
	 * The loop below calls makeExecutable up to 11 times: i runs from 0 to 10, and when i reaches
	 * 10 the loop breaks even if the call still fails.
	 */
	private void showCompleteNotification(String fileName) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.icon = R.drawable.ic_notify_default;
		n.tickerText = context.getString(R.string.download_complete);
		n.audioStreamType = -1;
		for (int i = 0; !(ChocolateIME.makeExecutable(fileName)); i++) {
			if (i < 10) {
				continue;
			}
			break;
		}
		Uri dataUri = Uri.fromFile(new File(fileName));
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(dataUri, "application/vnd.android.package-archive");
		n.contentIntent = PendingIntent.getActivity(context, 0, i, 0);
		n.defaults = Notification.DEFAULT_SOUND;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.setLatestEventInfo(context, displayName, context.getString(R.string.download_complete),
				n.contentIntent);
		nm.notify(196608, n);
	}

	/**
	 * Blocks the calling thread until the transfer ends. Setup failures report 4101 (or 4100 for
	 * lack of space) and return normally. Failures after the transfer thread starts report 4099
	 * and rethrow, so the caller removes the URL and logs.
	 */
	public void startDownload() throws Exception{
		try {
			URL urlConn = new URL(this.url);
			connection = (HttpURLConnection) urlConn
					.openConnection();
		connection.setReadTimeout(connectTimeout);
		connection.setConnectTimeout(connectTimeout);
			connection.setRequestMethod("GET");
			connection
				.setRequestProperty(
						"Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("Referer", this.url);
			connection.setRequestProperty("Charset", "UTF-8");
			connection
				.setRequestProperty(
						"User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			connection.setRequestProperty("Connection", "Keep-Alive");


			// Asks for an uncompressed body, so the byte count written to the file can equal the
			// Content-Length compared below.
			connection.setRequestProperty("Accept-Encoding", "identity");
			
			NetworkAccessLimiter.getInstance().recordRequest();
			
			// watchdog: reports "no response" if the server does not answer in time
			handler.removeMessages(4102);
			handler.sendMessageDelayed(handler.obtainMessage(4102), connectTimeout);
			int responseCode = connection.getResponseCode();
			
			if (responseCode != 200) {
				handler.removeMessages(4102);
				connection.disconnect();
				reportState(4101, 0);
				return;
			} else {
				handler.removeMessages(4102);
			}

			contentLength = connection.getContentLength();
			if (contentLength <= 0) {
				// Thrown inside this try, so the catch below turns an unknown size into a 4101
				// report.
				throw new RuntimeException("Unkown file size ");
			}
	
			// Rejects a file larger than the free space on the storage that holds saveDir, before
			// anything is written.
			if (contentLength > StoragePaths.getAvailableBytes(StoragePaths.getPathStorageType(saveDir.toString()))) {
				connection.disconnect();
				reportState(4100, 0);
				return;
			}
	
			// Data goes into "<fileName>.tmp" and is renamed on success, so the final name appears
			// only for a complete file.
			this.tempFile = new File(saveDir,  fileName + ".tmp");
		} catch (java.lang.Exception e) {
			handler.removeMessages(4102);
			if (connection != null) {
				connection.disconnect();
			}
			reportState(4101, -1);
			return;
		}
		
			  try {
				// Sets the temporary file to the full content length before the transfer thread
				// overwrites it from offset zero.
				RandomAccessFile fos = new RandomAccessFile(tempFile, "rw");
				if (contentLength > 0) {
					fos.setLength(contentLength);
				}
				fos.close();
				
				downloadThread = new DownloadThread(this, connection, tempFile);
				downloadThread.start();
				boolean proceed = true;
	
				
				// Starts at -1 so the first poll, usually reading 0, counts as a change and does
				// not arm the stall watchdog.
				int downloadedBytes = -1;
				while (proceed) {
					Thread.sleep(100);
					if (cancelled) {
						handler.removeMessages(4103);
						notificationManager.cancel(notificationId);
						IdPool.getInstance().releaseId(notificationId);
						connection.disconnect();
						DownloadManager.getInstance().removeActive(url);
						return;
					}
					// Losing the required network does not stop at once; with proceed false, this
					// pass takes the else branch below and settles the outcome from the current
					// byte count.
					if (wifiOnly && !NetworkState.isWifi()) {
						proceed = false;
					} else if (!NetworkState.isConnected()) {
						proceed = false;
					}
					
					// no progress since the last poll: arm the stall watchdog
					if (downloadedBytes == (downloadedBytes = downloadThread.getDownloadedBytes())) {
						if (!handler.hasMessages(4103)) {
							handler.sendMessageDelayed(handler.obtainMessage(4103), stallTimeout);
						}
						} else {
							handler.removeMessages(4103);
					}
					if (proceed && downloadedBytes != -1 && downloadThread.isAlive()) {
						if (downloadedBytes == contentLength) {
							FileLogger.logVerbose("download " + fileName + "success", String.valueOf(contentLength));
							tempFile.renameTo(new File(saveDir, fileName));
							reportState(4098, 100);

							connection.disconnect();

							proceed = false;
						} else if ((int) (downloadedBytes * 100L / contentLength) - lastPercent >= 5) {
							lastPercent = (int) (downloadedBytes * 100L / contentLength);
							reportState(4097, lastPercent);
						}
					} else {
						// Reached when the thread has ended, its count is -1, or the network check
						// failed. A complete count still succeeds, -1 means the thread failed or
						// was cancelled (4103), and anything else, such as a short body, is a
						// plain failure.
						if (downloadedBytes == contentLength) {
							FileLogger.logVerbose("download " + fileName + "success", String.valueOf(contentLength));
							tempFile.renameTo(new File(saveDir, fileName));
							reportState(4098, 100);
							connection.disconnect();
							proceed = false;
						} else if (downloadedBytes == -1) {
							FileLogger.logVerbose("download " + fileName + "fail", String.valueOf(contentLength));
							reportState(4103, (int) (downloadedBytes * 100L / contentLength));
							connection.disconnect();
							proceed = false;
						} else {
							FileLogger.logVerbose("download " + fileName + "fail", String.valueOf(contentLength));
							reportState(4099, (int) (downloadedBytes * 100L / contentLength));
							connection.disconnect();
							proceed = false;
						}
					}
				}

			} catch (Exception e) {
				FileLogger.logVerbose("download Exception : ", e.toString());
				// Covers errors in the polling phase, such as creating the temporary file or an
				// interrupted sleep. The rethrow lets the caller remove the URL from the active
				// set.
				reportState(4099, -1);
				connection.disconnect();
				throw new Exception("file download fail");
			}
	
	}

	/**
	 * Runs startDownload on a new thread, with DownloadRunnable catching any throwable.
	 */
	public void startAsync(){
		new Thread(new DownloadRunnable(this)).start();
	}

	/**
	 * Runs the whole blocking download on the calling thread, with the same cleanup on error as
	 * startAsync.
	 */
	public void startSafely(){
		try {
			startDownload();
		} catch (Throwable e) {
			DownloadManager.getInstance().removeActive(url);
			FileLogger.logVerbose("downloader start Exception : ", e.toString());
		}
	}
	public String getUrl(){
		return url;
	}
	

	/**
	 * The polling loop notices the flag within about 100 ms, then removes the notification,
	 * releases its id and disconnects, which sends no listener callback.
	 */
	public void cancel(){
		this.cancelled = true;
		DownloadManager.getInstance().removeActive(url);
	}

	public boolean isCancelled(){
		return this.cancelled;
	}
}
