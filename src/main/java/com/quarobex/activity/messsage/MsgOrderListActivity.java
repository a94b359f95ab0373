/*
 * Shows a paged list of order messages for one product, fetched from a JSON POST endpoint, and
 * lets the user open a message's URL in a detail screen. onCreate reads the intent extras, and a
 * MsgOrderListTask then fetches the first page. Each pull-up runs another task that appends a
 * page, and the shared start and ismore fields tell each task which page it is and whether to
 * append. Each finished list load sends a request marking all order messages read, and opening a
 * row first sends a request marking that one order read. Returning from the detail screen clears
 * mlist and reloads from the first page.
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.quarobex.bean.OLRoot;
import com.quarobex.bean.Root;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.view.OverlayProgressFragment;
import com.belvatia.forlist.NoHeadPullableListView;
import com.belvatia.forlist.PullToRefreshLayout;
import com.belvatia.forlist.PullToRefreshLayout.OnRefreshListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgOrderListActivity extends BaseActivity implements View.OnClickListener,OnItemClickListener{
	private TextView tv_msg_title;
	private Button btn_msg_title;
	private ImageView iv_msg_null;
	private ImageView iv_msg_filed;
	private LinearLayout ll_order_edit;
	private RelativeLayout epc_title;
	private CheckBox cb_message_edit_red;
    private TextView tv_msg_null;
    /**
     * Sent as the request's "start" value. It is 0 for the first load, raised by one for each
     * pull-up, lowered again when that pull-up gets no response, and reset to 0 before each
     * reload.
     */
    private int start=0;
    /**
     * Page size sent with every list request.
     */
    private int limit=10;
	private LoginMessage.Dmember dmember = new LoginMessage.Dmember();
	private PullToRefreshLayout ptrl;
	/**
	 * Rows shown in the list. The adapter keeps this same list object, so rows appended here
	 * appear after notifyDataSetChanged without a new adapter.
	 */
	private List<OLRoot> mlist = new ArrayList<OLRoot>();
	private orderlistAdapter adapter;
	private OverlayProgressFragment mDialog;
	private String product;
	private String title;
	private ListView lv_msg_orderlist;
	private MsgCenterMessage message;
	/**
	 * True while the running list task is a pull-up load. It makes onPostExecute append rows and
	 * finish the pull layout instead of replacing the list.
	 */
	private boolean ismore=false;
	private String companyKind;
	
	/**
	 * Shared by every getView call, so it only ever holds the holder of the row being bound at
	 * that moment.
	 */
	private ViewHolder holder=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_order_list);
		Intent intent = this.getIntent();
		// product and companyKind go into the list request body; title is used only in the header
		// text.
		product=intent.getStringExtra("product");
		title=intent.getStringExtra("title");
		companyKind=intent.getStringExtra("companyKind");
		// initTitle must run before initView, because initView attaches a listener to the checkbox
		// that initTitle looks up.
		initTitle();
		initView();	
		initDate();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		tv_msg_title= (TextView) findViewById(R.id.tv_msg_title_red);
		tv_msg_title.setText(title+"订单消息");
		btn_msg_title=(Button) findViewById(R.id.btn_msg_title_red);
		btn_msg_title.setOnClickListener(this);
		cb_message_edit_red = (CheckBox) findViewById(R.id.cb_message_edit_red);
		cb_message_edit_red.setVisibility(View.VISIBLE);
	}

	@Override
	public void initDate() {
		// A null layout is enough here because ismore is false, so onPostExecute never touches the
		// pull layout for this first load.
		MsgOrderListTask task = new MsgOrderListTask(null);
		task.execute();
	}

	@Override
	public void initView() {
		lv_msg_orderlist = (NoHeadPullableListView) findViewById(R.id.lv_msg_orderlist);
		lv_msg_orderlist.setOnItemClickListener(this);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		ptrl.setOnRefreshListener(new MyListener());
		iv_msg_null = (ImageView) findViewById(R.id.iv_msg_null);
		tv_msg_null = (TextView) findViewById(R.id.tv_msg_null);
		iv_msg_filed = (ImageView) findViewById(R.id.iv_msg_filed);
		ll_order_edit = (LinearLayout) findViewById(R.id.ll_order_edit);
		/**
		 * 编辑按钮切换编辑栏的显示
		 */
		cb_message_edit_red.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cb_message_edit_red.setText("取消");
							ll_order_edit.setVisibility(View.VISIBLE);
						} else {
							cb_message_edit_red.setText("编辑");
							ll_order_edit.setVisibility(View.GONE);
						}
					}
				});
		// Hidden again after its listener is set, so the edit toggle made visible in initTitle
		// does not show on this screen.
		cb_message_edit_red.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_title_red:
			// The header button behaves like the system back key.
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	class MyListener implements OnRefreshListener{

		/**
		 * Pulling down does nothing. The list only changes through load-more or through a reload
		 * after returning from the detail screen.
		 */
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Raised before the task starts so its request carries the next start value.
			// onPostExecute lowers it again if no response comes back.
			start++;
			ismore=true;
			MsgOrderListTask task = new MsgOrderListTask(pullToRefreshLayout);
			task.execute();
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The detail screen receives the row's url, and its status name as the title.
		Intent intent=new Intent(this,MsgExamDetailsActivity.class);
		intent.putExtra("url", mlist.get(position).url);
		intent.putExtra("title", mlist.get(position).orderStatusName);
		// Copied into a final local so the anonymous task below can read it on its background
		// thread.
		final long orderid=mlist.get(position).orderid;
		// 将该订单消息标为已读
		AsyncTask<String, Integer, String> markReadTask =new AsyncTask<String, Integer, String>(){


            @Override
            protected String doInBackground(String... params) {

                InputStream inputStream = null;
                ByteArrayOutputStream outStream = null;
                String responseData = null;

                try {
                	// Sends orderId with the intent's companyKind, and reuses Contacts.cookieStore
                	// so this request carries the same cookies as the list requests.
                	HttpClient client = HttpManager.getNewHttpClient();				
                	JSONObject param=new JSONObject();
                	param.put("orderId", orderid);
                	param.put("companyKind", companyKind);
                	param.put("isHaveToken", Contacts.ISHAVETOKEN);
        	        StringEntity entity = new StringEntity(param.toString(), HTTP.UTF_8);
        	        entity.setContentType("text/json");
        	        HttpPost post = new HttpPost(Contacts.MSG_ORDER_LISET_READ);
        	        // The cast throws ClassCastException, caught below, if HttpManager returns a
        	        // client of another type.
        	        if(Contacts.cookieStore != null){
        	        ((DefaultHttpClient)client).setCookieStore(Contacts.cookieStore); 
        	        }
        	        post.setEntity(entity);

                    HttpResponse response = client.execute(post);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    	HttpEntity entityResult =  response.getEntity();
                        outStream = new ByteArrayOutputStream();
                        inputStream =entityResult.getContent();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                        // All bytes are gathered before decoding, so a UTF-8 character split
                        // across two 1024-byte reads still decodes correctly.
                        responseData = new String(outStream.toByteArray(), HTTP.UTF_8);
                        System.out.println("==responseData==="+responseData);
                       
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                        	 e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return responseData;
            }
        };
 
        // The mark-read request and the detail screen start together, and nothing waits for the
        // request to finish.
        markReadTask.execute();
		// Request code 3 routes the return through onActivityResult, which reloads the list.
		startActivityForResult(intent, 3);

	}
	
	 //获取从activity返回的结果  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every return resets paging, whatever its result code. The reload below then asks for the
		// first page again and replaces rows instead of appending them.
		start = 0;
		ismore = false;
		if (resultCode == RESULT_OK) {// 正常返回，接收并处理数据
            switch (requestCode) {

            case 3:
            	// Cleared before the task starts, so the fresh first page does not land after the
            	// old rows.
            	mlist.clear();
            	MsgOrderListTask task = new MsgOrderListTask(null);
        		task.execute();
                break;

            default:
            	mlist.clear();
            	MsgOrderListTask task1 = new MsgOrderListTask(null);
        		task1.execute();
                break;
            }

        } else {
        	// A cancelled or failed return reloads the same way as a normal one.
        	mlist.clear();
        	MsgOrderListTask task1 = new MsgOrderListTask(null);
    		task1.execute();
        }
	}
	class MsgOrderListTask extends AsyncTask<String, Integer, String>{
		/**
		 * Non-null only for pull-up loads, and onPostExecute uses it only when ismore is true.
		 */
		PullToRefreshLayout pullToRefreshLayout;
		public MsgOrderListTask(PullToRefreshLayout pullToRefreshLayout) {
			this.pullToRefreshLayout = pullToRefreshLayout;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new overlay is made for each task and stored in the shared field, which
			// onPostExecute dismisses.
			mDialog = new OverlayProgressFragment(MsgOrderListActivity.this);
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			
			InputStream inputStream = null;
			ByteArrayOutputStream outStream = null;
			String responseData = null;

			try {
				// Only this list request sets a 10-second connect timeout; the two mark-read
				// requests keep the client's own settings.
				HttpClient client = HttpManager.getNewHttpClient();
				// 设置连接超时10秒
				client.getParams()
						.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
								10000);

				Root root = new Root();
				MsgCenterMessage message = new MsgCenterMessage();
				JSONObject param = new JSONObject();
				param.put("memberId", dmember.getMemberid());
				param.put("companyId", dmember.getCompanyid());
				param.put("companyKind", companyKind);
				param.put("product", product);
				// Paging values for the request. For example, the second pull-up sends start 2
				// with limit 10.
				param.put("start", start);
				param.put("limit", limit);
				param.put("isHaveToken", Contacts.ISHAVETOKEN);
				System.out.println("======="+param.toString());
				StringEntity entity = new StringEntity(param.toString(),
						HTTP.UTF_8);
				entity.setContentType("text/json");

				HttpPost post = new HttpPost(Contacts.MSG_CENTER_LIST_URL);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) client)
							.setCookieStore(Contacts.cookieStore);
				}
				post.setEntity(entity);

				HttpResponse response = client.execute(post);
				// Any status other than 200 leaves responseData null, which onPostExecute handles
				// the same way as a thrown exception.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					HttpEntity entityResult = response.getEntity();
					outStream = new ByteArrayOutputStream();
					inputStream = entityResult.getContent();
					byte[] buffer = new byte[1024];
					int len = 0;

					while ((len = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					responseData = new String(outStream.toByteArray(),
							HTTP.UTF_8);
					System.out.println("==responseData===" + responseData);

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Only this exception type posts to mHandler, which shows the failure image. Other
				// exceptions just leave the result null.
				Message msg = new Message();
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result, from a failure or a non-200 response, hides the list and shows the
			// empty-state views; a failed load-more keeps the rows shown and its page is asked for
			// again on the next pull.
			if(result == null && ismore){
				start--;
				pullToRefreshLayout.loadmoreFinish(1);
				mDialog.dismiss();
			}else if(result == null){
				ptrl.setVisibility(View.GONE);
				iv_msg_null.setVisibility(View.VISIBLE);
				tv_msg_null.setVisibility(View.VISIBLE);
				mDialog.dismiss();
			}
			try {
				// A body of exactly {} counts as no data: nothing is parsed and the current rows
				// stay as they are.
				if ((result!=null)&&(!result.equals("{}"))) {
					// A body containing this session text stops processing and shows Contacts'
					// dialog. The read-all request further down is not sent in this case.
					if (result != null && result.contains("HttpCookie失效")) {
						mDialog.dismiss();
						Contacts.showDialog(MsgOrderListActivity.this);
						return;
					}
					message = new MsgCenterMessage();
					JSONObject jsonObj = new JSONObject(result);
					// getInt, getString and getLong throw when a field is missing. The catch at
					// the end then drops the whole response, and the dismiss and read-all request
					// below are not reached.
					message.setResult(jsonObj.getInt("result"));
					message.setMsg(jsonObj.getString("msg"));
					message.setLimit(jsonObj.getInt("limit"));
					message.setStart(jsonObj.getInt("start"));
					message.setTotalCount(jsonObj.getInt("totalCount"));
					List<OLRoot> singlelist = new ArrayList<OLRoot>();
					System.out.println(message.toString());
					JSONArray jsonArray = jsonObj.getJSONArray("root");
					for (int i = 0; i < jsonArray.length(); i++) {
						OLRoot root = new OLRoot();
						JSONObject temp = (JSONObject) jsonArray.get(i);

						root.orderid = temp.getLong("orderid");
						root.orderno = temp.getString("orderno");
						root.appid = temp.getString("appid");
						root.orderStatusChTime = temp.getString("orderStatusChTime");
						root.orderStatus = temp.getInt("orderStatus");
						// The cast keeps only the low 16 bits; for example, 70000 becomes 4464.
						root.orderStatusOld=(short) temp.getInt("orderStatusOld");
						root.url = temp.getString("url");
						root.appName = temp.getString("appName");
						root.orderStatusOldName = temp.getString("orderStatusOldName");
						root.orderStatusName = temp.getString("orderStatusName");
						root.content = temp.getString("content");
						// optBoolean gives false when isRead is absent, so such rows are drawn as
						// unread.
						root.isRead = temp.optBoolean("isRead");
						
						singlelist.add(root);
					}
					if (ismore) {
						if (singlelist.size() >0) {
							mlist.addAll(singlelist);
							// The adapter holds mlist itself, so the appended rows show once it is
							// notified.
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getApplicationContext(), "没有更多数据了",Toast.LENGTH_SHORT).show();
						}
						// The pull layout is finished with 0 whether or not rows came back, unlike
						// the 1 used above when the request got no response.
						pullToRefreshLayout.loadmoreFinish(0);
					} else {
						if (singlelist.size()==0) {
							ptrl.setVisibility(View.GONE);
							iv_msg_null.setVisibility(View.VISIBLE);
							tv_msg_null.setVisibility(View.VISIBLE);
						}else{
							mlist.addAll(singlelist);
							// A new adapter is set on every first-page load, built over the
							// freshly cleared mlist.
							adapter = new orderlistAdapter(MsgOrderListActivity.this,
									mlist);
							lv_msg_orderlist.setAdapter(adapter);
						}
		
					}
				}
				// Also reached for a null result, so the read-all request is sent after every load
				// except the session-text case or a parse exception.
				mDialog.dismiss();
				MsgOrderReadTask readTask =new MsgOrderReadTask();
				readTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
				
		}
	/**
	 * Created when the activity is built on the main thread, so handleMessage runs there even
	 * though the message is sent from doInBackground.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			iv_msg_filed.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Binds OLRoot rows to the tender_item layout, showing each message's content and its
	 * status-change time.
	 */
	class orderlistAdapter extends BaseAdapter {
		
		Context context;
		private List<OLRoot> list;

		public orderlistAdapter(Context context, List<OLRoot> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since the rows carry no other id for the list
			// view.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the tag, so the view lookups run only when a
			// row is first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tender_item, null);
				holder.tv_item_msg = (TextView) convertView
						.findViewById(R.id.tv_content_tender);
				holder.tv_item_time = (TextView) convertView
						.findViewById(R.id.tv_time_tender);
				holder.tv_item_time.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}
			// Unread rows get black text and read rows gray. The color is set on every bind
			// because a recycled view keeps the previous row's color.
			if (!list.get(position).isRead) {
				holder.tv_item_msg.setTextColor(getResources().getColor(
						R.color.black_text));
			} else {
				holder.tv_item_msg.setTextColor(getResources().getColor(
						R.color.text_gray));
			}
			holder.tv_item_msg.setText(list.get(position).content);
			holder.tv_item_time.setText(list.get(position).orderStatusChTime);
			return convertView;
		}
	
	}
	
/**
 * Holds the two text views of one row, stored as that row view's tag.
 */
class ViewHolder {
	public TextView tv_item_msg;
	public TextView tv_item_time;
}

	// 将全部订单消息标为已读
	class MsgOrderReadTask extends AsyncTask<String, Integer, String>{
		/**
		 * Kept as fields rather than locals. An AsyncTask instance can run only once, so each
		 * request still gets its own streams.
		 */
		InputStream inputStream = null;
		ByteArrayOutputStream outStream = null;
		@Override
		protected String doInBackground(String... params) {
			String responseData = null;
			try {
            	HttpClient client = HttpManager.getNewHttpClient();				
            	JSONObject param=new JSONObject();
            	// Unlike the list and single-read requests, companyKind here comes from dmember
            	// rather than the intent extra.
            	param.put("memberId", dmember.getMemberid());
            	param.put("companyId", dmember.getCompanyid());
            	param.put("companyKind", dmember.getCompanyKind());
            	param.put("isHaveToken", Contacts.ISHAVETOKEN);
            	System.out.println("======="+param.toString());
    	        StringEntity entity = new StringEntity(param.toString(), HTTP.UTF_8);
    	        entity.setContentType("text/json");
    	        HttpPost post = new HttpPost(Contacts.MSG_ORDER_ALL_READ_URL);
    	        if(Contacts.cookieStore != null){
    	        ((DefaultHttpClient)client).setCookieStore(Contacts.cookieStore); 
    	        }
    	        post.setEntity(entity);

                HttpResponse response = client.execute(post);
                // The body is only returned. This task has no onPostExecute, so the screen does
                // not change when it ends.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                	HttpEntity entityResult =  response.getEntity();
                    outStream = new ByteArrayOutputStream();
                    inputStream =entityResult.getContent();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    responseData = new String(outStream.toByteArray(), HTTP.UTF_8);
                    System.out.println("==responseData==="+responseData);
                   
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                    	 e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
			return responseData;
		}
}


}
