/*
 * Builds an error report from device and app details and POSTs it as JSON to a fixed log address.
 * It matches ErrorLogSender except in send: the body is encoded with StringEntity's default
 * charset instead of UTF-8, and a reply other than 200 is turned into an exception instead of
 * being ignored. getInstance creates the single instance on first use.
 */
package com.brinotro.chocolateime.net.request;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.LatinIME;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ErrorReportUploader {

    public static final String LOG_URL = "http://log.example/log";

    private static ErrorReportUploader instance;

    private ErrorReportUploader() { }

    public static ErrorReportUploader getInstance() {
        if (instance == null) {
            instance = new ErrorReportUploader();
        }
        return instance;
    }

    /**
     * Returns 1 only when the server answers 200. Any other status throws an IOException inside
     * the try, which the catch wraps, like every other failure, in a RuntimeException; the finally
     * block shuts down this call's client either way.
     */
    public int send(JSONObject msg) {

        HttpParams httpParams = new BasicHttpParams();
        httpParams.setParameter("charset",
                "UTF-8");
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(LOG_URL);
        httpPost.setHeader("Accept-Encoding", "gzip");
        httpPost.setHeader("Content-Type","application/json; charset=UTF-8");

        try {
            // No charset argument is given, so the text is encoded with StringEntity's default
            // charset, not UTF-8.
            StringEntity requestEntity = new StringEntity(msg.toString());
            requestEntity.setContentType("text/json");
            requestEntity.setChunked(true);
            httpPost.setEntity(requestEntity);
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The 200 body is read to drain the stream; its text is not used.
                readStream(response.getEntity().getContent());
            } else {
                throw new IOException("Upload failed with status "
                        + response.getStatusLine().getStatusCode());
            }

            return 1;

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Copies the stream byte by byte and decodes it with the platform default charset, leaving the
     * stream open.
     */
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = 0;
        while ((i = is.read()) != -1) {
            bo.write(i);
        }
        return bo.toString();
    }

    /**
     * Puts the four strings and errorDate in a nested "message" object, using the current time
     * when ed is null. type is 0 in debug mode, else 2 for beta and 1 otherwise. Returns null
     * after printing the trace if any put throws.
     */
    public JSONObject buildReport(String errMsg, String appVersion,
            String phoneType, String androidVersion, Date ed) {
        JSONObject result = null;

        try {
            JSONObject msg = new JSONObject();
            msg.put("IMEVersion", appVersion);
            msg.put("errorMessage", errMsg);
            msg.put("phoneType", phoneType);
            msg.put("androidVersion", androidVersion);

            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            msg.put("errorDate", sdf.format(ed != null ? ed : new Date(System.currentTimeMillis())));
            result = new JSONObject();
            result.put("message", msg);
            int type = LatinIME.isDebugMode() ? 0 : (AppConfig.isBeta ? 2 : 1);
            result.put("type", type);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
