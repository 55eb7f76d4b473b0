/*
 * Contract for a component that rebuilds a shared DefaultHttpClient on demand and hands it out.
 */
package com.brinotro.chocolateime.http;

import org.apache.http.impl.client.DefaultHttpClient;

public interface HttpClientProvider {

	/**
	 * 刷新HTTP连接
	 */
	public void refreshClient();

	public DefaultHttpClient getHttpClient();
}
