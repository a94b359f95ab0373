/*
 * Shows a paged list of announcements for one product, fetched as JSON from the message centre
 * service, and lets the user mark them read or delete them, one by one or all at once.
 * OrderMessageTask posts the member, company, product and page fields, parses the reply into
 * OMRoot rows kept in mlist, and either builds a MsgAdapter for the first page or appends later
 * pages to that same list. UpdateOperateTask and UpdateAllOperateTask send a read or delete
 * request, then clear mlist and reload from page zero; returning from the details screen does the
 * same reload. Row selection lives in the adapter's isSelected map, keyed by row position, while
 * ismore, isEditing and allSelected are flags shared by the click handlers and the tasks.
 */
package com.quarobex.activity.messsage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.MsgCenterMessage;
import com.quarobex.bean.OMRoot;
import com.quarobex.bean.OrderMessage;
import com.quarobex.bean.Root;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.view.OverlayProgressFragment;
import com.belvatia.forlist.NoHeadPullableListView;
import com.belvatia.forlist.PullToRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心（公告）
 */
public class OrderMessageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tv_msg_title;
	private Button btn_msg_title;
	private ListView lv_msg;
	private PullToRefreshLayout ptrl;
	private MsgAdapter adapter;
	/**
	 * Page size sent as limit on every list request.
	 */
	private int limit = 10;
	/**
	 * Page index sent as start. It begins at the intent's start extra, which is zero when absent,
	 * rises by one per load-more and drops by one when a load-more fails. Every full reload resets
	 * it to zero.
	 */
	private int start;
	private String product, memberId, companyId, companyKind , title;

	private List<OMRoot> mlist = new ArrayList<OMRoot>();
	private ImageView iv_msg_null, iv_msg_filed;
	/**
	 * Set true by a load-more and left true through later loads until a full reload resets it. It
	 * decides whether a reply appends rows or replaces the list.
	 */
	private boolean ismore = false;
	/**
	 * While true, a row tap toggles that row's selection instead of opening the details screen.
	 */
	private boolean isEditing = false;
	/**
	 * Set by the select-all row and cleared by any single-row toggle or by leaving edit mode. It
	 * chooses the bulk request over the id-list request for both read and delete.
	 */
	private boolean allSelected = false;
	/**
	 * Page multiplier passed to setListData for the next appended page. It is reset to 1 whenever
	 * the adapter is rebuilt.
	 */
	private int dataNum = 1;
	/**
	 * Written by every getView call before the row is bound, so it only holds the row currently
	 * being built.
	 */
	private ViewHolder holder;
	private RelativeLayout head_view, re_head_view;
	private LinearLayout ll_order_edit, ll_msg_all;
	private Button btn_msg_read, btn_msg_del;
	private TextView tv_msg_null, btn_msg_all;
	/**
	 * Ids of the selected rows, filled on the UI thread by onClick and read later by
	 * UpdateOperateTask in the background. It must be filled before that task is started.
	 */
	JSONArray array;
	/**
	 * Sent to both update services: "1" from the read button, "2" from the delete button.
	 */
	private String operateCode;
	private String[] lists, idList = { "1", "2", "3", "4", "5" };
	private char[] ids;
	private CheckBox cb_message_edit_red;
	private RelativeLayout epc_title;
	private OverlayProgressFragment mDialog;
	LoginMessage.Dmember dmember = new LoginMessage.Dmember();
	/**
	 * Holds the paging fields of the last parsed reply. Rendering uses only the parsed rows.
	 */
	private OrderMessage message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_message);
		// The centre reloads its unread counts when this list closes.
		setResult(RESULT_OK);
		ptrl = new PullToRefreshLayout(this);
		Intent intent = getIntent();
		product = intent.getStringExtra("product");
		start = intent.getIntExtra("start", start);
		title = intent.getStringExtra("title");
		initview();
		initData();
	}

	/**
	 * Visitors send the literal text "null" for every id and lose the edit checkbox. initview must
	 * run first, because it makes that checkbox visible and this branch overrides it.
	 */
	private void initData() {
		if (Contacts.ISVisitors) {
			memberId = "null";
			companyId = "null";
			companyKind = "null";
			cb_message_edit_red.setVisibility(View.GONE);
		} else {
			memberId = LoginMessage.Dmember.getMemberid() + "";
			companyId = LoginMessage.Dmember.getCompanyid() + "";
			companyKind = LoginMessage.Dmember.getCompanyKind()+"";
		}
		// The first page load starts here with ismore still false, so its reply builds the
		// adapter.
		OrderMessageTask task = new OrderMessageTask(ptrl);
		task.execute();
	}

	private void initview() {
		tv_msg_title = (TextView) findViewById(R.id.tv_msg_title_red);
		tv_msg_title.setText(title);
		btn_msg_title = (Button) findViewById(R.id.btn_msg_title_red);
		btn_msg_title.setOnClickListener(this);
		lv_msg = (NoHeadPullableListView) findViewById(R.id.lv_msg);
		lv_msg.setOnItemClickListener(this);
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view_order);
		ptrl.setOnRefreshListener(new MyListener());
		re_head_view = (RelativeLayout) findViewById(R.id.re_head_view);
		head_view = (RelativeLayout) findViewById(R.id.head_view);
		head_view.setVisibility(View.VISIBLE);
		iv_msg_null = (ImageView) findViewById(R.id.iv_msg_null);
		tv_msg_null = (TextView) findViewById(R.id.tv_msg_null);
		iv_msg_filed = (ImageView) findViewById(R.id.iv_msg_filed);
		cb_message_edit_red = (CheckBox) findViewById(R.id.cb_message_edit_red);
		cb_message_edit_red.setVisibility(View.VISIBLE);

		ll_order_edit = (LinearLayout) findViewById(R.id.ll_order_edit);

		ll_msg_all = (LinearLayout) findViewById(R.id.ll_msg_all);
		ll_msg_all.setOnClickListener(this);
		btn_msg_all = (TextView) findViewById(R.id.btn_msg_all);
		btn_msg_read = (Button) findViewById(R.id.btn_msg_read);
		btn_msg_read.setOnClickListener(this);
		btn_msg_del = (Button) findViewById(R.id.btn_msg_del);
		btn_msg_del.setOnClickListener(this);

	}

	/**
	 * Posted from doInBackground when the list request throws. The handler is built on the UI
	 * thread, so views can be touched here. It shows the failure image.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			iv_msg_filed.setVisibility(View.VISIBLE);
			cb_message_edit_red.setVisibility(View.VISIBLE);
			mDialog.dismiss();
		};

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_title_red:
			finish();
			break;
		case R.id.btn_msg_read:
			// With every row selected, one bulk request covers the product instead of listing ids.
			if (allSelected == true) {
				operateCode = "1";
				cb_message_edit_red.setChecked(false);
				UpdateAllOperateTask updateAllTask = new UpdateAllOperateTask();
				updateAllTask.execute();
				adapter.notifyDataSetChanged();
			} else {
				operateCode = "1";
				// Ids are collected before the checkbox is unchecked below, because unchecking
				// fires the edit listener, which clears every selection.
				List<String> list = getSelectedTotalGuid();
				lists = list.toArray(new String[0]);
				StringBuilder mStr = new StringBuilder();
				idList = new String[lists.length];
				array = new JSONArray();
				if (lists.length > 0) {
					for (int i = 0; i < lists.length; i++) {
						array.put(lists[i]);
					}
				}
				UpdateOperateTask uTask = new UpdateOperateTask();
				uTask.execute();
				// The rows change only when the task's reload finishes; this refresh just redraws
				// the current state.
				adapter.notifyDataSetChanged();
				cb_message_edit_red.setChecked(false);
			}
			break;
		case R.id.btn_msg_del:
			if (allSelected == true) {
				operateCode = "2";
				List<String> list = getSelectedTotalGuid();
				lists = new String[list.size()];
				UpdateAllOperateTask updateAllTask = new UpdateAllOperateTask();
				updateAllTask.execute();
				adapter.notifyDataSetChanged();
				cb_message_edit_red.setChecked(false);
			} else {
				operateCode = "2";
				// Same order as the read branch: collect ids, fill the array, start the task, then
				// leave edit mode. Only operateCode differs, "2" instead of "1".
				List<String> list = getSelectedTotalGuid();
				lists = list.toArray(new String[0]);
				StringBuilder mStr = new StringBuilder();
				idList = new String[lists.length];
				array = new JSONArray();
				if (lists.length > 0) {
					for (int i = 0; i < lists.length; i++) {
						array.put(lists[i]);
					}
				}
				UpdateOperateTask uTask = new UpdateOperateTask();
				uTask.execute();
				adapter.notifyDataSetChanged();
				cb_message_edit_red.setChecked(false);
			}

			break;
		case R.id.ll_msg_all:
			// Marks or clears every loaded position from 0 to mlist.size() - 1 and swaps the
			// button image to match.
			if (allSelected == false) {
				btn_msg_all.setBackgroundResource(R.drawable.btn_msg_all);
				for (int i = 0; i < mlist.size(); i++) {
					adapter.getIsSelected().put(i, true);
				}
				adapter.notifyDataSetChanged();
				allSelected = true;
			} else if (allSelected == true) {
				btn_msg_all.setBackgroundResource(R.drawable.btn_msg_all2);
				for (int i = 0; i < mlist.size(); i++) {
					adapter.getIsSelected().put(i, false);
				}
				adapter.notifyDataSetChanged();
				allSelected = false;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Loads one page of announcements and renders it. The layout passed in receives the load-more
	 * finish call, so onLoadMore passes its own layout and every other caller passes ptrl.
	 */
	class OrderMessageTask extends AsyncTask<String, Integer, String> {
		PullToRefreshLayout pullToRefreshLayout;

		public OrderMessageTask(PullToRefreshLayout pullToRefreshLayout) {
			super();
			this.pullToRefreshLayout = pullToRefreshLayout;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each load creates a new overlay and keeps it in mDialog, where the handler and
			// onPostExecute dismiss it.
			mDialog = new OverlayProgressFragment(OrderMessageActivity.this);
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			ByteArrayOutputStream outStream = null;
			InputStream inputStream = null;
			String responseData = null;

			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				// Ten-second connect timeout; only this list request sets one.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

				Root root = new Root();
				MsgCenterMessage cMessage = new MsgCenterMessage();
				JSONObject json = new JSONObject();
				json.put("memberId", memberId);
				json.put("companyId", companyId);
				json.put("companyKind", companyKind);
				json.put("product", product);
				// Example: after two load-mores from a zero start, the request carries start 2
				// with limit 10.
				json.put("start", start);
				json.put("limit", limit);
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
				System.out.println("======="+json.toString());
				StringEntity se = new StringEntity(json.toString(),HTTP.UTF_8);
				se.setContentType("text/json");

				HttpPost httpPost = new HttpPost(Contacts.MSG_CENTER_LIST_URL);

				// 把cookie交给httpClient去处理

				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);

				// A status other than 200 also leaves responseData null, which onPostExecute
				// treats as a failure. The failure image is not shown in that case, because only
				// an exception posts to the handler.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					HttpEntity entity = httpResponse.getEntity();
					outStream = new ByteArrayOutputStream();
					inputStream = entity.getContent();
					byte[] data = new byte[1024];// 定义每次读取数据的大小
					int length = 0;
					// Reads the body in 1024-byte chunks until read returns -1, then decodes the
					// whole buffer at once as UTF-8, so a multibyte character split across two
					// chunks still decodes correctly.
					while ((length = inputStream.read(data)) != -1) {
						outStream.write(data, 0, length);
					}
					responseData = new String(outStream.toByteArray(), "UTF-8");
					System.out.println("==responseData===" + responseData);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// After this message is posted, the reply is still null, so onPostExecute also
				// runs its null branch.
				Message msg = new Message();
				mHandler.sendMessage(msg);
			} finally {
				try {
					if (outStream != null) {
						outStream.close();
					}
					if (inputStream != null) {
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
			// A null result covers a failed request, a non-200 status and an exception. A failed
			// load-more keeps the rows shown and its page is asked for again on the next pull; a
			// failed first page hides the list and shows the empty placeholders.
			if (result == null && ismore) {
				start--;
				pullToRefreshLayout.loadmoreFinish(1);
				mDialog.dismiss();
			} else if (result == null) {
				ptrl.setVisibility(View.GONE);
				iv_msg_null.setVisibility(View.VISIBLE);
				tv_msg_null.setVisibility(View.VISIBLE);
				cb_message_edit_red.setVisibility(View.GONE);
				mDialog.dismiss();
			}
			try {
				// A reply of exactly {} skips parsing and only dismisses the overlay at the end.
				if (result != null && !result.equals("{}")) {
					// A reply carrying this session marker stops the load here and hands control
					// to Contacts.showDialog.
					if (result != null && result.contains("HttpCookie失效")) {
						mDialog.dismiss();
						Contacts.showDialog(OrderMessageActivity.this);
						return;
					} else {
						message = new OrderMessage();
						JSONObject jsonObj = new JSONObject(result);
						// getInt, getString and getLong throw on a missing key. The throw lands in
						// the catch below and leaves mlist and the adapter unchanged, because rows
						// are only added after the loop. The opt calls fall back to an empty
						// string or false instead.
						message.result = jsonObj.getInt("result");
						message.msg = jsonObj.getString("msg");
						message.limit = jsonObj.getInt("limit");
						message.start = jsonObj.getInt("start");
						message.totalCount = jsonObj.getInt("totalCount");
						OMRoot omRoot;
						mDialog.dismiss();
						List<OMRoot> singlelist = new ArrayList<OMRoot>();
						JSONArray jsonArray = jsonObj.getJSONArray("root");
						// 解析root节点
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = (JSONObject) jsonArray.get(i);
							omRoot = new OMRoot();
							omRoot.announcementid = temp
									.getLong("announcementid");
							omRoot.product = temp.getString("product");
							omRoot.title = temp.getString("title");
							omRoot.keywords = temp.getString("keywords");
							omRoot.shortdescription = temp
									.getString("shortdescription");
							omRoot.announcementUrl = temp
									.optString("announcementUrl");
							omRoot.publishtime = temp.optString("publishtime");
							omRoot.isRead = temp.optBoolean("isRead");

							singlelist.add(omRoot);
						}
						// An appended page goes into the list the adapter already wraps, and
						// setListData adds unselected keys for it. Example: with dataNum 1, ten
						// new rows get keys 10 to 19, and dataNum becomes 2, so the next page gets
						// keys 20 to 29.
						if (ismore == true) {
							mDialog.dismiss();
							if (singlelist.size() > 0) {
								mlist.addAll(singlelist);
								adapter.setListData(dataNum, singlelist);
								dataNum++;
								adapter.notifyDataSetChanged();
							} else {
								// An empty page ends the load-more with a toast, and start keeps
								// its incremented value.
								Toast.makeText(getApplicationContext(),
										"没有更多数据了", Toast.LENGTH_SHORT).show();
							}
							pullToRefreshLayout.loadmoreFinish(0);
						} else {
							mDialog.dismiss();
							// An empty first page hides the list and shows the empty placeholders.
							if (singlelist.size() == 0) {
								ptrl.setVisibility(View.GONE);
								iv_msg_null.setVisibility(View.VISIBLE);
								tv_msg_null.setVisibility(View.VISIBLE);
								cb_message_edit_red.setVisibility(View.GONE);
							} else {
								mlist.addAll(singlelist);
								// The adapter wraps mlist itself, so later addAll calls show up
								// after notifyDataSetChanged. Its selection keys cover the first
								// page, so the next page's keys start at 10 again.
								adapter = new MsgAdapter(
										OrderMessageActivity.this, mlist);
								dataNum = 1;
								lv_msg.setAdapter(adapter);
							}

						}

						// Unchecking leaves edit mode: the checkboxes are hidden and every selection and
						// allSelected are cleared. Checking enters edit mode, and isEditing lets item
						// clicks toggle selection instead of opening the details.
						cb_message_edit_red
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									// Registered again after every parsed reply, replacing the
									// previous listener. It uses adapter, so it is only set once a
									// page has been parsed.
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										if (isChecked == false) {
											cb_message_edit_red.setText("编辑");
											ll_order_edit
													.setVisibility(View.GONE);
											head_view
													.setVisibility(View.VISIBLE);
											re_head_view.setVisibility(View.GONE);

											adapter.setShow(false);
											adapter.notifyDataSetChanged();
											isEditing = false;
											btn_msg_all
													.setBackgroundResource(R.drawable.btn_msg_all2);
											// Clears by position over mlist, matching the keys
											// written by initDate and setListData.
											for (int i = 0; i < mlist.size(); i++) {
												adapter.getIsSelected().put(i,
														false);
											}
											adapter.notifyDataSetChanged();
											allSelected = false;
										} else {
											cb_message_edit_red.setText("取消");
											ll_order_edit
													.setVisibility(View.VISIBLE);
											head_view.setVisibility(View.GONE);
											re_head_view.setVisibility(View.GONE);
											adapter.setShow(true);
											adapter.notifyDataSetChanged();
											isEditing = true;
										}

									}
								});
					}
				}
				// Reached on every path that does not throw, except the session-marker return, so
				// the overlay also closes for a {} reply.
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 刷新操作

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 更多操作
			start++;
			// With ismore set, the reply appends to mlist and sends its finish call to the layout
			// that triggered this load.
			ismore = true;
			OrderMessageTask task = new OrderMessageTask(pullToRefreshLayout);
			task.execute();

		}
	}

	// 更新
	class UpdateOperateTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			ByteArrayOutputStream outStream = null;
			InputStream inputStream = null;
			String responseData = null;

			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();

				// Carries the selected ids in idlist together with operateCode. No product is
				// sent.
				JSONObject json = new JSONObject();
				json.put("memberId", memberId);
				json.put("companyId", companyId);
				json.put("operateCode", operateCode);
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
				json.put("idlist", array);
				System.out.println("======="+json.toString());
				StringEntity se = new StringEntity(json.toString(),HTTP.UTF_8);
				se.setContentType("text/json");

				HttpPost httpPost = new HttpPost(Contacts.MSG_READ_URL);

				// 把cookie交给httpClient去处理

				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					HttpEntity entity = httpResponse.getEntity();
					outStream = new ByteArrayOutputStream();
					inputStream = entity.getContent();
					byte[] data = new byte[1024];// 定义每次读取数据的大小
					int length = 0;
					while ((length = inputStream.read(data)) != -1) {
						outStream.write(data, 0, length);
					}
					responseData = new String(outStream.toByteArray(), "UTF-8");
					System.out.println("==responseData===" + responseData);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (outStream != null) {
						outStream.close();
					}
					if (inputStream != null) {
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
			// Runs whatever the reply was, even null. Resetting start and ismore makes the reload
			// take the first-page path, which rebuilds the adapter and its selection map.
			start = 0;
			ismore = false;
			mlist.clear();
			OrderMessageTask task = new OrderMessageTask(ptrl);
			task.execute();
		}

	}

	// 一键更新
	class UpdateAllOperateTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			ByteArrayOutputStream outStream = null;
			InputStream inputStream = null;
			String responseData = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();

				JSONObject json = new JSONObject();
				json.put("memberId", memberId);
				json.put("companyId", companyId);
				json.put("operateCode", operateCode);
				// Sends product in place of an id list; no row ids are included.
				json.put("product", product);
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
				System.out.println("======="+json.toString());
				StringEntity se = new StringEntity(json.toString(),HTTP.UTF_8);
				se.setContentType("text/json");

				HttpPost httpPost = new HttpPost(Contacts.MSG_ALL_READ_URL);

				// 把cookie交给httpClient去处理

				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					HttpEntity entity = httpResponse.getEntity();
					outStream = new ByteArrayOutputStream();
					inputStream = entity.getContent();
					byte[] data = new byte[1024];// 定义每次读取数据的大小
					int length = 0;
					while ((length = inputStream.read(data)) != -1) {
						outStream.write(data, 0, length);
					}
					responseData = new String(outStream.toByteArray(), "UTF-8");
					System.out.println("==responseData===" + responseData);
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				try {
					if (outStream != null) {
						outStream.close();
					}
					if (inputStream != null) {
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
			// The list is cleared and reloaded from the first page.
			start = 0;
			ismore = false;
			mlist.clear();
			OrderMessageTask task = new OrderMessageTask(ptrl);
			task.execute();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isEditing == true) {
			// In edit mode a tap toggles the row's checkbox and records it by position. Any single
			// toggle turns allSelected off, so the next read or delete sends the selected ids.
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.cb_message_checked.toggle();
			adapter.getIsSelected().put(position,
					holder.cb_message_checked.isChecked());
			if (allSelected == true) {
				allSelected = false;
			}

		} else {
			// Outside edit mode, the row's id and url go to the details screen. Request code 11
			// makes onActivityResult reload the list on return.
			Intent intent = new Intent(this, MessageDetailsActivity.class);
			intent.putExtra("announcementId",
					mlist.get(position).announcementid);
			intent.putExtra("announcementUrl", mlist.get(position).announcementUrl);
			this.startActivityForResult(intent, 11);
		}

	}

	/**
	 * Collects the rows whose selection value is true by looking up each key in mlist. The result
	 * follows HashMap iteration order, not row order.
	 */
	private List<OMRoot> getSelectedList() {
		List<OMRoot> lst = new ArrayList<OMRoot>();
		Iterator<Map.Entry<Integer, Boolean>> iter = adapter.isSelected.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iter.next();
			Integer key = entry.getKey();
			Boolean val = entry.getValue();
			if (val) {
				lst.add(mlist.get(key));
			}
		}
		return lst;
	}

	/**
	 * Turns the selected rows into their announcement ids as decimal strings for the idlist array.
	 */
	private List<String> getSelectedTotalGuid() {
		List<OMRoot> chkFacts = getSelectedList();
		List<String> guids = new ArrayList<String>();
		for (int i = 0; i < chkFacts.size(); i++) {
			guids.add(chkFacts.get(i).announcementid + "");
		}
		return guids;
	}

	class ViewHolder {
		public TextView tv_item_title, tv_item_msg, tv_item_time;
		public CheckBox cb_message_checked;
	}

	/**
	 * Binds OMRoot rows to lv_msg_item views and owns the isSelected map from row position to
	 * checked state. The checkboxes are shown only while isShow is true.
	 */
	class MsgAdapter extends BaseAdapter {
		private List<OMRoot> list;
		Context context;
		public HashMap<Integer, Boolean> isSelected;
		public boolean isShow = false;

		public MsgAdapter(Context context, List<OMRoot> list) {
			this.context = context;
			this.list = list;
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		/**
		 * Every row present at construction starts unselected, covering positions 0 to size - 1.
		 */
		private void initDate() {
			for (int i = 0; i < list.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		/**
		 * Adds unselected keys from start * 10 upward, one for each appended item.
		 */
		public void setListData(int start, List<OMRoot> items) {
			int num = start * 10;
			for (int i = 0; i < items.size(); i++) {
				getIsSelected().put(i + num, false);
			}

		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A reused row keeps its holder in the view tag. A new row inflates the layout and
			// starts with its checkbox hidden.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_msg_item, null);
				holder = new ViewHolder();
				holder.tv_item_title = (TextView) convertView
						.findViewById(R.id.tv_item_title);
				holder.tv_item_msg = (TextView) convertView
						.findViewById(R.id.tv_item_msg);
				holder.tv_item_time = (TextView) convertView
						.findViewById(R.id.tv_item_time);
				holder.cb_message_checked = (CheckBox) convertView
						.findViewById(R.id.cb_message_checked);
				holder.cb_message_checked.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			// In edit mode the checkbox mirrors isSelected for this position. Outside edit mode it
			// is hidden, but the map keeps its values.
			if (isShow) {
				holder.cb_message_checked.setVisibility(View.VISIBLE);
				holder.cb_message_checked.setChecked(getIsSelected()
						.get(position));
			} else {
				holder.cb_message_checked.setVisibility(View.GONE);
			}
			// Read rows get the muted colour and unread rows black. Both branches set a colour
			// because a recycled view keeps the last one it was given.
			if(list.get(position).isRead){
				holder.tv_item_title.setTextColor(getResources().getColor(R.color.item_tender_for_color1));
				holder.tv_item_msg.setTextColor(getResources().getColor(R.color.item_tender_for_color1));
			}else{
				holder.tv_item_title.setTextColor(getResources().getColor(R.color.black));
				holder.tv_item_msg.setTextColor(getResources().getColor(R.color.black));
			}
			holder.tv_item_title.setText(list.get(position).title);
			holder.tv_item_msg.setText(list.get(position).shortdescription);
			holder.tv_item_time.setText(list.get(position).publishtime);
			holder.tv_item_time.setVisibility(View.VISIBLE);
			return convertView;
		}

		public boolean isShow() {
			return isShow;
		}

		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the details screen, whatever its result code, clears the list and
		// fetches the first page again.
		if(requestCode == 11){
			start = 0;
			ismore = false;
			mlist.clear();
			OrderMessageTask task = new OrderMessageTask(ptrl);
			task.execute();
		}
	}
}
