/*
 * Shows the signed-in member's collected announcements in a pull-to-refresh list and lets the
 * member remove them on the server. Each network step is an AsyncTask that posts a JSON body with
 * member and company ids to a Contacts URL and reads the whole reply as UTF-8 text in
 * doInBackground. Its onPostExecute then updates colBinList and the adapter. Tapping the title-bar
 * text switches edit mode, which changes a row tap from opening details to ticking a checkbox.
 * Ticks live in the static Contacts.isSelected map, keyed by row position, and in forDelete and
 * deleteInfo. After a successful delete, deletedForChange leaves edit mode, and forlist blocks
 * refresh and paging while editing.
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
import com.quarobex.activity.DetailsMessageActivity;
import com.quarobex.adapter.CollectionAdapter;
import com.quarobex.bean.CollectionBin;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.view.OverlayProgressFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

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
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Made visible only when the first page request returns an empty data array.
	 */
	private ImageView if_no_data;
	private LinearLayout offical_travel_black, ll_collection_edit;
	private Button btn_collection_del, btn_collection_all;
	private PullableListView lv_collection;
	private TextView cancleOrcompile;
	private PullToRefreshLayout refresh_view_order;
	/**
	 * Page index sent as pageStart. A refresh resets it to 0, a load-more raises it, and a page
	 * that yields nothing lowers it again.
	 */
	private int start=0;
	
	/**
	 * Rows on screen. An index in this list is the key used in Contacts.isSelected, so removing
	 * rows means the flags must be rewritten by position.
	 */
	private ArrayList<CollectionBin> colBinList = new ArrayList<CollectionBin>();
	/**
	 * forDelete holds the ticked row objects, which are removed locally after the server confirms.
	 * deleteInfo holds their announcement ids joined by commas and sent as "ids". Ticking ids a
	 * then b gives "a,b,".
	 */
	private ArrayList<CollectionBin> forDelete = new ArrayList<CollectionBin>();
	private CollectionAdapter adapter;
	/**
	 * overlayProgressFragment covers the first load, mDialog covers load-more, mDialog1 covers
	 * delete-all, mDialog2 covers delete-some and mDialog3 covers delete-one. Each task's
	 * onPostExecute dismisses its own overlay.
	 */
	private OverlayProgressFragment overlayProgressFragment,mDialog, mDialog1, mDialog2, mDialog3;

	/**
	 * complie is true in edit mode. A false forlist makes pull gestures do nothing. isDelForAll
	 * sends the delete button to DELETE_ALL, and choseAll holds the select-all button's toggle
	 * state.
	 */
	private boolean complie = false, forlist = true, isDelForAll = false, choseAll;
	private String deleteInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Contacts.ISTENTCOLLECTORNOT = 0;
		setContentView(R.layout.activity_my_collection);
		initViewForCollect();

		overlayProgressFragment = new OverlayProgressFragment(this);
		// The overlay is shown before the first request, and RequestDataForList dismisses it on
		// every outcome.
		overlayProgressFragment.show();
		//请求数据
		RequestDataForList dataForList = new RequestDataForList();
		dataForList.execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs when returning from another screen. The static flag is cleared before the
		// request starts, so each time it is set, one delete of Contacts.forDeleteId is sent.
		if(Contacts.isDelete){
			Contacts.isDelete = false;
			mDialog3 = new OverlayProgressFragment(this);
			mDialog3.show();
			//通过接口去删除服务端数据
			DeletedOneCollection oneCollection = new DeletedOneCollection();
			oneCollection.execute();
		}
	}
	private void initViewForCollect() {
		//初始化view
		if_no_data=(ImageView) findViewById(R.id.if_no_data);
		offical_travel_black = (LinearLayout) findViewById(R.id.offical_travel_black);
		ll_collection_edit = (LinearLayout) findViewById(R.id.ll_collection_edit);
		btn_collection_del = (Button) findViewById(R.id.btn_collection_del);
		btn_collection_all = (Button) findViewById(R.id.btn_collection_all);
		lv_collection = (PullableListView) findViewById(R.id.lv_collection);
		refresh_view_order=(PullToRefreshLayout) findViewById(R.id.refresh_view_order);
		cancleOrcompile = (TextView) findViewById(R.id.offical_travel_skip_text);
		//加点击事件
		btn_collection_del.setOnClickListener(this);
		btn_collection_all.setOnClickListener(this);
		cancleOrcompile.setOnClickListener(this);
		offical_travel_black.setOnClickListener(this);
		//listview的加载和刷新事件（这个里面写了对加载和刷新方法的使用）
		refresh_view_order.setOnRefreshListener(new MyLinister());
		// In edit mode a tap ticks or unticks the row. Otherwise it opens DetailsMessageActivity
		// with that row's announcement id.
		lv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private boolean val;
			private int key;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (complie) {
					// Any single tap leaves select-all mode, so the delete button then sends the
					// collected id list instead of calling DELETE_ALL.
					isDelForAll = false;
					// The cast assumes the tapped row view's tag is a
					// CollectionAdapter.ViewHolder.
					CollectionAdapter.ViewHolder holder = (CollectionAdapter.ViewHolder) view.getTag();
					holder.collectionForCheckBox.toggle();
					Contacts.isSelected.put(position, holder.collectionForCheckBox.isChecked());
					// The loop visits every entry in the map, but only the entry whose key equals
					// the tapped position changes anything.
					Iterator<Integer> iter = Contacts.isSelected.keySet().iterator();
					while (iter.hasNext()) {
						key = iter.next();
						val = Contacts.isSelected.get(key);
						// The tapped row's id is added when it is checked after the toggle, and taken out
						// when it is unchecked.
						if(key==position&&val){
							forDelete.add(colBinList.get(position));
							deleteInfo = deleteInfo + colBinList.get(position).getAnnouncementid() + ",";
						}else if(key==position){
							forDelete.remove(colBinList.get(position));
							// Adding a leading comma gives each id a comma on both sides, so only
							// an exact id is matched, and substring(1) then drops that comma.
							// Removing a from "a,b," gives ",a,b,", then ",b,", then "b,". With
							// "ba,a," only the separate a is removed.
							deleteInfo = ("," + deleteInfo).replace("," + colBinList.get(position).getAnnouncementid() + ",", ",").substring(1);
						}
					}
					adapter.notifyDataSetChanged();
				}else{
					Intent intent=new Intent(MyCollectionActivity.this, DetailsMessageActivity.class);
					intent.putExtra("announcementId", colBinList.get(position).getAnnouncementid());
					startActivity(intent);
				}
			}
		});
	}
	//加点击事件方法
	@Override
	public void onClick(View v) {
		// Handles the back button, the edit/cancel text, the delete button and the select-all
		// button.
		switch (v.getId()) {
		case R.id.offical_travel_black:
			onBackPressed();
			// Clears the shared selection map so stale position flags do not carry over to the
			// next time the screen is opened.
			Contacts.isSelected.clear();
			finish();
			break;
		case R.id.offical_travel_skip_text:
			//点击编辑、取消的方法
			compileForData();
			break;
		case R.id.btn_collection_del:
			// isDelForAll is true only after select-all with no row tapped since.
			if (isDelForAll) {
				mDialog1 = new OverlayProgressFragment(this);
				mDialog1.show();
				DeletedAllCollection deletedAllCollection = new DeletedAllCollection();
				deletedAllCollection.execute();
			} else {
				mDialog2 =new OverlayProgressFragment(this);
				mDialog2.show();
				DeletedSomeCollection deleteSome = new DeletedSomeCollection();
				deleteSome.execute();
				// Manage mode stays on while the request runs. On success, deletedForChange turns
				// it off through onPostExecute.
				adapter.setadapterForManger(true);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_collection_all:
			// choseAll toggles between two branches, and each writes the same flag to every
			// position from 0 to size-1. Red text marks the all-selected state. Neither branch
			// touches forDelete or deleteInfo.
			if(choseAll){
				choseAll = false;
				//当取消全选的时候
				isDelForAll = false;
				for (int i = 0; i < colBinList.size(); i++) {
					Contacts.isSelected.put(i, false);
				}
				btn_collection_all.setTextColor(Color.BLACK);
				adapter.notifyDataSetChanged();
			}else{
				//当选择全部的时候
				isDelForAll = true;
				choseAll = true;
				for (int i = 0; i < colBinList.size(); i++) {
					Contacts.isSelected.put(i, true);
				}
				btn_collection_all.setTextColor(Color.RED);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	//点击编辑、取消的方法
	private void compileForData() {
		// 判断当前是否为编辑、取消
		if (complie) {
			if(colBinList.size()!=0){
				deletedForChange();
				adapter.notifyDataSetChanged();	
			}else{
				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
			}
		} else {
			if(colBinList.size()!=0){
				forlist = false;// 编辑时停止刷新和加载
				complie = true;
				cancleOrcompile.setText("取消");
				ll_collection_edit.setVisibility(View.VISIBLE);
				adapter.setadapterForManger(true);// 将标识区分的值传进接口使用
				adapter.notifyDataSetChanged();	
			}else{
				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
			}
		}
	}
	// 选择一部分数据方式收藏的操作
	class DeletedSomeCollection extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpResponse mResponse = null;
			ByteArrayOutputStream bais = null;
			InputStream isr = null;
			JSONObject jsonParam = new JSONObject();
			try {
				HttpClient mHttpClient = HttpManager.getNewHttpClient();
				jsonParam.put("memberId", LoginMessage.Dmember.getMemberid());
				jsonParam.put("companyid",LoginMessage.Dmember.getCompanyid());
				jsonParam.put("isHaveToken", Contacts.ISHAVETOKEN);
				// Drops the trailing separator, so "a,b," is sent as "a,b". The field itself is
				// rewritten here on the background thread.
				if (deleteInfo.endsWith(",")) {
					deleteInfo = deleteInfo.substring(0, deleteInfo.length() - 1);
				}
				jsonParam.put("ids", deleteInfo);
				StringEntity entity = new StringEntity(jsonParam.toString(),
						"UTF-8");
				entity.setContentType("text/json");

				HttpPost mRequest = new HttpPost(
						Contacts.DELETE_SOME);
				// The cast assumes HttpManager returns a DefaultHttpClient. Reusing the shared
				// Contacts.cookieStore sends the same cookies as the other requests.
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) mHttpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				mRequest.setEntity(entity);
				mResponse = mHttpClient.execute(mRequest);

				int code = mResponse.getStatusLine().getStatusCode();
				// A non-200 status or any exception falls through to return null, and
				// onPostExecute then does nothing beyond dismissing the overlay.
				if (code == HttpStatus.SC_OK) {
					HttpEntity mHttpEntity = mResponse.getEntity();
					bais = new ByteArrayOutputStream();
					isr = mHttpEntity.getContent();
					// Copies the body in 1024-byte chunks until read returns -1.
					byte[] mbyte = new byte[1024];
					int index = 0;
					while (true) {
						index = isr.read(mbyte);
						if (index == -1) {
							break;
						}
						bais.write(mbyte, 0, index);
					}
					return new String(bais.toByteArray(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Both streams are closed here whichever way the try block exits.
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The overlay is dismissed first, so it goes away on every path, including a null
			// result.
			mDialog2.dismiss();
			if (result != null) {
				// A reply that contains the HttpCookie marker text opens Contacts.showDialog
				// instead of being parsed.
				if(result.contains("HttpCookie失效")){
					Contacts.showDialog(MyCollectionActivity.this);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						// removeAll matches forDelete entries against the list using
						// CollectionBin.equals. A false status only shows a toast and keeps edit
						// mode and the ticks.
						if (jsonObject.optBoolean("status")) {
							colBinList.removeAll(forDelete);
							adapter.setData(colBinList);
							adapter.notifyDataSetChanged();
							deletedForChange();// 当数据为删除后的操作
						} else {
							Toast.makeText(getApplicationContext(), "请选择", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						}
					}
				}
			}
		}
	//选择全部数据分式收藏的操作
	class DeletedAllCollection extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpResponse mResponse = null;
			ByteArrayOutputStream bais = null;
			InputStream isr = null;
			JSONObject jsonParam = new JSONObject();
			try {
				HttpClient mHttpClient = HttpManager.getNewHttpClient();
				jsonParam.put("memberId", LoginMessage.Dmember.getMemberid());
				jsonParam.put("companyid",
						LoginMessage.Dmember.getCompanyid());
				jsonParam.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(jsonParam.toString(),
						"UTF-8");
				entity.setContentType("text/json");

				HttpPost mRequest = new HttpPost(
						Contacts.DELETE_ALL);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) mHttpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				mRequest.setEntity(entity);
				mResponse = mHttpClient.execute(mRequest);

				int code = mResponse.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					HttpEntity mHttpEntity = mResponse.getEntity();
					bais = new ByteArrayOutputStream();
					isr = mHttpEntity.getContent();
					byte[] mbyte = new byte[1024];
					int index = 0;
					while (true) {
						index = isr.read(mbyte);
						if (index == -1) {
							break;
						}
						bais.write(mbyte, 0, index);
					}
						return new String(bais.toByteArray(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mDialog1.dismiss();
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(MyCollectionActivity.this);
			}else if(result != null && result.contains("true")){
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("status")) {
						colBinList.clear();
						adapter.setData(colBinList);
						adapter.notifyDataSetChanged();
						deletedForChange();// 当数据为删除后的操作
					} else {
						Toast.makeText(getApplicationContext(), "数据删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	// 跳转到详情之后返回刷新当前的方法
	class DeletedOneCollection extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpResponse mResponse = null;
			ByteArrayOutputStream bais = null;
			InputStream isr = null;
			JSONObject jsonParam = new JSONObject();
			try {
				HttpClient mHttpClient = HttpManager.getNewHttpClient();
				jsonParam.put("memberId", LoginMessage.Dmember.getMemberid());
				jsonParam.put("companyid",LoginMessage.Dmember.getCompanyid());
				jsonParam.put("isHaveToken", Contacts.ISHAVETOKEN);
				jsonParam.put("ids", Contacts.forDeleteId);
				StringEntity entity = new StringEntity(jsonParam.toString(),
						"UTF-8");
				entity.setContentType("text/json");

				HttpPost mRequest = new HttpPost(
						Contacts.DELETE_SOME);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) mHttpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				mRequest.setEntity(entity);
				mResponse = mHttpClient.execute(mRequest);

				int code = mResponse.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					HttpEntity mHttpEntity = mResponse.getEntity();
					bais = new ByteArrayOutputStream();
					isr = mHttpEntity.getContent();
					byte[] mbyte = new byte[1024];
					int index = 0;
					while (true) {
						index = isr.read(mbyte);
						if (index == -1) {
							break;
						}
						bais.write(mbyte, 0, index);
					}
					return new String(bais.toByteArray(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			mDialog3.dismiss();
			if(result != null){
				if(result != null && result.contains("HttpCookie失效")){
					Contacts.showDialog(MyCollectionActivity.this);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optBoolean("status")) {
							int position=0;
							// position starts at 0, and the loop keeps the last index whose
							// announcement id equals Contacts.forDeleteId.
							for(int i=0;i<colBinList.size();i++){
								if(Contacts.forDeleteId.equals(colBinList.get(i).getAnnouncementid())){
									position=i;
								}
							}
							colBinList.remove(position);
							adapter.setData(colBinList);
							adapter.notifyDataSetChanged();
							deletedForChange();// 当数据为删除后的操作
						} else {
							Toast.makeText(getApplicationContext(), "删除数据失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	//删除后退出编辑状态并重置选中状态
	private void deletedForChange(){
		forlist = true;
		complie = false;
		isDelForAll = false;
		choseAll = false;
		btn_collection_all.setTextColor(Color.BLACK);
		deleteInfo = "";
		forDelete.clear();
		cancleOrcompile.setText("编辑");
		if(colBinList.size()>0){
			for (int i = 0; i < colBinList.size(); i++) {
				Contacts.isSelected.put(i, false);
			}
		}
		ll_collection_edit.setVisibility(View.GONE);
		adapter.setadapterForManger(false);
	}
	//上拉加载、下拉刷新的方法
	class MyLinister implements PullToRefreshLayout.OnRefreshListener{

		@SuppressLint("HandlerLeak")
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			if(forlist){
				// The Handler is created on the UI thread, so handleMessage runs there after the
				// delay and may touch views and start AsyncTasks.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						//加载最新数据
						colBinList.clear();
						lv_collection.setAdapter(adapter);
						start=0;
						RequestDataForList dataForList = new RequestDataForList();
						dataForList.execute();
						refresh_view_order.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
		}

		@SuppressLint("HandlerLeak")
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			if(forlist){
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The counter is raised before the request. An empty or failed page lowers
						// it again.
						start++;
						// 加载更多数据
						mDialog = new OverlayProgressFragment(MyCollectionActivity.this);
						mDialog.show();
						//上拉加载方法
						RequestDataForLondMore dataForLondMore=new RequestDataForLondMore();
						dataForLondMore.execute();
						//加载完成
						refresh_view_order.loadmoreFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 3000);
			}
		}

	}

	//请求最新的数据异步请求
	class RequestDataForList extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			HttpResponse mResponse = null;
			ByteArrayOutputStream bais = null;
			InputStream isr = null;
			JSONObject jsonParam = new JSONObject();
			try {
				HttpClient mHttpClient = HttpManager.getNewHttpClient();
				jsonParam.put("memberid", LoginMessage.Dmember.getMemberid());
				jsonParam.put("companyid",LoginMessage.Dmember.getCompanyid());
				jsonParam.put("pageStart", start);
				jsonParam.put("pageLimit", 10);
				JSONObject json = new JSONObject();
				// The inner object is stored as a string, so the server receives nested JSON as
				// text under dSubscribemsgMember, next to isHaveToken.
				json.put("dSubscribemsgMember", jsonParam.toString());
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(json.toString(),
						"UTF-8");
				entity.setContentType("text/json");

				HttpPost mRequest = new HttpPost(Contacts.URL_FOR_COLLECT);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) mHttpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				mRequest.setEntity(entity);
				mResponse = mHttpClient.execute(mRequest);

				int code = mResponse.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					HttpEntity mHttpEntity = mResponse.getEntity();
					bais = new ByteArrayOutputStream();
					isr = mHttpEntity.getContent();
					byte[] mbyte = new byte[1024];
					int index = 0;
					while (true) {
						index = isr.read(mbyte);
						if (index == -1) {
							break;
						}
						bais.write(mbyte, 0, index);
					}
					return new String(bais.toByteArray(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			overlayProgressFragment.dismiss();
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(MyCollectionActivity.this);
			}else if(result != null && result.contains("true")){
				try {
					JSONArray jsonarray = new JSONObject(result).getJSONArray("data");
					// A non-empty page is appended, every flag is reset and a new adapter is
					// attached. An empty page shows a toast and the placeholder image, and the
					// existing rows stay as they are.
					if(jsonarray.length()>0){
						for(int i = 0; i < jsonarray.length(); i++){
							CollectionBin collectionBin = new CollectionBin();
							collectionBin.setAnnouncementid(jsonarray.getJSONObject(i).getString("announcementid"));
							collectionBin.setCreateDate(jsonarray.getJSONObject(i).getString("createDate"));
							collectionBin.setTitle(jsonarray.getJSONObject(i).getString("title"));
							colBinList.add(collectionBin);
						}
						//将数据初始化为false
						for(int i=0;i<colBinList.size();i++){
							Contacts.isSelected.put(i, false);
						}
						if_no_data.setVisibility(View.GONE);
						// The adapter field is replaced, so later setadapterForManger and setData
						// calls go to this new instance.
						adapter = new CollectionAdapter(colBinList, MyCollectionActivity.this);
						lv_collection.setAdapter(adapter);
					}else{
						Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
						if_no_data.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 请求更多的数据异步请求
	class RequestDataForLondMore extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpResponse mResponse = null;
			ByteArrayOutputStream bais = null;
			InputStream isr = null;
			JSONObject jsonParam = new JSONObject();
			try {
				HttpClient mHttpClient = HttpManager.getNewHttpClient();
				jsonParam.put("memberid", LoginMessage.Dmember.getMemberid());
				jsonParam.put("companyid",LoginMessage.Dmember.getCompanyid());
				jsonParam.put("pageStart", start);
				jsonParam.put("pageLimit", 10);
				JSONObject json = new JSONObject();
				json.put("dSubscribemsgMember", jsonParam.toString());
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(json.toString(),
						"UTF-8");
				entity.setContentType("text/json");

				HttpPost mRequest = new HttpPost(
						Contacts.URL_FOR_COLLECT);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) mHttpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				mRequest.setEntity(entity);
				mResponse = mHttpClient.execute(mRequest);

				int code = mResponse.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					HttpEntity mHttpEntity = mResponse.getEntity();
					bais = new ByteArrayOutputStream();
					isr = mHttpEntity.getContent();
					byte[] mbyte = new byte[1024];
					int index = 0;
					while (true) {
						index = isr.read(mbyte);
						if (index == -1) {
							break;
						}
						bais.write(mbyte, 0, index);
					}
					return new String(bais.toByteArray(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			mDialog.dismiss();
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(MyCollectionActivity.this);
			}else if(result != null && result.contains("true")){
				try {
					JSONObject jsonObject = new JSONObject(result);
					ArrayList<CollectionBin> colBinListForMore = new ArrayList<CollectionBin>();
					JSONArray jsonarray = jsonObject.getJSONArray("data");
					if(jsonarray.length()>0){
						for(int i = 0; i < jsonarray.length(); i++){
							CollectionBin collectionBin = new CollectionBin();
							collectionBin.setAnnouncementid(jsonarray.getJSONObject(i).getString("announcementid"));
							collectionBin.setCreateDate(jsonarray.getJSONObject(i).getString("createDate"));
							collectionBin.setTitle(jsonarray.getJSONObject(i).getString("title"));
							colBinListForMore.add(collectionBin);
						}
						// After appending, every position is reset to false. That is consistent
						// because load-more cannot run in edit mode while forlist is false.
						colBinList.addAll(colBinListForMore);
						//将数据初始化为false
						for(int i=0;i<colBinList.size();i++){
							Contacts.isSelected.put(i, false);
						}
						adapter = new CollectionAdapter(colBinList, MyCollectionActivity.this);
						lv_collection.setAdapter(adapter);
					}else{
						Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
						// An empty page lowers start again. If start was raised to 2 and page 2 is
						// empty, it drops back to 1, and the next pull-up asks for page 2 again.
						start--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					start--;
				}
			}else{
				// A failed page is asked for again on the next pull-up.
				start--;
			}
		}
	}
}
