/*
 * An Apache HttpClient request interceptor that, before each request goes out, asks the server for
 * a gzip-compressed body.
 */
package com.brinotro.chocolateime.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 请求时声明可接受gzip压缩的响应。
 */
class ClientSourceRequestInterceptor implements HttpRequestInterceptor {
	final ClientSourceProvider owner;

	ClientSourceRequestInterceptor(ClientSourceProvider helper) {
		owner = helper;
	}

	@Override
	public void process(HttpRequest request, HttpContext context) {
		// A header already set on the request is left alone, so a caller's own encoding choice
		// wins.
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
