/*
 * Shows the user's followed categories of one notice type as a four-column grid that can be
 * reordered by dragging and trimmed in an edit mode, then saves the new order to the server.
 * onCreate loads the list with one request and appends each entry to the static beforeWorksList,
 * which both the activity and the static adapter read and write. A long press or the edit button
 * turns on edit mode in the adapter, so each cell shows its delete icon. Drags swap list entries,
 * and the done action sends the ids with their new 1-based sort numbers. The back key, the back
 * button and a successful save all go through setStartToMainTender, which clears the shared list.
 */
package com.quarobex.tender.pack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.tender.MainTenderActivity;
import com.quarobex.bean.TenderTitleBin;
import com.quarobex.config.Contacts;
import com.quarobex.recycle.pack.CancelEditVewLinstener;
import com.quarobex.recycle.pack.ItemTouchHelperAdapter;
import com.quarobex.recycle.pack.ItemTouchHelperViewHolder;
import com.quarobex.recycle.pack.MyItemClickListener;
import com.quarobex.recycle.pack.MyItemDecoration;
import com.quarobex.recycle.pack.MyItemLongClickListener;
import com.quarobex.recycle.pack.MyRecyclerView;
import com.quarobex.recycle.pack.OnStartDragListener;
import com.quarobex.recycle.pack.SimpleItemTouchHelperCallback;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：仿拖拽关注、招标、资审的分类管理列表页面
 */
public class RecycleForDragActivity extends Activity implements View.OnClickListener, CancelEditVewLinstener, OnStartDragListener, MyItemClickListener, MyItemLongClickListener {
	/**
	 * Static, so its contents outlive one activity instance; initData only appends, so the list
	 * must be emptied before the page loads again (setStartToMainTender does this) or entries
	 * would appear twice.
	 */
	static List<TenderTitleBin> beforeWorksList = new ArrayList<TenderTitleBin>();

	/**
	 * Set false when the edit button turns on edit mode, and back to true by sortAndFinishAct and
	 * setStartToMainTender; while it is false, a tap on the button saves the order.
	 */
	public boolean butTagForChange = true;
	private MyRecyclerView home_rv;
	/**
	 * Set when edit mode starts, so that the next touch down reaching the grid's touch listener
	 * turns edit mode off again; that listener then clears it.
	 */
	private boolean itemlongClickFlag = false;
	private RecyclerListAdapter adapter;
	private RelativeLayout black_recycle_activity_btn;
	private TextView fliter_for_done_btn;
	/**
	 * 0 for tender notices and any other value for prequalification notices; it is read from the
	 * launching intent and later copied into Contacts.FRAGMENTTAG.
	 */
	private int noticeType;
	private WebUtils webUtils;
	private WebUtils webUtilsForSort;
	/**
	 * Comma-joined ids and their 1-based positions, rebuilt by sortAndFinishAct just before each
	 * save request.
	 */
	private String parameterToBackGroundIds = "";
	private String parameterToBackGroundSorts = "";

	/**
	 * Stays true until the first long press; after that, the edit button only relabels itself and
	 * no longer switches edit mode on.
	 */
	private boolean tagForLogItemC = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycle_activity_main);
		// Read before initData, which picks the request type from it.
		noticeType = getIntent().getIntExtra("startToRecycle", 0);
		// initView must run first, because the response callback in initData calls
		// notifyDataSetChanged on the adapter it creates.
		initView();
		initData();
	}

	private void initData() {
		try {
			JSONObject json = new JSONObject();
			if (noticeType == 0) {
				json.put("type", Contacts.TENDER_NOTICE);
			} else {
				json.put("type", Contacts.PREQUALIFICATION_NOTICE);
			}
			webUtils = new WebUtils(json.toString(), Contacts.FINDMEMBERATTENTIONLIST_URL, RecycleForDragActivity.this);
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(String data) {
					try {
						// A response carrying the cookie-expiry text shows the dialog from
						// Contacts and leaves the list untouched.
						if (data != null && data.contains("HttpCookie失效")) {
							Contacts.showDialog(RecycleForDragActivity.this);
						} else {
							JSONObject json = new JSONObject(data);
							JSONArray jsonArray = json.optJSONArray("data");
							// Each element of data becomes one TenderTitleBin appended in server
							// order; optString turns missing fields into empty strings.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject temp = (JSONObject) jsonArray.opt(i);
								TenderTitleBin tenderTitleBin = new TenderTitleBin();
								tenderTitleBin.setTitle(temp.optString("title"));
								tenderTitleBin.setSort(temp.optString("sort"));
								tenderTitleBin.setId(temp.optString("id"));
								beforeWorksList.add(tenderTitleBin);
							}
							// The whole grid is refreshed once, after every entry has been added.
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			webUtils.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		black_recycle_activity_btn = (RelativeLayout) findViewById(R.id.black_recycle_activity_btn);
		fliter_for_done_btn = (Button) findViewById(R.id.fliter_for_done_btn);
		black_recycle_activity_btn.setOnClickListener(this);
		fliter_for_done_btn.setOnClickListener(this);
		adapter = new RecyclerListAdapter(this, this, this, this);
		home_rv = (MyRecyclerView) findViewById(R.id.home_rv);
		home_rv.setHasFixedSize(true);
		home_rv.setLinsCancelEditVewLinstener(this);
		home_rv.setAdapter(adapter);
		// Returning false leaves the event to normal touch handling; only a touch down while
		// itemlongClickFlag is set does anything, and it clears edit mode once.
		home_rv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (itemlongClickFlag) {
						adapter.setCanEdit(false);
						adapter.notifyDataSetChanged();
						itemlongClickFlag = false;
					}
					break;
				default:

					break;
				}
				return false;
			}
		});
		// Four columns. SimpleItemTouchHelperCallback is given the adapter as its
		// ItemTouchHelperAdapter.
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		home_rv.setLayoutManager(layoutManager);
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
		// Kept in a field so that onStartDrag can start a drag on a given holder.
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(home_rv);
		home_rv.addItemDecoration(new MyItemDecoration());
	}

	/**
	 * Binds the shared static list to grid cells; being static, it reaches beforeWorksList
	 * directly, and isCanEdit decides whether each bound cell shows its delete icon.
	 */
	public static class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
		Context mContext;
		boolean isCanEdit = false;
		private final MyItemClickListener mItemClickListener;
		private final MyItemLongClickListener mitemLongClickListener;
		private WebUtils webUtilsforDelete;

		public RecyclerListAdapter(Context context, OnStartDragListener dragStartListener, MyItemClickListener mItemClickListener, MyItemLongClickListener mitemLongClickListener) {
			this.mContext = context;
			this.mitemLongClickListener = mitemLongClickListener;
			this.mItemClickListener = mItemClickListener;
		}

		public boolean isCanEdit() {
			return isCanEdit;
		}

		/**
		 * Changes no view by itself; callers follow it with a notify call so that bound cells
		 * rebind with the new delete-icon visibility.
		 */
		public void setCanEdit(boolean isCanEdit) {
			this.isCanEdit = isCanEdit;
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_works_item, parent, false);
			return new ItemViewHolder(view, mItemClickListener, mitemLongClickListener, parent.getContext());
		}

		@Override
		public void onBindViewHolder(final ItemViewHolder holder, final int position) {
			TenderTitleBin tenderTitleBin = beforeWorksList.get(position);
			// Visibility is set on every bind because holders are reused and may still carry the
			// other state.
			if (isCanEdit) {
				holder.delete_works_logo.setVisibility(View.VISIBLE);
			} else {
				holder.delete_works_logo.setVisibility(View.GONE);
			}
			holder.works_name.setText(tenderTitleBin.getTitle());
			holder.delete_works_logo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// the cell's place now: a drag moves cells without binding them again
					if (isCanEdit)
						requestFordeleteItem(holder.getAdapterPosition());
				}
			});
		}

		/**
		 * Sends the id of the entry at position to the delete endpoint. The index is removed
		 * locally and the grid refreshed only when the response has status true, so any other
		 * response leaves the list as it was.
		 */
		final void requestFordeleteItem(final int position) {
			try {
				JSONObject json = new JSONObject();
				json.put("id", beforeWorksList.get(position).getId());
				webUtilsforDelete = new WebUtils(json.toString(), Contacts.DELETEATTENTION_URL, mContext);
				webUtilsforDelete.setFinishListener(new WebUtils.DataFinishListener() {

					@Override
					public void dataFinishSuccessfully(String data) {
						try {
							JSONObject json = new JSONObject(data);
							boolean status = json.optBoolean("status");
							if (status) {
								Toast.makeText(mContext.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
								beforeWorksList.remove(position);
								notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				webUtilsforDelete.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * One grid cell. It forwards taps and long presses to the activity with the cell's
		 * position and, as an ItemTouchHelperViewHolder, changes its background while it is
		 * dragged.
		 */
		public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener, View.OnLongClickListener {
			private TextView works_name;
			private Context mcContext;
			private MyItemClickListener mItemClick;
			private MyItemLongClickListener mlongClick;
			ImageView works_logo;
			ImageView delete_works_logo;

			public ItemViewHolder(View itemView, MyItemClickListener mitemClickListener, MyItemLongClickListener myItemLongClickListener, Context mcContext) {
				super(itemView);
				this.mcContext = mcContext;
				this.mItemClick = mitemClickListener;
				this.mlongClick = myItemLongClickListener;
				works_name = (TextView) itemView.findViewById(R.id.works_name);
				works_logo = (ImageView) itemView.findViewById(R.id.works_logo);
				delete_works_logo = (ImageView) itemView.findViewById(R.id.delete_works_logo);
				itemView.setOnClickListener(this);
				itemView.setOnLongClickListener(this);
				delete_works_logo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isCanEdit) {
							beforeWorksList.remove(getPosition());
							notifyDataSetChanged();
						}
					}
				});
			}

			@Override
			public void onItemSelected() {
				// Marks the cell as picked up while it is being dragged; onItemClear undoes this.
				itemView.setBackgroundColor(mcContext.getResources().getColor(R.color.group_chat_details_bg));
			}

			@Override
			public void onItemClear() {
				// 0 is a fully transparent colour, which clears the drag highlight.
				itemView.setBackgroundColor(0);
			}

			@Override
			public boolean onLongClick(View v) {
				if (mlongClick != null) {
					mlongClick.onItemlongClick(v, getPosition());
				}
				// Returning true consumes the long press, so no plain click follows it.
				return true;
			}

			@Override
			public void onClick(View v) {
				if (mItemClick != null) {
					mItemClick.onItemClick(v, getPosition());
				}
			}
		}

		@Override
		public void onItemDismiss(int position) {
			beforeWorksList.remove(position);
			notifyItemRemoved(position);
		}

		@Override
		public boolean onItemMove(int fromPosition, int toPosition) {
			// The swap changes the order that sortAndFinishAct later numbers. For example, moving
			// cell 0 to 1 turns [A, B, C] into [B, A, C]. Returning true accepts the move.
			Collections.swap(beforeWorksList, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
			return true;
		}

		@Override
		public int getItemCount() {
			return beforeWorksList.size();
		}
	}

	private ItemTouchHelper mItemTouchHelper;

	@Override
	public void onClick(View v) {
		// The done/edit button's label carries the state: "完成" means edit mode is on and a tap
		// saves.
		switch (v.getId()) {
		case R.id.black_recycle_activity_btn:
			setStartToMainTender(false);
			break;
		case R.id.fliter_for_done_btn:
			// With nothing to order, the button just returns to MainTenderActivity; this also
			// keeps sortAndFinishAct from trimming an empty string.
			if (beforeWorksList.size() == 0) {
				setStartToMainTender(true);
			}else {
				if ("完成".equals(fliter_for_done_btn.getText())) {
					sortAndFinishAct();
				}else{
					// First tap: relabel to done and, unless a long press has already happened,
					// turn on edit mode and arm the touch listener to cancel it.
					if (butTagForChange) {
						fliter_for_done_btn.setText("完成");
						if (tagForLogItemC) {
							butTagForChange = false;
							itemlongClickFlag = true;
							adapter.setCanEdit(true);
							adapter.notifyDataSetChanged();
						} 
					}else {
						sortAndFinishAct();
					}
				}
			}
			break;
		}
	}
	/**
	 * Numbers the entries by their current list order: for ids a, b and c it builds "a,b,c" and
	 * "1,2,3". i+1 is added as numbers before the comma is appended, which gives 1, 2, 3. The
	 * label is reset to edit first.
	 */
	private void sortAndFinishAct() {
		butTagForChange = true;
		fliter_for_done_btn.setText("编辑");
		parameterToBackGroundIds = "";
		parameterToBackGroundSorts = "";
		for(int i = 0;i<beforeWorksList.size();i++){
			parameterToBackGroundIds += beforeWorksList.get(i).getId()+",";
			parameterToBackGroundSorts += i+1+",";
		}
		// Drops the trailing comma; the caller ensures there is at least one entry, so each string
		// ends with one.
		parameterToBackGroundIds = parameterToBackGroundIds.substring(0, parameterToBackGroundIds.length()-1);
		parameterToBackGroundSorts = parameterToBackGroundSorts.substring(0, parameterToBackGroundSorts.length()-1);
		requestForSortData();
	}

	/**
	 * Only a response with status true shows the success toast and reopens MainTenderActivity;
	 * otherwise the page stays open with the button already relabelled to edit.
	 */
	private void requestForSortData() {
		try {
			JSONObject json = new JSONObject();
			json.put("ids",parameterToBackGroundIds);
			json.put("sorts",parameterToBackGroundSorts);
			webUtilsForSort = new WebUtils(json.toString(), Contacts.UPDATEATTENTIONSORT_URL, RecycleForDragActivity.this);
			webUtilsForSort.setFinishListener(new WebUtils.DataFinishListener() {
				
				@Override
				public void dataFinishSuccessfully(String data) {
					try {
						JSONObject json = new JSONObject(data);
						boolean status = json.optBoolean("status");
						if (status) {
							Toast.makeText(RecycleForDragActivity.this, "排序成功", Toast.LENGTH_SHORT).show();
							setStartToMainTender(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			webUtilsForSort.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the notice type in Contacts.FRAGMENTTAG, which SummaryFragment reads, and empties
	 * the shared list so the next visit starts from nothing. With flag true, the
	 * MainTenderActivity returned by getMta is finished and a new one started before this page
	 * finishes.
	 */
	private void setStartToMainTender(boolean flag) {
		Contacts.FRAGMENTBOOLTAG = true;
		Contacts.FRAGMENTTAG = noticeType;
		if(beforeWorksList!=null){
			beforeWorksList.clear();
		}
		butTagForChange = true;
		if (flag) {
			MainTenderActivity.getMta().finish();
			Intent intent = new Intent(RecycleForDragActivity.this, MainTenderActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void uppdateCancel() {
		if (adapter != null) {
			adapter.setCanEdit(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Starts a drag on the holder through the ItemTouchHelper attached to the grid.
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Override
	public void onItemClick(View view, int postion) {
		if (adapter.isCanEdit()) {
			adapter.setCanEdit(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemlongClick(View view, int postion) {
		itemlongClickFlag = true;
		adapter.setCanEdit(true);
		tagForLogItemC = false;
		fliter_for_done_btn.setText("完成");
		// The same long press has picked the cell up for dragging: rebinding with a payload keeps
		// its holder, where notifyDataSetChanged would recycle it and drop the drag.
		adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "edit");
	}

	public boolean getData() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
        // Only the first back event is handled, and it leaves without restarting
        // MainTenderActivity; repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	setStartToMainTender(false);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
	}
}
