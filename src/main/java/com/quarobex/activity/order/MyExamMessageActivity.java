/*
 * Shows an order page in a WebView, loading the "url" extra and a Base64 title parsed from it the
 * same way MyExamDetailsActivity does. Every link the page follows is intercepted. On the edit
 * screen an action of "list" opens another copy of this activity, "close" finishes this screen and
 * the details screen, and other links load in place. On any other screen each link opens a new
 * copy of this activity. The chrome client installed after each finished page keeps URLTitle and
 * URLList current for the title button.
 */
package com.quarobex.activity.order;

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
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 *  填写验货信息 列表
 */
public class MyExamMessageActivity extends BaseActivity implements View.OnClickListener{

	public WebView load_webview_message;
	public Button btn_msg_title;
	public TextView tv_msg_title;
	public String title				=	null;
	public String url 				=	null;
	private boolean isback 			= true;
	private String titleString	=	"";
	private String URLList			=	"";//发货单URL地址
	/**
	 * Null until the first title arrives after a page finishes.
	 */
	private String URLTitle;//发货单标题


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_exam_message);
		  // initview runs first so the views exist when initDate fills them.
		  initview();
		  initDate();
	}
	@Override
	public void initDate() {
		    			// Same title parsing as MyExamDetailsActivity: the text between "title="
		    			// and the next "&" or the end, URL-decoded and then Base64-decoded. A
		    			// failure is only logged and leaves titleString "".
		    			try {
							final Intent intent	= this.getIntent();
							url					= intent.getExtras().getString("url");
							String afterTitle 			= url.split("title=")[1];
							String encodedTitle 		= afterTitle.split("&")[0];
							String base64Title		= URLDecoder.decode(encodedTitle,"UTF-8");
							byte[] bytetext 	= Base64.decode(base64Title, Base64.DEFAULT);  //Base64解码出二进制
							titleString			= new String(bytetext,"UTF-8");   //二进制转换utf8，解决乱码
							tv_msg_title.setText(titleString);
							URLList				= url;
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
    			// url stays null when the extras or the "url" string are missing, and then nothing
    			// is loaded.
    			if(url!=null){
    	    		load_webview_message.loadUrl(url);
    			}
	}
	private void initview() {
		// Any exception while finding or wiring the views is only logged, and the fields not yet
		// assigned stay null.
		try {
		tv_msg_title 	= (TextView)findViewById(R.id.tv_msg_title);
		btn_msg_title 	= (Button)findViewById(R.id.btn_msg_title);
		btn_msg_title.setOnClickListener(this);
		
		load_webview_message 	= (WebView)findViewById(R.id.load_webview_message);
		this.initWebView(load_webview_message, load_webview_message.getSettings(), this);
		load_webview_message.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String title, Bitmap favicon) {
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println("===="+url);
				super.onPageFinished(view, url);
				//标题
				load_webview_message.setWebChromeClient(new WebChromeClient(){
	                public void onReceivedTitle(WebView view, String title) {
	                    super.onReceivedTitle(view, title);
	                    if(title.equals("发货单")){
	            			URLList	= load_webview_message.getUrl();
	                    }
	                    URLTitle					= title;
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
				if(url.contains("tokenInvalid")){
					Contacts.showDialog(MyExamMessageActivity.this);
				}
				if(titleString.equals("编辑发货通知单")){
					// action is the text up to the next "&" or the end, "" when the link has none;
					// "x?action=close&id=3" gives "close".
					String[] split				= url.split("action=");
					String 	action_end			= split.length > 1 ? split[1].split("&")[0] : "";
					System.out.println("=========="+"action"+"===========    "+action_end);
					if(action_end.equals("list")){
						// Unlike the details screen, "list" opens a new copy of this activity with
						// the link.
						Intent intent = new Intent(MyExamMessageActivity.this,MyExamMessageActivity.class);
			       		intent.putExtra("url", url);
			    		startActivity(intent);
					}else if(action_end.equals("close")){
	        		Intent intent = new Intent();
	    			setResult(1, intent);
	    			finish();
	    			// The details screen is finished through its static instance, which is set
	    			// only in MyExamDetailsActivity.onCreate.
	    			MyExamDetailsActivity.instance.finish();
					}else{
						view.loadUrl(url);
					}
				}else{
					// Outside the edit screen each link opens a new copy of this activity instead
					// of loading in place.
					Intent intent = new Intent(MyExamMessageActivity.this,MyExamMessageActivity.class);
		       		intent.putExtra("url", url);
		    		startActivity(intent);
				}
				// Returning true keeps the WebView from navigating by itself on every link.
				return true;
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		this.setConfigCallback(null);
		this.load_webview_message.removeAllViews();
		this.load_webview_message.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_title:
			// Same decision as MyExamDetailsActivity: finish with RESULT_OK from a page titled
			// 发货单, reload URLList from a page titled 发货信息, step back otherwise, and finish when
			// there is no history.
			if(load_webview_message.canGoBack()){
				if(URLTitle.equals("发货单")){
					this.setResult(RESULT_OK);
					finish();
				}else if(URLTitle.equals("发货信息")){
					load_webview_message.loadUrl(URLList);
				}else{
					load_webview_message.goBack();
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
}
