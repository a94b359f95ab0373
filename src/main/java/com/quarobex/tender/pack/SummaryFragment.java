/*
 * Fetches the summary of one notice, chosen by the static id set through getGongGaoId, and fills a
 * fixed set of text views from the reply. onCreateView finds the views before it sends the
 * request, because the reply callback writes into them. Which sale deadline is shown depends on
 * Contacts.FRAGMENTTAG, which RecycleForDragActivity sets, and empty dates hide their line.
 * onDestroy resets the id.
 */
package com.quarobex.tender.pack;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.bean.SummaryFragmentBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;

import org.json.JSONObject;

/**
 * 类描述：摘要
 */
public class SummaryFragment extends Fragment {
	private TextView serial_number_text;
	private TextView sell_book_time_text;
	private TextView bid_time_out_text;
	private TextView project_content_text;
	private TextView name_sum_text;
	private TextView bid_location_text;
	private TextView count_sum_text;
	private View view;
	private WebUtils webUtils;
	private SummaryFragmentBin summaryFragmentBin;
	/**
	 * Static, so it must be set before onCreateView sends the request; onDestroy resets it to an
	 * empty string.
	 */
	private static String gonggaoid;

	/**
	 * 保存要查询的公告id
	 */
	public static void getGongGaoId(String id) {
		// Only stores the id; no request is made until onCreateView.
		gonggaoid = id;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is stored before initView runs, since initView looks up the text views inside
		// it.
		view = inflater.inflate(R.layout.summary_fragment_layout, null);
		initView();
		initData();
		return view;
	}

	private void initData() {
		try {
			JSONObject json = new JSONObject();
			json.put("gonggaoid", gonggaoid);
			Log.e("++++++发送的值+++++++++", json.toString());
			webUtils = new WebUtils(json.toString(), Contacts.GETNOTICESUMMARY_URL);
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(String data) throws Exception {
					// A reply containing the cookie-expiry text opens the dialog from Contacts
					// instead of filling the views.
					if (data != null && data.contains("HttpCookie失效")) {
						Contacts.showDialog(getActivity());
					} else {
						Log.e("+++++++调取工具类的值+++++++++", data);
						JSONObject json = new JSONObject(data);
						boolean status = json.optBoolean("status");
						// When status is false, a short toast is shown and the views keep their
						// inflated contents.
						if (status) {
							JSONObject object = json.optJSONObject("data");
							summaryFragmentBin = new SummaryFragmentBin();

							summaryFragmentBin.setAddress(object.optString("address"));
							summaryFragmentBin.setEffectiveTime(object.optString("effectiveTime"));
							summaryFragmentBin.setGongGaoGuid(object.optString("gongGaoGuid"));
							summaryFragmentBin.setTenderContent(object.optString("tenderContent"));
							summaryFragmentBin.setTenderId(object.optString("tenderId"));
							summaryFragmentBin.setMaterialDetail(object.optString("materialDetail"));
							summaryFragmentBin.setQualificationTimeEnd(object.optString("qualificationTimeEnd"));
							summaryFragmentBin.setTenderTimeEnd(object.optString("tenderTimeEnd"));
							summaryFragmentBin.setCount(object.optString("count"));

							project_content_text.setText(summaryFragmentBin.getTenderContent());
							bid_location_text.setText(summaryFragmentBin.getAddress());
							serial_number_text.setText(summaryFragmentBin.getTenderId());
							// 0 selects the tender-document sale time and any other value the
							// qualification-document deadline. An empty date hides the line; for
							// example, tenderTimeEnd "" makes sell_book_time_text GONE.
							if (Contacts.FRAGMENTTAG == 0) {
								if ("".equals(summaryFragmentBin.getTenderTimeEnd())) {
									sell_book_time_text.setVisibility(View.GONE);
								} else {
									sell_book_time_text.setVisibility(View.VISIBLE);
									sell_book_time_text.setText("招标文件售卖时间:" + summaryFragmentBin.getTenderTimeEnd());
								}
							} else {
								if ("".equals(summaryFragmentBin.getQualificationTimeEnd())) {
									sell_book_time_text.setVisibility(View.GONE);
								} else {
									sell_book_time_text.setVisibility(View.VISIBLE);
									sell_book_time_text.setText("资审文件售卖截止时间:" + summaryFragmentBin.getQualificationTimeEnd());
								}
							}
							if ("".equals(summaryFragmentBin.getEffectiveTime())) {

								bid_time_out_text.setVisibility(View.GONE);
							} else {
								bid_time_out_text.setVisibility(View.VISIBLE);
								bid_time_out_text.setText("投标截止时间:" + summaryFragmentBin.getEffectiveTime());
							}
							name_sum_text.setText(summaryFragmentBin.getMaterialDetail());
							// With count "3" this reads 招标物资名称、数量:共3个物资.
							count_sum_text.setText("招标物资名称、数量:" + "共" + summaryFragmentBin.getCount() + "个物资");
							name_sum_text.setText(summaryFragmentBin.getMaterialDetail());

						} else {
							Toast.makeText(getActivity().getApplicationContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
						}

					}

				}
			});
			webUtils.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		serial_number_text = (TextView) view.findViewById(R.id.serial_number_text);
		sell_book_time_text = (TextView) view.findViewById(R.id.sell_book_time_text);
		bid_time_out_text = (TextView) view.findViewById(R.id.bid_time_out_text);
		project_content_text = (TextView) view.findViewById(R.id.project_content_text);
		name_sum_text = (TextView) view.findViewById(R.id.name_sum_text);
		bid_location_text = (TextView) view.findViewById(R.id.bid_location_text);
		count_sum_text = (TextView) view.findViewById(R.id.count_sum_text);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Once the static id is cleared, a later instance sends an empty id unless getGongGaoId is
		// called again.
		gonggaoid = "";
	}

}
