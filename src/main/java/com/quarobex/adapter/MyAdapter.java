/*
 * Renders a strip of order-status tabs from OrderStatus items, each with an icon chosen by its
 * status value and a count badge. Tapping an unselected tab does three things: changeStatus
 * repaints every tab to its selected or unselected icon, a Base64 JSON query for that status is
 * loaded into the shared WebView, and a Refresh_Order event is posted on the EventBus. The
 * selected tab is tracked both by clickposition and by the click flag in each row's HolderView.
 * getView ignores convertView, inflating a new row on every call and appending it to viewList, so
 * changeStatus repaints every row ever created, including several rows for the same position.
 */
package com.quarobex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.OrderStatus;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.EventAction;
import com.ypy.eventbus.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyAdapter extends BaseAdapter {
	 private Context mContext;
	 private List <OrderStatus> mList;
	 private LoginMessage.Dmember dmember;
	 private Boolean searchBySupplier;
	 private WebView webView;
	 private List<View> viewList;
	 private EventBus eventBus;
	 private Map<Integer,View> viewMap=new HashMap<Integer,View>();
	 /**
	  * When true, the first bind of position 0 marks it selected. It is then cleared, so later
	  * binds rely on clickposition.
	  */
	 private boolean isfirst=true;
	 /**
	  * -1 matches no position, so no tab is highlighted until the first tab is bound or clicked.
	  */
	 private int clickposition=-1;
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 private DisplayImageOptions options; 
	 public MyAdapter(Context mContext ,List <OrderStatus> mList,LoginMessage.Dmember dmember,boolean searchBySupplier,WebView webView,EventBus eventBus){
		 this.mContext = mContext;
		 this.mList = mList;
		 this.dmember = dmember;
		 this.searchBySupplier = searchBySupplier;
		 this.webView = webView;
		 viewList = new ArrayList<View>();
		 this.eventBus = eventBus;
		 // Universal Image Loader's singleton accepts only its first configuration; later init
		 // calls with a configuration already set are ignored rather than reconfiguring it.
		 imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		 initImageLoader();
	 }
	 /**
	  * Lets a caller restore an earlier selection. For example, passing false and 2 highlights
	  * position 2 without applying the first-bind default.
	  */
	 public MyAdapter(Context mContext ,List <OrderStatus> mList,LoginMessage.Dmember dmember,boolean searchBySupplier,WebView webView,EventBus eventBus,boolean isfirst,int clickposition){
		 this.mContext = mContext;
		 this.mList = mList;
		 this.dmember = dmember;
		 this.searchBySupplier = searchBySupplier;
		 this.webView = webView;
		 viewList = new ArrayList<View>();
		 this.eventBus = eventBus;
		 this.clickposition=clickposition;
		 this.isfirst=isfirst;
		 imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		 initImageLoader();
	 }
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		 // A new holder and row are built on each call. Passing the parent with false applies the
		 // list's layout params without attaching the row.
		 HolderView holderView=new HolderView();
		 View view=LayoutInflater.from(this.mContext).inflate(R.layout.order_layout, parent,false);
		 holderView.tv_order_all=(ImageView) view.findViewById(R.id.tv_order_all);
		 holderView.tv_order_conext=(TextView) view.findViewById(R.id.tv_order_conext);
		 if(position==0&&isfirst==true){
			 holderView.click = true;
			 holderView.tv_order_all.setBackgroundResource(R.drawable.all_true);
			 this.clickposition=position;
			 isfirst=false;
		 }
		 // Sets the unselected icons. "全部" has no case here, so unless it is selected it keeps the
		 // background from the layout.
		 if(mList.get(position).getValue().equals("待确认")){
			 holderView.tv_order_all.setBackgroundResource(R.drawable.confirm);
		 }else if(mList.get(position).getValue().equals("待审批")){
			 holderView.tv_order_all.setBackgroundResource(R.drawable.approval);
		 }else if(mList.get(position).getValue().equals("待发货")){
			 holderView.tv_order_all.setBackgroundResource(R.drawable.delivery);
		 }else if(mList.get(position).getValue().equals("待收货")){
			 holderView.tv_order_all.setBackgroundResource(R.drawable.receipt);
		 }else if(mList.get(position).getValue().equals("待付款")){
			 holderView.tv_order_all.setBackgroundResource(R.drawable.payment);
		 }else if(mList.get(position).getValue().equals("待评价")){
			 holderView.tv_order_all.setBackgroundResource(R.drawable.evaluation);
		 }
		 // Counts up to 99 are shown as digits. A count such as 150 sets no text and shows the
		 // more_number background instead.
		 if(mList.get(position).getCount()<=99){
			 holderView.tv_order_conext.setText(""+mList.get(position).getCount());
			 
		 }else{
			
			 holderView.tv_order_conext.setBackgroundResource(R.drawable.more_number);
			 
		 }
		 
		 // These hide checks run after the text is set, so a count of 0, or the tab at position 0,
		 // ends up with no badge whatever the count.
		 if(mList.get(position).getCount()==0){
			 holderView.tv_order_conext.setVisibility(View.GONE);
		 }
		 // Stored so the click handler and changeStatus can tell which tab a row belongs to.
		 holderView.position=position;
		 if(position==0){
			 holderView.tv_order_conext.setVisibility(View.GONE);
		 }
		 // Runs after the unselected icon is set, so the selected icon wins for the current tab.
		 if(position==clickposition){
			 holderView.click = true;
			 if(mList.get(position).getValue().equals("全部")){
				 holderView.tv_order_all.setBackgroundResource(R.drawable.all_true);
			 }else if(mList.get(position).getValue().equals("待确认")){
				 holderView.tv_order_all.setBackgroundResource(R.drawable.confirm_true);
			 }else if(mList.get(position).getValue().equals("待审批")){
				 holderView.tv_order_all.setBackgroundResource(R.drawable.approval_true);
			 }else if(mList.get(position).getValue().equals("待发货")){
				 holderView.tv_order_all.setBackgroundResource(R.drawable.delivery_true);
			 }else if(mList.get(position).getValue().equals("待收货")){
				 holderView.tv_order_all.setBackgroundResource(R.drawable.receipt_true);
			 }else if(mList.get(position).getValue().equals("待付款")){
				 holderView.tv_order_all.setBackgroundResource(R.drawable.payment_true);
			 }else if(mList.get(position).getValue().equals("待评价")){
				 holderView.tv_order_all.setBackgroundResource(R.drawable.evaluation_true);
			 }
		 }
		 view.setTag(holderView);
		 // Every row is kept so that a click can repaint rows bound earlier.
		 viewList.add(view);
		 view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HolderView holderView = (HolderView) v.getTag();
				// Tapping the already-selected tab does nothing: no reload and no event.
				if(!holderView.click){
					changeStatus(v);
					// Both branches build the same request for their side ("10" or "01") and store
					// the URL in Contacts.ORDER_CLICK_URL.
					if(searchBySupplier){
						try{
							JSONObject json = new JSONObject();
							json.put("memberId", LoginMessage.Dmember.getMemberid());
							json.put("companyId", LoginMessage.Dmember.getCompanyid());
							json.put("companyKind", "10");
							// The tab's key is sent, not its displayed value.
							json.put("orderStatus", mList.get(position).getKey());
							json.put("internalcode", LoginMessage.Dmember.internalcode);
							json.put("isHaveToken", Contacts.ISHAVETOKEN);
							// The unwrapped output can contain '+', '/' and '=', so it is appended
							// to the URL URL-encoded. getBytes() uses the platform default charset.
							String base = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
							// "s=" is appended directly, so ORDER_LIST_URL must already end in '?'
							// or '&'. Encoding turns '+', '/' and '=' into %2B, %2F and %3D.
							String surl = Contacts.ORDER_LIST_URL+"s="+URLEncoder.encode(base);
							Contacts.ORDER_CLICK_URL  = surl;
							if(surl!=null){
								webView.loadUrl(surl);
							}
							// The position and key are recorded globally. A key of 3, for example,
							// is stored as the string "3".
							Contacts.ORDER_SCREEN_PSITION = position;
							Contacts.ORDER_CLICK_KEY = ""+mList.get(position).getKey();
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						try{
							JSONObject json = new JSONObject();
							json.put("memberId", LoginMessage.Dmember.getMemberid());
							json.put("companyId", LoginMessage.Dmember.getCompanyid());
							json.put("companyKind", "01");
							json.put("orderStatus", mList.get(position).getKey());
							json.put("internalcode", LoginMessage.Dmember.internalcode);
							json.put("isHaveToken", Contacts.ISHAVETOKEN);
							String base = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
							String surl = Contacts.ORDER_LIST_URL+"s="+URLEncoder.encode(base);
							Contacts.ORDER_CLICK_URL  = surl;
							if(surl!=null){
								webView.loadUrl(surl);
								System.out.println("oourl========"+surl);
							}
							Contacts.ORDER_SCREEN_PSITION = position;
							Contacts.ORDER_CLICK_KEY = ""+mList.get(position).getKey();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				
					// Posted once per click on an unselected tab, after the WebView load has been
					// started.
					eventBus.post(new EventAction(null,Contacts.Refresh_Order));
				}
			}
		});
		 return view;
	}
	
	/**
	 * Repaints every row in viewList. Rows at the clicked position get the selected icon and set
	 * clickposition, while all other rows get their unselected icon, including "all" for "全部".
	 */
	private void changeStatus(View v){
		HolderView clickedHolder = (HolderView) v.getTag();
		int clickedPosition = clickedHolder.position;
		for(View views : viewList){
			HolderView holderViews = (HolderView) views.getTag();
			if(clickedPosition == holderViews.position){
				holderViews.click = true;
				if(mList.get(holderViews.position).getValue().equals("全部")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.all_true);
				 }else if(mList.get(holderViews.position).getValue().equals("待确认")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.confirm_true);
				 }else if(mList.get(holderViews.position).getValue().equals("待审批")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.approval_true);
				 }else if(mList.get(holderViews.position).getValue().equals("待发货")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.delivery_true);
				 }else if(mList.get(holderViews.position).getValue().equals("待收货")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.receipt_true);
				 }else if(mList.get(holderViews.position).getValue().equals("待付款")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.payment_true);
				 }else if(mList.get(holderViews.position).getValue().equals("待评价")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.evaluation_true);
				 }
				clickposition=clickedPosition;
			}else{
				holderViews.click = false;
				if(mList.get(holderViews.position).getValue().equals("待确认")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.confirm);
				 }else if(mList.get(holderViews.position).getValue().equals("待审批")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.approval);
				 }else if(mList.get(holderViews.position).getValue().equals("待发货")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.delivery);
				 }else if(mList.get(holderViews.position).getValue().equals("待收货")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.receipt);
				 }else if(mList.get(holderViews.position).getValue().equals("待付款")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.payment);
				 }else if(mList.get(holderViews.position).getValue().equals("待评价")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.evaluation);
				 }else if(mList.get(holderViews.position).getValue().equals("全部")){
					 holderViews.tv_order_all.setBackgroundResource(R.drawable.all);
				 }
			}
			// The holder was changed in place, so this puts back the same object.
			views.setTag(holderViews);
		}
	}
	/**
	 * Per-row state: the tab's list position and whether it is currently selected.
	 */
	class HolderView{
		 int position;
		 ImageView tv_order_all;
		 TextView tv_order_conext;
		 boolean click = false;
	 }
	    /**
	     * Builds display options with epc as the placeholder and failure image, memory and disc
	     * caching, exact scaling, RGB_565 at 2 bytes per pixel, and a rounded displayer with
	     * radius 0, then stores them in options.
	     */
	    private void initImageLoader() {

	        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.epc)
	                .showStubImage(R.drawable.epc).resetViewBeforeLoading(false)
	                .cacheInMemory(true).cacheOnDisc(true)
	                .imageScaleType(ImageScaleType.EXACTLY)
	                .bitmapConfig(Bitmap.Config.RGB_565)
	                .displayer(new RoundedBitmapDisplayer(0)).build();

	    }
}
