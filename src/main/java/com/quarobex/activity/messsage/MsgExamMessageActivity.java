/*
 * Shows a web page whose link arrives in the "url" extra, with title bar text taken from a Base64
 * title= parameter of that link. initDate parses the title and loads the page. The WebViewClient
 * set in initview then routes every clicked link, either to MyExamMessageActivity or, for the
 * title "编辑发货通知单", by its action= parameter. After each page finishes, a WebChromeClient records
 * the page title in URLTitle and, for "发货单" pages, the page address in URLList, and the back
 * button reads both fields to decide what to do.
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.order.MyExamMessageActivity;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MsgExamMessageActivity extends BaseActivity implements
		View.OnClickListener {

	public TextView tv_msg_title_red;
	public Button btn_msg_title_red;
	public WebView load_webview_msgmessage;
	public String url;
	public String title;
	private boolean isback = true;
	/**
	 * Address the back button reloads on a "发货信息" page. It starts as the incoming link and is
	 * replaced by the address of the latest page titled "发货单".
	 */
	private String URLList = "";
	/**
	 * Title of the most recently titled page, written by the chrome client; null until the first
	 * title arrives.
	 */
	private String URLTitle;
	private String titleString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_exam_message);
		// initview must run first, because initDate writes to the title view and WebView that it
		// looks up.
		initview();
		initDate();
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initDate() {
		Intent intent;
 
		try {
			intent = getIntent();
			// With no extras bundle or no "url" entry, an exception is caught below and url stays
			// null, so nothing is loaded.
			url = intent.getExtras().getString("url");
			// 标题以 URL 编码的 Base64 形式放在 title= 参数中
			String[] parts = url.split("title=");
			// For ...title=abcd%3D&id=7, parts[1] is "abcd%3D&id=7" and titleEnd is 7, so
			// "abcd%3D" is URL-decoded to "abcd=" before Base64 decoding. If no & follows the
			// title, titleEnd is -1 and substring throws, leaving the title unset while the page
			// still loads.
			int titleEnd = parts[1].indexOf("&");
			byte[] titleBytes = Base64.decode(
					URLDecoder
							.decode(parts[1].substring(0, titleEnd), "UTF-8"),
					Base64.DEFAULT);
			titleString = new String(titleBytes, "UTF-8");
			tv_msg_title_red.setText(titleString);
			URLList = url;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (url != null) {
			load_webview_msgmessage.loadUrl(url);
		}
	}

	private void initview() {
		tv_msg_title_red = (TextView) findViewById(R.id.tv_msg_title_red);
		btn_msg_title_red = (Button) findViewById(R.id.btn_msg_title_red);
		btn_msg_title_red.setOnClickListener(this);
		try {
			load_webview_msgmessage = (WebView) findViewById(R.id.load_webview_msgmessage);
			initWebView(load_webview_msgmessage,
					load_webview_msgmessage.getSettings(),
					MsgExamMessageActivity.this);
			// Returning true at the end means the WebView never follows a link by itself, only
			// through the loadUrl or new activities chosen below.
			load_webview_msgmessage.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The dialog is shown, but routing of the link still continues below.
					if (url.contains("tokenInvalid")) {
						Contacts.showDialog(MsgExamMessageActivity.this);
					}
					
					if ("编辑发货通知单".equals(titleString)) {
						// "&action=&" is added so that action= may be the last parameter, and a
						// link without it gets an empty action and loads here.
						String[] parts = (url + "&action=&").split("action=");
						// For x?id=3&action=list the padded string splits into parts[1] "list&",
						// actionEnd is 4 and action is "list".
						int actionEnd = parts[1].indexOf("&");
						String action = parts[1].substring(0, actionEnd);
						
					
						System.out.println("==========action===========    "+action);
						
						if (action.equals("list")) {
							Intent intent = new Intent(
									MsgExamMessageActivity.this,
									MyExamMessageActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						}else if (action.equals("close")) {
							Intent intent = new Intent();
							MsgExamMessageActivity.this.setResult(1, intent);
							MsgExamMessageActivity.this.finish();
							// Also finishes the activity held in MsgExamDetailsActivity.instance,
							// so both screens close together with result code 1 set here.
							MsgExamDetailsActivity.instance.finish();
						}else {
							view.loadUrl(url);
						}
						
					}else {
						// For any other title, each clicked link opens in a new
						// MyExamMessageActivity instead of this WebView.
						Intent intent = new Intent(MsgExamMessageActivity.this,
								MyExamMessageActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {

				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Any SSL certificate error aborts the load rather than proceeding.
					handler.cancel();
				}
					
				@Override
				public void onPageFinished(WebView view, String url) {
					System.out.println("===="+url);
					super.onPageFinished(view, url);
					// A new chrome client is installed after every finished page, and it is what
					// fills URLTitle and URLList for the back button.
					load_webview_msgmessage
							.setWebChromeClient(new WebChromeClient() {
								@Override
								public void onReceivedTitle(WebView view,
										String title) {
									super.onReceivedTitle(view, title);
									if (title.equals("发货单")) {
										URLList = load_webview_msgmessage
												.getUrl();
									}
									URLTitle = title;
								}
							});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		setConfigCallback(null);
		load_webview_msgmessage.removeAllViews();
		load_webview_msgmessage.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_title_red:
			// Back first steps the history once, then acts on the title recorded before that step.
			// It leaves on "发货单", reloads URLList on "发货信息", or otherwise steps back a second
			// time.
			if (load_webview_msgmessage.canGoBack()) {
				load_webview_msgmessage.goBack();
				if (URLTitle.equals("发货单")) {
					finish();
				} else if (URLTitle.equals("发货信息")) {
					load_webview_msgmessage.loadUrl(URLList);
				} else {
					load_webview_msgmessage.goBack();
				}
			} else {
				finish();
			}
			break;
		}
	}
}
