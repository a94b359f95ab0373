/*
 * Online service page: the title button goes back, and the WebView gets the shared settings and a
 * plain WebViewClient before it loads the URL passed in the "Url" extra.
 */
package com.quarobex.activity.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.quarobex_easy_packer.R;

/**
 * 在线客服：打开extra "Url"的网页
 */
public class ServerOnlineActivity extends BaseActivity {

	private Button btn_my_title;
	private TextView tv_my_title;
	private WebView load_webview_server;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_online);
		initTitle();
		initView();
	}

	@Override
	public void initTitle() {
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("在线客服");
		btn_my_title = (Button) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void initView() {
		load_webview_server = (WebView) findViewById(R.id.load_webview_server);
		initWebView(load_webview_server, load_webview_server.getSettings(), this);
		// With a WebViewClient set, links open inside this WebView instead of being handed to a
		// browser.
		load_webview_server.setWebViewClient(new WebViewClient());
		// The extra key is case-sensitive. Other screens of this app use "url" in lower case, so a
		// caller must pass "Url" for this screen.
		load_webview_server.loadUrl(getIntent().getStringExtra("Url"));
	}
}
