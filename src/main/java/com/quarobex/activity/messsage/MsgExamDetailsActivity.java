/*
 * Shows one message detail page in a WebView. initDate reads the url extra, takes the text between
 * "title=" and the next "&", URL-decodes and Base64-decodes it as UTF-8 for the title bar, then
 * loads the url. Links tapped inside the page open MsgExamMessageActivity instead of navigating in
 * place, except links containing "tokenInvalid", which call Contacts.showDialog. The back button
 * finishes with RESULT_OK.
 */
package com.quarobex.activity.messsage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MsgExamDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_msg_title_red;
	private TextView tv_msg_title_red;
	private ImageView iv_msg_filed;
	/**
	 * Public static reference to the most recently created instance, set in onCreate.
	 */
	public static MsgExamDetailsActivity instance = null;
	private WebView load_webview_msgdetalis;
	public String url;
	private String titleString;
	public String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_exam_details);
		instance = this;
		initView();
		initDate();
	}

	@Override
	public void initDate() {
		try {
			Intent intent = getIntent();
			url = intent.getExtras().getString("url");
			// For a url ending "…title=X&id=1", parts[1] is "X&id=1" and titleEnd is 1, giving
			// "X"; with no "title=" or no later "&" the indexing or substring throws, the catch
			// logs it, the title stays unset and the page still loads.
			String[] parts = url.split("title=");
			int titleEnd = parts[1].indexOf("&");
			String encodedTitle = parts[1].substring(0, titleEnd);
			byte[] titleBytes = Base64.decode(URLDecoder.decode(encodedTitle, "UTF-8"), Base64.DEFAULT);
			titleString = new String(titleBytes, "UTF-8");
			tv_msg_title_red.setText(titleString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (url != null) {
			load_webview_msgdetalis.loadUrl(url);
		}
	}

	@Override
	public void initView() {
		try {
			tv_msg_title_red = (TextView) findViewById(R.id.tv_msg_title_red);
			btn_msg_title_red = (Button) findViewById(R.id.btn_msg_title_red);
			btn_msg_title_red.setOnClickListener(this);
			iv_msg_filed = (ImageView) findViewById(R.id.iv_msg_filed);
			load_webview_msgdetalis = (WebView) findViewById(R.id.load_webview_msgdetalis);
			initWebView(load_webview_msgdetalis,
					load_webview_msgdetalis.getSettings(), this);
			// 页面内的链接在新页面中打开
			load_webview_msgdetalis.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Cancels any load that hits an SSL error instead of proceeding.
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					if (url.contains("tokenInvalid")) {
						Contacts.showDialog(MsgExamDetailsActivity.this);
					} else {
						Intent intent = new Intent(
								MsgExamDetailsActivity.this,
								MsgExamMessageActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
					// Returning true stops the WebView from loading the link itself in both
					// branches.
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						android.graphics.Bitmap favicon) {
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					System.out.println("====" + url);
					super.onPageFinished(view, url);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 销毁WebView
	@Override
	protected void onDestroy() {
		setConfigCallback(null);
		// Child views are removed before destroy, and both run before the activity's own teardown.
		load_webview_msgdetalis.removeAllViews();
		load_webview_msgdetalis.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_title_red:
			// Returns RESULT_OK to the screen that started this one for a result.
			setResult(RESULT_OK);
			finish();
			break;
		}

	}
}
