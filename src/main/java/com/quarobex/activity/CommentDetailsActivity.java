/*
 * Shows one announcement's comments in a pull-to-refresh list and lets the logged-in member post a
 * rated comment or reply to one of their own comments. Each network call runs in an AsyncTask that
 * posts a JSON body to a Contacts endpoint and reads the response in the background. Its
 * onPostExecute then updates the shared detailsBens list and rebuilds the adapter on the UI
 * thread. The shared start counter is set to 0 for a fresh load and moved by one per pull-up. A
 * successful post or reply clears the list, resets the input panel and reloads from start 0.
 */
package com.quarobex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatia.forlist.PullToRefreshLayout;
import com.belvatia.forlist.PullableListView;
import com.quarobex.adapter.CommentDetailsAdapter;
import com.quarobex.bean.CommentDetailsBen;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.ReplyBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.view.OverlayProgressFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告评论详情界面
 */
public class CommentDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_my_title_for_back;

	private PullToRefreshLayout refresh_view_collection;
	private PullableListView lv_for_comment_details_lv;
	private TextView tv_subscribedetails_comment2, comment_for_cancle_tv1,
			comment_for_send_tv1;
	private LinearLayout comment_for_details_LL1, comment_for_buttom,
			comment_for_details_LL1_rpy;
	private RatingBar grade_forRatingBar_for_detail;

	private EditText comment_content_for_service1,
			comment_content_for_service1_rpy;
	private TextView comment_for_cancle_tv_rpy, comment_for_send_tv_rpy;
	private ImageView if_no_data_all;

	/**
	 * True only while neither the comment panel nor the reply panel is open; item taps open the
	 * reply panel only in that state, and both cancel methods set it back to true.
	 */
	private boolean tagForRat = true, tagForRat1 = false;

	// 星级评价
	private float floatToService = 2.0f;
	private boolean changeTag = false, forlist = true;

	/**
	 * mDialogxFragment covers a new comment, rpyfFragment a reply, mDialog a pull-down refresh,
	 * mDialog2 a pull-up load, and overlayProgressFragment the first load and each reload after a
	 * successful post.
	 */
	private OverlayProgressFragment mDialogxFragment, mDialog, mDialog2,
			overlayProgressFragment, rpyfFragment;

	/**
	 * Sent as "start" with a fixed limit of 10; it is reset to 0 for a fresh list, and each
	 * pull-up adds one to it, not ten.
	 */
	private int start = 0;

	private Intent intent;
	private String commentDetailsId;

	private CommentDetailsAdapter adapter;
	/**
	 * Holds every comment shown, in server order; list positions from item clicks index straight
	 * into it, and every path that adds items also builds the adapter, so adapter is non-null
	 * whenever this list is non-empty.
	 */
	private ArrayList<CommentDetailsBen> detailsBens = new ArrayList<CommentDetailsBen>();

	/**
	 * Copied from the comment box when Send is pressed and read later on the background thread by
	 * SendForService.
	 */
	private String text = "";
	/**
	 * Copied from the reply box when its Send is pressed and read later by RpySendForService.
	 */
	private String rpyTextString = "";
	private InputMethodManager imm;

	// 判断要回复的是哪一块
	private int replyPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_details_activity);

		intent = getIntent();
		// getExtras returns null when the Intent carries no extras, so the caller must supply
		// "announcementId" or this line throws.
		commentDetailsId = intent.getExtras().getString("announcementId");

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		overlayProgressFragment = new OverlayProgressFragment(
				CommentDetailsActivity.this);
		overlayProgressFragment.show();

		// The load can start before the views are looked up because onPostExecute is posted to the
		// main thread and cannot run until onCreate has returned.
		GetCommentList getCommentList = new GetCommentList();
		getCommentList.execute();
		initViewForComment();
	}

	/*
	 * 初始化界面控件
	 */
	private void initViewForComment() {
		if_no_data_all = (ImageView) findViewById(R.id.if_no_data_all);

		comment_for_details_LL1_rpy = (LinearLayout) findViewById(R.id.comment_for_details_LL1_rpy);
		comment_content_for_service1_rpy = (EditText) findViewById(R.id.comment_content_for_service1_rpy);
		comment_for_cancle_tv_rpy = (TextView) findViewById(R.id.comment_for_cancle_tv_rpy);
		comment_for_send_tv_rpy = (TextView) findViewById(R.id.comment_for_send_tv_rpy);

		grade_forRatingBar_for_detail = (RatingBar) findViewById(R.id.grade_forRatingBar_for_detail);

		btn_my_title_for_back = (Button) findViewById(R.id.btn_my_title_for_back);
		refresh_view_collection = (PullToRefreshLayout) findViewById(R.id.refresh_view_collection);
		lv_for_comment_details_lv = (PullableListView) findViewById(R.id.lv_for_comment_details_lv);

		tv_subscribedetails_comment2 = (TextView) findViewById(R.id.tv_subscribedetails_comment2);
		comment_for_cancle_tv1 = (TextView) findViewById(R.id.comment_for_cancle_tv1);
		comment_for_send_tv1 = (TextView) findViewById(R.id.comment_for_send_tv1);
		comment_content_for_service1 = (EditText) findViewById(R.id.comment_content_for_service1);
		comment_for_details_LL1 = (LinearLayout) findViewById(R.id.comment_for_details_LL1);
		comment_for_buttom = (LinearLayout) findViewById(R.id.comment_for_buttom);

		// One listener serves both gestures: pull-down reloads from start 0, pull-up fetches the
		// next batch.
		refresh_view_collection.setOnRefreshListener(new MyLinister());
		btn_my_title_for_back.setOnClickListener(this);
		tv_subscribedetails_comment2.setOnClickListener(this);
		comment_for_cancle_tv1.setOnClickListener(this);
		comment_for_send_tv1.setOnClickListener(this);
		comment_for_cancle_tv_rpy.setOnClickListener(this);
		comment_for_send_tv_rpy.setOnClickListener(this);

		grade_forRatingBar_for_detail
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {

						// Kept in a field so the later send can read it; the rating bar may reach
						// 0, which the Send handler refuses.
						floatToService = rating;

						Log.e("----------=====", rating + "");
					}
				});

		lv_for_comment_details_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The reply panel opens only for a comment whose membername matches the logged-in
				// member's name, and only while no input panel is open.
				if (LoginMessage.Dmember.getMembername().equals(
						detailsBens.get(position).getMembername())
						&& tagForRat) {
					// Saved for RpySendForService, which reads the comment id at this position
					// when the reply is sent.
					replyPosition = position;
					tagForRat = false;
					Log.e("sdfghjklrty", position + "");
					if (detailsBens.size() == 0) {
						if_no_data_all.setVisibility(View.GONE);
					}
					// Swaps the bottom bar and the comment panel for the reply panel, so only one
					// input area is visible at a time.
					comment_for_details_LL1_rpy.setVisibility(View.VISIBLE);
					comment_for_buttom.setVisibility(View.GONE);
					comment_for_details_LL1.setVisibility(View.GONE);
					comment_content_for_service1_rpy.setFocusable(true);
					comment_content_for_service1_rpy
							.setFocusableInTouchMode(true);
					comment_content_for_service1_rpy.requestFocus();
					// toggleSoftInput flips the keyboard state, so it appears only when it was
					// hidden at the time of the tap.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_title_for_back:
			onBackPressed();
			break;
		case R.id.tv_subscribedetails_comment2:

			// The empty-list placeholder is hidden while an input panel is open; the cancel
			// methods show it again when the list is still empty.
			if (detailsBens.size() == 0) {
				if_no_data_all.setVisibility(View.GONE);
			}

			comment_for_buttom.setVisibility(View.GONE);
			comment_for_details_LL1.setVisibility(View.VISIBLE);
			// Blocks item taps from opening the reply panel while the comment panel is open.
			tagForRat = false;
			comment_content_for_service1.setFocusable(true);
			comment_content_for_service1.setFocusableInTouchMode(true);
			comment_content_for_service1.requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.comment_for_cancle_tv1:
			senComment(v);
			break;
		case R.id.comment_for_send_tv1:

			text = comment_content_for_service1.getText().toString();
			// Only an exactly empty string is refused; a text made only of spaces is sent.
			if ("".equals(text)) {
				Toast.makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Untouched, the rating stays at its default of 2.0 and passes; only a bar dragged
				// down to 0 stops the send.
				if (floatToService == 0) {
					Toast.makeText(getApplicationContext(), "请选择评论等级", Toast.LENGTH_SHORT).show();
				} else {
					// Shown before the task starts and dismissed first thing in
					// SendForService.onPostExecute, whatever the outcome.
					mDialogxFragment = new OverlayProgressFragment(
							CommentDetailsActivity.this);
					mDialogxFragment.show();
					Log.e("=-0=0=-0=-0=-0数据", floatToService + "");

					SendForService sendForService = new SendForService();
					sendForService.execute();
				}
			}
			break;
		case R.id.comment_for_cancle_tv_rpy:
			senComment1(v);
			break;
		case R.id.comment_for_send_tv_rpy:

			rpyTextString = comment_content_for_service1_rpy.getText()
					.toString();
			// Same emptiness rule as the comment box; the rating is not checked because replies
			// carry no level.
			if ("".equals(rpyTextString)) {
				Toast.makeText(getApplicationContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {

				rpyfFragment = new OverlayProgressFragment(
						CommentDetailsActivity.this);
				rpyfFragment.show();

				RpySendForService rpySendForService = new RpySendForService();
				rpySendForService.execute();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 收起软键盘，并将页面跳回原位置
	 * @param v
	 */
	private void senComment(View v) {
		// Used both by the cancel button and after a successful post, so it resets every piece of
		// state the comment panel changed.
		if (detailsBens.size() == 0) {
			if_no_data_all.setVisibility(View.VISIBLE);
		}
		// Field and bar are reset together so the next comment starts again at the default rating
		// of 2.
		floatToService = 2;
		grade_forRatingBar_for_detail.setRating(2.0f);
		tagForRat = true;
		comment_for_buttom.setVisibility(View.VISIBLE);
		comment_for_details_LL1.setVisibility(View.GONE);
		comment_for_details_LL1_rpy.setVisibility(View.GONE);
		comment_content_for_service1.setText("");
		// Any view of this window supplies the token, which is why the send path passes the
		// EditText instead of the cancel button.
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

	/*
	 * 回复评论的布局的消失
	 * @param v
	 */
	private void senComment1(View v) {
		if (detailsBens.size() == 0) {
			if_no_data_all.setVisibility(View.VISIBLE);
		}
		// Re-enables item taps so another comment can be chosen for a reply.
		tagForRat = true;
		comment_for_details_LL1_rpy.setVisibility(View.GONE);
		comment_for_buttom.setVisibility(View.VISIBLE);
		comment_for_details_LL1.setVisibility(View.GONE);
		comment_content_for_service1_rpy.setText("");
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

	// 发表新的评论
	class SendForService extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			// Stays null on any exception or on a status other than 200, which onPostExecute
			// treats as "do nothing".
			String result_init = null;
			InputStream is = null;
			ByteArrayOutputStream baos = null;

			try {
				// 1.生成HTTPClient对象
				HttpClient client = HttpManager.getNewHttpClient();

				// 2.创建需要发送的json对象
				JSONObject jsonObj = new JSONObject();

				// Author fields come from the logged-in member held in LoginMessage.Dmember, so
				// that member must be set before this task runs.
				JSONObject postObject = new JSONObject();
				postObject.put("announcementid", commentDetailsId);
				postObject.put("memberid", LoginMessage.Dmember.getMemberid());
				postObject.put("membername",
						LoginMessage.Dmember.getMembername());
				postObject.put("memberrealname",
						LoginMessage.Dmember.getRealname());
				postObject.put("companyid",
						LoginMessage.Dmember.getCompanyid());
				postObject.put("companyname",
						LoginMessage.Dmember.getCompanyname());
				postObject.put("businessdirection", LoginMessage.Dmember
						.getBusinessdirection());
				postObject.put("status", "1");
				postObject.put("content", text);
				// The level is the current rating value, e.g. 3.5 when the bar shows three and a
				// half stars.
				postObject.put("level", floatToService);

				// The comment object is stored as a JSON string value under
				// "dAnnouncementComment", not as a nested object, so the body has two keys: a
				// string and "isHaveToken".
				jsonObj.put("dAnnouncementComment", postObject.toString());
				jsonObj.put("isHaveToken", Contacts.ISHAVETOKEN);
				Log.e("12345678", jsonObj.toString());

				// 3.将json对象放置于HTTPEntity参数中
				StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
				// 4.设置HTTPEntity的内容类型
				se.setContentType("text/json");

				// 5.创建HTTPPost对象
				HttpPost httpPost = new HttpPost(Contacts.COMMENT_FOR_COLLECTION);
				// httpCookie存入至请求中，保持正常的session
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) client)
							.setCookieStore(Contacts.cookieStore);
				}
				// 6.设置HTTPPost实体
				httpPost.setEntity(se);
				// 7.执行请求,获得响应实体
				HttpResponse response = client.execute(httpPost);
				StatusLine line = response.getStatusLine();
				int code = line.getStatusCode();

				// For any other status no body is read and the task returns null.
				if (code == 200) {
					// 8.得到HTTPENTITY用以得到返回结果
					HttpEntity entity = response.getEntity();
					baos = new ByteArrayOutputStream();
					is = entity.getContent();
					int length;
					byte[] buffer = new byte[1024];
					// read returns -1 at end of stream; a 2500-byte body is copied in reads of
					// 1024, 1024 and 452 bytes.
					while ((length = is.read(buffer)) != -1) {
						baos.write(buffer, 0, length);
					}
					// Decoding happens once all bytes are collected, so a multi-byte UTF-8
					// character split across two reads is still decoded whole.
					result_init = new String(baos.toByteArray(), "UTF-8");
					Log.e("11111", result_init);
				}

			} catch (Exception e) {
				// Every failure, from building the JSON to reading the body, ends here and leaves
				// the result null.
				e.printStackTrace();
			} finally {
				// The streams are closed whether or not the request succeeded; both are still null
				// when the status was not 200.
				try {
					if (is != null)
						is.close();
					if (baos != null)
						baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return result_init;

		}

		protected void onPostExecute(String result) {

			// Dismissed before any check, so the dialog closes even when the result is null.
			mDialogxFragment.dismiss();

			// A body containing the session-expired marker text is handled before any JSON
			// parsing.
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(CommentDetailsActivity.this);
			} else {
				if (result != null) {
					JSONObject jsonObject = null;

					try {
						jsonObject = new JSONObject(result);
						// optBoolean yields false when "status" is missing or not a boolean, which
						// lands in the failure toast.
						boolean status = jsonObject.optBoolean("status");

						if (status) {
							Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT)
									.show();
							// The list is emptied and start set to 0 so the reload rebuilds it
							// from the first batch, with the new comment included.
							detailsBens.clear();
							comment_content_for_service1.setText("");
							// Closes the comment panel, resets the rating and hides the keyboard
							// as if Cancel had been pressed.
							senComment(comment_content_for_service1);
							overlayProgressFragment
									.show();
							start = 0;
							GetCommentList list = new GetCommentList();
							list.execute();
						} else {
							Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		}

	}

	// 回复评论
	class RpySendForService extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			// Null unless the request got status 200 and its body was read in full.
			String result_init_rpy = null;
			InputStream is = null;
			ByteArrayOutputStream baos = null;

			try {
				// 1.生成HTTPClient对象
				HttpClient client = HttpManager.getNewHttpClient();

				// 2.创建需要发送的json对象
				JSONObject jsonObj_rpy = new JSONObject();

				JSONObject postObj = new JSONObject();
				// A reply needs both the announcement id and the id of the comment it answers.
				postObj.put("announcementid", commentDetailsId);
				// replyPosition must still be the index of the row the user tapped, so detailsBens must
				// not be reordered between the tap and this read.
				postObj.put("commentid",
						detailsBens.get(replyPosition).getCommentid());
				postObj.put("memberid", LoginMessage.Dmember.getMemberid());
				postObj.put("membername",
						LoginMessage.Dmember.getMembername());
				postObj.put("memberrealname",
						LoginMessage.Dmember.getRealname());

				postObj.put("content", rpyTextString);

				// As with new comments, the reply object travels as a JSON string under its own
				// key, here "dAnnouncementDetail".
				jsonObj_rpy.put("dAnnouncementDetail", postObj.toString());
				jsonObj_rpy.put("isHaveToken", Contacts.ISHAVETOKEN);
				Log.e("12345678", jsonObj_rpy.toString());

				// 3.将json对象放置于HTTPEntity参数中
				StringEntity se = new StringEntity(jsonObj_rpy.toString(),
						"UTF-8");
				// 4.设置HTTPEntity的内容类型
				se.setContentType("text/json");

				// 5.创建HTTPPost对象
				HttpPost httpPost = new HttpPost(Contacts.RPY_FOR_COLLECTION);

				// httpCookie存入至请求中，保持正常的session
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) client)
							.setCookieStore(Contacts.cookieStore);
				}

				// 6.设置HTTPPost实体
				httpPost.setEntity(se);
				// 7.执行请求,获得响应实体
				HttpResponse response = client.execute(httpPost);
				StatusLine line = response.getStatusLine();
				int code = line.getStatusCode();

				if (code == 200) {
					// 8.得到HTTPENTITY用以得到返回结果
					HttpEntity entity = response.getEntity();
					baos = new ByteArrayOutputStream();
					is = entity.getContent();
					int length;
					byte[] buffer = new byte[1024];
					while ((length = is.read(buffer)) != -1) {
						baos.write(buffer, 0, length);
					}
					result_init_rpy = new String(baos.toByteArray(), "UTF-8");
					Log.e("11111", result_init_rpy);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					if (baos != null)
						baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return result_init_rpy;

		}

		protected void onPostExecute(String result) {

			// Dismissed before any check, so a failed or null result still closes the progress
			// overlay.
			rpyfFragment.dismiss();

			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(CommentDetailsActivity.this);
			} else {
				if (result != null) {
					JSONObject jsonObject = null;

					try {
						jsonObject = new JSONObject(result);
						boolean status = jsonObject.optBoolean("status");
						if (status) {
							Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT)
									.show();
							// Same reload sequence as after a new comment: clear, close the reply
							// panel, reset start to 0, fetch the first batch.
							detailsBens.clear();
							comment_content_for_service1_rpy.setText("");
							senComment1(comment_content_for_service1_rpy);
							overlayProgressFragment
									.show();
							start = 0;
							GetCommentList list = new GetCommentList();
							list.execute();
						} else {
							Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		}

	}

	// 获得评论的详细信息
	class GetCommentList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			// Null on any exception or on a status other than 200; onPostExecute then only closes
			// the dialogs.
			String result = null;
			InputStream is = null;
			ByteArrayOutputStream baos = null;

			try {
				// 1.生成HTTPClient对象
				HttpClient client = HttpManager.getNewHttpClient();

				// 2.创建需要发送的json对象
				JSONObject jsonObj = new JSONObject();

				// The request key is "announcementId" in camel case, unlike the lower-case
				// "announcementid" inside the post bodies.
				jsonObj.put("announcementId", commentDetailsId);
				jsonObj.put("start", start);
				// Each request asks for at most 10 comments.
				jsonObj.put("limit", 10);
				jsonObj.put("isHaveToken", Contacts.ISHAVETOKEN);
				Log.e("12345678", jsonObj.toString());

				// 3.将json对象放置于HTTPEntity参数中
				StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
				// 4.设置HTTPEntity的内容类型
				se.setContentType("text/json");

				// 5.创建HTTPPost对象
				HttpPost httpPost = new HttpPost(Contacts.GET_COMMENT_ALL_SUM);
				// httpCookie存入至请求中，保持正常的session
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) client)
							.setCookieStore(Contacts.cookieStore);
				}
				// 6.设置HTTPPost实体
				httpPost.setEntity(se);
				// 7.执行请求,获得响应实体
				HttpResponse response = client.execute(httpPost);
				StatusLine line = response.getStatusLine();
				int code = line.getStatusCode();

				if (code == 200) {
					// 8.得到HTTPENTITY用以得到返回结果
					HttpEntity entity = response.getEntity();
					baos = new ByteArrayOutputStream();
					is = entity.getContent();
					int length;
					byte[] buffer = new byte[1024];
					while ((length = is.read(buffer)) != -1) {
						baos.write(buffer, 0, length);
					}
					result = new String(baos.toByteArray(), "UTF-8");
					Log.e("11111", result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					if (baos != null)
						baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return result;

		}

		/**
		 * Appends to detailsBens without clearing it, so each caller clears the list first when a
		 * fresh list is wanted.
		 */
		protected void onPostExecute(String result) {

			// mDialog exists only after a pull-down refresh and overlayProgressFragment may be the
			// one in use, so both are null-checked and dismissed.
			if (mDialog != null) {
				mDialog.dismiss();
			}

			if (overlayProgressFragment != null) {
				overlayProgressFragment.dismiss();
			}

			if (result != null) {
				if (result != null && result.contains("HttpCookie失效")) {
					Contacts.showDialog(CommentDetailsActivity.this);
				} else {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(result);
						// optBoolean gives false when "status" is absent, which shows the
						// placeholder and a failure toast.
						boolean status = jsonObject.optBoolean("status");
						if (status) {
							// getJSONArray throws when "data" is missing; the catch below then
							// only prints the error and the list stays as it was.
							JSONArray detailsArray = jsonObject
									.getJSONArray("data");

							if (detailsArray.length() > 0) {
								for (int i = 0; i < detailsArray.length(); i++) {
									CommentDetailsBen commentDetailsBen = new CommentDetailsBen();

									commentDetailsBen
											.setCommentid(detailsArray
													.optJSONObject(i)
													.optString("commentid"));
									commentDetailsBen
											.setContent(detailsArray
													.optJSONObject(i)
													.optString("content"));
									commentDetailsBen
											.setCreatetime(detailsArray
													.optJSONObject(i)
													.optString("createtime"));
									commentDetailsBen
											.setMembername(detailsArray
													.optJSONObject(i)
													.optString("membername"));
									// optInt gives 0 for a missing level and drops the fraction of
									// a decimal one, so 3.5 reads as 3.
									commentDetailsBen.setLevel(detailsArray
											.optJSONObject(i).optInt("level"));

									// Replies are optional: a missing or empty "reply" array
									// leaves the comment's reply list untouched.
									JSONArray rplyCommentBins = detailsArray
											.optJSONObject(i).optJSONArray(
													"reply");

									if (rplyCommentBins != null && rplyCommentBins.length() > 0) {
										for (int j = 0; j < rplyCommentBins
												.length(); j++) {
											ReplyBin replyBin = new ReplyBin();

											replyBin.setCommentdetailid(rplyCommentBins
													.optJSONObject(j)
													.optString(
															"commentdetailid"));
											replyBin.setContent(rplyCommentBins
													.optJSONObject(j)
													.optString("content"));
											replyBin.setCreatetime(rplyCommentBins
													.optJSONObject(j)
													.optString("createtime"));
											replyBin.setMembername(rplyCommentBins
													.optJSONObject(j)
													.optString("membername"));

											commentDetailsBen
													.getReplyCommentBins().add(
															replyBin);
										}
									}

									// The comment is added only after all its replies are
									// attached, so the adapter never sees a half-filled entry.
									detailsBens.add(commentDetailsBen);

									if_no_data_all.setVisibility(View.GONE);

									// Each new adapter is built over the same detailsBens list, so
									// the list view shows every comment gathered so far.
									adapter = new CommentDetailsAdapter(
											CommentDetailsActivity.this,
											detailsBens);
									lv_for_comment_details_lv.setAdapter(adapter);

								}
							} else {
								// An empty "data" array is not an error: a toast says there is
								// nothing and the placeholder image is shown.
								Toast.makeText(getApplicationContext(),
										"没有数据", Toast.LENGTH_SHORT).show();
								if_no_data_all.setVisibility(View.VISIBLE);
							}
						} else {
							if_no_data_all.setVisibility(View.VISIBLE);
							Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	// 上拉加载更多评论数据
	class GetCommentListMore extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			// Null unless the request got status 200 and the body was read; a null result takes
			// the failure branch that steps start back.
			String result_more = null;
			InputStream is = null;
			ByteArrayOutputStream baos = null;

			try {
				// 1.生成HTTPClient对象
				HttpClient client = HttpManager.getNewHttpClient();

				// 2.创建需要发送的json对象
				JSONObject jsonObj = new JSONObject();

				jsonObj.put("announcementId", commentDetailsId);
				// Carries the start value already advanced by onLoadMore, so this asks for the
				// batch after the last one loaded.
				jsonObj.put("start", start);
				jsonObj.put("limit", 10);
				jsonObj.put("isHaveToken", Contacts.ISHAVETOKEN);
				Log.e("12345678", jsonObj.toString());

				// 3.将json对象放置于HTTPEntity参数中
				StringEntity se = new StringEntity(jsonObj.toString(), "UTF-8");
				// 4.设置HTTPEntity的内容类型
				se.setContentType("text/json");

				// 5.创建HTTPPost对象
				HttpPost httpPost = new HttpPost(Contacts.GET_COMMENT_ALL_SUM);
				// httpCookie存入至请求中，保持正常的session
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) client)
							.setCookieStore(Contacts.cookieStore);
				}
				// 6.设置HTTPPost实体
				httpPost.setEntity(se);
				// 7.执行请求,获得响应实体
				HttpResponse response = client.execute(httpPost);
				StatusLine line = response.getStatusLine();
				int code = line.getStatusCode();

				if (code == 200) {
					// 8.得到HTTPENTITY用以得到返回结果
					HttpEntity entity = response.getEntity();
					baos = new ByteArrayOutputStream();
					is = entity.getContent();
					int length;
					byte[] buffer = new byte[1024];
					while ((length = is.read(buffer)) != -1) {
						baos.write(buffer, 0, length);
					}
					result_more = new String(baos.toByteArray(), "UTF-8");
					Log.e("11111", result_more);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					if (baos != null)
						baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return result_more;

		}

		protected void onPostExecute(String result) {

			// mDialog2 is always set by onLoadMore before this task starts, so it is not
			// null-checked here.
			mDialog2.dismiss();

			// The session-expired check comes first; success is then judged by the text "true"
			// appearing anywhere in the body, not by the "status" field.
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(CommentDetailsActivity.this);
			} else if (result != null && result.contains("true")) {
				JSONObject jsonObject;

				// The batch is parsed into a separate list and appended only if the whole array
				// parses.
				ArrayList<CommentDetailsBen> tempDetailsBens = new ArrayList<CommentDetailsBen>();
				try {
					jsonObject = new JSONObject(result);
					JSONArray detailsArray = jsonObject.getJSONArray("data");

					if (detailsArray.length() > 0) {

						for (int i = 0; i < detailsArray.length(); i++) {
							CommentDetailsBen commentDetailsBen = new CommentDetailsBen();

							commentDetailsBen.setCommentid(detailsArray
									.optJSONObject(i).optString("commentid"));
							commentDetailsBen.setContent(detailsArray
									.optJSONObject(i).optString("content"));
							commentDetailsBen
									.setCreatetime(detailsArray
											.optJSONObject(i).optString(
													"createtime"));
							commentDetailsBen.setMembername(detailsArray
									.optJSONObject(i).optString("membername"));
							commentDetailsBen.setLevel(detailsArray
									.optJSONObject(i).optInt("level"));

							JSONArray rplyCommentBins = detailsArray
									.optJSONObject(i).optJSONArray("reply");

							if (rplyCommentBins != null) {
								if (rplyCommentBins.length() > 0) {
									for (int j = 0; j < rplyCommentBins
											.length(); j++) {
										ReplyBin replyBin = new ReplyBin();

										replyBin.setCommentdetailid(rplyCommentBins
												.optJSONObject(j).optString(
														"commentdetailid"));
										replyBin.setContent(rplyCommentBins
												.optJSONObject(j).optString(
														"content"));
										replyBin.setCreatetime(rplyCommentBins
												.optJSONObject(j).optString(
														"createtime"));
										replyBin.setMembername(rplyCommentBins
												.optJSONObject(j).optString(
														"membername"));

										commentDetailsBen
												.getReplyCommentBins()
												.add(replyBin);
									}
								}
							}
							tempDetailsBens.add(commentDetailsBen);
						}

						// addAll keeps existing rows in place, so positions already used for
						// replies stay valid.
						detailsBens.addAll(tempDetailsBens);
						adapter = new CommentDetailsAdapter(
								CommentDetailsActivity.this, detailsBens);
						lv_for_comment_details_lv.setAdapter(adapter);

					} else {
						Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
						// Stepping start back means the next pull-up asks for the same batch
						// again, e.g. start 2 returns nothing, drops to 1, and the next pull-up
						// sends 2 again.
						start--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure also steps start back, so the skipped batch is asked for
					// again.
					start--;
				}
			} else {
				Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				// A failed page is asked for again on the next pull-up.
				start--;
			}
		}

	}

	// 下拉刷新评论，上拉加载更多评论
	class MyLinister implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

			// The Handler is bound to the looper of the thread that calls onRefresh, and the
			// reload runs 3000 ms after the pull.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {

					// Resetting start before clearing keeps the request and the now-empty list in
					// step: the first batch goes into an empty list.
					start = 0;

					// adapter is non-null here because the list is non-empty only after some load
					// has built one; notifying clears the rows from the screen at once.
					if (detailsBens != null && detailsBens.size() > 0) {
						detailsBens.clear();
						adapter.notifyDataSetChanged();
					}

					mDialog = new OverlayProgressFragment(
							CommentDetailsActivity.this);
					mDialog.show();

					// The pull indicator is released right after this task starts, not when its
					// data arrives; the overlay dialog covers the wait.
					GetCommentList getCommentList = new GetCommentList();
					getCommentList.execute();

					// 千万别忘了告诉控件刷新完毕了哦！
					refresh_view_collection.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 3000);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// Same 3000 ms delay as the pull-down, after which the next batch is requested.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Advanced before the task starts so GetCommentListMore reads the new value;
					// its failure paths step it back.
					start++;

					mDialog2 = new OverlayProgressFragment(
							CommentDetailsActivity.this);
					mDialog2.show();
					// Appends to the current list instead of replacing it, so start must not be
					// reset between pull-ups.
					GetCommentListMore getCommentListMore = new GetCommentListMore();
					getCommentListMore.execute();

					// 千万别忘了告诉控件加载完毕了哦！
					refresh_view_collection
							.loadmoreFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 3000);
		}
	}
}
