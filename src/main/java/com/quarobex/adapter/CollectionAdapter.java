/*
 * Binds CollectionBin items to recycled rows that show a title, a date and an optional checkbox.
 * Which date is shown depends on the global Contacts.ISTENTCOLLECTORNOT: when it is 0 the row
 * shows the create date, and for any other value it shows the release time. The checkbox appears
 * only after setadapterForManger(true). Its checked state is read by row position from
 * Contacts.isSelected, so that collection must hold an entry for each row index that is bound.
 */
package com.quarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarobex.bean.CollectionBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.util.ArrayList;

public class CollectionAdapter extends BaseAdapter {

	private ArrayList<CollectionBin> mList;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Defaults to false, so checkboxes stay hidden until setadapterForManger(true) is called.
	 */
	private boolean contantsAdapterFlag;
	public CollectionAdapter(ArrayList<CollectionBin> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	    inflater = LayoutInflater.from(mContext);	
	}
	/**
	 * Swaps only the list reference and does not notify the list. The caller must trigger a
	 * refresh, and any position-indexed Contacts.isSelected entries then refer to the new items.
	 */
	public void setData(ArrayList<CollectionBin> mList) {
		this.mList = mList;
	}
	public void setadapterForManger(boolean IsContants){
		contantsAdapterFlag=IsContants;
	}
	@Override
	public int getCount(){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.collection_item_for_data, null);
			mViewHolder.collectionForCheckBox = (CheckBox) convertView.findViewById(R.id.collection_selection);
			mViewHolder.isVisibleIM = (ImageView) convertView.findViewById(R.id.collection_for_new_message_single);
			mViewHolder.titleTV = (TextView) convertView.findViewById(R.id.collection_for_title);
			mViewHolder.dataTV = (TextView) convertView.findViewById(R.id.collection_data);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder =(ViewHolder) convertView.getTag();
		}
		CollectionBin mcollectionBean = mList.get(position);
		// The global flag is read at bind time, so changing it affects only rows bound afterwards.
		if(Contacts.ISTENTCOLLECTORNOT==0){
			  String title = mcollectionBean.getTitle();
			  String createDate = mcollectionBean.getCreateDate();
			  mViewHolder.dataTV.setText(createDate);
			  mViewHolder.titleTV.setText(title);
		}else{
			mViewHolder.dataTV.setText(mcollectionBean.getReleaseTime());
			mViewHolder.titleTV.setText(mcollectionBean.getTitle());
		}
		if(contantsAdapterFlag){
			mViewHolder.collectionForCheckBox.setVisibility(View.VISIBLE);
			// Selection is keyed by position, not by item. For example, row 2 always reads entry
			// 2, whatever item now sits at index 2.
			mViewHolder.collectionForCheckBox.setChecked(Contacts.isSelected.get(position));
		}else{
			// The checked state is left untouched when hidden because the visible branch always
			// sets it before showing.
			mViewHolder.collectionForCheckBox.setVisibility(View.GONE);
		}
		return convertView;
	}
	public class ViewHolder{
		public CheckBox collectionForCheckBox;  
		public ImageView isVisibleIM;
		public TextView titleTV,dataTV;
	}
}
