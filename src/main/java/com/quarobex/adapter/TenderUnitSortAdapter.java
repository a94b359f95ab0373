/*
 * Adapter over tender unit rows in a ListView. getView shows a row's letter only on the first row
 * with that letter, found by getPositionForSection. Each checkbox is bound from and writes to the
 * shared Contacts.isSelectedTenderUnit map, so selections survive row recycling and a replacement
 * of the list by updateListViewForUnit.
 */
package com.quarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarobex.bean.TenderUnitBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.util.List;

/**
 * Rows of tender units, sorted by pinyin, each letter's first row headed by the letter. The
 * checkbox of a row selects the unit: the selected units are kept in
 * Contacts.isSelectedTenderUnit, keyed by internal code, for the follow condition and the query.
 */
public class TenderUnitSortAdapter extends BaseAdapter {

	private List<TenderUnitBin> list;
	private Context mContext;

	public TenderUnitSortAdapter(Context mContext, List<TenderUnitBin> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Replaces the rows; the caller then calls notifyDataSetChanged.
	 */
	public void updateListViewForUnit(List<TenderUnitBin> list) {
		// Only the reference is swapped; no rows are copied.
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflated without a parent. The arrow image is hidden once, when a row is created,
			// and recycled rows keep it hidden.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_listview, null);
			view.findViewById(R.id.to_next_activity_image).setVisibility(View.GONE);
		}
		TextView tvLetter = (TextView) view.findViewById(R.id.catalog);
		final TenderUnitBin unit = list.get(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(unit.getSortLetters().charAt(0))) {
			// For example, with rows lettered A, A, B, rows 0 and 2 show their letter and row 1
			// hides it.
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(unit.getSortLetters());
		} else {
			tvLetter.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.title)).setText(unit.getCompanyName());
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.tenderUnitCb_selection);
		// The check state is rebuilt from the shared map on every bind, because a recycled row may
		// still show another unit's state.
		checkBox.setChecked(Contacts.isSelectedTenderUnit.containsKey(unit.getInternalCode()));
		// A new listener on every bind ties the box to the unit now at this position, replacing
		// the recycled row's old one.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the box has already toggled when onClick runs
				if (checkBox.isChecked()) {
					Contacts.isSelectedTenderUnit.put(unit.getInternalCode(), unit);
				} else {
					Contacts.isSelectedTenderUnit.remove(unit.getInternalCode());
				}
			}
		});
		return view;
	}

	/**
	 * The first row whose letter is the char section, or -1.
	 */
	public int getPositionForSection(int section) {
		// A linear scan, so each row costs up to one pass over the list. Headers come out right
		// only when the list is grouped by letter.
		for (int i = 0; i < getCount(); i++) {
			// The first char is compared with the int section, so 'A' matches a section of 65.
			// getSortLetters must be non-empty, or charAt throws.
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
