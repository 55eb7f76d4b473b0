/*
 * Runs an HTTP call as a cancellable task and passes the raw response stream to the subclass.
 * execute checks connectivity, creates a new HttpStreamClient, asks for the URL and, for POST, for
 * a body map and its byte form, then hands the stream the client returns to parseStream. No
 * response status is examined in this class. The client is kept in a field so that cancel can
 * abort it.
 */
package com.brinotro.chocolateime.net.request;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.brinotro.chocolateime.h.exception.HttpSystemException;
import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.http.HttpStreamClient;
import com.brinotro.chocolateime.task.CancellableTask;
import com.brinotro.chocolateime.util.NetworkState;

public abstract class StreamRequest extends CancellableTask {

    public enum RequestMethod {
        NONE, POST, GET, DELETE
    }

    public static final String BOUNDARY = "7cd4a6d158c";

    public static final String BOUNDARY_PREFIX = "--" + BOUNDARY;

    public static final String BOUNDARY_END = "--" + BOUNDARY + "--";

    public long contentLength;

    protected RequestMethod method = RequestMethod.POST;

    protected boolean cacheEnabled = true;

    HttpStreamClient httpClient;

    @Override
    public void execute() throws Exception {

        // Offline fails with HttpSystemException 10001 before any client is made; a null or empty
        // URL fails with SystemException 30000.
        if (!NetworkState.isConnected()) {
            throw new HttpSystemException(10001, null);
        }

        httpClient = createClient();

        String url = getUrl();

        if (url == null || url.length() <= 0) {
            throw new SystemException(30000);
        }

        InputStream is;
        if (method == RequestMethod.POST) {
            // fillBody fills the map and getBody turns the same map into the bytes sent; both go
            // to the client.
            Map<String, Object> data = new HashMap<String, Object>();
            fillBody(data);

            is = httpClient.post(url, data, getBody(data));
        } else if (method == RequestMethod.GET) {
            is = httpClient.get(url, cacheEnabled);
            // Only GET reads the length back from the client.
            contentLength = httpClient.contentLength;
        } else if (method == RequestMethod.DELETE) {
            is = httpClient.delete(url);
        } else {
            throw new RuntimeException("HTTP Method unset!");
        }

        // Checked after the stream is obtained, so a cancelled task does not parse.
        checkCancelled();

        parseStream(is);

    }

    protected HttpStreamClient createClient() {
        return new HttpStreamClient();
    }

    @Override
    public void cancel() {
        if (httpClient != null) {
            httpClient.abort();
        }

        super.cancel();
    }

    protected abstract void fillBody(Map<String, Object> params);

    protected abstract byte[] getBody(Map<String, Object> params);

    protected abstract String getUrl();

    protected abstract void parseStream(InputStream inputStream)
            throws IOException, Exception;
}
