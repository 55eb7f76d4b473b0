/*
 * Runs one HTTP call as a background task and turns its reply into parsed data or an exception.
 * execute checks connectivity, builds a fresh HttpRequester, asks the subclass for the URL, query
 * parameters and body, sends them with the chosen method, and hands the response to
 * handleResponse. A 200 or 206 reply goes to onHeaders and then parseStream, and any other status
 * becomes an HttpException. The client made by execute is kept in a field so that cancel, which
 * may be called while the call runs, can abort it.
 */
package com.brinotro.chocolateime.net.request;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.json.JSONException;
import org.json.JSONObject;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.h.exception.HttpException;
import com.brinotro.chocolateime.http.HttpRequester;
import com.brinotro.chocolateime.task.BroadcastTask;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util.NetworkState;

public abstract class ApiRequest extends BroadcastTask {
    
    public static final String BOUNDARY = "7cd4a6d158c";

    public static final String BOUNDARY_PREFIX = "--" + BOUNDARY;

    public static final String BOUNDARY_END = "--" + BOUNDARY + "--";

    public enum HttpMethod {
        NONE, POST, GET, DELETE
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Set from the client after a GET and then overwritten from the response entity in
     * handleResponse, so after a handled reply it holds the entity's reported length, which
     * HttpEntity gives as negative when unknown.
     */
    public long contentLength;

    /**
     * Defaults to POST and can be changed by subclasses before execute; NONE makes execute throw a
     * RuntimeException.
     */
    protected HttpMethod method = HttpMethod.POST;

    /**
     * Passed, together with forceRefresh, only to GET calls.
     */
    protected boolean cacheEnabled = true;

    protected boolean forceRefresh = false;

    /**
     * Replaced on every execute and null before the first one; cancel reads it to abort the call
     * in progress.
     */
    HttpRequester httpClient;

    protected String tag;

    protected ProgressListener progressListener;

    /**
     * Passed unchanged to each of the three request calls.
     */
    private String baseUrl;

    protected ApiRequest() {
    }

    /**
     * Returning false makes execute fill and validate a body even for GET and DELETE; with the
     * default true, only POST fills one.
     */
    protected boolean useQueryParams() {
        return true;
    }

    /**
     * Called with the filled body; returning false makes execute throw HttpException 20004 before
     * anything is sent.
     */
    protected boolean validateParams(Map<String, Object> params) {
        return true;
    }

    @Override
    public void execute() throws Exception {

        // Checked before the client is created, so an offline call sends nothing and leaves
        // httpClient as it was.
        if (!NetworkState.isConnected()) {
            throw new HttpException(10002, null);
        }

        HttpResponse response = null;

        httpClient = createClient();

        String url = getRequestUrl();

        if (url == null || url.length() <= 0) {
            throw new HttpException(10002, null);
        }

        try {
            Map<String, String> queryParams = new HashMap<String, String>();

            // Query parameters are filled for every method; only whether a body is filled depends
            // on the method.
            fillParams(queryParams);

            Map<String, Object> postParams = new HashMap<String, Object>();
            if (!useQueryParams() || method == HttpMethod.POST) {
                fillBody(postParams);
                if (!validateParams(postParams)) {
                    throw new HttpException(20004, null);
                }
            }

            if (method == HttpMethod.POST) {
                response = httpClient.postForm(url, queryParams, postParams,
                        progressListener, baseUrl);
            } else if (method == HttpMethod.GET) {
                response = httpClient.get(url, queryParams, cacheEnabled,
                        baseUrl, forceRefresh, postParams);
                contentLength = httpClient.contentLength;
            } else if (method == HttpMethod.DELETE) {
                response = httpClient.delete(url, postParams, baseUrl);
            } else {
                throw new RuntimeException("HTTP Method unset!");
            }

        } catch (AppException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }

        // Checked between receiving the response and parsing it, so a cancel that arrives during
        // the request stops before parsing.
        checkCancelled();

        try {
            handleResponse(response);

        } catch (Exception e) {
            // Errors from parsing, including the HttpException for a bad status, are handed to
            // wrapException together with whether the client was aborted.
            throw HttpRequester.wrapException(httpClient.isAborted(), e);
        }
    }

    protected HttpRequester createClient() {
        return new HttpRequester();
    }

    /**
     * Repeats one name for each value, without encoding: name "id" with values ["1","2"] gives
     * "?id=1&id=2&" and the trailing & is deleted. An empty list leaves only "?", which the delete
     * removes, giving an empty string.
     */
    protected static String buildQuery(String name, List<String> values) {
        StringBuilder query = new StringBuilder();

        query.append("?");
        for (String value : values) {
            query.append(name).append("=").append(value).append("&");
        }
        query.deleteCharAt(query.length() - 1);

        return query.toString();
    }

    /**
     * Status 200 and 206 pass the headers to onHeaders before parseStream reads the body. For any
     * other status the body is read as text and parsed as JSON with optional code (default 0) and
     * msg (default empty); every path in that branch ends by throwing, and isSuccess only decides
     * whether the HttpException carries that code and message. Text that is not JSON, or a missing
     * body, throws HttpException with the status alone.
     */
    protected void handleResponse(HttpResponse response) throws Exception {

        InputStream content = null;

        StatusLine statusLine = response.getStatusLine();
        if (statusLine == null) {
            throw new AppException(10000, true);
        }

        int statusCode = statusLine.getStatusCode();

        Logger.info("Http response status: " + statusCode);
        content = response.getEntity().getContent();
        contentLength = response.getEntity().getContentLength();
        if (statusCode == 200 || statusCode == 206) {
            onHeaders(response.getAllHeaders());
            parseStream(content);
        } else if (content != null) {
            String responseText = IoUtils.readString(content);

            Logger.info("Http response data: <<< " + responseText);
            if (responseText != null) {
                try {
                    JSONObject json = new JSONObject(responseText);

                    int errCode = json.optInt("code", 0);
                    String message = json.optString("msg", "");


                    boolean success = isSuccess(statusCode, errCode, message);
                    if (!success) {
                        throw new HttpException(statusCode, errCode, message);
                    }
                } catch (JSONException e) {
                    throw new HttpException(statusCode, null);
                } catch (Exception e) {
                    throw e;
                }
            }
            throw new HttpException(statusCode, null);
        } else {
            throw new HttpException(statusCode, null);
        }
    }

    private class CancelThread extends Thread {

        @Override
        public void run() {
            if (httpClient != null) {
                httpClient.abort();
            }
        }
    }

    /**
     * Aborts the client of the current execute, if one was created, then marks the task cancelled
     * through super.cancel.
     */
    @Override
    public void cancel() {
        if (httpClient != null) {
            httpClient.abort();
        }

        super.cancel();
    }

    /**
     * As written it never returns normally: it throws an HttpException with the status, code and
     * message, which handleResponse lets propagate. An override that returns true makes
     * handleResponse throw with the status alone.
     */
    protected boolean isSuccess(int httpStatusCode, int errCode, String msg)
            throws Exception {
        throw new HttpException(httpStatusCode, errCode, msg);
    }

    /**
     * Empty by default, so the query map stays empty unless a subclass adds entries.
     */
    protected void fillParams(Map<String, String> params) {
    }

    protected abstract void fillBody(Map<String, Object> params);

    protected abstract String getRequestUrl();

    protected abstract void parseStream(InputStream inputStream)
            throws IOException, Exception;

    /**
     * Called only for 200 and 206 replies, before parseStream.
     */
    protected void onHeaders(Header[] headers) {
        // to override
    }
}
