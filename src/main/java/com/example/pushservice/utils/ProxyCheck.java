/*
 * Builds an Apache DefaultHttpClient that routes through the proxy named by the http.proxyHost and
 * http.proxyPort system properties whenever a host is set.
 */
package com.example.pushservice.utils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProxyCheck {

	/**
	 * 创建HttpClient，系统设置了代理时走代理
	 */
	public static HttpClient myHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		String host = System.getProperty("http.proxyHost");
		if (host != null && !"".equals(host)) {
			// The port defaults to 80 when only a host is set. A non-numeric port throws
			// NumberFormatException to the caller.
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
		}
		return client;
	}
}
