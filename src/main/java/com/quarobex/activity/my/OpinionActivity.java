/*
 * Feedback screen. initDate fetches the feedback types into the spinner, and the submit button
 * checks the content. An empty contact is sent straight away; otherwise checkContact first has the
 * server verify it as an email or a phone number. submit sends the member id, the chosen type's
 * code, the content and the contact, and closes the screen on success. Each request goes through
 * WebUtils, and its listener passes the reply's msg to Contacts.verfiyMsg before reading the
 * result.
 */
package com.quarobex.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.BaseActivity;
import com.quarobex.bean.GetType;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见反馈：选择反馈类型，填写内容与联系方式（手机号或邮箱，选填）后提交
 */
public class OpinionActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_my_title;
	private TextView tv_my_title;
	private Spinner sp_opinion_type;
	private EditText et_opinion_content;
	private EditText et_opinion_contact;
	private Button btn_opinion_submit;
	/**
	 * Kept parallel to the spinner's names, so spinner position i maps to types.get(i), whose
	 * itemCode is what submit sends.
	 */
	private List<GetType> types = new ArrayList<GetType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		initTitle();
		initView();
		initDate();
	}

	@Override
	public void initTitle() {
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("意见反馈");
		btn_my_title = (Button) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(this);
	}

	@Override
	public void initView() {
		sp_opinion_type = (Spinner) findViewById(R.id.sp_opinion_type);
		et_opinion_content = (EditText) findViewById(R.id.et_opinion_content);
		et_opinion_contact = (EditText) findViewById(R.id.et_opinion_contact);
		btn_opinion_submit = (Button) findViewById(R.id.btn_opinion_submit);
		btn_opinion_submit.setOnClickListener(this);
	}

	// 获取反馈类型
	@Override
	public void initDate() {
		try {
			JSONObject json = new JSONObject();
			json.put("isHaveToken", Contacts.ISHAVETOKEN);
			WebUtils webUtils = new WebUtils(json.toString(), Contacts.GET_TYPE_URL, this);
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(String result) throws Exception {
					JSONObject jsonObject = new JSONObject(result);
					Contacts.verfiyMsg(jsonObject.optString("msg"), OpinionActivity.this);
					// getJSONArray throws when the reply has no "list", so the spinner then gets
					// no adapter.
					JSONArray list = jsonObject.getJSONArray("list");
					List<String> names = new ArrayList<String>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						// itemCode is the value sent to the server, and itemDisp is the text shown
						// in the spinner.
						types.add(new GetType(item.optString("itemCode"), item.optString("itemDisp")));
						names.add(item.optString("itemDisp"));
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(OpinionActivity.this,
							android.R.layout.simple_spinner_item, names);
					// The drop-down rows use the standard spinner item layout, while the closed
					// spinner shows simple_spinner_item.
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_opinion_type.setAdapter(adapter);
				}
			});
			webUtils.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_title:
			onBackPressed();
			break;
		case R.id.btn_opinion_submit:
			// Both fields are trimmed, so input that is only spaces counts as empty.
			String content = et_opinion_content.getText().toString().trim();
			String contact = et_opinion_contact.getText().toString().trim();
			// Content is required. The contact is optional: when empty it skips verification, and
			// when filled it must pass checkContact first.
			if (content.length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
			} else if (contact.length() == 0) {
				submit(content, contact);
			} else {
				checkContact(content, contact);
			}
			break;
		default:
			break;
		}
	}

	// 验证联系方式：含"@"按邮箱验证，否则按手机号验证，通过后提交
	private void checkContact(final String content, final String contact) {
		try {
			JSONObject json = new JSONObject();
			// Any "@" selects the email check, so "a@b" is checked as an email and "12345" as a
			// phone number.
			boolean isEmail = contact.contains("@");
			// The key and the URL both follow the chosen kind of contact.
			json.put(isEmail ? "email" : "phone", contact);
			json.put("isHaveToken", Contacts.ISHAVETOKEN);
			WebUtils webUtils = new WebUtils(json.toString(),
					isEmail ? Contacts.OPINION_SUBMIT_EMAIL : Contacts.OPINION_SUBMIT_PHONE, this);
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(String result) throws Exception {
					JSONObject jsonObject = new JSONObject(result);
					Contacts.verfiyMsg(jsonObject.optString("msg"), OpinionActivity.this);
					// A result of 1 means the contact passed. Only then is the feedback sent,
					// using the content and contact captured in the final parameters.
					if (jsonObject.optInt("result") == 1) {
						submit(content, contact);
					} else {
						// A failed check shows the server's message and keeps the screen open for
						// editing.
						Toast.makeText(getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
			});
			webUtils.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 提交反馈
	private void submit(String content, String contact) {
		try {
			// The position is -1 when nothing is selected, for example before the types arrive,
			// and an empty type is then sent.
			int position = sp_opinion_type.getSelectedItemPosition();
			JSONObject json = new JSONObject();
			json.put("memberId", LoginMessage.Dmember.getMemberid());
			// Relies on types matching the spinner's order, as filled in initDate.
			json.put("type", position < 0 ? "" : types.get(position).getItemCode());
			json.put("content", content);
			json.put("contact", contact);
			json.put("isHaveToken", Contacts.ISHAVETOKEN);
			WebUtils webUtils = new WebUtils(json.toString(), Contacts.OPINION_SUBMIT_URL, this);
			webUtils.setFinishListener(new WebUtils.DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(String result) throws Exception {
					JSONObject jsonObject = new JSONObject(result);
					Contacts.verfiyMsg(jsonObject.optString("msg"), OpinionActivity.this);
					if (jsonObject.optInt("result") == 1) {
						Toast.makeText(getApplicationContext(), "提交成功，感谢您的反馈！", Toast.LENGTH_SHORT).show();
						// Closes the screen only after the server confirms the submission. On
						// failure the user keeps the entered text.
						finish();
					} else {
						Toast.makeText(getApplicationContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
			});
			webUtils.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
