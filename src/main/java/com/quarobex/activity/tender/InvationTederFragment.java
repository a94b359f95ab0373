/*
 * Shows a paged list of tender messages of one message type for the logged-in member, fetched from
 * the server as JSON. The type is set through the static setter, sent in each request and used to
 * pick how rows are drawn. Creating the view loads the first page. Each pull-up asks for the next
 * page index through its own task, which appends to the one list the adapter reads and steps the
 * index back when the page can't be used. After a response parses without error, a second request
 * is posted for the same member and type with an operate code, and nothing waits on its answer.
 */
package com.quarobex.activity.tender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class InvationTederFragment extends Fragment {

	private TextView tv_msg_null;
	private ImageView iv_msg_null;
	private InvationAdapter adapter;
	private View view;
	/**
	 * True once a pull-up has happened; initDate resets it to false.
	 */
	private boolean ismore = false;
	private PullToRefreshLayout ptrl;
	/**
	 * Page index sent as "start": 0 for the first page, raised by one per pull-up and lowered by
	 * one by pageFailed, e.g. 0, then a pull-up makes it 1, then a failure brings it back to 0.
	 */
	private int start = 0;
	private ListView lv_invation_tender;
	/* 请求数据大小 */
	private String limit = "10";
	/**
	 * Static, so it is shared by every instance and must be set through getDataS before a view is
	 * made; the request body and getView both read it.
	 */
	private static String messageType;
	/**
	 * The one row list. The adapter holds this same object, so appending to it and notifying the
	 * adapter shows the new rows.
	 */
	private List<InvationTender> mlist = new ArrayList<InvationTender>();
	/**
	 * Starts the first-page load before initView builds the list. This works because the task's
	 * onPostExecute runs on the main thread only after this method has returned, and by then
	 * adapter, ptrl and the list view exist.
	 */
	@SuppressLint("InflateParams") @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_invation_tender, null);
		iv_msg_null = (ImageView) view.findViewById(R.id.iv_msg_null);
		tv_msg_null = (TextView) view.findViewById(R.id.tv_msg_null);
		initDate();
		initView();
		return view;
	}
	
	//设置消息类型
	public static void getDataS(String message){
		// Sets the type for all later requests and row drawing, including drawing in views already
		// shown.
		messageType = message;
	}
	
	public void initDate(){
		// The first page is loaded with no pull layout; only onLoadMore passes one, for
		// onPostExecute to end. A view made again starts from the first page.
		start = 0;
		ismore = false;
		mlist.clear();
		InvataionTask task = new InvataionTask(null);
		task.execute();
	}
	
	/**
	 * 加载视图
	 */
	public void initView() {
		// 获取可下拉刷新的listview
		lv_invation_tender = (NoHeadPullableListView) view
				.findViewById(R.id.lv_invation_tender);
		ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view_order));
		ptrl.setOnRefreshListener(new MyListener());
		// Built over mlist itself rather than a copy; the adapter's cast needs that list to be an
		// ArrayList.
		adapter = new InvationAdapter(getActivity(),mlist);
		lv_invation_tender.setAdapter(adapter);
	}

	/**
	 * 上拉加载更多监听
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			iv_msg_null.setVisibility(View.GONE);
			tv_msg_null.setVisibility(View.GONE);
			// Raised before the task starts. The background thread reads the field when it builds
			// the body, so the request asks for the new page.
			start = start+1;
			ismore = true;
			// Passing the layout marks this task as a load-more, which selects the append path in
			// onPostExecute and lets it end the pull-up.
			InvataionTask task = new InvataionTask(pullToRefreshLayout);
			task.execute();
//			取消数据填充为空的页面
			iv_msg_null.setVisibility(View.GONE);
			tv_msg_null.setVisibility(View.GONE);
		}
	}

	/**
	 * 联网获取数据
	 */
	class InvataionTask extends AsyncTask<String, Integer, String> {
		PullToRefreshLayout pullToRefreshLayout;
		public InvataionTask(PullToRefreshLayout pullToRefreshLayout) {
			this.pullToRefreshLayout = pullToRefreshLayout;
		}

		/**
		 * A page not got is asked for again by the next pull-up (after a failed first load, the first
		 * page), and a pull-up waiting for it ends.
		 */
		private void pageFailed() {
			// E.g. start 2 after a failed pull-up becomes 1, so the next pull-up asks for page 2
			// again.
			start--;
			if (pullToRefreshLayout != null) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			ByteArrayOutputStream outStream = null;
			String responseData = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();

				JSONObject param = new JSONObject();
				// LoginMessage.Dmember must be set before the task runs, since its getters are
				// called here on the background thread.
				param.put("memberId", LoginMessage.Dmember.getMemberid() );
				param.put("companyId", LoginMessage.Dmember.getCompanyid() );
				param.put("companyKind", LoginMessage.Dmember.getCompanyKind() );
				param.put("messageType", messageType);
				param.put("start", start);
				param.put("limit", limit);
				param.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity se = new StringEntity(param.toString(), "UTF-8");
				// 设置json文档形式
				se.setContentType("text/json");
				HttpPost httpPost = new HttpPost(Contacts.TENDER_LIST_URL);
				// When a shared cookie store exists, it is reused for this request's client.
				if (Contacts.cookieStore != null) {
					// 先获取,在设置
					((DefaultHttpClient) httpClient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// A non-200 status or any exception leaves responseData null, and onPostExecute
				// then only steps start back and ends a pull-up.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					outStream = new ByteArrayOutputStream();
					inputStream = entity.getContent();
					// The body is copied in 1024-byte chunks until read returns -1 and then
					// decoded as UTF-8 as a whole, so a multi-byte character split across two
					// chunks still decodes intact.
					byte[] data = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(data)) != -1) {
						outStream.write(data, 0, len);
					}
					responseData = new String(outStream.toByteArray(), "utf-8");

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the streams whether the read finished or threw.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outStream != null) {
						outStream.close();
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
			if (result != null) {
				// A session-expired marker anywhere in the body shows the shared dialog. In that
				// case start and the pull layout are left as they are.
				if (result.contains("HttpCookie失效")) {
					Contacts.showDialog(getActivity());
				} else {
					// 判断是否为空对象
					if (result != null && !result.equals("{}")) {
						try {
							//处理数据
							JSONObject jsonObj = new JSONObject(result);
							List<InvationTender> singlelist = new  ArrayList<InvationTender>();
							// optString turns a boolean true into "true" as well, so either form
							// of status passes; a missing status gives "" and takes the else
							// branch.
							if (jsonObj.optString("status").equals("true")) {
								JSONArray  jsonArray = jsonObj
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject temp = (JSONObject) jsonArray.get(i);
									InvationTender bean = new InvationTender();
									// The opt getters give "" and false for missing fields, so a
									// row without isRead is drawn as unread.
									bean.mailContent = temp.optString("mailContent");
									bean.sendTime = temp.optString("sendTime");
									bean.isRead = temp.optBoolean("isRead");
									bean.businessDesc = temp.optString("businessDesc");
									singlelist.add(bean);
								}
									// 上拉加载: only a load-more's own task, which holds its layout
									if (pullToRefreshLayout != null) {
										// E.g. a pull-up returning 3 items grows mlist from 10 to
										// 13 and refreshes the list in place; 0 items leaves mlist
										// unchanged and shows the no-more toast.
										if (singlelist.size() > 0) {
											mlist.addAll(singlelist);
											adapter.notifyDataSetChanged();
										} else {

											Toast.makeText(
													getActivity()
															.getApplicationContext(),
													"没有更多数据了", Toast.LENGTH_SHORT)
													.show();
										}
										pullToRefreshLayout.loadmoreFinish(0);
									} else {
										//数据为空、有数据的情况处理
										if(singlelist.size() == 0){
											// Hiding the refresh layout on an empty first page
											// also takes away the pull-up gesture.
											ptrl.setVisibility(View.GONE);
										}else{
											mlist.addAll(singlelist);
											// Sets a fresh adapter over the same mlist instead of
											// notifying the old one.
											adapter = new InvationAdapter(getActivity(),mlist);
											lv_invation_tender.setAdapter(adapter);
										}
									}
									//设置页面为空数据填充的缺省页
									if(singlelist.size() == 0){
										if (ismore) {
											iv_msg_null.setVisibility(View.GONE);
											tv_msg_null.setVisibility(View.GONE);
										} else {
											iv_msg_null.setVisibility(View.GONE);
											tv_msg_null.setVisibility(View.GONE);
										}
									}
							}else {//没有数据
								// A status other than true shows the empty-state views and undoes
								// the page step.
								iv_msg_null.setVisibility(View.VISIBLE);
								tv_msg_null.setVisibility(View.VISIBLE);
								pageFailed();
							}
							//设置页面为空数据填充的缺省页
							if (mlist.size() == 0) {
								iv_msg_null.setVisibility(View.VISIBLE);
								tv_msg_null.setVisibility(View.VISIBLE);
							}
							// Started after every response that parsed without throwing, whether
							// status was true or not; an exception before this line skips it.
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
				} else {
					pageFailed();
				}
			}
		}
	/**
	 * 列表加载后向后台发送该类型消息的批量操作请求（operateCode=1）
	 */
	class OrperateAllTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			ByteArrayOutputStream outStream = null;
			String responseData = null;
			try {
				// Builds the same request shape as the list task but sends only member, type,
				// operate code and token flag, and posts to the operate-all address.
				HttpClient httpClient = HttpManager.getNewHttpClient();
				JSONObject param = new JSONObject();
				param.put("memberId", LoginMessage.Dmember.getMemberid() );
				param.put("messageType", messageType);
				param.put("operateCode", "1");
				param.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity se = new StringEntity(param.toString(), "UTF-8");
				// 设置json文档形式
				se.setContentType("text/json");
				HttpPost httpPost = new HttpPost(Contacts.TENDER_OPERATE_ALL_URL);
				if (Contacts.cookieStore != null) {
					// 先获取,在设置
					((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					outStream = new ByteArrayOutputStream();
					inputStream = entity.getContent();
					byte[] data = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(data)) != -1) {
						outStream.write(data, 0, len);
					}
					responseData = new String(outStream.toByteArray(), "utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return responseData;
		}
	}
	
	/**
	 * Rows are read straight from the fragment's mlist by position; getItem and getItemId return
	 * fixed values.
	 */
	class InvationAdapter extends BaseAdapter{
		Context context;
		ArrayList<InvationTender> typeList;
		public InvationAdapter(Context context,
		  List<InvationTender> list) {
			// The cast holds because the only list passed in is mlist, which is an ArrayList.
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
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the child lookups run once per
			// inflated row.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.tender_item, null);
				holder.tv_time_tender = (TextView) convertView.findViewById(R.id.tv_time_tender);
				holder.tv_content_tender = (TextView) convertView.findViewById(R.id.tv_content_tender);
				holder.tv_businessDesc_tender = (TextView) convertView.findViewById(R.id.tv_businessDesc_tender);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder) convertView.getTag();
			}
			//根据不同的类型--处理页面展示
			if(messageType.equals("41")){
				holder.tv_businessDesc_tender.setVisibility(View.VISIBLE);
				holder.tv_businessDesc_tender.setText(typeList.get(position).businessDesc);
			}else if(messageType.equals("42")){
				holder.tv_businessDesc_tender.setVisibility(View.VISIBLE);
				holder.tv_businessDesc_tender.setText(typeList.get(position).businessDesc);
			}
			//已读未读的情况
			if(typeList.get(position).isRead){
				holder.tv_content_tender.setTextColor(getResources().getColor(R.color.text_gray));
				holder.tv_businessDesc_tender.setBackgroundResource(R.drawable.shape_business_true);
			}else{
				holder.tv_content_tender.setTextColor(getResources().getColor(R.color.black_text));
				holder.tv_businessDesc_tender.setBackgroundResource(R.drawable.shape_business_flase);
			}
			// Runs after the read check, so the first row is always drawn in the unread style
			// whatever isRead says.
			if(position == 0){
				holder.tv_content_tender.setTextColor(getResources().getColor(R.color.black_text));
				holder.tv_businessDesc_tender.setBackgroundResource(R.drawable.shape_business_flase);
			}
			holder.tv_content_tender.setText(typeList.get(position).mailContent);
			holder.tv_time_tender.setText(typeList.get(position).sendTime);
			return convertView;
		}
	}	
	//标签类
	private class ViewHolder {
		/**
		 * Caches the row's three text views between getView calls.
		 */
		TextView tv_time_tender,tv_content_tender;
		TextView tv_businessDesc_tender;
	}
}
