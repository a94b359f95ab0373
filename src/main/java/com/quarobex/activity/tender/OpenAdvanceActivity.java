/*
 * Shows a paged, swipeable list of bid entries, each with a bid code, project name, description
 * and new flag, under four tabs. Each tab picks a messageType ("21", "22", "23", or null) and one
 * of two list URLs. Every load goes through AdvanceTask, which posts the member ids, messageType,
 * start and limit as JSON, then on the UI thread appends the returned rows to mlist, the list the
 * adapter draws from. A pull-up raises start by one and hands its PullToRefreshLayout to the task.
 * A tab switch, a swipe-menu action or a return from the detail screen clears mlist, sets start to
 * 0 and reloads with no layout. After each list reply that is neither null nor "{}", ReadCountTask
 * fetches per-tab counts to show or hide the tab badges.
 */
package com.quarobex.activity.tender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.Openadvance;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.view.SwipeMenuView.SwipeMenu;
import com.quarobex.view.SwipeMenuView.SwipeMenuCreator;
import com.quarobex.view.SwipeMenuView.SwipeMenuItem;
import com.quarobex.view.SwipeMenuView.SwipeMenuListView;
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

public class OpenAdvanceActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * List view whose adapter reads mlist by position; the swipe menu and item clicks also index
	 * mlist with the same position.
	 */
	private SwipeMenuListView lv_invation_tender1;
	/**
	 * Rows on screen. Only AdvanceTask.onPostExecute adds to it, and every reload from start 0
	 * clears it first.
	 */
	private List<Openadvance> mlist = new ArrayList<Openadvance>();

	private PullToRefreshLayout ptrl;
	/**
	 * True only while the latest load came from a pull-up; onPostExecute uses it to keep the
	 * empty-state views hidden when an extra page comes back empty.
	 */
	private boolean ismore = false; 
	/**
	 * Tab selector sent with every list and operate request: "21", "22", "23", or null for the
	 * last tab. The launching intent's extra can replace the default.
	 */
	private String messageType = "21";
	/**
	 * Page counter sent as "start". It goes up by one per pull-up and back down by one when that
	 * page is empty or fails, so two pull-ups after a fresh load send 1 and then 2.
	 */
	private int start = 0;
	private String limit = "10";
	private ImageView iv_msg_null;
	private TextView tv_msg_null;
	/**
	 * Set by the swipe menu just before UpdateOperateTask starts; that task reads this field and
	 * operateCode in the background.
	 */
	private String bidCode;
	private String operateCode;
	private RadioButton tender_tab_invation;
	private TextView tv_tab_invation;
	private RadioButton tender_tab_advance;
	private TextView tv_tab_advance;
	private RadioButton tender_tab_after;
	private TextView tv_tab_after;
	private RadioButton tender_tab_over;
	private TextView tv_tab_over;
	private OpenAdvanceAdapter adapter ;
	private ImageView iv_detail_back;
	private TextView tv_epc_title;
	/**
	 * List endpoint read by AdvanceTask.doInBackground; only the last tab switches it to
	 * TENDER_FINISH_URL.
	 */
	private String URL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_advance);  
		Intent intent = getIntent();
		if (intent.getStringExtra("messageType") != null) messageType = intent.getStringExtra("messageType");
		iv_msg_null = (ImageView) findViewById(R.id.iv_msg_null);
		tv_msg_null = (TextView) findViewById(R.id.tv_msg_null);
		URL = Contacts.TENDER_CODELIST_URL;
		// The empty-state views must be found before initDate, because the AdvanceTask constructor
		// changes their visibility. initView must also run first so the list and adapter exist
		// when the reply arrives.
		initTitle();
		initView();
		initDate();
	}
	
	
	/**
	 * Wires the back icon to onBackPressed and sets the fixed header title.
	 */
	public void initTitle(){
		super.initTitle();
		iv_detail_back = (ImageView) findViewById(R.id.iv_detail_back);
		iv_detail_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		tv_epc_title = (TextView) findViewById(R.id.tv_epc_title);
		tv_epc_title.setText("我的投标");
	}
	
	/**
	 * First page load. The null layout makes onPostExecute treat the reply as a fresh first page.
	 */
	public void initDate(){
			super.initDate();
				AdvanceTask task = new AdvanceTask(null);
				task.execute();
	}
	/**
	 * Binds the four tab buttons, their badge texts, the list and its swipe menu. The tab
	 * listeners use lv_invation_tender1 and ptrl, which are assigned further down, so they depend
	 * on clicks happening only after initView returns.
	 */
	public void initView() {
		super.initView();
		
		tender_tab_invation = (RadioButton) findViewById(R.id.tender_tab_invation);
		tender_tab_advance = (RadioButton) findViewById(R.id.tender_tab_advance);
		tender_tab_after = (RadioButton) findViewById(R.id.tender_tab_after);
		tender_tab_over = (RadioButton) findViewById(R.id.tender_tab_over);
		tv_tab_invation = (TextView) findViewById(R.id.tv_tab_invation);
		tv_tab_advance = (TextView) findViewById(R.id.tv_tab_advance);
		tv_tab_after = (TextView) findViewById(R.id.tv_tab_after);
		tv_tab_over = (TextView) findViewById(R.id.tv_tab_over);
		adapter = new OpenAdvanceAdapter(this);
		 // All four tab listeners take the same steps. Each checks only its own button, sets URL
		 // and messageType, resets paging and mlist, and starts a first-page load. Each then hides
		 // its own badge, colors its label red and the others black.
		 tender_tab_invation.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 tender_tab_invation.setChecked(true);
				 tender_tab_advance.setChecked(false);	
				 tender_tab_after.setChecked(false);	
				 tender_tab_over.setChecked(false);
				 URL = Contacts.TENDER_CODELIST_URL;
				 messageType = "21";
				 start = 0;
				 // Clearing mlist and resetting start, with the null layout passed below, makes the
				 // coming result a fresh first page instead of an append.
				 mlist.clear();
				 adapter.notifyDataSetChanged();
				 ismore = false;
					   
						lv_invation_tender1.setVisibility(View.GONE);	
						// An earlier empty first page hides ptrl in onPostExecute; this tab makes
						// it visible again before reloading.
						ptrl.setVisibility(View.VISIBLE);
						AdvanceTask task = new AdvanceTask(null);
						task.execute();	
						
					   lv_invation_tender1.setVisibility(View.VISIBLE);	
					 // Hiding the badge lasts only until ReadCountTask, run after the load, sets
					 // it again from the server counts.
					 tv_tab_invation.setVisibility(View.GONE);
			
					 tender_tab_invation.setTextColor(getResources().getColor(R.color.text_red));
					 tender_tab_advance.setTextColor(getResources().getColor(R.color.black_text));
					 tender_tab_after.setTextColor(getResources().getColor(R.color.black_text));
					 tender_tab_over.setTextColor(getResources().getColor(R.color.black_text));
					 
					 
			};
		 });	
		 
		 
		 tender_tab_advance.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 tender_tab_invation.setChecked(false);
				 tender_tab_advance.setChecked(true);	
				 tender_tab_after.setChecked(false);	
				 tender_tab_over.setChecked(false);
				 URL = Contacts.TENDER_CODELIST_URL;
				 messageType = "22";
				 start = 0;
				 mlist.clear();
				 adapter.notifyDataSetChanged();
				 ismore = false;
				
					lv_invation_tender1.setVisibility(View.GONE);	
					AdvanceTask task = new AdvanceTask(null);
					task.execute();	
						
					   lv_invation_tender1.setVisibility(View.VISIBLE);	
					 tv_tab_advance.setVisibility(View.GONE);
			
					 tender_tab_invation.setTextColor(getResources().getColor(R.color.black_text));
					
					 tender_tab_advance.setTextColor(getResources().getColor(R.color.text_red));
					 tender_tab_after.setTextColor(getResources().getColor(R.color.black_text));
					 tender_tab_over.setTextColor(getResources().getColor(R.color.black_text));
					 
					 
			};
		 });	 
				 
		 tender_tab_after.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 tender_tab_invation.setChecked(false);
				 tender_tab_advance.setChecked(false);	
				 tender_tab_after.setChecked(true);	
				 tender_tab_over.setChecked(false);
				 URL = Contacts.TENDER_CODELIST_URL;
				 messageType = "23";
				 start = 0;
				 mlist.clear();
				 adapter.notifyDataSetChanged();
				 ismore = false;
				
					lv_invation_tender1.setVisibility(View.GONE);	
					AdvanceTask task = new AdvanceTask(null);
					task.execute();	
						
					   lv_invation_tender1.setVisibility(View.VISIBLE);	
					   tv_tab_after.setVisibility(View.GONE);
			
					 tender_tab_invation.setTextColor(getResources().getColor(R.color.black_text));
					
					 tender_tab_advance.setTextColor(getResources().getColor(R.color.black_text));
					 tender_tab_after.setTextColor(getResources().getColor(R.color.text_red));
					 tender_tab_over.setTextColor(getResources().getColor(R.color.black_text));
					 
					 
			};
		 });	
		 
		 tender_tab_over.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 tender_tab_invation.setChecked(false);
				 tender_tab_advance.setChecked(false);	
				 tender_tab_after.setChecked(false);	
				 tender_tab_over.setChecked(true);
				 // The last tab reads from TENDER_FINISH_URL. Its null messageType makes
				 // JSONObject.put leave the key out of the request body.
				 URL = Contacts.TENDER_FINISH_URL;
				 messageType = null;
				 start = 0;
				 mlist.clear();
				 adapter.notifyDataSetChanged();
				 ismore = false;
				
					lv_invation_tender1.setVisibility(View.GONE);	
					AdvanceTask task = new AdvanceTask(null);
					task.execute();	
					ismore = false;
					   lv_invation_tender1.setVisibility(View.VISIBLE);	
					   tv_tab_over.setVisibility(View.GONE);
						
					 tender_tab_invation.setTextColor(getResources().getColor(R.color.black_text));
					
					 tender_tab_advance.setTextColor(getResources().getColor(R.color.black_text));
					 tender_tab_after.setTextColor(getResources().getColor(R.color.black_text));
					 tender_tab_over.setTextColor(getResources().getColor(R.color.text_red));
					 
					 
			};
		 });	
		 
		lv_invation_tender1 = (SwipeMenuListView) findViewById(R.id.lv_invation_tender1);
		lv_invation_tender1.setOnItemClickListener(this);
		lv_invation_tender1.setAdapter(adapter);
		
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view_order));
		// Pull-ups reach MyListener.onLoadMore, which starts the next page.
		ptrl.setOnRefreshListener(new MyListener());
				// Each row gets two 90 dp swipe buttons. Their addMenuItem order fixes the index
				// values 0 and 1 handled in onMenuItemClick.
				SwipeMenuCreator creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						// create "open" item
						SwipeMenuItem openItem = new SwipeMenuItem(
								getApplicationContext());
						// set item background
						openItem.setBackground(new ColorDrawable(Color.rgb(
								0xC9, 0xC9, 0xCE)));
						// set item width
						openItem.setWidth(dp2px(90));
						// set item title
						openItem.setTitle("已读");
						// set item title fontsize
						openItem.setTitleSize(18);
						// set item title font color
						openItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(openItem);

						// create "delete" item
						SwipeMenuItem deleteItem = new SwipeMenuItem(
								getApplicationContext());
						// set item background
						deleteItem.setBackground(new ColorDrawable(Color.rgb(
								0xF9, 0x3F, 0x25)));
						// set item width
						deleteItem.setWidth(dp2px(90));
						deleteItem.setTitle("删除");
						deleteItem.setTitleColor(Color.WHITE);
						deleteItem.setTitleSize(18);
						// add to menu
						menu.addMenuItem(deleteItem);
					}
				};
				lv_invation_tender1.setMenuCreator(creator);

				// listener item click event
				lv_invation_tender1
						.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
							@Override
							public void onMenuItemClick(int position,
									SwipeMenu menu, int index) {
								// Index 0 is the grey first button and 1 the red second one. Both
								// store the row's bidCode and an operateCode ("1" or "2") in the
								// shared fields before the task reads them.
								switch (index) {
								case 0:
									// open
									bidCode = mlist.get(position).bidCode;
									operateCode = "1";
									UpdateOperateTask readTask = new UpdateOperateTask();
									readTask.execute();
									break;
								case 1:
									// delete
									bidCode = mlist.get(position).bidCode;
									operateCode = "2";
									UpdateOperateTask deleteTask = new UpdateOperateTask();
									deleteTask.execute();
									break;
								}
							}

							
						});
				
				lv_invation_tender1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// Only shows the position as a toast; returning false leaves the long
						// press unconsumed.
						Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
						return false;
					}
				});

			}

	
		


		/**
		 * Draws rows straight from mlist by position. onItemClick and the swipe menu also index
		 * mlist directly rather than calling getItem.
		 */
		class OpenAdvanceAdapter extends BaseAdapter {

			Context context;

			public OpenAdvanceAdapter(Context context) {
				this.context = context;
			}

			@Override
			public int getCount() {
				return mlist.size();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				 
				return 0;
			}

			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call and convertView is never reused; the
				// SuppressLint annotation silences the lint check about that.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_tender, null);
				TextView tv_time_tender = (TextView) convertView.findViewById(R.id.tv_time_tender);
				TextView tv_content_tender = (TextView) convertView.findViewById(R.id.tv_content_tender);
				TextView tv_title_tender = (TextView) convertView.findViewById(R.id.tv_title_tender);
				TextView tv_businessDesc_tender = (TextView) convertView.findViewById(R.id.tv_businessDesc_tender);
				ImageView iv_news_tender = (ImageView) convertView.findViewById(R.id.iv_news_tender);
				tv_content_tender.setText(mlist.get(position).projectName);
				tv_title_tender.setText(mlist.get(position).bidCode);
				tv_businessDesc_tender.setText(mlist.get(position).businessDesc);
				// The marker image shows only for rows whose hasNew was true in the reply; a
				// missing value reads as false.
				if (mlist.get(position).hasNew) {
					iv_news_tender.setVisibility(View.VISIBLE);
				} else {
					iv_news_tender.setVisibility(View.GONE);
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
		 * Opens OpenAfterActivity for the tapped row with request code 8, which onActivityResult
		 * matches in order to reload. The first three tabs pass their own messageType; any other
		 * value, such as the last tab's null, is sent as "20".
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if("21".equals(messageType)||"22".equals(messageType)||"23".equals(messageType)){
				Intent in = new Intent(OpenAdvanceActivity.this, OpenAfterActivity.class);
				in.putExtra("messageType", messageType);
				in.putExtra("bidCode", mlist.get(position).bidCode);
				startActivityForResult(in, 8);	
			 }else{
				 Intent in = new Intent(OpenAdvanceActivity.this, OpenAfterActivity.class);
					in.putExtra("messageType", "20");
					in.putExtra("bidCode", mlist.get(position).bidCode);
					startActivityForResult(in, 8);	
			 }
		}
		
		
		
		
		/**
		 * One list request. A null layout marks a fresh first-page load; a pull-up layout marks a
		 * load-more, whose page is appended and whose layout is finished in onPostExecute. The
		 * constructor runs on the UI thread and hides the empty-state views.
		 */
		class AdvanceTask extends AsyncTask<String, Integer, String>{
			PullToRefreshLayout pullToRefreshLayout;
			/**
			 * Captured when the task is built, so a later tab switch can be detected.
			 * doInBackground, however, reads messageType, start and URL from the activity when it
			 * runs.
			 */
			String type = messageType;

			public AdvanceTask(PullToRefreshLayout pullToRefreshLayout){
				this.pullToRefreshLayout = pullToRefreshLayout;
				iv_msg_null.setVisibility(View.GONE);
				tv_msg_null.setVisibility(View.GONE);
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
		
			@Override
			protected String doInBackground(String... params) {
				// Posts the JSON body and returns the response text for status 200. Any other
				// status or any exception gives null, which onPostExecute treats as a failed page.
				String responseData = null;
				InputStream is = null;
				ByteArrayOutputStream baos = null;
				try {
					HttpClient httpClient = HttpManager.getNewHttpClient();
					JSONObject msg = new JSONObject();
					LoginMessage.Dmember dmember = new LoginMessage.Dmember();
					msg.put("memberId", dmember.getMemberid());
					msg.put("companyId", dmember.getCompanyid());
					msg.put("messageType", messageType);
					msg.put("start", start);
					msg.put("limit", limit);
					msg.put("isHaveToken", Contacts.ISHAVETOKEN);
					System.out.println("======="+msg.toString());
					StringEntity se = new StringEntity(msg.toString(),
							"UTF-8");
					se.setContentType("text/json");
					HttpPost httpPost = new HttpPost(URL);
					// Puts the session cookies kept in Contacts.cookieStore on this client. The
					// cast needs HttpManager.getNewHttpClient to return a DefaultHttpClient.
					if (Contacts.cookieStore != null) {
						((DefaultHttpClient) httpClient)
								.setCookieStore(Contacts.cookieStore);
					}
					httpPost.setEntity(se);
					 HttpResponse response = httpClient.execute(httpPost);
				       if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					   HttpEntity entity = response.getEntity();
					   baos = new ByteArrayOutputStream();
					   is = entity.getContent();
					   // The body is collected in full and decoded as UTF-8 once, so a multi-byte
					   // character split across two 1024-byte reads still decodes correctly.
					   byte[] buf = new byte[1024];
					   int len = -1;
					   while((len = is.read(buf))!=-1) {
					    baos.write(buf, 0, len);
					   }
					   responseData = new String(baos.toByteArray(), "UTF-8");
					   System.out.println("=="+"responseData" +"==="+ responseData);
					   return responseData;
				       }
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Streams are closed on every path, including after an early return or an
					// exception.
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
	
			@Override
			protected void onPostExecute(String data) {
				super.onPostExecute(data);
				 // The reply for a tab left since is dropped; its pull-up still ends.
				 if (!TextUtils.equals(type, messageType)) {
					 if (pullToRefreshLayout != null) pullToRefreshLayout.loadmoreFinish(0);
					 return;
				 }
				 // A reply containing this marker text only triggers Contacts.showDialog. Paging,
				 // the list and the badges stay untouched.
				 if(data != null && data.contains("HttpCookie失效")){
					  Contacts.showDialog(OpenAdvanceActivity.this);
				 }else{
					  // A null reply (failed request) or "{}" skips parsing and goes to the else
					  // branch at the end, which rolls start back.
					  if(data != null&&!data.equals("{}")){
				try {
					JSONObject jsonObj = new JSONObject(data);
					List<Openadvance> singlelist = new ArrayList<Openadvance>();
					singlelist.clear();
					// status is compared as text. A JSON true and the string "true" both pass; a
					// missing status reads as "" and takes the failure branch.
					if(jsonObj.optString("status").equals("true")){
						lv_invation_tender1.setVisibility(View.VISIBLE);
						
							// A missing or non-array data throws, and the catch below rolls start
							// back like any failed page.
							JSONArray jsonArray = jsonObj.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								Openadvance bean = new Openadvance();
								JSONObject temp = (JSONObject) jsonArray
										.get(i);
								bean.bidCode = temp.optString("bidCode");
								bean.projectName = temp.optString("projectName");
								bean.hasNew = temp.optBoolean("hasNew");
								bean.businessDesc = temp.optString("businessDesc");
								singlelist.add(bean);
							}
							// Only a load-more's own task, built with its layout in onLoadMore,
							// appends its page and ends that layout's pull-up.
							if (pullToRefreshLayout != null){ //上拉加载处理
								if(singlelist.size()>0){//有更多数据
									mlist.addAll(singlelist);
									adapter.notifyDataSetChanged();
								}else{
									// Example: a pull-up that moved start from 2 to 3 and got no
									// rows puts it back to 2, so the next pull-up asks for 3
									// again.
									start--;
									Toast.makeText(getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
								}
								pullToRefreshLayout.loadmoreFinish(0);
							}else{
								// First-page path. An empty page shows the empty-state views and
								// hides ptrl; otherwise the rows go into the just-cleared mlist.
								if(singlelist.size()==0){
									iv_msg_null.setVisibility(View.VISIBLE);
									tv_msg_null.setVisibility(View.VISIBLE);
									ptrl.setVisibility(View.GONE);
								}else{						
									mlist.addAll(singlelist);
									ptrl.setVisibility(View.VISIBLE);							
									adapter.notifyDataSetChanged();
									lv_invation_tender1
									.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}
							}
							// On an empty page this sets the empty-state views once more according
							// to ismore. The mlist check below still shows them whenever the list
							// is empty, even after a pull-up.
							if(singlelist.size()==0){
						    	if(ismore){// 上拉加载时不显示图片和提示
						    		iv_msg_null.setVisibility(View.GONE);
									tv_msg_null.setVisibility(View.GONE);
						    	}else {
									iv_msg_null.setVisibility(View.VISIBLE);
									tv_msg_null.setVisibility(View.VISIBLE);
								
								}
							}
					}else{

						iv_msg_null.setVisibility(View.VISIBLE);
						tv_msg_null.setVisibility(View.VISIBLE);	
						pageFailed();
					}
					if(mlist.size()==0){
						iv_msg_null.setVisibility(View.VISIBLE);
						tv_msg_null.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					pageFailed();
				}
					  
					  // Badge counts are refreshed after every reply that reached parsing, whether
					  // it parsed or not.
					  ReadCountTask readCountTask = new ReadCountTask();
					  readCountTask.execute();
					  
			     }else{
			    	 // Null or "{}" counts as a failed page: start goes back by one, any pull-up
			    	 // ends, and the empty-state views show.
			    	 pageFailed();
			    	 iv_msg_null.setVisibility(View.VISIBLE);
						tv_msg_null.setVisibility(View.VISIBLE);
			     }		
			}
	}
		}
		
		/**
		 * Converts dp to pixels using the screen density and truncates. For example, 90 dp gives
		 * 180 at density 2.0 and 135 at 1.5.
		 */
		private int dp2px(int dp) {
		    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		}
		/**
		 * Sends the bidCode and operateCode last set by the swipe menu, with the current
		 * messageType, to TENDER_OPERATE_UPDATE_URL. The request and the body reading match
		 * AdvanceTask.doInBackground.
		 */
		class UpdateOperateTask extends AsyncTask<String, Integer, String> {
		
				@Override
				protected String doInBackground(String... params) {
					String responseData = null;
					InputStream is = null;
					ByteArrayOutputStream baos = null;
					try {
						HttpClient httpClient = HttpManager.getNewHttpClient();
						JSONObject msg = new JSONObject();
						LoginMessage.Dmember dmember = new LoginMessage.Dmember();
						msg.put("memberId", dmember.getMemberid());
						msg.put("messageType", messageType);
						msg.put("companyId", dmember.getCompanyid());
						msg.put("operateCode", operateCode);
						msg.put("bidCode", bidCode);
						msg.put("isHaveToken", Contacts.ISHAVETOKEN);
						System.out.println("=======" + msg.toString());
						StringEntity se = new StringEntity(msg.toString(),
								"UTF-8");
						se.setContentType("text/json");
						HttpPost httpPost = new HttpPost(
								Contacts.TENDER_OPERATE_UPDATE_URL);
						if (Contacts.cookieStore != null) {
							((DefaultHttpClient) httpClient)
									.setCookieStore(Contacts.cookieStore);
						}
						httpPost.setEntity(se);
						HttpResponse response = httpClient.execute(httpPost);
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							HttpEntity entity = response.getEntity();
							baos = new ByteArrayOutputStream();
							is = entity.getContent();
							byte[] buf = new byte[1024];
							int len = -1;
							while ((len = is.read(buf)) != -1) {
								baos.write(buf, 0, len);
							}
							responseData = new String(baos.toByteArray(), "UTF-8");
							System.out.println("==" + "responseData" + "==="
									+ responseData);
							return responseData;
						}
					} catch (Exception e) {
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

				@Override
				protected void onPostExecute(String data) {
					super.onPostExecute(data);
					 if(data != null && data.contains("HttpCookie失效")){
						  Contacts.showDialog(OpenAdvanceActivity.this);
					 }else{
					// Apart from the cookie marker, every outcome clears the list and reloads the
					// current tab from start 0. That includes null from a failed request.
					mlist.clear();
					adapter.notifyDataSetChanged();
					start = 0;
					ismore = false;
					AdvanceTask task = new AdvanceTask(null);
					task.execute();
					 }
				}

		
	}
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// 8 is the request code used by onItemClick. The reload starts again from the first page.
			if(requestCode==8){
				mlist.clear();
				adapter.notifyDataSetChanged();
				start = 0;
				ismore = false;
				AdvanceTask task = new AdvanceTask(null);
				task.execute();
			}
		}
		
		/**
		 * Receives the pull gestures of ptrl; only the pull-up callback starts a load.
		 */
		class MyListener implements PullToRefreshLayout.OnRefreshListener {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				iv_msg_null.setVisibility(View.GONE);
				tv_msg_null.setVisibility(View.GONE);
				// Raised before the task is built so doInBackground sends the next page.
				// AdvanceTask lowers it again if that page is empty or fails.
				start++;// 分页加载
				ismore = true;		
				AdvanceTask task = new AdvanceTask(
						pullToRefreshLayout);
				task.execute();
				iv_msg_null.setVisibility(View.GONE);
				tv_msg_null.setVisibility(View.GONE);

			}
		}
		

		/**
		 * Fetches per-tab counts from TENDER_READ_COUNT_URL with interfaceVersion "202". It uses
		 * the same request and reading steps as AdvanceTask.
		 */
		class ReadCountTask extends AsyncTask<String, Integer, String>{
			@Override
			protected String doInBackground(String... params) {
				String responseData = null;
				InputStream is = null;
				ByteArrayOutputStream baos = null;
				try {
					HttpClient httpClient = HttpManager.getNewHttpClient();
					JSONObject msg = new JSONObject();
					LoginMessage.Dmember dmember = new LoginMessage.Dmember();
					msg.put("memberId", dmember.getMemberid());
					msg.put("companyId", dmember.getCompanyid());
					msg.put("interfaceVersion", "202");
					msg.put("isHaveToken", Contacts.ISHAVETOKEN);
					System.out.println("======="+msg.toString());
					StringEntity se = new StringEntity(msg.toString(),
							"UTF-8");
					se.setContentType("text/json");
					HttpPost httpPost = new HttpPost(Contacts.TENDER_READ_COUNT_URL);
					if (Contacts.cookieStore != null) {
						((DefaultHttpClient) httpClient)
								.setCookieStore(Contacts.cookieStore);
					}
					httpPost.setEntity(se);
					 HttpResponse response = httpClient.execute(httpPost);
				       if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					   HttpEntity entity = response.getEntity();
					   baos = new ByteArrayOutputStream();
					   is = entity.getContent();
					   byte[] buf = new byte[1024];
					   int len = -1;
					   while((len = is.read(buf))!=-1) {
					    baos.write(buf, 0, len);
					   }
					   responseData = new String(baos.toByteArray(), "UTF-8");
					   System.out.println("=="+"responseData" +"==="+ responseData);
					   return responseData;
				       }
				} catch (Exception e) {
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
		
			@Override
			protected void onPostExecute(String data) {
				super.onPostExecute(data);
				 if(data != null && data.contains("HttpCookie失效")){
					  Contacts.showDialog(OpenAdvanceActivity.this);
				 }else{
				try {
					JSONObject jsonObj = new JSONObject(data);
					// A missing data object throws and is caught, leaving the badges as they were.
					// A missing count reads as 0 and hides its badge; the last tab has no count
					// here.
					JSONObject counts = jsonObj.getJSONObject("data");
					int inviteBidding = counts.optInt("inviteBidding");
					int beforeBidding = counts.optInt("beforeBidding");
					int afterBidding = counts.optInt("afterBidding");
					// Example: inviteBidding 3 shows the first tab's badge, and 0 hides it.
					if(inviteBidding>0){
						tv_tab_invation.setVisibility(View.VISIBLE);
						}else{
							tv_tab_invation.setVisibility(View.GONE);
						}
					if(beforeBidding>0){
						tv_tab_advance.setVisibility(View.VISIBLE);
						}else{
							tv_tab_advance.setVisibility(View.GONE);
						}
					if(afterBidding>0){
						tv_tab_after.setVisibility(View.VISIBLE);
						}else{
							tv_tab_after.setVisibility(View.GONE);
						}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
		}
		
}
