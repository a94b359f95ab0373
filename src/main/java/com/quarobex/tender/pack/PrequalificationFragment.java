/*
 * Shows a tabbed pager of prequalification categories: a fixed "所有业务" tab first, then one tab per
 * title fetched from the server. onCreateView builds the pager and the indicator on an empty
 * shared list, then sends a request. A worker thread parses the response into TenderTitleBin
 * objects, and mUIHandler appends them to that list and refreshes the pager and the tabs. The
 * adapter reads mArrayList directly, so the tab count and the titles always follow that list.
 */
package com.quarobex.tender.pack;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 资格预审主页的fragment */

public class PrequalificationFragment extends Fragment {


	private View view;
	
	@SuppressLint("InflateParams")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
		 // The view is kept in a field because initView finds its children through it.
		 view = inflater.inflate(R.layout.prequalification_fragment_layout,null);
		 // The child manager and the list must exist before initView, because the adapter is built
		 // from both.
		 childFragmentManager = getChildFragmentManager();
		 mArrayList = new ArrayList<TenderTitleBin>();
		 // initView must run before initData, because the response callback calls
		 // notifyDataSetChanged on the adapter and the indicator.
		 initView();
		 initData();
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/** 网络请求获取页面数据*/
	private void initData()
	{
		resquentForPrequalificationTitle();
	}
	
	/** 网络请求返回预审的顶层栏目头部*/
	private void resquentForPrequalificationTitle()
	{
		try
		{
			// The body is a JSON object holding only the type key. The listener is set before
			// execute() so no result is missed.
			JSONObject json = new JSONObject();
			json.put("type", Contacts.PREQUALIFICATION_NOTICE);
			webUtils = new WebUtils(json.toString(),Contacts.FINDMEMBERATTENTIONLIST_URL,getActivity());
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {
				
				@Override
				public void dataFinishSuccessfully( final String data) 
				{
					// Clearing first keeps a repeated response from adding the titles twice.
					if(mArrayList != null && mArrayList.size()>0)mArrayList.clear();
					// On this marker the dialog is shown and the pager is told of the cleared list.
					if(data != null && data.contains("HttpCookie失效"))
					{
						Contacts.showDialog(getActivity());
						adapter.notifyDataSetChanged();
						indicator_prequalification.notifyDataSetChanged();
						return;
					}
					new Thread(new Runnable() 
					{
						
						@Override
						public void run() 
						{
							try 
							{
								// Parsing runs off the main thread, so the UI, and the list the
								// pager shows, may only be touched through mUIHandler.
								Thread.sleep(500);
								// Titles are collected into a local list and handed over whole as
								// msg.obj, so the shared list changes in one step on the handler's
								// thread.
								final ArrayList<TenderTitleBin> bins = new ArrayList<TenderTitleBin>();
								JSONObject json = new JSONObject(data);
								// optJSONArray gives null when "data" is missing or not an array.
								// Then length() throws, the catch below prints it, and no message
								// is sent.
								JSONArray array = json.optJSONArray("data");
								for(int i = 0;i<array.length();i++)
								{
									// optString gives "" for a missing key, so an item
									// {"title":"A","id":"7"} gets sort "".
									JSONObject temp = (JSONObject) array.opt(i);
									TenderTitleBin tenderTitleBin = new TenderTitleBin();
									tenderTitleBin.setTitle(temp.optString("title"));
									tenderTitleBin.setSort(temp.optString("sort"));
									tenderTitleBin.setId(temp.optString("id"));
									bins.add(tenderTitleBin);
								}
								mUIHandler.obtainMessage(1, bins).sendToTarget();
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					}).start();
					// This runs before the worker's message arrives, at least 500 ms later. Until
					// then the pager shows only the fixed first tab.
					adapter.notifyDataSetChanged();
					indicator_prequalification.notifyDataSetChanged();
				}
			});
			webUtils.execute();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/** 初始化UI*/

	private void initView()
	{
		pager_prequalification = (ViewPager)view.findViewById(R.id.pager_prequalification);
		indicator_prequalification = (TabPageIndicator)view.findViewById(R.id.indicator_prequalification);
		prequalification_text = (LinearLayout) view.findViewById(R.id.prequalification_text);
		// The adapter takes its count and titles from the mArrayList field.
		adapter = new TabPageIndicatorAdapter(childFragmentManager,mArrayList);
		pager_prequalification.setAdapter(adapter);
		// The indicator builds its tabs from the pager's adapter, so setAdapter has to come first.
		indicator_prequalification.setViewPager(pager_prequalification);
		prequalification_text.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(getActivity(), AttentionConditionActivity.class);
				startActivity(intent);
			}
		});
	}
	

	@SuppressWarnings({ "rawtypes", "deprecation" })
	class TabPageIndicatorAdapter extends FragmentPagerAdapter
	{
		private DetelFragmentForTen detelFragmentForTen;
		public TabPageIndicatorAdapter(FragmentManager fm,ArrayList<TenderTitleBin> list) {
			super(fm);
		}


		// Each call builds a new DetelFragmentForTen. Page 0 gets the fixed type, and page n gets
		// the id of mArrayList.get(n - 1).
		@Override
		public Fragment getItem(int position) {
			
			
			Bundle bundle = new  Bundle();
			if(position ==0)
			{
				detelFragmentForTen = new DetelFragmentForTen();
				detelFragmentForTen.setTenderFragmentType("所有业务");
			}
			else
			{
				detelFragmentForTen = new DetelFragmentForTen();
				// With titles [A, B], page 2 gets B's id.
				detelFragmentForTen.setTenderFragmentType(mArrayList.get(position - 1).getId());

			}
			
			return detelFragmentForTen;
		}

		@Override
		public int getCount() {
			// One page is added for the fixed tab, so an empty list gives 1 page and three titles
			// give 4.
			return mArrayList.size()+1;
		}
		
		
		@Override
		public CharSequence getPageTitle(int position) {
			return position==0?"所有业务":mArrayList.get(position-1).getTitle();
		}

	}
	private ViewPager pager_prequalification;
	private TabPageIndicator indicator_prequalification;
	private TabPageIndicatorAdapter adapter;
	private LinearLayout prequalification_text;
	private WebUtils webUtils;
	private ArrayList<TenderTitleBin> mArrayList;
	private FragmentManager childFragmentManager;
	/** 在handler里面更新UI*/
	public Handler mUIHandler = new Handler()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) 
		{
			// Only what 1 is acted on; any other message is ignored.
			switch(msg.what)
			{
				case 1:
					try 
					{
						// The cast relies on the worker sending an ArrayList<TenderTitleBin> as
						// obj.
						mArrayList.addAll((ArrayList<TenderTitleBin>) msg.obj);
						adapter.notifyDataSetChanged();
						indicator_prequalification.notifyDataSetChanged();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					break;
			}
		};
	};
}
