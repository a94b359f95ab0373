/*
 * Shows TenderResouseBin rows in the order given and puts a letter header on a row only when it is
 * the first row from the top whose sort letter starts with the same char. For the headers to group
 * correctly, the list must already be sorted by letter, as PinyinComparator orders it.
 */
package com.quarobex.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarobex.bean.TenderResouseBin;
import com.quarobex.quarobex_easy_packer.R;

import java.util.List;

/**
 * Rows of the first level of material categories, sorted by pinyin, each letter's first row
 * headed by the letter. A row leads on to the next level, where the categories are checked, so
 * it shows no checkbox.
 */
public class SortAdapter extends BaseAdapter {

	private List<TenderResouseBin> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<TenderResouseBin> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<TenderResouseBin> list) {
		this.list = list;
		// The new list replaces the reference rather than being copied, and notifyDataSetChanged
		// makes the ListView call getView again.
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever rows move.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_listview, null);
			// Hidden only when a view is created. Recycled views keep it gone because nothing
			// shows it again.
			view.findViewById(R.id.tenderUnitCb_selection).setVisibility(View.GONE);
		}
		TextView tvLetter = (TextView) view.findViewById(R.id.catalog);
		// getView and getPositionForSection read charAt(0) of sortLetters, so an empty value
		// throws.
		TenderResouseBin bin = list.get(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(bin.getSortLetters().charAt(0))) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(bin.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.title)).setText(bin.getLBMC());
		return view;
	}

	/**
	 * The first row whose letter is the char section, or -1.
	 */
	public int getPositionForSection(int section) {
		// Scans from the top, so for rows with letters A, A, B, section 'B' returns 2.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		// Gives -1 when no row has that letter. getView never gets -1 for its own row, because
		// that row itself matches.
		return -1;
	}
}
