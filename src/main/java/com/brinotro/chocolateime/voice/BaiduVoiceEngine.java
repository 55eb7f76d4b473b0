/*
 * Runs a cloud speech-recognition client as one engine behind VoiceRecognitionBase. A lazily built
 * singleton creates the client and its config on the first start, then starts recognition with a
 * status listener. It reports progress by posting numbered messages to the inherited handler.
 * Client callbacks reach VoiceStatusListener, which flips the speaking flag, runs VoiceLevelPoller
 * for level readings and hands final results to handleResult. startListening throttles restarts
 * with the static lastStartTime, and cancel drops both client and config so the next start
 * rebuilds them from current settings.
 */
package com.brinotro.chocolateime.voice;

import android.database.sqlite.SQLiteDiskIOException;

import com.baidu.voicerecognition.android.Candidate;
import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaiduVoiceEngine extends VoiceRecognitionBase
{
    static final String        TAG            = BaiduVoiceEngine.class.getSimpleName();
    private static final int   POLL_INTERVAL_MS   = 50;

    VoiceRecognitionClient     voiceClient;

    /**
     * Set and cleared by VoiceStatusListener; VoiceLevelPoller keeps rescheduling itself only
     * while this is true.
     */
    boolean                    speaking       = false;

    /**
     * Counts repeated errors of one code in VoiceStatusListener.onError; handleResult sets it back
     * to zero whenever a result arrives, even an empty one.
     */
    int                        errorCount     = 0;

    /**
     * Static, so the 800 ms start throttle in startListening holds across instances; holds the
     * wall-clock millis of the last accepted start.
     */
    private static long        lastStartTime  = 0;

    private static final String API_KEY       = "YOUR_BAIDU_API_KEY";

    private static final String SECRET_KEY    = "YOUR_BAIDU_SECRET_KEY";
    
    private static boolean     allowPartial   = true;

    private static boolean     allowSpeechEnd = true;

    private static BaiduVoiceEngine instance;

    private VoiceRecognitionConfig  voiceConfig;

    /**
     * Returned by getLabels; VoiceInput.hasValidResult checks each label against the device CPU
     * ABI.
     */
    private static final String[] SUPPORTED_CPU_ARCHS = {"arm"};

    /**
     * Sets the shared VoiceWaveform singleton's input range to 0..100, so smoothed client levels
     * are bucketed against halves of that range.
     */
    public BaiduVoiceEngine()
    {
        VoiceWaveform.getInstance().setRange(0, 100);
    }

    public static BaiduVoiceEngine getInstance()
    {
        if (instance == null)
        {
            instance = new BaiduVoiceEngine();
        }
        return instance;
    }

    /**
     * Builds the client and config only when they are null, so a changed punctuation setting takes
     * effect only after cancel() clears them. If getting the client throws SQLiteDiskIOException,
     * voiceClient stays null and the null checks in the start, stop and destroy paths skip the
     * client.
     */
    private void initClient()
    {
        if (voiceClient == null)
        {
            try{
                voiceClient = VoiceRecognitionClient.getInstance(ChocolateIME.appContext);
                voiceClient.setTokenApis(API_KEY, SECRET_KEY);
            }catch(SQLiteDiskIOException e){
            }
        }
        if (voiceConfig == null)
        {
            voiceConfig = new VoiceRecognitionConfig();
            voiceConfig.setProp(20000);
            voiceConfig.setLanguage("cmn-hans-CN");
            voiceConfig.enableVoicePower(true);
            if (!AppSettings.isVoiceInputAutoPunctuation()) {
                voiceConfig.disablePunctuation();
            }
            if (allowPartial)
            {
            }
            if (allowSpeechEnd)
            {
            }
            voiceConfig.setSampleRate(8000);
        }
    }

    @Override
    public void startListening()
    {
        if (!LatinIME.isNetworkAvailable())
        {
            handler.sendEmptyMessage(3);
        }
        else if (Calendar.getInstance().getTimeInMillis() - lastStartTime >= 800) {
            setActive(true);
            cancelMessages(20);
            initClient();
            //重置时间
            lastStartTime = Calendar.getInstance().getTimeInMillis();
            handler.sendEmptyMessage(1);
            if (this.voiceClient != null) {
                this.voiceClient.startVoiceRecognition(this.statusListener, voiceConfig);
            }
            // Any pending message 3 is removed before re-arming, so only one stays queued. It is
            // due after 3000 ms when connected, or 200 ms otherwise, unless VoiceStatusListener
            // cancels it on status 0.
            handler.removeMessages(3);
            if (NetworkState.isConnected()) {
                handler.sendMessageDelayed(handler.obtainMessage(3), 3000);
            }
            else {
                handler.sendMessageDelayed(handler.obtainMessage(3), 200);
            }
        }
    }

    @Override
    public void stopListening()
    {
        // With a client, message 20 is armed for 5000 ms after asking it to finish;
        // VoiceStatusListener cancels it when status 5 delivers a result. Without a client, code
        // 14 is sent at once.
        sendCode(6);
        cancelMessages(20);
        if (this.voiceClient != null) {
            this.voiceClient.speakFinish();
            handler.sendMessageDelayed(handler.obtainMessage(20), 5000);
        }
        else {
            sendCode(14);
        }
    }

    @Override
    public void destroy()
    {
        FileLogger.logVerbose(TAG, "close");
        setActive(false);
        setErrorState();
        cancelMessages(3);
        cancelMessages(20);
        cancelMessages(18);
        if (this.voiceClient != null) {
            this.voiceClient.stopVoiceRecognition();
        }
        else {
            sendCode(14);
        }
    }

    @Override
    public void cancel() {
        // Clearing both references makes the next initClient build a fresh client and a config
        // that re-reads the punctuation setting.
        this.voiceConfig = null;
        this.voiceClient = null;
    }

    /** 处理识别结果 */
    void handleResult(Object msg)
    {
        // Two result shapes are accepted. A list of lists of Candidate is joined from the first
        // candidate of each inner list, e.g. [[a,b],[c]] gives "ac". Otherwise the first element's
        // toString is used. A non-empty sentence goes out as message 7 with a one-item list, and
        // every other case posts message 13.
        errorCount = 0;
        if ((msg != null) && (msg instanceof List<?>))
        {
            List<?> lists = (List<?>) msg;
            if (lists.size() > 0) {
                String sentence;
                if (lists.get(0) instanceof List<?>) {
                    StringBuffer sentencebf = new StringBuffer();
                    List<?> ls = (List<?>) msg;
                    for (Object o : ls) {
                        List<?> l2 = (List<?>) o;
                        if (l2 != null && l2.size() > 0) {
                            // only use the first candidate.
                            Candidate candidate = (Candidate) l2.get(0);
                            sentencebf.append(candidate.getWord());
                        }
                    }
                    sentence = sentencebf.toString();
                }
                else {
                    sentence = lists.get(0).toString();
                }
                if (sentence != null
                        && sentence.length() != 0) {
                    List<String> cands = new ArrayList<String>();
                    cands.add(sentence);
                    handler.sendMessage(handler.obtainMessage(7, cands));
                }
                else
                {
                    // 无解析结果返回
                    handler.sendEmptyMessage(13);
                }
            }
            else
            {
                // 无解析结果返回
                handler.sendEmptyMessage(13);
            }
        }
        else
        {
            // 无解析结果返回
            handler.sendEmptyMessage(13);
        }
    }

    /**
     * One shared Runnable, so removeCallbacks with this reference drops any queued poll before a
     * new one is posted.
     */
    Runnable                       levelPoller      = new VoiceLevelPoller(this);

    /**
     * Built at field initialisation with this engine, and passed to the client on every
     * startVoiceRecognition call.
     */
    private VoiceRecognitionClient.VoiceClientStatusChangeListener statusListener = new VoiceStatusListener(this);

    @Override
    public String[] getLabels() {
        
        return SUPPORTED_CPU_ARCHS;
    }

}
