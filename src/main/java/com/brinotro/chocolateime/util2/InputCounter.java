/*
 * Tracks how much the user types and feeds two server calls. A daily quest counter in one
 * preferences store grows through addTodayCount, and a QuestRequest sends it once it reaches 100;
 * failures back off, and a daily-limit flag stops further sends for that day. Separately,
 * onInputStart, addInputCount and onInputEnd time typing bursts into an in-memory list, and
 * syncToday merges that list into a per-day JSON record in a second preferences store. saveToFile
 * mirrors the last seven days into a JSON file, which restores the store when it is empty.
 * submitPending reports those days through SpeedRequest, and the two callback classes finish the
 * asynchronous sends and clear the in-flight flags.
 */
package com.brinotro.chocolateime.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.QuestRequest;
import com.brinotro.chocolateime.net.request.SpeedRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputCounter {
	
	/**
	 * Keys shared by the per-day JSON records in preferences, the backup file and the speed
	 * report.
	 */
	public static final String KEY_DATE = "date";
	public static final String KEY_COUNT = "count";
	public static final String KEY_SPEED = "speed";
    public static final String KEY_MAX_SPEED = "maxspeed";
    public static final String KEY_DURATION = "duration";
	
	
    private static final String TAG = InputCounter.class.getSimpleName();
    /**
     * Backup file in the StoragePaths octopus directory, holding up to seven days as an object
     * with a "data" array; saveToFile writes it and readRecordsFromFile reads it.
     */
    private static final String FILE_NAME = "lair_input_count.json";
	/**
	 * Today's quest count must reach this before shouldUpload lets a QuestRequest go out.
	 */
	private static final int MAX_COUNT = 100;//100个词
	private static final long ONE_MINUTE_MS = 60 * 1000l;
	private static final long FIVE_MINUTES_MS = 5 * ONE_MINUTE_MS;
	private static final long ONE_HOUR_MS = 60 * ONE_MINUTE_MS;
	private static final long ONE_DAY_MS = 24 * ONE_HOUR_MS;
	/**
	 * questPrefs holds the quest counter as an int under a KEY_FORMAT date and is cleared when
	 * that date changes; countPrefs holds one JSON string per DAY_FORMAT date for typing speed.
	 * initPrefs opens both lazily.
	 */
	private static SharedPreferences questPrefs = null;
	private static SharedPreferences countPrefs = null;

    private static final SimpleDateFormat KEY_FORMAT = new SimpleDateFormat(
            "yyyy_M_d");
    /**
     * This pattern also dates the entries written to the backup file, and flushRecordsToPrefs
     * restores records under those dates, so both sides depend on the same pattern.
     */
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat(
            "yyyMMdd");
	
	/**
	 * Guard only the uploading and submitting flags, so at most one quest upload and one speed
	 * submit are in flight; upload() or the callback classes clear the flags.
	 */
	static final Object UPLOAD_LOCK = new Object();
	static final Object SUBMIT_LOCK = new Object();
    /**
     * failureCount and lastAttemptTime drive the quest back-off in isUploadAllowed;
     * dailyLimitReached stops quest counting and uploads until the date key changes.
     */
    private static int failureCount = 0;
    private static long lastAttemptTime = 0;
    private static boolean dailyLimitReached = false;

    static boolean uploading = false;
    /**
     * hasNoTodayEntry sets this as a side effect, and saveTodayCount and loadTodayCount read it
     * right after that call.
     */
    private static String currentKey = null;

	/**
	 * State of the current typing burst: pendingCount grows between onInputStart and onInputEnd,
	 * and tracking tells onInputEnd whether a start was seen.
	 */
	private static long startTime = 0;
	private static long endTime = 0;
	private static long pendingCount = 0l; //未提交的字数
	private static long elapsedTime = 0l; //最后时段的耗时
	private static boolean tracking = false;
	/**
	 * Time of the last submitPending call that got past its checks; the hour gate in
	 * hasPendingRecords and the back-off in hasPendingAfterCooldown use it.
	 */
	private static long lastSubmitTime = 0;
	static int submitFailures = 0;
    /**
     * Days kept in countPrefs: today (0) plus the six previous days.
     */
    private static final int WINDOW_DAYS = 7;
    private static String filePath = StoragePaths.getOctopusPath() + FILE_NAME;
    static boolean submitting = false;
    /**
     * Today's count at the last successful submit; submitPending skips a send when the count is
     * unchanged, and shiftHistory sets this to -1 so the first submit of a new day is not skipped.
     */
    static long lastSubmittedCount = 0;

    /**
     * Finished bursts not yet folded into a day record; mergeRecords empties it.
     */
    private static ArrayList<InputRecord> records = new ArrayList<InputRecord>();


    private static void initPrefs() {
        if (questPrefs == null) {
            questPrefs = ChocolateIME.appContext.getSharedPreferences("lair_input_quest",
                    Context.MODE_PRIVATE);
        }
        if (countPrefs == null) {
            countPrefs = ChocolateIME.appContext.getSharedPreferences("lair_input_count",
                    Context.MODE_PRIVATE);
        }
    }

	
    /**
     * Recomputes today's KEY_FORMAT key into currentKey and reports whether questPrefs lacks it,
     * which is how a day change is detected.
     */
    private static boolean hasNoTodayEntry() {
        initPrefs();
		Calendar calendar = Calendar.getInstance();
        currentKey = KEY_FORMAT.format(calendar.getTime());
        return !questPrefs.contains(currentKey);
	}

	/**
	 * On the first write of a new day, this clears every older key and lifts the daily limit; once
	 * the limit is reached, further writes for the same day are dropped.
	 */
	private static synchronized void saveTodayCount(int count) {
        initPrefs();
		boolean needClear = false;
        if (hasNoTodayEntry()) {
			dailyLimitReached = false;
			needClear = true;
        } else if (dailyLimitReached) {
			return;
		}
        SharedPreferences.Editor editor = questPrefs.edit();
		if (needClear) {
			editor.clear();
		}
        editor.putInt(currentKey, count).commit();
	}
	
	/**
	 * Returns 0 when the day changed (clearing old keys) or the daily limit was reached; otherwise
	 * returns the stored count.
	 */
	private static synchronized int loadTodayCount() {
        int count = 0;
        if (hasNoTodayEntry()) {
            questPrefs.edit().clear().commit();
        } else if (!dailyLimitReached) {
            count = questPrefs.getInt(currentKey, 0);
		}
		return count;
	}

    private InputCounter() {
    }

	/**
	 * Allows an upload only when network and back-off permit it, the daily limit is not reached
	 * and today's count is at least MAX_COUNT.
	 */
	private static boolean shouldUpload() {
		if (!isUploadAllowed()) {
			return false;
		}
		if (hasNoTodayEntry()) {
			dailyLimitReached = false;
		}
        return !dailyLimitReached && getTodayCount() >= MAX_COUNT;
	}

	/**
	 * After the last attempt, the wait is five minutes per consecutive failure, capped at one
	 * hour. With failureCount 0 there is no wait; at 3 it is 15 minutes; from 12 onward it is one
	 * hour.
	 */
	private static boolean isUploadAllowed() {
        return NetworkState.isConnected()
                && LatinIME.isDataUploadEnabled()
          && (System.currentTimeMillis() - lastAttemptTime) >= Math
                .min(FIVE_MINUTES_MS * failureCount, ONE_HOUR_MS);
	}

    /**
     * Result toasts appear only when both engineering mode and the word-count display are enabled.
     */
    private static boolean isLogEnabled() {
        return AppSettings.isEngineeringModeStatus()
                && AppSettings.isDisplayInputWordsCount();
	}
	
	public static void setTodayCount(int count) {
		saveTodayCount(count);
	}
	
	public static void addTodayCount(int count) {
		saveTodayCount(getTodayCount() + count);
	}
	
	public static int getTodayCount() {
		return loadTodayCount();
	}
	
	/**
	 * Synchronous variant: the request runs on the calling thread.
	 */
	public static void upload() {
        if (!shouldUpload()) {
			return;
		}
		// Test-and-set under the lock, so a concurrent upload or uploadAsync returns instead of
		// sending the same count twice.
		synchronized (UPLOAD_LOCK) {
            if (uploading) {
				return;
			}
			uploading = true;
		}
		int count = loadTodayCount();
		// The counter is reset before sending, so typing during the request accumulates fresh;
		// onUploadResult adds the sent count back if the request fails.
		setTodayCount(0);
		QuestRequest request = QuestRequest.createOfType(count);
		int errorCode = 0;
		Exception ex = null;
		try {
			request.execute();
		} catch (AppException e) {
			errorCode = e.getErrorCode();
			ex = e;
		} catch (Exception e) {
			errorCode = 30000;
			e.printStackTrace();
			ex = e;
		}
		onUploadResult(request, count, errorCode, ex);
		synchronized (UPLOAD_LOCK) {
			uploading = false;
		}
	}
	
    /**
     * Same steps as upload, but the request runs through ProtocolRunner, and UploadCallback
     * applies the result and clears uploading.
     */
    public static void uploadAsync() {
        if (!shouldUpload()) {
			return;
		}
		synchronized (UPLOAD_LOCK) {
            if (uploading) {
				return;
			}
			uploading = true;
		}
		int count = loadTodayCount();
		setTodayCount(0);
		QuestRequest request = QuestRequest.createOfType(count);
		ProtocolRunner.start(request, new UploadCallback(request, count));
	}
	
	/**
	 * Success adds the server's reward count to today's counter and resets the back-off; when the
	 * request reports done, the daily limit is set first, so saveTodayCount drops that add. Errors
	 * other than 745 restore the unsent count and lengthen the back-off.
	 */
	static void onUploadResult(QuestRequest request, int count, int errorCode,
			Exception ex) {
		// Recorded for every outcome, so the back-off window counts from this attempt.
		lastAttemptTime = System.currentTimeMillis();
		if (errorCode == 0) {
			if (request.getDone()) {
				dailyLimitReached = true;
			}
			addTodayCount(request.getRewardCount());
            if (isLogEnabled()) {
				UiUtils.showToastBottom(ChocolateIME.appContext,
                        "Input Task completed, score added: "
								+ request.getScore(),
                        Toast.LENGTH_SHORT);
			}
			failureCount = 0;
		} else if (errorCode != 745) {
			addTodayCount(count);
            if (isLogEnabled()) {
				UiUtils.showToastBottom(ChocolateIME.appContext,
                        "Input Task failed: code " + errorCode, Toast.LENGTH_SHORT);
			}
			failureCount++;
		} else {
			// 745: daily limitation reached
            if (isLogEnabled()) {
				UiUtils
						.showToastBottom(
                                ChocolateIME.appContext,
                                "Input Task Daily limitation reached: code "
										+ errorCode, Toast.LENGTH_SHORT);
			}
			failureCount = 0;
			dailyLimitReached = true;
		}
	}


	/**
	 * Starts timing an input burst.
	 * 
	 * @param time start time in milliseconds
	 */
	public static void onInputStart(long time) {
        initPrefs();
		// The first typing on a new day rolls the speed history before the burst starts.
		if (!countPrefs.contains(todayKey())) {
			shiftHistory();
		}
		startTime = time;
		tracking = true;
	}
	
	/**
	 * Ends timing an input burst and records it if anything was typed.
	 * 
	 * @param time end time in milliseconds
	 */
	public static void onInputEnd(long time) {
		// Without a matching start the duration is unknown, so the typed count is discarded.
		if (!tracking) {
			pendingCount = 0l;
			return;
		}
		endTime = time;
		elapsedTime = endTime - startTime;
		// A burst with no characters or no elapsed time is not recorded, which keeps every stored
		// burst's duration above zero for the divisions in addRecord and mergeRecords.
		if (pendingCount > 0l && elapsedTime > 0l) {
			addRecord(elapsedTime, pendingCount);
		}
		pendingCount = 0l;
		tracking = false;
	}
	
	/**
	 * Drops the current burst without recording it.
	 */
	public static void resetTracking() {
		pendingCount = 0l;
		tracking = false;
	}
	
	/**
	 * Adds typed characters to the open burst; they count only if onInputEnd follows.
	 */
	public static void addInputCount(int len) {
		pendingCount += len;
	}
	
	private static void addRecord(long duration, long count) {
		InputRecord record = new InputRecord();
		record.duration = duration;
		record.count = count;
		// Speed in characters per millisecond: 30 characters in 6000 ms gives 0.005.
		record.maxSpeed = (float) count / duration;
		if (records == null) {
			records = new ArrayList<InputRecord>();
		}
		records.add(record);
	}
	
	/**
	 * Runs when countPrefs has no entry for today. After clearing the store it rewrites the six
	 * previous days under their own keys, which drops anything older. It then marks today with an
	 * empty string, so contains(todayKey()) stays true for the rest of the day.
	 */
	private static synchronized void shiftHistory() {
		lastSubmittedCount = -1l;
        List<String> dailyRecords = readDailyKeys();
        // All six previous days are empty, so they are reloaded from the backup file.
        if (TextUtils.isEmpty(TextUtils.join("", dailyRecords))) {
            flushRecordsToPrefs();
            dailyRecords = readDailyKeys();
        }
        // Index 0 is yesterday, and pending in-memory bursts are folded into it; if yesterday has
        // no record, mergeRecords is not called and the bursts stay in the list for updateToday.
        String latestPrefStr = dailyRecords.get(0);
        InputRecord latestPref = parseRecordWithKey(latestPrefStr, dayKey(1));
		if (latestPref != null) {
			InputRecord latestFile = mergeRecords(latestPref);
            dailyRecords.set(0, toJson(latestFile));
		}
        SharedPreferences.Editor editor = countPrefs.edit();
		// Clearing before the rewrite removes keys older than WINDOW_DAYS.
		editor.clear().commit();
        for (int i = 0; i < WINDOW_DAYS - 1; i++) {
            editor.putString(dayKey(i + 1), dailyRecords.get(i)).commit();
		}
        editor.putString(todayKey(), "").commit();
		saveToFile();
	}
	
	/**
	 * Adds every pending burst's duration and count to source and keeps the highest of
	 * source.maxSpeed and each burst's count/duration. It then empties the list so no burst is
	 * counted twice. A null source yields an empty record and leaves the list untouched.
	 */
	private static InputRecord mergeRecords(InputRecord source) {
		InputRecord target;
		if (source == null) {
			target = new InputRecord();
		} else {
			float maxSpeed = source.maxSpeed;
			if (records == null) {
	            records = new ArrayList<InputRecord>();
			}
			long duration = 0l;
			long count = 0l;
			InputRecord record;
			float speed;
			for (int i = 0; i < records.size(); i++) {
				record = records.get(i);
				duration += record.duration;
				count += record.count;
				speed = (float) record.count / record.duration;
				if (maxSpeed < speed) {
					maxSpeed = speed;
				}
			}
	        target = new InputRecord();
			target.duration = duration + source.duration;
			target.count = count + source.count;
			target.maxSpeed = maxSpeed;
			records.clear();
		}
		return target;
	}

    /**
     * Stored strings for days 1 through 6, yesterday first; a missing day is an empty string.
     */
    private static List<String> readDailyKeys() {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i < WINDOW_DAYS; i++) {
            list.add(getPref(dayKey(i)));
        }
        return list;
    }

    private static String todayKey() {
        return dayKey(0);
    }


    /**
     * Date string for now minus daysAgo whole days: 0 is today, 1 is yesterday.
     */
    private static String dayKey(int daysAgo) {
        return DAY_FORMAT.format(System.currentTimeMillis() - daysAgo * ONE_DAY_MS);
    }

	
    /**
     * Folds pending bursts into today's record, or rolls the history on the first call of a new
     * day.
     */
    public static synchronized void syncToday() {
        initPrefs();
        if (!countPrefs.contains(todayKey())) {
			shiftHistory();
        } else {
			updateToday();
		}
	}
	
	/**
	 * Merges pending bursts into today's stored record, writes it back and refreshes the backup
	 * file. A record that is still empty is stored as the empty string, because toJson rejects
	 * zero values.
	 */
	private static synchronized void updateToday() {
        InputRecord record = getPrefRecord(todayKey());
		// Nothing stored for today yet: restore from the backup file first
		if (record.count == 0 || record.duration == 0) {
			flushRecordsToPrefs();
            record = getPrefRecord(todayKey());
		}

        record = mergeRecords(record);
        SharedPreferences.Editor editor = countPrefs.edit();
        String recordJson = toJson(record);
        editor.putString(todayKey(), recordJson).commit();
		saveToFile();
	}
	
	/**
	 * Mirrors today and the six previous days into the backup file; an empty week still writes
	 * "{}", which readRecordsFromFile treats as no data.
	 */
	private static synchronized void saveToFile() {
        List<InputRecord> list = collectWeekRecords();
		String jsonStr = buildUploadJson(list);
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtils.isEmpty(jsonStr)) {
			FileUtils.writeStringToFile(filePath, jsonStr);
		}
	}

    /**
     * A missing key reads as the empty string.
     */
    private static String getPref(String key) {
        initPrefs();
        return countPrefs.getString(key, "");
	}
	
	/**
	 * Copies each backed-up day into countPrefs under the date saved with it, overwriting any
	 * current value for that date.
	 */
	private static void flushRecordsToPrefs() {
        List<InputRecord> records = readRecordsFromFile();
        initPrefs();
        SharedPreferences.Editor editor = countPrefs.edit();
		int count = records.size();
		InputRecord record;
		String result;
		for (int i = 0; i < count; i++) {
			record = records.get(i);
			result = toJson(record);
			editor.putString(record.date, result).commit();
		}
	}
	
	/**
	 * Returns an empty list for a missing, empty or "{}" file; a JSON error stops parsing and
	 * returns the records read so far.
	 */
	public static List<InputRecord> readRecordsFromFile() {
        List<InputRecord> list = new ArrayList<InputRecord>();
		String jsonStr = FileUtils.readFile(filePath);
		if (TextUtils.isEmpty(jsonStr) || jsonStr.equals("{}")) {
			return list;
		}
		JSONObject root;
		JSONArray data;
		try {
			root = new JSONObject(jsonStr);
			data = root.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				if (obj != null) {
					InputRecord record = parseRecord(obj.toString());
					list.add(record);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private static InputRecord parseRecord(String strJson) {
		return parseRecordWithKey(strJson, null);
	}

	/**
	 * Missing fields read as 0 for the longs and NaN for the floats. The date comes from key when
	 * one is given, since stored preference values carry no date; otherwise it comes from the JSON
	 * date field. Returns null for empty input or invalid JSON.
	 */
	private static InputRecord parseRecordWithKey(String strJson, String key) {
		if (TextUtils.isEmpty(strJson))
			return null;
		InputRecord record = new InputRecord();
		try {
			JSONObject jsonObj = new JSONObject(strJson);
            record.duration = jsonObj.optLong(KEY_DURATION);
            record.count = jsonObj.optLong(KEY_COUNT);
            record.maxSpeed = (float) jsonObj.optDouble(KEY_MAX_SPEED);
            record.speed = (float) jsonObj.optDouble(KEY_SPEED);
			if (key == null) {
				record.date = jsonObj.optString(KEY_DATE);
			} else {
				record.date = key;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			record = null;
		}
		return record;
	}
	
	public static InputRecord getToday() {
        return getPrefRecord(todayKey());
	}
	
	/**
	 * Never returns null: a missing or unparseable entry becomes an all-zero record.
	 */
	private static InputRecord getPrefRecord(String key) {
		InputRecord result = null;
		String strJson = getPref(key);
		if (TextUtils.isEmpty(strJson)) {
			result = new InputRecord();
		} else {
			result = parseRecordWithKey(strJson, key);
			if (result == null) {
				result = new InputRecord();
			}
		}
		return result;
	}
	
	/**
	 * Index i holds the record for i days ago, and the JSON builders rely on this order to date
	 * each entry.
	 */
	private static List<InputRecord> collectRecords() {
        List<InputRecord> list = new ArrayList<InputRecord>();
        for (int i = 0; i < WINDOW_DAYS; i++) {
            list.add(getPrefRecord(dayKey(i)));
        }
        return list;
	}
	
	private static List<InputRecord> collectWeekRecords() {
        List<InputRecord> list = new ArrayList<InputRecord>();
        for (int i = 0; i < WINDOW_DAYS; i++) {
            list.add(getPrefRecord(dayKey(i)));
        }
        return list;
	}
	
	/**
	 * A record with no duration or no count becomes the empty string, which readers treat as no
	 * data; the stored speed is in characters per millisecond.
	 */
	private static String toJson(InputRecord record) {
		String result = "";
        if (record.duration <= 0 || record.count <= 0) {
            return result;
        }
		JSONObject jsonObj = new JSONObject();
		try {
            jsonObj.put(KEY_DURATION, record.duration);
            jsonObj.put(KEY_COUNT, record.count);
            jsonObj.put(KEY_MAX_SPEED, record.maxSpeed);
            jsonObj.put(KEY_SPEED, (float) record.count / record.duration);
            result = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

    /**
     * Builds the backup file content, dating entries by list index, so the records must be ordered
     * by days ago. Speed here is in characters per minute: 300 characters in 120000 ms gives 150.
     * The "data" key is added only with the first valid entry, so an all-empty week returns "{}".
     */
    private static String buildUploadJson(List<InputRecord> records) {
		JSONObject jsonObj = new JSONObject();
        JSONArray dataArray = new JSONArray();
        try {
         
            for (int i = 0; i < records.size(); i ++) {
                InputRecord record = records.get(i);
                if (record.duration <= 0 || record.count <= 0) {
					continue;
				}
                JSONObject item = new JSONObject();
                item.put(KEY_COUNT, record.count);
                item.put(KEY_DATE, dayKey(i));
                item.put(KEY_SPEED, record.count * 60000f / record.duration);
                item.put(KEY_DURATION, record.duration);
                item.put(KEY_MAX_SPEED, record.maxSpeed);
				dataArray.put(item);
                jsonObj.put("data", dataArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObj.toString();
	}
	
    /**
     * Same shape as buildUploadJson, but each day has only count, date and speed; "{}" means there
     * is nothing to report.
     */
    private static String buildReportJson(List<InputRecord> records) {
		JSONObject jsonObj = new JSONObject();
        JSONArray dataArray = new JSONArray();
		try {
            for (int i = 0; i < records.size(); i ++) {
                InputRecord record = records.get(i);
                if (record.duration <= 0 || record.count <= 0) {
					continue;
				}
                JSONObject item = new JSONObject();
                item.put(KEY_COUNT, record.count);
                item.put(KEY_DATE, dayKey(i));
                item.put(KEY_SPEED, record.count * 60000f / record.duration);
				dataArray.put(item);
                jsonObj.put("data", dataArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsonObj.toString();
	}

    /**
     * 调用接口提交输入速度
     */
    public static void submitPending() {

        // Folds pending bursts into today first, so the report includes them.
        syncToday();
        // Reuses the quest upload's network, setting and back-off check.
        if (!isUploadAllowed()) {
			return;
        }
        String json = buildReportJson(collectRecords());
        // Nothing is in countPrefs, so the backup file is restored and the report is built once
        // more.
        if (json.equals("{}")) {
			flushRecordsToPrefs();
            json = buildReportJson(collectRecords());
            if (json.equals("{}")) {
				return;
			}
		}

        if (!NetworkState.isConnected()) {
			return;
		}
        InputRecord today = getPrefRecord(todayKey());
        // Skips a resend when today's count has not changed since the last successful submit.
        if (today.count == lastSubmittedCount) {
			return;
		}
		// Stamped before the in-flight check, so a call rejected below still restarts the hour
		// gate in hasPendingRecords.
		lastSubmitTime = System.currentTimeMillis();
		synchronized (SUBMIT_LOCK) {
            if (submitting) {
				return;
			}
			submitting = true;
		}
        // SubmitCallback clears submitting and, on success, removes the reported past days.
        ProtocolRunner.start(SpeedRequest.createAddSpeed(json),
                new SubmitCallback(today));
	}
	
    /**
     * On Wi-Fi, submits once when nothing is stored yet under today's key, that is, at the first
     * check of a new day.
     */
    public static void submitIfNeeded() {
        if (!NetworkState.isWifi()) {
			return;
		}
        initPrefs();
        if (!countPrefs.contains(todayKey())) {
			submitPending();
		}
	}

    public static void submitIfPending() {
        if (hasPendingRecords()) {
			submitPending();
		}
	}
	
	/**
	 * True on Wi-Fi, at least an hour after the last submit, when any of the seven days has a
	 * stored record.
	 */
	private static boolean hasPendingRecords() {
        if (!NetworkState.isWifi()) {
			return false;
		}
        if (System.currentTimeMillis() - lastSubmitTime < ONE_HOUR_MS) {
			return false;
		}
        initPrefs();
        for (int i = 0; i < WINDOW_DAYS; i++) {
            String key = dayKey(i);
            if (!TextUtils.isEmpty(countPrefs.getString(key, ""))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Like hasPendingRecords but without the Wi-Fi check, and the wait grows with submitFailures:
	 * five minutes each, capped at an hour, so two failures mean ten minutes.
	 */
	public static boolean hasPendingAfterCooldown() {
        if (System.currentTimeMillis() - lastSubmitTime < Math.min(
                FIVE_MINUTES_MS * submitFailures, ONE_HOUR_MS)) {
			return false;
		}
        initPrefs();
        for (int i = 0; i < WINDOW_DAYS; i++) {
            String key = dayKey(i);
            if (!TextUtils.isEmpty(countPrefs.getString(key, ""))) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * Past days are removed and today is kept so it can go on accumulating; the file is rewritten
     * to match.
     */
    static void clearSubmittedDays() {
        initPrefs();
        for (int i = 1; i < WINDOW_DAYS; i++) {
            countPrefs.edit().remove(dayKey(i)).commit();
		}
        saveToFile();
	}
	
	/**
	 * Returns the larger of the stored max speed and currentSpeed, storing
	 * currentSpeed if it is higher.
	 */
	public static float updateMaxSpeed(float currentSpeed) {
        // The stored maximum is a long, so fractions are cut: a currentSpeed of 87.9 is saved as
        // 87, and a later 87.5 still beats it and is saved again.
        float lastSpeed = AppSettings.getLong("input_count_max_speed", 0l);
		float maxSpeed = lastSpeed;
		if (lastSpeed < currentSpeed) {
            AppSettings.putLong("input_count_max_speed", (long) currentSpeed);
			maxSpeed = currentSpeed;
		}
		return maxSpeed;
	}
	
	/**
	 * Figures for one day or one burst: duration in ms, count in characters, and maxSpeed and
	 * speed as ratios. toJson recomputes speed and does not store date.
	 */
	public static class InputRecord {
        public long duration;
        public long count;
        public float maxSpeed;
        public float speed;
        public String date;
	}
	
	/**
	 * Clears only the speed history; the quest counter and the backup file are left as they are.
	 */
	public static void clearPrefs() {
        initPrefs();
        countPrefs.edit().clear().commit();
	}
	
	/**
	 * Writes six past days of sample data; for day 1 that is 200 characters over 50001 ms, with
	 * maxSpeed 51.
	 */
	public static void seedTestData() {
        initPrefs();
        for (int i = 1; i < WINDOW_DAYS; i++) {
			InputRecord record = new InputRecord();
			record.count = 200 * i;
            record.duration = i * i + 50000 * i;
			record.maxSpeed = 50 + i;
            record.speed = (float) record.count / record.duration;
            record.date = dayKey(i);
            countPrefs.edit().putString(dayKey(i), toJson(record)).commit();
		}
		
	}

}
