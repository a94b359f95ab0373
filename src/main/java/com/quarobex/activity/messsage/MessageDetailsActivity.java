/*
 * Shows one announcement fetched from the server by its id, renders its HTML body in a WebView,
 * lists its attachments in a popup and opens the one picked, then reports the announcement as
 * read. `onCreate` starts `MessageDetailTask`, whose `onPostExecute` fills `details` and `mList`,
 * schedules a layout-time rewrite of the HTML and then starts `UpdateOperateTask`. The attachment
 * button opens the popup through `typewin`; picking a row stores `attachmentId` and starts
 * `AnnexTask`, whose answer shows a notice or hands a URL to `DownAttachment`. All three requests
 * send the shared cookie store from `Contacts` and treat a body containing the cookie-expired text
 * as a session dialog.
 */
package com.quarobex.activity.messsage;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.attachment.DownAttachment;
import com.quarobex.bean.AttachmentList;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.MsgDetails;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;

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

/**
 * 消息详情界面
 */
public class MessageDetailsActivity extends BaseActivity implements View.OnClickListener {

	private Button													btn_message_details, deleteAdjunct, cancelButton, btn_msg_title;
	private Long														announcementId;
	private LinearLayout										downloadPanel;
	private WebView													load_webview_message_details;
	protected MyApplication									myApp;
	/**
	 * Holds the parsed announcement; `onPostExecute` fills it, and the layout listener rewrites
	 * `content` in place before loading it into the WebView.
	 */
	private MsgDetails											details	= new MsgDetails();
	private ProgressBar											progressBar;
	private PopupWindow											typewin;
	/**
	 * Pixel size of the default display, read once in `onCreate`; the popup size and the
	 * per-screen image width are derived from it.
	 */
	private int															screenWidth, screenHeigh;
	private RelativeLayout									message_details;
	/**
	 * `width` is the image width in CSS pixels chosen from `screenWidth` and parsed back to an int
	 * when the HTML is rewritten; `pdfUrl` receives the URL sent back for an attachment.
	 */
	private String													pdfUrl	= "", width;
	/**
	 * Written by the popup's item click just before `AnnexTask` starts; the task reads it on its
	 * background thread as the request's attachment id.
	 */
	private String													attachmentId	= "";
	private String													title;
	/**
	 * Shared between `MessageDetailTask`, which appends parsed attachments, and the popup adapter,
	 * which shows them; row positions index this list directly.
	 */
	private ArrayList<AttachmentList>				mList;
	private TextView												tv_error_details, tv_msg_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_details);
		myApp = MyApplication.getInstance();
		Intent intent = getIntent();
		// The announcement id must come as a long extra; `getExtras()` is dereferenced with no
		// null check.
		announcementId = intent.getExtras().getLong("announcementId");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		// Buckets the screen width into an image width; for example 720 px gives "340", 1080 gives
		// "300", 480 gives "260" and 1440 gives "360".
		if (screenWidth > 480 && screenWidth <= 800) {

			width = "340";
		}
		else if (screenWidth > 320 && screenWidth <= 480) {

			width = "260";
		}
		else if (screenWidth > 800 && screenWidth <= 1080) {

			width = "300";
		}
		else if (screenWidth <= 320) {
			width = "260";
		}
		else {
			width = "360";
		}
		// Starting the task before `initview` works because `onPostExecute` is posted to the main
		// thread and cannot run until `onCreate` returns, by which time `mList` and every view
		// field are set.
		MessageDetailTask messageTask = new MessageDetailTask();
		messageTask.execute();
		mList = new ArrayList<AttachmentList>();
		initview();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initview() {
		btn_msg_title = (Button) findViewById(R.id.btn_msg_title_red);
		btn_msg_title.setOnClickListener(this);
		tv_msg_title = (TextView) findViewById(R.id.tv_msg_title_red);
		btn_message_details = (Button) findViewById(R.id.btn_message_details);
		btn_message_details.setOnClickListener(this);
		deleteAdjunct = (Button) findViewById(R.id.deleteAdjunct);
		deleteAdjunct.setOnClickListener(this);
		load_webview_message_details = (WebView) findViewById(R.id.load_webview_message_details);
		// Loads whatever `content` the freshly built `MsgDetails` holds; the real body replaces it
		// later through `loadDataWithBaseURL` once the request and layout finish.
		load_webview_message_details.loadData(details.content, "text/html", "utf-8");
		initWebView(load_webview_message_details, load_webview_message_details.getSettings(), this);
		progressBar = (ProgressBar) findViewById(R.id.bar_progress);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		downloadPanel = (LinearLayout) findViewById(R.id.panel_download);

		tv_error_details = (TextView) findViewById(R.id.tv_error_details);
		load_webview_message_details.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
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

	}
	/**
	 * 结束页面时执行的活动
	 */
	@Override
	protected void onDestroy() {
		setConfigCallback(null);
		// Child views are removed and the WebView destroyed before `super.onDestroy()`, so the
		// WebView's resources are released along with the activity.
		load_webview_message_details.removeAllViews();
		load_webview_message_details.destroy();
		super.onDestroy();
	}
	/**
	 * 监听单击事件
	 */
	@Override
	public void onClick(View v) {
		// The three checks are independent ids, so at most one branch acts per click; the title
		// button returns `RESULT_OK` to the caller and closes the screen.
		if (v.getId() == R.id.btn_msg_title_red) {
			setResult(RESULT_OK);
			finish();
		}
		if (v.getId() == R.id.btn_message_details) {
			typewin(mList);
			// Both attachment buttons are hidden while the popup is open; the dismiss listener in
			// `typewin` restores only `btn_message_details`, so `deleteAdjunct` stays hidden after
			// the popup closes.
			btn_message_details.setVisibility(View.GONE);
			deleteAdjunct.setVisibility(View.GONE);

		}
		if (v.getId() == R.id.deleteAdjunct) {
			deleteAdjunct.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示附件列表弹窗
	 * 
	 * @param list
	 */
	public void typewin(final ArrayList<AttachmentList> list) {
		typewin = showSquarePopWindowList(this, null, null, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// `attachmentId` is set before `execute`, since `AnnexTask` reads the field rather
				// than a parameter; the popup is then dismissed, which also runs the dismiss
				// listener.
				attachmentId = list.get(position).attachmentid;
				AnnexTask annexTask = new AnnexTask();
				annexTask.execute();
				typewin.dismiss();
			}
		}, new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				btn_message_details.setVisibility(View.VISIBLE);
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				typewin.dismiss();

			}
		}, 1, list);
	}

	/**
	 * 显示弹窗
	 * 
	 * @param mContext
	 * @param datas
	 * @param dependView
	 * @param onitemClickListener
	 * @param onDismissListener
	 * @param onClickListener
	 * @param pressedId
	 * @param list
	 * @return
	 */
	@SuppressLint("InflateParams")
	public PopupWindow showSquarePopWindowList(Context mContext, String[] datas, View dependView, AdapterView.OnItemClickListener onitemClickListener,
			PopupWindow.OnDismissListener onDismissListener, View.OnClickListener onClickListener, int pressedId, ArrayList<AttachmentList> list) {
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInflater.inflate(R.layout.screen_popupwindow, null, true);
		ListView lv_items = (ListView) menuView.findViewById(R.id.lv_screen_pop);
		PopupWindowListAdapter mPopupWindowListAdapter = new PopupWindowListAdapter(list);
		int height;
		// Height grows by a quarter of the screen per row below five rows, otherwise half the
		// screen; on a 1920 px tall screen 2 rows give 960, 3 give 1440 and 6 give 960, and an
		// empty list gives 0.
		if (mPopupWindowListAdapter.getCount() < 5) {
			height = mPopupWindowListAdapter.getCount() * screenHeigh / 4;
		}
		else {
			height = screenHeigh * 2 / 4;
		}

		// The popup is 7/8 of the screen wide (945 px on a 1080 px screen) and focusable, so it
		// takes key and touch input while shown.
		PopupWindow pw = new PopupWindow(menuView, screenWidth * 7 / 8, height, true);
		Button btn_pop = (Button) menuView.findViewById(R.id.btn_pop);
		TextView tv_pop_title = (TextView) menuView.findViewById(R.id.tv_pop_title);
		tv_pop_title.setVisibility(View.VISIBLE);
		btn_pop.setVisibility(View.VISIBLE);

		btn_pop.setOnClickListener(onClickListener);
		lv_items.setAdapter(mPopupWindowListAdapter);

		lv_items.setOnItemClickListener(onitemClickListener);
		// A background drawable is set together with outside-touchable so that a tap outside the
		// popup dismisses it and fires `onDismissListener`.
		pw.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#50ffffff")));
		pw.setOnDismissListener(onDismissListener);
		pw.setOutsideTouchable(true);
		// Anchored to the bottom of the root `message_details` layout, found by id here rather
		// than through the `dependView` argument.
		pw.showAtLocation((View) findViewById(R.id.message_details), Gravity.BOTTOM, 0, 0);
		return pw;
	}

	// 消息中心详情
	class MessageDetailTask extends AsyncTask<String, Integer, String> {
		/**
		 * The streams are task fields so the `finally` block can close whichever of them the
		 * success path managed to open.
		 */
		InputStream					inputStream	= null;
		ByteArrayOutputStream	outStream		= null;

		@Override
		protected String doInBackground(String... params) {

			String responseData = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				// 创建请求对象
				JSONObject jObject = new JSONObject();
				// Request body is JSON with the announcement id and the token flag, sent as
				// `text/json` in UTF-8.
				jObject.put("announcementId", announcementId);
				jObject.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(jObject.toString(), "UTF-8");
				entity.setContentType("text/json");
				try {
					HttpPost httpPost = new HttpPost(Contacts.MSG_CENTER_DETAILS);
					// Reuses the login session's cookies; the cast assumes `HttpManager` returns a
					// `DefaultHttpClient`.
					if (Contacts.cookieStore != null) {
						((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
					}
					httpPost.setEntity(entity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						responseData = null;
						HttpEntity entityResult = httpResponse.getEntity();
						outStream = new ByteArrayOutputStream();
						inputStream = entityResult.getContent();
						byte[] buffer = new byte[1024];
						int len = 0;
						// Copies the body in 1024-byte chunks until `read` returns -1, then
						// decodes all bytes as UTF-8 at once so multi-byte characters are never
						// split across chunks.
						while ((len = inputStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						responseData = new String(outStream.toByteArray(), "UTF-8");
					}
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			finally {
				if (outStream != null) {
					try {
						outStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null body (a non-200 status or an exception) shows an error and leaves the
				// message unread. An empty JSON object skips parsing, and the read-state update
				// below still runs.
				if (result == null) {
					tv_error_details.setText("获取数据失败");
					tv_error_details.setVisibility(View.VISIBLE);
					return;
				}
				if (result != null && !result.equals("{}")) {
					// The cookie-expired marker text shows the session dialog and returns before
					// parsing, so the read-state update is not sent.
					if(result!=null && result.contains("HttpCookie失效")){
						Contacts.showDialog(MessageDetailsActivity.this);
						return;
					}
					
					JSONObject jsonObject = new JSONObject(result);
					//创造消息实体类
					details.announcementid = jsonObject.getString("announcementid");
					details.content = jsonObject.getString("content");
					details.department = jsonObject.getString("department");
					details.product = jsonObject.getString("product");
					details.publisher = jsonObject.getString("publisher");
					details.publishtime = jsonObject.getString("publishtime");
					details.result = jsonObject.getString("result");
					details.shortdescription = jsonObject.getString("shortdescription");
					details.title = jsonObject.getString("title");
 					
					message_details = (RelativeLayout) findViewById(R.id.message_details);
					
				 	// The HTML is rewritten only after layout so that
				 	// `message_details.getHeight()` returns the laid-out height rather than 0.
				 	ViewTreeObserver viewTree = message_details.getViewTreeObserver();
					 
				 	viewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// The listener removes itself first so the rewrite and reload happen
							// once; a second run would append the size attributes again.
							message_details.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							int pwHeight = message_details.getHeight();// 高度
							int pwWidth = Integer.parseInt(width);// 宽度
							
							// Appends size attributes after image URLs ending in .png, .jpg or
							// .jpeg; with width 340 and height 1200, `<img src="a.png">` becomes
							// `<img src="a.png"width=340height=1200/>`. Quoted URLs with other
							// endings or other case are left untouched.
							details.content = details.content.replace(".png\">", ".png\"" + "width=" + "" + pwWidth + "" + "height=" + pwHeight + "/>");
							details.content = details.content.replace(".png\"/>", ".png\"" + "width=" + pwWidth + "height=" + pwHeight + "/>");
							details.content = details.content.replace(".jpg\">", ".jpg\"" + "width=" + pwWidth + "height=" + pwHeight + "/>");
							details.content = details.content.replace(".jpg\"/>", ".jpg\"" + "width=" + pwWidth + "height=" + pwHeight + "/>");
							details.content = details.content.replace(".jpeg\">", ".jpeg\"" + "width=" + pwWidth + "height=" + pwHeight + "/>");
							details.content = details.content.replace(".jpeg\"/>", ".jpeg\"" + "width=" + pwWidth + "height=" + pwHeight + "/>");
							// `pre` tags become `p` tags so text wraps, and the body is wrapped in
							// a `font` element; removing only the `line-height:` keyword (either
							// case) leaves its value, so the CSS declaration no longer parses as
							// line-height.
							details.content = details.content.replace("<pre", "<p");
							details.content = details.content.replace("</pre>", "</p>");
							details.content = "<font size=\"8rem\" style=\"font-weight:normal;\">" + details.content + "</font>";
							details.content = details.content.replaceAll("line-height:", "");
							details.content = details.content.replaceAll("LINE-HEIGHT:", "");
							Log.i("details.content", details.content);
							load_webview_message_details.loadDataWithBaseURL(null, details.content, "text/html", "utf-8", null);
						}
					});
					
					// `getJSONArray` throws if `attachmentList` is absent; entries use
					// `optString`, so a missing id or name becomes an empty string rather than an
					// error.
					JSONArray jsonArray = jsonObject.getJSONArray("attachmentList");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject temp = (JSONObject) jsonArray.get(i);
						AttachmentList attachment = new AttachmentList();
						attachment.attachmentid = temp.optString("attachmentid");
						attachment.attachmentname = temp.optString("attachmentname");
						mList.add(attachment);
					}
					title = details.title;
					tv_msg_title.setText(title);
					// `valueOf("END")` resolves to `TruncateAt.END`, so an overlong title is cut
					// with an ellipsis at its end.
					tv_msg_title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					// Both attachment buttons appear only when at least one attachment was parsed.
					if (mList.size() > 0) {
						btn_message_details.setVisibility(View.VISIBLE);
						deleteAdjunct.setVisibility(View.VISIBLE);
					}

				}
				// Reached for any non-null body that is not the cookie-expired text, including
				// "{}", so the message is marked read even when nothing was parsed.
				UpdateOperateTask updateOperateTask = new UpdateOperateTask();
				updateOperateTask.execute();
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	// 附件
	class AnnexTask extends AsyncTask<String, Integer, String> {
		InputStream					inputStream	= null;
		ByteArrayOutputStream	outStream		= null;

		@Override
		protected String doInBackground(String... params) {

			String responseData = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				// 创建请求对象
				JSONObject jObject = new JSONObject();
				// Sends the `attachmentId` field as it was at the moment this background method
				// runs, along with the token flag.
				jObject.put("attachmentId", attachmentId);
				jObject.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(jObject.toString(), "UTF-8");
				entity.setContentType("text/json");
				try {
					HttpPost httpPost = new HttpPost(Contacts.ANNEX_URL);
					if (Contacts.cookieStore != null) {
						((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
					}
					httpPost.setEntity(entity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						responseData = null;
						HttpEntity entityResult = httpResponse.getEntity();
						outStream = new ByteArrayOutputStream();
						inputStream = entityResult.getContent();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = inputStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						responseData = new String(outStream.toByteArray(), "UTF-8");
					}
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			finally {
				if (outStream != null) {
					try {
						outStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null && !result.equals("{}")) {
					if(result!=null && result.contains("HttpCookie失效")){
						Contacts.showDialog(MessageDetailsActivity.this);
						return;
					}
					
					JSONObject jsonObject = new JSONObject(result);
					// `optString` returns "" for a missing key, so a body without `result` matches
					// none of the branches below and nothing is shown.
					String resultCode = jsonObject.optString("result");
					String msg = jsonObject.optString("msg");
					// Code "0" shows a fixed notice (the file is too large and should be viewed on
					// a computer), hidden again after 2500 ms by a handler on the main thread.
					if (resultCode.equals("0")) {
						tv_error_details.setText("由于文件较大，请到电脑端查看");
						tv_error_details.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								tv_error_details.setVisibility(View.GONE);
							}
						}, 2500);
						return;
					}
					else if (resultCode.equals("1")){
						// Code "1" treats `msg` as the file URL and hands it, with the progress
						// bar, cancel button and download panel, to `DownAttachment` to fetch and
						// open.
						pdfUrl = msg;
						if (pdfUrl != null) {
							DownAttachment download = new DownAttachment(MessageDetailsActivity.this, progressBar, cancelButton, downloadPanel, myApp);
							download.setFileUrl(pdfUrl);
							download.openAnnex();
						}
					}
					else if(resultCode.equals("2")){
						tv_error_details.setText(msg);
						tv_error_details.setVisibility(View.VISIBLE);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								tv_error_details.setVisibility(View.GONE);
							}
						}, 2500);
						return;
					}

				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 弹出对话框
	 * 
	 */@SuppressLint("ViewHolder")
	class PopupWindowListAdapter extends BaseAdapter {

		/**
		 * The same list object as `mList`, so rows reflect whatever the detail task has appended.
		 */
		ArrayList<AttachmentList> typeList;

		public PopupWindowListAdapter(ArrayList<AttachmentList> list) {

			this.typeList = list;
		}

		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Item lookups return null and ids 0; the click listener in `typewin` indexes the list
			// by position instead, so these values are never needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			TextView tv_choose;

			// Inflates a new row on every call without reusing `convertView`, which is fine for
			// short attachment lists.
			view = View.inflate(MessageDetailsActivity.this, R.layout.pop_lv_annex_item, null);
			tv_choose = (TextView) view.findViewById(R.id.tv_item_name_annex);
			tv_choose.setText(typeList.get(position).attachmentname);
			tv_choose.setTextSize(15);
			return view;
		}


	}
	// 更新消息阅读状态
	class UpdateOperateTask extends AsyncTask<String, Integer, String> {
		InputStream					inputStream	= null;
		ByteArrayOutputStream	outStream		= null;

		@Override
		protected String doInBackground(String... params) {
			String responseData = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				// 创建请求对象
				JSONObject jObject = new JSONObject();
				// Member and company ids come from the static `LoginMessage.Dmember`, which must
				// be set by login before this task runs; `operateCode` "1" is sent with the single
				// announcement id wrapped in `idlist`.
				jObject.put("memberId", LoginMessage.Dmember.getMemberid());
				jObject.put("companyId", LoginMessage.Dmember.getCompanyid());
				jObject.put("operateCode", "1");
				jObject.put("isHaveToken", Contacts.ISHAVETOKEN);
				JSONArray array = new JSONArray();
				array.put(announcementId);
				jObject.put("idlist", array);

				StringEntity entity = new StringEntity(jObject.toString(), "UTF-8");
				entity.setContentType("text/json");
				try {
					HttpPost httpPost = new HttpPost(Contacts.MSG_READ_URL);
					if (Contacts.cookieStore != null) {
						((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
					}
					httpPost.setEntity(entity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						responseData = null;
						HttpEntity entityResult = httpResponse.getEntity();
						outStream = new ByteArrayOutputStream();
						inputStream = entityResult.getContent();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = inputStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						responseData = new String(outStream.toByteArray(), "UTF-8");
					}
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
			finally {
				if (outStream != null) {
					try {
						outStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return responseData;
		}
	}
}
