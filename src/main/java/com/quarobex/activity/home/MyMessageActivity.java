/*
 * Shows one web page in a WebView and turns its links into native navigation. On every resume
 * getExtraData rebuilds the start URL, either the visitor URL or a member home URL carrying an
 * encoded member JSON, and the page is loaded again. The WebViewClient takes over every link: a
 * "type=" value picks a native screen, the call prompt, a JavaScript token callback or the login
 * screen, and any other URL opens in ServerOnlineActivity. The callTag flag blocks all link
 * handling while the call prompt is open, and a stored preference shows the home notice once.
 */
package com.quarobex.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pushservice.utils.LogUtil;
import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.messsage.MsgCenterActivity;
import com.quarobex.activity.messsage.MsgOrderListActivity;
import com.quarobex.activity.messsage.OrderMessageActivity;
import com.quarobex.activity.tender.MainTenderActivity;
import com.quarobex.activity.tender.OpenAdvanceActivity;
import com.quarobex.activity.tender.TenderResultActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.Utils;
import com.quarobex.view.OverlayProgressFragment;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 
 * ClassName: MyMessageActivity.java <br>
 * 
 * 加载网页的容器页面
 */
public class MyMessageActivity extends BaseActivity implements OnClickListener {

	private WebView mView; // 加载网页控件
	private OverlayProgressFragment mDialog; // 对话框
	/**
	 * Built by getExtraData; stays null when the intent has neither expected extra, and onResume
	 * then loads nothing.
	 */
	private String url = null; // 链接地址
	private String title = ""; // 开头标题
	private ImageView mHomePage; // 主页按钮
	private ImageView mBack; // 后退
	private TextView mTitle; // 标题头
	private RelativeLayout mRelative_Title; // 顶部显示栏
	private Button epc_detail_cart;
	private Button btn_main_title;
	private RelativeLayout maingonggao;// 首页公告
	/**
	 * Holds the key "boolean", true until the home notice has been shown once.
	 */
	private SharedPreferences sPreferences;// 首次登陆提示
	private SharedPreferences.Editor edit;// 判断是否登陆或退出的编辑器
	/**
	 * Appended to the files directory path in clearWebViewCache.
	 */
	private final String APP_CACAHE_DIRNAME = "/webcache";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_message);

		// 初始化根据标签判断是否需要登陆
		sPreferences = getSharedPreferences("MyMessageActivity",
				Context.MODE_PRIVATE);
		edit = sPreferences.edit();

		// 游客模式进入首页公告
		maingonggao = (RelativeLayout) findViewById(R.id.maingonggao);
		maingonggao.setOnClickListener(this);

		// 游客模式进入首页公告
		String url = getIntent().getStringExtra("url");// url
		// The local url hides the field of the same name and holds the raw extra, used only for
		// this check. The notice stays hidden for visitors and for a URL such as ".../home.html";
		// otherwise it depends on the stored flag.
		if (Contacts.ISVisitors) {
			maingonggao.setVisibility(View.GONE);
		} else if (url != null && !"".equals(url)
				&& url.endsWith("home.html") == true) {
			maingonggao.setVisibility(View.GONE);
		}

		else {
			// Default true means a fresh install shows the notice; false is committed at once, so
			// the notice appears only once across launches.
			boolean isLogin = sPreferences.getBoolean("boolean", true);

			if (isLogin) {
				edit.putBoolean("boolean", false);
				edit.commit();
				maingonggao.setVisibility(View.VISIBLE);
			} else {
				maingonggao.setVisibility(View.GONE);
			}
		}

		// 拨打电话提示框
		PromptChoice();

		// 首页点击通知中心
		epc_detail_cart = (Button) findViewById(R.id.epc_detail_cart);
		epc_detail_cart.setOnClickListener(this);

		// 返回首页出现
		btn_main_title = (Button) findViewById(R.id.btn_main_title);
		btn_main_title.setOnClickListener(this);
		btn_main_title.setVisibility(View.GONE);

		mView = (WebView) findViewById(R.id.load_webview);

		// 继承webview加载属性
		initWebView(mView, mView.getSettings(), this);

		// 加载框
		mDialog = new OverlayProgressFragment(MyMessageActivity.this);

		// 继承webView加载方式
		mView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding with it.
				handler.cancel();
			};

			// Returns true for every URL, so the WebView never follows a link itself; pages change
			// only through loadUrl in onResume and history navigation.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// While the call prompt is open, every link is ignored.
				if (callTag != true) {
					if (url.contains("type=")) {
						// split[1] is the text after the first "type=", so a value matches only
						// when it ends the URL: "a?type=webchat" gives "webchat", but
						// "a?type=webchat&x=1" gives "webchat&x=1" and matches no branch.
						String[] split = url.split("type=");
						if (split[1].equals("biddingAnnouncement")) {
							// 跳转公告
							Intent intent = new Intent(MyMessageActivity.this,
									MainTenderActivity.class);
							startActivity(intent);

						} else if (split[1].equals("myBidding")) {
							Intent intent = new Intent(MyMessageActivity.this,
									OpenAdvanceActivity.class);
							// The shared TENDER_FLAG is set to "1" before OpenAdvanceActivity
							// starts.
							Contacts.TENDER_FLAG = "1";
							startActivity(intent);

						} else if (split[1].equals("yiFaction")) {
							Intent intent = new Intent(MyMessageActivity.this,
									OrderMessageActivity.class);
							intent.putExtra("product", "yiFaction");
							intent.putExtra("start", 0);
							intent.putExtra("title", "网站通知");
							startActivity(intent);
						} else if (split[1].equals("registerNotice")) {
							Intent intent = new Intent(MyMessageActivity.this,
									TenderResultActivity.class);
							startActivity(intent);
						} else if (split[1].equals("orderRemind")) {
							// 进入订单提醒
							Intent intent = new Intent(MyMessageActivity.this,
									MsgOrderListActivity.class);
							// A new Dmember is used only to read the company kind that is passed
							// on.
							LoginMessage.Dmember dmember = new LoginMessage.Dmember();
							intent.putExtra("product", "");
							intent.putExtra("companyKind",
									dmember.getCompanyKind());
							intent.putExtra("title", "");
							startActivity(intent);
						} else if (split[1].equals("announceTotal")) {
							// 进入通知中心
							Intent intent = new Intent(MyMessageActivity.this,
									MsgCenterActivity.class);
							startActivity(intent);
						} else if (split[1].equals("servicetel")) {
							callphone();
							// Set after the prompt appears, so later links are ignored until
							// cancel, a placed call or the next resume clears it.
							callTag = true;
						} else if (split[1].equals("forbiddenJump")
								|| split[1].equals("forbiddenJump")) {
							Intent intent = new Intent(MyMessageActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}

						else if (split[1].equals("requestToken")) {
							// Token data is sent only when the page on screen has the same scheme,
							// host and port as the start URL.
							if (isHomePageOrigin(view.getUrl())) {
								// The four values go into a javascript: call to the page's
								// getToken, each inside single quotes.
								mView.loadUrl("javascript:getToken('"
										+ Contacts.cookie + "','"
										+ Contacts.DEVICEIDSTRING + "','"
										+ Contacts.OPERATESYSTEM + "','"
										+ Contacts.SYSTEMVERSION + "')");
							}
						} else if (split[1].equals("tokenInvalid")) {
							Contacts.showDialog(MyMessageActivity.this);
							LogUtil.getInstance().e("heiheiheiheiheihei");
						} else if (split[1].equals("webchat")) {
							Intent intent = new Intent(MyMessageActivity.this,
									ServerOnlineActivity.class);
							// The full URL, type parameter included, is passed on.
							intent.putExtra("Url", url);
							startActivity(intent);
						}
					} else {
						// Any URL without "type=" opens in ServerOnlineActivity rather than in
						// this WebView.
						Intent intent = new Intent(MyMessageActivity.this,
								ServerOnlineActivity.class);
						intent.putExtra("Url", url);
						startActivity(intent);

					}
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Paired with the dismiss in onPageFinished, so the overlay covers each page load.
				mDialog.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// The WebView loses its child views and is destroyed before super.onDestroy runs.
		setConfigCallback(null);
		mView.removeAllViews();
		mView.destroy();
		super.onDestroy();
	};

	private RelativeLayout prompt_choice;
	private TextView tv_prompt_title;
	private Button btn_prompt_cancel;
	private Button btn_prompt_sure;

	/**
	 * Only the cancel button is wired here; the confirm button gets its listener in callphone each
	 * time the prompt opens.
	 */
	private void PromptChoice() {
		prompt_choice = (RelativeLayout) findViewById(R.id.prompt_choice);

		tv_prompt_title = (TextView) findViewById(R.id.tv_prompt_title);

		btn_prompt_cancel = (Button) findViewById(R.id.btn_prompt_cancel);
		btn_prompt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prompt_choice.setVisibility(View.GONE);
				// Clearing callTag lets the WebViewClient handle links again.
				callTag = false;
			}
		});

		btn_prompt_sure = (Button) findViewById(R.id.btn_prompt_sure);

	}

	/*
	 * (non-Javadoc)初始化
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// getExtraData must run first because initView reads title and loadUrl reads url. The URL
		// is rebuilt from scratch each time, so query parameters do not pile up across resumes.
		getExtraData();
		initView();
		if (url != null) {
			mView.loadUrl(url);
			// A reload also closes any open call prompt and lifts its block on links.
			prompt_choice.setVisibility(View.GONE);
			callTag = false;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void initView() {
		mRelative_Title = (RelativeLayout) findViewById(R.id.epc_title);
		mTitle = (TextView) findViewById(R.id.epc_title_textview);
		// An empty title hides the whole title bar.
		if (title.equals("")) {
			mRelative_Title.setVisibility(View.GONE);
		} else {
			mRelative_Title.setVisibility(View.VISIBLE);
		}
		mTitle.setText(title);

		mHomePage = (ImageView) findViewById(R.id.epc_detail_more);
		mBack = (ImageView) findViewById(R.id.epc_detail_buy_back);

		// setBackground needs API level 16, hence the NewApi suppression.
		mHomePage.setBackground(getResources().getDrawable(
				R.drawable.epc_homepage_icon));

		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Walks back through the WebView history first; with none left, the screen closes.
				if (mView.canGoBack()) {
					mView.goBack();
				} else {
					finish();
				}

			}
		});
		mHomePage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * 获取传递参数 <p>
	 * (non-Javadoc)<br>
	 */
	private void getExtraData() {
		Intent intent = getIntent();
		PackageManager pm = this.getPackageManager();
		// Stays 1 if the package lookup fails, which leaves off the isupdate parameter.
		int versionCode = 1;
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (intent.hasExtra("title")) {
			title = intent.getStringExtra("title");
		}
		if (Contacts.ISVisitors) {
			if (intent.hasExtra("Visitorsurl")) {
				// The extra's value is ignored and the visitor URL comes from Contacts; with
				// versionCode 5 or more, e.g. 6, "?isupdate=false" is appended.
				url = Contacts.Home_Visitors_URl;
				if (versionCode >= 5) {
					url += ("?isupdate" + "=false");
				}
			}
		} else {
			if (intent.hasExtra("url")) {
				try {
					JSONObject param = new JSONObject();
					LoginMessage.Dmember dmember = new LoginMessage.Dmember();

					// Kind "10" gives BUYER_HOMEPAGE_URL and any other kind, null included, gives
					// HOMEPAGE_URL; the value of the "url" extra is not used.
					if ("10".equals(dmember.getCompanyKind())) {
						url = Contacts.BUYER_HOMEPAGE_URL;
					} else {
						url = Contacts.HOMEPAGE_URL;
					}
					param.put("memberId", dmember.getMemberid());
					param.put("companyId", dmember.getCompanyid());
					param.put("isHaveToken", Contacts.ISHAVETOKEN1);
					// The JSON with memberId, companyId and isHaveToken is URL-encoded into one s
					// parameter, giving e.g. BASE?s=%7B...%7D, then "&isupdate=false" when
					// versionCode is at least 5.
					url += ("?" + "s=" + URLEncoder.encode(param.toString()));
					if (versionCode >= 5) {
						url += ("&isupdate" + "=false");
					}

				} catch (Exception e) {
					// On an exception url keeps what was assigned before it, possibly the bare
					// base URL.
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 按返回键时的处理
	 * 
	 * @param keyCode键值
	 * @param event枚举
	 * @return 是否已处理
	 */
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with WebView history goes back a page; without history it finishes and still passes
		// the key to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mView.canGoBack()) {
			mView.goBack();
			return true; // 已处理
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	// 点击事件处理
	@Override
	public void onClick(View v) {
		// Each of the three views that registered this activity as its listener is handled by its
		// own check.
		if (v.getId() == R.id.epc_detail_cart) {
			Intent intent = new Intent(MyMessageActivity.this,
					MsgCenterActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.btn_main_title) {
			mView.goBack();
			btn_main_title.setVisibility(View.GONE);
		}
		if (v.getId() == R.id.maingonggao) {
			maingonggao.setVisibility(View.GONE);
		}
	}

	/**
	 * True while the call prompt is shown; set by the servicetel link and cleared by cancel, a
	 * placed call or onResume.
	 */
	private boolean callTag = false;

	private boolean isHomePageOrigin(String pageUrl) {
		// False when either URL is missing, e.g. before getExtraData has built one.
		if (pageUrl == null || url == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri home = Uri.parse(url);
		return home.getScheme() != null
				&& home.getScheme().equalsIgnoreCase(page.getScheme())
				&& home.getHost() != null
				&& home.getHost().equalsIgnoreCase(page.getHost())
				&& home.getPort() == page.getPort();
	}

	private void callphone() {
		// Reuses the shared prompt views for the number and a call label, then shows the prompt.
		tv_prompt_title.setText("400-000-0000");
		btn_prompt_sure.setText("呼叫");
		prompt_choice.setVisibility(View.VISIBLE);

		btn_prompt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String simOperator = manager.getSimOperator();

				// The call is placed only for one of the four listed operator codes; otherwise a
				// toast appears, the prompt stays open and callTag stays true.
				if (simOperator != null
						&& (simOperator.equals("46000") || simOperator.equals("46002")
								|| simOperator.equals("46001") || simOperator.equals("46003"))) {
					callTag = false;
					// ACTION_CALL dials directly instead of opening the dialer.
					Intent intent = new Intent("android.intent.action.CALL");
					Uri data = Uri.parse("tel:4000000000");
					intent.setData(data);
					startActivity(intent);
					prompt_choice.setVisibility(View.GONE);
				} else {
					Utils.showToast("没有运营商网络");
				}
			}
		});
	}

	/**
	 * 清除webView
	 * 
	 */
	public void clearWebViewCache() {

		// 清理Webview缓存数据库
		try {
			// Errors from deleteDatabase are caught so the directory cleanup below still runs.
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// WebView 缓存文件
		File appCacheDir = new File(getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME);

		// Two directories are cleared: webviewCache under the cache directory and webcache under
		// the files directory.
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {

			deleteFile(webviewCacheDir);
		}
		// 删除webview 缓存 缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}
	}

	/**
	 * 递归删除 文件/文件夹
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {

		// Overloads Context.deleteFile(String), which takes only a name. A directory's children
		// are deleted depth-first before the final delete, since a non-empty directory cannot be
		// deleted.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

}
