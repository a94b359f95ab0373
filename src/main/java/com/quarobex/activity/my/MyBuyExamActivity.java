/*
 * Shows the member's sales and purchases page. onCreate sets up the title, then the WebView, then
 * asks the server for the page address. initDate posts the logged-in member's ids, company kind
 * and the token flag to Contacts.MY_BUY_URL through WebUtils. The finish listener checks the
 * message with Contacts.verfiyMsg and loads the returned url into the WebView prepared earlier.
 */
package com.quarobex.activity.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;

import org.json.JSONObject;

/**
 * 我的销售采购：向服务器取页面地址后在WebView中显示
 */
public class MyBuyExamActivity extends BaseActivity {

	private Button btn_my_title;
	private TextView tv_my_title;
	private WebView load_webview_buyexam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_buy_exam);
		initTitle();
		initView();
		initDate();
	}

	@Override
	public void initTitle() {
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("我的销售采购");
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
		load_webview_buyexam = (WebView) findViewById(R.id.load_webview_buyexam);
		initWebView(load_webview_buyexam, load_webview_buyexam.getSettings(), this);
		// Keeps the loaded page and its links inside this WebView.
		load_webview_buyexam.setWebViewClient(new WebViewClient());
	}

	// 取页面地址
	@Override
	public void initDate() {
		try {
			JSONObject json = new JSONObject();
			// LoginMessage.Dmember must hold the logged-in member. If it is null, the
			// NullPointerException is caught below and no page loads.
			json.put("memberId", LoginMessage.Dmember.getMemberid());
			json.put("companyId", LoginMessage.Dmember.getCompanyid());
			json.put("companyKind", LoginMessage.Dmember.getCompanyKind());
			json.put("isHaveToken", Contacts.ISHAVETOKEN);
			WebUtils webUtils = new WebUtils(json.toString(), Contacts.MY_BUY_URL, this);
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(String result) throws Exception {
					JSONObject jsonObject = new JSONObject(result);
					Contacts.verfiyMsg(jsonObject.optString("msg"), MyBuyExamActivity.this);
					String url = jsonObject.optString("url");
					// optString gives "" when the reply has no url, so the WebView then stays
					// empty.
					if (url.length() > 0) {
						load_webview_buyexam.loadUrl(url);
					}
				}
			});
			// This runs after initView, so load_webview_buyexam is ready by the time the listener
			// uses it.
			webUtils.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
