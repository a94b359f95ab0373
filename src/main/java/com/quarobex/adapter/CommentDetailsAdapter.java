/*
 * Shows each comment's content, date, author name and star rating. Under each comment it builds a
 * nested list of replies by inflating one small layout per ReplyBin into a LinearLayout. The reply
 * container is emptied on every bind, so a recycled row never keeps the replies of the comment it
 * showed before. The public forItemclick flag controls whether replies are added at all, and a
 * change to it takes effect on the next bind.
 */
package com.quarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quarobex.bean.CommentDetailsBen;
import com.quarobex.bean.ReplyBin;
import com.quarobex.quarobex_easy_packer.R;

import java.util.ArrayList;

public class CommentDetailsAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<CommentDetailsBen> mList;
	private LayoutInflater inflater;

	public CommentDetailsAdapter(Context mContext,ArrayList<CommentDetailsBen> mList) {
		this.mContext = mContext;
		this.mList = mList;
		inflater = LayoutInflater.from(mContext);
	}
	/**
	 * Replaces the list reference only. The caller must refresh the list for the new data to
	 * appear.
	 */
	public void setData(ArrayList<CommentDetailsBen> mList) {
		this.mList = mList;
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
   /**
    * Defaults to true. When it is false, replies are skipped but the container is still cleared,
    * so rows bound afterwards show no replies.
    */
   public boolean forItemclick=true;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_details_item, null);
			mViewHolder.add_view_for_other_comment = (LinearLayout) convertView.findViewById(R.id.add_view_for_other_comment);
			mViewHolder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			mViewHolder.commenter_data = (TextView) convertView.findViewById(R.id.commenter_data);
			mViewHolder.commenter_name = (TextView) convertView.findViewById(R.id.commenter_name);
			mViewHolder.grade_forRatingBar =(RatingBar) convertView.findViewById(R.id.grade_forRatingBar);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		CommentDetailsBen mCommentDetailsBen = mList.get(position);
		mViewHolder.comment_content.setText(mCommentDetailsBen.getContent());
		mViewHolder.commenter_data.setText(mCommentDetailsBen.getCreatetime());
		mViewHolder.commenter_name.setText(mCommentDetailsBen.getMembername());
		mViewHolder.grade_forRatingBar.setRating(mCommentDetailsBen.getLevel());
		ArrayList<ReplyBin> mReplyBins = mList.get(position).getReplyCommentBins();
		// This must run before the loop. Otherwise a recycled row would append its new replies
		// after those of its previous comment.
		mViewHolder.add_view_for_other_comment.removeAllViews();
		// The container is made visible only when there is at least one reply and the flag is set.
		// For example, a comment with three replies gets three child rows in list order.
		if(mReplyBins!=null && mReplyBins.size()>0 && forItemclick){
			mViewHolder.add_view_for_other_comment.setVisibility(View.VISIBLE);
			for(int i =0 ;i < mReplyBins.size();i++){
				ReplyBin mReplyBin = mReplyBins.get(i);
				// Reply rows are inflated fresh on every bind rather than recycled, so binding
				// costs one inflation per reply.
				View rplyItemView =  LayoutInflater.from(mContext).inflate(R.layout.details_for_item_for_add, null);
				TextView rply_name = (TextView) rplyItemView.findViewById(R.id.rply_name);
				TextView rply_context = (TextView) rplyItemView.findViewById(R.id.rply_context);
				TextView rply_data = (TextView) rplyItemView.findViewById(R.id.rply_data);
				// The member name is followed by a colon to separate it from the reply text beside
				// it.
				rply_name.setText(mReplyBin.getMembername()+":");
				rply_context.setText(mReplyBin.getContent());
				rply_data.setText(mReplyBin.getCreatetime());
				mViewHolder.add_view_for_other_comment.addView(rplyItemView);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		LinearLayout add_view_for_other_comment ;
		TextView comment_content,commenter_data,commenter_name;
		RatingBar grade_forRatingBar;
	}

}
