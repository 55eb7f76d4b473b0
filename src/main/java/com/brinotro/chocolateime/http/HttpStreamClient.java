/*
 * Sends GET, DELETE and form or raw-body POST requests through a client from an HttpClientSupplier
 * and returns the response body as an InputStream. Every request goes through execute3, which
 * first asks NetworkAccessLimiter for permission and records the request, then runs it and turns
 * transport failures and any non-200 status into SystemException or HttpSystemException codes. The
 * version strings are computed once per class load and shared by all instances, and the stored
 * request lets abort cancel the call in flight. md5Sign is a standalone helper for signing
 * parameter maps.
 */
package com.brinotro.chocolateime.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.cloudword.NetworkAccessLimiter;
import com.brinotro.chocolateime.h.exception.HttpSystemException;
import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * This class encapsulates the network operations.
 */
public class HttpStreamClient {

	private static final String TAG = HttpStreamClient.class.getSimpleName();

	public static final String VERSION_HEADER = "X-OCT-Version";

	public static final String RELEASE_HEADER = "X-OCT-Release";

	public static String kmxVersion = null;

	public static String octVersion = null;

	/**
	 * The latest request given to post or execute3; abort cancels it.
	 */
	private HttpRequestBase request;

	/**
	 * Body length of the last successful response; Apache reports a negative value when the length
	 * is unknown.
	 */
	public long contentLength;

	private HttpClientSupplier clientSource;

	static {
		initVersionStrings();
	}

	public HttpStreamClient() {
		this(ClientSourceProvider.getInstance());
	}

	public HttpStreamClient(HttpClientSupplier clientSource) {
		this.clientSource = clientSource;
		// The client is refreshed for each new instance, before any request.
		this.clientSource.refreshClient();
	}

	private static void initVersionStrings() {
		String model = android.os.Build.MANUFACTURER + "-"
				+ android.os.Build.MODEL;
		String systemVersion = android.os.Build.VERSION.RELEASE;
		String versionName = "unknown";
		String versionCode = "0";

		// Keeps the defaults unknown and 0 if the app context is missing or the package lookup
		// fails.
		try {
			Context context = ChocolateIME.appContext;
			String packageName = context.getPackageName();
			PackageManager pm = context.getPackageManager();
			assert pm != null;
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		kmxVersion = versionName + "." + versionCode + "-" + "dev";

		// Semicolons in each value are replaced because ';' separates the four fields.
		octVersion = String.format("%1$s;%2$s;%3$s;%4$s", model.replace(';',
				'-'), systemVersion.replace(';', '-'), versionName.replace(';',
				'-'), versionCode.replace(';', '-'));
	}

	/**
	 * paramMap must be non-null even when reqData is given. With reqData, the raw bytes become the
	 * body under a fixed multipart boundary, so the caller must have encoded them using boundary
	 * 7cd4a6d158c.
	 */
	@SuppressWarnings("unchecked")
	public InputStream post(String url, Map<String, Object> paramMap,
			byte[] reqData) throws SystemException, IOException {

		List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();

		Set<Entry<String, Object>> set = paramMap.entrySet();
		for (Entry<String, Object> e : set) {

			// Only id and name lists expand into repeated pairs, so id=[1,2] gives id=1&id=2; any
			// other value, other lists included, is sent through toString.
			if ((e.getKey().equals("id") || e.getKey().equals("name"))
					&& e.getValue() instanceof List<?>) {
				for (String v : ((List<String>) e.getValue())) {
					params.add(new BasicNameValuePair(e.getKey(), v.toString()));
				}
			} else {
				params.add(new BasicNameValuePair(e.getKey(), e.getValue()
						.toString()));
			}

		}

		HttpPost post = new HttpPost(url);
		this.request = post;
		if (reqData == null) {
			post.setHeader("Content-Type",
					"application/x-www-form-urlencoded");

			post.setHeader("Accept", "text/plain,text/vnd.wap.wml,text/html, "
					+ "application/vnd.wap.xhtml+xml,application/xhtml+xml,"
					+ "application/xml, image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,"
					+ "image/*;q=0.6, */*;q=0.6");

			// The form is URL-encoded in UTF-8 from the collected pairs.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			post.setEntity(entity);
		} else {
			post.setHeader("Content-Type",
					"multipart/form-data; boundary=7cd4a6d158c");

			post.setHeader("Accept", "text/plain,text/vnd.wap.wml,text/html, "
					+ "application/vnd.wap.xhtml+xml,application/xhtml+xml,"
					+ "application/xml, image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,"
					+ "image/*;q=0.6, */*;q=0.6");

			post.setEntity(new ByteArrayEntity(reqData));
		}

		Logger.debug(TAG, "POST >>> " + url);
		if(reqData == null) {
			// A form entity is repeatable, so writing it out for the debug log leaves it intact
			// for sending.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			post.getEntity().writeTo(bos);
			Logger.debug(TAG,
					"Request: " + bos.toString());
		}
		return execute3(post, true);
	}

	/**
	 * 创建Get请求
	 */
	public InputStream get(String url, boolean isAuth) throws SystemException {

		HttpGet get = new HttpGet(url);

		Logger.debug(TAG, "GET >>> " + url);
		return execute3(get, isAuth);
	}

	/**
	 * 创建Get请求
	 */
	public InputStream get(String url) throws SystemException {
		return get(url, true);
	}

	/**
	 * 创建delete请求
	 */
	public InputStream delete(String url) throws SystemException {

		HttpDelete delete = new HttpDelete(url);

		Logger.debug(TAG, "DELETE>>> " + url);
		return execute3(delete, true);
	}

	/**
	 * 生成Request Header，执行请求
	 */
	private InputStream execute3(HttpRequestBase request, boolean isAuth)
			throws SystemException {

		// A refused request fails before any header is set and before it is recorded.
		if (!NetworkAccessLimiter.getInstance().isAllowed()) {
			throw new SystemException(10000,
					true);
		}

		if (kmxVersion != null && kmxVersion.length() > 0) {
			// setHeader replaces an existing X-Kmx-Version rather than adding a second one.
			request.setHeader("X-Kmx-Version", kmxVersion);
		}

		HttpResponse response = null;

		this.request = request;
		// The request is counted before it runs, so failed attempts count too.
		NetworkAccessLimiter.getInstance().recordRequest();
		try {
			Logger.debug(
					TAG,
					"Thread: " + Thread.currentThread().getName() + " "
							+ String.valueOf(Thread.currentThread().getId()));
			response = clientSource.getHttpClient().execute(request);
		} catch (javax.net.ssl.SSLException ex) {
			request.abort();
			throw new HttpSystemException(
					10002, ex);
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			request.abort();
			throw new HttpSystemException(
					10003, e);
		} catch (java.net.SocketTimeoutException e) {
			request.abort();
			throw new HttpSystemException(
					10003, e);
		} catch (java.net.UnknownHostException e) {
			request.abort();
			throw new HttpSystemException(
					10001, e);
		} catch (java.net.SocketException e) {
			request.abort();
			throw new HttpSystemException(
					10006, e);
		} catch (java.io.IOException e) {
			request.abort();
			ChocolateIME.reportException(e, request.getURI());
			throw new HttpSystemException(
					10005, e);
		} catch (OutOfMemoryError e) {
			request.abort();
			ChocolateIME.reportException(e, request.getURI());
			System.gc();
			throw new SystemException(70000, e);
		} catch (NullPointerException e) {
			throw new HttpSystemException(
					10001, e);
		} catch (Exception e) {
			if (request != null) {
				request.abort();
				throw new SystemException(30000, e);
			}
			throw new HttpSystemException(
					10001, e);
		} catch (Throwable e) {
			throw new SystemException(30000, e);
		}

		StatusLine status = response.getStatusLine();
		if (status == null) {
			throw new SystemException(10000,
					true);
		}

		int statusCode = status.getStatusCode();

		// Any status other than 200, redirects and 204 included, aborts the request and becomes
		// the error code; for example, 404 raises HttpSystemException with code 404.
		if (statusCode != 200) {
			request.abort();
			throw new HttpSystemException(statusCode, null);
		}

		InputStream is = null;

		try {
			// The content stream is returned open, and the caller reads and closes it.
			contentLength = response.getEntity().getContentLength();

			is = response.getEntity().getContent();
			return is;
		} catch (java.io.IOException ex) {
			throw new SystemException(30000, ex,
					true);
		} catch (IllegalStateException ex2) {
			throw new SystemException(30000, ex2,
					true);
		} catch (Exception ex2) {
			ChocolateIME.reportException(ex2, request.getURI());
			throw new SystemException(30000, ex2,
					true);
		} catch (Throwable ex2) {
			ChocolateIME.reportException(ex2, request.getURI());
			throw new SystemException(30000, ex2,
					true);
		}
	}

	/**
	 * Hashes each value's UTF-8 text in sorted key order (the keys themselves are not hashed),
	 * then the secret, and returns 32 lowercase hex digits. For example, {b=2, a=1} with secret s
	 * digests the bytes of 12s. Returns the empty string if hashing fails, including when a value
	 * is null.
	 */
	public static String md5Sign(Map<String, Serializable> params,
			String secret) {
		String sign = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			List<String> keys = new ArrayList<String>(params.keySet());
			Collections.sort(keys);
			for (String key : keys) {
				digest.update(params.get(key).toString().getBytes("utf-8"));
			}
			digest.update(secret.getBytes("utf-8"));
			StringBuffer hexstr = new StringBuffer();
			for (byte b : digest.digest()) {
				hexstr.append(String.format("%02x", b));
			}
			sign = hexstr.toString();
		} catch (Exception e) {
			Logger.error(HttpStreamClient.class.getSimpleName(),
					"Generate MD5 failed!", e);
		}
		return sign;
	}

	/**
	 * Cancels on the calling thread. Unlike HttpRequester, it sets no abort flag and does not move
	 * the work off the main thread.
	 */
	public void abort() {
		if (request != null) {
			if (!request.isAborted()) {
				request.abort();
			}
		}

	}
}
