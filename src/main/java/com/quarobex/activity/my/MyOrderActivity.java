/*
 * Shows a member's order list in a WebView and answers navigation requests from its pages.
 * initDate puts member fields and the shared status key Contacts.ORDER_CLICK_KEY into JSON, then
 * Base64-encodes and URL-encodes that JSON into murl, which initView loads. Every link from a page
 * passes through shouldOverrideUrlLoading. For an invalid token it shows a dialog. For a token
 * request it hands the cookie to a matching page. For a reload action it rebuilds murl for a new
 * status. Anything else opens a detail screen, and returning from that screen reloads murl. Pull
 * to refresh reloads whatever page is showing.
 */
package com.quarobex.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.example.pushservice.utils.LogUtil;
import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.order.MyExamDetailsActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.belvatia.forlist.PullToRefreshLayout;

import org.json.JSONObject;

import java.net.URLEncoder;

public class MyOrderActivity extends BaseActivity {
	
	private WebView load_webview_my;
	/**
	 * Null until initDate builds it without error; a reload action replaces it with the URL for
	 * the newly chosen status.
	 */
	private String murl = null;
	private LoginMessage.Dmember dmember = new LoginMessage.Dmember();
	public Button  btn_msg_title;
	public TextView tv_msg_title;
	private String title;
	private PullToRefreshLayout ptrl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		ptrl = new PullToRefreshLayout(this);
		// The order matters: initDate sets title and murl, which initTitle then shows and initView
		// then loads.
		initDate();
		initTitle();
		initView();
	}
	
	@Override
	public void initDate() {
		super.initDate();
		Intent intent = getIntent();
		// The starting intent must carry extras, because getExtras() is used before any check;
		// without a "title" entry, title stays null.
		title = intent.getExtras().getString("title");
		
		try {
			JSONObject json = new JSONObject();
			json.put("memberId", LoginMessage.Dmember.getMemberid());
			json.put("companyId", LoginMessage.Dmember.getCompanyid());
			json.put("companyKind", LoginMessage.Dmember.getCompanyKind());
			// This is a shared static value that a reload action overwrites, so the next opening
			// of this screen starts with the last chosen status.
			json.put("orderStatus", Contacts.ORDER_CLICK_KEY);
			json.put("internalcode", LoginMessage.Dmember.internalcode);
			json.put("isHaveToken", Contacts.ISHAVETOKEN);
			// Base64.NO_WRAP pads with '=' and adds no line breaks; '+', '/' and '=' are
			// URL-encoded. For example, a 100-byte JSON string becomes 136 characters.
			String base = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
			murl = Contacts.ORDER_LIST_URL + "s=" + URLEncoder.encode(base);
			LogUtil.getInstance().e("------------->"+murl);
		} catch (Exception e) {
			// If anything here throws, murl is not set and initView loads nothing.
			e.printStackTrace();
		}
	}

	@Override
	public void initTitle() {
		super.initTitle();
		tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
		tv_msg_title.setText(title);
		btn_msg_title = (Button) findViewById(R.id.btn_msg_title);
		btn_msg_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void initView() {
		super.initView();
		load_webview_my = (WebView) this.findViewById(R.id.load_webview_my);
		initWebView(load_webview_my,load_webview_my.getSettings(),MyOrderActivity.this);
		load_webview_my.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so such a page stays blank.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The checks run in this order and match the text anywhere in the URL, so a URL
				// holding both words is treated as tokenInvalid.
				if (url.contains("tokenInvalid")) {
					Contacts.showDialog(MyOrderActivity.this);
				} else if (url.contains("requestToken")) {
					// 向页面传递Cookie
					if (isOrderPage(view.getUrl())) {
						// Reached only when the current page's scheme, host and port match the
						// list URL; the cookie is placed between single quotes in a javascript:
						// call to the page's getToken.
						load_webview_my.loadUrl("javascript:getToken('"+Contacts.cookie+"')");
						LogUtil.getInstance().e("hahahahahaha");
					}
				} else {
				// The action is the text between "action=" and the next "&" or the end. For
				// example, "...action=reload&orderstatus=2" gives "reload"; no action gives "".
				String[] actionParts = url.split("action=");
				String action = actionParts.length > 1 ? actionParts[1] : "";
				int index = action.indexOf("&");
				action = index < 0 ? action : action.substring(0, index);
				if(action.equals("reload")){
					// The reload URL must end with orderstatus=<integer>, because everything after
					// the marker is taken as the status. For example, "...orderstatus=2" gives 2,
					// while a missing marker or extra parameters after it throw here, before the
					// try below.
					String[] statusParts = url.split("orderstatus=");
					Contacts.ORDER_CLICK_KEY = statusParts[1];//按条件查询的条件key
					int key = Integer.parseInt(statusParts[1]);
					
					
					try {
						JSONObject json = new JSONObject();
						json.put("memberId", LoginMessage.Dmember.getMemberid());
						json.put("companyId", LoginMessage.Dmember.getCompanyid());
						json.put("companyKind", LoginMessage.Dmember.getCompanyKind());
						json.put("internalcode", LoginMessage.Dmember.internalcode);
						json.put("internalcode", LoginMessage.Dmember.internalcode);
						json.put("orderStatus", Contacts.ORDER_CLICK_KEY);
						json.put("isHaveToken", Contacts.ISHAVETOKEN);
						String base = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
						
						
						// murl now carries the new status, so a later return from the detail
						// screen reloads this filtered list.
						murl = Contacts.ORDER_LIST_URL + "s=" + URLEncoder.encode(base);
						LogUtil.getInstance().e("============>"+murl);
					
					
						if(murl != null){
							load_webview_my.loadUrl(murl);
							System.out.println(murl);
						}
					
						// Sets the heading for the chosen status; for example, key 2 shows 待付款. A
						// status not listed keeps the previous heading.
						switch (key) {
						case 999://全部
							tv_msg_title.setText("全部");
							if(murl != null){
								load_webview_my.loadUrl(murl);
								System.out.println(murl);
							}
							break;
						case -1://待评价
							tv_msg_title.setText("待评价");
							if(murl != null){
								load_webview_my.loadUrl(murl);
								System.out.println(murl);
							}
							break;
						case 12://待审批
							tv_msg_title.setText("待审批");
							if(murl != null){
								load_webview_my.loadUrl(murl);
								System.out.println(murl);
							}
							break;
						case 1://待确认
							tv_msg_title.setText("待确认");
							if(murl != null){
								load_webview_my.loadUrl(murl);
								System.out.println(murl);
							}
							break;
						case 2://待付款
							tv_msg_title.setText("待付款");
							if(murl != null){
								load_webview_my.loadUrl(murl);
								System.out.println(murl);
							}
							break;
						case 3://待发货
							tv_msg_title.setText("待发货");
							if(murl != null){
								load_webview_my.loadUrl(murl);
								System.out.println(murl);
							}
							break;
						case 4://待收货
							tv_msg_title.setText("待收货");
							if(murl != null){
								load_webview_my.loadUrl(murl);
								System.out.println(murl);
							}
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					}else{
						// Any other action, or none, opens the detail page. Request code 5 makes
						// onActivityResult reload the list when the user comes back.
						Intent intent = new Intent(MyOrderActivity.this,MyExamDetailsActivity.class);
						intent.putExtra("url", url);				
						startActivityForResult(intent, 5);
				}
			}
				// Returning true for every URL stops the WebView from following links by itself,
				// so the page changes only through the loadUrl calls in this class.
				return true;
			}
		});
		if (murl != null){
			load_webview_my.loadUrl(murl);
			System.out.println(murl);
		}
		// Replaces the instance made in onCreate with the layout's view; onActivityResult later
		// calls loadmoreFinish on it.
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view_order);
		ptrl.setOnRefreshListener(new MyListener());
	}
	
	private boolean isOrderPage(String pageUrl) {
		if (pageUrl == null || Contacts.ORDER_LIST_URL == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse(Contacts.ORDER_LIST_URL);
		return page.getHost() != null
				&& page.getHost().equalsIgnoreCase(base.getHost())
				&& page.getScheme() != null
				&& page.getScheme().equalsIgnoreCase(base.getScheme())
				&& page.getPort() == base.getPort();
	}

	@Override
	protected void onDestroy() {
		setConfigCallback(null);
		// The WebView is emptied and destroyed before the base class finishes, and must not be
		// used after this point.
		load_webview_my.removeAllViews();
		load_webview_my.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data); 
	    // Code 5 comes from the detail screen started above, and murl is reloaded whatever the
	    // result code is. The refresh layout is told to finish loading more for every request
	    // code.
	    if(requestCode == 5){
	    	load_webview_my.loadUrl(murl);
	    }
	    ptrl.loadmoreFinish(0);
	}
	
	
	class MyListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

			// Reloads the page now showing rather than rebuilding murl.
			load_webview_my.loadUrl(load_webview_my.getUrl());
			// The spinner stops after a fixed 1000 ms on the thread that created this Handler,
			// whether or not the page has finished loading.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					pullToRefreshLayout.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 1000);
			
		}

		/**
		 * Loading more is not handled; only pull to refresh has an effect.
		 */
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		}
		
	}
}
