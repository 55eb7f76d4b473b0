/*
 * Two-method contract implemented by ClientSourceProvider: refresh the client, then fetch it.
 */
package com.brinotro.chocolateime.http;

import org.apache.http.impl.client.DefaultHttpClient;

public interface HttpClientSupplier {

	public void refreshClient();

	public DefaultHttpClient getHttpClient();
}
