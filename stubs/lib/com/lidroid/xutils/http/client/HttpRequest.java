/*
 * Stand-in for xUtils 2.x's HttpRequest (com.lidroid.xutils.http.client): only its HttpMethod enum,
 * with the two methods the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
