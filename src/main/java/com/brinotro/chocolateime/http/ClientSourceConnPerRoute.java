/*
 * Gives the connection manager a fixed limit of 100 pooled connections per route, whatever the
 * route, for clients built by ClientSourceProvider.
 */
package com.brinotro.chocolateime.http;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

/**
 * 每个路由最多100个连接。
 */

class ClientSourceConnPerRoute implements ConnPerRoute {
	final ClientSourceProvider owner;

	ClientSourceConnPerRoute(ClientSourceProvider clientSourceProvider) {
		owner = clientSourceProvider;
	}
    public int  getMaxForRoute(HttpRoute route) {
    		return 100;
    }
}
