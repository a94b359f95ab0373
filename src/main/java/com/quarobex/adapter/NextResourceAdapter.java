/*
 * Feeds a ListView with resource rows sorted by their sort letters, showing a letter header on the
 * first row of each letter and a checkbox on every row. The check state lives in the children of
 * one parent FistNode, which are matched to rows by LBBM code, and not in the rows themselves.
 * When a row is bound, getView reads its state through selececheck. When a box is clicked,
 * seleceposs finds the matching child and boxcheck stores the new flag. isprentcheck then updates
 * the parent and, through boxcheckdigui, the descendants. The row list must be supplied by
 * setData, updateListView or the four-argument constructor before the adapter is asked for rows.
 */
package com.quarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quarobex.bean.FistNode;
import com.quarobex.bean.TenderResouseBin;
import com.quarobex.quarobex_easy_packer.R;

import java.util.List;

public class NextResourceAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Rows to display; this stays null until a list is supplied, and getCount dereferences it
	 * directly.
	 */
	private List<TenderResouseBin> list = null;
	private Context mContext;
	/**
	 * Parent whose child nodes carry the checked flags; each child's resource bin LBBM links it to
	 * a row.
	 */
	private FistNode fistnodeinnext;
	private int secondNodesParent;

	public NextResourceAdapter(Context mContext) {
		this.mContext = mContext;
		// No parent node is given: rows are matched against one without children.
		this.fistnodeinnext = new FistNode();
	}

	public NextResourceAdapter(Context mContext, List<TenderResouseBin> list,
			int secondNodesParent, FistNode fistnodeinnext) {
		this.mContext = mContext;
		this.list = list;
		this.secondNodesParent = secondNodesParent;
		this.fistnodeinnext = fistnodeinnext;
	}

	/**
	 * Replaces the rows and the stored index but does not call notifyDataSetChanged, so an
	 * attached ListView is not told of the change here.
	 */
	public void setData(List<TenderResouseBin> filledDataList, int secpo) {
		list = filledDataList;
		secondNodesParent = secpo;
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
		ViewHolder holder = null;
		final TenderResouseBin tenderUnitListBin = list.get(position);

		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_sort_listview, null);
			holder.tvTitle = (TextView) view.findViewById(R.id.title);
			holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			holder.tenderUnitCb_selection = (CheckBox) view
					.findViewById(R.id.tenderUnitCb_selection);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Worked case for rows sorted A, A, B: row 1 maps to section 'A', whose first position
			// is 0, so its header is hidden; row 2 is the first 'B', so it shows 'B'.
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(tenderUnitListBin.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		// The checkbox is tagged with the row's LBBM code so the click handler can look up the
		// matching child node.
		holder.tvTitle.setText(this.list.get(position).getLBMC());
		holder.tenderUnitCb_selection.setTag(list.get(position).getLBBM());
		// Runs on every bind, recycled views included; if no child has this code, the box keeps
		// whatever state it already showed.
		selececheck(list.get(position).getLBBM(), holder.tenderUnitCb_selection);
		final ViewHolder holder2 = holder;
		// A fresh listener replaces the previous one on each bind, so a recycled box always acts
		// on its current row's tag.
		holder.tenderUnitCb_selection
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A CheckBox toggles before onClick runs, so isChecked already holds the
						// new state to store; a code with no matching child is ignored.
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
		public CheckBox tenderUnitCb_selection;
	}

	/**
	 * The section is the first char of the sort letters as an int, e.g. 'B' gives 66; empty sort
	 * letters throw here.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans from the top and returns the first row whose upper-cased first char equals the
	 * section, or -1 if there is none; the cost is linear per bound row.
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
	 * Copies the flag of every child with this LBBM onto the box; if several children match, the
	 * last one decides.
	 */
	public void selececheck(String lbbm, CheckBox tenderUnitCb_selection) {
		for (int i = 0; i < fistnodeinnext.getNodechild().size(); i++) {
			TenderResouseBin childBin = fistnodeinnext.getNodechild().get(i)
					.getResouseBin();
			if (childBin.getLBBM().equals(lbbm)) {
				if (fistnodeinnext.getNodechild().get(i).isIschecked()) {
					tenderUnitCb_selection.setChecked(true);
				} else {
					tenderUnitCb_selection.setChecked(false);
				}
			}
		}
	}
	/**
	 * Returns the first child whose bin has this LBBM, or null when none matches.
	 */
	public FistNode seleceposs(String lbbm) {
		FistNode currentnode = null;
		for (int i = 0; i < fistnodeinnext.getNodechild().size(); i++) {
			TenderResouseBin childBin = fistnodeinnext.getNodechild().get(i)
					.getResouseBin();
			if (childBin.getLBBM().equals(lbbm)) {
				currentnode = fistnodeinnext.getNodechild().get(i);
				return currentnode;
			}
		}
		return currentnode;
	}

	/**
	 * Sets the box and the first child with currentnode's LBBM to ischeck, then recomputes the
	 * parent from all its children.
	 */
	public void boxcheck(FistNode currentnode,
			CheckBox tenderUnitCb_selection, boolean ischeck) {
		for (int i = 0; i < fistnodeinnext.getNodechild().size(); i++) {
			TenderResouseBin childBin = fistnodeinnext.getNodechild().get(i)
					.getResouseBin();
			if (childBin.getLBBM().equals(currentnode.getResouseBin().getLBBM())) {
				tenderUnitCb_selection.setChecked(ischeck);
				fistnodeinnext.getNodechild().get(i).setIschecked(ischeck);
				break;
			}
		}
		NextResourceAdapter.this.isprentcheck(currentnode, ischeck);

	}

	/**
	 * If every child is unchecked, the parent and all descendants are cleared; an empty child list
	 * also lands here, since both counts and the size are 0. If every child is checked, they are
	 * all set. Otherwise only the clicked node's subtree follows its new flag, and the parent's
	 * flag is left as it was. Example: 3 children with 2 checked gives checkint 2 and oncheckint
	 * 1, so the mixed branch runs.
	 */
	public void isprentcheck(FistNode currentnode, boolean ischeck) {
		int finnodesize = fistnodeinnext.getNodechild().size();
		int checkint = 0;
		int oncheckint = 0;
		for (FistNode child : fistnodeinnext.getNodechild()) {
			if (child.isIschecked()) {
				checkint++;
			}
			if (!child.isIschecked()) {
				oncheckint++;
			}
		}
		if (oncheckint == finnodesize) {
			fistnodeinnext.setIschecked(false);
			if (fistnodeinnext.getNodechild().size() > 0) {
				boxcheckdigui(fistnodeinnext, false);
			}
		} else if (checkint == finnodesize) {
			fistnodeinnext.setIschecked(true);
			if (fistnodeinnext.getNodechild().size() > 0) {
				boxcheckdigui(fistnodeinnext, true);
			}

		} else {
			if (currentnode.getNodechild().size() > 0) {
				boxcheckdigui(currentnode, ischeck);
			}

		}

	}

	/**
	 * Goes depth-first and sets every node below fisnode, but not fisnode itself, to the flag; the
	 * recursion depth equals the tree depth.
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
