/*
 * Shows the messages for one bid, identified by the messageType and bidCode extras, and then
 * reports them as read. onCreate reads the extras, builds the title and list view, and starts
 * OpenAfterTask. That task posts the member, company and bid identifiers as JSON to the bid-code
 * endpoint, using the shared cookie store. Its onPostExecute runs on the UI thread, turns the data
 * array into InvationTender items for OpenAFterAdapter, and then starts UpdateOperateTask, which
 * posts the same identifiers with an operate code to the update endpoint. Both requests return the
 * raw response body, or null on a non-200 status or any exception.
 */
package com.quarobex.activity.tender;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.InvationTender;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class OpenAfterActivity extends BaseActivity {
	private ImageView iv_detail_back;
	private TextView tv_epc_title;
	private ListView lv_invation_tender;
	/**
	 * Filled only by OpenAfterTask.onPostExecute and handed to the adapter, which casts it back to
	 * ArrayList.
	 */
	private List<InvationTender> mlist = new ArrayList<InvationTender>();
	private String messageType;
	private String bidCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_open_after);
		Intent intent = getIntent();
		// The launching intent must carry extras; getExtras returns null otherwise and the next
		// line throws.
		Bundle bundle = intent.getExtras();
		messageType = bundle.getString("messageType");
		bidCode = bundle.getString("bidCode");

		initTitle();
		initView();
		// initView must run before initDate, because the task's result is placed into
		// lv_invation_tender.
		initDate();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		tv_epc_title = (TextView) this.findViewById(R.id.tv_epc_title);
		tv_epc_title.setText("我的投标");
		iv_detail_back = (ImageView) findViewById(R.id.iv_detail_back);
		iv_detail_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sets RESULT_OK before going back, so a caller that used startActivityForResult
				// receives a success code.
				setResult(RESULT_OK);
				onBackPressed();
			}
		});
	}

	@Override
	public void initDate() {
		super.initDate();
		OpenAfterTask task = new OpenAfterTask();
		task.execute();
	}

	@Override
	public void initView() {
		super.initView();
		lv_invation_tender = (ListView) this
				.findViewById(R.id.lv_invation_tender);
	}

	class OpenAfterTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// A body containing the cookie-expiry marker opens the shared login dialog instead of
			// being parsed.
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(OpenAfterActivity.this);
			} else {
				// A null result from a failed request, or an empty JSON object, leaves the list
				// empty and sends no read update.
				if (result != null && !result.equals("{}")) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						// Items are built only when status is the string "true"; the read update
						// below still runs for any body that parses as JSON.
						if (jsonObj.optString("status").equals("true")) {
							JSONArray jsonArray = jsonObj.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject temp = (JSONObject) jsonArray.get(i);
								// 投标list数据
								InvationTender bean = new InvationTender();
								bean.mailContent = temp.optString("mailContent");
								bean.sendTime = temp.optString("sendTime");
								// optBoolean yields false when isRead is missing, so such rows
								// show as unread.
								bean.isRead = temp.optBoolean("isRead");
								bean.businessDesc = temp.optString("businessDesc");
								mlist.add(bean);

							}
							OpenAFterAdapter adapter = new OpenAFterAdapter(
									mlist, OpenAfterActivity.this);
							lv_invation_tender.setAdapter(adapter);

						}
						UpdateOperateTask uTask = new UpdateOperateTask();
						uTask.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			String responseData = null;
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			try {
				HttpClient httpclient = HttpManager.getNewHttpClient();
				JSONObject textJson = new JSONObject();
				LoginMessage.Dmember dmember = new LoginMessage.Dmember();
				textJson.put("memberId", dmember.getMemberid());
				textJson.put("companyId", dmember.getCompanyid());
				textJson.put("messageType", messageType);
				textJson.put("bidCode", bidCode);
				textJson.put("isHaveToken", Contacts.ISHAVETOKEN);
				System.out.println("=======" + textJson.toString());
				StringEntity postingString = new StringEntity(
						textJson.toString(), HTTP.UTF_8);
				postingString.setContentType("text/json");
				HttpPost httpPost = new HttpPost(
						Contacts.TENDER_BIDCODE_URL);
				// The cast needs HttpManager.getNewHttpClient to return a DefaultHttpClient;
				// otherwise the ClassCastException is caught below and the result is null. Sharing
				// Contacts.cookieStore keeps the logged-in session.
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpclient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(postingString);
				HttpResponse response = httpclient.execute(httpPost);
				// Any status other than 200 falls through and returns null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entitys = response.getEntity();
					is = entitys.getContent();
					baos = new ByteArrayOutputStream();
					int len = -1;
					byte[] buf = new byte[1024];
					while ((len = is.read(buf)) != -1) {
						baos.write(buf, 0, len);
					}
					// The body is decoded only after all 1024-byte chunks are collected, so a
					// UTF-8 character split across two reads stays intact.
					responseData = new String(baos.toByteArray(), HTTP.UTF_8);
					System.out.println("==responseData===" + responseData);
					return responseData;
				}
			} catch (Exception e) {
				responseData = null;
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return responseData;
		}
	}

	class OpenAFterAdapter extends BaseAdapter {
		ArrayList<InvationTender> typeList;
		Context context;

		public OpenAFterAdapter(List<InvationTender> list, Context con) {
			// The cast succeeds only for ArrayList instances such as mlist.
			this.typeList = (ArrayList<InvationTender>) list;
			this.context = con;
		}

		@Override
		public int getCount() {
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
			// A new row is inflated for every position; convertView is not reused.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tender_item, null);
			TextView tv_time_tender = (TextView) convertView
					.findViewById(R.id.tv_time_tender);
			TextView tv_content_tender = (TextView) convertView
					.findViewById(R.id.tv_content_tender);
			TextView tv_businessDesc_tender = (TextView) convertView
					.findViewById(R.id.tv_businessDesc_tender);
			tv_businessDesc_tender.setVisibility(View.VISIBLE);
			tv_businessDesc_tender.setText(typeList.get(position).businessDesc);
			tv_content_tender.setText(typeList.get(position).mailContent);
			tv_time_tender.setText(typeList.get(position).sendTime);
			// true 已读，false 未读
			if (typeList.get(position).isRead == true) {
				tv_content_tender.setTextColor(getResources().getColor(
						R.color.text_gray));
				tv_businessDesc_tender
						.setBackgroundResource(R.drawable.shape_business_true);
			} else {
				tv_content_tender.setTextColor(getResources().getColor(
						R.color.black_text));
				tv_businessDesc_tender
						.setBackgroundResource(R.drawable.shape_business_flase);
			}
			return convertView;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}
	}
	
	/**
	 * 更新阅读状态
	 *
	 */
	class UpdateOperateTask extends AsyncTask<String, Integer, String> {

		/**
		 * Same request shape as OpenAfterTask plus operateCode "1", sent to the update endpoint.
		 * The class overrides no onPostExecute, so the returned body goes unused.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			String responseData = null;
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			try {
				HttpClient httpclient = HttpManager.getNewHttpClient();
				JSONObject textJson = new JSONObject();
				LoginMessage.Dmember dmember = new LoginMessage.Dmember();
				textJson.put("memberId", dmember.getMemberid());
				textJson.put("messageType",messageType);
				textJson.put("companyId", dmember.getCompanyid());
				textJson.put("operateCode", "1");
				textJson.put("bidCode", bidCode);
				textJson.put("isHaveToken", Contacts.ISHAVETOKEN);
				System.out.println("=======" + textJson.toString());
				StringEntity postingString = new StringEntity(
						textJson.toString(), HTTP.UTF_8);
				postingString.setContentType("text/json");
				HttpPost httpPost = new HttpPost(
						Contacts.TENDER_OPERATE_UPDATE_URL);
				// Reuses the shared cookie store so the update is sent within the same session as
				// the list request.
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpclient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(postingString);
				HttpResponse response = httpclient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entitys = response.getEntity();
					is = entitys.getContent();
					baos = new ByteArrayOutputStream();
					int len = -1;
					byte[] buf = new byte[1024];
					while ((len = is.read(buf)) != -1) {
						baos.write(buf, 0, len);
					}
					responseData = new String(baos.toByteArray(), HTTP.UTF_8);
					System.out.println("==responseData===" + responseData);
					return responseData;
				}
			} catch (Exception e) {
				responseData = null;
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return responseData;
		}
		
	}
}
