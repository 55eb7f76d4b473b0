/*
 * Runs network lookups for search suggestions and hot words, and opens search results or links in
 * a browser. startSuggest and startHot each cancel their previous task, then build a SearchTask
 * whose constructor turns the type into a request URL. The task fetches that URL in the background
 * with retries and parses the JSON into a list stored in result. The list goes to the
 * ResultCallback on the main thread unless the task was cancelled. To open a page, it tries the
 * app the search comes from, then a browser recorded by loadBrowsers, then a plain VIEW intent.
 * loadBrowsers must run before openInDefaultBrowser, which reads browserActivities directly.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brinotro.chocolateime.activity.SearchBoxActivity;
import com.brinotro.chocolateime.cloudword.NetworkAccessLimiter;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUtils {
    private static final boolean DEBUG = false;

    public static final String UC_HOME_URL = "http://go.uc.cn/page/hao/ucmeng1?uc_param_str=dnfrpfbivecpbtntla&source=SOURCE_ID";
    public static final String SM_HOME_URL = "https://yz.m.sm.cn/";
    public static final String SM_HOME_URL_FROM = SM_HOME_URL + "?from=PARTNER_ID";
    /**
     * %1$s is filled with the URL-encoded query by openSearch.
     */
    public static final String SM_SEARCH_URL_FORMAT = SM_HOME_URL + "s?q=%1$s&from=PARTNER_ID";

    /**
     * The encoded query is appended directly after this prefix.
     */
    public static final String SUGGEST_URL_PREFIX = "https://sugs.m.sm.cn/api?vd=PARTNER_ID&wd=";
    /**
     * %1$d takes the current hot page, from 1 to 3.
     */
    public static final String HOT_URL_FORMAT_PAGED = "https://api.m.sm.cn/rest?method=tools.hot&start=%1$d&from=PARTNER_ID";
    public static final String HOT_URL_DEFAULT = "https://api.m.sm.cn/rest?method=tools.hot&size=0&from=PARTNER_ID";

    /**
     * At most one suggest task and one hot task are kept; starting a new one cancels the old one.
     */
    private static SearchTask suggestTask;
    private static SearchTask hotTask;

    public static final int TYPE_HOT = 1;
    public static final int TYPE_SUGGEST = 2;
    /**
     * TYPE_HOT_FULL is used only as the from value given to startHot. It selects the unpaged URL,
     * while the task's own type stays HOT.
     */
    public static final int TYPE_HOT_FULL = 3;

    /**
     * One hot entry built from the title, url and hot_flag fields. A missing field becomes an
     * empty string or 0 through optString and optInt.
     */
    public static class HotWord {
        public String title;
        public String url;
        public int hotFlag;
    }

    /**
     * The URL is fixed in the constructor. result is filled by parsing during the background work
     * and read by deliverResult on the main thread.
     */
    static class SearchTask extends AsyncTask<String, Void, String> {
        public static final int HOT_TYPE = TYPE_HOT;
        public static final int SUGGEST_TYPE = TYPE_SUGGEST;

        private ResultCallback callback;

        private String query;
        private List<CharSequence> candidates;
        private Object result;
        private int type;
        private URL url;
        private boolean cancelled = false;
        private static final int MAX_RETRIES = 2;// 查询重试次数最大值
        private static final int CONNECT_TIMEOUT_MS = 1 * 1000;
        private static final int READ_TIMEOUT_SHORT_MS = 2 * 1000;
        private static final int READ_TIMEOUT_LONG_MS = 4 * 1000;

        private HttpURLConnection connection;
        /**
         * Static, so paging carries on across tasks. It starts at 1, rises after each delivered
         * hot result and wraps from 3 back to 1.
         */
        private static int hotPage = 1;

        /**
         * from matters only for the hot type: TYPE_HOT_FULL uses the unpaged URL, TYPE_HOT
         * restarts paging at page 1, and any other value continues from the current hotPage. If
         * building the URL throws, url stays null and fetch reports 20000.
         */
        public SearchTask(String query, List<CharSequence> candidates, int type, ResultCallback callback, int from) {
            this.query = query;
            this.candidates = candidates;
            this.type = type;
            this.callback = callback;
            result = null;

            try {
                String urlString = null;
                switch (type) {
                    case SearchTask.SUGGEST_TYPE:
                        urlString = SearchUtils.SUGGEST_URL_PREFIX + URLEncoder.encode(query, "utf-8");
                        break;
                    case SearchTask.HOT_TYPE:
                        if (from == TYPE_HOT_FULL) {
                            urlString = SearchUtils.HOT_URL_DEFAULT;
                        }
                        else {
                            if (from == TYPE_HOT) {
                                hotPage = 1;
                            }
                            urlString = String.format(SearchUtils.HOT_URL_FORMAT_PAGED, hotPage);
                        }
                        break;
                }
                if (urlString != null)
                    url = new URL(urlString);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The callback gets code 0 and result even when every attempt failed, in which case result
         * is null; res is not passed on. Example: pages go 1, 2, 3, then back to 1, and a null
         * result leaves the page unchanged, so the same page is requested next time.
         */
        protected void deliverResult(String res) {
            if (!cancelled && callback != null) {
                callback.onResult(0, result, query, candidates);
                if (type == SearchTask.HOT_TYPE && result != null) {
                    hotPage++;
                    if (hotPage > 3) {
                        hotPage = 1;
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return runWithRetry(params);
        }

        @Override
        protected void onPostExecute(String res) {
            deliverResult(res);
        }

        @Override
        protected void onCancelled() {
            // deliverResult, the parse loops and runWithRetry all check this flag.
            cancelled = true;
        }

        private synchronized void disconnect() {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Expects a top-level JSON array of objects. A non-object element throws
         * ClassCastException, which is caught here, and result keeps its earlier value. An empty
         * array also leaves result unchanged.
         */
        private void parseHotJson(String jsonStr) {
            try {
                JSONArray dataArray = new JSONArray(jsonStr);
                if (dataArray != null && dataArray.length() > 0) {
                    List<Object> tmpHotWordList = new ArrayList<Object>();
                    for (int i = 0; !cancelled && i < dataArray.length(); i++) {
                        JSONObject obj = (JSONObject)dataArray.get(i);
                        if (obj != null) {
                            HotWord headinfo = new HotWord();
                            headinfo.title = obj.optString("title");
                            headinfo.url = obj.optString("url");
                            headinfo.hotFlag = obj.optInt("hot_flag");

                            tmpHotWordList.add(headinfo);
                        }
                    }
                    result = tmpHotWordList;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Expects a two-element array whose second element is an array of strings. Example: ["x",
         * ["a", "b"]] gives result [a, b]. Any other length, or an empty inner array, leaves
         * result unchanged.
         */
        private void parseSuggestJson(String jsonStr) {
            try {
                JSONArray dataArray = new JSONArray(jsonStr);

                if (dataArray != null && dataArray.length() == 2) {
                    JSONArray arr = (JSONArray)dataArray.get(1);
                    if (arr != null && arr.length() > 0) {
                        List<Object> tmpList = new ArrayList<Object>();
                        for (int i = 0; !cancelled && i < arr.length(); i++) {
                            String str = (String)(arr.get(i));
                            tmpList.add(str);
                        }
                        result = tmpList;
                    }
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseResponse(String response) {
            switch (type) {
                case HOT_TYPE:
                    parseHotJson(response);
                    break;
                case SUGGEST_TYPE:
                    parseSuggestJson(response);
                    break;
            }
        }

        // Returns 0 on success, 10000 on a failed request, 20000 when there is no URL
        private int fetch(URL url) throws AppException {
            if (url != null) {
                try {
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    // Connecting may take up to 1 s. The read timeout is 2 s on Wi-Fi and 4 s
                    // otherwise.
                    connection.setReadTimeout(NetworkState.isWifi() ? READ_TIMEOUT_SHORT_MS : READ_TIMEOUT_LONG_MS);
                    connection.setRequestMethod("GET");

                    // Every attempt that gets this far is counted by the limiter, which
                    // runWithRetry consults before each attempt.
                    NetworkAccessLimiter.getInstance().recordRequest();

                    // Only HTTP 200 counts as success. It returns 0 even when the body is empty or
                    // fails to parse, and result then stays null.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream returnInput = connection.getInputStream();
                        if (returnInput != null) {
                            String returnContent = IoUtils.readString(returnInput);
                            if (returnContent != null && returnContent.length() > 0) {
                                parseResponse(returnContent);
                            }
                            returnInput.close();
                        }
                        return 0;
                    }
                    else {
                        return 10000;
                    }
                }
                catch (AppException e) {
                    return e.getErrorCode();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return 10000;
                }
                finally {
                    // The connection is closed after every attempt, whether it succeeded or
                    // failed.
                    disconnect();
                }
            }
            return 20000;
        }

        /**
         * Returns "" on success and null after two failed attempts or an unexpected exception. It
         * returns a fixed message when the task is cancelled or the limiter refuses. Example: a
         * first attempt returning 10000 and a second returning 0 gives "".
         */
        protected String runWithRetry(String... params) {
            int retry = 0;
            while (retry < MAX_RETRIES) {
                try {
                    if (cancelled || !NetworkAccessLimiter.getInstance().isAllowed()) {
                        return "SearchQueryService is finished in background.";
                    }
                    if (fetch(url) == 0) {
                        return "";
                    }
                    retry++;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            return null;
        }

    }

    public interface ResultCallback {
        void onResult(int resultCode, Object result, String currentQuery, Object extra);
    }

    /**
     * Package and activity pairs preloaded into browserActivities. A null activity makes
     * openInPreferredBrowser skip that package unless loadBrowsers later records an activity for
     * it.
     */
    private static final String[][] BROWSER_PACKAGES = new String[][] {
            {
                    "com.baidu.searchbox",
                    null
            },
    };
    /**
     * Package name to activity class name; null until loadBrowsers first runs.
     */
    private static HashMap<String, String> browserActivities = null;
    private static String defaultBrowserPackage = null;

    /**
     * Queries the activities that can VIEW an http URL in the BROWSABLE category and records each
     * package with its activity name, skipping one excluded package. The last package listed
     * becomes defaultBrowserPackage. Repeated calls add to the same map.
     */
    public static void loadBrowsers() {
        if (browserActivities == null) {
            browserActivities = new HashMap<String, String>();
            for (int i = 0; i < BROWSER_PACKAGES.length; i++) {
                browserActivities.put(BROWSER_PACKAGES[i][0], BROWSER_PACKAGES[i][1]);
            }
        }
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse("http://"));
            List<ResolveInfo> resolveInfos = ChocolateIME.appContext.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
            if (resolveInfos == null) {
                return;
            }
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo item = resolveInfos.get(i);
                if (item.activityInfo.packageName.equalsIgnoreCase("com.taobao.taobao")) {
                    continue;
                }
                defaultBrowserPackage = item.activityInfo.packageName;
                browserActivities.put(item.activityInfo.packageName, item.activityInfo.name);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False whenever search suggestions are off in settings, or before loadBrowsers has run.
     */
    public static boolean isBrowser(String packageName) {
        if (AppSettings.isSearchSuggestionsOn()) {
            return browserActivities == null ? false : browserActivities.containsKey(packageName);
        }
        else {
            return false;
        }
    }

    public static boolean openUrl(Context context, String url) {
        return startBrowser(context, url, null, null);
    }

    public static boolean openUrl(Context context, String url, String pkg, String activity) {
        return startBrowser(context, url, pkg, activity);
    }

    /**
     * Starts the package's launch intent, turned into a VIEW of the url. It also returns true when
     * an argument is null or empty and nothing is started. A package without a launch intent ends
     * in the catch and returns false.
     */
    public static boolean openUrlInPackage(Context context, String url, String pkg) {
        try {
            if (context != null && url != null && url.length() > 0 && pkg != null && pkg.length() > 0) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
            return true;
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Prefers the com.android.browser package if loadBrowsers recorded it, and otherwise uses
     * defaultBrowserPackage. Returns false when neither has an activity.
     */
    public static boolean openInDefaultBrowser(Context context, String url) {
        String pkg = "com.android.browser";
        String activity = browserActivities.get(pkg);
        if (activity == null && defaultBrowserPackage != null) {
            pkg = defaultBrowserPackage;
            activity = browserActivities.get(pkg);
        }
        if (activity != null) {
            return startBrowser(context, url, pkg, activity);
        }
        return false;
    }

    /**
     * Tries three things in order. First, the package being searched from, if browserActivities
     * knows it: a non-empty activity opens that class, and an empty one goes through the package's
     * launch intent. Next, openInDefaultBrowser. Last, a plain VIEW intent that lets the system
     * choose.
     */
    public static boolean openInPreferredBrowser(Context context, String url) {
        String pkg = null;
        if (isSearchBoxShowing()) {
            pkg = LatinIME.getSearchSourcePackageName();
        }
        else {
            pkg = LatinIME.getEditorPackageName();
        }
        if (pkg != null && browserActivities != null) {
            String activity = browserActivities.get(pkg);
            if (activity != null) {
                boolean startFromPackage = false;
                if (activity.length() > 0) {
                    startFromPackage = openUrl(context, url, pkg, activity);
                }
                else {
                    startFromPackage = openUrlInPackage(context, url, pkg);
                }
                if (startFromPackage) {
                    return true;
                }
            }
        }
        if (openInDefaultBrowser(context, url)) {
            return true;
        }
        return openUrl(context, url);
    }

    /**
     * An explicit component is set only when both pkg and activity are non-empty. Returns true
     * without starting anything for a null context or empty url. Returns false when startActivity
     * throws, for example when no activity handles the intent.
     */
    private static boolean startBrowser(Context context, String url, String pkg, String activity) {
        try {
            if (context != null && url != null && url.length() > 0) {
                Uri uri = Uri.parse(url);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (pkg != null && activity != null && pkg.length() > 0 && activity.length() > 0) {
                    i.setClassName(pkg, activity);
                }
                context.startActivity(i);
            }
            return true;
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Works as a toggle: closes the search box when it is resumed, and otherwise starts it,
     * passing preKeyWord under PRE_KEY_WORD when given.
     */
    public static void openSearchBox(Context context, String preKeyWord) {
        if (SearchBoxActivity.isResumed3()) {
            SearchBoxActivity.closeInstance();
        }
        else {
            Intent intent = new Intent();
            intent.setClass(context, SearchBoxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (preKeyWord != null) {
                Bundle bundle = new Bundle();
                bundle.putString("PRE_KEY_WORD", preKeyWord);
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
    }

    public static void closeSearchBox() {
        if (SearchBoxActivity.isResumed3()) {
            SearchBoxActivity.closeInstance();
        }
    }

    public static boolean isSearchBoxShowing() {
        return SearchBoxActivity.isResumed3();
    }

    public static void openSearch(Context context, String content) {
        String query = content;
        try {
            // If encoding fails, the raw content is used in the URL.
            query = URLEncoder.encode(content, "utf-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        openInPreferredBrowser(context, String.format(SearchUtils.SM_SEARCH_URL_FORMAT, query));
    }

    /**
     * The request text is keyString followed by content, for example "ab" and "c" give "abc". A
     * null for either still cancels the running suggestion but starts nothing.
     */
    public static void startSuggest(String keyString, String content, List<CharSequence> candidates,
            ResultCallback callback) {
        try {
            cancelSuggest();
            if (keyString != null && content != null) {
                String query = keyString + content;
                suggestTask = new SearchTask(query, candidates, SearchTask.SUGGEST_TYPE, callback, 0);
                suggestTask.execute();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelSuggest() {
        if (suggestTask != null) {
            suggestTask.cancel(true);
            suggestTask = null;
        }
    }

    /**
     * type becomes the task's from value: TYPE_HOT restarts at page 1, TYPE_HOT_FULL fetches the
     * unpaged list, and other values continue paging.
     */
    public static void startHot(ResultCallback callback, int type) {
        try {
            cancelHot();
            hotTask = new SearchTask(null, null, SearchTask.HOT_TYPE, callback, type);
            hotTask.execute();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelHot() {
        if (hotTask != null) {
            hotTask.cancel(true);
            hotTask = null;
        }
    }
}
