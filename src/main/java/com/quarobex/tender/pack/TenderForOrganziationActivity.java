/*
 * Shows the bidding-agency options fetched from the server and lets the user toggle them, keeping
 * the selection in the shared map Contacts.isSelectedTenderForOrg, keyed by each option's value.
 * onCreate builds the views first and then sends the request. The WebUtils callback parses the
 * response into mArrayList and only then attaches the adapter. Each item click rewrites the shared
 * map so that row 0 acts as an "all" choice that excludes the other rows. The handler then
 * rebuilds mapList from the non-null map entries and refreshes the list.
 */
package com.quarobex.tender.pack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.quarobex.adapter.TenderOrgaziationActAdapter;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.TenderForOrganziationBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenderForOrganziationActivity extends Activity implements View.OnClickListener {

	private Button orgazination_back_btn;
	private ListView tender_orgazination_activity_lv;
	private WebUtils webUtils;
	/**
	 * 组织机构适配器
	 */
	private TenderOrgaziationActAdapter adapter;
	/**
	 * 保存已选中项的ArrayList
	 */
	private ArrayList<TenderForOrganziationBin> mapList = new ArrayList<TenderForOrganziationBin>();
	
	/**
	 * Options in server order; the click handler treats index 0 as the "all" entry, and the key in
	 * the shared map for every row is its value string.
	 */
	private ArrayList<TenderForOrganziationBin> mArrayList = new ArrayList<TenderForOrganziationBin>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().setmListActivity(this);
		
		setContentView(R.layout.tender_for_orgaization_activity_layout);
		// initView has to run before initData because the response callback sets the adapter on
		// the ListView that initView looks up.
		initView();
		initData();
	}

	/**
	 * 数据请求。。。
	 */
	private void initData() {
		requestDataForOrganziation();
	}

	/**
	 * 请求组织机构数据
	 */
	private void requestDataForOrganziation() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			// The request body is a JSON object with the single field Contacts.CODE set to
			// Contacts.BIDDINGAGENCY.
			jsonObject.put(Contacts.CODE, Contacts.BIDDINGAGENCY);
			webUtils = new WebUtils(jsonObject.toString(),
					Contacts.ANNOUNCEMENTTYPE_URL, this);
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {
				@Override
				public void dataFinishSuccessfully(String data) {
					// A response containing the text "HttpCookie失效" is treated as an expired
					// session, so a dialog is shown instead of parsing; a null response does
					// nothing at all.
					if (data != null && data.contains("HttpCookie失效")) {
						Contacts.showDialog(TenderForOrganziationActivity.this);
					} else if (data != null) {
						try {
							JSONObject object = new JSONObject(data);
							// Only a true "status" leads to parsing; a false or missing status
							// shows the "暂无数据" toast.
							if (object.optBoolean("status") == true) {
								JSONArray optJSONArray = object
										.optJSONArray("data");
								// Each array element becomes one bin with its "key" and "value"
								// strings; optString yields an empty string for a missing field.
								for (int i = 0; i < optJSONArray.length(); i++) {
									TenderForOrganziationBin bin = new TenderForOrganziationBin();
									bin.setKey(optJSONArray.optJSONObject(i)
											.optString("key"));
									bin.setValue(optJSONArray.optJSONObject(i)
											.optString("value"));
									mArrayList.add(bin);
								}
								// The adapter exists only after a successful response, so rows,
								// and therefore clicks, appear only then.
								adapter = new TenderOrgaziationActAdapter(
										TenderForOrganziationActivity.this,
										mArrayList);
								tender_orgazination_activity_lv
										.setAdapter(adapter);
							} else {
								Toast.makeText(
										TenderForOrganziationActivity.this,
										"暂无数据", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			webUtils.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		orgazination_back_btn = (Button) findViewById(R.id.orgazination_back_btn);
		tender_orgazination_activity_lv = (ListView) findViewById(R.id.tender_orgazination_activity_lv);
		
		orgazination_back_btn.setOnClickListener(this);
		
		//ListView的item点击事件
		tender_orgazination_activity_lv
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											private boolean val;
											private int key;
											
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												//mapList集合暂时不需要保存数据，所以在每次点击事件中将其清空
												mapList.clear();
												
												// Example: with rows all, A and B, tapping "all"
												// while it is unset stores it and sets A and B to
												// null. Tapping it again sets it to null, but the
												// fallback below reselects it because nothing else
												// is left.
												if(position == 0){
													if (Contacts.isSelectedTenderForOrg
															.get(mArrayList.get(0).getValue()) == null) {
														//第一个选项没有被点【全部】
														Contacts.isSelectedTenderForOrg
														.put(mArrayList.get(0).getValue(), mArrayList.get(0));
														for (int i=1;i<mArrayList.size();i++){
															Contacts.isSelectedTenderForOrg.put(mArrayList.get(i).getValue(), null);
														}
														
													} else {
														//第一个选项已经被点【全部】
														Contacts.isSelectedTenderForOrg
														.put(mArrayList.get(0).getValue(), null);
													}
												}else { 
													// Any other row toggles its own entry, and selecting
													// it also nulls the "all" entry. Example: with "all"
													// selected, tapping A gives {all:null, A:binA,
													// B:null}; tapping A again leaves every entry null,
													// so the fallback restores "all".
													if (Contacts.isSelectedTenderForOrg
															.get(mArrayList.get(position).getValue()) == null) {
														//视图中没有被点击过，将其放入选中集合中
														Contacts.isSelectedTenderForOrg
																.put(mArrayList.get(position).getValue(), mArrayList
																		.get(position));
														//将第一个值改为空
														Contacts.isSelectedTenderForOrg
														.put(mArrayList.get(0).getValue(), null);
													} else {
														Contacts.isSelectedTenderForOrg
																.put(mArrayList.get(position).getValue(), null);
													}
												}
												// Every non-null value in the shared map counts as
												// selected, not only keys from the current
												// mArrayList.
												Set<Map.Entry<String, TenderForOrganziationBin>> sets = Contacts.isSelectedTenderForOrg
														.entrySet();	
												for (Map.Entry<String, TenderForOrganziationBin> entry : sets) {
													if (entry.getValue() != null) {
														mapList.add(entry.getValue());
													}
												}
												
												//如果没有活动的选项，默认选中全部
												if (mapList.size() == 0){
													Contacts.isSelectedTenderForOrg
													.put(mArrayList.get(0).getValue(), mArrayList.get(0));
												}
												// The adapter is notified after the map changes so
												// that the rows are redrawn.
												adapter.notifyDataSetChanged();
									
											}
										});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orgazination_back_btn:
			// Leaving needs no result, because the choices already live in the shared static map.
			finish();
			break;

		default:
			break;
		}

	}

}
