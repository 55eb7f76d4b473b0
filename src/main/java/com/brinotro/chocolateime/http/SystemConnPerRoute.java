/*
 * Fixed limit of 100 pooled connections per route for clients built by SystemProxyHttpClient; the
 * route argument does not change the result.
 */
package com.brinotro.chocolateime.http;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

/**
 * 每个路由最多100个连接。
 */

class SystemConnPerRoute implements ConnPerRoute {
	final SystemProxyHttpClient owner;

	SystemConnPerRoute(SystemProxyHttpClient helper) {
		owner = helper;
	}
	@Override
	public int getMaxForRoute(HttpRoute route) {
		return 100;
	}
}
