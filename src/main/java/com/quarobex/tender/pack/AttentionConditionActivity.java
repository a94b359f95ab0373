/*
 * Lets the user build a tender "attention condition" from four filters (materials, tender unit,
 * agency, announcement type), then either open a query screen or save the condition under a short
 * title. Selections for unit, agency and announcement live in static maps on Contacts, shared with
 * the sub-screens this activity launches with request code 1. The materials choice comes back as a
 * JSON string in onActivityResult, which then repaints the four summary labels. Saving posts the
 * condition through WebUtils. Leaving, whether by back or after a successful save, clears all
 * shared selections and resets the Contacts flags.
 */
package com.quarobex.tender.pack;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.tender.MainTenderActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.AnnonectmentActBin;
import com.quarobex.bean.LoginMessage;
import com.quarobex.bean.TenderForOrganziationBin;
import com.quarobex.bean.TenderUnitBin;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;
import com.quarobex.view.SlideSwitch;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招投标中关注条件的页面跳转
 */
public class AttentionConditionActivity extends FragmentActivity implements
		View.OnClickListener, SlideSwitch.SlideListener {
	/**
	 * The four tender_for_* rows open the filter sub-screens, give_name_rlayout is the title
	 * prompt shown before saving, and xuanzetiaojian is a hint panel shown only on the first
	 * launch.
	 */
	private RelativeLayout tender_for_materials, tender_for_unit,
			tender_for_organziation, tender_for_annoncentment,
			give_name_rlayout, xuanzetiaojian;
	/**
	 * textForResource starts as "" so the materials label reads 不限 until a result arrives; the
	 * other three are rebuilt from scratch in setDataForTextView.
	 */
	private String textForResource = "", textForAnnoect, textForAgency,
			textForUnit, titleForAtten;
	/**
	 * Null until the materials screen first returns data; element 0 is the display text and the
	 * remaining elements are material ids sent to the server.
	 */
	private ArrayList<String> arrayListToService;
	private SlideSwitch switch_btn_tender;
	private EditText give_name_for_selector_edittext;
	private Button inquire_btn, attention_btn, inquire_btn_prompt_cancel,
			inquire_btn_prompt_sure;
	private TextView condition_remove_text, set_value_for_intent,
			set_value_for_intent1, set_value_for_intent2,
			set_value_for_intent3;
	private LinearLayout offical_travel_black;
	private WebUtils webUtils;
	/**
	 * The preferences file holds only the "xuanzetiaojian" boolean, and the one Editor is reused
	 * for every write.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_condition_activity_layout);
		MyApplication.getInstance().setmListActivity(
				AttentionConditionActivity.this);
		sp = getSharedPreferences("AttentionConditionActivity",
				Context.MODE_PRIVATE);
		edit = sp.edit();
		xuanzetiaojian = (RelativeLayout) findViewById(R.id.xuanzetiaojian);
		xuanzetiaojian.setOnClickListener(this);
		// The missing key defaults to true, so the first launch shows the hint and commits false
		// synchronously; every later launch hides it.
		if (!sp.getBoolean("xuanzetiaojian", true)) {
			xuanzetiaojian.setVisibility(View.GONE);
		} else {
			edit.putBoolean("xuanzetiaojian", false);
			edit.commit();
			xuanzetiaojian.setVisibility(View.VISIBLE);
		}
		// initView must run before any result or click arrives, because onActivityResult and
		// deleteDataForShow write straight to the label views it looks up.
		initView();
		// 默认在没有选择其他类型的招标公告是触发的招标公告项
		AnnonectmentActBin annonectmentActBin = new AnnonectmentActBin();
		// The map is keyed by display text, so this put replaces any existing 招标公告 entry instead
		// of adding a duplicate; because deleteDataForShow clears the map, each new screen gets
		// the default back.
		annonectmentActBin.setKey(Contacts.TENDER_NOTICE);
		annonectmentActBin.setValue("招标公告");
		Contacts.isSelectedAnnonectmentBin
				.put("招标公告", annonectmentActBin);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setDataForTextView() {
		// Reset on every call, otherwise each return from a sub-screen would append the names onto
		// the previous text.
		textForAnnoect = "";
		textForAgency = "";
		textForUnit = "";
		if (textForResource != null && textForResource != "") {
			set_value_for_intent.setText(textForResource);
		} else {
			set_value_for_intent.setText("不限");
		}

		// Each map is joined with "、" and the trailing separator is cut off, e.g. units A and B
		// give "A、B、", then substring(0, length-1) gives "A、B"; null values are skipped and an
		// empty result shows 不限.
		Iterator<String> iterUnit = Contacts.isSelectedTenderUnit.keySet()
				.iterator();
		while (iterUnit.hasNext()) {
			String key = iterUnit.next();
			TenderUnitBin tenderUnitBin = Contacts.isSelectedTenderUnit
					.get(key);
			if (tenderUnitBin != null) {
				textForUnit += tenderUnitBin.getCompanyName() + "、";
			}
		}
		if (textForUnit != null && textForUnit != "") {
			// 如果拼接起来的字符串为不为null则去掉结尾的、
			textForUnit = textForUnit.substring(0, textForUnit.length() - 1);
			set_value_for_intent1.setText(textForUnit);
		} else {
			set_value_for_intent1.setText("不限");
		}

		Iterator<String> iterUnitOrganziation = Contacts.isSelectedTenderForOrg
				.keySet().iterator();
		while (iterUnitOrganziation.hasNext()) {
			String key = iterUnitOrganziation.next();
			TenderForOrganziationBin tenderForOrganziationBin = Contacts.isSelectedTenderForOrg
					.get(key);
			if (tenderForOrganziationBin != null) {
				textForAgency += tenderForOrganziationBin.getValue() + "、";
			}
		}
		if (textForAgency != null && textForAgency != "") {
			// 如果拼接起来的字符串为不为null则去掉结尾的、
			textForAgency = textForAgency
					.substring(0, textForAgency.length() - 1);
			set_value_for_intent2.setText(textForAgency);
		} else {
			set_value_for_intent2.setText("不限");
		}

		Iterator<String> iterUnitannonect = Contacts.isSelectedAnnonectmentBin
				.keySet().iterator();
		while (iterUnitannonect.hasNext()) {
			String key = iterUnitannonect.next();
			AnnonectmentActBin annonectmentActBin = Contacts.isSelectedAnnonectmentBin
					.get(key);
			if (annonectmentActBin != null) {
				textForAnnoect += annonectmentActBin.getValue() + "、";
			}
		}
		if (textForAnnoect != null && textForAnnoect != "") {
			// 如果拼接起来的字符串为不为null则去掉结尾的、
			textForAnnoect = textForAnnoect.substring(0,
					textForAnnoect.length() - 1);
			set_value_for_intent3.setText(textForAnnoect);
		} else {
			// With no announcement selected, the label falls back to the default type rather than
			// 不限, matching the entry seeded in onCreate.
			set_value_for_intent3.setText("招标公告");
		}
	}

	private void initView() {
		give_name_for_selector_edittext = (EditText) findViewById(R.id.give_name_for_selector_edittext);
		inquire_btn_prompt_cancel = (Button) findViewById(R.id.inquire_btn_prompt_cancel);
		inquire_btn_prompt_sure = (Button) findViewById(R.id.inquire_btn_prompt_sure);
		give_name_rlayout = (RelativeLayout) findViewById(R.id.give_name_rlayout);
		offical_travel_black = (LinearLayout) findViewById(R.id.offical_travel_black);
		condition_remove_text = (TextView) findViewById(R.id.condition_remove_text);

		set_value_for_intent = (TextView) findViewById(R.id.set_value_for_intent);
		set_value_for_intent1 = (TextView) findViewById(R.id.set_value_for_intent1);
		set_value_for_intent2 = (TextView) findViewById(R.id.set_value_for_intent2);
		set_value_for_intent3 = (TextView) findViewById(R.id.set_value_for_intent3);

		tender_for_materials = (RelativeLayout) findViewById(R.id.tender_for_materials);
		tender_for_unit = (RelativeLayout) findViewById(R.id.tender_for_unit);
		tender_for_organziation = (RelativeLayout) findViewById(R.id.tender_for_organziation);
		tender_for_annoncentment = (RelativeLayout) findViewById(R.id.tender_for_annoncentment);

		switch_btn_tender = (SlideSwitch) findViewById(R.id.switch_btn_tender);

		attention_btn = (Button) findViewById(R.id.attention_btn);
		inquire_btn = (Button) findViewById(R.id.inquire_btn);

		condition_remove_text.setOnClickListener(this);
		inquire_btn.setOnClickListener(this);
		attention_btn.setOnClickListener(this);
		offical_travel_black.setOnClickListener(this);

		tender_for_materials.setOnClickListener(this);
		tender_for_unit.setOnClickListener(this);
		tender_for_organziation.setOnClickListener(this);
		tender_for_annoncentment.setOnClickListener(this);

		switch_btn_tender.setSlideListener(this);

		inquire_btn_prompt_cancel.setOnClickListener(this);
		inquire_btn_prompt_sure.setOnClickListener(this);
	}

	// 接收在下一个页面传递过来的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only TOATTENTIONCONDITION == 1 is checked; requestCode and resultCode are ignored, and
		// all four sub-screens use request code 1. setDataForTextView runs on every return, so the
		// labels follow the static maps even when no intent data came back.
		if (Contacts.TOATTENTIONCONDITION == 1 && data != null) {
			String jsMethodString = data.getStringExtra("jsMethodString");
			if (jsMethodString != null) {
				arrayListToService = new ArrayList<String>();
				try {
					// The extra must be a JSON array whose elements are strings, since each
					// element is cast to String.
					JSONArray jsonArray = new JSONArray(jsMethodString);
					for (int i = 0; i < jsonArray.length(); i++) {
						arrayListToService.add((String) jsonArray.get(i));
					}
					// 页面返回之后为标记文本赋值
					if (arrayListToService != null
							&& arrayListToService.size() > 0) {
						// Example: ["钢材","101","102"] shows 钢材 on the label, while getResourceArr
						// later sends ["101","102"].
						textForResource = arrayListToService.get(0);
					}
				} catch (JSONException e) {
					// A parse error leaves the new list holding whatever elements were added
					// before it failed, and the label keeps its previous text.
					e.printStackTrace();
				}

			}
		}
		setDataForTextView();
	}

	// onClick功能实现
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offical_travel_black:
			backForAct(false);
			break;
		case R.id.condition_remove_text:
			deleteDataForShow(false);
			break;
		// 如果点击了物资或者设备选择，则传到前端去展示
		case R.id.tender_for_materials:
			Intent intent = new Intent(AttentionConditionActivity.this,
					TenderForResourActivty.class);
			// Passes the current selection (null before the first result) so the materials screen
			// starts from it.
			intent.putStringArrayListExtra("toH5ForCheck", arrayListToService);
			startActivityForResult(intent, 1);
			break;
		case R.id.tender_for_unit:
			Intent unIntent = new Intent(AttentionConditionActivity.this,
					TenderUnitActivity.class);
			startActivityForResult(unIntent, 1);
			break;
		case R.id.tender_for_organziation:
			Intent orIntent = new Intent(AttentionConditionActivity.this,
					TenderForOrganziationActivity.class);
			startActivityForResult(orIntent, 1);
			break;
		case R.id.tender_for_annoncentment:
			Intent anIntent = new Intent(AttentionConditionActivity.this,
					AnnonectmentActivity.class);
			startActivityForResult(anIntent, 1);
			break;
		case R.id.attention_btn:
			// Only reveals the naming prompt; nothing is sent until the sure button passes
			// validation.
			give_name_rlayout.setVisibility(View.VISIBLE);
			break;
		case R.id.inquire_btn:
			// Only the materials list travels in the intent; the unit, agency and announcement
			// choices stay in the Contacts maps.
			Intent inquireIntent = new Intent(AttentionConditionActivity.this,
					InquireResultActivity.class);
			inquireIntent.putStringArrayListExtra("stringArrayList",
					arrayListToService);
			startActivity(inquireIntent);
			break;
		case R.id.inquire_btn_prompt_cancel:
			give_name_for_selector_edittext.setText("");
			give_name_rlayout.setVisibility(View.GONE);
			break;
		case R.id.inquire_btn_prompt_sure:
			titleForAtten = give_name_for_selector_edittext.getText().toString();
			// String.length counts UTF-16 units, so six Chinese characters pass and a seventh is
			// rejected, as is an empty title.
			if (titleForAtten.isEmpty()) {
				Toast.makeText(AttentionConditionActivity.this, "标题不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (titleForAtten.length() > 6) {
				Toast.makeText(AttentionConditionActivity.this, "最多可输入六个汉字",
						Toast.LENGTH_SHORT).show();
			} else {
				requestForAttentionList();
				// The prompt hides as soon as the request starts; the title text is cleared only
				// when the server reports success.
				give_name_rlayout.setVisibility(View.GONE);
			}
			break;
		case R.id.xuanzetiaojian:
			// onCreate has already stored false by the time the panel can be clicked, so a click
			// normally just hides it.
			if (sp.getBoolean("xuanzetiaojian", true)) {
				edit.putBoolean("xuanzetiaojian", false);
				edit.commit();
				xuanzetiaojian.setVisibility(View.VISIBLE);
			} else {
				xuanzetiaojian.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 清除选取的值（只要没保存，选取的值就会保留到全局变量的静态对象上）
	 */
	private void deleteDataForShow(boolean flag) {
		// Resets the three selection flags together with the maps they describe, so the
		// sub-screens see a clean state the next time they open.
		Contacts.TENDERUNITBOOL = false;
		Contacts.TENDERFOROGAZBOOL = false;
		Contacts.ANNONECTBOOL = false;
		if (arrayListToService != null) {
			arrayListToService.clear();
		}
		textForResource = "";
		Contacts.isSelectedTenderUnit.clear();
		Contacts.isSelectedTenderForOrg.clear();
		Contacts.isSelectedAnnonectmentBin.clear();
		Contacts.fistnodeoot.clear();
		set_value_for_intent.setText("不限");
		set_value_for_intent1.setText("不限");
		set_value_for_intent2.setText("不限");
		set_value_for_intent3.setText("招标公告");
		if (flag) {
			// With flag true, the existing MainTenderActivity instance reached through its static
			// getter is finished and a new one is started, so that screen is rebuilt rather than
			// resumed.
			MainTenderActivity.getMta().finish();
			Intent intent = new Intent(AttentionConditionActivity.this,
					MainTenderActivity.class);
			startActivity(intent);
		}
	}

	// 获取已选公告类型的key
	private JSONArray getType() {
		// Sends announcement keys (type codes), not the display values shown on the label.
		ArrayList<String> getTypeList = new ArrayList<String>();
		Iterator<String> iter = Contacts.isSelectedAnnonectmentBin.keySet()
				.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			AnnonectmentActBin annonectmentActBin = Contacts.isSelectedAnnonectmentBin
					.get(key);
			if (annonectmentActBin != null) {
				getTypeList.add(annonectmentActBin.getKey());
			}
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < getTypeList.size(); i++) {
			array.put(getTypeList.get(i));
		}
		return array;
	}

	// 代理机构的agencyCodes
	public static JSONArray getagencyCodeList() {
		ArrayList<String> agencyCodeList = new ArrayList<String>();
		Iterator<String> iter = Contacts.isSelectedTenderForOrg.keySet()
				.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			TenderForOrganziationBin tenderForOrganziationBin = Contacts.isSelectedTenderForOrg
					.get(key);
			if (tenderForOrganziationBin != null) {
				agencyCodeList.add(tenderForOrganziationBin.getKey());
			}
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < agencyCodeList.size(); i++) {
			array.put(agencyCodeList.get(i));
		}
		return array;
	}

	// 招标单位的返回model所有内码的集合
	public static JSONArray getUnitStrings() {
		ArrayList<String> internalCodeList = new ArrayList<String>();
		Iterator<String> iter = Contacts.isSelectedTenderUnit.keySet()
				.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			TenderUnitBin tenderUnitBin = Contacts.isSelectedTenderUnit.get(key);
			if (tenderUnitBin != null) {
				internalCodeList.add(tenderUnitBin.getInternalCode());
			}
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < internalCodeList.size(); i++) {
			array.put(internalCodeList.get(i));
		}
		return array;
	}

	/**
	 * 获取物资的id集合（跳过第一项）
	 * 
	 * @return
	 */
	public JSONArray getResourceArr() {
		JSONArray array = new JSONArray();
		for (int i = 0; i < arrayListToService.size(); i++) {
			if (i != 0) {
				array.put(arrayListToService.get(i));
			}
		}
		return array;
	}

	/**
	 * 提交关注条件
	 */
	private void requestForAttentionList() {
		try {
			// Fields for empty selections are left out entirely, and memberId comes from the
			// static logged-in member.
			JSONObject json = new JSONObject();
			json.put("memberId", LoginMessage.Dmember.getMemberid());
			json.put("title", titleForAtten);
			json.put("effectiveFlag", Contacts.EFFECTIVEFLAG);
			if (arrayListToService != null && arrayListToService.size() != 0) {
				json.put("materials", getResourceArr());
			}
			if (Contacts.isSelectedTenderUnit != null
					&& Contacts.isSelectedTenderUnit.size() > 0) {
				json.put("companyCodes", getUnitStrings());
			}
			if (Contacts.isSelectedTenderForOrg != null
					&& Contacts.isSelectedTenderForOrg.size() > 0) {
				json.put("agencyCodes", getagencyCodeList());
			}
			if (Contacts.isSelectedAnnonectmentBin != null
					&& Contacts.isSelectedAnnonectmentBin.size() > 0) {
				json.put("typeCode", getType());
			}
			JSONObject requestBody = new JSONObject();
			// The condition is double-encoded: the whole object becomes a string stored under
			// jsonStr in the outer body.
			requestBody.put("jsonStr", json.toString());
			webUtils = new WebUtils(requestBody.toString(),
					Contacts.ADDATTENTION_URL);
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {
				@Override
				public void dataFinishSuccessfully(String data) throws Exception {
					// A response containing "HttpCookie失效" opens the session dialog; anything else
					// must parse as a JSON object whose boolean "status" decides success.
					if (data != null && data.contains("HttpCookie失效")) {
						Contacts.showDialog(AttentionConditionActivity.this);
					} else {
						JSONObject jsonObject = new JSONObject(data);
						boolean status = jsonObject.optBoolean("status");
						if (status) {
							give_name_for_selector_edittext.setText("");
							// backForAct(true) clears the selections, restarts the main tender
							// screen and finishes this one; the toast uses the application context
							// so it still shows after this activity ends.
							backForAct(true);
							Toast.makeText(getApplicationContext(), "关注成功",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), "关注失败",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			webUtils.execute();
		} catch (Exception e) {
			// Any exception while building the request is only printed, so nothing is sent and the
			// user sees no message.
			e.printStackTrace();
		}
	}

	// 状态开关切换
	@Override
	public void open() {
		// The switch writes the global flag that requestForAttentionList reads as effectiveFlag
		// when saving.
		Contacts.EFFECTIVEFLAG = true;
	}

	@Override
	public void close() {
		Contacts.EFFECTIVEFLAG= false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is consumed; repeats from a held key go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
			backForAct(false);
		else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	private void backForAct(boolean flag) {
		// 还原主界面空格的true
		Contacts.FRAGMENTBOOLTAG = true;
		deleteDataForShow(flag);
		// Resetting to 0 makes onActivityResult ignore data until TOATTENTIONCONDITION is set to 1
		// again.
		Contacts.TOATTENTIONCONDITION = 0;
		finish();
	}
}
