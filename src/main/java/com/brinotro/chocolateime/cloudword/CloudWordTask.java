/*
 * Fetches cloud candidate words for a city, optionally with coordinates and the current app
 * package, as an Android AsyncTask and delivers them to a CloudWordListener. onPreExecute builds
 * the URL, clears the static result lists and arms a handler timeout. doInBackground makes up to
 * two GET attempts, parses the JSON into parallel static lists, then combineResults turns them
 * into FlagWord entries in resultList. Either onPostExecute or the timeout handler reports the
 * result code and resultList, whichever comes first, and nulls the listener. The static lists are
 * shared by every instance; CloudWordManager cancels the previous task before starting a new one.
 */
package com.brinotro.chocolateime.cloudword;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.Engine.FlagWord;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.http.HttpStreamClient;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.NetworkState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudWordTask extends AsyncTask<String, Void, String> {
    /**
     * Also multiplies the per-attempt timeouts to give the overall guard set in onPreExecute.
     */
    private static final int MAX_ATTEMPTS = 2;	// 最大请求次数
	private URL url;
	/**
	 * Set by cancelRequest or onCancelled; checked before each attempt and while parsing words,
	 * and onResult delivers nothing once it is set.
	 */
	private boolean cancelled = false;
	/**
	 * Starts at 10000 and is overwritten by each fetch attempt; onResult forces it to 0 when any
	 * word was parsed.
	 */
	int resultCode = 10000;
    CloudWordListener callback;
	/**
	 * True once an attempt returns a code accepted by isSuccessStatus; runRequest then stops
	 * attempting.
	 */
	boolean finished = false;
	boolean failed = false;
	/**
	 * Parallel lists indexed alike, holding one entry per distinct encoded word code with its
	 * comma-joined spellings, flag score, length and type name; cleared in buildUrl.
	 */
	private static List<String> wordList = new ArrayList<String>();
	private static List<String> sourceList = new ArrayList<String>();
	private static List<Integer> typeList = new ArrayList<Integer>();
	private static List<Integer> lengthList = new ArrayList<Integer>();
	private static List<String> typeNameList = new ArrayList<String>();
	/**
	 * Final candidates built by combineResults; static so the timeout handler can deliver whatever
	 * has been collected.
	 */
	static List<FlagWord> resultList = new ArrayList<FlagWord>();
	private String requestUrl;
	private LatinIME ime;
	/**
	 * 10000.0 in both coordinates means no location.
	 */
	private double lat = 10000.0;
	private double lng = 10000.0;
	private String city;
	private String cityCode;
	private boolean hasLocation = false;
    private boolean habitSent = false;

	private CloudWordManager.Callback legacyCallback;
	private static String FINISHED_TAG = "background_finished";
    private static final int STATUS_OK = 0;
    /**
     * Created on the thread that constructs the task and bound to that thread's Looper, so the
     * timeout message is handled there.
     */
    private Handler handler = new CloudWordHandler(this);
    private HttpURLConnection connection;
    @Override
    protected String doInBackground(String... uurl) {
        return runRequest(uurl);
    }
    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }
	public CloudWordTask(LatinIME ime,
						 double latitude,
						 double longtitude,
						 String city,
						 String cityCode,
						 CloudWordListener callback,
						 CloudWordManager.Callback legacyCallback) {
		this.ime = ime;
		this.city = city;
		this.cityCode = cityCode;
		lat = latitude;
		lng = longtitude;
		// Example: latitude 31.2 with longitude 10000.0 leaves hasLocation false, so buildUrl uses
		// the city-only URL.
		if (latitude != 10000.0 && longtitude != 10000.0) {
			hasLocation = true;
		} else {
			hasLocation = false;
		}
		this.callback = callback;
		this.legacyCallback = legacyCallback;
	}

	/**
	 * City-only variant; lat and lng keep their 10000.0 defaults and hasLocation stays false.
	 */
	public CloudWordTask(LatinIME ime,
						 String city,
						 String cityCode,
						 CloudWordListener callback,
						 CloudWordManager.Callback legacyCallback) {
		this.ime = ime;
		this.city = city;
		this.cityCode = cityCode;
		this.callback = callback;
		this.hasLocation = false;
		this.legacyCallback = legacyCallback;
	}

	/**
	 * Builds requestUrl from the city and, when hasLocation is set, the coordinates with an all
	 * suffix, then appends the current app package when app-sensitive mode is on. A malformed URL
	 * leaves url null, which fetchCloudWords turns into result 20000.
	 */
	private void buildUrl() {
		String appPackage = "";

		if (AppSettings.isAppSensitiveOn()) {
            appPackage = "&appPackageName=" + ime.getCurrentPackageName();
        }


		if (hasLocation) {
			requestUrl = "http://vs.cloudwords.example/words/" + city + "/"
					+ this.lat + "/"
					+ this.lng + "/" + "all?v=1"
					+ appPackage;
		} else {
			requestUrl = "http://vs.cloudwords.example/words/" + city + "?v=1"
						+ appPackage;
		}
		try {
			url = new URL(requestUrl);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Clears the shared lists so words from an earlier task are not mixed into this one.
		wordList.clear();
		sourceList.clear();
		typeList.clear();
		lengthList.clear();
		typeNameList.clear();
		resultList.clear();
	}

    @Override
    protected void onPreExecute() {
        buildUrl();
        // timeout guard covering all attempts
        handler.removeMessages(0);
        // Example: on Wi-Fi the delay is (1000 + 2000) × 2 = 6000 ms, otherwise (1000 + 4000) × 2
        // = 10000 ms; removeMessages first drops any guard already pending.
        handler.sendEmptyMessageDelayed(0,
                (getConnectTimeout() + getReadTimeout()) * MAX_ATTEMPTS);
    }

    @Override
    protected void onCancelled() {
        cancelled = true;
    }

    /**
     * Stops the timeout, marks the task cancelled and resets finished, then asks AsyncTask to
     * cancel with interruption; any exception from cancel is ignored. Called by the timeout
     * handler and by CloudWordManager.cancelTask.
     */
    public void cancelRequest() {
        handler.removeMessages(0);
        cancelled = true;
		finished = false;
        try {
            cancel(true);
        } catch (Exception e) {
        }
    }

    /**
     * Per-attempt read timeout: 2000 ms on Wi-Fi, 4000 ms otherwise.
     */
    private int getReadTimeout() {
		if (NetworkState.isWifi()) {
			return 2000;
		}
		return 4000;
	}

    private int getConnectTimeout() {
        return 1000;
    }
    /**
     * Runs from the finally block after each attempt; exceptions from disconnect are ignored.
     */
    private synchronized void disconnect() {
		try {
            if (connection != null) {
                connection.disconnect();
            }
		} catch (Exception e) {
		}
	}
	/**
	 * Performs one GET and returns the resulting code, also storing it in resultCode. HTTP 200
	 * bodies are parsed, 4xx maps to 0, and other HTTP codes or general exceptions map to 10000,
	 * while a SystemException supplies its own error code. A parse failure is reported and leaves
	 * resultCode at its previous value.
	 */
	private int fetchCloudWords(URL url) throws SystemException {
        try {
            if (url == null) {
                resultCode = 20000;
                return resultCode;
            }
            FileLogger.logVerbose("applyTestCloudWord", "enter applyTestCloudWord");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(getConnectTimeout());
            connection.setReadTimeout(getReadTimeout());
            connection.setRequestMethod("GET");
            String version = HttpStreamClient.kmxVersion;
            if (version != null && version.length() > 0) {
                connection.setRequestProperty("X-Kmx-Version", version);
            }
            // Habit info is attached at most once per calendar day; the upload time is stored only
            // after a 200 response on a task that is not cancelled.
            if (needsHabitUpload()){
                String info = LatinIME.getHabitInfo();
                if (info != null) {
                    habitSent = true;
                    connection.setRequestProperty("Use-Info", info);
                }
            }
            // Counts the request with the limiter before the response is read.
            NetworkAccessLimiter.getInstance().recordRequest();
            if (connection.getResponseCode() == 200) {
                if (habitSent && !cancelled) {
                    AppSettings.putLong("last_upload_habit_info",
                            Calendar.getInstance().getTimeInMillis());
                    LatinIME.onHabitInfoUploaded();
                }
				InputStream dataSource = connection.getInputStream();
				if (dataSource != null) {
					String result = IoUtils.readString(dataSource);
					// An empty body or the literal OK yields no words and keeps the previous
					// resultCode.
					if (result != null && result.length() > 0 && !result.equals("OK")) {
						try {
                            JSONObject json = new JSONObject(result);
                            // Only status 200 yields words; 744 to 747 are kept as result codes,
                            // and any other status maps to 0.
                            switch (json.optInt("status")) {
                                case 200:
                                    JSONArray words = json.optJSONArray("words");
                                    String type = json.optString("type");
                                    if (words != null && words.length() > 0) {
                                        for (int i = 0; (!cancelled && i < words.length());i++) {
                                            JSONObject item = (JSONObject) words.get(i);
                                            String cloudWord = item.optString("ew");
                                            Engine.CloudWord cw = new Engine.CloudWord();
                                            cw.text = cloudWord;
                                            // Only words that Engine.encodeCloudWord accepts are
                                            // kept; their code and spelling are then read from cw.
                                            if (Engine.encodeCloudWord(cw)){
                                                int tp = item.optInt("t");
                                                int length = item.optInt("l");

                                                int index = indexOfWord(cw.code, wordList);
                                                // A repeated code merges spellings in place: adding
                                                // the joined string at index and then removing the
                                                // old one at index + 1 replaces the entry, so a code
                                                // seen with spelling x and then y ends as x,y.
                                                if (index != -1) {
                                                    sourceList.add(index, sourceList.get(index) + "," + cw.spelling);
                                                    sourceList.remove(index + 1);
                                                } else {
                                                    // A new code appends one entry to each parallel
                                                    // list, keeping their indexes aligned.
                                                    wordList.add(cw.code);
                                                    sourceList.add(cw.spelling);
                                                    // bit flags: 2 = typed word, 1 / 0x10 = word kind from "t"
                                                    int score = 0;
                                                    if (type.length() > 0) {
                                                        score |= 2;
                                                    }
                                                    // Example: a non-empty type with t = 2 gives 2 |
                                                    // 0x10 = 0x12; an empty type with t = 1 gives 1.
                                                    if (tp == 1) {
                                                        score |= 1;
                                                    } else if(tp == 2) {
                                                        score |= 0x10;
                                                    }
                                                    typeList.add(score);
                                                    lengthList.add(length);
                                                    typeNameList.add(type);
                                                }
                                            }
                                        }
                                    }
                                    // Status 200 counts as success even when the words array is
                                    // empty or absent.
                                    resultCode = 0;
                                    break;
                                case 744:
                                    resultCode = 744;
                                    break;
                                case 745:
                                    resultCode = 745;
                                    break;
                                case 746:
                                    resultCode = 746;
                                    break;
                                case 747:
                                    resultCode = 747;
                                    break;
                                default:
                                    resultCode = 0;
                            }
                        } catch (Exception e) {
                            ChocolateIME.reportMessage("CloudWord parse cloud and secen: result = "
                                    + result + ",url = " + url.toString() + ",e= " + e.toString());
                        }
					}
					dataSource.close();
				}
			} else if (connection.getResponseCode() >= 400
					&& connection.getResponseCode() < 500) {
                // Client errors are treated as a successful empty result, so runRequest does not
                // retry.
                resultCode = 0;
			} else {
                // 10000 is rejected by isSuccessStatus, so another attempt follows if one remains.
                resultCode = 10000;
				FileLogger.logVerbose("applyTestCloudWord",
						"mHttp.getResponseCode() : " + connection.getResponseCode());
			}
		} catch (SystemException e3) {
			FileLogger.logVerbose("applyTestCloudWord",
					"ChocolateIMEException : " + e3.getMessage());
            resultCode = e3.getErrorCode();
		} catch (Exception e4) {
            FileLogger.logVerbose("applyTestCloudWord",
                    "Exception : " + e4.getMessage());
			resultCode = 10000;
		} finally {
			disconnect();
		}
        return resultCode;
    }

	/**
	 * Treats 0 and the server statuses 744 to 747 as final; any other code, such as 10000 or
	 * 20000, lets runRequest retry.
	 */
	private boolean isSuccessStatus(int resultCode) {
		switch (resultCode) {
			case 0:
			case 744:
			case 745:
			case 746:
			case 747:
				return true;
		}
		return false;
	}
    /**
     * Tries up to MAX_ATTEMPTS fetches and stops early on success. If the task is cancelled or the
     * limiter refuses before an attempt, it returns without building resultList. Exceptions are
     * reported, not thrown, and FINISHED_TAG is returned on every path.
     */
    protected String runRequest(String... uurl) {
		try {
            for (int i = 0; i < CloudWordTask.MAX_ATTEMPTS; i++) {
				if(cancelled || !NetworkAccessLimiter.getInstance().isAllowed()) {
					return FINISHED_TAG;
				}
				if (!finished) {
					finished = isSuccessStatus(fetchCloudWords(url));
                }
                if (finished) {
                    break;
                }
            }
            combineResults();
		} catch (Exception e) {
            ChocolateIME.reportMessage("CloudWord doInBackground : " + e.toString()
                    + ", mCloudUrl = " + requestUrl);
        }
		return FINISHED_TAG;
	}

    /**
     * Converts each parallel-list entry into a FlagWord unless LatinIME.hasWord returns true for
     * every one of its comma-separated spellings; an empty type name becomes a null hint. A
     * failure on one entry is logged and the remaining entries are still processed.
     */
    private void combineResults() {
        int len = wordList.size();
        for (int i = 0; i < len; i++) {
            try {
                if (!containsAllWords(wordList.get(i), sourceList.get(i))) {
                    FlagWord sug = new FlagWord();
                    sug.word = wordList.get(i);
                    sug.note = sourceList.get(i);
                    sug.score = typeList.get(i);
                    sug.length = lengthList.get(i);
                    sug.hint = (typeNameList.get(i).length() == 0) ?
                            null : typeNameList.get(i);
                    resultList.add(sug);
                }
            } catch (Exception e) {
                FileLogger.logVerbose("CloudWord", "combineResult : "
                        + e.getMessage());
            }
        }
    }

    /**
     * Returns false on null input or as soon as one spelling is not found by LatinIME.hasWord, and
     * true only when all of them are found.
     */
    private boolean containsAllWords(String cloudWords, String engineWords) {
        if (cloudWords == null || engineWords == null) {
            return false;
        }

        String[] engineWordList = engineWords.split(",");
        for (int i = 0; i < engineWordList.length; i++) {
            if (!LatinIME.hasWord(cloudWords, null, engineWordList[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear search by equality; a null word yields -1.
     */
    private int indexOfWord(String word, List<String> wordList) {
        if (word == null) {
            return -1;
        }
        for (int i = 0; i < wordList.size(); i++) {
            if (word.equals(wordList.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs on the main thread after the background work. It cancels the timeout and returns at
     * once if the task was cancelled. Otherwise it reports city + cityCode with resultList to the
     * legacy callback, then resultCode with resultList to the listener, which is cleared
     * afterwards.
     */
    protected void onResult(String result) {
        handler.removeMessages(0);
        if (cancelled) {
            return;
        }
        if (wordList.size() > 0) {
            resultCode = 0;
        }
        if (legacyCallback != null) {
            legacyCallback.onResult(city + cityCode, resultList);
        }

        if (callback != null) {
            callback.onResult(resultCode, resultList);
            callback = null;
        }
    }
	// true once the calendar date is later than that of the last upload
	 private boolean needsHabitUpload() {
		// With nothing stored, the default 0 is read, so the current year exceeds the stored one
		// and the check passes; year, month (made 1-based) and day are each compared on their own.
		Date lastUpdate = new Date(AppSettings.getLong(
				"last_upload_habit_info", 0));
		int yearNow = Calendar.getInstance().get(Calendar.YEAR);
		int monthNow = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int dayNow = Calendar.getInstance().get(Calendar.DATE);
		Calendar cal = Calendar.getInstance();
		cal.setTime(lastUpdate);
		int yearLast = cal.get(Calendar.YEAR);
		int monthLast = cal.get(Calendar.MONTH) + 1;
		int dayLast = cal.get(Calendar.DATE);
		if (yearNow > yearLast || monthNow > monthLast || dayNow > dayLast) {
			return true;
		}
		return false;
	}
	/**
	 * Returns the URL-encoded label of the package named by ime.getCurrentPackageName, or null on
	 * any failure.
	 */
	private String getAppLabel() {
        String appLabel = null;
        try {
            appLabel = encodeAppLabel(ChocolateIME.appContext, ime.getCurrentPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
		return appLabel;
	}
	/**
	 * Looks up the package's application label and URL-encodes it as UTF-8; a null package or a
	 * failed lookup gives null.
	 */
	private String encodeAppLabel(Context context, String appPackage) {
		String appLable = null;
		if (appPackage != null) {
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(appPackage, PackageManager.GET_META_DATA);
				appLable = URLEncoder.encode(pm.getApplicationLabel(appInfo).toString(), "UTF-8");
				return appLable;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appLable;
	}

}
