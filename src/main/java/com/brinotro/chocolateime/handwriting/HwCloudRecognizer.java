/*
 * Sends the collected stroke points to a cloud handwriting service on a background AsyncTask and
 * reports the decoded candidates to a Callback. Each startRecognition cancels the previous task,
 * clears the shared candidate list and starts a new task, whose onPreExecute arms a timeout on
 * handler. Whichever comes first, the task finishing or the timeout handled by RecognizeHandler,
 * invokes the callback. The mode picks the service id and language code by index and is persisted
 * in AppSettings; changing it drops the cloud manager so the next reset builds one for the new
 * mode.
 */
package com.brinotro.chocolateime.handwriting;

import android.os.AsyncTask;
import android.os.Handler;

import com.gardanex.HWCloudManager;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HwCloudRecognizer extends HandwritingEngine {
    private static final String TAG =
        HwCloudRecognizer.class.getSimpleName();

    /** 默认appId */
    private String primaryAppId = "YOUR_GARDANEX_APP_ID_1";

    /** 第二个包名对应的appId */
    private String secondaryAppId = "YOUR_GARDANEX_APP_ID_2";

    /** 第三个包名对应的appId */
    private String tertiaryAppId = "YOUR_GARDANEX_APP_ID_3";

    /** 每个服务的id */
    private String[] serviceIds = new String[] {
        "YOUR_GARDANEX_SERVICE_KEY_1", // 汉王云服务识别简体字
        "YOUR_GARDANEX_SERVICE_KEY_2", // 汉王云服务识别繁体字
        "YOUR_GARDANEX_SERVICE_KEY_3", // 汉王云服务识别英文

    };

    /** 各模式对应的语言码 */
    private String[] languageCodes = new String[] {
        "chns", // 简体
        "chnt", // 繁体
        "en", // 英文
    };

    /** 每个包名*/
    private String[] packageNames = new String[] {
        "com.brinotro.chocolateimekmx",
        "com.brinotro.chocolateime",
        "com.brinotro.octopusime",
    };

    /** 各包名对应的appId */
    private String[] appIds = new String[] {
        primaryAppId,
        secondaryAppId,
        tertiaryAppId,
    };

    /** 默认处理模式 */
    private static final int DEFAULT_MODE = 0;

    /** 支持识别的语种 */
    private static final String[] LANGUAGES = new String[] {
        "arm",
    };

    /**设置手写模式*/
    @Override
    public void setMode(int mode)
    {
        // Modes of 3 or more are ignored. A real change is saved under handWritingMode and nulls
        // cloudManager, which resetCloudManager then rebuilds with the new service id.
        if (mode < 3 && mode != this.mode) {
            this.mode = mode;
            AppSettings.putInt("handWritingMode", this.mode);
            cloudManager = null;
        }
    }

    /**获取手写模式*/
    public int getMode()
    {
        // An out-of-range mode is replaced by DEFAULT_MODE and saved before it is used as an index
        // into serviceIds and languageCodes.
        if (mode >= 3) {
            setMode(DEFAULT_MODE);
        }
        return mode;
    }

    /** 云服务管理类实例 */
    private HWCloudManager cloudManager;

    /** 手写识别类型 */
    @Override
    public int getType() {
        return 0;
    }

    /** 识别任务 */
    private RecognizeTask recognizeTask;

    /** 结果回调接口实例 */
    Callback callback;

    private static HwCloudRecognizer instance;

    public HwCloudRecognizer() {
        initCloudManager();
    }

    public static HwCloudRecognizer getInstance(){
        if(instance==null)
            instance = new HwCloudRecognizer();
        return instance;
    }

    /** 设置每轮手写的回调接口 */
    private void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** 每轮手写开始时重置云manager */
    final void resetCloudManager() {
        // Locked on candidates so that clearing cannot interleave with the task adding words.
        // cancelTask also sets the task's flag, so it stops adding.
        synchronized (candidates) {
            if (recognizeTask != null) {
                recognizeTask.cancelTask();
                recognizeTask = null;
            }
            candidates.clear();
        }
        // Only rebuilt when null, as after setMode.
        if (cloudManager == null) {
            cloudManager = new HWCloudManager(ChocolateIME.appContext,
                    resolveAppId(),
                    serviceIds[getMode()]);
        }
    }


    /** 准备备用，加载字库等 */
    @Override
    public void prepare() {
    }

    @Override
    public void initCloudManager()
    {
        // The stored mode defaults to 1; getMode corrects out-of-range values before they index
        // serviceIds.
        mode = AppSettings.getIntWithDefault("handWritingMode", 1);
        cloudManager = new HWCloudManager(ChocolateIME.appContext,
                resolveAppId(),
                serviceIds[getMode()]);
    }

    /** 释放资源，关闭模块 */
    @Override
    public void release() {
    }

    /** 主线程UI交互Handler */
    private Handler handler = new RecognizeHandler(this);

    /** 启动识别 */
    @Override
    public int startRecognition(Callback callback) {
        // Always returns 0. A failure while starting is reported as result code 0 with a null list
        // rather than thrown.
        try {
            setCallback(callback);
            resetCloudManager();
            recognizeTask = new RecognizeTask();
            recognizeTask.execute(new String[0]);
        } catch (Exception e) {
            if (callback != null)
                callback.onRecognized(0, null);
        }
        return 0;
    }

    @Override
    public void restart() {
        resetCloudManager();
    }

    /** 识别结果集 */
    private List<CharSequence> candidates = new ArrayList<CharSequence>();



    /** 获取识别结果 */
    public List<CharSequence> getCandidates() {
        synchronized (candidates) {
            // A result of exactly one "." is reported as null. Otherwise a copy is returned, so
            // later clears or adds do not change the caller's list.
            if ((candidates != null) && (candidates.size() == 1) && (candidates.get(0).toString().equals("."))){
                return null;
            }
            return new ArrayList<CharSequence>(candidates);
        }
    }

    /** 始终可用 */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Reads the input as comma-separated decimal numbers and casts each to one char: "65,66" gives
     * "AB". Null gives an empty string, and a non-number stops decoding and returns the characters
     * decoded so far.
     */
    private String decodeUnicode(String unicodeString) {
        String result = "";
        if (unicodeString == null)
            return result;

        try {
            String[] unicodeList = unicodeString.split(",");
            for (int i = 0; i < unicodeList.length; i++){

                int data = Integer.parseInt(unicodeList[i], 10);
                char c = (char)data;
                result += Character.toString(c);
            }

        } catch (Exception e) {
            FileLogger.logVerbose(TAG, "unicodeString = " + unicodeString + " ," +
                "uToString Exception = " + e.toString());
            return result;
        }
        return result;
    }

    /** 获取本引擎支持识别的语种 */
    @Override
    public String[] getLanguages() {
        return LANGUAGES;
    }

    public class RecognizeTask extends AsyncTask {
        private boolean cancelled = false;

        @Override
        protected Object doInBackground(Object[] params) {
            return recognize((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResultReady((String) result);
        }

        /**
         * Sets the flag that is checked between the background steps, drops the pending timeout
         * and asks AsyncTask to cancel with interruption.
         */
        public void cancelTask()
        {
            cancelled = true;
            handler.removeMessages(0);
            this.cancel(true);
        }

        private long getDelay() {
            // The wait before the forced callback: 1000 ms on Wi-Fi, 2000 ms otherwise.
            return NetworkState.isWifi() ? 1000 : 2000;
        }

        @Override
        protected void onPreExecute() {
            handler.removeMessages(0);
            // onResultReady or cancelTask removes this timeout; if it fires first,
            // RecognizeHandler reports instead.
            handler.sendEmptyMessageDelayed(0,getDelay());
        }

        /** 后台异步进行识别 */
        protected String recognize(String... params) {
            try {
                if (cancelled)
                {
                    return null;
                }
                Logger.error("track = " + HandwritingManager.getInstance().getStrokePointsString());
                // Sends the language code for the current mode together with the point string from
                // HandwritingManager.
                String result = cloudManager.handLineLanguage(languageCodes[getMode()], HandwritingManager.getInstance().getStrokePointsString());
                Logger.error("result = " + result);
                FileLogger.logVerbose(TAG, "track = " + HandwritingManager.getInstance().getStrokePointsString() +
                    ",result = " + result);
                if ((result != null) && (!cancelled)) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        String code = jsonObj.optString("code");
                        String words = jsonObj.optString("result");

                        FileLogger.logVerbose(TAG, "code = " + code + " ," +
                            "words = " + words);

                        // Only code "0" yields words, which are separated by ",0,". For example,
                        // "65,66,0,67" splits into "65,66" and "67", which decode to "AB" and "C".
                        if (code.equals("0")) {
                            String[] wordList = words.split(",0,");
                            if (wordList != null) {
                                for (int i = 0; (!cancelled) && i < wordList.length; i++) {
                                    String word = decodeUnicode(wordList[i]);
                                    // Each add rechecks cancelled under the lock, so no word lands
                                    // after resetCloudManager has cleared the list.
                                    synchronized (candidates) {
                                        if (!cancelled) {
                                            candidates.add(word);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("Exception1 = " + e.toString());
                        FileLogger.logVerbose(TAG, "Exception1 = " + e.toString());
                    }
                }
            } catch (Exception e) {
                Logger.error("Exception2 = " + e.toString());
                FileLogger.logVerbose(TAG, "Exception2 = " + e.toString());
                // The null return still reaches onResultReady, which reports whatever candidates
                // were gathered.
                handler.removeMessages(0);
            }
            return null;
        }

        /** 完成识别后处理返回值 */
        protected void onResultReady(String words) {
            // The task's return value is ignored; the callback reads the shared list through
            // getCandidates, and a cancelled task reports nothing.
            handler.removeMessages(0);

            if (callback != null && !cancelled) {
                callback.onRecognized(0, getCandidates());
            }
        }
    }

    private String resolveAppId() {
        try {
            String thisPackageName = ChocolateIME.appContext
                .getPackageName();
            if (thisPackageName == null) {
                return primaryAppId;
            }
            for (int idx = 0; idx < packageNames.length; idx++) {
                if (thisPackageName.equals(packageNames[idx])) {
                    return appIds[idx];
                }
            }
        } catch (Exception e) {
            return primaryAppId;
        }
        return primaryAppId;
    }

}
