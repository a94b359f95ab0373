/*
 * Hosts an H5 page in a WebView for choosing tender resource categories, preloads the entries
 * checked earlier and returns the string the page saves. onCreate reads the "toH5ForCheck" list
 * and loads Contacts.TENDERRESOURCEH5; each resource load then pushes that list into the page's
 * loadArr. The back area, or the button while it reads "完成", calls saveAndroid() and sets
 * tageForRun. The page answers through the FormH5Inter bridge, whose jsMethod then returns the
 * string as the "jsMethodString" extra with result code 1 and finishes. Typing switches the button
 * to "搜索", and tapping it then sends the text to classifySearch.
 */
package com.quarobex.tender.pack;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.config.Contacts;
import com.quarobex.config.FormH5Inter;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.sortlistview.ClearEditText;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenderForResourActivty extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout resource_change_hfive_black;
	private WebView resource_webview__hfive_web;
	private WebSettings webSettings;
	private ClearEditText filter_hfive_edit;
	/**
	 * Holds the last string the page passed to jsMethod.
	 */
	private String jsMethodString = "";
	/**
	 * true 代表点的是完成，否则代表搜索
	 */
	private boolean tageForFinish = true;
	private TextView resource_change_hfive_text;
	/**
	 * 判断是否是当进行保存回调的时候finish；
	 */
	private boolean tageForRun = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry extras, since getExtras() is dereferenced; the list
		// itself may be absent, and the loadArr step below handles that.
		stringArrayList = getIntent().getExtras().getStringArrayList(
				"toH5ForCheck");
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		MyApplication.getInstance().setmListActivity(this);
		setContentView(R.layout.tender_resource_for_activity);
		initView();
	}

	@Override
	public void initView() {
		resource_change_hfive_black = (LinearLayout) findViewById(R.id.resource_change_hfive_black);
		resource_webview__hfive_web = (WebView) findViewById(R.id.resource_webview__hfive_web);
		filter_hfive_edit = (ClearEditText) findViewById(R.id.filter_hfive_edit);

		resource_change_hfive_text = (TextView) findViewById(R.id.resource_change_hfive_text);
		resource_change_hfive_text.setOnClickListener(this);
		resource_change_hfive_black.setOnClickListener(this);
		webSettings = resource_webview__hfive_web.getSettings();
		initWebView(resource_webview__hfive_web, webSettings, this);

		resource_webview__hfive_web.addJavascriptInterface(new FormH5Inter() {
			@Override
			@JavascriptInterface
			public String jsMethod(String result) {
				jsMethodString = result;
				// Until a save has been requested, calls from the page only store the result;
				// after that, the first call returns it and closes the activity.
				if (tageForRun == true) {
					Intent intent = new Intent();
					intent.putExtra("jsMethodString", jsMethodString);
					setResult(1, intent);
					finish();
				}
				return "1111111";
			}
		}, "FormH5Inter");

		resource_webview__hfive_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// On any certificate error the load is cancelled, so the page does not proceed
				// over that connection.
				handler.cancel();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// onLoadResource fires for every resource the page loads, so loadArr is sent again
				// each time. Element 0 is skipped: ["x","a","b"] becomes ["a","b"]. A null or
				// empty list sends loadArr('').
				if (stringArrayList != null && stringArrayList.size() != 0) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < stringArrayList.size(); i++) {
						if (i != 0) {
							array.put(stringArrayList.get(i));
						}
					}
					// The JSON is URL-encoded before it is put inside the single-quoted
					// javascript: argument.
					String encode = URLEncoder.encode(array.toString());

					resource_webview__hfive_web.loadUrl("javascript:loadArr('"
							+ encode + "')");
				} else {
					resource_webview__hfive_web
							.loadUrl("javascript:loadArr('')");
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
		resource_webview__hfive_web.loadUrl(Contacts.TENDERRESOURCEH5);
		filter_hfive_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field means "完成" (save mode); any text means "搜索" (search mode).
				if (s.toString().equals("")) {
					resource_change_hfive_text.setText("完成");
					tageForFinish = true;
				} else {
					resource_change_hfive_text.setText("搜索");
					tageForFinish = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field also reloads the page, which drops search results and
				// triggers loadArr again through onLoadResource.
				if (s.toString().equals("")) {
					tageForFinish = true;
					resource_change_hfive_text.setText("完成");
					resource_webview__hfive_web
							.loadUrl(Contacts.TENDERRESOURCEH5);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		setConfigCallback(null);
		// The WebView's children are removed and the view destroyed before super.onDestroy.
		resource_webview__hfive_web.removeAllViews();
		resource_webview__hfive_web.destroy();
		super.onDestroy();
	}

	private ArrayList<String> stringArrayList;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resource_change_hfive_black:
			// Back does not finish directly: it sets the shared Contacts.TOATTENTIONCONDITION to 1
			// and asks the page to save, and the activity closes only when the page calls
			// jsMethod.
			Contacts.TOATTENTIONCONDITION = 1;
			tageForRun = true;
			resource_webview__hfive_web.loadUrl("javascript:saveAndroid()");
			break;
		case R.id.resource_change_hfive_text:
			if (tageForFinish == true) {
				// In save mode the button behaves like back: it requests saveAndroid and sets the
				// same two flags.
				resource_webview__hfive_web.loadUrl("javascript:saveAndroid()");
				Contacts.TOATTENTIONCONDITION = 1;
				tageForRun = true;
			} else {
				// 搜索词作为转义后的字符串字面量传入页面脚本
				resource_webview__hfive_web
						.loadUrl("javascript:classifySearch("
								+ JSONObject.quote(filter_hfive_edit.getText().toString()) + ")");
				// After a search the button returns to "完成" even though the text remains, so the
				// next tap saves.
				resource_change_hfive_text.setText("完成");
				tageForFinish = true;
			}

			break;
		default:
			break;
		}
	}
}
