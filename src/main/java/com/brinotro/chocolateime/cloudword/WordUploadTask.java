/*
 * Uploads one word to the cloud service on an AsyncTask worker thread and reports a result code
 * back on the main thread. onPreExecute builds the coordinate URL. runUploadLoop then calls
 * postWords up to MAX_ATTEMPTS times while the task is not cancelled and NetworkAccessLimiter
 * allows it. deliverResult hands resultCode and a rebuilt UploadRequest to the callback, then
 * calls the done listener. postWords decodes the word through Engine, POSTs it, maps the server's
 * JSON status into resultCode, and returns whether the loop may stop; resultCode and success carry
 * over from one attempt to the next.
 */
package com.brinotro.chocolateime.cloudword;

import android.os.AsyncTask;

import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.http.HttpStreamClient;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.state.LocationService;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * task for upload words to server
 */
public class WordUploadTask extends AsyncTask<String, Integer, String> {
    private static String backgroundFinishedTag = "background_finished";
    /**
     * Stays ERROR_CODE_10000 if no attempt runs, for example when the limiter refuses the first
     * one. Otherwise each attempt that reaches a decision overwrites it.
     */
    private int resultCode = SystemException.ERROR_CODE_10000;
    /**
     * Set by onCancelled or abort. It is checked before each attempt and makes deliverResult skip
     * both callbacks.
     */
    private boolean cancelled = false;
    private WordUploadManager.UploadCallback resultCallback = null;
    /**
     * Becomes true on a 200 response whose body parses as JSON, or on any 4xx response. postWords
     * returns it on every path that reaches the end.
     */
    private boolean success = false;
    private Float coordX = null;
    private Float coordY = null;
    private int scene = 0;
    private String sceneKey = null;
    private String sceneExtra = null;
    private URL requestUrl = null;
    private String requestUrlText;
    /**
     * Holds the latest attempt's connection so the disconnect after the try block can reach it.
     */
    private HttpURLConnection connection = null;
    /**
     * The loop index runs 0, 1, 2, so postWords is called at most three times.
     */
    private static final int MAX_ATTEMPTS = 3; // one try and two retries
    private static final int MAX_RETRIES = 1;

    private WordUploadManager.DoneListener doneListener = null;
    /**
     * Rebuilt in the constructor with a null callback. This copy, not the manager's, is what the
     * callback receives.
     */
    private WordUploadManager.UploadRequest request;
    /**
     * Set to 1 by the constructor. prepareUrl, runUploadLoop and deliverResult act only when it is
     * 1.
     */
    private int state;

    @Override
    protected String doInBackground(String... params) {
        return runUploadLoop(params);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    public WordUploadTask(Float coordX, Float coordY, String code, String extra, String key, int scene, String hint, WordUploadManager.UploadCallback callback,
            WordUploadManager.DoneListener doneListener) {
        super();
        this.sceneKey = code;
        this.sceneExtra = extra;
        this.scene = scene;
        this.resultCallback = callback;
        this.coordX = coordX;
        this.coordY = coordY;
        this.doneListener = doneListener;

        // code is stored as sceneKey, extra as sceneExtra, and key goes into the rebuilt request's
        // extra slot. The spelling that postWords reads through request.getExtra therefore comes
        // from the key parameter.
        this.request = new WordUploadManager.UploadRequest(this.coordX, this.coordY, this.sceneKey, this.sceneExtra, key, this.scene, hint, null);
        this.state = 1;
    }

    public WordUploadTask(Float coordX, Float coordY, String code, String extra, String key, int scene,
            WordUploadManager.UploadCallback callback, WordUploadManager.DoneListener doneListener) {
        // Hint defaults to null.
        this(coordX, coordY, code, extra, key, scene, null, callback, doneListener);
    }

    public WordUploadTask(Float coordX, Float coordY, String code, String extra, String key,
            WordUploadManager.UploadCallback callback, WordUploadManager.DoneListener doneListener) {
        // Scene defaults to 0.
        this(coordX, coordY, code, extra, key, 0, callback, doneListener);
    }

    /**
     * Runs on the main thread before doInBackground. The coordinates are appended with
     * Float.toString, so 31.5 and 121.25 give a path ending /31.5/121.25, and a null coordinate
     * becomes the text null. A malformed URL leaves requestUrl null, which postWords reports as
     * ERROR_CODE_20000.
     */
    private void prepareUrl() {
        if (state != 1) {
            return;
        }
        requestUrlText = "https://cloud.example/words/" + coordX + "/" + coordY;
        try {
            requestUrl = new URL(requestUrlText);
        } catch (IOException e) {
            requestUrl = null;
        }
    }

    @Override
    protected void onPreExecute() {
        prepareUrl();
    }

    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled, so nothing is
     * delivered.
     */
    @Override
    protected void onCancelled() {
        cancelled = true;
    }

    /**
     * Sets cancelled directly, so the loop in doInBackground sees it before its next attempt, and
     * drops the callback. cancel(true) may interrupt the worker thread, and any exception from it
     * is ignored.
     */
    public void abort() {
        resultCallback = null;
        cancelled = true;
        try {
            cancel(true);
        } catch (Exception e) {
        }
    }

    /**
     * post words to server
     * @param requestUrl
     * @return true when no further attempt is needed
     * @throws SystemException
     */
    private boolean postWords(URL requestUrl) throws SystemException {
        try {
            // A missing URL returns the current success flag rather than true. The loop therefore
            // repeats the same outcome until MAX_ATTEMPTS and ends with ERROR_CODE_20000.
            if (requestUrl == null) {
                resultCode = SystemException.ERROR_CODE_20000;
                return success;
            }

            // The 10000 pair never reaches the network. The code is picked from LocationService's
            // location source: 3 gives 400000, 2 gives 300000, and anything else gives 200000.
            // Returning true ends the loop.
            if (coordX == 10000 && coordY == 10000) {
                if (LocationService.getInstance().getLocationSource() == 3) {
                    resultCode = SystemException.ERROR_CODE_400000;
                } else if (LocationService.getInstance().getLocationSource() == 2) {
                    resultCode = SystemException.ERROR_CODE_300000;
                } else { // none valid position

                    resultCode = SystemException.ERROR_CODE_200000;
                }
                return true;
            }

            Engine.CloudWord cw = new Engine.CloudWord();
            cw.code = this.sceneKey;
            // The request's tag is the word as shown; its extra is the spelling.
            cw.spelling = this.request.getExtra();
            // A false result is final, so the loop stops with ERROR_CODE_30000. On true, cw.text
            // is the word that gets uploaded.
            if (!Engine.decodeCloudWord(cw)) {
                resultCode = SystemException.ERROR_CODE_30000;
                return true;
            }

            // The form body is built by hand, so the word must be URL-encoded; for example 你好
            // becomes %E4%BD%A0%E5%A5%BD.
            String word = URLEncoder.encode(cw.text, "utf-8");

            connection = (HttpURLConnection) requestUrl.openConnection();
            // A connect or read timeout throws, which the catch below turns into ERROR_CODE_10000
            // and another attempt.
            connection.setConnectTimeout(2000); // connect timeout 2s
            // read timeout 2s
            connection.setReadTimeout(2000);
            connection.setRequestMethod("POST");
            // The version header is sent only when HttpStreamClient.kmxVersion is non-empty.
            if (HttpStreamClient.kmxVersion != null && HttpStreamClient.kmxVersion.length() > 0) {
                connection.setRequestProperty(
                        "X-Kmx-Version", HttpStreamClient.kmxVersion);
            }
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Every attempt that gets this far is counted by NetworkAccessLimiter, whose isAllowed
            // is checked before each attempt in runUploadLoop.
            NetworkAccessLimiter.getInstance().recordRequest();

            // send data
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // Example: word 你好 with scene 2 gives ew=%E4%BD%A0%E5%A5%BD&f=2. After encoding the
            // text is ASCII, so the default charset used by getBytes does not alter it.
            String strParam = "ew=" + word + "&f=" + scene;
            byte[] data = strParam.getBytes();
            dos.write(data);
            dos.flush();
            dos.close();
            // Logs only the length of the coordinate suffix, leading slash included: for
            // /31.5/121.25 that is 12.
            FileLogger.logVerbose("add scene", "url param len = "
                    + (requestUrlText.length() - "https://cloud.example/words".length()));

            // parse response
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                if (is != null) {
                    String strResult = IoUtils.readString(is);
                    if (strResult != null) {
                        FileLogger.logVerbose("add scene result", "result = " + strResult.length());
                    }
                    // An empty or missing body leaves success false, so the loop tries again.
                    if (strResult != null && strResult.length() > 0) {
                        try {
                            JSONObject json = new JSONObject(strResult);
                            // status
                            int status = json.optInt("status");
                            // optInt gives 0 for a missing or non-numeric status, and 0 matches no
                            // case. Any status other than 200 and 744 to 747 keeps resultCode from
                            // the previous attempt or the default.
                            switch (status) {
                                case 200 :
                                    resultCode = SystemException.ERROR_CODE_0;
                                    break;
                                case SystemException.ERROR_CODE_744 :
                                    resultCode = SystemException.ERROR_CODE_744;
                                    break;
                                case SystemException.ERROR_CODE_745 :
                                    resultCode = SystemException.ERROR_CODE_745;
                                    break;
                                case SystemException.ERROR_CODE_746 :
                                    resultCode = SystemException.ERROR_CODE_746;
                                    break;
                                case SystemException.ERROR_CODE_747 :
                                    resultCode = SystemException.ERROR_CODE_747;
                                    break;
                                default :
                                    break;
                            }
                            // Any body that parses as JSON counts as done, whatever its status. A
                            // parse error skips this line and the loop tries again.
                            success = true;
                        } catch (Exception e) {
                        }
                    }
                    is.close();
                }
            } else if (400 <= connection.getResponseCode() && connection.getResponseCode() < 500) {
                // A 4xx response ends the loop without changing resultCode. 5xx and other codes
                // leave success false and retry.
                success = true;
            }
        } catch (SystemException e) {
            // A SystemException passes its own code through. Any other exception, including
            // timeouts and I/O errors, records ERROR_CODE_10000. Neither changes success, so the
            // loop tries again.
            FileLogger.logVerbose("addSceneWord", "ChocolateIMEException : " + e.getMessage());
            resultCode = e.getErrorCode();
        } catch (Exception e) {
            FileLogger.logVerbose("addSceneWord", "Exception : " + e.getMessage());
            resultCode = SystemException.ERROR_CODE_10000;
        }
        // Reached after the try block unless an early return happened. Failures while
        // disconnecting, including when no connection exists yet, are ignored.
        try {
            connection.disconnect();
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * 执行上传任务，在重试MAX_ATTEMPTS次失败后返回；遇到不可重试的异常也返回
     */
    protected String runUploadLoop(String... params) {
        if (state == 1) {
            // Trace with a 503 on every attempt: i=0, 1 and 2 each return false, i=3 breaks, and
            // resultCode stays at its default 10000. An exception escaping postWords also ends the
            // loop.
            for (int i = 0; ; i++) {
                try {
                    if (i >= MAX_ATTEMPTS || cancelled
                            || !NetworkAccessLimiter.getInstance().isAllowed()) {
                        break;
                    }
                    if (postWords(requestUrl)) {
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
        // The tag only feeds onPostExecute; deliverResult decides from the fields.
        return backgroundFinishedTag;
    }

    /**
     * 执行回调
     * @param result
     */
    protected void deliverResult(String result) {
        // A cancelled task delivers nothing, so neither the callback nor the done listener runs.
        if (cancelled || state != 1) {
            return;
        }
        // dispatch
        if (resultCallback != null) {
            // Runs on the main thread before onDone.
            resultCallback.onResult(resultCode, request);
        }
        if (doneListener != null) {
            doneListener.onDone();
        }
    }

}
