/*
 * Singleton that fetches location-based scene words from a server and adds them to the input
 * method. A request reads the location, may show a progress dialog, and starts a worker thread
 * that calls run() under a shared lock. run either queries the server, saving the reply to a file
 * under SCENE_DIR, or imports that file word by word. It then reports through broadcasts and
 * ProgressHandler messages. requestType, latitude, longitude, silent, downloadPath and cancelled
 * are instance state shared by callers, the worker and the listeners. init creates the word cache
 * that fetches need.
 */
package com.brinotro.chocolateime.cloudword;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.account.PrizeRecord;
import com.brinotro.chocolateime.database.SceneStore;
import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneWordManager implements Runnable {

    private static final int MODE_NONE = 0;
    private static final int MODE_AUTO = 1;
    private static final int MODE_MANUAL = 2;
    private static final int MODE_RETRY = 3;

    public static interface SceneWordCallback {

        public void onSceneWordsAdded();

    }

    /**
     * ACTION_CLICK asks the server whether this place has words and, if so, raises the
     * click-to-download notification.
     */
    public final static int ACTION_CLICK = 0;

    /**
     * ACTION_DOWNLOADING imports the file saved by an earlier check, and queries the server again
     * only if that file is gone.
     */
    public final static int ACTION_DOWNLOADING = 1;

    /**
     * ACTION_SUCCESS queries the server behind a progress dialog and, when words exist, prompts
     * the user to download them.
     */
    public final static int ACTION_SUCCESS = 2;

    public final static int ACTION_FAIL = 1;

    public final static int STATE_DOWNLOADING = 2;

    public final static int STATE_SUCCESS = 3;

    /**
     * Sent straight to the handler as message 4 when no usable location exists.
     */
    public final static int STATE_FAIL = 4;

    /**
     * Internal result code for a thrown error or an empty or unrecognised server reply. run turns
     * it into handler message 2, because handler code 5 means that words were found.
     */
    public static final int STATE_TIMEOUT = 5;

    /**
     * These four actions are consumed by DownloadReceiver, which is registered only while all
     * three scene settings are on.
     */
    public final static String CLICK_DOWNLOAD_ACTION = "android.intent.action.click_download_scene_word";

    public final static String DOWNLOADING_ACTION = "android.intent.action.downloading_scene_word";

    public final static String DOWNLOAD_SUCCESS_ACTION = "android.intent.action.download_scene_word_success";

    public final static String DOWNLOAD_FAIL_ACTION = "android.intent.action.download_scene_word_fail";

	private static final int STATUS_IDLE = 0;
	private static final int STATUS_BUSY = 1;

    /**
     * Handler code 5; delivered after 3 s, it replaces the current dialog with the prompt to
     * download found words.
     */
    private static final int MSG_TIMEOUT_DELAY = 5;

    /**
     * True for downloads started from the notification; they show no progress dialog and report
     * their outcome by broadcast.
     */
    private boolean silent;
    private SceneStore wordCache;
    private static SceneWordManager instance;
    private int requestType;
    private LocationService locationProvider;
    private BroadcastReceiver receiver;

    /**
     * Shared monitor held by the worker thread and again (re-entrantly) by run(), so only one
     * request fetches and imports at a time.
     */
    private static final Object[] lock = new Object[0];

    /**
     * Evaluated when the class loads, so ChocolateIME.appContext must already be set the first
     * time this class is touched.
     */
    public static final String SCENE_DIR = ChocolateIME.appContext.getFilesDir().toString()
        + File.separator + "SceneWord";

    /**
     * For example, the name abc_17 gives SCENE_DIR/abc_17.file.
     */
    public static final String SCENE_FILE_PATTERN = SCENE_DIR + File.separator + "%s.file";

    /**
     * Written by the worker under the lock before run(); the URL, the cache key and the import all
     * use these values.
     */
    private Float latitude;

    private Float longitude;

    SceneWordCallback callback;

    CustomDialog dialog;

    /**
     * Optional dialog context; when it is null, dialogs use the application context.
     */
    Context context;
    /**
     * Supplies the window token; with no anchor, neither showDialog nor ProgressHandler shows a
     * dialog.
     */
    View anchorView;
    /**
     * Reset when a progress dialog is shown and set by the download cancel button.
     */
    boolean cancelled;

    /**
     * File of the last saved server reply. It is kept between requests so a later
     * ACTION_DOWNLOADING can import it.
     */
    String downloadPath;

    /**
     * A no-argument Handler binds to the looper of the thread that first calls getInstance.
     */
    Handler handler = new ProgressHandler(this);

	public static SceneWordManager getInstance() {
		if (instance == null) {
			instance = new SceneWordManager();
        }
        return instance;
	}
	
	/**
	 * Creates the scene directory, the word cache and the location hook, and clears the new-word
	 * flag. The receiver is registered only if all three scene settings are on.
	 */
	public void init () {
		File d = new File(SCENE_DIR);
        if (!d.exists()) {
        	d.mkdirs();
        }

        wordCache = new SceneStore(ChocolateIME.appContext);
        locationProvider = LocationService.getInstance();
        AppSettings.setHasNewSceneWord(false);
        locationProvider.setChangeListener(new PlaceChangeListener(this));
        SceneWordManager.getInstance().toggleReceiver(AppSettings.isSceneSensitiveActive() 
        		&& AppSettings.isSceneSensitiveExperienceImprovement() 
        		&& AppSettings.isSceneSensitiveAutoHint());
        
	}
	
	/**
	 * Turning it on registers a new DownloadReceiver for the four actions; turning it off
	 * unregisters the held receiver and does nothing if none is held.
	 */
	public void toggleReceiver(boolean isOn) {
        if (isOn) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(SceneWordManager.CLICK_DOWNLOAD_ACTION);
            filter.addAction(SceneWordManager.DOWNLOADING_ACTION);
            filter.addAction(SceneWordManager.DOWNLOAD_SUCCESS_ACTION);
            filter.addAction(SceneWordManager.DOWNLOAD_FAIL_ACTION);
            receiver = new DownloadReceiver(this);
            ChocolateIME.appContext.registerReceiver(receiver, filter);
        } else {
            if (receiver != null) {
            	ChocolateIME.appContext.unregisterReceiver(receiver);
            	receiver = null;
            }
        }
    }

    /**
     * Builds the URL from the stored coordinates. With fetchNew, the cached md5 for this place is
     * appended, which lets the reply come back with status 304, handled as unchanged in fetchUrl.
     */
    private String buildUrl(boolean fetchNew) {
        StringBuffer url = new StringBuffer();
        url.append("http://scenes.example/words" + "/" + latitude + "/" + longitude);

        String key = LocationService.getInstance().formatKey(latitude, longitude);
        if (fetchNew) {
            String md5 = wordCache.getSceneName(key);
            // A null or empty cached value sends no md5, so the server returns the full list.
            if ((md5 != null) && !md5.equals("")) {
                url.append("?md5=" + md5);
            }
        }
        return url.toString();
    }

    /**
     * Prefers fresh coordinates from the location provider over the stored ones, fails at once
     * with message 4, and otherwise starts the worker thread.
     */
    private void requestDownload(int type) {

        final int reqType = type;
        Float lat = latitude;
        Float lon = longitude;

        if (locationProvider != null) {
            lat = locationProvider.getLatitude();
            lon = locationProvider.getLongitude();
        }

        // Either coordinate equal to 10000.0f is treated as no usable location.
        if ((lat == 10000.0f) || (lon == 10000.0f)) {
            handler.obtainMessage(STATE_FAIL).sendToTarget();
            return;
        }

        // Coordinates are copied into finals and written to the fields only inside the lock, so a
        // running request keeps its values until it ends.
        final Float reqLat = lat;
        final Float reqLon = lon;
        Thread t = new Thread(new Runnable() {
            public void run() {
                synchronized (lock) {
                    requestType = reqType;
                    latitude = reqLat;
                    longitude = reqLon;
                    SceneWordManager.this.run();
                }
            }
        }, "download_scene_word");

        // A progress dialog appears for visible downloads and for ACTION_SUCCESS checks, while
        // click checks and silent downloads run without one. It is created before start so its
        // cancel button holds this thread.
        if ((reqType == ACTION_DOWNLOADING && !silent) || (reqType == ACTION_SUCCESS)) {
            
            String msg = (reqType == ACTION_DOWNLOADING) ? 
            		ChocolateIME.appContext.getString(R.string.what_is_loading, ChocolateIME.appContext.getString(R.string.download_scene_words))
                : ChocolateIME.appContext.getString(R.string.get_new_scene_words);

            showProgressDialog(t, msg);
        }

        t.start();
    }

    /**
     * Shows the finding dialog and, 3 s later, message 5 replaces it with the download prompt.
     * TimeoutClickListener removes that message if the user cancels first.
     */
    public void showFindingDialog(View anchorView) {
		this.anchorView = anchorView;
        showDialog(new TimeoutClickListener(this), ChocolateIME.appContext.getResources().getString(
                R.string.get_new_scene_words));
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT_DELAY, 3000);
    }

	/**
	 * Keeps the caller's context for dialogs; startDownloadFromView clears it so dialogs fall back
	 * to the application context.
	 */
	public void startDownload(Context context, int action, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		requestScene(action, false);
	}

	public void startDownloadFromView(int action, View anchorView) {
		this.anchorView = anchorView;
		this.context = null;
		requestScene(action, false);
	}
	
    /**
     * silent is a field read later by the worker in run(), not a value captured per thread.
     */
    public void requestScene(int action, boolean silent) {
        this.silent = silent;
        requestDownload(action);
    }

    /**
     * Returns 0 for reply status 200, and the reply is saved to a new file when the HTTP code is
     * also 200. It also returns 0 for status 304 with an unredeemed cached record, reusing the old
     * file. It returns 1 for 304 with a redeemed record and STATE_TIMEOUT for an empty body or any
     * other status. Network and JSON errors propagate to run.
     */
    private int fetchUrl(String urlStr) throws Exception {
        int resultCode = 0;
        OutputStream out = null;
        Logger.info("SceneWord_ActionUrl", urlStr);
        try {
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlStr)
					.openConnection();
            urlConnection.setConnectTimeout(6000);
            // Read timeout depends on the network: 10 s on Wi-Fi, 24 s otherwise.
            int readTimeout = getReadTimeout();
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            String inputStreamStr = IoUtils
            		.readString(urlConnection.getInputStream());

            if ((inputStreamStr != null) && (inputStreamStr.length() > 0)) {
                JSONObject result = new JSONObject(inputStreamStr);
                // The status field in the JSON body, not the HTTP code, selects the branch.
                int status = result.optInt("status");
                switch (status) {
                    case 200:
                        if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                            String md5 = result.getString("md5");

                            String key = LocationService.getInstance().formatKey(latitude,
                                    longitude);
                            // recordUsage with false stores the md5 for this place, and its
                            // returned timestamp names the file; md5 abc with timestamp 17 gives
                            // abc_17.file.
                            long timestamp = wordCache.recordUsage(key, md5, false);
                            File dir = new File(SCENE_DIR);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            downloadPath  = sceneFilePath(md5 + "_" + timestamp);
                            FileWriter writer = new FileWriter(downloadPath);
                            PrintWriter pw = new PrintWriter(writer);
                            // The whole reply, words and md5 included, is written so
                            // importDownloadedWords can parse it later.
                            pw.write(result.toString());
                            pw.println();
                            writer.close();
                            pw.close();
                        }
                        break;
                    case 304:
                        // Status 304 means the words for this place have not changed since the md5
                        // that was sent.
                        String key = LocationService.getInstance().formatKey(latitude, longitude);
                        PrizeRecord record = wordCache.loadRecord(key);
                        // An unredeemed record points back to the file saved by the earlier reply.
                        // A redeemed one yields 1, which run reports as no new scene words for
                        // ACTION_SUCCESS.
                        if (!record.isRedeemed()) {
                            String oldMd5 = record.getCode();
                            long oldTimestamp = record.getTimestamp();
                            downloadPath = sceneFilePath(oldMd5 + "_" + oldTimestamp);
                        } else {
                            resultCode = 1;
                        }
                        break;
                    default:
                        resultCode = STATE_TIMEOUT;
                        break;
                }
            } else {
                resultCode = STATE_TIMEOUT;
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    e.printStackTrace();
                    resultCode = STATE_TIMEOUT;
                }
            }
        }
        return resultCode;
    }

    /**
     * Rejects names that would put the file outside SCENE_DIR, such as ones containing a separator
     * or "..", by comparing canonical parent directories. For example, "../x" resolves to the
     * files directory and throws. The IOException reaches run, which maps it to STATE_TIMEOUT.
     */
    private static String sceneFilePath(String name) throws IOException {
        String path = String.format(SCENE_FILE_PATTERN, name);
        File base = new File(SCENE_DIR).getCanonicalFile();
        File parent = new File(path).getCanonicalFile().getParentFile();
        if (!base.equals(parent)) {
            throw new IOException("Invalid scene file name: " + name);
        }
        return path;
    }

    private int getReadTimeout() {
        int rtn = 0;
        if (NetworkState.isWifi()) {
            rtn = 10000;
        } else {
            rtn = 24000;
        }
        return rtn;
    }

    /**
     * Reads the saved reply at downloadPath and adds each word that Engine can encode as a scene
     * word under the current place key. Returns 1 once the file is read, even if its status is not
     * 200. Returns 2 when the file is missing or reading or parsing fails, and -1 when there is no
     * path.
     */
    private int importDownloadedWords() {
        int result = -1;
        
        if ((downloadPath != null) && !downloadPath.equals("")) {
            InputStream in = null;
            File f = new File(downloadPath);
            try {
                in = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // The missing-file path returns before the finally block, so nothing is deleted
                // here.
                AppSettings.setHasNewSceneWord(false);
                return 2;
            }
            
            if(in != null) {
                try {
                    String response = IoUtils.readString(in);
                    
                    if (response != null) {
                        FileLogger.logVerbose("add scene result", "result = " + response.length());
                    }
                    
                    if (response != null && response.length() > 0) {
                        JSONObject wrapper = new JSONObject(response);
                        int status = wrapper.optInt("status");
                        switch (status) {
                        case 200:
                            JSONArray words = wrapper.getJSONArray("words");
                            String key = LocationService.getInstance().formatKey(latitude, longitude);

                            for (int i = 0; i < words.length(); i++) {
                                String word = words.getString(i);

                                Engine.CloudWord whl = new Engine.CloudWord();
                                whl.text = word;
                                // Words that Engine cannot encode are skipped without affecting
                                // the result.
                                if (Engine.encodeCloudWord(whl)) {
                                	String code = Engine.hanziPinyinToCode(whl.code, whl.spelling);
                                    ((ChocolateIME)ChocolateIME.appContext).getLatinIME().addSceneWord(code, word, key);
                                }

                            }
                            String md5 = wrapper.getString("md5");
                            // Records this md5 for the place again with the flag set to true after
                            // the words were added.
                            wordCache.recordUsage(key, md5, true);
                            break;

                        default:
                            break;
                        }
                    }
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    AppSettings.setHasNewSceneWord(false);
                    // The file is deleted on success and on failure, so a later ACTION_DOWNLOADING
                    // finds it gone and queries the server again.
                    f.delete();
                }
            }
            result = 1;
        }
        
        return result;
    }

    public boolean isEnabled() {
        return AppSettings.isNewSceneWordReady();
    }

    /**
     * Runs one request using the fields set by the worker. It decides whether to query the server,
     * then whether to import, and reports the outcome as a broadcast, a handler message, or both.
     */
    public void run() {

    	synchronized (lock) {

    		int resultCode = -1;
    		Context context = ChocolateIME.appContext;

            boolean shouldFetch;

    		// For ACTION_DOWNLOADING with a known path, the server is queried only if the saved
    		// file is gone. With no path, nothing is fetched and the import returns -1.
    		if ( ( requestType == ACTION_DOWNLOADING ) && ( downloadPath != null ) ) {
    			// 已下载的文件不存在时才重新请求
    			File f = new File( downloadPath );
    			shouldFetch = !( f != null && f.exists() );
            } else {
    			shouldFetch = ( requestType == ACTION_CLICK ) || ( requestType == ACTION_SUCCESS );
    		}

    		if ( shouldFetch ) {
    			String url;

    			try {
    				// Click and success checks pass true to buildUrl and send the cached md5;
    				// ACTION_DOWNLOADING refetches without it to get the full word list.
    				boolean fetchNew = requestType == ACTION_DOWNLOADING;
    				url = buildUrl( !fetchNew );
    				resultCode = fetchUrl( url );
    			} catch (Exception e) {
    				e.printStackTrace();
    				resultCode = STATE_TIMEOUT;
    			}

    			// A successful click check raises the new-word flag and broadcasts, which
    			// DownloadReceiver shows as the click-to-download notification when it is
    			// registered.
    			if ( ( resultCode == 0 ) && ( requestType == ACTION_CLICK ) ) {
    				AppSettings.setHasNewSceneWord(true);
					context.sendBroadcast(new Intent(SceneWordManager.CLICK_DOWNLOAD_ACTION));
    			} else if ( ( resultCode == 0 ) && ( requestType == ACTION_SUCCESS ) ) {
    				// A successful ACTION_SUCCESS check ends here; message 5 after 3 s replaces
    				// the progress dialog with the download prompt.
    				handler.sendEmptyMessageDelayed( MSG_TIMEOUT_DELAY, 3000 );
                    return;
    			}
    		}

    		// 数据导入操作(成功或失败)
    		if ( ( requestType == ACTION_DOWNLOADING ) || ( ( resultCode == 0 ) && ( requestType == ACTION_SUCCESS ) ) ) {
    			// Every ACTION_DOWNLOADING request reaches the import, whether or not a fetch
    			// happened or succeeded.
    			resultCode = importDownloadedWords();
                // Silent downloads also broadcast the outcome for DownloadReceiver's notification;
                // a result of -1 sends no broadcast.
                if ((resultCode == 1) && silent) {
    			    context.sendBroadcast(new Intent(SceneWordManager.DOWNLOAD_SUCCESS_ACTION));
    			} else if ((resultCode == 2) && silent) {
    			    context.sendBroadcast(new Intent(SceneWordManager.DOWNLOAD_FAIL_ACTION));
    			}

    			Message msg = new Message();
    			msg.what = resultCode;
    			// The result code doubles as the handler's dialog choice, posted one second later.
    			handler.sendMessageDelayed( msg, 1000 );
    		} else if ( ( resultCode == 1 ) && ( requestType == ACTION_SUCCESS ) ) {
    			// 没有新的情景词
    			handler.obtainMessage( 3 ).sendToTarget();
    		} else if ( resultCode == STATE_TIMEOUT ) {
    			// 请求失败
    			handler.obtainMessage( 2 ).sendToTarget();
    		}
    	}

    }

    private void showProgressDialog(Thread t, String msg) {

        showDialog(new DownloadCancelListener(this, t), msg);

    }

    /**
     * Builds a progress dialog with an optional cancel button and stores it in dialog. Without an
     * anchor view it returns before showing, leaving cancelled unchanged.
     */
    private void showDialog(DialogInterface.OnClickListener clickListener, String msg) {

    	Context c = ChocolateIME.appContext;
		dialog = new CustomDialog(context != null ? context : c);

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.circle_progress, null);
        
        dialog.setMessage(msg);

        dialog.setContentView(content);

        if (clickListener != null) {
            dialog.setNegativeButton(android.R.string.cancel, clickListener);
        }

        Window dw = dialog.getWindow();
        WindowManager.LayoutParams params = dw.getAttributes();

		if (anchorView != null) {
			params.token = anchorView.getWindowToken();
		} else {
			return;
		}

        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        dw.setAttributes(params);
        dw.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Back and outside taps cannot close it; only the cancel button or the handler does.
        dialog.setCancelable(false);

        // Cleared so ProgressHandler shows the result of this new request.
        cancelled = false;
        dialog.show();
    }

    /**
     * On Wi-Fi with all three scene settings on, starts a click check at most once per calendar
     * day. It compares year and day of year with the last recorded download time.
     */
    public void checkDaily() {

        if (NetworkState.isWifi()) {
            boolean isActive = AppSettings.isSceneSensitiveActive();
            boolean hasExImprovement = AppSettings.isSceneSensitiveExperienceImprovement();
            boolean hasAutoHint = AppSettings.isSceneSensitiveAutoHint();
            if (isActive && hasExImprovement && hasAutoHint) {
                long lastTime = AppSettings.getSceneWordDownloadTime();

                Calendar lastDate = Calendar.getInstance();
                lastDate.setTimeInMillis(lastTime);

                Calendar today = Calendar.getInstance();

    			int year = today.get( Calendar.YEAR ) - lastDate.get( Calendar.YEAR );
    			int day = today.get( Calendar.DAY_OF_YEAR ) - lastDate.get( Calendar.DAY_OF_YEAR );

                // Day 365 of last year against day 1 now gives year 1 and triggers, even though
                // the day difference is -364.
                if ((year > 0) || (year == 0 && day > 0)) {
                    Logger.info("checkSceneWordEveryday", "lastTime: " + lastDate.toString()
                            + "---- nowTime: " + today.toString());
					requestScene(ACTION_CLICK, false);
                }
            }
        }

    }

    @SuppressWarnings("deprecation")
    synchronized void showNotification(int status) {
        int id = 2;
        Context c = ChocolateIME.appContext;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(c)
                .setSmallIcon(R.drawable.ic_notify_default)
                .setContentTitle(c.getString(R.string.find_new_scene_word));

        String action = "";
        String message = "";
        boolean isAutoCancel = true;

        switch (status) {
            case ACTION_CLICK:
                message = c.getString(R.string.click_download);
                id = 1;
                action = SceneWordManager.DOWNLOADING_ACTION;
                break;
            case ACTION_DOWNLOADING:
                message = c.getString(R.string.scene_word_downloading);
                break;

            case ACTION_SUCCESS:
                message = c.getString(R.string.scene_download_success);
                break;
                
            case 3:
                message = c.getString(R.string.scene_download_fail);
                break;

            default:
                id = 0;
                break;
                
        }
        mBuilder.setContentText(message);
        // FLAG_UPDATE_CURRENT reuses the pending intent with request code 0 and updates its
        // extras.
        mBuilder.setContentIntent(PendingIntent.getBroadcast(c, 0,
                new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT));
        mBuilder.setAutoCancel(isAutoCancel);
        NotificationManager mNotificationManager =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());

        AppSettings.setSceneWordDownloadTime(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Removes ids 1 and 2, the ones showNotification uses for scene-word status.
     */
    public void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) ChocolateIME.appContext.getSystemService(Context.NOTIFICATION_SERVICE);  
        notificationManager.cancel(1);
        notificationManager.cancel(2);
    }

    /**
     * ProgressHandler invokes the callback on message 1, after a successful import.
     */
    public void setCallback(SceneWordCallback c) {
        this.callback = c;
    }
    
}
