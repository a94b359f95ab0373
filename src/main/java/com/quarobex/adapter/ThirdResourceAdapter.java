/*
 * Feeds a ListView with resource rows sorted by their sort letters, with a letter header on the
 * first row of each letter, a checkbox per row and the row's arrow image always hidden. Check
 * flags are kept in the children of thirdFistnode, each tied to a row by its bin's LBBM code. A
 * click looks up the child with seleceposs, and boxcheck writes the flag. isprentcheck then counts
 * the children to decide whether the parent and all descendants, or only the clicked node's
 * subtree, follow the new state, and boxcheckdigui does the recursive setting.
 */
package com.quarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quarobex.bean.FistNode;
import com.quarobex.bean.TenderResouseBin;
import com.quarobex.quarobex_easy_packer.R;

import java.util.List;

public class ThirdResourceAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Rows currently shown; updateListView swaps it out for a new list.
	 */
	private List<TenderResouseBin> list = null;
	private Context mContext;
	/**
	 * Parent node whose children hold the checked flags that survive row recycling and list
	 * refreshes.
	 */
	private FistNode thirdFistnode;
	private int secondPageP;
	private int firstPageP;

	/**
	 * The list and the node are kept as references, so flags written to thirdFistnode's children
	 * stay visible to whoever else holds that node.
	 */
	public ThirdResourceAdapter(Context mContext,
			List<TenderResouseBin> tenderUnitList, int firstPageP,
			int secondPageP, FistNode thirdFistnode) {
		this.mContext = mContext;
		list = tenderUnitList;
		this.secondPageP = secondPageP;
		this.firstPageP = firstPageP;
		this.thirdFistnode = thirdFistnode;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<TenderResouseBin> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final TenderResouseBin thirdResourceActBin = list.get(position);

		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_sort_listview, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tenderUnitCb_selection = (CheckBox) view
					.findViewById(R.id.tenderUnitCb_selection);
			viewHolder.to_next_activity_image = (ImageView) view
					.findViewById(R.id.to_next_activity_image);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Worked case for rows sorted C, D, D: row 2 maps to section 'D', whose first position
			// is 1, so only row 1 shows the 'D' header.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(thirdResourceActBin.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(this.list.get(position).getLBMC());
		// The arrow image from the shared row layout is hidden on every row of this list.
		viewHolder.to_next_activity_image.setVisibility(View.GONE);
		// The LBBM tag is what the click handler passes to seleceposs to find this row's node.
		viewHolder.tenderUnitCb_selection.setTag(list.get(position).getLBBM());
		// Sets the box from the node's flag on every bind; with no matching child, the recycled
		// box keeps its previous state.
		selececheck(list.get(position).getLBBM(), viewHolder.tenderUnitCb_selection);
		final ViewHolder holder2 = viewHolder;
		viewHolder.tenderUnitCb_selection
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// By the time onClick runs, the CheckBox has already toggled, so isChecked
						// is the state to store.
						if (holder2.tenderUnitCb_selection.isChecked()) {
							FistNode fn = seleceposs(v.getTag().toString());
							if (fn != null) {
								boxcheck(fn, holder2.tenderUnitCb_selection,
										true);
							}

						} else {
							FistNode fn = seleceposs(v.getTag().toString());
							if (fn != null) {
								boxcheck(fn, holder2.tenderUnitCb_selection,
										false);
							}

						}

					}
				});
		return view;

	}

	public class ViewHolder {
		public TextView tvLetter;
		public TextView tvTitle;
		public ImageView to_next_activity_image;
		public CheckBox tenderUnitCb_selection;
	}

	/**
	 * Returns the first char of the sort letters as an int code, e.g. 'C' gives 67.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Returns the index of the first row whose upper-cased first char equals the section, or -1 if
	 * none; this is a linear scan on every bind.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * When several children share the code, the last one's flag is the one the box ends up
	 * showing.
	 */
	public void selececheck(String lbbm, CheckBox tenderUnitCb_selection) {
		for (int i = 0; i < thirdFistnode.getNodechild().size(); i++) {
			TenderResouseBin childBin = thirdFistnode.getNodechild().get(i)
					.getResouseBin();
			if (childBin.getLBBM().equals(lbbm)) {
				if (thirdFistnode.getNodechild().get(i).isIschecked()) {
					tenderUnitCb_selection.setChecked(true);
				} else {
					tenderUnitCb_selection.setChecked(false);
				}
			}
		}
	}
	/**
	 * Returns the first child with this LBBM, or null, which makes the click handler do nothing.
	 */
	public FistNode seleceposs(String lbbm) {
		FistNode currentnode = null;
		for (int i = 0; i < thirdFistnode.getNodechild().size(); i++) {
			TenderResouseBin childBin = thirdFistnode.getNodechild().get(i)
					.getResouseBin();
			if (childBin.getLBBM().equals(lbbm)) {
				currentnode = thirdFistnode.getNodechild().get(i);
				return currentnode;
			}
		}
		return currentnode;
	}

	/**
	 * Updates only the first matching child and the box, then hands the clicked node to
	 * isprentcheck.
	 */
	public void boxcheck(FistNode currentnode,
			CheckBox tenderUnitCb_selection, boolean ischeck) {
		for (int i = 0; i < thirdFistnode.getNodechild().size(); i++) {
			TenderResouseBin childBin = thirdFistnode.getNodechild().get(i)
					.getResouseBin();
			if (childBin.getLBBM().equals(currentnode.getResouseBin().getLBBM())) {
				tenderUnitCb_selection.setChecked(ischeck);
				thirdFistnode.getNodechild().get(i).setIschecked(ischeck);
				break;
			}
		}
		ThirdResourceAdapter.this.isprentcheck(currentnode, ischeck);

	}

	/**
	 * Example: with 4 children all unchecked after a click, oncheckint is 4 and equals the size,
	 * so the parent and every descendant are cleared. With a mix of checked and unchecked, only
	 * currentnode's own descendants are set and the parent keeps its flag. With no children at
	 * all, the first branch runs and only the parent is cleared.
	 */
	public void isprentcheck(FistNode currentnode, boolean ischeck) {
		int finnodesize = thirdFistnode.getNodechild().size();
		int checkint = 0;
		int oncheckint = 0;
		for (FistNode child : thirdFistnode.getNodechild()) {
			if (child.isIschecked()) {
				checkint++;
			}
			if (!child.isIschecked()) {
				oncheckint++;
			}
		}
		if (oncheckint == finnodesize) {
			thirdFistnode.setIschecked(false);
			if (thirdFistnode.getNodechild().size() > 0) {
				boxcheckdigui(thirdFistnode, false);
			}
		} else if (checkint == finnodesize) {
			thirdFistnode.setIschecked(true);
			if (thirdFistnode.getNodechild().size() > 0) {
				boxcheckdigui(thirdFistnode, true);
			}

		} else {
			if (currentnode.getNodechild().size() > 0) {
				boxcheckdigui(currentnode, ischeck);
			}

		}

	}

	/**
	 * Recurses depth-first through every level below fisnode, setting each child's flag while
	 * leaving fisnode itself unchanged.
	 */
	public void boxcheckdigui(FistNode fisnode, boolean ischecked) {
		for (FistNode child : fisnode.getNodechild()) {
			child.setIschecked(ischecked);
			if (child.getNodechild().size() > 0) {
				boxcheckdigui(child, ischecked);
			}
		}
	}
}
