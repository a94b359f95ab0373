/*
 * Shows a list of organization entries. Each row displays the entry's value text, plus an image
 * that is visible only while that value maps to a non-null entry in the static map
 * Contacts.isSelectedTenderForOrg. The selection state therefore lives outside the adapter, and
 * the rows are read straight from the ArrayList passed in.
 */
package com.quarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarobex.bean.TenderForOrganziationBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.util.ArrayList;

public class TenderOrgaziationActAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<TenderForOrganziationBin> mList;

	public TenderOrgaziationActAdapter(Context mContext,
			ArrayList<TenderForOrganziationBin> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		// The inflater is built once here and reused for every new row view.
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		OrgaziationViewHolder holder;
		if (convertview == null) {
			convertview = inflater.inflate(
					R.layout.tender_parm_list_item_layout, null);
			holder = new OrgaziationViewHolder();
			holder.tender_list_item_im = (ImageView) convertview
					.findViewById(R.id.tender_list_item_im);
			holder.tender_list_item_text = (TextView) convertview
					.findViewById(R.id.tender_list_item_text);
			convertview.setTag(holder);
		} else {
			holder = (OrgaziationViewHolder) convertview.getTag();
		}

		TenderForOrganziationBin tenderorgazi = mList.get(position);
		holder.tender_list_item_text.setText(tenderorgazi
				.getValue());
		// The lookup is keyed by value text, so entries with equal values share one mark;
		// visibility is set on every bind, so a recycled row drops any stale image.
		if (Contacts.isSelectedTenderForOrg.get(mList.get(position).getValue()) != null) {
			holder.tender_list_item_im.setVisibility(View.VISIBLE);
		} else {
			holder.tender_list_item_im.setVisibility(View.GONE);
		}

		return convertview;

	}

	public class OrgaziationViewHolder {
		public ImageView tender_list_item_im;
		public TextView tender_list_item_text;
	}
}
