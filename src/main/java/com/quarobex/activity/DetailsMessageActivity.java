/*
 * Displays one announcement whose id comes from the launching intent. onCreate shows an overlay
 * progress, starts LookDtails and builds the views; LookDtails renders the returned HTML in a
 * WebView, fills the attachment list and then starts GetCommentSum to show the comment count.
 * Clicks start further work: SendForService posts a rated comment, AdjunctTask turns a chosen
 * attachment into a download, and updateCollected adds or removes a collection entry through
 * WebUtils. The four AsyncTasks post JSON with the shared Contacts cookie store when one exists,
 * and a response holding the cookie-expiry marker opens Contacts.showDialog instead of being
 * parsed.
 */
package com.quarobex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.attachment.DownAttachment;
import com.quarobex.bean.AttachmentList;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.utils.WebUtils;
import com.quarobex.view.OverlayProgressFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsMessageActivity extends BaseActivity implements View.OnClickListener {

	private int screenHeigh;
	private int screenWidth;
	private WebView title_forcollect_content;
	private TextView tv_my_title;
	private TextView btn_my_title;
	private TextView tv_subscribedetails_comment1;
	private TextView look_other_people_image;
	/**
	 * Width string chosen in onCreate from screen-width bands.
	 */
	private String width;
	private TextView for_cancle_collection;
	private LinearLayout downloadPanel;
	private ProgressBar progressBar;
	private Button cancelButton;
	private TextView tv_error_details;
	private LinearLayout comment_for_details_LL;
	private LinearLayout sum_for_buttom;
	private TextView  comment_for_cancle_tv;
	private TextView comment_for_send_tv;
	private EditText comment_content_for_service;
	private RatingBar mRatingBar;
	/**
	 * Rating sent with a comment; kept in step with the RatingBar and reset to 2.0 by senComment,
	 * and a value of 0.0 blocks sending.
	 */
	private float floatToService=2.0f;
	private InputMethodManager imm;
	private OverlayProgressFragment progressFragment;
	private OverlayProgressFragment sendFragment;
	private WebUtils WebUtils;
	private Intent intent;
	/**
	 * Local toggle for the non-subscribe path of the collection button; it mirrors
	 * Contacts.isDelete.
	 */
	private boolean deleteOrNo=false;
	private Button deleteAdj;
	
	public  String details;
	public  String cementId;
	private String text="";
	/**
	 * Collection flag from the intent: "1" sends an add request on click and "0" a remove request,
	 * and updateCollected rewrites it from the server reply.
	 */
	public String collected;
	/**
	 * Tells the updateCollected listener which request is in flight: true for add, false for
	 * remove.
	 */
	private boolean IScollected=false;
	/**
	 * True only when the intent carries a "collected" extra; it selects the server-backed branch
	 * of the collection click.
	 */
	private boolean fromSubscribeFragment=false;
	private Button adjunct=null;
	private PopupWindow popupWindow=null;
	private String pdfUrl = "";
	/**
	 * Attachments filled by LookDtails and shown by showAdjunct; it is only appended to, so it
	 * holds one announcement's entries.
	 */
	private ArrayList<AttachmentList> list;
	/**
	 * Id of the attachment picked in the popup, read by AdjunctTask in the background.
	 */
	private String attachmentId="";
	/**
	 * Count set by GetCommentSum and raised by one after each successful SendForService so the
	 * label updates without a new request.
	 */
	private int commentCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.detaile_collection);
		Intent intent = getIntent();
		intent.getExtras();
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Both sizes are also used later to size the attachment popup.
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
        // Maps width bands to a fixed string: for example 720 px falls in (480, 800] and gives
        // "340", 1080 gives "300", and anything above 1080 gives "360".
        if(screenWidth > 480 && screenWidth <= 800){
			width = "340";
		}else if (screenWidth > 320 && screenWidth <= 480) {
			width = "260";
		}else if (screenWidth > 800 && screenWidth <= 1080) {
			width = "300";
		}else if (screenWidth <= 320) {
			width = "260";
		}else{ 
			width = "360";
		}
		intent=getIntent();
		// getExtras() is not null-checked, so the intent must carry "announcementId" or this
		// throws.
		cementId=intent.getExtras().getString("announcementId");
		list=new ArrayList<AttachmentList>();
		if(intent.hasExtra("collected")){
			collected=intent.getExtras().getString("collected");
			fromSubscribeFragment=true;
		}
		// The overlay is dismissed in LookDtails.onPostExecute and again in
		// GetCommentSum.onPostExecute.
		progressFragment = new OverlayProgressFragment(DetailsMessageActivity.this);
		progressFragment.show();
		LookDtails LookDtails=new LookDtails();
		// The task is started before initViewForDetails, but its onPostExecute runs on the UI
		// thread after onCreate returns, so the views it touches are bound by then.
		LookDtails.execute();
		initViewForDetails();
		
	}
	@SuppressLint("NewApi")
	private void initViewForDetails() {
		deleteAdj=(Button) findViewById(R.id.deleteAdj);
		adjunct=(Button) findViewById(R.id.adjunct);
		adjunct.setOnClickListener(this);
		deleteAdj.setOnClickListener(this);
		tv_error_details=(TextView) findViewById(R.id.tv_error_details);
		tv_error_details.setTextSize(15);
		mRatingBar=(RatingBar) findViewById(R.id.grade_forRatingBar_for_collection);
		tv_my_title=(TextView) findViewById(R.id.tv_my_title);
		btn_my_title=(TextView) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(this);
		
		tv_subscribedetails_comment1=(TextView) findViewById(R.id.tv_subscribedetails_comment1);
		tv_subscribedetails_comment1.setOnClickListener(this);
		look_other_people_image=(TextView) findViewById(R.id.look_other_people_image);
		look_other_people_image.setOnClickListener(this);
		for_cancle_collection=(TextView) findViewById(R.id.for_cancle_collection);
		for_cancle_collection.setOnClickListener(this);
    	downloadPanel=(LinearLayout) findViewById(R.id.panel_download);
		title_forcollect_content=(WebView) findViewById(R.id.title_forcollect_content);
		progressBar = (ProgressBar) findViewById(R.id.bar_progress);
		WebSettings settings=title_forcollect_content.getSettings();
		initWebView(title_forcollect_content, settings, DetailsMessageActivity.this);
		// SSL errors cancel the load rather than proceed; the other callbacks add no behaviour.
		title_forcollect_content.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
				
			}
		});
		
		DisplayMetrics metrics = new DisplayMetrics();  
		//窗口的管理类
		getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		int mDensity = metrics.densityDpi;  
		Log.d("density", "densityDpi = " + mDensity);
        // Chooses the default zoom by density: 240, 320 and 213 dpi get FAR, 120 gets CLOSE, and
        // 160 and every other value get MEDIUM.
        if(mDensity==240){  
           settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);  
        }  
        else if(mDensity==160){  
          settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
        }  
        else if(mDensity==120){  
           settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);  
        }  else if(mDensity==320){
        	settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);  
        }else if (mDensity==213) {
        	settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);  
		}else{
        	settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);  
        }  
		
        sum_for_buttom=(LinearLayout) findViewById(R.id.sum_for_buttom);
		comment_for_details_LL=(LinearLayout) findViewById(R.id.comment_for_details_LL);
		
		comment_for_cancle_tv=(TextView) findViewById(R.id.comment_for_cancle_tv);
		comment_for_send_tv=(TextView) findViewById(R.id.comment_for_send_tv);
		comment_content_for_service=(EditText) findViewById(R.id.comment_content_for_service);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		comment_for_cancle_tv.setOnClickListener(this);
		comment_for_send_tv.setOnClickListener(this);
		title_forcollect_content.getSettings().setDefaultTextEncodingName("UTF-8");
	    // Keeps floatToService equal to the bar's current rating for SendForService.
	    mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			floatToService=rating;
		}
	     });
	    // Sets the initial icon from the intent flag; when no flag was passed collected is null
	    // and the second icon is used.
	    if("1".equals(collected)){
    		for_cancle_collection.setBackgroundResource(R.drawable.subscribe_collection_false);
        }else{
        	for_cancle_collection.setBackgroundResource(R.drawable.subscribe_collection_true1);	
        }
	}
	@Override
	protected void onDestroy() {
		// Called before the WebView is torn down; removeAllViews then destroy releases it before
		// the superclass finishes.
		setConfigCallback(null);
		title_forcollect_content.removeAllViews();
		title_forcollect_content.destroy();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_title:
			finish();
			break;
		case R.id.deleteAdj:
			// Hides only the second button; the attachment button stays until it is pressed.
			deleteAdj.setVisibility(View.GONE);
			break;
		case R.id.adjunct:
			adjunct.setVisibility(View.GONE);
    		// Both buttons hide while the popup is open; the popup's dismiss listener restores
    		// only adjunct.
    		deleteAdj.setVisibility(View.GONE);
    		showAdjunct(list);
			break;
		case R.id.tv_subscribedetails_comment1:
			sum_for_buttom.setVisibility(View.GONE);
			comment_for_details_LL.setVisibility(View.VISIBLE);
			comment_content_for_service.setFocusable(true);
			comment_content_for_service.setFocusableInTouchMode(true);
			comment_content_for_service.requestFocus();
			// Opens the keyboard for the comment box just focused; senComment hides it again.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.look_other_people_image:
			Intent intent=new Intent(DetailsMessageActivity.this,CommentDetailsActivity.class);
			intent.putExtra("announcementId", cementId);
			startActivity(intent);
			break;
		case R.id.for_cancle_collection:
			// Server-backed toggle when opened with a collection flag; otherwise the state is only
			// recorded in Contacts for other screens to act on.
			if(fromSubscribeFragment){
				if("1".equals(collected)){
					try {
						// Marks this as an add request so the listener reports the add outcome.
						IScollected=true;
			        	JSONObject jsonDMember=new JSONObject();
			        	new LoginMessage.Dmember();
				    	jsonDMember.put("announcementid", cementId);
				    	jsonDMember.put("companyid",LoginMessage.Dmember.getCompanyid());
				    	jsonDMember.put("delestatus", "0");
				    	jsonDMember.put("memberid",LoginMessage.Dmember.getMemberid());
				    	jsonDMember.put("membername",LoginMessage.Dmember.getMembername());
				    	jsonDMember.put("memberrealname",LoginMessage.Dmember.getRealname());
				    	JSONObject json=new JSONObject();
				    	// The member object is nested as a JSON string, not as an object, inside
				    	// the outer body.
				    	json.put("dCollectionMember", jsonDMember.toString());
				    	updateCollected(json.toString(), Contacts.AddCollection_URl);
				    	
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}else{
					try {
						// The icon and flag are switched before the request returns;
						// updateCollected sets them again from the reply.
						for_cancle_collection.setBackgroundResource(R.drawable.subscribe_collection_true1);
						collected="1";
						IScollected=false;
			        	JSONObject jsonDMember=new JSONObject();
			        	new LoginMessage.Dmember();
			        	// The remove request sends the id under "ids" and a flat body, unlike the
			        	// nested add body.
			        	jsonDMember.put("ids", cementId);
				    	jsonDMember.put("companyid",LoginMessage.Dmember.getCompanyid());
				    	jsonDMember.put("memberid",LoginMessage.Dmember.getMemberid());
				    	updateCollected(jsonDMember.toString(), Contacts.DelPartCollection_URl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
	    	}else{
	    	    // Each click flips between marking this announcement for deletion in Contacts and
	    	    // clearing that mark.
	    	    if(deleteOrNo){
	    	    	deleteOrNo=false;
	    	    	Contacts.isDelete=false;
	    	    	for_cancle_collection.setBackgroundResource(R.drawable.subscribe_collection_true1);
	    	    }else{	
	    	    	Contacts.isDelete=true;
	    	    	Contacts.forDeleteId=cementId;
	    	    	deleteOrNo=true;
	    	    	for_cancle_collection.setBackgroundResource(R.drawable.subscribe_collection_false);
	    	    }
	    	}
			break;
		case R.id.comment_for_cancle_tv:

			 // The cancel button reuses senComment to reset the rating, clear the text and hide
			 // the keyboard.
			 senComment(v);
			break;
		case R.id.comment_for_send_tv:
			// The text is stored in a field because SendForService reads it later on its
			// background thread.
			text=comment_content_for_service.getText().toString();
			if("".equals(text)){
				Toast. makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
			}else if (floatToService==0.0F) {
				Toast. makeText(getApplicationContext(), "请选择评论等级", Toast.LENGTH_SHORT).show();
			}else{
				sendFragment = new OverlayProgressFragment(DetailsMessageActivity.this);
				sendFragment .show();
		        SendForService  SendForService =new SendForService();
		        SendForService.execute();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 收藏
	 */
	protected void updateCollected(String string ,String Url) {
		// A new WebUtils is built per call, replacing the field; the listener below reads
		// IScollected to decide which message and icon to show.
		WebUtils = new WebUtils(string,Url,DetailsMessageActivity.this);
		WebUtils.setFinishListener(new WebUtils.DataFinishListener() {
			@Override
			public void dataFinishSuccessfully(String data) throws Exception {
				JSONObject joresult=new JSONObject(data);
				boolean status = joresult.optBoolean("status");
				// Add outcome: success sets collected "0" and the filled icon, failure restores
				// "1" and the empty icon. Each message hides itself after 2500 ms.
				if(IScollected){
					if(joresult.optBoolean("status")){
						collected="0";
						for_cancle_collection.setBackgroundResource(R.drawable.subscribe_collection_true);
						 tv_error_details.setText("收藏成功");
				    	 tv_error_details.setVisibility(View.VISIBLE);
				    	 new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								tv_error_details.setVisibility(View.GONE);
							}
						}, 2500);
					}else{
						tv_error_details.setText("收藏失败");
						tv_error_details.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								tv_error_details.setVisibility(View.GONE);
							}
						}, 2500);
						collected="1";
						for_cancle_collection.setBackgroundResource(R.drawable.subscribe_collection_false);
			    	 }
					
				}else{
					// Remove outcome: success keeps collected "1" and the empty icon, failure
					// reverts to "0" and the filled icon.
					if(joresult.optBoolean("status")){
						collected="1";
						 tv_error_details.setText("取消成功");
						 tv_error_details.setVisibility(View.VISIBLE);
						 new Handler().postDelayed(new Runnable() {
							public void run() {
								 tv_error_details.setVisibility(View.GONE);
							}
						}, 2500);
						 for_cancle_collection.setBackgroundResource(R.drawable.subscribe_collection_false);
			    	 }else{
			    	      tv_error_details.setText("取消失败");
			   			 tv_error_details.setVisibility(View.VISIBLE);
			   			 new Handler().postDelayed(new Runnable() {
			   				public void run() {
			   					 tv_error_details.setVisibility(View.GONE);
			   				}
			   			 }, 2500);
			    	      collected="0";
			    		  for_cancle_collection.setBackgroundResource(R.drawable.subscribe_collection_true);
			    	 }
					
				}
			}
		});
		WebUtils.execute();
	}
	
	/**
	 * 评论时的键盘图片显示与取消方法
	 */
	private void senComment(View v) {
		// Resets the rating field and the bar together so the next comment starts at 2.0, then
		// swaps the comment panel back for the bottom bar.
		floatToService=2.0f;
		mRatingBar.setRating(2.0f);
		sum_for_buttom.setVisibility(View.VISIBLE);
		comment_for_details_LL.setVisibility(View.GONE);
		comment_content_for_service.setText("");
		comment_content_for_service.clearFocus();
		// The passed view only supplies a window token; SendForService passes the comment
		// EditText.
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}
	/**
	 * 加载公告详情
	 */
	class LookDtails extends AsyncTask<String, Integer, String>{
		/**
		 * Full HTML page built from the content field and loaded into the WebView.
		 */
		private String toWebView;

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String returnString = null;
			ByteArrayOutputStream outputStream = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("announcementId", cementId);
				jsonObject.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(jsonObject.toString(),
						"UTF-8");
				entity.setContentType("text/json");

				HttpPost post = new HttpPost(Contacts.LOOK_FOR_DETAILS);
				// The shared cookie store is attached only when present; the cast assumes
				// HttpManager returns a DefaultHttpClient.
				if(Contacts.cookieStore != null){
					((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);	
				}
				post.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(post);
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				// Only a 200 response is read; any other status or an exception leaves the result
				// null, and onPostExecute then does nothing beyond dismissing the overlay.
				if (responseCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					
					outputStream = new ByteArrayOutputStream();
					
					is = httpEntity.getContent();
					byte[] data = new byte[1024];
					int len = -1;
					// Copies the body in 1024-byte chunks, then decodes it as UTF-8.
					while ((len = is.read(data)) != -1) {
						outputStream.write(data, 0, len);
					}
					returnString = new String(outputStream.toByteArray(),
							"UTF-8");
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return returnString;
		}

		@Override
		protected void onPostExecute(String result) {
			progressFragment.dismiss();
			// The expiry marker is checked on the raw text before parsing, so an expired session
			// never reaches the JSON code.
			if(result!=null&&result.contains("HttpCookie失效")){
				Contacts.showDialog(DetailsMessageActivity.this);
			}else if(result!=null){
				try {  
					JSONObject jsonObject = new JSONObject(result);
					if(result!=null&&result.contains("HttpCookie失效")){
						Contacts.showDialog(DetailsMessageActivity.this);
					}else{
					if(jsonObject.optBoolean("status")){
						JSONObject data = new JSONObject(jsonObject
								.optString("data"));
						tv_my_title.setText(data.optString("title"));
						details = data.optString("content");
						// Wraps the content in a page whose viewport allows zoom from 0.33 up to
						// 1.0 so wide content can be pinched.
						toWebView = "<!DOCTYPE html><html xmlns='http://www.w3.org/1999/xhtml'><head>"
								+ "<meta http-equiv='Content-Type' content='text/html; charset=GB2312' />"
								+ "<meta name='viewport' content='width=device-width, initial-scale=0.33, user-scalable=yes, minimum-scale=0.33, maximum-scale=1.0' /></head><body>"
								+ details + "</body></html>";
						// A null base URL loads the page with no origin of its own.
						title_forcollect_content.loadDataWithBaseURL(null,toWebView, "text/html", "utf-8", null);
						// getJSONArray throws when the key is missing, which skips the rest
						// including the comment-count request.
						JSONArray   attachmentlist=data.getJSONArray("attachmentlist");
						System.out.println("attachmentlist == >"+attachmentlist.toString());
						System.out.println("attachmentlistlength == >"+attachmentlist.length());
						for(int i=0;i<attachmentlist.length();i++){
							JSONObject  temp=(JSONObject) attachmentlist.get(i);
							AttachmentList attachment = new AttachmentList();
							attachment.attachmentid=temp.optString("attachmentid");
							attachment.attachmentname=temp.optString("attachmentname");
								list.add(attachment);
							}
						// An empty array prints as "[]" (2 characters), so the buttons appear only
						// when at least one entry exists, for example "[{}]" is 4.
						if(attachmentlist.toString().length()>3){
						
						adjunct.setVisibility(View.VISIBLE);
						deleteAdj.setVisibility(View.VISIBLE);
					}
					}else{
						Toast.makeText(getApplicationContext(), "删除数据失败", Toast.LENGTH_SHORT).show();
					}
					// The comment count is requested after every parsed, non-expired reply, even
					// when status is false.
					GetCommentSum GetCommentSum=new GetCommentSum();
					GetCommentSum.execute();
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 添加评论内容
	 */
	class SendForService extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String returnString = null;
			ByteArrayOutputStream outputStream = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				JSONObject jsonObject = new JSONObject();
				JSONObject jo = new JSONObject();
				// The comment fields are built into their own object and sent as a string under
				// "dAnnouncementComment".
				jo.put("announcementid" ,cementId);
				jo.put("memberid", LoginMessage.Dmember.getMemberid());
				jo.put("membername",LoginMessage.Dmember.getMembername());
		    	jo.put("memberrealname",LoginMessage.Dmember.getRealname());
				jo.put("companyid", LoginMessage.Dmember.getCompanyid());
				jo.put("companyname", LoginMessage.Dmember.getCompanyname());
				jo.put("businessdirection", LoginMessage.Dmember.getBusinessdirection());
				jo.put("status","1");
				jo.put("content",text);
				// The rating goes out as a float, for example 3.5 from a half-star bar.
				jo.put("level",floatToService);
				
				jsonObject.put("dAnnouncementComment", jo.toString());
				jsonObject.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(jsonObject.toString(),
						"UTF-8");
				entity.setContentType("text/json");
				HttpPost post = new HttpPost(Contacts.COMMENT_FOR_COLLECTION);
				if(Contacts.cookieStore != null){
					((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);	
				}
				post.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(post);
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					
					outputStream = new ByteArrayOutputStream();
					
					is = httpEntity.getContent();
					byte[] data = new byte[1024];
					int len = -1;
					while ((len = is.read(data)) != -1) {
						outputStream.write(data, 0, len);
					}
					returnString = new String(outputStream.toByteArray(),
							"UTF-8");
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return returnString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both overlays are dismissed because either may still be showing; the null checks
			// cover sendFragment when this task starts without a click.
			if(sendFragment!=null ){
				sendFragment.dismiss();
			}
			if(progressFragment!=null){
				progressFragment.dismiss();
			}
			if(result!=null&&result.contains("HttpCookie失效")){
				Contacts.showDialog(DetailsMessageActivity.this);
			}else if(result!=null){
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					boolean status = jsonObject.optBoolean("status");
					if(status){
						Toast. makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
						comment_content_for_service.setText("");
						// Resets the panel exactly as the cancel button does, using the EditText
						// for its window token.
						senComment(comment_content_for_service);
						// Incremented locally, for example a count of 4 becomes "(5)", without
						// asking the server again.
						commentCount=commentCount+1;
						look_other_people_image.setText("("+commentCount+")");
							
					}else{
						Toast. makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 弹出附件列表
	 */
	private void showAdjunct(ArrayList<AttachmentList> showlist){
		// Final copy so the item listener can index the list that was shown.
		final ArrayList<AttachmentList> showList=showlist;
		popupWindow=AdjunctPopWindowList(DetailsMessageActivity.this, null, null, new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				// The position indexes the list directly because the adapter's getItem returns
				// null.
				attachmentId = showList.get(position).attachmentid;
				AdjunctTask AdjunctTask = new AdjunctTask();
				AdjunctTask.execute();
				// popupWindow is assigned from the return value below before any item can be
				// clicked, so it is set when this runs.
				popupWindow.dismiss();
			}
		}, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				adjunct.setVisibility(View.VISIBLE);
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		}, 1,showlist);
	}

	public PopupWindow AdjunctPopWindowList(Context mContext, String[] datas, View dependView,
			AdapterView.OnItemClickListener onitemClickListener, PopupWindow.OnDismissListener onDismissListener,
			View.OnClickListener onClickListener, int pressedId, ArrayList<AttachmentList> list) {
		View menuView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.screen_popupwindow, null, true);
		ListView lv_items = (ListView) menuView.findViewById(R.id.lv_screen_pop);
		AdjunctListAdapter adapter = new AdjunctListAdapter(list);
		// 附件少于3个时按个数定高，否则取屏幕高度的一半
		int popupWindowHeight;
		if(adapter.getCount()<3){
			popupWindowHeight = adapter.getCount() * screenHeigh / 4;
		}else{
			popupWindowHeight = screenHeigh * 2 / 4;
		}
		// Width is seven eighths of the screen, for example 945 px on a 1080 px screen; the final
		// true makes the popup focusable.
		PopupWindow pw = new PopupWindow(menuView, screenWidth * 7 / 8, popupWindowHeight, true);
		Button btn_pop = (Button) menuView.findViewById(R.id.btn_pop);
		menuView.findViewById(R.id.tv_pop_title).setVisibility(View.VISIBLE);
		btn_pop.setOnClickListener(onClickListener);
		lv_items.setAdapter(adapter);
		lv_items.setOnItemClickListener(onitemClickListener);
		pw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#50ffffff")));
		pw.setOnDismissListener(onDismissListener);
		pw.setOutsideTouchable(true);
		// Anchored to the activity's root layout at the bottom edge rather than to dependView.
		pw.showAtLocation((View) findViewById(R.id.detaile_collection), Gravity.BOTTOM, 0, 0);
		return pw;
	}

	/**
	 * 附件列表适配器
	 */
	class AdjunctListAdapter extends BaseAdapter {
		ArrayList<AttachmentList> typeList;

		public AdjunctListAdapter(ArrayList<AttachmentList> typeList) {
			this.typeList = typeList;
		}

		@Override
		public int getCount() {
			// The count drives both the list rows and the popup height in AdjunctPopWindowList.
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and shows only the attachment name.
			View view = View.inflate(DetailsMessageActivity.this, R.layout.pop_lv_annex_item, null);
			TextView tv_choose = (TextView) view.findViewById(R.id.tv_item_name_annex);
			tv_choose.setText(typeList.get(position).attachmentname);
			tv_choose.setTextSize(15);
			return view;
		}
	}
	
	/**
	 * 查看附件
	 */   
	class AdjunctTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String returnString = null;
			ByteArrayOutputStream outputStream = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				JSONObject jsonObject = new JSONObject();
				// Uses the id stored by the popup's item listener.
				jsonObject.put("attachmentId", attachmentId);
				jsonObject.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(jsonObject.toString(),
						"UTF-8");
				entity.setContentType("text/json");

				HttpPost post = new HttpPost(Contacts.ANNEX_URL);
				if(Contacts.cookieStore != null){
					((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);	
				}
				post.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(post);
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					
					outputStream = new ByteArrayOutputStream();
					
					is = httpEntity.getContent();
					byte[] data = new byte[1024];
					int len = -1;
					while ((len = is.read(data)) != -1) {
						outputStream.write(data, 0, len);
					}
					returnString = new String(outputStream.toByteArray(),
							"UTF-8");
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return returnString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty "{}" reply is skipped before the marker check and parsing.
			if(result!=null){
				try {
				
				if(!result.toString().equals("{}")){
					if(result!=null&&result.contains("HttpCookie失效")){
						Contacts.showDialog(DetailsMessageActivity.this);
					}else{
						JSONObject jsonObj = new JSONObject(result);
						String  reultObject = jsonObj.optString("result");
						String  msg = jsonObj.optString("msg");
						// Dispatches on the "result" string: "0" shows a fixed notice, "1" treats
						// "msg" as the file URL and downloads it, "2" shows "msg" itself; other
						// values do nothing.
						if(reultObject.equals("0")){
							tv_error_details.setText("由于文件较大，请到电脑端查看");
							tv_error_details.setVisibility(View.VISIBLE);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									tv_error_details.setVisibility(View.GONE);
								}
							}, 2500);
							
						}else if(reultObject.equals("1")){
							pdfUrl = msg;
							// optString returns an empty string rather than null, so this check
							// always passes and the download starts with whatever "msg" held.
							if(pdfUrl != null){
								// DownAttachment gets the shared progress bar, cancel button and
								// panel so it can drive the download UI; myApp comes from
								// BaseActivity.
								DownAttachment download = new DownAttachment(DetailsMessageActivity.this, progressBar, cancelButton, downloadPanel, myApp);
								download.setFileUrl(pdfUrl);
								download.openAnnex();
							}
							
						}else if(reultObject.equals("2")){
							tv_error_details.setText(msg);
							tv_error_details.setVisibility(View.VISIBLE);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									tv_error_details.setVisibility(View.GONE);
								}
							}, 2500);
						
						}
					}
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		
		}
	}
	}
	
	/**
	 * 查看用户评论数量
	 */
	class GetCommentSum extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String returnString = null;
			ByteArrayOutputStream outputStream = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("announcementId",cementId);
				jsonObject.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(jsonObject.toString(),
						"UTF-8");
				entity.setContentType("text/json");

				HttpPost post = new HttpPost(Contacts.GET_COMMENT_SUM);
				if(Contacts.cookieStore != null){
					((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);	
				}
				post.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(post);
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					
					outputStream = new ByteArrayOutputStream();
					
					is = httpEntity.getContent();
					byte[] data = new byte[1024];
					int len = -1;
					while ((len = is.read(data)) != -1) {
						outputStream.write(data, 0, len);
					}
					returnString = new String(outputStream.toByteArray(),
							"UTF-8");
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (outputStream != null) {
						outputStream.close();
			    	}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return returnString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the overlay a second time; it is the same fragment LookDtails already
			// dismissed.
			progressFragment.dismiss();
			if(result!=null){
				if(result!=null&&result.contains("HttpCookie失效")){
					Contacts.showDialog(DetailsMessageActivity.this);
				}else{
				try { 
					JSONObject jsonObject = new JSONObject(result);
					boolean status = jsonObject.optBoolean("status");
					if(status){
						// A missing "count" gives 0, shown as "(0)".
						commentCount = jsonObject.optInt("count");
						look_other_people_image.setText("("+commentCount+")");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			}
		}
	}
	
}
