/*
 * Shows one type of subscribed message as a pageable list fetched from a web endpoint, and lets
 * each row toggle its collected state. onCreateView binds the views and calls initDate. The
 * response listener in initDate parses rows into mlist, attaches or refreshes the adapter, and
 * ends the pull-to-refresh animation. MyListener sets pageStart and isRefresh before calling
 * initDate, and those two fields decide whether the listener builds a new adapter or appends. The
 * adapter shares mlist with the fragment. A row's collect label flips that row's flag and calls
 * updateCollected, which reloads the first page when the server reports failure.
 */
package com.quarobex.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.DetailsMessageActivity;
import com.quarobex.bean.FindSubscribedMsgList;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;
import com.belvatia.forlist.PullToRefreshLayout;
import com.belvatia.forlist.PullableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View contextView;
	private ArrayList<FindSubscribedMsgList> mlist;
	private PullToRefreshLayout ptrl;
	private PullableListView lv_subscribe;
	private SubscribeAdapter adapter;
	/**
	 * Paging window sent with each list request. onLoadMore adds one to pageStart, so it counts
	 * pages rather than rows, and a failed or empty page takes that one back.
	 */
	private int pageLimit = 10;
	private int pageStart = 0;
	/**
	 * Replaced by a fresh LoginMessage.Dmember at the start of each initDate; the row click
	 * handlers read its ids and names when building collection requests.
	 */
	private LoginMessage.Dmember dmember;
	/**
	 * False makes the response listener wrap mlist in a new adapter, and true makes it append to
	 * the existing one; onLoadMore is the only place that sets it to true.
	 */
	private boolean isRefresh = false;
	/**
	 * Holds the most recent request; each initDate and updateCollected call replaces it.
	 */
	private WebUtils WebUtils;
	/**
	 * One holder is shared by all rows, and every getView call reassigns it to the row being
	 * bound.
	 */
	private SubscribeAdapter.ViewHolder holder;
	/**
	 * Set by a row click just before updateCollected. True means the last click was on a row whose
	 * flag was "1", and the response listener picks its toast text from this field.
	 */
	private boolean IScollected = false;
	private TextView tv_error_details;
	/**
	 * Read from the fragment arguments and sent unchanged with every list request.
	 */
	private String subscribemsgtype;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_item, container, false);
		// Views are bound before initDate because its response listener uses ptrl and
		// lv_subscribe.
		initView();
		mlist = new ArrayList<FindSubscribedMsgList>();
		// getArguments() returns null when no arguments were set, so the fragment needs a Bundle
		// holding subscribemsgtype.
		subscribemsgtype = getArguments().getString("subscribemsgtype");
		if (mlist != null && mlist.size() > 0) {
			mlist.clear();
		}
		// A kept fragment whose view is made again loads its first page afresh.
		isRefresh = false;
		pageStart = 0;
		initDate();
		return contextView;
	}

	/**
	 * Sends one list request for the page in pageStart and lets the listener merge the result.
	 * With pageStart 2 and pageLimit 10, the inner object carries "pageStart":2 and "pageLimit":10
	 * alongside the type and member ids.
	 */
	private void initDate() {
		dmember = new LoginMessage.Dmember();
		//订阅信息接口
		String urlPath = Contacts.FindSubscribedMsgList_URL;
		try {
			JSONObject json = new JSONObject();
			json.put("subscribemsgtype", subscribemsgtype);
			json.put("companyid", dmember.getCompanyid());
			json.put("memberid", dmember.getMemberid());
			json.put("pageStart", pageStart);
			json.put("pageLimit", pageLimit);
			JSONObject request = new JSONObject();
			// The member object is stored as a JSON string rather than a nested object, so it
			// arrives escaped inside the outer request.
			request.put("dSubscribemsgMember", json.toString());
			request.put("isHaveComments", "true");

			WebUtils = new WebUtils(request.toString(), urlPath);
			WebUtils.setFinishListener(new WebUtils.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(String jsonStr) throws Exception {
					// A response containing the HttpCookie marker opens Contacts.showDialog and is
					// not parsed further.
					if (jsonStr != null && jsonStr.contains("HttpCookie失效")) {
						Contacts.showDialog(getActivity());
					} else {
						JSONObject jsonObject = new JSONObject(jsonStr);
						boolean status = jsonObject.optBoolean("status");
						// A false status undoes the page step, so the next load more asks for the
						// same page again. A failed page 3 leaves pageStart at 2, and the next
						// onLoadMore sends 3. A failed first page leaves it at -1, so load more
						// then sends 0.
						if (!status) {
							pageStart = pageStart - 1;
							Toast.makeText(getActivity().getApplicationContext(), "没有更多数据了",
									Toast.LENGTH_SHORT).show();
							ptrl.refreshFinish(0);
						} else {
							JSONArray arr = jsonObject.optJSONArray("data");
							ArrayList<FindSubscribedMsgList> slist = new ArrayList<FindSubscribedMsgList>();
							slist.clear();
							// Each element is copied field by field, and optString yields an empty
							// string for a missing key, so absent fields never become null.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject temp = (JSONObject) arr.opt(i);
								FindSubscribedMsgList bean = new
								FindSubscribedMsgList();
								bean.announcementid = temp.optString("announcementid");
								bean.collected = temp.optString("collected");
								bean.count = temp.optString("count");
								bean.createDate = temp.optString("createDate");
								bean.title = temp.optString("title");
								slist.add(bean);
							}
							// First page (or a load more before any first page came): a new adapter
							// is wrapped around mlist, which the caller has already cleared.
							if (!isRefresh || adapter == null) {
								mlist.addAll(slist);
								adapter = new SubscribeAdapter(getActivity(), mlist);
								lv_subscribe.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								ptrl.refreshFinish(0);
							} else {
								// On load more, an empty data array is handled like a false
								// status: pageStart steps back and no rows are added.
								if (slist.size() > 0) {
									mlist.addAll(slist);
									adapter.notifyDataSetChanged();
									ptrl.refreshFinish(0);
								} else {
									pageStart = pageStart - 1;
									Toast.makeText(getActivity().getApplicationContext(), "没有更多数据了",
											Toast.LENGTH_SHORT).show();
									adapter.notifyDataSetChanged();
									ptrl.refreshFinish(0);
								}
							}
						}
					}
				}
			});
			WebUtils.execute(new String[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		tv_error_details = (TextView) contextView.findViewById(R.id.tv_error_details);
		tv_error_details.setTextSize(15);
		ptrl = (PullToRefreshLayout) contextView.findViewById(R.id.refresh_view_order);
		ptrl.setOnRefreshListener(new MyListener());
		lv_subscribe = (PullableListView) contextView.findViewById(R.id.lv_subscribe);
		lv_subscribe.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * position indexes mlist directly, and it matches the visible row because the adapter was
	 * built around that same list; the collected string is passed along unchanged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), DetailsMessageActivity.class);
		intent.putExtra("announcementId", mlist.get(position).announcementid);
		//是否已收藏
		intent.putExtra("collected", mlist.get(position).collected);
		startActivity(intent);
	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// A pull-down starts over: clearing mlist and resetting pageStart to 0 make the
			// listener's first-page branch rebuild the adapter from only the new rows.
			isRefresh = false;
			pageStart = 0;
			mlist.clear();
			initDate();
			// the adapter only exists once the first page has arrived
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Load more appends, because isRefresh true keeps the current adapter; if no first
			// page has arrived yet, the listener still takes its new-adapter branch.
			isRefresh = true;
			pageStart = pageStart + 1;
			initDate();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	class SubscribeAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * This is the same ArrayList object passed in as mlist, so rows added to mlist appear
		 * after notifyDataSetChanged without rebuilding the adapter.
		 */
		private ArrayList<FindSubscribedMsgList> list;
		private LayoutInflater inflater;

		/**
		 * 订阅适配器
		 * 
		 * @param mContext
		 * @param list
		 */
		@SuppressWarnings("static-access")
		public SubscribeAdapter(Context mContext, ArrayList<FindSubscribedMsgList> list) {
			this.mContext = mContext;
			this.
			list
					=
					list;
			System.out
					.println("=====SubscribeAdapter=====");
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			System.out.println("=====getCount=====" + list.size());
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			System.out.println("=====getItem=====" + list.get(position));
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			System.out.println("=====getItemId=====" + position);
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("=====getView=====");
			// convertView is reused when the list recycles a row, and the holder stored with
			// setTag spares the four findViewById lookups on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_subscribe_lv, null);
				holder = new ViewHolder();
				holder.tv_subfragment_item_title = (TextView)
				convertView.findViewById(R.id.tv_subfragment_item_title);
				holder.tv_subfragment_item_subscribe = (TextView)
				convertView.findViewById(R.id.tv_subfragment_item_subscribe);
				holder.tv_subfragment_item_message = (TextView)
				convertView.findViewById(R.id.tv_subfragment_item_message);
				holder.tv_subfragment_item_time = (TextView)
				convertView.findViewById(R.id.tv_subfragment_item_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_subfragment_item_title.setText(list.get(position).title);
			holder.tv_subfragment_item_message.setText("(" + list.get(position).count + ")");
			holder.tv_subfragment_item_time.setText(list.get(position).createDate);
			// A collected value of "1" shows the 收藏 label with the collection_false icon; any
			// other value, including an empty string, shows 取消 with collection_true.
			if ("1".equals(list.get(position).collected)) {
				System.out.println("=====getView1=====position-->" + position + "===list.get(position)-->" + list.get(position).collected);
				holder.
				tv_subfragment_item_subscribe
						.setText("  收藏\t\t");
				Drawable subscribe_collection_false = getResources()
						.getDrawable(R.drawable.subscribe_collection_false);
				// setCompoundDrawables draws a drawable using its own bounds, so the bounds are
				// set to its minimum size first; without them the icon would not appear.
				subscribe_collection_false.setBounds(0, 0,
						subscribe_collection_false
								.getMinimumWidth(),
						subscribe_collection_false
								.getMinimumHeight());
				holder.
						tv_subfragment_item_subscribe
						.
						setCompoundDrawables(
								subscribe_collection_false,
								null, null, null);
			} else {

				System.out.println("=====getView2=====position-->" + position + "===list.get(position)-->" + list.get(position).collected);
				holder.
				tv_subfragment_item_subscribe
						.setText("  取消\t\t");
				Drawable subscribe_collection_true = getResources()
						.getDrawable(R.drawable.subscribe_collection_true);
				subscribe_collection_true.setBounds(0, 0,
						subscribe_collection_true
								.getMinimumWidth(),
						subscribe_collection_true
								.getMinimumHeight());
				holder.
						tv_subfragment_item_subscribe
						.setCompoundDrawables(
								subscribe_collection_true,
								null, null, null);
			}

			// A new listener is attached on every bind and captures this position. A click flips
			// the row's flag in the list before the request is sent, so the next re-render already
			// shows the new state.
			holder.tv_subfragment_item_subscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A "1" row sends an add request: the flag becomes "0", IScollected is set,
					// and the member's ids and names go out wrapped as a string under
					// dCollectionMember.
					if ("1".equals(list.get(position).collected)) {
						System.out
								.println(
										"=====getViewonClick1=====");
						try {
							list.
									get(position).
									collected
									= "0";
							IScollected = true;
							JSONObject object = new JSONObject();
							object.put("announcementid",
									list.get(position).announcementid);
							object.put("companyid",
									dmember.getCompanyid());
							object.put("delestatus", "0");
							object.put("memberid",
									dmember.getMemberid());
							object.put("membername",
									dmember.getMembername());
							object.put("memberrealname"
									, dmember.getRealname());
							JSONObject json = new
									JSONObject();
							json.put("dCollectionMember",
									object.toString());
							updateCollected(
									json.toString(),
									Contacts
											.AddCollection_URl);
							holder.tv_subfragment_item_subscribe.setText("  取消\t\t");
							Drawable subscribe_collection_true = getResources()
									.getDrawable(R.drawable.subscribe_collection_true);
							subscribe_collection_true.setBounds(0, 0,
									subscribe_collection_true
											.getMinimumWidth(),
									subscribe_collection_true.getMinimumHeight());
							holder.
									tv_subfragment_item_subscribe
									.setCompoundDrawables(
											subscribe_collection_true,
											null, null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						System.out.println("=====getViewonClick2=====");
						try {
							IScollected = false;
							list.get(position).collected = "1";
							// The delete request carries a single announcement id under ids, with
							// the company and member ids.
							JSONObject object = new JSONObject();
							object.put("ids", list.get(position).announcementid);
							object.put("companyid", dmember.getCompanyid());
							object.put("memberid", dmember.getMemberid());
							updateCollected(
									object.toString(), Contacts.DelPartCollection_URl);
							holder.
							tv_subfragment_item_subscribe
									.setText("  收藏\t\t");
							Drawable subscribe_collection_false = getResources()
									.getDrawable(
											R.drawable.subscribe_collection_false);
							subscribe_collection_false.setBounds(
									0, 0,
									subscribe_collection_false
											.getMinimumWidth(),
									subscribe_collection_false
											.getMinimumHeight());
							holder.
									tv_subfragment_item_subscribe
									.setCompoundDrawables(
											subscribe_collection_false,
											null, null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			return convertView;
		}

		/**
		 * 更新收藏状态
		 */
		protected void updateCollected(String string, String Url) {

			WebUtils = new WebUtils(string, Url,
					getActivity());
			WebUtils.setFinishListener(new WebUtils.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(String jsonStr) throws Exception {
					// The adapter is refreshed first so every row re-renders from the flag the
					// click already flipped, whatever the server answers.
					adapter.notifyDataSetChanged();
					JSONObject jsonObject = new JSONObject(jsonStr);
					// IScollected picks between the add toasts and the remove toasts.
					if (IScollected) {
						if

						(jsonObject.optBoolean("status")) {
							Toast.makeText(getActivity().getApplicationContext(),
									"收藏成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getActivity().getApplicationContext(),
									"收藏失败",
									Toast.LENGTH_SHORT).show();
							//刷新数据
							isRefresh = false;
							// After a failed answer the local flag no longer matches the server,
							// so the list is cleared and page 0 is loaded again to take the flags
							// from the server.
							pageStart = 0;
							mlist.clear();
							initDate();
						}
					} else {
						if

						(jsonObject.optBoolean("status")) {
							Toast.makeText(getActivity().getApplicationContext(),
									"取消成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getActivity().getApplicationContext(),
									"取消失败",
									Toast.LENGTH_SHORT).show();
							//刷新数据
							isRefresh = false;
							// This is the same reload as in the add branch.
							pageStart = 0;
							mlist.clear();
							initDate();
						}
					}
				}
			});
			WebUtils.execute(new String[0]);

		}

		/**
		 * Caches a row's four text views; getView stores it on the row view with setTag and
		 * fetches it back when the row is reused.
		 */
		public class ViewHolder {
			TextView tv_subfragment_item_title, tv_subfragment_item_subscribe,
					tv_subfragment_item_message, tv_subfragment_item_time;
		}
	}
}
