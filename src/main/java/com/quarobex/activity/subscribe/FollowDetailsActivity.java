/*
 * Shows the messages of one subscription category as a paged pull-to-refresh list, and lets the
 * user subscribe to or unsubscribe from that category. onCreate reads the title, follow state,
 * subscription id, current type list and category key from the launching intent before building
 * any views. initDate posts the key, the logged-in member's ids, pageStart and pageLimit. Its
 * listener fills mlist, which is the very list the adapter shows. onResume and a pull-down restart
 * at page 0, a pull-up asks for the next page, and isRefresh tells the listener which of these
 * cases it is handling. The follow button builds an update request from the follow state and flips
 * that state when the server reports success.
 */
package com.quarobex.activity.subscribe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.FindSubscribedMsgList;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.Utils;
import com.quarobex.utils.WebUtils;
import com.belvatia.forlist.PullToRefreshLayout;
import com.belvatia.forlist.PullableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类：订阅详情activity
 */
public class FollowDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_error_details;
	private TextView btn_my_title;
	private TextView tv_my_title;
	private TextView tv_follow;

	private String titleString;
	/**
	 * Follow state as a string; every check compares it with "false", so any other value,
	 * including a missing extra, counts as followed.
	 */
	private String isFollow;
	private String subscribeid;
	private String key;
	/**
	 * Comma-separated list of the member's subscribed type keys; key is this screen's own type,
	 * which the follow button adds to or cuts from this list.
	 */
	private String subscribemsgtype;

	private LoginMessage.Dmember dmember=new LoginMessage.Dmember();
	private WebUtils WebUtils;
	private FollowDetailsAdapter adapter;
	private PullableListView lv_follow_details;
	
	private PullToRefreshLayout ptrl;

	/**
	 * Page size and zero-based page index sent with each request; onLoadMore raises pageStart by
	 * one and an empty or failed reply lowers it again.
	 */
	private int pageLimit = 10;
	private int pageStart = 0;
	/**
	 * True only while a load-more request is out; it makes the reply handler append rows rather
	 * than rebind the adapter.
	 */
	private boolean isRefresh = false;
	private ArrayList<FindSubscribedMsgList> mlist = new ArrayList<FindSubscribedMsgList>();//消息列表

	@Override 	
    protected void onCreate(Bundle savedInstanceState) { 	
        super.onCreate(savedInstanceState);  	
        setContentView(R.layout.activity_follow_details);  
        // getExtras() is used without a null check, so this screen has to be started with an
        // extras bundle.
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
    	titleString=bundle.getString("titleString");
    	isFollow=bundle.getString("isFollow");
    	subscribeid=bundle.getString("subscribeid");
    	subscribemsgtype=bundle.getString("subscribemsgtype");
    	key=bundle.getString("key");
        initTitle();
        initView();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Every return to the screen reloads from the first page and drops rows loaded before.
		isRefresh = false;
		pageStart = 0;
		mlist.clear();
		initDate();
		// the adapter only exists after the first successful load
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void initDate(){
		super.initDate();
		try {
			JSONObject json = new JSONObject(); 
			// The request filters by this screen's key, not by the subscribemsgtype extra.
			json.put("subscribemsgtype",key);
			json.put("companyid",LoginMessage.Dmember.getCompanyid());
			json.put("memberid",LoginMessage.Dmember.getMemberid());
			json.put("pageStart",pageStart);
			json.put("pageLimit",pageLimit);
			
			JSONObject requestJson = new JSONObject();
			requestJson.put("dSubscribemsgMember", json.toString());
			requestJson.put("isHaveComments", "true");//true为消息列表带评论false为不带
			WebUtils = new WebUtils(requestJson.toString(),Contacts.FindSubscribedMsgList_URL,this);
			WebUtils.setFinishListener(new WebUtils.DataFinishListener() {
				@Override
				public void dataFinishSuccessfully(String data) throws Exception {
					JSONObject object = new JSONObject(data);
					// A reply whose status is missing or not true is handled like an empty page.
					boolean status = object.optBoolean("status");
					if (status) {
						JSONArray receivedList = object.optJSONArray("data");  
						
						ArrayList<FindSubscribedMsgList> slist = new ArrayList<FindSubscribedMsgList>();
						slist.clear();
						// Each entry becomes a bean; fields absent from the entry come back from
						// optString as empty strings.
						for (int j = 0; j < receivedList.length(); j++) {
							JSONObject temp = (JSONObject) receivedList.opt(j);
						    FindSubscribedMsgList bean = new FindSubscribedMsgList();
							bean.announcementid=temp.optString("announcementid");
							bean.collected=temp.optString("collected");
							bean.count=temp.optString("count");
							bean.createDate=temp.optString("createDate");
							bean.title=temp.optString("title");
							slist.add(bean);
						}
						// When isRefresh is false, this is a first-page load, so a new adapter is
						// bound around mlist, as it is for a load-more before any first page came.
						// Otherwise load-more keeps the existing adapter and only appends rows.
						if (!isRefresh || adapter == null) {
							mlist.addAll(slist);
							adapter = new FollowDetailsAdapter(FollowDetailsActivity.this,mlist);
							lv_follow_details.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Every branch calls refreshFinish(0), whatever the reply held.
							ptrl.refreshFinish(0);
						} else {
							if (slist.size() > 0) {
								mlist.addAll(slist);
								adapter.notifyDataSetChanged();
								ptrl.refreshFinish(0);
							} else {
								// The requested page was empty, so the index steps back: page 2
								// becomes 1 again, and the next pull-up asks for page 2 once more.
								pageStart--;
								Toast.makeText(getApplicationContext(),
										"没有更多数据了",
										Toast.LENGTH_SHORT).show();
								ptrl.refreshFinish(0);
							}
						}
					} else {
						pageStart--;
						Toast.makeText(getApplicationContext(),
								"没有更多数据了",
								Toast.LENGTH_SHORT).show();
						ptrl.refreshFinish(0);
					}
				
				}
			});
			WebUtils.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void initTitle() {
		super.initTitle();
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText(titleString);
		btn_my_title = (TextView) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(this);
	}
	
	@Override
	public void initView() {
		super.initView();
		tv_error_details = (TextView) findViewById(R.id.tv_error_details);
		tv_error_details.setTextSize(15);
		ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view_order));
		ptrl.setOnRefreshListener(new MyListener());
		lv_follow_details = (PullableListView) findViewById(R.id.lv_follow_details);
		lv_follow_details.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// While the category is unfollowed, a row tap only shows a prompt; once followed,
				// a tap closes this screen and the activity returned by FollowActivity.getFa().
				if ("false".equals(isFollow)) {
					Utils.showToast("订阅该类信息\n  可查看详情");
				}else{
					finish();
					FollowActivity.getFa().finish();
				}
			}
		});
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		// The button is styled before its listener is set, so its text and colour match the state
		// passed in.
		IsSubscribe();
		tv_follow.setOnClickListener(this);
	}
	private void IsSubscribe() {
		if ("false".equals(isFollow)) {
			tv_follow.setText("+订  阅");
			tv_follow.setBackgroundResource(R.color.text_red);
		} else {
			tv_follow.setText("取消订阅");
			tv_follow.setBackgroundResource(R.color.text_gray);
		}
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_follow:
			ClickSubscribe();
			break;
		case R.id.btn_my_title:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void ClickSubscribe() {
		// The branch depends on the state before the click: unfollowed sends a full member record
		// with the key appended, followed sends only the id and the list with the key removed.
		if ("false".equals(isFollow)) {
			try {
				JSONObject json = new JSONObject(); 
				json.put("companyid", LoginMessage.Dmember.getCompanyid());
				json.put("memberid", LoginMessage.Dmember.getMemberid());
				
				String memberType = null;
				// IS_DOUBLE takes precedence over the company kind; only when it is off does kind
				// "10", "11" or any other value pick the type.
				if (Contacts.IS_DOUBLE) {
					memberType = "1,2";
				} else {
					if (LoginMessage.Dmember.getCompanyKind().equals("10")) {
						memberType = "1";
					} else if (LoginMessage.Dmember.getCompanyKind().equals("11")) {
						memberType = "2";
					} else {
						memberType = "0";
					}
				}
				json.put("memberType", memberType);
				
				json.put("membername", LoginMessage.Dmember.getMembername());
				json.put("memberrealname", LoginMessage.Dmember.getRealname());
				
				long time = System.currentTimeMillis();//获取系统时间 
				java.util.Date date = new Date(time);
				// The creation time uses the device's default time zone, as year-month-day and a
				// 24-hour clock to the second.
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String timestring = f.format(date);
				json.put("createtime", timestring);
				json.put("subscribeid", subscribeid);
				// The request carries the key appended to the current list: "3,5" with key "7" is
				// sent as "3,5,7". The field itself keeps its old value.
				json.put("subscribemsgtype", subscribemsgtype+","+key);
				
				JSONObject requestJson = new JSONObject();
				requestJson.put("dSubscribemsgMember", json.toString());
				
				updateSubscribe(requestJson.toString());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				JSONObject json = new JSONObject(); 
				json.put("subscribeid", subscribeid);
				// A one-character list is cleared completely. Otherwise the whole key and its comma
				// are cut out, so "3,5,7" with key "5" becomes "3,7" and "1,10" with key "1" ",10".
				if (subscribemsgtype.length() == 1) {
					subscribemsgtype = "";
				} else {
					subscribemsgtype = subscribemsgtype.replaceAll("(^|,)" + Pattern.quote(key) + "(?=,|$)", "");
				}
				json.put("subscribemsgtype", subscribemsgtype);
				
				JSONObject requestJson = new JSONObject();
				requestJson.put("dSubscribemsgMember", json.toString());
				updateSubscribe(requestJson.toString());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the update and, only when the reply's status string equals "true", flips isFollow and
	 * restyles the button; any other reply leaves both unchanged.
	 */
	private void updateSubscribe(String jsonstring) {
		try {
			WebUtils = new WebUtils(jsonstring,Contacts.UpdateSubscribe_URl,this);
			WebUtils.setFinishListener(new WebUtils.DataFinishListener() {
				@Override
				public void dataFinishSuccessfully(String data) throws Exception {
					try {
						JSONObject object = new JSONObject(data);
						String status = object.optString("status");
						if (status.equals("true")) {
							if ("false".equals(isFollow)) {//点击之前未订阅
								isFollow = "true";
								tv_follow.setText("取消关注");
								tv_follow.setBackgroundResource(R.color.text_gray);
							}else{
								isFollow = "false";
								tv_follow.setText("+关  注");
								tv_follow.setBackgroundResource(R.color.text_red);
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			WebUtils.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps the activity's mlist itself rather than a copy, so rows appended there appear after
	 * notifyDataSetChanged; the context argument is not stored.
	 */
	class FollowDetailsAdapter extends BaseAdapter {

		private List<FindSubscribedMsgList> List;

		public FollowDetailsAdapter(Context mContext,
				List<FindSubscribedMsgList> list) {

			this.List = list;
		}

		public int getCount() {
			return List.size();
		}

		public Object getItem(int position) {
			return List.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused; each row shows
			// the date and title at its position.
			convertView = LayoutInflater.from(FollowDetailsActivity.this).inflate(
					R.layout.follow_details_item, parent, false);

			TextView tv_time_tender = (TextView) convertView
					.findViewById(R.id.tv_time_tender);
			TextView tv_title_tender = (TextView) convertView
					.findViewById(R.id.tv_title_tender);
			
			tv_time_tender.setText(List.get(position)
					.createDate);
			tv_title_tender.setText(List.get(position)
					.title);

			return convertView;
		}
	}
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

			// A pull-down does the same as onResume: it goes back to the first page and empties
			// the list before the request.
			isRefresh = false;
			pageStart = 0;
			mlist.clear();
			initDate();
			// the adapter only exists after the first successful load
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			// With isRefresh set, the reply handler appends the rows and undoes this increment if
			// the page comes back empty.
			isRefresh = true;
			pageStart++;
			initDate();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}
}
