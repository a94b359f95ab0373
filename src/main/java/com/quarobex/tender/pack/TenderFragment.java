/*
 * Shows tender information as tabs: a fixed "所有业务" tab followed by one tab for each followed
 * category fetched from the server. onCreateView inflates the layout and creates an empty
 * mArrayList. It then wires the pager and indicator to an adapter that shares that same list, and
 * requests the category list. The response is parsed on a worker thread and handed to mUIHandler,
 * which appends the tabs, reports their count through the callback registered with getListSize,
 * and refreshes the views. The "more" button opens AttentionConditionActivity with the index of
 * the current tab.
 */
package com.quarobex.tender.pack;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarobex.bean.TenderTitleBin;
import com.quarobex.config.Contacts;
import com.quarobex.fragment.FragmentCallBack;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 招标信息的fragment，按关注的分类显示标签页
 */
public class TenderFragment extends Fragment{
	
	private ViewPager pager_tender;
	private TabPageIndicator indicator_tender;
	private TabPageIndicatorAdapter adapter;
	/**
	 * The adapter shares this same instance, so its page count and titles follow whatever the list
	 * holds.
	 */
	private ArrayList<TenderTitleBin> mArrayList;
	private FragmentManager supportFragmentManager;
	private WebUtils webUtils;
	private LinearLayout tv_tender_more;
	
	/**
	 * Must be registered through getListSize before the first response arrives, because message 1
	 * calls it before refreshing the views.
	 */
	private FragmentCallBack fragmentcallback;
	private int fragmentTitle;
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tender_frament_layout, container, false);
		// The child fragment manager makes the tab fragments belong to this fragment.
		supportFragmentManager = getChildFragmentManager();
		// The list is created before initView because the adapter captures this reference.
		this.mArrayList = new ArrayList<TenderTitleBin>();
		initView();
		initData();

		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	
	/**
	 * 请求tabPagerItem
	 */
	private void initData() {
		try {
			JSONObject json = new JSONObject();
			// The request body is {"type": Contacts.TENDER_NOTICE}.
			json.put("type", Contacts.TENDER_NOTICE);
			webUtils = new WebUtils(json.toString(), Contacts.FINDMEMBERATTENTIONLIST_URL, getActivity());
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(final String data) {
					// 每次刷新先清空列表
					if (mArrayList != null && mArrayList.size() > 0){
						mArrayList.clear();
						// the pager counts its pages from this list, so it is told at once
						adapter.notifyDataSetChanged();
						indicator_tender.notifyDataSetChanged();
					}
					// A response containing "HttpCookie失效" shows the expired-session dialog. A
					// null response takes the other branch, where parsing throws inside the
					// thread's catch, so no tabs are added.
					if (data != null && data.contains("HttpCookie失效")) {
						Contacts.showDialog(getActivity());
					} else {
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									
									// Parsing happens on a worker thread after a 500 ms pause. The
									// UI is updated only through mUIHandler's message 1, which
									// also adds the parsed tabs to the list the pager shows.
									Thread.sleep(500);
									
									final ArrayList<TenderTitleBin> bins = new ArrayList<TenderTitleBin>();
									JSONObject json = new JSONObject(data);
									JSONArray array = json.optJSONArray("data");
									// Each element becomes a TenderTitleBin carrying its "title",
									// "sort" and "id" strings.
									for (int i = 0; i < array.length(); i++) {
										JSONObject temp = (JSONObject) array.opt(i);
										TenderTitleBin bin = new TenderTitleBin();
										bin.setTitle(temp.optString("title"));
										bin.setSort(temp.optString("sort"));
										bin.setId(temp.optString("id"));
										bins.add(bin);
									}
									// The handler is built with the no-argument constructor, so
									// message 1 runs on the looper of the thread that created this
									// fragment, not on the worker thread.
									mUIHandler.obtainMessage(1, bins).sendToTarget();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			});
			webUtils.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Handler mUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				try {
					// The parsed tabs are appended to the list the pager already holds, which the
					// response callback has just cleared.
					mArrayList.addAll((ArrayList<TenderTitleBin>) msg.obj);
					// The reported count excludes the fixed "所有业务" tab.
					fragmentcallback.callbackTender(mArrayList.size());
					adapter.notifyDataSetChanged();
					indicator_tender.notifyDataSetChanged();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		
		
	};


	/**
	 * 页面控件的初始化
	 */
	private void initView() {
//		获取控件TabPageframent
		indicator_tender = (TabPageIndicator) view.findViewById(R.id.indicator_tender);
		pager_tender = (ViewPager) view.findViewById(R.id.pager_tender);
		tv_tender_more = (LinearLayout) view.findViewById(R.id.tv_tender_more);
		// At this point the list is empty, so the pager starts with just the one fixed tab.
		adapter = new TabPageIndicatorAdapter(supportFragmentManager, mArrayList);
		pager_tender.setAdapter(adapter);
		
		indicator_tender.setViewPager(pager_tender);
		tv_tender_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AttentionConditionActivity.class);
				// The "titlepostion" extra holds the pager index: 0 is "所有业务", and any index i
				// greater than 0 maps to mArrayList element i−1.
				intent.putExtra("titlepostion",pager_tender.getCurrentItem());
				startActivity(intent);
			}
		});
	}

	public class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		private ArrayList<TenderTitleBin> mList;
		private DetelFragmentForTen detelFragmentForTen;

		public TabPageIndicatorAdapter(FragmentManager fm,
				ArrayList<TenderTitleBin> mArrayList) {
			super(fm);
			this.mList = mArrayList;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			// Example: with categories [A, B] there are three pages, and page 2 gets B's id as its
			// type. FragmentPagerAdapter calls getItem only when it has no fragment for that
			// position, so refreshing the list does not rebuild pages already created.
			if (position == 0) {
				detelFragmentForTen = new DetelFragmentForTen();
				detelFragmentForTen.setTenderFragmentType("所有业务");
			}else{
				detelFragmentForTen = new DetelFragmentForTen();
				detelFragmentForTen.setTenderFragmentType(mList.get(position - 1).getId());
			}
			
			
			getArgs(position);
			return detelFragmentForTen;
		}

		@Override
		public int getCount() {
			// One page is added for the fixed "所有业务" tab that precedes the categories.
			return mArrayList.size()+1;
		}
		/**
		 * 返回标签标题，并记录位置
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			
			// This records the position whose title was requested most recently; the indicator
			// asks for every title, so it is not the tab shown.
			fragmentTitle = position;
			// The title uses the same index shift as getItem.
			return  position == 0 ? "所有业务": mArrayList.get(position - 1).getTitle();
		}
	}

	private int getArgs(int args) {
		return args;

	}
	
	/**
	 * Despite its name, this method only stores the callback that later receives the category
	 * count.
	 */
	public void getListSize(FragmentCallBack fragmentCallBack){
		this.fragmentcallback = fragmentCallBack;
	}
}
