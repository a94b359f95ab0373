/*
 * A WebViewClient that answers every SSL certificate error by cancelling the load instead of
 * proceeding.
 */
package com.quarobex.utils;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HttpsWebViewClient extends WebViewClient {
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

}
