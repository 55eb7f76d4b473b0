/*
 * Builds Apache HttpClient requests (multipart POST, GET with a query string, DELETE) and sends
 * them through a client from an HttpClientProvider, adding version headers and, optionally, Basic
 * auth. Each public request method builds a request and passes it to execute2, which attaches the
 * headers, runs the request and turns failures into AppException codes through wrapException. The
 * version strings are computed once in a static block and shared by every instance. The request
 * and aborted fields are shared with abort and AbortThread, so a call on another thread can cancel
 * the request in flight, and ProgressOutputStream reports upload percentages for multipart bodies.
 */
package com.brinotro.chocolateime.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brinotro.chocolateime.AppConfig;
import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.h.exception.DefaultException;
import com.brinotro.chocolateime.h.exception.HttpException;
import com.brinotro.chocolateime.net.request.ApiRequest.ProgressListener;
import com.brinotro.chocolateime.util.Logger;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * This class encapsulates the network operations.
 */
public class HttpRequester {

    public static final String VERSION_HEADER = "X-OCT-Version";

    public static final String RELEASE_HEADER = "X-OCT-Release";

    /**
     * Set once by initVersionStrings when the class loads and sent as X-Kmx-Version; for example,
     * version name 1.2 and version code 5 give 1.2.5-dev.
     */
    public static String kmxVersion = null;

    /**
     * Semicolon-separated manufacturer-model, OS release, version name and version code, sent as
     * the X-OCT-Version header.
     */
    public static String octVersion = null;

    /**
     * The request in flight. It is package-visible so AbortThread can abort it, and it is set by
     * postForm before the body is built and by execute2 before sending.
     */
    HttpRequestBase request;

    public long contentLength;

    /**
     * Set by abort or AbortThread before the request is aborted, so the failure that execute then
     * raises maps to DefaultException in wrapException. Nothing in this class clears it.
     */
    boolean aborted = false;

    private final HttpClientProvider clientHolder;

    static {
        // Runs once per class load, before any instance exists, so every request carries the same
        // version strings.
        initVersionStrings();
    }

    public HttpRequester(HttpClientProvider clientHolder) {
        this.clientHolder = clientHolder;
        // The client is refreshed for each new requester, before any request is made.
        this.clientHolder.refreshClient();

    }

    public HttpRequester() {
        this(SystemProxyHttpClient.getInstance());
    }

    private static void initVersionStrings() {
        final String model = android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL;
        final String systemVersion = android.os.Build.VERSION.RELEASE;
        String versionName = "unknown";
        String versionCode = "0";

        // Keeps the defaults unknown and 0 when the package lookup fails or the app context is not
        // set yet (the NullPointerException case), which gives unknown.0-dev.
        try {
            final Context context = ChocolateIME.appContext;
            final String packageName = context.getPackageName();
            final PackageManager pm = context.getPackageManager();
            assert pm != null;
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        kmxVersion = versionName + "." + versionCode + "-" + "dev";

        // Each value has ';' replaced by '-' because ';' separates the four fields; for example,
        // model Acme-X1, release 9, name 1.2 and code 5 give Acme-X1;9;1.2;5.
        octVersion = String.format("%1$s;%2$s;%3$s;%4$s",
                model.replace(';', '-'), systemVersion.replace(';', '-'), versionName.replace(';', '-'), versionCode.replace(';', '-'));
    }

    /**
     * paramMap must be non-null. execute2 gets isAuth and isReturnNull both true, so failures
     * always throw, and Basic auth is added only when credential is non-null.
     */
    public HttpResponse postForm(String url, Map<String, String> headerMap,
                                 Map<String, Object> paramMap, ProgressListener listener,
                                 String credential) throws AppException, IOException {
        HttpPost post = new HttpPost(url);
        // Stored before the body is built so that abort can reach this request early.
        this.request = post;
        if (!paramMap.isEmpty()) {
            // Each part gets one of several encodings, chosen first by the value's type and then
            // by its key.
            CountingMultipartEntity entity = new CountingMultipartEntity(listener);
            Set<Map.Entry<String, Object>> set = paramMap.entrySet();
            for (Map.Entry<String, Object> e : set) {

                // A list becomes one UTF-8 text part per element, all under the same key; an empty
                // list adds no part.
                if (e.getValue() instanceof List<?>) {
                    for (String v : ((List<String>) e.getValue())) {
                        entity.addPart(e.getKey(), new StringBody(v, Charset.forName("UTF-8")));
                    }
                } else if (e.getValue() instanceof File) {
                    entity.addPart(e.getKey(), new FileBody((File) e.getValue()));
                } else {
                    // For these keys the value's string form is taken as a file path, and the file
                    // itself is uploaded.
                    if (e.getKey().equals("pic") || e.getKey().equals("voice")
                            || e.getKey().equals("video") || e.getKey().equals("upload")) {
                        String value = e.getValue().toString();
                        entity.addPart(e.getKey(), new FileBody(new File(value)));
                    } else if (e.getKey().equals("file")) {
                        // Under the key file the value is cast to a byte array and sent with the
                        // file name file.
                        entity.addPart(e.getKey(), new ByteArrayBody(
                                (byte[]) e.getValue(), "file"));
                    } else {
                        entity.addPart(e.getKey(), new StringBody(
                                e.getValue().toString(), Charset.forName("UTF-8")));
                    }
                }
            }
            // Leaves the POST without a body when only empty lists were given.
            if (entity.getPartCount() > 0)
                post.setEntity(entity);
        }

        Logger.info("POST URL >>> " + url);
        return execute2(post, headerMap, true, credential, true);
    }

    /**
     * 创建Get请求
     */
    public HttpResponse get(String url, Map<String, String> headerMap,
                            boolean isAuth, String credential, boolean ignoreError,
                            Map<String, Object> paramMap) throws AppException {
        // Query parameters go into the URL; the GET carries no body.
        url = buildUrl(url, paramMap);

        HttpGet get = new HttpGet(url);

        Logger.info("GET >>> " + url);
        // ignoreError is inverted here: when it is true, execute2 returns null on a transport
        // failure instead of throwing.
        return execute2(get, headerMap, isAuth, credential, !ignoreError);
    }


    /**
     * 创建delete请求
     */
    public HttpResponse delete(String url, Map<String, Object> paramMap,
                               String credential) throws AppException {
        url = buildUrl(url, paramMap);

        HttpDelete delete = new HttpDelete(url);

        Logger.info("DELETE >>> " + url);
        // Sends no extra headers. Auth is added when credential is non-null, and failures throw.
        return execute2(delete, null, true, credential, true);
    }

    /**
     * Appends key=value pairs joined by '&'. Values are URL-encoded as UTF-8, but keys are not;
     * for example, {q="a b", n=3} on /s gives /s?q=a+b&n=3, in map iteration order. A null or
     * empty map returns url unchanged, and a null value is sent as the text null.
     */
    private String buildUrl(String url, Map<String, Object> queryMap) {
        if (queryMap != null && queryMap.size() > 0) {
            StringBuilder builder = new StringBuilder(url);
            builder.append("?");
            for (Entry<String, Object> entry : queryMap.entrySet()) {
                String param = String.valueOf(entry.getValue());
                try {
                    param = URLEncoder.encode(param, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                builder.append(entry.getKey()).append("=")
                        .append(param).append("&");
            }
            // Drops the trailing '&' left by the loop; the map is non-empty here, so one is always
            // present.
            builder.deleteCharAt(builder.length() - 1);

            url = builder.toString();
        }
        return url;
    }

    /**
     * 生成Request Header，执行请求
     */
    private HttpResponse execute2(HttpRequestBase request,
                                  Map<String, String> appendHeader, boolean isAuth,
                                  String credential, boolean isReturnNull) throws AppException {
        HttpResponse ret = null;
        AppException appException = null;

        if (request == null) {
            throw new AppException(30000, "Request is null.");
        }

        // The credential is turned into bytes with the platform default charset before Base64
        // encoding.
        if (isAuth && credential != null) {
            byte[] data = credential.getBytes();
            request.addHeader("Authorization", "Basic " + Base64.encode(data, 0, data.length));
            Logger.info("HttpRequest[" + request.getMethod() + "] with credentials");
        }

        if (kmxVersion != null && kmxVersion.length() > 0) {
            request.addHeader("X-Kmx-Version", kmxVersion);
        }
        // The release header is sent only together with X-OCT-Version.
        if (octVersion != null && octVersion.length() > 0) {
            request.addHeader(VERSION_HEADER, octVersion);
            request.addHeader(RELEASE_HEADER, AppConfig.releaseInfo.toString());
        }
        // Extra headers are added after the standard ones with addHeader, so a duplicate name
        // produces a repeated header rather than replacing the earlier one.
        if (appendHeader != null) {
            Set<String> keys = appendHeader.keySet();
            for (String key : keys) {
                request.addHeader(key, appendHeader.get(key));
            }
        }

        // A URL without a host, such as a relative path, fails here with code 10002 before
        // anything is sent, whatever isReturnNull is.
        if (request.getURI().getHost() == null) {
            throw new HttpException(10002, null);
        }

        this.request = request;
        try {
            // The response is returned whatever its status code; checking the status is left to
            // the caller.
            ret = clientHolder.getHttpClient().execute(request);
        } catch (NullPointerException e) {
            request.abort();
            appException = new HttpException(10002, e);
        } catch (Exception e) {
            request.abort();
            // isAborted lets a cancel from abort be reported as DefaultException instead of as a
            // network error.
            appException = wrapException(isAborted(), e);
        }

        // With isReturnNull false, the failure is dropped and null is returned.
        if (isReturnNull && appException != null) {
            throw appException;
        }
        this.request = request;

        return ret;
    }


    /**
     * Rethrows e so that wrapException can sort it by type using catch clauses.
     */
    private static void __throw(final Exception e) throws Exception {
        throw e;
    }

    /**
     * The catches list IOException subtypes such as SocketTimeoutException and
     * UnknownHostException before IOException, so each keeps its own code. For example, a
     * SocketTimeoutException gives HttpException 10004, a plain IOException gives 10006, and an
     * unlisted exception gives AppException 30000. An existing AppException is passed through
     * unchanged.
     */
    public static AppException wrapException(boolean isAborted, Exception e) {
        AppException appException = null;
        if (isAborted)
            appException = new DefaultException();
        else {
            try {
                __throw(e);
            } catch (final java.lang.IllegalStateException e1) {
                appException = new HttpException(10002, e1);
            } catch (final java.lang.IllegalArgumentException e1) {
                appException = new HttpException(10002, e1);
            } catch (final javax.net.ssl.SSLException e1) {
                appException = new HttpException(10003, e1);
            } catch (final java.net.SocketTimeoutException e1) {
                appException = new HttpException(10004, e1);
            } catch (final org.apache.http.conn.ConnectTimeoutException e1) {
                appException = new HttpException(10004, e1);
            } catch (final org.apache.http.client.ClientProtocolException e1) {
                appException = new HttpException(10006, e1);
            } catch (final java.io.InterruptedIOException e1) {
                appException = new HttpException(10004, e1);
            } catch (final java.net.UnknownHostException e1) {
                appException = new HttpException(10002, e1);
            } catch (final java.net.SocketException e1) {
                appException = new HttpException(10007, e1);
            } catch (final IOException e2) {
                appException = new HttpException(10006, e2);
            } catch (final OutOfMemoryError e1) {
                System.gc();
                appException = new AppException(70000, e1);
            } catch (final NullPointerException e1) {
                appException = new HttpException(10002, e1);
            } catch (final AppException ae1) {
                appException = ae1;
            } catch (final java.lang.Exception e1) {
                appException = new AppException(30000, e1);
            }
        }
        return appException;
    }

    /**
     * Cancels the stored request only if it is not already aborted. On the main thread the work is
     * handed to an AbortThread so it does not run on the UI thread; any Exception or
     * AssertionError raised along the way is swallowed.
     */
    public void abort() {
        try {
            if (request != null) {
                if (!request.isAborted()) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // The flag is set first so that the failing execute call sees isAborted as
                        // true.
                        aborted = true;
                        request.abort();
                    } else
                        new AbortThread(this).start();
                }
            }
        } catch (final AssertionError e) {
            // failures while aborting are ignored
        } catch (final Exception e) {
            // failures while aborting are ignored
        }
    }

    public boolean isAborted() {
        return aborted;
    }

    /**
     * Inner class that counts parts so postForm can tell whether any were added; both addPart
     * overloads increment the count.
     */
    public class CountingMultipartEntity extends MultipartEntity {

        private final ProgressListener progressListener;

        private int partCount = 0;

        public int getPartCount() {
            return partCount;
        }

        public CountingMultipartEntity(ProgressListener progressListener) {
            super();
            this.progressListener = progressListener;
        }

        @Override
        public void addPart(FormBodyPart part) {
            partCount++;
            super.addPart(part);
        }

        @Override
        public void addPart(String name, ContentBody body) {
            partCount++;
            super.addPart(name, body);
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // Wraps the stream at write time so progress is measured against this entity's
            // computed content length.
            super.writeTo(new ProgressOutputStream(outstream, progressListener, getContentLength()));
        }

    }

    /**
     * Passes every byte through unchanged and reports progress only when the percentage has risen
     * by more than 5 since the last report, or has reached 100. For example, with totalLength
     * 1000, writing 70 bytes gives 7 (0 < 2, reported), 120 bytes gives 12 (7 < 7 is false,
     * skipped), and 130 bytes gives 13 (reported).
     */
    public static class ProgressOutputStream extends FilterOutputStream {

        private long totalLength = 0;

        private final ProgressListener listener;

        private int lastPercent = 0;

        private long bytesWritten;

        public ProgressOutputStream(OutputStream out, ProgressListener listener, long totalLength) {
            super(out);
            this.totalLength = totalLength;
            this.listener = listener;
            this.bytesWritten = 0;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // The count is increased only after the write, so a write that throws is not counted.
            out.write(buffer, offset, length);
            bytesWritten += length;
            if (null != listener) {
                // Multiplies before dividing so integer division keeps the percentage; the long
                // arithmetic avoids int overflow on large uploads.
                int percent = (int) ((bytesWritten * 100) / totalLength);
                if (lastPercent < percent - 5 || percent == 100) {
                    lastPercent = percent;
                    listener.onProgress(lastPercent);
                }
            }
        }

        /**
         * Writes a single byte and tracks the number of bytes written.
         */
        @Override
        public void write(int oneByte) throws IOException {
            // Applies the same progress rule as the array write, one byte at a time.
            out.write(oneByte);
            bytesWritten++;
            if (null != listener) {
                int percent = (int) ((bytesWritten * 100) / totalLength);
                if (lastPercent < percent - 5 || percent == 100) {
                    lastPercent = percent;
                    listener.onProgress(lastPercent);
                }
            }
        }
    }

}
