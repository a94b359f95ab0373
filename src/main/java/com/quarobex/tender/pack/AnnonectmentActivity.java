/*
 * Shows announcement types loaded from the server and lets the user toggle which ones are
 * selected. onCreate builds both lists, wires the views, then sends a JSON body holding the
 * announcement type code. The asynchronous result callback turns the returned data array into
 * key/value beans in mArrayList and binds them to the list view. Each item click rewrites the
 * static map Contacts.isSelectedAnnonectmentBin, keyed by an item's value, where a non-null entry
 * means selected and the first row stands for all types, then refreshes the adapter.
 */
package com.quarobex.tender.pack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.quarobex.adapter.AnnoncentmentActAdapter;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.AnnonectmentActBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnonectmentActivity extends Activity implements View.OnClickListener {

	private ListView public_annonect_activity_lv;
	private AnnoncentmentActAdapter adapter;
	private Button annonectment_back_btn;
	private WebUtils webUtils;
	private ArrayList<AnnonectmentActBin> mArrayList;
	private ArrayList<AnnonectmentActBin> mapList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().setmListActivity(this);
		setContentView(R.layout.annonectment_activity_layout);

		// Both lists exist before initView and initData because the click listener and the request
		// callback write into them.
		mArrayList = new ArrayList<AnnonectmentActBin>();
		mapList = new ArrayList<AnnonectmentActBin>();

		initView();
		initData();
	}

	private void initData() {
		requestDataForAnnonectment();
	}

	/**
	 * 从网络上抓取信息
	 */
	private void requestDataForAnnonectment() {
		try {
			JSONObject jsonObject = new JSONObject();
			//将公告类型编码传送给服务器
			jsonObject.put(Contacts.CODE, Contacts.ANNOUNCEMENTTYPE);
			webUtils = new WebUtils(jsonObject.toString(),
					Contacts.ANNOUNCEMENTTYPE_URL, this);
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {
				@Override
				public void dataFinishSuccessfully(String result) {
					// A reply containing the cookie-invalid marker text opens the dialog from
					// Contacts instead of being parsed; a null reply is ignored.
					if (result!=null && result.contains("HttpCookie失效")) {
						Contacts.showDialog(AnnonectmentActivity.this);
					} else {
						if (result != null) {
							try {
								JSONObject object = new JSONObject(result);
								// Only a true status leads to parsing; a false or missing status
								// shows a no-data toast.
								if (object.optBoolean("status")) {
									JSONArray array = object.optJSONArray("data");
									// Each array element becomes one bean in server order, so the
									// element at index 0 is the row the click handler treats as
									// all.
									for (int i = 0; i < array.length(); i++) {
										AnnonectmentActBin mBean = new AnnonectmentActBin();
										mBean.setKey(array.optJSONObject(i)
												.optString("key"));
										mBean.setValue(array.optJSONObject(i)
												.optString("value"));
										mArrayList.add(mBean);
									}

									adapter = new AnnoncentmentActAdapter(
											AnnonectmentActivity.this,
											mArrayList);
									public_annonect_activity_lv
											.setAdapter(adapter);
								} else {
									Toast.makeText(AnnonectmentActivity.this,"暂无数据", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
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
		public_annonect_activity_lv = (ListView) findViewById(R.id.public_annonect_activity_lv);
		annonectment_back_btn = (Button) findViewById(R.id.annonectment_back_btn);
		annonectment_back_btn.setOnClickListener(this);

		public_annonect_activity_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					private boolean val;
					private int key;

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// mapList is rebuilt from the shared map on every click.
						if (mapList != null) {
							mapList.clear();
						}
						// Clicking all when it is unselected selects it and clears every other
						// type; clicking it again only clears it. Example: with rows [all, A, B]
						// and A selected, a click on row 0 leaves only all selected.
						if (position == 0) {//点击的是“全部”
							//点击的是否已经初始化了
							if (Contacts.isSelectedAnnonectmentBin.get(
									mArrayList.get(0).getValue()) == null) {
								Contacts.isSelectedAnnonectmentBin.put(
										mArrayList.get(0).getValue(),
										mArrayList.get(0));
								//遍历除了“全部”意外的其他项，设置为null
								for (int i = 1; i < mArrayList.size(); i++) {
									Contacts.isSelectedAnnonectmentBin.put(
											mArrayList.get(i).getValue(), null);
								}

							} else {
								Contacts.isSelectedAnnonectmentBin.put(
										mArrayList.get(0).getValue(), null);
							}

						} else {
							// Selecting any other type clears all, so this branch never leaves all
							// and a specific type selected together; a second click on the type
							// clears it.
							if (Contacts.isSelectedAnnonectmentBin.get(
									mArrayList.get(position).getValue()) == null) {
								Contacts.isSelectedAnnonectmentBin.put(
										mArrayList.get(position).getValue(),
										mArrayList.get(position));
								Contacts.isSelectedAnnonectmentBin.put(
										mArrayList.get(0).getValue(), null);
							} else {
								Contacts.isSelectedAnnonectmentBin.put(
										mArrayList.get(position).getValue(),
										null);
							}
						}

						// Collects every selected bean; since keys are item values, rows with
						// equal values share one entry.
						Set<Map.Entry<String, AnnonectmentActBin>> entrySet = Contacts.isSelectedAnnonectmentBin
								.entrySet();
						for (Map.Entry<String, AnnonectmentActBin> entry : entrySet) {
                            if (entry.getValue() != null) {
                                mapList.add(entry.getValue());
                            }
						}
						//全部没有选择，就把全部设置为选中
						if (mapList.size() == 0) {
                            Contacts.isSelectedAnnonectmentBin.put(
                                    mArrayList.get(0).getValue(), mArrayList.get(0));
                        }
						// Redraws the rows after the map changes.
						adapter.notifyDataSetChanged();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.annonectment_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

}
