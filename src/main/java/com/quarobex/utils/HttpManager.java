/*
 * Hands out a new DefaultHttpClient on every call, so two calls share no connections or cookies
 * unless the caller sets them.
 */
package com.quarobex.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 访问服务器的HttpClient
 */
public class HttpManager {

	/**
	 * 每次返回新的DefaultHttpClient（http与https均可访问），
	 * 调用方需要登录会话时自行设置Contacts.cookieStore
	 */
	public static HttpClient getNewHttpClient() {
		return new DefaultHttpClient();
	}
}
