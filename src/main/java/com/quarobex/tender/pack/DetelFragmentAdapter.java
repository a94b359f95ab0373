/*
 * Adapts a list of notice beans to rows showing material name, agency company name and release
 * time, with read and collected states taken from each bean. An empty read id gives a white row
 * with a black title, otherwise both take the tender colors; an empty collection id gives the
 * unfilled icon with the collect label, otherwise the filled icon with the cancel label. Tapping a
 * row's collect area sends a save or delete request for that row's bean, and a true status updates
 * the bean's collection id and calls notifyDataSetChanged so the rows redraw from the beans.
 */
package com.quarobex.tender.pack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.bean.DetelFragmentForTenBin;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DetelFragmentAdapter extends BaseAdapter {
    /**
     * Held by reference; both setters replace it without notifying, so callers must call
     * notifyDataSetChanged for the list to redraw.
     */
    private ArrayList<DetelFragmentForTenBin> mList;
    private Context mContext;
    private LayoutInflater inflater;
    private WebUtils webUtils;
    private WebUtils webUtilsCancel;
    /**
     * A single field rather than a local: every getView call overwrites it, so at any moment it
     * points to the most recently bound row's views, which is what the request callbacks update
     * before notifyDataSetChanged rebinds the visible rows.
     */
    private ViewHolder holder;

    public DetelFragmentAdapter(Context context, ArrayList<DetelFragmentForTenBin> list){
        mContext=context;
        mList=list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Same effect as setDate: it only swaps the list reference.
     */
    public void getData(ArrayList<DetelFragmentForTenBin> list) {
        mList=list;
    }

    public void setDate(ArrayList<DetelFragmentForTenBin> list) {
        mList=list;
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
        // Row ids are positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row is
        // inflated; every field is rebound below because the recycled row may now show a different
        // bean.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.detel_fragment_adapter_layout, null);
            holder=new ViewHolder();
            holder.tv_detelfragment_item_title=(TextView) convertView.findViewById(R.id.tv_detelfragment_item_title);
            holder.tv_detelfragment_subhead=(TextView) convertView.findViewById(R.id.tv_detelfragment_subhead);
            holder.tv_detelfragment_item_coll=(TextView) convertView.findViewById(R.id.tv_detelfragment_item_coll);
            holder.tv_detelfragment_item_time=(TextView) convertView.findViewById(R.id.tv_detelfragment_item_time);
            holder.back_for_read_or_no_read_llayout =(LinearLayout)convertView.findViewById(R.id.back_for_read_or_no_read_llayout);
            holder.ll_detelfragment_item_coll=(LinearLayout)convertView.findViewById(R.id.ll_detelfragment_item_coll);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the click listener acts on this position's bean; the listener is
        // replaced on each bind, so a recycled row never keeps the previous bean's listener.
        final DetelFragmentForTenBin detelFragmentForTenBin = mList.get(position);
        holder.tv_detelfragment_item_title.setText(detelFragmentForTenBin.getMaterialName());
        holder.tv_detelfragment_subhead.setText(detelFragmentForTenBin.getAgencyCompanyName());
        holder.tv_detelfragment_item_time.setText(detelFragmentForTenBin.getReleaseTime());
        // Both branches set the background and title color, so a recycled row never keeps the
        // previous bean's read state.
        if("".equals(detelFragmentForTenBin.getReadId())){
            holder.back_for_read_or_no_read_llayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.tv_detelfragment_item_title.setTextColor(mContext.getResources().getColor(R.color.black));
        }else{
            holder.back_for_read_or_no_read_llayout.setBackgroundColor(mContext.getResources().getColor(R.color.item_tender_for_color));
            holder.tv_detelfragment_item_title.setTextColor(mContext.getResources().getColor(R.color.item_tender_for_color1));
        }
        if("".equals(detelFragmentForTenBin.getCollectionId())){
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.subscribe_collection_false);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first or the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_detelfragment_item_coll.setCompoundDrawables(drawable, null, null, null);
            holder.tv_detelfragment_item_coll.setText("收藏");
        }else{
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.subscribe_collection_true);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tv_detelfragment_item_coll.setCompoundDrawables(drawable, null, null, null);
            holder.tv_detelfragment_item_coll.setText("取消");
        }
        holder.ll_detelfragment_item_coll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collection id is read at click time, so once a request succeeds, the next
                // tap on that row sends the opposite request.
                if("".equals(detelFragmentForTenBin.getCollectionId())){
                    requestForCollectInter(detelFragmentForTenBin);
                }else{
                    requestForCanclCollectInter(detelFragmentForTenBin);
                }
            }
        });
        return convertView;
    }

    /**
     * Sends the bean's GongGaoGuid to the delete endpoint; a reply with the cookie marker opens
     * the dialog from Contacts using the adapter's context, and a false status leaves the bean and
     * row unchanged.
     */
    private void requestForCanclCollectInter(final DetelFragmentForTenBin detelFragmentForTenBin) {
        try {
            JSONObject object=new JSONObject();
            object.put("gonggaoid",detelFragmentForTenBin.getGongGaoGuid());
            webUtilsCancel = new WebUtils(object.toString(),Contacts.DELETECOLLECTIONNOTICEINTEGRATE_URL);
            webUtilsCancel.setFinishListener(new WebUtils.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(String data) throws Exception {
                    if(data!=null&&data.contains("HttpCookie失效")){
                        Contacts.showDialog(mContext);
                    }else{
                        JSONObject json=new JSONObject(data);
                        boolean status = json.optBoolean("status");
                        if(status){
                            Toast.makeText(mContext.getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
                            // The bean change is what lasts: notifyDataSetChanged rebinds the
                            // visible rows from the beans, so this bean's row shows the collect
                            // label again whichever row holder pointed to.
                            detelFragmentForTenBin.setCollectionId("");
                            Drawable drawable = mContext.getResources().getDrawable(R.drawable.subscribe_collection_false);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            holder.tv_detelfragment_item_coll.setCompoundDrawables(drawable, null, null, null);
                            holder.tv_detelfragment_item_coll.setText("收藏");
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            webUtilsCancel.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nests the logged-in member's company id, member id, member name and real name plus the
     * notice guid as a JSON string under dCollectionMember, then posts it to the save endpoint.
     */
    private void requestForCollectInter(final DetelFragmentForTenBin detelFragmentForTenBin) {
        try {
            JSONObject member=new JSONObject();
            member.put("companyid", LoginMessage.Dmember.getCompanyid());
            member.put("memberid",LoginMessage.Dmember.getMemberid());
            member.put("membername",LoginMessage.Dmember.getMembername());
            member.put("realname",LoginMessage.Dmember.getRealname());
            member.put("gonggaoguid",detelFragmentForTenBin.getGongGaoGuid());
            JSONObject object=new JSONObject();
            object.put("dCollectionMember",member.toString());
            webUtils = new WebUtils(object.toString(),Contacts.SAVECOLLECTIONNOTICEINTEGRATE_URL);
            webUtils.setFinishListener(new WebUtils.DataFinishListener() {
                @Override
                public void dataFinishSuccessfully(String data) throws Exception {
                    if(data!=null&&data.contains("HttpCookie失效")){
                        Contacts.showDialog(mContext);
                    }else{
                        JSONObject json=new JSONObject(data);
                        boolean status = json.optBoolean("status");
                        if(status){
                            Toast.makeText(mContext.getApplicationContext(), "收藏成功，请在“我的\n收藏-招标公告”中查看", Toast.LENGTH_SHORT).show();
                            // Any non-empty id reads as collected both in getView and in the click
                            // handler.
                            detelFragmentForTenBin.setCollectionId("1");
                            Drawable drawable = mContext.getResources().getDrawable(R.drawable.subscribe_collection_true);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            holder.tv_detelfragment_item_coll.setCompoundDrawables(drawable, null, null, null);
                            holder.tv_detelfragment_item_coll.setText("取消");
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            webUtils.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the six child views of one row so they are looked up once per inflation rather than
     * on every bind.
     */
    class ViewHolder{
        TextView tv_detelfragment_item_title;
        TextView tv_detelfragment_subhead;
        TextView tv_detelfragment_item_time;
        TextView tv_detelfragment_item_coll;
        LinearLayout back_for_read_or_no_read_llayout;
        LinearLayout ll_detelfragment_item_coll;
    }

}
