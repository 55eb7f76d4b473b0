/*
 * Holds one process-wide Apache HttpClient whose proxy comes from the platform's default proxy
 * setting rather than from the APN table. refreshClient, under a shared lock, reads that setting
 * when the network was marked changed and rebuilds the client if the host or port differs or no
 * client exists yet. Callers then fetch the client with getHttpClient. https goes through a TLS
 * factory backed by the platform's default trust store, and that factory reads the saved proxy
 * port for sockets requested on port -1.
 */
package com.brinotro.chocolateime.http;

import android.database.Cursor;
import android.net.Proxy;
import android.net.Uri;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util.NetworkState;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 利用系统代理的http client。
 */
public class SystemProxyHttpClient implements HttpClientProvider {

	// 默认支持最大连接数
	private static final int MAX_TOTAL_CONNECTIONS = 1000;

	// 默认连接超时时间
	private static final int TIMEOUT_MS = 30000;

	private static final String FONT_HOST = "assets.example"; 

	private static final int SOCKET_BUFFER_SIZE = 1024;

	// 全局唯一对象锁
	private static final Object LOCK = new Object();

	/**
	 * Built eagerly at class load, so a failure in initSchemes surfaces as an
	 * ExceptionInInitializerError on first use of the class.
	 */
	private static final SystemProxyHttpClient INSTANCE = new SystemProxyHttpClient();

	// 客户端准备好了
	private boolean clientReady = false;
	
	/**
	 * Starts true, so the first refreshClient reads the proxy setting before building.
	 */
	private boolean networkChanged = true;
	
	// proxy有变化
	private boolean hostChanged = true;
	
	private String proxyHost = "";

	/**
	 * -1 together with an empty host means no proxy; these initial values match what refreshClient
	 * stores when no proxy is found.
	 */
	private int proxyPort = -1;

	private String apnName = "";

	private DefaultHttpClient client;

	private HttpRequestInterceptor requestInterceptor;

	private HttpResponseInterceptor responseInterceptor;

	private SchemeRegistry schemeRegistry;

	protected SystemProxyHttpClient() {
		initSchemes();
	}

	public static SystemProxyHttpClient getInstance() {
		return INSTANCE;
	}

	private void initSchemes() {
		try {
			schemeRegistry = new SchemeRegistry();

			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			KeyStore trustStore;
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// An empty store that only satisfies the parent constructor; trust comes from
			// DomainTrustManager.
			trustStore.load(null, null);

			SSLSocketFactory sf = new SystemSslSocketFactory(trustStore);

			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			schemeRegistry.register(new Scheme("https", sf, 443));
		} catch (Exception e) {
			e.printStackTrace();
			// Setup failures are rethrown unchecked, so no instance exists without both schemes.
			throw new RuntimeException();
		}

		requestInterceptor = new SystemRequestInterceptor(this);

		responseInterceptor = new SystemResponseInterceptor(this);
	}

	protected int getTimeout() {
		return TIMEOUT_MS;
	}

	@Override
	public void refreshClient() {
		// Records whether this call built a client, so interceptors are attached only to a fresh
		// one, exactly once.
		boolean loadClient = false;

		synchronized (LOCK) {
			if (networkChanged) {
				// Cleared unconditionally, so the setting is read once per markNetworkChanged.
				networkChanged = false;
				String newProxyHost = null;
				int newProxyPort = -1; 
				// On Wi-Fi no proxy is read, and the null host leads to "" and -1 below.
				if (!NetworkState.isWifi()) {
					newProxyHost = Proxy.getDefaultHost(); 
					newProxyPort = Proxy.getDefaultPort();
				}

				if (newProxyHost == null) {
					newProxyHost = ""; 
					newProxyPort = -1;
				}
				
				// Example: saved "" and -1, platform proxy h on port 80, so the fields become h
				// and 80 and the client is rebuilt; an unchanged pair keeps the current client.
				if (!newProxyHost.equals(proxyHost) || newProxyPort != proxyPort) {
					proxyHost = newProxyHost;
					proxyPort = newProxyPort;
					clientReady = false;
				}
				Logger.debug("Host: " + proxyHost + ", port: " + proxyPort);
			} else {
				Logger.debug("network not changed.");
			}

			if (!clientReady) {
				loadClient = true;
				// http client params
				HttpParams httpParams = new BasicHttpParams();

				HttpConnectionParams
						.setConnectionTimeout(httpParams, getTimeout());
				HttpConnectionParams.setSoTimeout(httpParams, getTimeout());
				HttpConnectionParams
						.setSocketBufferSize(httpParams, SOCKET_BUFFER_SIZE);

				ConnManagerParams.setMaxTotalConnections(httpParams,
						MAX_TOTAL_CONNECTIONS);

				// A request waits up to twice the timeout, 60000 ms by default, for a pooled
				// connection.
				ConnManagerParams.setTimeout(httpParams, getTimeout() * 2);
				ConnManagerParams
						.setMaxConnectionsPerRoute(
								httpParams,
								new SystemConnPerRoute(this));

				// No null check is needed: proxyHost starts as "" and is only assigned non-null
				// values.
				if (proxyHost.length() > 0) {
					HttpHost newProxy = new HttpHost(proxyHost, proxyPort);
					httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
							newProxy);
				}

				ClientConnectionManager cm = new ThreadSafeClientConnManager(
						httpParams, schemeRegistry);

				client = new DefaultHttpClient(cm, httpParams);
				clientReady = true;
			}

			// A client kept from an earlier call already carries the interceptors.
			if (loadClient) {
				client.addRequestInterceptor(requestInterceptor);
				client.addResponseInterceptor(responseInterceptor);
			}
		}
	}

	public String getApnName() {
		return apnName;
	}

	/**
	 * Only raises the flag; the proxy is re-read on the next refreshClient.
	 */
	public void markNetworkChanged() {
		synchronized (LOCK) {
			networkChanged = true; 
		}
	}

	@Override
	public DefaultHttpClient getHttpClient() {
		// Returns null until refreshClient has run once; read without the lock.
		return client;
	}

	/**
	 * 获取当前网络接入点
	 */
	private boolean refreshProxyHost() {

		// Reads the preferred APN from the telephony content provider unless on Wi-Fi, keeping the
		// last row's values; any failure gives "" and 0 with the name "none". It saves the pair
		// when either value differs and returns whether they differed.
		Cursor cur = null;
		String host = "";
		int port = 0;
		int newApnName = -1;
		if (!NetworkState.isWifi()) {
			try {
				Uri uri = Uri.parse("content://telephony/carriers/preferapn");
				cur = ChocolateIME.appContext.getContentResolver().query(uri, null,
						null, null, null);
				while (cur != null && cur.moveToNext()) {
					host = cur.getString(cur.getColumnIndex("proxy"));
					if (host == null) {
						host = "";
					}
					port = cur.getInt(cur.getColumnIndex("port"));
					newApnName = cur.getColumnIndex("apn");
					if (newApnName != -1) {
						apnName = cur.getString(newApnName);
					}
				}
			} catch (Exception e) {
				apnName = "none";
				host = "";
				port = 0;
			} finally {
				if (cur != null) {
					try {
						cur.close();
					} catch (Exception e2) {

					}
				}
			}
		} else {
			apnName = "wifi";
		}
		// Here the no-proxy pair is "" and 0, while refreshClient stores "" and -1, so the same
		// no-proxy state compares as different between the two.
		if (host.equals(proxyHost) && port == proxyPort) {
			hostChanged = false;
		} else {
			hostChanged = true;
			proxyHost = host;
			proxyPort = port;
		}
		
		Logger.debug("HttpHelper", "Host: " + host + ", port: " + port);
		return hostChanged;
	}


	private static class DomainTrustManager implements X509TrustManager {

		/**
		 * The last X509TrustManager the platform factory offers; stays null if that setup fails.
		 */
		private X509TrustManager defaultTrustManager;

		public DomainTrustManager() {
			try {
				TrustManagerFactory instance = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				instance.init((KeyStore) null);
				TrustManager[] trustManagers = instance.getTrustManagers();
				for (TrustManager t : trustManagers) {
					if (t instanceof X509TrustManager) {
						defaultTrustManager = (X509TrustManager) t;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// This first check decides trust: an untrusted chain throws CertificateException here.
			defaultTrustManager.checkServerTrusted(chain, authType);
			// Walks the chain and stops at the first certificate whose subject name contains
			// FONT_HOST; before that, each step reruns the same full-chain check.
			for (X509Certificate certificate : chain) {
				Principal subjectDN = certificate.getSubjectDN();
				if (subjectDN != null) {
					String subject = subjectDN.getName();
					if (subject.contains(FONT_HOST)) {
						break;
					}
				}
				defaultTrustManager.checkServerTrusted(chain, authType);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}

	public class SystemSslSocketFactory extends SSLSocketFactory {
		/**
		 * Created at construction; getInstance failing throws NoSuchAlgorithmException, which the
		 * constructor declares.
		 */
		final SSLContext sslContext = SSLContext.getInstance("TLS");

		public SystemSslSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManager tm = new DomainTrustManager();

			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException {
			// A port of -1 becomes the saved proxy port, which is itself -1 when no proxy is set.
			if (port == -1) {
				port = proxyPort;
			}
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			// The browser-compatible verifier set in initSchemes throws on a host mismatch before
			// the socket is returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * Presents a gzip-compressed entity as its decompressed stream with unknown length.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {

			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();
			GZIPInputStream gzipin = null;
			try {
				// The constructor reads the gzip header at once; a failure is rethrown as it is,
				// without closing the wrapped stream.
				gzipin = new GZIPInputStream(wrappedin);
			} catch (IOException e) {
				throw e;
			}
			return gzipin;
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}

	}
}
