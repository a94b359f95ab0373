/*
 * Shows a subscription centre list. On creation it posts the logged-in member's company and member
 * ids to the subscribe-type endpoint and parses the reply into SubscribeTypeList rows plus a
 * shared subscribeid and a comma-joined subscribemsgtype. It binds the rows to a ListView through
 * the inner FollowAdapter. Each row's button builds a subscribe or unsubscribe body and sends it
 * through updateSubscribe, and a "true" status clears the rows and calls BackData again. Tapping
 * an unsubscribed row opens FollowDetailsActivity, and returning from it reloads the list the same
 * way.
 */
package com.quarobex.activity.subscribe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.SubscribeTypeList;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订阅中心页面
 */
public class FollowActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	//标题栏相关控件
	private TextView tv_my_title;
	/**
	 * Tapping this title-bar view finishes the activity through onClick.
	 */
	private TextView btn_my_title;
	
	//内容相关控件
	private ListView lv_follow;
	private FollowAdapter adapter;
	/**
	 * Replaced with a new instance by each BackData and updateSubscribe call, so it only ever
	 * refers to the latest request.
	 */
	private WebUtils WebUtils;
	/**
	 * Writes to the "forfirst" preferences file, where the key "boolean" records whether the intro
	 * overlay has already been shown.
	 */
	private SharedPreferences.Editor edit;//键值对存储sp的管理
	private SharedPreferences sPreferences;//键值对存储sp
	
	//图片存储
	protected ImageLoader imageLoader;
	/**
	 * Built by initImageLoader and passed to every displayImage call in getView; the epc drawable
	 * is used both while an image loads and when it fails.
	 */
	private DisplayImageOptions options;

	//其它变量
	private ArrayList<SubscribeTypeList> mlist = new ArrayList<SubscribeTypeList>();
	private LoginMessage.Dmember dmember = new LoginMessage.Dmember();

	/**
	 * Both fields are read from the reply's data object. subscribemsgtype holds the comma-joined
	 * keys the member follows; the row button appends a key to it or removes one from it.
	 */
	private String subscribeid;
	private String subscribemsgtype;
	/**
	 * Set to the newest instance in onCreate through setFa.
	 */
	public static FollowActivity fa;
	private RelativeLayout animation_for_follow;

	public static FollowActivity getFa()
	{
		return fa;
	}
	public static void setFa(FollowActivity fa)
	{
		FollowActivity.fa = fa;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		sPreferences = getSharedPreferences("forfirst", Context.MODE_PRIVATE);
		edit = sPreferences.edit();

		// Initialised with the default configuration before any displayImage call; onDestroy
		// destroys it again.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		setFa(this);
		initImageLoader();
		// initDate starts the list request through BackData. The reply's callback binds lv_follow,
		// which initView assigns, so the callback has to run after initView.
		initDate();
		initTitle();//控件相关
		initView();

	}
	/**
	 * ImageLoader图片显示初始化
	 */
	private void initImageLoader(){
		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.epc)
				.showStubImage(R.drawable.epc)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	//数据相关======================================================================================
	@Override
	public void initDate()
	{
		super.initDate();
		BackData();
	}
	
	//当退出这个Activity的时候，注销本次的内存
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (imageLoader != null)
		{
			imageLoader.destroy();
		}
	}

	/**
	 * 请求网络数据，并进行解析
	 */
	private void BackData(){
			// Sends companyId and memberId as a JSON body to SubscribeTypeList_URl. The reply
			// fills subscribeid, subscribemsgtype and mlist, and then sets a fresh adapter on the
			// list.
			JSONObject json = null;
			try
			{
				json = new JSONObject();
				json.put("companyId", LoginMessage.Dmember.getCompanyid());
				json.put("memberId", LoginMessage.Dmember.getMemberid());
				WebUtils = new WebUtils(json.toString(),Contacts.SubscribeTypeList_URl, FollowActivity.this);
				WebUtils.setFinishListener(new WebUtils.DataFinishListener()
				{
					//网络请求回调
					@Override
					public void dataFinishSuccessfully(String result) throws Exception
					{
						//对数据进行剥离和装载
						JSONObject jsonTotal = new JSONObject(result);

						// optString turns a missing subscribeid or subscribemsgtype into an empty
						// string.
						subscribeid = jsonTotal.optJSONObject("data").optString("subscribeid");
						subscribemsgtype = jsonTotal.optJSONObject("data").optString("subscribemsgtype");
						JSONArray jsonArray = jsonTotal.optJSONObject("data").optJSONArray("list");
						// Each array element becomes one bean, and any missing field on it is
						// stored as "".
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject childJsonObject = (JSONObject) jsonArray.opt(i);
							SubscribeTypeList bean = new SubscribeTypeList();
							bean.content = childJsonObject.optString("content");
							bean.isFollow = childJsonObject.optString("isFollow");
							bean.key = childJsonObject.optString("key");
							bean.value = childJsonObject.optString("value");
							bean.img = childJsonObject.optString("img");
							mlist.add(bean);
						}
						//对解析出来的列表进行数据适配
						adapter = new FollowAdapter(FollowActivity.this, mlist);
						lv_follow.setAdapter(adapter);
					}
				});
				WebUtils.execute();
				
			} catch (Exception e){
				e.printStackTrace();
			}
	}

	// 界面相关======================================================================================
	//  控制标题栏
	@Override
	public void initTitle()
	{
		super.initTitle();
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("订阅中心");
		btn_my_title = (TextView) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(this);
	}

	@Override
	public void initView()
	{
		super.initView();
		lv_follow = (ListView) findViewById(R.id.lv_follow);
		
		//第一次进入订阅中心动画
		animation_for_follow = (RelativeLayout) findViewById(R.id.animation_for_follow);
		// The key defaults to true, so only the first visit shows the overlay, and false is saved
		// at once. On later visits row taps are enabled straight away.
		if(sPreferences.getBoolean("boolean", true)){
			animation_for_follow.setVisibility(View.VISIBLE);
			edit.putBoolean("boolean", false);
			edit.commit();
		}else{
			animation_for_follow.setVisibility(View.GONE);
			lv_follow.setOnItemClickListener(FollowActivity.this);
		}
		// On the first visit, tapping the overlay hides it and only then turns on row taps.
		animation_for_follow.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_my_title:
			finish();
			break;
		case R.id.animation_for_follow:
			animation_for_follow.setVisibility(View.GONE);
			lv_follow.setOnItemClickListener(FollowActivity.this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击列表进入详情界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only a row whose isFollow is exactly "false" opens the details screen; any other value,
		// including "", counts as already subscribed.
		if ("false".equals(mlist.get(position).isFollow))
		{
			Intent intent = new Intent(FollowActivity.this,FollowDetailsActivity.class);
			intent.putExtra("titleString", mlist.get(position).value);
			intent.putExtra("key", mlist.get(position).key);
			intent.putExtra("subscribemsgtype", subscribemsgtype);
			intent.putExtra("subscribeid", subscribeid);
			intent.putExtra("isFollow", mlist.get(position).isFollow);
			// onActivityResult ignores this request code and the result, and always reloads.
			startActivityForResult(intent, 1);
		}
		else
		{
			Toast.makeText(getApplicationContext(), "该类消息已订阅", Toast.LENGTH_SHORT).show();
		}
		
	}

	// 订阅点击事件
	private void updateSubscribe(String json, final boolean tag){
		try
		{
			WebUtils = new WebUtils(json, Contacts.UpdateSubscribe_URl, FollowActivity.this);
			WebUtils.setFinishListener(new WebUtils.DataFinishListener()
			{
				@Override
				public void dataFinishSuccessfully(String result) throws Exception
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						// status is compared as the string "true". Any other value shows a failure
						// toast and leaves mlist as it is.
						if (jsonObject.optString("status").equals("true")){
							// The list is cleared before BackData because BackData appends to
							// mlist. Without the clear, every entry would appear twice. The list
							// is told, as it shows mlist until BackData binds the new rows.
							FollowActivity.this.mlist.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							if (tag == true)
							{
								Toast.makeText(getApplicationContext(), "已订阅", Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(getApplicationContext(), "取消订阅成功", Toast.LENGTH_SHORT).show();
							}
							BackData();
							
						}else{
							if (tag == true)
							{
								Toast.makeText(getApplicationContext(), "订阅失败", Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(getApplicationContext(), "取消订阅失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			WebUtils.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing first keeps BackData's append from duplicating the rows, and the notify keeps
		// the list from drawing rows that are gone.
		mlist.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		BackData();
	}
	//================================================================================================
	
	class FollowAdapter extends BaseAdapter
	{
		private Context mContext;
		/**
		 * This is the activity's mlist, passed in by BackData.
		 */
		private List<SubscribeTypeList> List;

		public FollowAdapter(Context mContext, List<SubscribeTypeList> List)
		{
			this.mContext = mContext;
			this.List = List;
			// Rebuilds the shared options each time an adapter is created.
			initImageLoader();
		}

		@Override
		public int getCount()
		{
			// Counts mlist, which is the same object as List, so the count matches the rows
			// getView reads.
			return mlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			// onItemClick reads mlist by position, so getItem and getItemId are not used for
			// selection.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// A recycled row reuses the child views stored in its tag, so findViewById runs only
			// for newly inflated rows.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.follow_item, parent, false);
				viewHolder.tv_follow_item = (TextView) convertView.findViewById(R.id.tv_follow_item);
				viewHolder.tv_follow_item_content = (TextView) convertView.findViewById(R.id.tv_follow_item_content);
				viewHolder.tv_follow_item_subsctibe = (TextView) convertView.findViewById(R.id.tv_follow_item_subsctibe);
				viewHolder.iv_follow_item = (ImageView) convertView.findViewById(R.id.iv_follow_item);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_follow_item.setText(List.get(position).value);
			viewHolder.tv_follow_item_content.setText(List.get(position).content);
			
			// An empty or failing img URL leaves the epc placeholder in the view.
			imageLoader.displayImage(List.get(position).img,viewHolder.iv_follow_item,options);
			
			// The colour and label are set on every bind, so a recycled row never keeps a previous
			// row's state.
			if ("false".equals(mlist.get(position).isFollow))
			{
				viewHolder.tv_follow_item_subsctibe.setText("+订阅");
				viewHolder.tv_follow_item_subsctibe.setTextColor(getResources().getColor(R.color.orange_text));
			}
			else
			{
				viewHolder.tv_follow_item_subsctibe.setText("取消订阅");
				viewHolder.tv_follow_item_subsctibe.setTextColor(getResources().getColor(R.color.text_gray));
			}

			// 订阅按钮点击事件
			viewHolder.tv_follow_item_subsctibe.setOnClickListener(new View.OnClickListener()
			{
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(View v)
				{
					if ("false".equals(mlist.get(position).isFollow))
					{
						JSONObject json = null;
						try
						{
							json = new JSONObject();
							json.put("companyid", LoginMessage.Dmember.getCompanyid());
							json.put("memberid", LoginMessage.Dmember.getMemberid());
							String memberType;
							// When IS_DOUBLE is set, memberType is "1,2". Otherwise company kind
							// "10" maps to "1", "11" maps to "2", and any other kind maps to "0".
							if (Contacts.IS_DOUBLE){
								memberType="1,2";
							}else{
								if (LoginMessage.Dmember.getCompanyKind().equals("10")) {
									memberType="1";
								} else if (LoginMessage.Dmember.getCompanyKind().equals("11")) {
									memberType="2";
								} else{
									memberType = "0";
								}
							}
							json.put("memberType", memberType);
							json.put("membername", LoginMessage.Dmember.getMembername());
							json.put("memberrealname", LoginMessage.Dmember.getRealname());
							long currentTime = System.currentTimeMillis();
							Date d = new Date(currentTime);
							// Formats to whole seconds in the device's default time zone.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String timess = sdf.format(d);
							json.put("createtime", timess);
							json.put("subscribeid", subscribeid);
							// Adds this row's key to the followed list, for example "3,5" with key
							// "7" becomes "3,5,7". An empty list gives ",7".
							json.put("subscribemsgtype", subscribemsgtype + "," + mlist.get(position).key);

							JSONObject obj = new JSONObject();
							// The member object goes in as a JSON string value, not as a nested
							// object, under dSubscribemsgMember.
							obj.put("dSubscribemsgMember", json.toString());
							updateSubscribe(obj.toString(), true);

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						JSONObject json = null;
						try
						{
							json = new JSONObject();
							json.put("subscribeid", subscribeid);
							// A one-character type string is taken to be this row's key alone and
							// is emptied without any matching.
							if (subscribemsgtype.length() == 1)
							{
								subscribemsgtype = "";
							}
							else
							{
								// Unsubscribing removes the whole key and its comma from the comma-joined
								// type string. For example, "3,5,7" with key "5" becomes "3,7", and
								// "1,10" with key "1" becomes ",10".
								subscribemsgtype = subscribemsgtype.replaceAll("(^|,)" + Pattern.quote(mlist.get(position).key) + "(?=,|$)", "");
							}
							// The field itself is changed before the request is sent. It is only
							// refreshed from the server when a successful update triggers
							// BackData.
							json.put("subscribemsgtype", subscribemsgtype);

							JSONObject obj = new JSONObject();
							obj.put("dSubscribemsgMember", json.toString());
							updateSubscribe(obj.toString(), false);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			});
			return convertView;
		}
	
		/**
		 * Caches one row's child views in the row's tag so they are looked up only once.
		 */
		class ViewHolder
		{
			TextView tv_follow_item;
			TextView tv_follow_item_content;
			ImageView iv_follow_item;
			TextView tv_follow_item_subsctibe;

		}
	}


}
