package com.quarobex.activity.tender;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.InvationTender;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.belvatia.forlist.NoHeadPullableListView;
import com.belvatia.forlist.PullToRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 注册邀请结果通知
 *
 *
 */
public class TenderResultActivity extends BaseActivity {

	private boolean ismore = false;
	private String messageType = "41";
	private RadioButton tender_tab_invation, tender_tab_advance;
	private TextView tv_tab_invation, tv_tab_advance, tv_epc_title;
	private ImageView iv_detail_back, iv_msg_null;
	/**
	 * Page counter sent as "start". Tab clicks reset it to 0, and each load-more adds 1.
	 */
	private int start = 0;
	private String limit = "10";
	private ListView lv_invation_tender;
	private List<InvationTender> mlist = new ArrayList<InvationTender>();
	private InvationAdapter adapter;
	private TextView tv_msg_null;
	private PullToRefreshLayout ptrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tender_result);
		// Looked up before the init calls because every task callback toggles these empty-state
		// views.
		iv_msg_null = (ImageView) findViewById(R.id.iv_msg_null);
		tv_msg_null = (TextView) findViewById(R.id.tv_msg_null);
		initTitle();
		initView();
		initDate();
	}

	@Override
	public void initDate() {
		super.initDate();
		ReadCountTask readCountTask = new ReadCountTask();
		readCountTask.execute();
	}

	/**
	 * 初始化头部
	 */
	@Override
	public void initTitle() {
		super.initTitle();
		tv_epc_title = (TextView) findViewById(R.id.tv_epc_title);
		tv_epc_title.setText("注册通知");
		iv_detail_back = (ImageView) findViewById(R.id.iv_detail_back);
		iv_detail_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result is set before leaving so the caller receives RESULT_OK.
				setResult(RESULT_OK);
				onBackPressed();
			}
		});
	}

	@Override
	public void initView() {
		super.initView();
		lv_invation_tender = (NoHeadPullableListView) findViewById(R.id.lv_invation_tender);
		adapter = new InvationAdapter(TenderResultActivity.this, mlist);
		lv_invation_tender.setAdapter(adapter);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view_order));
		ptrl.setOnRefreshListener(new MyListener());

		tender_tab_invation = (RadioButton) findViewById(R.id.tender_tab_invation);
		tv_tab_invation = (TextView) findViewById(R.id.tv_tab_invation);
		// Hidden until ReadCountTask reports a nonzero registerInfo count.
		tv_tab_invation.setVisibility(View.GONE);
		tender_tab_advance = (RadioButton) findViewById(R.id.tender_tab_advance);
		tv_tab_advance = (TextView) findViewById(R.id.tv_tab_advance);

		tender_tab_invation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tender_tab_invation.setChecked(true);
				tender_tab_advance.setChecked(false);
				// messageType is set before the task runs because doInBackground reads the field
				// and InvationAdapter.getView also branches on it.
				messageType = "41";
				start = 0;
				mlist.clear();
				adapter.notifyDataSetChanged();
				// The null pullToRefreshLayout passed below makes onPostExecute take the
				// first-page branch, which rebuilds the adapter and never touches the layout.
				ismore = false;
				InvataionTask task = new InvataionTask(null);
				task.execute();
				tender_tab_invation.setTextColor(getResources().getColor(
						R.color.text_red));
				tender_tab_advance.setTextColor(getResources().getColor(
						R.color.black_text));
			}

		});
		tender_tab_advance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tender_tab_advance.setChecked(true);
				tender_tab_invation.setChecked(false);
				messageType = "42";
				start = 0;
				mlist.clear();
				adapter.notifyDataSetChanged();
				ismore = false;
				InvataionTask task = new InvataionTask(null);
				task.execute();
				// Sends operateCode "1" for the "42" type and hides that tab's badge at once. The
				// response is never read.
				OrperateAllTask otask = new OrperateAllTask();
				otask.execute();
				tv_tab_advance.setVisibility(View.GONE);
				tender_tab_invation.setTextColor(getResources().getColor(
						R.color.black_text));
				tender_tab_advance.setTextColor(getResources().getColor(
						R.color.text_red));
			}

		});

	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			iv_msg_null.setVisibility(View.GONE);
			tv_msg_null.setVisibility(View.GONE);
			// Moves forward by one per load-more, regardless of limit. The first page is 0, and
			// after two load-mores start is 2.
			start = start + 1;
			// The layout passed in marks the task an append: onPostExecute adds to mlist and calls
			// loadmoreFinish on it.
			ismore = true;
			InvataionTask task = new InvataionTask(pullToRefreshLayout);
			task.execute();
			iv_msg_null.setVisibility(View.GONE);
			tv_msg_null.setVisibility(View.GONE);
		}

	}

	/**
	 * Fetches one page of notices for the current messageType. A null layout means a first-page
	 * load; a non-null layout means a load-more.
	 */
	class InvataionTask extends AsyncTask<String, Integer, String> {
		PullToRefreshLayout pullToRefreshLayout = null;
		String type = messageType;

		public InvataionTask(PullToRefreshLayout pullToRefreshLayout) {
			this.pullToRefreshLayout = pullToRefreshLayout;
		}

		/**
		 * A page not got is asked for again by the next pull-up (after a failed first load, the first
		 * page), and a pull-up waiting for it ends.
		 */
		private void pageFailed() {
			start--;
			if (pullToRefreshLayout != null) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			iv_msg_null.setVisibility(View.GONE);
			tv_msg_null.setVisibility(View.GONE);
		};

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			InputStream in = null;
			ByteArrayOutputStream bo = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("memberId", LoginMessage.Dmember.getMemberid());
				jsonObj.put("companyId", LoginMessage.Dmember.getCompanyid());
				jsonObj.put("companyKind",
						LoginMessage.Dmember.getCompanyKind());
				jsonObj.put("messageType", messageType);
				jsonObj.put("start", start);
				jsonObj.put("limit", limit);
				jsonObj.put("isHaveToken", Contacts.ISHAVETOKEN);

				System.out.println("=======" + jsonObj.toString());
				StringEntity stringEntity = new StringEntity(
						jsonObj.toString(), "UTF-8");
				stringEntity.setContentType("text/json");

				HttpPost httpPost = new HttpPost(Contacts.TENDER_LIST_URL);
				// Reuses the shared cookie store so the request carries the logged-in session.
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(stringEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					HttpEntity entity = httpResponse.getEntity();
					bo = new ByteArrayOutputStream();
					in = entity.getContent();
					byte b[] = new byte[1024];
					int len = 0;
					while ((len = in.read(b)) != -1) {
						bo.write(b, 0, len);
					}
					// Decodes only after all chunks are collected, so multi-byte UTF-8 characters
					// split across 1024-byte reads stay intact.
					data = new String(bo.toByteArray(), "UTF-8");
					System.out.println("==responseData===" + data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (bo != null) {
						bo.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Null when the status is not 200 or any exception occurred; onPostExecute then only
			// steps start back and ends a pull-up.
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The reply for a tab left since is dropped; its pull-up still ends.
			if (!type.equals(messageType)) {
				if (pullToRefreshLayout != null) {
					pullToRefreshLayout.loadmoreFinish(0);
				}
				return;
			}
			// An expired session shows the login dialog instead of parsing the body.
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(TenderResultActivity.this);
			} else {
				// An empty JSON object is treated the same as no response, leaving the list and
				// empty views as they are.
				if (result != null && !result.equals("{}")) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						List<InvationTender> singlelist = new ArrayList<InvationTender>();
						if (jsonObj.optString("status").equals("true")) {
							JSONArray jsonArray = jsonObj.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject temp = (JSONObject) jsonArray.get(i);
								InvationTender bean = new InvationTender();
								bean.mailContent = temp
										.optString("mailContent");
								bean.sendTime = temp.optString("sendTime");
								bean.isRead = temp.optBoolean("isRead");
								bean.businessDesc = temp
										.optString("businessDesc");
								singlelist.add(bean);
							}
							// Load-more path, taken only by a load-more's own task (it holds the
							// layout): it appends to the mlist already bound to the adapter (made in
							// initView or by a first-page load) and refreshes it in place.
							if (pullToRefreshLayout != null) {
								if (singlelist.size() > 0) {
									mlist.addAll(singlelist);
									adapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getApplicationContext(),
											"没有更多数据了", Toast.LENGTH_SHORT).show();
								}
								pullToRefreshLayout.loadmoreFinish(0);
							} else {
								// First-page path: an empty page hides the pull layout entirely.
								// Otherwise a fresh adapter is bound over mlist, which the tab
								// click has just cleared.
								if (singlelist.size() == 0) {
									ptrl.setVisibility(View.GONE);
								} else {
									ptrl.setVisibility(View.VISIBLE);
									mlist.addAll(singlelist);
									adapter = new InvationAdapter(
											TenderResultActivity.this, mlist);
									lv_invation_tender.setAdapter(adapter);
								}

							}
							// An empty load-more keeps the empty-state views hidden because
							// earlier rows are still shown.
							if (singlelist.size() == 0) {
								if (ismore) {
									iv_msg_null.setVisibility(View.GONE);
									tv_msg_null.setVisibility(View.GONE);
								} else {
									iv_msg_null.setVisibility(View.VISIBLE);
									tv_msg_null.setVisibility(View.VISIBLE);
								}
							}
						} else {
							iv_msg_null.setVisibility(View.VISIBLE);
							tv_msg_null.setVisibility(View.VISIBLE);
							pageFailed();
						}
						// Shows the empty state whenever nothing has been collected, whatever the
						// branches above decided.
						if (mlist.size() == 0) {
							iv_msg_null.setVisibility(View.VISIBLE);
							tv_msg_null.setVisibility(View.VISIBLE);
						}
						// Runs after every parsed list response, including load-mores.
						OrperateAllTask otask = new OrperateAllTask();
						otask.execute();
					} catch (Exception e) {
						e.printStackTrace();
						pageFailed();
					}
				} else {
					pageFailed();
				}
			}
		}
	}

	class OrperateAllTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			InputStream in = null;
			ByteArrayOutputStream bo = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("memberId", LoginMessage.Dmember.getMemberid());
				jsonObj.put("messageType", messageType);
				jsonObj.put("operateCode", "1");
				jsonObj.put("isHaveToken", Contacts.ISHAVETOKEN);

				System.out.println("=======" + jsonObj.toString());
				StringEntity stringEntity = new StringEntity(
						jsonObj.toString(), "UTF-8");
				stringEntity.setContentType("text/json");

				HttpPost httpPost = new HttpPost(
						Contacts.TENDER_OPERATE_ALL_URL);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(stringEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					HttpEntity entity = httpResponse.getEntity();
					bo = new ByteArrayOutputStream();
					in = entity.getContent();
					byte b[] = new byte[1024];
					int len = 0;
					while ((len = in.read(b)) != -1) {
						bo.write(b, 0, len);
					}
					data = new String(bo.toByteArray(), "UTF-8");
					System.out.println("==responseData===" + data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (bo != null) {
						bo.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return data;
		}

	}

	class InvationAdapter extends BaseAdapter {
		ArrayList<InvationTender> typeList;
		Context context;

		/**
		 * Keeps a reference to mlist itself rather than a copy, so clearing or appending to mlist
		 * changes what this adapter shows. The cast holds because mlist is an ArrayList.
		 */
		public InvationAdapter(Context context, List<InvationTender> list) {
			this.typeList = (ArrayList<InvationTender>) list;
			this.context = context;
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
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.tender_item, null);
			TextView tv_time_tender = (TextView) view
					.findViewById(R.id.tv_time_tender);
			TextView tv_content_tender = (TextView) view
					.findViewById(R.id.tv_content_tender);
			TextView tv_businessDesc_tender = (TextView) view
					.findViewById(R.id.tv_businessDesc_tender);
			// Both message types show businessDesc. Any other type leaves it with the layout's
			// default visibility.
			if (messageType.equals("41")) {
				tv_businessDesc_tender.setVisibility(View.VISIBLE);
				tv_businessDesc_tender.setText(typeList.get(position).businessDesc);
			} else if (messageType.equals("42")) {
				tv_businessDesc_tender.setVisibility(View.VISIBLE);
				tv_businessDesc_tender.setText(typeList.get(position).businessDesc);
			}
			tv_content_tender.setText(typeList.get(position).mailContent);
			tv_time_tender.setText(typeList.get(position).sendTime);
			// Read notices get gray text and the "true" badge shape; unread ones get black text
			// and the "flase" shape.
			if (typeList.get(position).isRead) {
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
			// The first row is always styled as unread, whatever its isRead value.
			if (position == 0) {
				tv_content_tender.setTextColor(getResources().getColor(
						R.color.black_text));
				tv_businessDesc_tender
						.setBackgroundResource(R.drawable.shape_business_flase);
			}

			return view;
		}

	}

	/**
	 * Loads the per-tab counts, toggles the two tab badges, then starts the first list load.
	 */
	class ReadCountTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			InputStream in = null;
			ByteArrayOutputStream bo = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("memberId", LoginMessage.Dmember.getMemberid());
				jsonObj.put("companyId", LoginMessage.Dmember.getCompanyid());
				jsonObj.put("interfaceVersion", "202");
				jsonObj.put("isHaveToken", Contacts.ISHAVETOKEN);

				System.out.println("=======" + jsonObj.toString());
				StringEntity stringEntity = new StringEntity(
						jsonObj.toString(), "UTF-8");
				stringEntity.setContentType("text/json");

				HttpPost httpPost = new HttpPost(Contacts.TENDER_READ_COUNT_URL);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(stringEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					HttpEntity entity = httpResponse.getEntity();
					bo = new ByteArrayOutputStream();
					in = entity.getContent();
					byte b[] = new byte[1024];
					int len = 0;
					while ((len = in.read(b)) != -1) {
						bo.write(b, 0, len);
					}
					data = new String(bo.toByteArray(), "UTF-8");
					System.out.println("==responseData===" + data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (bo != null) {
						bo.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(TenderResultActivity.this);
			} else {
				try {
					// A null result makes this constructor throw. The catch below swallows it, and
					// no list load is started.
					JSONObject jsonObj = new JSONObject(result);
					JSONObject counts = jsonObj.getJSONObject("data");
					// A "0" count hides the badge; any other value, including a missing field,
					// shows it.
					if ("0".equals(counts.optString("registerInfo"))) {
						tv_tab_invation.setVisibility(View.GONE);
					} else {
						tv_tab_invation.setVisibility(View.VISIBLE);
					}
					if ("0".equals(counts.optString("infoChange"))) {
						tv_tab_advance.setVisibility(View.GONE);
					} else {
						tv_tab_advance.setVisibility(View.VISIBLE);
					}
					// The first page is requested only after the counts arrive, using the default
					// messageType "41".
					InvataionTask task = new InvataionTask(null);
					task.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
