/*
 * An Apache HttpClient response interceptor that replaces a gzip-encoded entity with one that
 * decompresses while it is read; other responses pass through as they came.
 */
package com.brinotro.chocolateime.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * gzip压缩的响应在读取时解压。
 */
class ClientSourceResponseInterceptor implements HttpResponseInterceptor {
	final ClientSourceProvider owner;

	ClientSourceResponseInterceptor(ClientSourceProvider helper) {
		owner = helper;
	}

	@Override
	public void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		Header encoding = entity == null ? null : entity.getContentEncoding();
		// A response with no body, or with no Content-Encoding header, is left untouched.
		if (encoding == null) {
			return;
		}
		// The header may list several encodings, such as "gzip, identity"; the first name matching
		// gzip, ignoring case, wraps the entity once and stops the loop.
		for (HeaderElement element : encoding.getElements()) {
			if (element.getName().equalsIgnoreCase("gzip")) {
				response.setEntity(new SystemProxyHttpClient.GzipDecompressingEntity(entity));
				return;
			}
		}
	}
}
