/*
 * Shows the member's orders as a horizontal strip of status tabs above a WebView that renders the
 * order-list page. ExamTask posts the member, company and companyKind to Contacts.ORDER_URL and
 * parses the JSON array it gets back into statusList and the parallel order/key lists.
 * onPostExecute then builds MyAdapter for the strip and, on a first load, opens the list page with
 * a Base64-encoded JSON query. Links the page tries to open are intercepted: they answer token
 * requests, report an expired token, switch status tabs, or open MyExamDetailsActivity. Static
 * Contacts fields (EX_back, ORDER_CLICK_KEY, ORDER_SCREEN_PSITION) carry tab state between this
 * screen and the screens it opens.
 */
package com.quarobex.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pushservice.utils.LogUtil;
import com.quarobex.activity.BaseActivity;
import com.quarobex.adapter.MyAdapter;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.OrderStatus;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.EventAction;
import com.quarobex.utils.HttpManager;
import com.quarobex.view.HorizontalListView;
import com.quarobex.view.OverlayProgressFragment;
import com.belvatia.forlist.PullToRefreshLayout;
import com.ypy.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyExamActivity extends BaseActivity implements View.OnClickListener{
	private PullToRefreshLayout ptrl ;
	private WebView load_webview_exam;
	private HorizontalListView lv_exam;
	private ImageView iv_msg_filed,iv_detail_back,epc_detail_buy_back,
	iv_screen_down;
	private TextView tv_epc_title;
	private CheckBox iv_detail_buy;
	private String lasterUrl=null;
	/**
	 * URL of the list page last built by a search, loadOrderList or the first load; stays null
	 * until one of them succeeds, and the reload branch reuses it.
	 */
	private String surl = null;
	private ImageView epc_detail_back_exam;
	private Bundle bundle;
	private LoginMessage.Dmember dmember = new LoginMessage.Dmember();
	private List<OrderStatus> statusList = new ArrayList<OrderStatus>();
	/**
	 * True pairs with companyKind "10" and puts search text in suppliercompany; false pairs with
	 * "01" and uses purchasecompany. It is also passed to every MyAdapter built here.
	 */
	private boolean searchBySupplier = true;
	/**
	 * Starts as the login value, then initDate or the toggle overwrites it with "10" or "01"
	 * unless EX_back is "1"; every request and list URL sends it.
	 */
	private String companyKind = null;//公司类别ID
	private boolean ischecked = false;
	/**
	 * Tab names and their keys as strings, rebuilt in the same order by each parsed response and
	 * passed to ScreenActivity; both stay null until a response has parsed.
	 */
	private ArrayList<String> order;
	private ArrayList<String> key;
	private MyAdapter mAdapter;
	private OverlayProgressFragment mDialog;
	private EditText et_search;
	private Button btn_screen,btn_query;
	private String screenUrl = null;
	/**
	 * Decides what onPostExecute does with the tabs: false rebuilds the adapter and loads a list
	 * page, true only rebuilds the adapter with ORDER_SCREEN_PSITION marked.
	 */
	private boolean refresh_order = false;
	private EventBus eventBus;
	/**
	 * Holds the last link intercepted by shouldOverrideUrlLoading; it is only logged.
	 */
	private String LastUrl = "";

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addxam);
		ptrl = new PullToRefreshLayout(this);
		eventBus = EventBus.getDefault();
		// Registered here and unregistered in onDestroy; while registered, onEventMainThread
		// receives EventAction posts.
		eventBus.register(this);
		Intent intent=getIntent();
		bundle=intent.getExtras();
		companyKind = LoginMessage.Dmember.getCompanyKind();

		// initView must run first, because initDate writes to tv_epc_title, et_search and
		// iv_detail_buy, which only initView looks up.
		initView();
		initDate();
	}


	@SuppressLint("SetJavaScriptEnabled") @Override
	public void initDate() {


		// With EX_back "1", companyKind keeps its login value and the static click key and screen
		// position are left as they are, so the first load marks that position and opens that
		// key's list.
		if(Contacts.EX_back.equals("1")){
			if(companyKind.equals("10")){
				tv_epc_title.setText("我的订单");
			}else{
				tv_epc_title.setText("我的订单");
			}
		}else{
			// Otherwise both are reset to the all-status key "999" and tab position 0.
			Contacts.ORDER_CLICK_KEY = "999";
			Contacts.ORDER_SCREEN_PSITION = 0;
			// Kinds "11" and "10" both become side "10"; every other kind becomes side "01".
			if("11".equals(LoginMessage.Dmember.getCompanyKind())||"10".equals(LoginMessage.Dmember.getCompanyKind())){
				companyKind="10";
				tv_epc_title.setText("我的订单 ");
				et_search.setHint("请输入供应商名称");
				searchBySupplier = true;
			}else{
				searchBySupplier = false;
				companyKind="01";
				tv_epc_title.setText("我的订单 ");
				iv_detail_buy.setBackgroundResource(R.drawable.buy_black);
				et_search.setHint("请输入采购商名称");
			}
		}
		// refresh_order is still false here, so completion takes the first-load path.
		ExamTask task = new ExamTask();
		task.execute();
	}

	@Override
	public void initView() {
		epc_detail_buy_back=(ImageView) findViewById(R.id.epc_detail_buy_back);
		epc_detail_back_exam=(ImageView) findViewById(R.id.epc_detail_back_exam);
		//screen
		iv_screen_down =(ImageView)findViewById(R.id.iv_screen_down);
		iv_screen_down.setVisibility(View.VISIBLE);
		iv_screen_down.setOnClickListener(this);

		//search内容
		et_search =(EditText)findViewById(R.id.et_search);

		//搜索按钮
		btn_screen =(Button)findViewById(R.id.btn_screen);
		btn_screen.setVisibility(View.VISIBLE);
		btn_query =(Button)findViewById(R.id.btn_query);
		btn_query.setOnClickListener(this);
		btn_screen.setOnClickListener(this);

		tv_epc_title=(TextView) findViewById(R.id.tv_epc_title);
		tv_epc_title.setOnClickListener(this);
		iv_msg_filed=(ImageView) findViewById(R.id.iv_msg_filed);
		iv_detail_buy=(CheckBox) findViewById(R.id.iv_detail_buy);

		iv_detail_buy.setVisibility(View.VISIBLE);	
		iv_detail_buy.setBackgroundResource(R.drawable.sell_black);

		// Checking switches to side "01" and unchecking switches to side "10". refresh_order is
		// cleared so the refetch rebuilds the tabs and opens the first tab's list for the new
		// side, and the old search text is cleared.
		iv_detail_buy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){			
					refresh_order = false;
					searchBySupplier=false;
					companyKind = "01";
					tv_epc_title.setText("我的订单 ");
					iv_detail_buy.setBackgroundResource(R.drawable.buy_black);
					ExamTask task = new ExamTask();
					task.execute();
					et_search.setText(null);
					et_search.setHint("请输入采购商名称");

		    	}else{
		    		refresh_order = false;
		    		companyKind = "10";
		    		tv_epc_title.setText("我的订单 ");
		    		searchBySupplier=true;
		    		iv_detail_buy.setBackgroundResource(R.drawable.sell_black);
		    		ExamTask task = new ExamTask();
		    		task.execute();
		    		et_search.setText(null);
		    		et_search.setHint("请输入供应商名称");
		    	}
			}
		});
		//companyKind 为 11 时才显示切换按钮
		if("11".equals(LoginMessage.Dmember.getCompanyKind())){
			iv_detail_buy.setVisibility(View.VISIBLE);	
		}else{
			iv_detail_buy.setVisibility(View.GONE);	
		}

		iv_detail_back=(ImageView) findViewById(R.id.iv_detail_back);
		// The back arrow shows only when EX_back is "1"; tapping it sets EX_back back to "0".
		if(Contacts.EX_back.equals("1")){
			iv_detail_back.setVisibility(View.VISIBLE);
		}else{
			iv_detail_back.setVisibility(View.GONE);
		}
		iv_detail_back.setOnClickListener(this);


		lv_exam=(HorizontalListView)findViewById(R.id.lv_exam);

		load_webview_exam = (WebView)findViewById(R.id.load_webview_exam);
		load_webview_exam.getSettings().setTextSize(WebSettings.TextSize.NORMAL);//设置字体大小
		initWebView(load_webview_exam,load_webview_exam.getSettings(),this);
		try {
			load_webview_exam.setWebViewClient(new WebViewClient(){
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Cancelling makes any page with a certificate error stop loading rather than
					// continue.
					handler.cancel();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					System.out.println("===="+url);
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {


				}

				// Returns true for every link, so the WebView never navigates by itself; each link
				// takes exactly one of four paths: token request, token invalid, reload action, or
				// detail screen.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {

					LastUrl = url;
					LogUtil.getInstance().e("=-=-=-=-=-=-sadfg->"+LastUrl);
					// The page gets the cookie, device id, OS and system version only through its
					// getToken JavaScript function, and only when the current page shares host and
					// scheme with ORDER_LIST_URL.
					if(url.contains("requestToken")){
						if(isOrderPage(view.getUrl())){
							load_webview_exam.loadUrl("javascript:getToken('"+Contacts.cookie+"','"
								+Contacts.DEVICEIDSTRING+"','"+Contacts.OPERATESYSTEM+"','"+Contacts.SYSTEMVERSION+"')");
						}
						LogUtil.getInstance().e("hahahahahaha");
					}else if(url.contains("tokenInvalid")){
						// Nothing is loaded here; the link only triggers Contacts.showDialog.
						Contacts.showDialog(MyExamActivity.this);	
						LogUtil.getInstance().e("heiheiheiheiheihei");
					}else{


					// The value runs from "action=" to the next "&" or the end; a link without it
					// gives "". Example: "…?action=reload&orderstatus=2" gives "reload".
					String[] split = url.split("action=");
					String actionType = split.length > 1 ? split[1].split("&")[0] : "";

					if(actionType.equals("reload")){
						// The link must end with orderstatus=<integer>, because the whole
						// remainder is stored as the click key and parsed. For example
						// "…&orderstatus=12" stores "12" and gives status 12.
						String[] statusSplit = url.split("orderstatus=");
						Contacts.ORDER_CLICK_KEY = statusSplit[1];
						int orderstatus=Integer.parseInt(statusSplit[1]);//url中的状态key

						// Loads the list for the key just stored, so surl now holds that URL when
						// the cases below use it.
						loadOrderList();
						// Supplier-side keys map to tab positions 999→0, 1→1, 12→2, 3→3, 4→4, 2→5
						// and -1→6. Each case sets refresh_order, so the refetched tabs are only
						// re-marked at that position. Any other key changes nothing beyond the
						// list loaded above.
						if(companyKind.equals("10")){
							switch (orderstatus) {
							case 1:
								Contacts.ORDER_SCREEN_PSITION = 1;
								refresh_order = true;
								ExamTask task1 = new ExamTask();
								task1.execute();

								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							case 2:
								Contacts.ORDER_SCREEN_PSITION = 5;
								refresh_order = true;
								ExamTask task2 = new ExamTask();
								task2.execute();
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							case 3:
								Contacts.ORDER_SCREEN_PSITION = 3;
								refresh_order = true;
								ExamTask task3 = new ExamTask();
								task3.execute();
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							case 4:
								Contacts.ORDER_SCREEN_PSITION = 4;
								refresh_order = true;
								ExamTask task4 = new ExamTask();
								task4.execute();
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							case 999:
								Contacts.ORDER_SCREEN_PSITION = 0;
								refresh_order = true;
								ExamTask task999 = new ExamTask();
								task999.execute();
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								
								break;
							case -1:
								Contacts.ORDER_SCREEN_PSITION = 6;
								refresh_order = true;
								ExamTask taskT1 = new ExamTask();
								taskT1.execute();
								break;
							case 12:
								Contacts.ORDER_SCREEN_PSITION = 2;
								refresh_order = true;
								ExamTask task12 = new ExamTask();
								task12.execute();
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							default:
								break;
							}
						}else if(companyKind.equals("01")){
							switch (orderstatus) {
							case 1:
								Contacts.ORDER_SCREEN_PSITION = 1;
								refresh_order = true;
								ExamTask task1 = new ExamTask();
								task1.execute();
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							case 2:
								Contacts.ORDER_SCREEN_PSITION = 3;
								refresh_order = true;
								ExamTask task2 = new ExamTask();
								task2.execute();
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							case 3:
								Contacts.ORDER_SCREEN_PSITION = 2;
								refresh_order = true;
								ExamTask task3 = new ExamTask();
								task3.execute();
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							case 4:
								Contacts.ORDER_SCREEN_PSITION = 4;
								refresh_order = true;
								ExamTask task4 = new ExamTask();
								task4.execute();
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							case 999:
								Contacts.ORDER_SCREEN_PSITION = 0;
								refresh_order = true;
								ExamTask task999 = new ExamTask();
								task999.execute();
								
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							case -1:
								Contacts.ORDER_SCREEN_PSITION = 5;
								refresh_order = true;
								ExamTask taskT1 = new ExamTask();
								taskT1.execute();
								if(surl!=null){
									load_webview_exam.loadUrl(surl);
									System.out.println(surl);
								}
								break;
							default:
								break;
							}

						}
					}else{//拦截URL

						// Request code 5 is not in the RESULT_OK switch, so an OK result from the
						// detail screen does nothing. A result of 1 or any other code refreshes
						// the tabs in onActivityResult.
						Intent intent = new Intent(MyExamActivity.this,MyExamDetailsActivity.class);
						intent.putExtra("url", url);
						startActivityForResult(intent, 5);
					}
					}
					return true;

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}


		// The pull-to-refresh layout comes from the content view; its listener reloads whatever
		// page the WebView shows.
		ptrl=(PullToRefreshLayout) findViewById(R.id.refresh_view_order);
		ptrl.setOnRefreshListener(new MyListener());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_query:
			// The search uses the side's companyKind and sends no orderStatus. searchBySupplier decides
			// whether the text filters suppliercompany or purchasecompany.
			if(searchBySupplier){
				try {
					JSONObject json = new JSONObject();
					json.put("memberId", LoginMessage.Dmember.getMemberid());
					json.put("companyId", LoginMessage.Dmember.getCompanyid());
					json.put("companyKind", companyKind);
					json.put("internalcode", LoginMessage.Dmember.internalcode);
					json.put("suppliercompany", et_search.getText().toString().trim());
					// NO_WRAP keeps the Base64 on one line, and URL-encoding then escapes the '+',
					// '/' and '=' that Base64 can produce inside the query string.
					String base = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
					surl = Contacts.ORDER_LIST_URL+"s="+URLEncoder.encode(base);
					if(surl!=null){
						load_webview_exam.loadUrl(surl);
						System.err.println(surl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					JSONObject json = new JSONObject();
					json.put("memberId", LoginMessage.Dmember.getMemberid());
					json.put("companyId", LoginMessage.Dmember.getCompanyid());
					json.put("companyKind", companyKind);
					json.put("internalcode", LoginMessage.Dmember.internalcode);
					json.put("purchasecompany", et_search.getText().toString().trim());
					String base = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
					surl = Contacts.ORDER_LIST_URL+"s="+URLEncoder.encode(base);
					if(surl!=null){
						load_webview_exam.loadUrl(surl);
						System.out.println(surl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		// Clearing EX_back means the next creation of this screen takes initDate's reset path.
		case R.id.iv_detail_back:
			Contacts.EX_back="0";
			onBackPressed();
			break;
		// The title, the filter button and the down arrow all open ScreenActivity with the current
		// tab names, keys and side. Only the Tag differs: "1" for the button and "2" for the other
		// two. The result returns with request code 1.
		case R.id.tv_epc_title:
			Intent intent3 = new Intent(MyExamActivity.this,ScreenActivity.class);
			intent3.putExtra("order", order);
			intent3.putExtra("key", key);
			intent3.putExtra("memberId", LoginMessage.Dmember.getMemberid());
			intent3.putExtra("companyId", LoginMessage.Dmember.getCompanyid());
			intent3.putExtra("companyKind", companyKind);
			intent3.putExtra("Tag", "2");
			startActivityForResult(intent3, 1);
			break;
		case R.id.btn_screen:
			Intent intent = new Intent(MyExamActivity.this,ScreenActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("key", key);
			intent.putExtra("memberId", LoginMessage.Dmember.getMemberid());
			intent.putExtra("companyId", LoginMessage.Dmember.getCompanyid());
			intent.putExtra("companyKind", companyKind);
			intent.putExtra("Tag", "1");
			startActivityForResult(intent, 1);
			break;

		case R.id.iv_screen_down:
			Intent intent2 = new Intent(MyExamActivity.this,ScreenActivity.class);
			intent2.putExtra("order", order);
			intent2.putExtra("key", key);
			intent2.putExtra("memberId", LoginMessage.Dmember.getMemberid());
			intent2.putExtra("companyId", LoginMessage.Dmember.getCompanyid());
			intent2.putExtra("companyKind", companyKind);
			intent2.putExtra("Tag", "2");
			startActivityForResult(intent2, 1);
			break;
		}
	}
	/**
	 * Loads the list page for Contacts.ORDER_CLICK_KEY on the side this screen shows.
	 */
	private void loadOrderList() {
		try {
			JSONObject json = new JSONObject();
			json.put("memberId", LoginMessage.Dmember.getMemberid());
			json.put("companyId", LoginMessage.Dmember.getCompanyid());
			json.put("companyKind", companyKind);
			json.put("orderStatus", Contacts.ORDER_CLICK_KEY);
			json.put("internalcode", LoginMessage.Dmember.internalcode);
			json.put("isHaveToken", Contacts.ISHAVETOKEN1);
			Log.e("json", json.toString());
			// The list page receives its query as s=<Base64 of the JSON>, URL-encoded.
			String base = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
			// If building the JSON or encoding throws, surl keeps its previous value, and that
			// older page is the one loaded below.
			surl = Contacts.ORDER_LIST_URL+"s="+URLEncoder.encode(base);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(surl!=null){
			load_webview_exam.loadUrl(surl);
			System.out.println(surl);
		}
	}
	private boolean isOrderPage(String pageUrl) {
		if(pageUrl == null || Contacts.ORDER_LIST_URL == null){
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse(Contacts.ORDER_LIST_URL);
		return base.getHost() != null && base.getScheme() != null
				&& base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme().equalsIgnoreCase(page.getScheme());
	}
	//WebView 点击回退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first walks the WebView's history; only when the WebView has nothing to go back to
		// does the activity handle the key.
		if((keyCode==KeyEvent.KEYCODE_BACK) && load_webview_exam.canGoBack()) {
			load_webview_exam.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * EventBus delivers EventAction posts here on the main thread. A Refresh_Order tag refetches
	 * the tabs in refresh mode, so the page in the WebView is left alone.
	 */
	public void onEventMainThread(EventAction actiontag){
		if(Contacts.Refresh_Order.equals(actiontag.getMessageTag())){
			refresh_order = true;
			ExamTask task = new ExamTask();
			task.execute();
		}
	}
	@Override
	protected void onDestroy() {
		// The WebView is torn down before super.onDestroy, and the EventBus registration is
		// dropped last.
		setConfigCallback(null);
		load_webview_exam.removeAllViews();
		load_webview_exam.destroy();
		super.onDestroy();
		eventBus.unregister(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result is only handled for request 1 (ScreenActivity): its extras must hold "url",
		// which is loaded. The adapter is rebuilt from the statusList already held, marked at
		// ORDER_SCREEN_PSITION.
		if(resultCode==RESULT_OK){
			switch(requestCode) {
			case 1:
				screenUrl= data.getExtras().getString("url");


				if(screenUrl!=null){
					load_webview_exam.loadUrl(screenUrl);
					System.out.println(screenUrl);
				}
				mAdapter = new MyAdapter(MyExamActivity.this, statusList,dmember,searchBySupplier,load_webview_exam,eventBus,false,Contacts.ORDER_SCREEN_PSITION);
				lv_exam.setAdapter(mAdapter);
			}

		}else if(resultCode==1){
			// Result code 1 refetches the tabs in refresh mode and reloads the list for the stored
			// click key.
			refresh_order = true;
			ExamTask task = new ExamTask();
			task.execute();
			loadOrderList();

		}else {//刷新列表
				// Other codes, such as a cancelled result, also refresh. refresh_order is set
				// after execute(), but onPostExecute runs later on this same main thread, so it
				// still reads true.
				ExamTask task = new ExamTask();
				task.execute();
				refresh_order = true;
				if(Contacts.ORDER_CLICK_URL != null){
					load_webview_exam.loadUrl(Contacts.ORDER_CLICK_URL);
					System.out.println(Contacts.ORDER_CLICK_URL);
				}
		}
	}
	/**
	 * Fetches the status tabs off the main thread. onPreExecute hides the error image and shows a
	 * new progress overlay, doInBackground returns the raw body or null, and onPostExecute parses
	 * it on the main thread.
	 */
	class ExamTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			iv_msg_filed.setVisibility(View.GONE);
			mDialog = new OverlayProgressFragment(MyExamActivity.this);
			mDialog.show();

		}

		@Override
		protected String doInBackground(String... arg0) {

			String responseData = null;          
			ByteArrayOutputStream outStream = null;
			InputStream inputStream = null;


			try {      
				HttpClient client = HttpManager.getNewHttpClient();   
				// Only the connection timeout is set, at 10 seconds; the read timeout is whatever
				// the client already has.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
				JSONObject param = new JSONObject();
				param.put("memberId", LoginMessage.Dmember.getMemberid());
				param.put("companyId", LoginMessage.Dmember.getCompanyid());
				param.put("companyKind", companyKind);
				// The query JSON is nested as a string, e.g.
				// {"dOrderQuery":"{\"memberId\":…}","isHaveToken":…,"epecMobile":<cookie>}.
				JSONObject body = new JSONObject();
				body.put("dOrderQuery", param.toString());
				body.put("isHaveToken", Contacts.ISHAVETOKEN);
				body.put("epecMobile", Contacts.cookie);
				System.out.println("======="+param.toString());
				StringEntity entity = new StringEntity(body.toString(), "UTF-8");
				entity.setContentType("text/json");
				// The shared cookie store, when present, is set through a cast that needs a
				// DefaultHttpClient. A different client type throws, the catch takes the
				// exception, and the task returns null.
				HttpPost post = new HttpPost(Contacts.ORDER_URL);
				if(Contacts.cookieStore != null){
					((DefaultHttpClient) client).setCookieStore(Contacts.cookieStore);
				}
				post.setEntity(entity);      
				HttpResponse response = client.execute(post);  
				Log.e("response.getStatusLine().getStatusCode() ", response.getStatusLine().getStatusCode()+"");
				// Any status other than 200, or any exception, leaves responseData null.
				if(response.getStatusLine().getStatusCode() == 200){   
					HttpEntity httpEntity = response.getEntity();      

					outStream = new ByteArrayOutputStream();          
					inputStream = httpEntity.getContent();  

					byte[] buffer = new byte[1024];                    
					int i = -1;                    
					// Bytes are collected in 1 KB chunks and decoded as UTF-8 only once all have
					// arrived, so a multi-byte character split across chunks still decodes whole.
					while((i = inputStream.read(buffer))!= -1){                    
						outStream.write(buffer, 0, i);                    
					}                    
					responseData = new String(outStream.toByteArray(), "UTF-8");

					System.out.println("=="+"responseData"+"==="+responseData);
				}                  
			} catch (Exception e) {                    
				e.printStackTrace();                    
			} finally {                    
				try {                       
					if(outStream != null){      
						outStream.close();
					}                    
					if(inputStream != null){    
						inputStream.close();
					}                   
				} catch (IOException e) {                    
					e.printStackTrace();                    
				}

			}                                    
			return responseData;        
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// When the body contains the expiry text, Contacts.showDialog is called and no parsing
			// happens.
			if(result != null && result.contains("HttpCookie失效")){
				Contacts.showDialog(MyExamActivity.this);	
			}else{
				// A null body (network or HTTP failure) or exactly "[]" skips parsing without
				// showing the error image. A parse failure instead shows the error image through
				// mHandler.
				if(result!=null && !result.toString().equals("[]")){
					try {
						// statusList is cleared and refilled in place, while order and key get new
						// lists each time.
						statusList.clear();
						JSONArray arr = new JSONArray(result);
						order = new ArrayList<String>();
						key = new ArrayList<String>();
						for(int i =0;i<arr.length();i++){
							OrderStatus orderStatus = new OrderStatus();
							JSONObject temp = (JSONObject)arr.get(i);
							// count, key and value are required; a missing one throws and goes to
							// the error path. grayurl and url are optional, and optString gives ""
							// when they are absent. For example {"count":3,"key":1,"value":…} adds
							// key "1".
							orderStatus.setCount(temp.getInt("count"));
							orderStatus.setKey(temp.getInt("key"));
							orderStatus.setValue(temp.getString("value"));
							orderStatus.setGrayurl(temp.optString("grayurl"));
							orderStatus.setUrl(temp.optString("url"));
							statusList.add(orderStatus);
							order.add(temp.getString("value"));
							key.add(""+temp.getInt("key"));

						}
						System.out.println(statusList.toString());
						// On a first load with EX_back "1", the stored position is marked and the
						// stored key's list is opened. Otherwise the adapter is built without a
						// marked position and the first tab's key picks the list.
						if(!refresh_order){
							if(Contacts.EX_back.equals("1")){
								mAdapter = new MyAdapter(MyExamActivity.this, statusList,dmember,searchBySupplier,load_webview_exam,eventBus,false,Contacts.ORDER_SCREEN_PSITION);

								lv_exam.setAdapter(mAdapter);
								loadOrderList();
							}else{
								mAdapter = new MyAdapter(MyExamActivity.this, statusList,dmember,searchBySupplier,load_webview_exam,eventBus);

								lv_exam.setAdapter(mAdapter);
								try {
									JSONObject json = new JSONObject();
									json.put("memberId", LoginMessage.Dmember.getMemberid());
									json.put("companyId", LoginMessage.Dmember.getCompanyid());
									json.put("companyKind", companyKind);
									// This reads the first parsed tab; a body that parses to an
									// empty array throws here, and the catch only prints the stack
									// trace.
									json.put("orderStatus", statusList.get(0).getKey());
									json.put("internalcode", LoginMessage.Dmember.internalcode);
									json.put("isHaveToken", Contacts.ISHAVETOKEN1);
									Log.e("json=====", json.toString());
									String base = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
									surl = Contacts.ORDER_LIST_URL+"s="+URLEncoder.encode(base);
									LogUtil.getInstance().e("<--------------"+surl);
									System.out.println(surl);
									if(surl!=null){
										load_webview_exam.loadUrl(surl);
										System.out.println(surl);
									}
									Log.e("aa", base);
									Log.e("url", MyExamActivity.this.surl);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}else{
							// A refresh marks the status that ORDER_SCREEN_PSITION holds.
							mAdapter = new MyAdapter(MyExamActivity.this, statusList,dmember,searchBySupplier,load_webview_exam,eventBus,false,Contacts.ORDER_SCREEN_PSITION);
							lv_exam.setAdapter(mAdapter);
						}
					} catch (Exception e) {

						e.printStackTrace();
						// The message is queued on the main looper, so the error image and
						// dismissal come after this method returns; the overlay is also dismissed
						// directly below.
						Message msg = new Message();
						mHandler.sendMessage(msg);
					}
				}
				mDialog.dismiss();
			}
		}

	}
	/**
	 * Created with the activity on the main thread, so it handles messages there; any message
	 * shows the error image and dismisses the current overlay.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {

			iv_msg_filed.setVisibility(View.VISIBLE);
			mDialog.dismiss();

		};
	};

	// 刷新加载回调接口
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Reloads the page the WebView shows now, and ends the refresh animation after a fixed
			// one second, whether or not the page has finished loading.
			load_webview_exam.loadUrl(load_webview_exam.getUrl());
			// 下拉刷新操作
			new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					// 千万别忘了告诉控件刷新完毕了哦！
					pullToRefreshLayout.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 1000);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		}

	}

}
