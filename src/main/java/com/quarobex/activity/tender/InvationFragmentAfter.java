/*
 * Shows a paged list of messages of one type, fetched as JSON from a server, in a list that loads
 * more on pull-up. Each page task posts the member, company, message type, page index and page
 * size, then parses the data array into mlist, which every adapter here shares by reference. Every
 * reply that parses also starts a second task that posts an operation for the whole message type.
 * The static message type must be set through getDataS before the fragment loads, because both the
 * request and each row's drawing read it.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class InvationFragmentAfter extends Fragment {
	private View view;
	/**
	 * Static, so the last value given to getDataS applies to every instance of this fragment.
	 */
	private static String messageType;
	/**
	 * The one list behind the adapter: each adapter built here wraps this same object, so adding
	 * to it and notifying is enough to show new rows.
	 */
	private List<InvationTender> mlist = new ArrayList<InvationTender>();
	private ListView lv_invation_tender;
	private ImageView iv_msg_null;
	private TextView tv_msg_null;
	private InvationAdapter adapter;
	private PullToRefreshLayout ptrl;
	/**
	 * Set by a pull-up and cleared only by initDate.
	 */
	private boolean ismore = false;
	/**
	 * Page counter sent as start. Each pull-up adds one, not the page size, so the third page goes
	 * out as 2 rather than 20.
	 */
	private int start = 0;
	/**
	 * Page size, sent as a string.
	 */
	private String limit = "10";
	
	@SuppressLint("InflateParams")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_invation_tender, null);
		iv_msg_null = (ImageView) view.findViewById(R.id.iv_msg_null);
		tv_msg_null = (TextView) view.findViewById(R.id.tv_msg_null);
		// The task's onPostExecute reads fields that initView sets. It is posted to the main
		// thread, so it runs only after this method returns and those fields exist.
		initDate();
		initView();
		return view;
	}
	
	public static void getDataS(String meaasgeType) {
		messageType = meaasgeType;
	}
	
	public  void initDate(){
		// Passes a null layout for the first load; only onLoadMore, which sets ismore, passes a
		// real layout for onPostExecute to end. A view made again starts from the first page.
		start = 0;
		ismore = false;
		mlist.clear();
		InvataionTask task = new InvataionTask(null);
		task.execute();
	}
	
	public void initView(){
		// The cast needs the layout's view to be a NoHeadPullableListView, though the field keeps
		// only the ListView type.
		lv_invation_tender = (NoHeadPullableListView) view.findViewById(R.id.lv_invation_tender);
		ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view_order));
		ptrl.setOnRefreshListener(new MyListener());
		// Built over the still-empty mlist; a non-empty first page later sets a new adapter over
		// the same list.
		adapter = new InvationAdapter(getActivity(), mlist);
		lv_invation_tender.setAdapter(adapter);
		
	}
	
	class InvataionTask extends AsyncTask<String, Integer, String> {
		
		/**
		 * Null for the first-page task; a pull-up's task holds the layout it must end.
		 */
		PullToRefreshLayout pullToRefreshLayout;
		
		public InvataionTask(PullToRefreshLayout pullToRefreshLayout) {
			super();
			this.pullToRefreshLayout = pullToRefreshLayout;
		}

		/**
		 * A page not got is asked for again by the next pull-up (after a failed first load, the first
		 * page), and a pull-up waiting for it ends.
		 */
		private void pageFailed() {
			// Example: with pages 0 and 1 shown, a pull-up sets start to 2. If that page fails,
			// this puts it back to 1, and the next pull-up asks for page 2 again.
			start--;
			if (pullToRefreshLayout != null) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}
		
		@Override
		protected String doInBackground(String... arg0) {

	        String responseBody = null;
	        InputStream inputStream = null;
	        ByteArrayOutputStream outputStream = null;
	        try {
                HttpClient httpClient = HttpManager.getNewHttpClient();
                JSONObject json = new JSONObject();
				// If Dmember is null, the exception is caught below and the page counts as failed.
				json.put("memberId",LoginMessage.Dmember.getMemberid());
				json.put("companyId",LoginMessage.Dmember.getCompanyid());
				json.put("companyKind",LoginMessage.Dmember.getCompanyKind());
                json.put("messageType", messageType);
                json.put("start",start);
                json.put("limit", limit);
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
                StringEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
                // The body is the JSON text encoded as UTF-8, sent with the content type
                // text/json.
                entity.setContentType("text/json");
                HttpPost post = new HttpPost(Contacts.TENDER_LIST_URL);

                // Reuses the shared session cookies when present. The cast needs HttpManager to
                // return a DefaultHttpClient; otherwise the catch below makes the result null.
                if(Contacts.cookieStore != null)
                	 ((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
                
                post.setEntity(entity);
                HttpResponse response = httpClient.execute(post);
                int status = response.getStatusLine().getStatusCode();

                // On any status other than 200, or on an exception, the result is null and
                // onPostExecute only steps start back and ends a pull-up.
                if (status == HttpStatus.SC_OK) 
	            {
                	HttpEntity responseEntity = response.getEntity();
                	outputStream = new ByteArrayOutputStream();
                	inputStream = responseEntity.getContent();
                	byte[] buffer = new byte[1024];
                	int len = 0;
                	// Copies the whole body in 1 KB chunks, then decodes it once as UTF-8, so a
                	// multi-byte character split across chunks still decodes whole.
                	while ((len = inputStream.read(buffer)) != -1) 
                    {
                		outputStream.write(buffer, 0, len);
            		}
                	byte[] bytes = outputStream.toByteArray();
                	responseBody = new String(bytes, HTTP.UTF_8);
                }
                
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            finally
            {
	            // Closes both streams even after an error; a failed close is only logged and does
	            // not change the result.
	            try
	            {
		        	if (inputStream != null)
		        	{
		                inputStream.close();
		            }
		        	
		        	if (outputStream != null)
		        	{
		        		outputStream.close();
		            }
	            }
	            catch (IOException e)
	            {
					e.printStackTrace();
				}
            }
	        
	        return responseBody;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A reply carrying this marker text hands over to Contacts.showDialog and returns
			// before parsing, leaving start, the list and any pull-up layout as they are.
			if(result != null && result.contains("HttpCookie失效"))
			{
				Contacts.showDialog(getActivity());
				return;
			}
			
			// An empty JSON object counts as a failed page.
			if(null != result && !result.equals("{}"))
			{
				try {
					JSONObject jsonObj = new JSONObject(result);
					List<InvationTender> singlelist = new ArrayList<InvationTender>();
					// optString turns a JSON boolean true into "true" as well, so either form
					// passes. A missing status gives an empty string and takes the failure branch.
					String status = jsonObj.optString("status");
					if(status.equals("true")){
						
						// getJSONArray throws if data is missing or is not an array, which lands
						// in the catch and fails the page. The opt calls fill missing item fields
						// with empty text or false.
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						for(int i = 0;i<jsonArray.length();i++){
							JSONObject temp = (JSONObject)jsonArray.get(i);
							InvationTender tender = new InvationTender();
							tender.mailContent = temp.optString("mailContent");
							tender.sendTime = temp.optString("sendTime");
							tender.isRead = temp.optBoolean("isRead");
							tender.businessDesc = temp.optString("businessDesc");
							singlelist.add(tender);
						}
						// Only a load-more's own task, which holds its layout, appends its page; a
						// first page that comes after a pull-up began is still the first page.
						if(pullToRefreshLayout != null){
							if(singlelist.size()>0){
								mlist.addAll(singlelist);
								adapter.notifyDataSetChanged();
							}else{
								Toast.makeText(getActivity().getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
							}
							
							pullToRefreshLayout.loadmoreFinish(0);
						}else{
							// An empty first page hides the whole pull layout, so no pull-up can
							// follow it. A non-empty one sets a fresh adapter over mlist.
							if(singlelist.size() == 0){
								ptrl.setVisibility(View.GONE);
							}else{
								mlist.addAll(singlelist);
								adapter = new InvationAdapter(getActivity(), mlist);
								lv_invation_tender.setAdapter(adapter);
							}
						}
						//暂无消息的图标的显示与隐藏
						if(singlelist.size() == 0){
							if(ismore){
								iv_msg_null.setVisibility(View.GONE);
								tv_msg_null.setVisibility(View.GONE);
							}else{
								iv_msg_null.setVisibility(View.GONE);
								tv_msg_null.setVisibility(View.GONE);
							}
						}
					}else{
						// A reply whose status is not true shows the empty-message views and fails
						// the page, yet still reaches the operate-all task below.
						iv_msg_null.setVisibility(View.VISIBLE);
						tv_msg_null.setVisibility(View.VISIBLE);
						pageFailed();
					}
					// Example: a first page with zero items leaves mlist empty, so the icon and
					// text end up visible while the pull layout is gone.
					if(mlist.size() == 0){
						iv_msg_null.setVisibility(View.VISIBLE);
						tv_msg_null.setVisibility(View.VISIBLE);
					}
					
					//对当前类型的全部消息提交操作
					OrperateAllTask otask = new OrperateAllTask();
					// Runs after every reply that parses as JSON, whether or not its status was
					// true.
					otask.execute();
				} catch (Exception e) {
					e.printStackTrace();
					pageFailed();
				}
			}else{
				pageFailed();
			}
		}
	}
	
	class InvationAdapter extends BaseAdapter{
		ArrayList<InvationTender> typeList;
		Context context;
        public InvationAdapter(Context context , List<InvationTender> list){
        	// The cast needs an ArrayList. It keeps the caller's list itself, so this adapter sees
        	// every later change to mlist.
        	typeList = (ArrayList<InvationTender>) list;
        	this.context = context;
        }
		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from typeList directly, so getItem and getItemId carry no data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and caches the three text views only for a new row; a recycled row gets its
			// holder back from the tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.tender_item, null);
				viewHolder.tv_time_tender = (TextView) convertView.findViewById(R.id.tv_time_tender);
				viewHolder.tv_content_tender = (TextView) convertView.findViewById(R.id.tv_content_tender);
				viewHolder.tv_businessDesc_tender = (TextView) convertView.findViewById(R.id.tv_businessDesc_tender);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Types 41 and 42 show and fill the business description. For other types its
			// visibility stays as the layout sets it, and its text is not set.
			if(messageType.equals("41")){
				viewHolder.tv_businessDesc_tender.setVisibility(View.VISIBLE);
				viewHolder.tv_businessDesc_tender.setText(typeList.get(position).businessDesc);
			}else if(messageType.equals("42")){
				viewHolder.tv_businessDesc_tender.setVisibility(View.VISIBLE);
				viewHolder.tv_businessDesc_tender.setText(typeList.get(position).businessDesc);
			}
			// Read rows get gray text and the business background named true; unread rows get
			// black text and the other background.
			if(typeList.get(position).isRead){
				viewHolder.tv_content_tender.setTextColor(getResources().getColor(R.color.text_gray));
				viewHolder.tv_businessDesc_tender.setBackgroundResource(R.drawable.shape_business_true);
			}else{
				viewHolder.tv_content_tender.setTextColor(getResources().getColor(R.color.black_text));
				viewHolder.tv_businessDesc_tender.setBackgroundResource(R.drawable.shape_business_flase);
			}
			// The first row is always drawn in the unread style, whatever its isRead value.
			if(position == 0){
				viewHolder.tv_content_tender.setTextColor(getResources().getColor(R.color.black_text));
				viewHolder.tv_businessDesc_tender.setBackgroundResource(R.drawable.shape_business_flase);
			}
			viewHolder.tv_content_tender.setText(typeList.get(position).mailContent);
			viewHolder.tv_time_tender.setText(typeList.get(position).sendTime);
			return convertView;
		}
	}
	private class ViewHolder{
		TextView tv_time_tender,tv_content_tender,tv_businessDesc_tender;
	}
	
	class MyListener implements PullToRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Hides the empty-message views while the next page loads; onPostExecute shows them
			// again if the list is still empty.
			iv_msg_null.setVisibility(View.GONE);
			tv_msg_null.setVisibility(View.GONE);
			// Steps to the next page and marks the load as a pull-up; pageFailed undoes the step
			// if the page does not arrive.
			start = start + 1;
			ismore = true;
			// Passing the layout makes onPostExecute append the page and call loadmoreFinish on
			// it.
			InvataionTask task = new InvataionTask(pullToRefreshLayout);
			task.execute();
			iv_msg_null.setVisibility(View.GONE);
			tv_msg_null.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts the member id, the message type and operation code 1 for the whole current type to its
	 * own URL, with the same cookie and token handling as the page task.
	 */
	class OrperateAllTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... arg0) {
	        String responseBody = null;
	        InputStream inputStream = null;
	        ByteArrayOutputStream outputStream = null;
	        try {
                HttpClient httpClient = HttpManager.getNewHttpClient();
                JSONObject json = new JSONObject();
				json.put("memberId",LoginMessage.Dmember.getMemberid());
                json.put("messageType", messageType);
                json.put("operateCode", "1");
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
                StringEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
                entity.setContentType("text/json");
                HttpPost post = new HttpPost(Contacts.TENDER_OPERATE_ALL_URL);

                if(Contacts.cookieStore != null)
                	 ((DefaultHttpClient) httpClient).setCookieStore(Contacts.cookieStore);
                
                post.setEntity(entity);
                HttpResponse response = httpClient.execute(post);
                int status = response.getStatusLine().getStatusCode();

                // Reads the body on status 200 the same way as the page task; errors are only
                // logged.
                if (status == HttpStatus.SC_OK) 
	            {
                	HttpEntity responseEntity = response.getEntity();
                	outputStream = new ByteArrayOutputStream();
                	inputStream = responseEntity.getContent();
                	byte[] buffer = new byte[1024];
                	int len = 0;
                	while ((len = inputStream.read(buffer)) != -1) 
                    {
                		outputStream.write(buffer, 0, len);
            		}
                	byte[] bytes = outputStream.toByteArray();
                	responseBody = new String(bytes, HTTP.UTF_8);
                }
                
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            finally
            {
	            try
	            {
		        	if (inputStream != null)
		        	{
		                inputStream.close();
		            }
		        	
		        	if (outputStream != null)
		        	{
		        		outputStream.close();
		            }
	            }
	            catch (IOException e)
	            {
					e.printStackTrace();
				}
            }
	        
	        return responseBody;
		}
		
	}

}
