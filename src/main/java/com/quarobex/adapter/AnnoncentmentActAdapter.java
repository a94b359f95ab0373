/*
 * Fills a list with one row per AnnonectmentActBin, showing the item's value as text and showing
 * the row's image only when that value is a key in the shared Contacts.isSelectedAnnonectmentBin
 * map. Rows are recycled through a view holder kept in each row's tag. Selection state lives in
 * that map rather than in the adapter, and it is read only inside getView, so a change to the map
 * shows on screen only after the rows are bound again.
 */
package com.quarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarobex.bean.AnnonectmentActBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;

import java.util.ArrayList;

public class AnnoncentmentActAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<AnnonectmentActBin> mList;
	private LayoutInflater inflater;
	public AnnoncentmentActAdapter(Context mContext, ArrayList<AnnonectmentActBin> mList) {
		this.mContext = mContext;
		this.mList = mList;
		inflater=LayoutInflater.from(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		AnnoncentmentViewHolder mannoncentmentViewHolder;
		if(convertView==null) {
			// Inflating with a null parent means the layout params on the row layout's root are
			// not applied against the list.
			convertView=inflater.inflate(R.layout.tender_parm_list_item_layout, null);
			mannoncentmentViewHolder=new AnnoncentmentViewHolder();
			mannoncentmentViewHolder.tender_list_item_im=(ImageView)convertView.findViewById(R.id.tender_list_item_im);
			mannoncentmentViewHolder.tender_list_item_text=(TextView)convertView.findViewById(R.id.tender_list_item_text);
			convertView.setTag(mannoncentmentViewHolder);
		}else {
			// A recycled row already carries its holder, so the findViewById lookups run only once
			// per inflated row.
			mannoncentmentViewHolder=(AnnoncentmentViewHolder)convertView.getTag();
		}
		AnnonectmentActBin  mannonectmentActBin=mList.get(position);
		mannoncentmentViewHolder.tender_list_item_text.setText(mannonectmentActBin.getValue());
		// Only the presence of a mapped value matters, and the value itself is never inspected.
		// The lookup is keyed by the item's value string, so two items with the same value show
		// the same selection state.
		if(Contacts.isSelectedAnnonectmentBin.get(mList.get(position).getValue())!=null){
			// Both branches set visibility because a recycled row still has the previous item's
			// state; setting only VISIBLE would leave stale icons showing.
			mannoncentmentViewHolder.tender_list_item_im.setVisibility(View.VISIBLE);
		}else{
			mannoncentmentViewHolder.tender_list_item_im.setVisibility(View.GONE);
		}
		return convertView;
	}
	
     /**
      * Caches the icon and text views of one inflated row so that rebinding a recycled row skips
      * the view lookups.
      */
     public class AnnoncentmentViewHolder{
    	 public ImageView tender_list_item_im;
    	 public TextView tender_list_item_text;
     }
}
