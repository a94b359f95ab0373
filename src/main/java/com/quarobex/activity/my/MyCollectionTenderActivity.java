/*
 * Shows the user's collected tender items in a pull-to-refresh list and lets them open an item's
 * detail screen or enter an edit mode to delete checked rows, every row, or a single row. Each
 * server call is an AsyncTask inner class: it posts a JSON body with the shared
 * Contacts.cookieStore on a background thread, and its onPostExecute on the UI thread dismisses
 * its own progress overlay and updates colBinList and the adapter. Row checks live in the shared
 * Contacts.isSelected map, keyed by list position. Row taps, the select-all button and the adapter
 * redraw all read or write that map, while forDelete and deleteInfo hold the rows chosen for a
 * partial delete. deletedForChange is the common exit from edit mode and resets all of that state.
 */
package com.quarobex.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatia.forlist.PullToRefreshLayout;
import com.belvatia.forlist.PullableListView;
import com.quarobex.activity.BaseActivity;
import com.quarobex.adapter.CollectionAdapter;
import com.quarobex.bean.CollectionBin;
import com.quarobex.bean.DetelFragmentForTenBin;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.tender.pack.DetailsItemForTenderActivity;
import com.quarobex.utils.HttpManager;
import com.quarobex.view.OverlayProgressFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏页面
 */
@SuppressLint("HandlerLeak")
public class MyCollectionTenderActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private PullableListView lv_collection;
	private Button btn_collection_all, btn_collection_del;
	/**
	 * Page index sent with a fixed limit of 10. It goes out as-is, so successive load-mores send
	 * 0, 1, 2; refresh and resume reset it to 0, load-more raises it and a failed or empty page
	 * lowers it back.
	 */
	private int start = 0;
	private LinearLayout ll_collection_edit;// 编辑界面
	/**
	 * Rows currently shown, in server order; their positions are the keys of Contacts.isSelected,
	 * so any change to this list must be followed by resetting those keys.
	 */
	private ArrayList<CollectionBin> colBinList = new ArrayList<CollectionBin>();
	/**
	 * Rows checked in edit mode; these are the same objects taken from colBinList, and a
	 * successful partial delete removes them from it.
	 */
	private ArrayList<CollectionBin> forDelete = new ArrayList<CollectionBin>();
	private CollectionAdapter adapter;
	/**
	 * Each overlay pairs with one task: overlayProgressFragment with the first list load, mDialog
	 * with load-more, mDialog1 with delete-all, mDialog2 with partial delete and mDialog3 with the
	 * single delete; each task's onPostExecute dismisses only its own.
	 */
	private OverlayProgressFragment overlayProgressFragment, mDialog,
			mDialog1, mDialog2, mDialog3;
	private PullToRefreshLayout refresh_view_order;
	private TextView cancleOrcompile;// 编辑或取消的点击事件
	private LinearLayout offical_travel_black;// 返回事件
	private ImageView if_no_data;// 无数据显示的图片
	/**
	 * While true, row taps toggle checks instead of opening the detail screen.
	 */
	private boolean complie = false;// 编辑或取消
	/**
	 * Set false in edit mode so neither pull gesture starts a request.
	 */
	private boolean forlist = true;// 刷新加载更多
	private boolean choseAll;// 判断是否全部选择
	private boolean isDelForAll = false;// 判断是全部删除还是选择删除
	/**
	 * Comma-joined ids, each followed by a comma, built by row taps; DeletedSomeCollection strips
	 * the last comma before sending.
	 */
	private String deleteInfo = "";// 封装删除数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contacts.ISTENTCOLLECTORNOT = 1;
		setContentView(R.layout.activity_my_collection);

		initViewForCollect();

		// onResume runs right after onCreate and starts RequestDataForList, whose onPostExecute
		// dismisses this overlay.
		overlayProgressFragment = new OverlayProgressFragment(this);
		overlayProgressFragment.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 需要删除单条收藏时显示进度框
		if (Contacts.isDelete == true) {
			Contacts.isDelete = false;
			// Dismissed only by DeletedOneCollection.onPostExecute.
			mDialog3 = new OverlayProgressFragment(this);
			mDialog3.show();
		}

		// Every resume reloads the list from the server, from its first page, so changes made on
		// the detail screen show up on return.
		if (colBinList != null && colBinList.size() > -1) {
			colBinList.clear();
		}
		// start must be reset before execute, because doInBackground reads the field when it runs,
		// not when the task is created.
		start = 0;
		RequestDataForList rdfl = new RequestDataForList();
		rdfl.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 初始化视图
	private void initViewForCollect() {
		if_no_data = (ImageView) findViewById(R.id.if_no_data);
		offical_travel_black = (LinearLayout) findViewById(R.id.offical_travel_black);
		ll_collection_edit = (LinearLayout) findViewById(R.id.ll_collection_edit);
		btn_collection_del = (Button) findViewById(R.id.btn_collection_del);
		btn_collection_all = (Button) findViewById(R.id.btn_collection_all);
		lv_collection = (PullableListView) findViewById(R.id.lv_collection);
		refresh_view_order = (PullToRefreshLayout) findViewById(R.id.refresh_view_order);
		cancleOrcompile = (TextView) findViewById(R.id.offical_travel_skip_text);

		btn_collection_del.setOnClickListener(this);
		btn_collection_all.setOnClickListener(this);
		cancleOrcompile.setOnClickListener(this);
		offical_travel_black.setOnClickListener(this);

		// 刷新或加载更多
		refresh_view_order.setOnRefreshListener(new MyLinister());

		lv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// key and val are fields of the listener, reused on every pass of the loop below.
			private boolean val;

			private int key;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (complie == true) {// true：编辑，false：正常显示,点击编辑时，选中的item被选中，同时加入到删除的数据集合中
					// A manual tap leaves select-all mode, so a later delete uses deleteInfo
					// instead of deleting every row.
					isDelForAll = false;
					// The row's tag is the adapter's ViewHolder; storing the toggled state under
					// this position keeps the map in step, so the redraw after
					// notifyDataSetChanged shows the same check.
					CollectionAdapter.ViewHolder holder = (CollectionAdapter.ViewHolder) view.getTag();
					holder.collectionForCheckBox.toggle();
					Contacts.isSelected.put(position,
							holder.collectionForCheckBox.isChecked());
					Iterator<Integer> iter = Contacts.isSelected.keySet()
							.iterator();
					// Only the tapped position can match. When it is now checked, its item goes
					// into forDelete and its id plus a trailing comma is appended, so two taps on
					// ids 12 and 15 give "12,15,"; when it is now unchecked, both are taken out.
					while (iter.hasNext()) {
						key = iter.next();
						val = Contacts.isSelected.get(key);
						if (key == position && val) {
							forDelete.add(colBinList.get(position));
							deleteInfo += "" + colBinList.get(position).getId()
									+ ",";
						} else if (key == position) {
							forDelete.remove(colBinList.get(position));
							// Example: deleteInfo "12,15," with 12 unchecked becomes ",12,15,",
							// replacing ",12," with "," gives ",15,", and substring(1) gives
							// "15,"; the added leading comma lets the first id match like the
							// others.
							deleteInfo = ("," + deleteInfo).replace("," + colBinList.get(position).getId() + ",", ",").substring(1);
						}
					}

					adapter.notifyDataSetChanged();
				} else {// 正常显示，点击跳转招标详情
					// Copies the row into the bean the detail screen receives in its extras under
					// "DetelFragmentForTenBin", together with "backtoactivity" set to "back".
					CollectionBin colBin = colBinList.get(position);
					DetelFragmentForTenBin df = new DetelFragmentForTenBin();
					df.setCollectionId(colBin.getCollectionId());
					df.setAgencyCompanyName(colBin.getAgencyCompanyName());
					df.setGongGaoGuid(colBin.getGongGaoGuid());
					df.setId(colBin.getId());
					df.setMaterialName(colBin.getMaterialName());
					df.setReadId(colBin.getReadId());
					df.setReleaseTime(colBin.getReleaseTime());
					df.setTitle(colBin.getTitle());
					df.setType(colBin.getType());
					df.setTypename(colBin.getTypename());

					Intent intent = new Intent(MyCollectionTenderActivity.this,
							DetailsItemForTenderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("DetelFragmentForTenBin", df);
					bundle.putString("backtoactivity", "back");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	// 上拉加载/下拉刷新监听事件
	class MyLinister implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			if (forlist == true) {
				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						colBinList.clear();
						lv_collection.setAdapter(adapter);
						start = 0;
						RequestDataForList rdfl = new RequestDataForList();
						rdfl.execute();

						// 千万别忘了告诉控件刷新完毕了哦！
						refresh_view_order.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}

		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			if (forlist == true) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 加载操作
						start += 1;
						mDialog = new OverlayProgressFragment(
								MyCollectionTenderActivity.this);
						mDialog.show();
						RequestDataForLondMore rdfm = new RequestDataForLondMore();
						rdfm.execute();
						// 千万别忘了告诉控件加载完毕了哦！
						refresh_view_order.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}

		}
	}

	// 获取数据
	class RequestDataForList extends AsyncTask<String, Integer, String> {
		/**
		 * Stays null when the status is not 200 or any exception is thrown; onPostExecute then
		 * leaves the list as it was.
		 */
		private String requestDataString = null;

		protected String doInBackground(String... arg0) {
			InputStream inStr = null;
			ByteArrayOutputStream bas = null;
			try {
				// The cast below requires getNewHttpClient to return a DefaultHttpClient; any
				// other type throws ClassCastException, which the catch below takes.
				HttpClient client = HttpManager.getNewHttpClient();
				JSONObject jsonObject = new JSONObject();
				// Body is {"start":n,"limit":10}, sent with content type text/json.
				jsonObject.put("start", start);
				jsonObject.put("limit", 10);
				StringEntity se = new StringEntity(jsonObject.toString(),
						"UTF-8");
				se.setContentType("text/json");

				HttpPost httppost = new HttpPost(Contacts.GETCOLLECTIONLIST);
				// The shared cookie store carries the logged-in session to the server.
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) client)
							.setCookieStore(Contacts.cookieStore);
				}
				httppost.setEntity(se);
				HttpResponse response = client.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity httpEntiy = response.getEntity();
					bas = new ByteArrayOutputStream();
					inStr = httpEntiy.getContent();

					byte[] by = new byte[1024];

					int len = 0;

					// The whole body is gathered in 1 KB chunks and decoded as UTF-8 once, so a
					// multibyte character split across two chunks still decodes whole.
					while ((len = inStr.read(by)) != -1) {
						bas.write(by, 0, len);
					}
					requestDataString = new String(bas.toByteArray(), "utf-8");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// Both streams are closed in finally, whether the read finished or threw.
				if (bas != null) {
					try {
						bas.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inStr != null) {
					try {
						inStr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return requestDataString;
		}

		@Override
		protected void onPostExecute(String result) {
			overlayProgressFragment.dismiss();

			JSONArray jsonArray = null;
			// Session expiry is detected by that text anywhere in the raw body and checked first;
			// success only needs "true" to appear somewhere, and a null result matches neither
			// branch.
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(MyCollectionTenderActivity.this);
			} else if (result != null && result.contains("true")) {
				try {
					// getJSONArray throws JSONException when "data" is absent or not an array, and
					// the catch below leaves the list unchanged.
					jsonArray = new JSONObject(result).getJSONArray("data");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each optString yields an empty string for a missing key, so absent
							// fields become "" on the bean.
							CollectionBin colBin = new CollectionBin();
							colBin.setAgencyCompanyName(jsonArray
									.optJSONObject(i).optString(
											"agencyCompanyName"));
							colBin.setCollectionId(jsonArray.optJSONObject(i)
									.optString("collectionId"));
							colBin.setTitle(jsonArray.optJSONObject(i)
									.optString("title"));
							colBin.setGongGaoGuid(jsonArray.optJSONObject(i)
									.optString("gongGaoGuid"));
							colBin.setId(jsonArray.optJSONObject(i).optString(
									"id"));
							colBin.setMaterialName(jsonArray.optJSONObject(i)
									.optString("materialName"));
							colBin.setReadId(jsonArray.optJSONObject(i)
									.optString("readId"));
							colBin.setReleaseTime(jsonArray.optJSONObject(i)
									.optString("releaseTime"));
							colBin.setType(jsonArray.optJSONObject(i)
									.optString("type"));
							colBin.setTypename(jsonArray.optJSONObject(i)
									.optString("typename"));

							colBinList.add(colBin);
						}

						// 重置选择状态
						for (int i = 0; i < colBinList.size(); i++) {
							// Every position starts unchecked after a reload.
							Contacts.isSelected.put(i, false);
						}

						if_no_data.setVisibility(View.GONE);

						// 绑定适配器
						adapter = new CollectionAdapter(colBinList,
								MyCollectionTenderActivity.this);
						lv_collection.setAdapter(adapter);
					} else {
						// An empty page shows the placeholder image and binds no adapter.
						Toast.makeText(getApplicationContext(), "没有更多数据",
								Toast.LENGTH_SHORT).show();
						if_no_data.setVisibility(View.VISIBLE);
					}
					// 需要删除单条收藏
					if (Contacts.isDelete == true) {
						// Starts the single-item delete after the list has loaded, but only if
						// Contacts.isDelete is true at this point.
						DeletedOneCollection doc = new DeletedOneCollection();
						doc.execute();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 加载更多数据
	class RequestDataForLondMore extends AsyncTask<String, Integer, String> {
		private String requestDataString = null;

		protected String doInBackground(String... arg0) {
			InputStream inStr = null;
			ByteArrayOutputStream bas = null;
			try {
				HttpClient client = HttpManager.getNewHttpClient();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("start", start);
				jsonObject.put("limit", 10);
				StringEntity se = new StringEntity(jsonObject.toString(),
						"UTF-8");
				se.setContentType("text/json");

				HttpPost httppost = new HttpPost(Contacts.GETCOLLECTIONLIST);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) client)
							.setCookieStore(Contacts.cookieStore);
				}
				httppost.setEntity(se);
				HttpResponse response = client.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity httpEntiy = response.getEntity();
					bas = new ByteArrayOutputStream();
					inStr = httpEntiy.getContent();

					byte[] by = new byte[1024];

					int len = 0;

					while ((len = inStr.read(by)) != -1) {
						bas.write(by, 0, len);
					}
					requestDataString = new String(bas.toByteArray(), "utf-8");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (bas != null) {
					try {
						bas.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inStr != null) {
					try {
						inStr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return requestDataString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the overlay opened in onLoadMore before the reply is checked.
			mDialog.dismiss();
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(MyCollectionTenderActivity.this);
			} else if (result != null && result.contains("true")) {
				JSONObject jsob = null;
				// The page is parsed into its own list, then appended, so earlier rows keep their
				// positions.
				ArrayList<CollectionBin> colBinListForMore = new ArrayList<CollectionBin>();
				JSONArray jsonArray = null;
				try {
					jsob = new JSONObject(result);
					jsonArray = jsob.getJSONArray("data");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							CollectionBin colBin = new CollectionBin();
							colBin.setAgencyCompanyName(jsonArray
									.optJSONObject(i).optString(
											"agencyCompanyName"));
							colBin.setCollectionId(jsonArray.optJSONObject(i)
									.optString("collectionId"));
							colBin.setTitle(jsonArray.optJSONObject(i)
									.optString("title"));
							colBin.setGongGaoGuid(jsonArray.optJSONObject(i)
									.optString("gongGaoGuid"));
							colBin.setId(jsonArray.optJSONObject(i).optString(
									"id"));
							colBin.setMaterialName(jsonArray.optJSONObject(i)
									.optString("materialName"));
							colBin.setReadId(jsonArray.optJSONObject(i)
									.optString("readId"));
							colBin.setReleaseTime(jsonArray.optJSONObject(i)
									.optString("releaseTime"));
							colBin.setType(jsonArray.optJSONObject(i)
									.optString("type"));
							colBin.setTypename(jsonArray.optJSONObject(i)
									.optString("typename"));
							colBinListForMore.add(colBin);
						}
						colBinList.addAll(colBinListForMore);

						// 重置选择状态
						for (int i = 0; i < colBinList.size(); i++) {
							// Resets every position, including rows from earlier pages, so checks
							// made before the load are cleared.
							Contacts.isSelected.put(i, false);
						}

						// 绑定适配器
						adapter = new CollectionAdapter(colBinList,
								MyCollectionTenderActivity.this);
						lv_collection.setAdapter(adapter);

					} else {
						Toast.makeText(getApplicationContext(), "没有更多数据",
								Toast.LENGTH_SHORT).show();
						// 没有更多数据，页码回退
						start -= 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body also rolls the page back; for example start 2 becomes 3 on
					// pull, the reply fails, start returns to 2 and the next pull asks for 3
					// again.
					start -= 1;
				}
			} else {
				// A failed page is asked for again on the next pull-up.
				start -= 1;
			}
		}
	}

	// 删除一个
	class DeletedOneCollection extends AsyncTask<String, Integer, String> {
		private String requestDataString = null;

		protected String doInBackground(String... arg0) {
			InputStream inStr = null;
			ByteArrayOutputStream bas = null;
			try {
				HttpClient client = HttpManager.getNewHttpClient();
				JSONObject jsonObject = new JSONObject();
				// Body holds memberId and companyid from LoginMessage.Dmember, ISHAVETOKEN, and
				// ids set to Contacts.forDeleteId, posted to DELETE_SOME.
				jsonObject.put("memberId", LoginMessage.Dmember.getMemberid());
				jsonObject.put("companyid", LoginMessage.Dmember.getCompanyid());
				jsonObject.put("isHaveToken", Contacts.ISHAVETOKEN);
				jsonObject.put("ids", Contacts.forDeleteId);
				StringEntity se = new StringEntity(jsonObject.toString(),
						"UTF-8");
				se.setContentType("text/json");

				HttpPost httppost = new HttpPost(Contacts.DELETE_SOME);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) client)
							.setCookieStore(Contacts.cookieStore);
				}
				httppost.setEntity(se);
				HttpResponse response = client.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity httpEntiy = response.getEntity();
					bas = new ByteArrayOutputStream();
					inStr = httpEntiy.getContent();

					byte[] by = new byte[1024];

					int len = 0;

					while ((len = inStr.read(by)) != -1) {
						bas.write(by, 0, len);
					}
					requestDataString = new String(bas.toByteArray(), "utf-8");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (bas != null) {
					try {
						bas.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inStr != null) {
					try {
						inStr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return requestDataString;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog3.dismiss();
			// A failed request only closes the overlay.
			if (result == null)
				return;
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(MyCollectionTenderActivity.this);
			} else {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					// Success here is the boolean "status" field; optBoolean gives false when it
					// is missing, which leads to the failure toast.
					boolean status = jsonObject.optBoolean("status");
					if (status == true) {
						int position = 0;
						// Matches forDeleteId against each row's announcement id; when more than
						// one row matches, the last match is removed.
						for (int i = 0; i < colBinList.size(); i++) {
							if (Contacts.forDeleteId.equals(colBinList.get(i)
									.getAnnouncementid())) {
								position = i;
							}
						}
						colBinList.remove(position);
						// After the local removal the adapter is given the list and redrawn, then
						// deletedForChange leaves edit mode.
						adapter.setData(colBinList);
						adapter.notifyDataSetChanged();
						deletedForChange();
					} else {
						Toast.makeText(getApplicationContext(), "删除数据失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 删除所有
	class DeletedAllCollection extends AsyncTask<String, Integer, String> {
		private String requestDataString = null;

		protected String doInBackground(String... arg0) {
			InputStream inStr = null;
			ByteArrayOutputStream bas = null;
			try {
				HttpClient client = HttpManager.getNewHttpClient();
				JSONObject jsonObject = new JSONObject();
				// Sends an empty ids string to DELCOLLECTIONPATCH, the endpoint the partial delete
				// uses with a list of ids.
				jsonObject.put("ids", "");
				StringEntity se = new StringEntity(jsonObject.toString(),
						"UTF-8");
				se.setContentType("text/json");

				HttpPost httppost = new HttpPost(Contacts.DELCOLLECTIONPATCH);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) client)
							.setCookieStore(Contacts.cookieStore);
				}
				httppost.setEntity(se);
				HttpResponse response = client.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity httpEntiy = response.getEntity();
					bas = new ByteArrayOutputStream();
					inStr = httpEntiy.getContent();

					byte[] by = new byte[1024];

					int len = 0;

					while ((len = inStr.read(by)) != -1) {
						bas.write(by, 0, len);
					}
					requestDataString = new String(bas.toByteArray(), "utf-8");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (bas != null) {
					try {
						bas.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inStr != null) {
					try {
						inStr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return requestDataString;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog1.dismiss();
			JSONObject jsonObject = null;
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(MyCollectionTenderActivity.this);
			} else if (result != null && result.contains("true")) {
				try {
					jsonObject = new JSONObject(result);
					boolean status = jsonObject.optBoolean("status");
					if (status == true) {
						// The local list is cleared to match rather than reloaded from the server.
						colBinList.clear();
						adapter.setData(colBinList);
						adapter.notifyDataSetChanged();
						deletedForChange();
					} else {
						Toast.makeText(getApplicationContext(), "删除数据失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 删除部分
	class DeletedSomeCollection extends AsyncTask<String, Integer, String> {
		private String requestDataString = null;

		protected String doInBackground(String... arg0) {
			InputStream inStr = null;
			ByteArrayOutputStream bas = null;
			try {
				HttpClient client = HttpManager.getNewHttpClient();
				JSONObject jsonObject = new JSONObject();
				// Example: "12,15," is sent as "12,15"; the trimmed value is written back to the
				// field.
				if (deleteInfo.endsWith(",")) {
					deleteInfo = deleteInfo.substring(0,
							deleteInfo.length() - 1);
				}
				jsonObject.put("ids", deleteInfo);
				StringEntity se = new StringEntity(jsonObject.toString(),
						"UTF-8");
				se.setContentType("text/json");

				HttpPost httppost = new HttpPost(Contacts.DELCOLLECTIONPATCH);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) client)
							.setCookieStore(Contacts.cookieStore);
				}
				httppost.setEntity(se);
				HttpResponse response = client.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					HttpEntity httpEntiy = response.getEntity();
					bas = new ByteArrayOutputStream();
					inStr = httpEntiy.getContent();

					byte[] by = new byte[1024];

					int len = 0;

					while ((len = inStr.read(by)) != -1) {
						bas.write(by, 0, len);
					}
					requestDataString = new String(bas.toByteArray(), "utf-8");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (bas != null) {
					try {
						bas.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inStr != null) {
					try {
						inStr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return requestDataString;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog2.dismiss();
			if (result == null)
				return;
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(MyCollectionTenderActivity.this);
			} else {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					boolean status = jsonObject.optBoolean("status");
					if (status == true) {
						// forDelete holds the same objects the row taps took from colBinList, and
						// removeAll drops them from it.
						colBinList.removeAll(forDelete);
						adapter.setData(colBinList);
						adapter.notifyDataSetChanged();
						deletedForChange();
					} else {
						Toast.makeText(getApplicationContext(), "删除数据失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each case is chosen by the view id of the clicked control.
		switch (v.getId()) {
		case R.id.offical_travel_skip_text:// 编辑/取消事件
			compileForData();
			break;
		case R.id.offical_travel_black:// 返回事件
			// The shared selection map is emptied before the screen finishes.
			Contacts.isSelected.clear();
			finish();
			break;
		case R.id.btn_collection_del:// 删除事件
			// isDelForAll is set by the select-all button and cleared by any row tap and on leaving
			// edit mode. It chooses between deleting everything and deleting the ids in deleteInfo.
			if (isDelForAll == true) {
				mDialog1 = new OverlayProgressFragment(this);
				mDialog1.show();
				DeletedAllCollection dac = new DeletedAllCollection();
				dac.execute();
			} else if (deleteInfo.equals("")) {
				// Empty ids would make the server drop every collection, as delete-all does.
				Toast.makeText(getApplicationContext(), "请选择",
						Toast.LENGTH_SHORT).show();
			} else {
				mDialog2 = new OverlayProgressFragment(this);
				mDialog2.show();
				DeletedSomeCollection dsc = new DeletedSomeCollection();
				dsc.execute();
			}
			break;
		case R.id.btn_collection_all:// 全选/取消选择事件
			// The toggle marks only positions now in colBinList and does not touch forDelete or
			// deleteInfo; red text shows that select-all is on.
			if (choseAll == true) {
				choseAll = false;
				isDelForAll = false;
				for (int i = 0; i < colBinList.size(); i++) {
					Contacts.isSelected.put(i, false);
				}
				btn_collection_all.setTextColor(Color.BLACK);
				adapter.notifyDataSetChanged();
			} else {
				isDelForAll = true;
				choseAll = true;
				for (int i = 0; i < colBinList.size(); i++) {
					Contacts.isSelected.put(i, true);
				}
				btn_collection_all.setTextColor(Color.RED);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * 编辑或取消事件
	 */
	private void compileForData() {
		// In edit mode this button cancels; outside it, it enters edit mode.
		if (complie == true) {
			// A non-empty colBinList also means an adapter exists, since rows are only added in
			// the same step that builds one.
			if (colBinList.size() != 0) {
				deletedForChange();
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), "没有数据",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (colBinList.size() != 0) {
				// Turning forlist off blocks both pull gestures while rows are being checked.
				forlist = false;
				complie = true;
				cancleOrcompile.setText("取消");
				ll_collection_edit.setVisibility(View.VISIBLE);
				// true is passed to the adapter's setadapterForManger, and the redraw that follows
				// shows the rows in that state.
				adapter.setadapterForManger(true);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), "没有数据",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 退出编辑状态并重置选择状态
	 */
	private void deletedForChange() {
		// Turns refresh and load-more back on, drops select-all and the collected ids, marks every
		// current position unchecked and hides the checkboxes and edit bar. It runs after each
		// successful delete as well as on cancel.
		forlist = true;
		complie = false;
		isDelForAll = false;
		choseAll = false;
		btn_collection_all.setTextColor(Color.BLACK);
		deleteInfo = "";
		// Emptying forDelete along with deleteInfo keeps the two selection records in step for the
		// next edit session.
		forDelete.clear();
		cancleOrcompile.setText("编辑");
		if (colBinList.size() > 0) {
			for (int i = 0; i < colBinList.size(); i++) {
				Contacts.isSelected.put(i, false);
			}
		}
		ll_collection_edit.setVisibility(View.GONE);
		// compileForData calls notifyDataSetChanged after this method, so the rows redraw in
		// normal mode.
		adapter.setadapterForManger(false);
	}
}
