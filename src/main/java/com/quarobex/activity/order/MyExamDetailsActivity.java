/*
 * Shows an order page in a WebView, loading the "url" extra and showing a Base64 title taken from
 * that URL. Every link the page follows goes through shouldOverrideUrlLoading instead of loading
 * in the WebView. An action of "list" opens MyExamMessageActivity. "close" and "reload" end this
 * screen with result code 1, and "reload" also stores a screen position in Contacts chosen from
 * the order status and the member's company kind. The chrome client installed after each finished
 * page keeps URLTitle and URLList current. The back key and the title button read them to choose
 * between finishing, reloading URLList or going back in history.
 */
package com.quarobex.activity.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 *  查看验货信息
 *
 */
public class MyExamDetailsActivity extends BaseActivity implements View.OnClickListener{

	public WebView load_webview_detalis;
	public Button btn_msg_title;
	public TextView tv_msg_title;
	/**
	 * Set in onCreate to the live screen, so MyExamMessageActivity can call finish on it when its
	 * page asks to close.
	 */
	public static	MyExamDetailsActivity instance 	= 	null;
	public String url 								=	null;

	public boolean isback 							=	true;
	private String titleString		=	"";
	/**
	 * Starts as the launch URL and is replaced by the page URL whenever a page titled 发货单 loads;
	 * the back handling reloads it from a page titled 发货信息.
	 */
	private String URLList							=	"";//发货单URL地址

	/**
	 * Last title reported by the WebView; empty until a title arrives after the first page
	 * finishes.
	 */
	private String URLTitle 						=	"";//发货单标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_exam_details);
		instance = this;
		initView();
		// initView runs first so the title view and WebView exist when initDate fills them.
		initDate();
	}

	@Override
	public void initDate() {

		// The title is the text between "title=" and the next "&" or the end, URL-decoded and then
		// Base64-decoded; "a?title=abc&id=7" gives "abc" before decoding. If there is no title or
		// no extras, the exception is only logged and titleString ("") and URLList keep their
		// defaults.
		try {
			final Intent intent	= this.getIntent();
			url					= intent.getExtras().getString("url");
			String afterTitle 			= url.split("title=")[1];
			String encodedTitle 		= afterTitle.split("&")[0];
			String base64Title		= URLDecoder.decode(encodedTitle,"UTF-8");
			byte[] bytetext 	= Base64.decode(base64Title, Base64.DEFAULT);  //Base64解码出二进制
			titleString			= new String(bytetext,"UTF-8");   //二进制转换utf8，解决乱码
			tv_msg_title.setText(titleString);
			// Reached only when the title decodes, so a URL without a title leaves URLList empty.
			URLList				= url;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		// url stays null only when the extras or the "url" string are absent, and then nothing is
		// loaded.
		if(url!=null){
			load_webview_detalis.loadUrl(url);
		}

	}

	@Override
	public void initView() {
		tv_msg_title 	= (TextView)findViewById(R.id.tv_msg_title);
		btn_msg_title 	= (Button)findViewById(R.id.btn_msg_title);
		btn_msg_title.setOnClickListener(this);
		load_webview_detalis 	= (WebView)findViewById(R.id.load_webview_detalis);
		// initWebView belongs to the base class; the client set next replaces any WebViewClient it
		// installed.
		this.initWebView(load_webview_detalis, load_webview_detalis.getSettings(), this);
		load_webview_detalis.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String title, Bitmap favicon) {
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println("===="+url);
				super.onPageFinished(view, url);
				//标题
				load_webview_detalis.setWebChromeClient(new WebChromeClient(){  
	                public void onReceivedTitle(WebView view, String title) {  
	                    super.onReceivedTitle(view, title);
	                    String[] split				= load_webview_detalis.getUrl().split("action=");
	                    String 	action_end			= split.length > 1 ? split[1].split("&")[0] : "";
	                    // A page titled 发货单 becomes the target that the back handling reloads from
	                    // a page titled 发货信息.
	                    if(title.equals("发货单")){
	            			URLList	= load_webview_detalis.getUrl();
	                    }
	                    URLTitle				= title;
	                }
	            });
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// 证书无效时拒绝加载
				handler.cancel();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The dialog is shown but handling goes on, so the link is still routed below.
				if(url.contains("tokenInvalid")){
					Contacts.showDialog(MyExamDetailsActivity.this);
				}
				// titleString comes from the launch URL, so the same branch is taken for every
				// link on this screen.
				if(titleString.equals("编辑发货通知单")){
					// action is the text between "action=" and the next "&" or the end, "" when
					// the link has none; "x?action=list&id=3" gives "list".
					String[] split				= url.split("action=");
					String 	action_end			= split.length > 1 ? split[1].split("&")[0] : "";
		            if(action_end.equals("list")){
		            	Intent intent = new Intent(MyExamDetailsActivity.this,MyExamMessageActivity.class);
			       		intent.putExtra("url", url);
			    		startActivity(intent);
		            }else if(action_end.equals("close")){
		        		Intent intent = new Intent();
	    			  	// Result code 1 differs from the RESULT_OK the back handling sends, so the
	    			  	// caller can tell the two cases apart.
	    			  	setResult(1, intent);
	    			   	finish();
		            }else{
		            	view.loadUrl(url);
		            }
				}else{
					// Outside the edit screen only an action of "reload" is handled here; every
					// other link opens MyExamMessageActivity.
					String[] split				= url.split("action=");
					String 	action_end			= split.length > 1 ? split[1].split("&")[0] : "";
					if(action_end.equals("reload")){
						// The status is everything after "orderstatus=", so
						// "x?action=reload&orderstatus=4" gives "4"; it is stored in Contacts
						// before parsing, so the raw text is kept even if parseInt throws.
						String orderstatus		= url.split("orderstatus=")[1];
						Contacts.ORDER_CLICK_KEY= orderstatus;
						int status 				= Integer.parseInt(orderstatus);
						LoginMessage.Dmember member		 	= new LoginMessage.Dmember();
						// The status maps to a screen position by company kind: for "10", 12 to 2,
						// 2 to 5, 4 to 4, 1 to 1, -1 to 6, 999 to 0, 3 to 3; for "01", 2 to 3, 4
						// to 4, 1 to 1, -1 to 5, 999 to 0, 3 to 2. Any other status or kind sets
						// nothing and leaves this screen open.
						if(member.getCompanyKind().equals("10")){//收货人
							switch (status) {
							case 12:
								Contacts.ORDER_SCREEN_PSITION	= 2;
								Intent intent = new Intent();
			    			  	setResult(1, intent);
			    			   	finish();
								break;
							case 2:
								Contacts.ORDER_SCREEN_PSITION	= 5;
								Intent intent2 = new Intent();
			    			  	setResult(1, intent2);
								finish();
								break;
							case 4:
								Contacts.ORDER_SCREEN_PSITION	= 4;
								Intent intent3 = new Intent();
			    			  	setResult(1, intent3);
								finish();
								break;
							case 1:
								Contacts.ORDER_SCREEN_PSITION	= 1;
								Intent intent4 = new Intent();
			    			  	setResult(1, intent4);
								finish();
								break;
							case -1:
								Contacts.ORDER_SCREEN_PSITION	= 6;
								Intent intent5 = new Intent();
			    			  	setResult(1, intent5);
								finish();
								break;
							case 999:
								Contacts.ORDER_SCREEN_PSITION	= 0;
								Intent intent6 = new Intent();
			    			  	setResult(1, intent6);
								finish();
								break;
							case 3:
								Contacts.ORDER_SCREEN_PSITION	= 3;
								Intent intent7 = new Intent();
			    			  	setResult(1, intent7);
								finish();
								break;
							}
						}else if(member.getCompanyKind().equals("01")){//发货人
							switch (status) {
							case 2:
								Contacts.ORDER_SCREEN_PSITION	= 3;
								Intent intent = new Intent();
			    			  	setResult(1, intent);
			    			   	finish();
								break;
							case 4:
								Contacts.ORDER_SCREEN_PSITION	= 4;
								Intent intent2 = new Intent();
			    			  	setResult(1, intent2);
								finish();
								break;
							case 1:
								Contacts.ORDER_SCREEN_PSITION	= 1;
								Intent intent3 = new Intent();
			    			  	setResult(1, intent3);
								finish();
								break;
							case -1:
								Contacts.ORDER_SCREEN_PSITION	= 5;
								Intent intent4 = new Intent();
			    			  	setResult(1, intent4);
								finish();
								break;
							case 999:
								Contacts.ORDER_SCREEN_PSITION	= 0;
								Intent intent5 = new Intent();
			    			  	setResult(1, intent5);
								finish();
								break;
							case 3:
								Contacts.ORDER_SCREEN_PSITION	= 2;
								Intent intent6 = new Intent();
			    			  	setResult(1, intent6);
								finish();
								break;
							}
						}
					}else{
						Intent intent = new Intent(MyExamDetailsActivity.this,MyExamMessageActivity.class);
			       		intent.putExtra("url", url);
			    		startActivity(intent);
					}
				}
				// Returning true for every link keeps the WebView from navigating on its own; only
				// the view.loadUrl call above moves this page.
				return true;
			}
		});
	}
	@Override
	protected void onDestroy() {
		// The WebView is emptied and destroyed before the base class teardown runs.
		this.setConfigCallback(null);
		this.load_webview_detalis.removeAllViews();
		this.load_webview_detalis.destroy();
		super.onDestroy();
	}


	/**
	 * 监听Back键按下事件
	 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key acts, and the press is consumed so the default back
		// handling does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Same decision as the title button in onClick: finish with RESULT_OK from a page
			// titled 发货单, reload URLList from a page titled 发货信息, otherwise step back; with no
			// history the screen finishes.
			if(load_webview_detalis.canGoBack()){
				if(URLTitle.equals("发货单")){
					this.setResult(RESULT_OK);
					finish();
				}else if(URLTitle.equals("发货信息")){
					load_webview_detalis.loadUrl(URLList);
				}else{
					load_webview_detalis.goBack();
				}
			}else{
				this.setResult(RESULT_OK);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_title:
			// Mirrors onKeyDown, so a change to one of these branches belongs in both.
			if(load_webview_detalis.canGoBack()){
				if(URLTitle.equals("发货单")){
					this.setResult(RESULT_OK);
					finish();
				}else if(URLTitle.equals("发货信息")){
					load_webview_detalis.loadUrl(URLList);
				}else{
					load_webview_detalis.goBack();
				}
			}else{
				this.setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
