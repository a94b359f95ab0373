/*
 * Shows the member's subscription categories as tabs over a pager, with one SubscribeFragment per
 * category. Each onResume posts the company and member ids to fetch the category list. A null or
 * empty reply shows the empty-data image, and a reply containing the expired-cookie text opens
 * Contacts.showDialog. A non-empty array is parsed on a worker thread and handed to mUIHandler,
 * which replaces mlist (the list shared with the pager adapter) and refreshes pager and tabs.
 * Fragments are cached per category key in CacheUitls, and that cache is emptied in onDestroy.
 */
package com.quarobex.activity.subscribe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarobex.application.MyApplication;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.SubscribeTypeList;
import com.quarobex.config.Contacts;
import com.quarobex.fragment.SubscribeFragment;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.CacheUitls;
import com.quarobex.utils.WebUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类：订阅主界面，上边层滑动的订阅类别，下边是对应的订阅类别消息界面
 * 业务：1、整合订阅类别和订阅消息到一个页面
 */
public class SubscribeActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager pager;
	private TabPageIndicator indicator;
	private FragmentPagerAdapter adapter;
	private ImageView message_null;

	private LinearLayout tv_subscribe_more;//更多的加号
	private RelativeLayout animation_for_follow_subscribe;//刚进入订阅界面的遮挡部分
	private RelativeLayout animation_for_follow_subscribe_forList;//列表遮挡部分

	/**
	 * Shared by reference with TabPageIndicatorAdapter, and changed only on the main thread inside
	 * mUIHandler.
	 */
	private ArrayList<SubscribeTypeList> mlist = new ArrayList<SubscribeTypeList>();//订阅类别列表

	private WebUtils WebUtils;
	private Fragment subscribefragment;//每个子订阅类别的fragment，由tabpage动态加载


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscribe);
		MyApplication.getInstance().setmListActivity(this);
		if (mlist != null && mlist.size() > 0) {
			mlist.clear();
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		message_null = (ImageView) findViewById(R.id.message_null);//暂无数据的图片
		// The adapter is bound while mlist is still empty; tabs appear only after mUIHandler fills
		// the list and notifies.
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(),mlist);

		pager = (ViewPager) findViewById(R.id.pager);//显示子标签的部分，即对应的订阅类别fragment
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);//显示tabpage的滑动条
		indicator.setViewPager(pager);

		tv_subscribe_more = (LinearLayout) findViewById(R.id.tv_subscribe_more);
		tv_subscribe_more.setOnClickListener(this);
		
		animation_for_follow_subscribe_forList = (RelativeLayout) findViewById(R.id.animation_for_follow_subscribe_forList);
	}

	private void initData() {
		try {
			JSONObject json = new JSONObject();
				json.put("companyId",LoginMessage.Dmember.getCompanyid());
				json.put("memberId",LoginMessage.Dmember.getMemberid());
			WebUtils = new WebUtils(json.toString(),
					Contacts.findSubscribeTypeList_URl, this);
			WebUtils.setFinishListener(new WebUtils.DataFinishListener() {
				public void dataFinishSuccessfully(String data) {
					// A null reply leads to the same empty screen as an empty array or a parse
					// failure.
					if (data == null) {
						pager.setVisibility(View.GONE);
						indicator.setVisibility(View.GONE);
						message_null.setVisibility(View.VISIBLE);

						return;
					}
					try {
						if (data != null
								&& data.contains("HttpCookie失效")) {
							Contacts.showDialog(SubscribeActivity.this);

						} else {
							JSONObject json = new JSONObject(data);
							// optJSONArray returns null when "data" is absent or not an array, and
							// the check below treats that as no categories.
							final JSONArray array = json.optJSONArray("data");

							if (array == null || array.length() <= 0) {
								pager.setVisibility(View.GONE);
								indicator.setVisibility(View.GONE);
								message_null.setVisibility(View.VISIBLE);
							} else {
								// Parsing runs off the main thread. Views, and the list the pager
								// shows, are changed only in mUIHandler: message 1 carries the parsed
								// categories.
								new Thread(new Runnable() {
									public void run() {
										try {
											final ArrayList<SubscribeTypeList> beans = new ArrayList<SubscribeTypeList>();
											for (int i = 0; i < array.length(); i++) {
												JSONObject temp = (JSONObject) array.opt(i);
												SubscribeTypeList bean = new SubscribeTypeList();
														bean.key=temp.optString("key");
														bean.value=temp.optString("value");
												beans.add(bean);
											}
											// Only the finished list crosses to the main thread,
											// as the message object.
											mUIHandler.obtainMessage(1, beans).sendToTarget();
										} catch (Exception e) {
											e.printStackTrace();
										}
									};
								}).start();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						pager.setVisibility(View.GONE);
						indicator.setVisibility(View.GONE);
						message_null.setVisibility(View.VISIBLE);
					}
				}
			});
			WebUtils.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Clearing before adding keeps repeated resumes from stacking duplicate
				// categories.
				if (mlist != null && mlist.size() > 0) {
					mlist.clear();
				}
				// Message 1 is sent only by the worker above, always with an ArrayList of
				// categories, which this cast expects.
				mlist.addAll((ArrayList<SubscribeTypeList>) msg.obj);
				if (mlist.size() > 0) {
					pager.setVisibility(View.VISIBLE);
					indicator.setVisibility(View.VISIBLE);
					message_null.setVisibility(View.GONE);
				}else{
					pager.setVisibility(View.GONE);
					indicator.setVisibility(View.GONE);
					message_null.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				// The tab strip keeps its own tabs, so it is notified separately from the pager
				// adapter.
				indicator.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};


	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		private List<SubscribeTypeList> list;

		public TabPageIndicatorAdapter(FragmentManager fm, List<SubscribeTypeList> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {

			// A fragment cached for this key is reused, and a new SubscribeFragment is made only
			// when none exists. Either way its arguments are set again to carry the key as
			// subscribemsgtype.
			if (!CacheUitls.cacheSubscriberFragment
					.containsKey(list.get(position).key)) {
				subscribefragment = new SubscribeFragment();
			} else {
				subscribefragment = CacheUitls.cacheSubscriberFragment
						.get(list.get(position).key);
			}
			Bundle b = new Bundle();
			b.putString("subscribemsgtype", list.get(position).key);
			subscribefragment.setArguments(b);
			if (!CacheUitls.cacheSubscriberFragment
					.containsKey(list.get(position).key)) {
				CacheUitls.cacheSubscriberFragment(list.get(position).key,
						subscribefragment);
			}
			return subscribefragment;
		}

		// one id per type key, and every page looked up again, so after the subscribed types change
		// each tab keeps its own type's fragment
		@Override
		public long getItemId(int position) {
			return list.get(position).key.hashCode();
		}

		@Override
		public int getItemPosition(Object object) {
			// With POSITION_NONE, the pager asks for every page again on each
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

		public CharSequence getPageTitle(int position) {
			// Tab titles come from each category's value; the key is never shown.
			return list.get(position).value;
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}
	
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.tv_subscribe_more:
				// Opens FollowActivity; returning here runs onResume, which fetches the category
				// list again.
				intent = new Intent(this, FollowActivity.class);
				startActivity(intent);
				break;
			case R.id.animation_for_follow_subscribe:
				animation_for_follow_subscribe.setVisibility(View.GONE);
				break;
			case R.id.animation_for_follow_subscribe_forList:
				animation_for_follow_subscribe_forList.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Flags in Contacts that this activity is stopped. onDestroy clears the flag and empties
		// the fragment cache, so a new instance builds fresh fragments.
		Contacts.ISACTIVITYPAUSE=true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Contacts.ISACTIVITYPAUSE=false;
		CacheUitls.cleanCacheFragment(CacheUitls.cacheSubscriberFragment);
		
	}
}
