/*
 * An Apache HttpClient request interceptor that asks the server for gzip-compressed responses on
 * each request SystemProxyHttpClient sends through it.
 */
package com.brinotro.chocolateime.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 请求时声明可接受gzip压缩的响应。
 */
class SystemRequestInterceptor implements HttpRequestInterceptor {
	final SystemProxyHttpClient owner;

	SystemRequestInterceptor(SystemProxyHttpClient helper) {
		owner = helper;
	}

	@Override
	public void process(HttpRequest request, HttpContext context) {
		// An Accept-Encoding header the caller already set is kept, and no second one is added.
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}
}
