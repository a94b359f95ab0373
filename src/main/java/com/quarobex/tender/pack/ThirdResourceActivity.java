/*
 * Shows a letter-indexed list of resource categories fetched from the server for the category
 * passed in by the launching screen. onCreate reads that category and two positions from the
 * intent extras, finds the matching node in the shared Contacts.fistnodeoot tree, sets up the
 * views, then starts the request. The response callback builds the rows, sorts them with
 * PinyinComparator, fills in the node's children if it has none, and only then creates the
 * adapter. Until then, touching the side bar does nothing.
 */
package com.quarobex.tender.pack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.adapter.ThirdResourceAdapter;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.FistNode;
import com.quarobex.bean.TenderResouseBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.sortlistview.CharacterParser;
import com.quarobex.sortlistview.PinyinComparator;
import com.quarobex.sortlistview.SideBar;
import com.quarobex.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdResourceActivity  extends Activity  implements View.OnClickListener{

	
	private LinearLayout third_resource_change_black;/*返回按钮*/
	private ListView  third_resource_activity_lv;/*列表*/
	private TextView third_resource_change_text;/*保存*/
	
	private int secondNode;/*第二个点*/
	private int firstNodeP;/*当前点击的元素的位置*/
	/**
	 * The child node of Contacts.fistnodeoot whose LBBM matches the passed category, set by
	 * selececheck; it is the same object held in the shared tree, not a copy.
	 */
	private FistNode fistnode;
	
	private CharacterParser characterParser;/*拼音对应转化*/
	private TextView third_resource_dialog;
	private  ThirdResourceAdapter adapter;
	private SideBar third_resource_sidrbar;

	/**
	 * Raw rows in response order; filledData builds the sort-lettered copies from it.
	 */
	private ArrayList<TenderResouseBin>  SourceDateList =new ArrayList<TenderResouseBin>();
	
	private PinyinComparator pinyinConparator;
	private TenderResouseBin nextResourceActBin;
	
	/**
	 * Copies of SourceDateList with sort letters, sorted by pinyinConparator; this is the list
	 * handed to the adapter.
	 */
	private List<TenderResouseBin> filledDataList;
	
	private WebUtils webUtils;/*网络请求*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().setmListActivity(this);
		setContentView(R.layout.third_resource_activity_layout);
		// The extras must hold all three keys; the two positions are unboxed from Integer, so a
		// missing position key throws here.
		nextResourceActBin=(TenderResouseBin) this.getIntent().getExtras().get("nextResourceForThird");
		secondNode=(Integer) this.getIntent().getExtras().get("secondPostion");
		firstNodeP=(Integer) this.getIntent().getExtras().get("firstPostion");
		// Must run before the request starts, because the response callback reads fistnode.
		selececheck(nextResourceActBin.getLBBM());
		initView();
		initData();
	}

	/**
	 * Scans each top node's children in order and keeps the first child whose resource LBBM equals
	 * lbbm, returning at once; if none matches, fistnode keeps its previous value.
	 */
	public void selececheck(String lbbm){


		for(int i=0;i<Contacts.fistnodeoot.size();i++){
			FistNode resnode=Contacts.fistnodeoot.get(i);
			for(int j=0;j<resnode.getNodechild().size();j++){
				TenderResouseBin resouseBin=resnode.getNodechild().get(j).getResouseBin();
				if(	resouseBin.getLBBM().equals(lbbm)){
					fistnode=resnode.getNodechild().get(j);
					return;
				}

			}
		}
	}
	
	private void initData() {


		requestDataForThirdResource();


	}


	private void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinConparator =new PinyinComparator();

		third_resource_change_black =(LinearLayout)findViewById(R.id.third_resource_change_black);
		third_resource_activity_lv =(ListView)findViewById(R.id.third_resource_activity_lv);
		third_resource_change_text=(TextView)findViewById(R.id.third_resource_change_text);

		third_resource_dialog=(TextView)findViewById(R.id.third_resource_dialog);

		third_resource_sidrbar=(SideBar)findViewById(R.id.third_resource_sidrbar);
		third_resource_sidrbar.setTextView(third_resource_dialog);
		third_resource_change_black.setOnClickListener(this);
		third_resource_change_text.setOnClickListener(this);
		third_resource_sidrbar .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter exists only after the response arrives, so letters touched before
				// that are ignored.
				if(adapter == null){
					return;
				}
				// Only the first character of the touched label is used; -1 means no row has that
				// letter, so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					third_resource_activity_lv.setSelection(position);
				}
			}
		});



		third_resource_activity_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}

		});



	}
	
	/**
	 * Builds new beans copying only LBBM, LBBM_ID and LBMC, then takes the first character of the
	 * string characterParser.getSelling returns for LBMC, upper-cased: a result starting with z
	 * gives Z, and anything outside A-Z gives #.
	 */
	private List<TenderResouseBin> filledData(List<TenderResouseBin> date) {
		List<TenderResouseBin> mSortListForData = new ArrayList<TenderResouseBin>();

		for (int i = 0; i < date.size(); i++) {
			TenderResouseBin thirdResourceActBin = new TenderResouseBin();
			thirdResourceActBin.setLBBM(date.get(i).getLBBM());
			thirdResourceActBin.setLBBM_ID(date.get(i).getLBBM_ID());
			thirdResourceActBin.setLBMC(date.get(i).getLBMC());
			String pinyin = characterParser.getSelling(date.get(i).getLBMC());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				thirdResourceActBin.setSortLetters(sortString.toUpperCase());
			} else {
				thirdResourceActBin.setSortLetters("#");
			}

			mSortListForData.add(thirdResourceActBin);
		}
		return mSortListForData;

	}
	
	/**
	 * Keeps rows whose name contains filterStr or whose pinyin starts with it; an empty filter
	 * passes the whole filledDataList, and the adapter then gets the filtered list.
	 */
	private void filterData(String filterStr) {
		List<TenderResouseBin> filterDateList = new ArrayList<TenderResouseBin>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = filledDataList;
		} else {
			filterDateList.clear();
			for (TenderResouseBin sortModel : filledDataList) {
				String name = sortModel.getLBMC();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
							filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filledDataList, pinyinConparator);
		adapter.updateListView(filterDateList);
	}

	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		    case R.id.third_resource_change_black:
		    	this.finish();
		        break;
			case R.id.third_resource_change_text:
				// Acts only when the button text equals the save label; it then opens
				// AttentionConditionActivity and closes this screen.
				if("保存".equals(third_resource_change_text.getText())){
					Intent intent=new Intent(this,AttentionConditionActivity.class);
					this.startActivity(intent);
					this.finish();
				}
				break;
		    default:
		        break;
		
		}
	}

	/**
	 * 请求数据
	 */
	private void requestDataForThirdResource() {

		try {
			JSONObject jsonObject=new JSONObject();
			// Sends the passed category's LBBM under the Contacts.MATERIAL key.
			jsonObject.put(Contacts.MATERIAL, nextResourceActBin.getLBBM());
			webUtils=new WebUtils(jsonObject.toString(),Contacts.FINDMATERIALLIST_URL,this);
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(String data) {
					// A response containing the cookie-expiry text shows the Contacts dialog
					// instead of being parsed; a null response is ignored.
					if(data!=null&&data.contains("HttpCookie失效")){
						Contacts.showDialog(ThirdResourceActivity.this);
					}else if(data!=null){
						try {
							
							JSONObject object=new JSONObject(data);
							// optBoolean gives false when status is missing, which leads to the
							// no-data toast.
							boolean status=object.optBoolean("status");
							if(status){
							JSONArray   jsonArray=object.optJSONArray("data");
							
							// Each row keeps only LBBM, LBBM_ID and LBMC and is appended to
							// SourceDateList.
							for(int i=0;i<jsonArray.length();i++){
								TenderResouseBin thirdResourceActBin = new TenderResouseBin();
								thirdResourceActBin.setLBBM(jsonArray.optJSONObject(i).optString("LBBM"));
								thirdResourceActBin.setLBBM_ID(jsonArray.optJSONObject(i).optString("LBBM_ID"));
								thirdResourceActBin.setLBMC(jsonArray.optJSONObject(i).optString("LBMC"));
								SourceDateList.add(thirdResourceActBin);
							}
							filledDataList=filledData(SourceDateList);
				            Collections.sort(filledDataList, pinyinConparator);
				            // Children are built only when the node has none; a child list already
				            // on the node is left as it is, with its check states.
				            if(fistnode.getNodechild().size()<=0){
				            	
				       

				            List<FistNode> nodechild=new ArrayList<FistNode>();
				            // A checked parent gives every child checked, built from the sorted
				            // copies. An unchecked parent gives unchecked children built from
				            // SourceDateList in response order. The two branches therefore differ
				            // in both the objects used and their order.
				            if(fistnode.isIschecked()){
				            	for(int i=0;i<filledDataList.size();i++){

				            		FistNode firstPageNode=new FistNode();
				            		firstPageNode.setParent(fistnode.getResouseBin().getLBBM());
				            		
				            		firstPageNode.setIschecked(true);
				            		firstPageNode.setResouseBin(filledDataList.get(i));


				            		nodechild.add(firstPageNode);
				            	}
				              }else{

				            	  for(int i=0;i<SourceDateList.size();i++){

				            		  FistNode firstPageNode=new FistNode();
				            		  firstPageNode.setParent(fistnode.getResouseBin().getLBBM());
				            			
				            		  firstPageNode.setIschecked(false);
				            		  firstPageNode.setResouseBin(SourceDateList.get(i));

				            		  nodechild.add(firstPageNode);
				            	  }

				              }
				            
				            fistnode.setNodechild(nodechild);
				            
				            }
				            

				            // The adapter gets the sorted list, both positions and the shared
				            // node; once it is assigned, the side bar handler starts working.
				            adapter = new ThirdResourceAdapter(ThirdResourceActivity.this,filledDataList,firstNodeP,secondNode,fistnode);

				            third_resource_activity_lv.setAdapter(adapter);
							
							
							}else{
								Toast.makeText(ThirdResourceActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
				}

			
			});
			// Starts the request; the listener set above handles the result.
			webUtils.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
