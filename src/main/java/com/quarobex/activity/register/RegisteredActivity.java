/*
 * Runs a four-field registration form whose entries are each checked against the server before the
 * user may go on. Leaving a field first checks it locally for empty input, plus a six-character
 * minimum for the user name. It then starts an AsyncTask that posts the trimmed text as JSON and,
 * back on the UI thread, shows a right or no mark and sets that field's flag. Entering a field, or
 * editing the email, resets its flag to -1. The next button opens RegisteredSetActivity with the
 * four trimmed values only when every flag is 1 and the agreement box is checked.
 */
package com.quarobex.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.zxe.lib.android.utils.UtilSoftKeyBoard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Acts as its own click and focus listener, so onClick and onFocusChange each dispatch on the id
 * of the view that fired.
 */
public class RegisteredActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private Button btn_msg_title;
	private Button button_next;
	private TextView tv_msg_title;
	private TextView tv_usename, tv_papers, tv_phone, tv_email, tv_agreement;
	private EditText et_registered_username, et_registered_id,
			et_registered_phonenum, et_registered_emial;
	private RelativeLayout rl_regisetered;
	private ImageView iv_registered_username;
	private ImageView iv_registered_id;
	private ImageView iv_registered_phonenum;
	private ImageView iv_registered_emial;
	private CheckBox cb_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registered);
		initview();
	}

	private void initview() {
		tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
		tv_msg_title.setText("个人用户注册");
		btn_msg_title = (Button) findViewById(R.id.btn_msg_title);
		btn_msg_title.setOnClickListener(this);
		button_next = (Button) findViewById(R.id.button_next);
		button_next.setOnClickListener(this);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.setOnClickListener(this);
		// initReg runs last because it attaches a touch listener to button_next, which is looked
		// up just above; calling it earlier would hit a null field.
		initReg();
	}

	/**
	 * 注册
	 */
	private void initReg() {
		et_registered_username = (EditText) findViewById(R.id.et_registered_username);
		et_registered_id = (EditText) findViewById(R.id.et_registered_id);
		et_registered_phonenum = (EditText) findViewById(R.id.et_registered_phonenum);
		et_registered_emial = (EditText) findViewById(R.id.et_registered_emial);

		tv_usename = (TextView) findViewById(R.id.tv_usename);
		tv_papers = (TextView) findViewById(R.id.tv_papers);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_email = (TextView) findViewById(R.id.tv_email);

		// Each field's image switches between R.drawable.right and R.drawable.no, while the
		// matching TextView carries the error text.
		iv_registered_username = (ImageView) findViewById(R.id.iv_registered_username);
		iv_registered_id = (ImageView) findViewById(R.id.iv_registered_id);
		iv_registered_phonenum = (ImageView) findViewById(R.id.iv_registered_phonenum);
		iv_registered_emial = (ImageView) findViewById(R.id.iv_registered_emial);

		cb_agreement = (CheckBox) findViewById(R.id.cb_agreement);
		// The agreement box starts checked. 下一步 goes on only while it is checked.
		cb_agreement.setChecked(true);

		// Focus changes on all four fields route to onFocusChange, which is where local checks and
		// server checks start.
		et_registered_username.setOnFocusChangeListener(this);
		et_registered_id.setOnFocusChangeListener(this);
		et_registered_phonenum.setOnFocusChangeListener(this);
		et_registered_emial.setOnFocusChangeListener(this);

		// Only the email gets a per-edit check; the other three fields are checked only when they
		// lose focus.
		et_registered_emial.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 延迟校验邮箱; the changed text is unchecked until its check answers
				memail = -1;
				// The Handler is made on the UI thread, so the delayed Runnable and the task's
				// execute call run there too. Every edit schedules its own check and none is
				// cancelled: typing five characters quickly starts five requests, each 300 ms
				// after its keystroke. memail then ends as set by whichever response arrives last.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						emialTask task = new emialTask();
						task.execute();
					}
				}, 300);
			}
		});

		rl_regisetered = (RelativeLayout) findViewById(R.id.rl_regisetered);
		// Touching empty space makes the layout take focus away from the field being edited, which
		// fires that field's onFocusChange check. Returning false leaves the touch to normal
		// handling.
		rl_regisetered.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_regisetered.setFocusable(true);
				rl_regisetered.setFocusableInTouchMode(true);
				rl_regisetered.requestFocus();
				return false;
			}
		});

		// Touching the next button likewise pulls focus off the current field so that its check
		// starts. Losing focus does not set the flag, so the click that follows may still see that
		// field's flag at -1 until the server answers.
		button_next.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				button_next.setFocusable(true);
				button_next.setFocusableInTouchMode(true);
				button_next.requestFocus();
				return false;
			}
		});
	}

	/**
	 * Per-field check flags for the user name, ID number, phone and email. This class only ever
	 * assigns -1 (unchecked, empty or rejected) or 1 (accepted by the server). They are written by
	 * onFocusChange, the email TextWatcher and each task's onPostExecute, and read by onClick.
	 */
	public int muser = -1, mid = -1, mnum = -1, memail = -1;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_msg_title) {
			onBackPressed();
		}
		if (v.getId() == R.id.button_next) {
			// The flags come from asynchronous checks, so this reads whatever they hold at the
			// moment of the click. A field taken for editing clears its flag, so the extras, taken
			// from the current field text, are the text that was checked.
			if (muser == 1 && mid == 1 && mnum == 1 && memail == 1 && cb_agreement.isChecked()) {
				Intent intent = new Intent(RegisteredActivity.this,
						RegisteredSetActivity.class);
				intent.putExtra("membername", et_registered_username.getText()
						.toString().trim());
				intent.putExtra("idnumber", et_registered_id.getText()
						.toString().trim());
				intent.putExtra("mobile", et_registered_phonenum.getText()
						.toString().trim());
				intent.putExtra("email", et_registered_emial.getText()
						.toString().trim());
				startActivity(intent);
			} else if (muser == -1 || mid == -1 || mnum == -1 || memail == -1) {
				// "".contains(s) is true only when s is empty, so each test here only shows an
				// empty-field message. A filled field that failed its check keeps the message its
				// task set.
				if ("".contains(et_registered_username.getText().toString()
						.trim())
						|| et_registered_username.getText().toString().trim() == null) {
					tv_usename.setText("用户名不能为空");
					tv_usename.setVisibility(View.VISIBLE);
				}
				if ("".contains(et_registered_id.getText().toString().trim())
						|| et_registered_id.getText().toString().trim() == null) {
					tv_papers.setText("证件号不能为空");
					tv_papers.setVisibility(View.VISIBLE);
					iv_registered_id.setBackgroundResource(R.drawable.no);
					iv_registered_id.setVisibility(View.VISIBLE);
				}
				if ("".contains(et_registered_phonenum.getText().toString()
						.trim())
						|| et_registered_phonenum.getText().toString().trim() == null) {
					tv_phone.setText("手机号码不能为空");
					tv_phone.setVisibility(View.VISIBLE);
					iv_registered_phonenum
							.setBackgroundResource(R.drawable.no);
					iv_registered_phonenum.setVisibility(View.VISIBLE);
				}
				if ("".contains(et_registered_emial.getText().toString().trim())
						|| et_registered_emial.getText().toString().trim() == null) {
					tv_email.setText("电子邮件不能为空");
					tv_email.setVisibility(View.VISIBLE);
					iv_registered_emial.setBackgroundResource(R.drawable.no);
					iv_registered_emial.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(getApplicationContext(), "请重新填写错误选项",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// The three ids tested are distinct, so at most one of these ifs matches a given click.
		if (v.getId() == R.id.tv_agreement) {
			Intent intent = new Intent(RegisteredActivity.this,
					AgreementActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus hides the field's mark and message and clears its flag, as its text may now
		// change. Losing focus checks for empty input locally, then asks the server.
		if (v.getId() == R.id.et_registered_username) {
			if (hasFocus) {
				muser = -1;
				iv_registered_username.setVisibility(View.INVISIBLE);
				tv_usename.setVisibility(View.INVISIBLE);
			} else {
				// The text is trimmed first, so a name made only of spaces counts as empty.
				if ("".equals(et_registered_username.getText().toString()
						.trim())
						|| et_registered_username.getText().toString().trim() == null) {
					tv_usename.setText("用户名不能为空");
					iv_registered_username.setBackgroundResource(R.drawable.no);
					tv_usename.setVisibility(View.VISIBLE);
					iv_registered_username.setVisibility(View.VISIBLE);
				} else {
					// The length counts UTF-16 chars of the trimmed text. "abc12" (5) is refused
					// here with no server call, and muser stays at -1 from the focus gain;
					// "abc123" (6) goes on to usernameTask.
					if (et_registered_username.getText().toString().trim()
							.length() < 6) {
						tv_usename.setText("用户名少于六个字符");
						iv_registered_username
								.setBackgroundResource(R.drawable.no);
						tv_usename.setVisibility(View.VISIBLE);
						iv_registered_username.setVisibility(View.VISIBLE);
					} else {
						usernameTask task = new usernameTask();
						task.execute();
					}
				}
			}
		}
		if (v.getId() == R.id.et_registered_id) {
			if (hasFocus) {
				mid = -1;
				iv_registered_id.setVisibility(View.INVISIBLE);
				tv_papers.setVisibility(View.INVISIBLE);
			} else {
				// Uses contains rather than equals, but against "" the two agree: only an empty
				// trimmed text passes.
				if ("".contains(et_registered_id.getText().toString().trim())
						|| et_registered_id.getText().toString().trim() == null) {
					tv_papers.setText("身份证不能为空");
					tv_papers.setVisibility(View.VISIBLE);
					iv_registered_id.setBackgroundResource(R.drawable.no);
					iv_registered_id.setVisibility(View.VISIBLE);
				} else {
					// The ID number and phone have no local format or length check; the server
					// alone judges them.
					idTask task = new idTask();
					task.execute();
				}
			}
		}
		if (v.getId() == R.id.et_registered_phonenum) {
			if (hasFocus) {
				mnum = -1;
				iv_registered_phonenum.setVisibility(View.INVISIBLE);
				tv_phone.setVisibility(View.INVISIBLE);
			} else {
				if ("".equals(et_registered_phonenum.getText().toString()
						.trim())
						|| et_registered_phonenum.getText().toString().trim() == null) {
					tv_phone.setText("电话号码不能为空");
					iv_registered_phonenum.setBackgroundResource(R.drawable.no);
					iv_registered_phonenum.setVisibility(View.VISIBLE);
					tv_phone.setVisibility(View.VISIBLE);
				} else {
					phonenumTask task = new phonenumTask();
					task.execute();
				}
			}
		}
		if (v.getId() == R.id.et_registered_emial) {
			if (hasFocus) {
				memail = -1;
				iv_registered_emial.setVisibility(View.INVISIBLE);
				tv_email.setVisibility(View.INVISIBLE);
			} else {
				if ("".equals(et_registered_emial.getText().toString().trim())
						|| et_registered_emial.getText().toString().trim() == null) {
					tv_email.setText("电子邮箱不能为空");
					iv_registered_emial.setBackgroundResource(R.drawable.no);
					iv_registered_emial.setVisibility(View.VISIBLE);
					tv_email.setVisibility(View.VISIBLE);
				} else {
					emialTask task = new emialTask();
					task.execute();
				}
			}
		}
	}

	/**
	 * Hides the soft keyboard; the public View parameter fits the signature Android uses for click
	 * handlers named in a layout.
	 */
	public void OnClickAll(View view) {
		UtilSoftKeyBoard.hideSoftKeyBoard(this);
	}

	/**
	 * Posts the email text to Contacts.REG_EMAIL under the key membername and turns the reply into
	 * memail and the email mark. The text is read in doInBackground, so it is the field's content
	 * at the moment the request is built.
	 */
	class emialTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String result = null;
			ByteArrayOutputStream outStream = null;
			String url = Contacts.REG_EMAIL;
			try {
				HttpClient httpclient = HttpManager.getNewHttpClient();
				JSONObject json = new JSONObject();
				// 传入要参加json对象的参数和值
				json.put("membername", et_registered_emial.getText().toString()
						.trim());
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				// 设置POST提交的类型这里是json类型
				entity.setContentType("text/json");
				HttpPost httpPost = new HttpPost(url);
				// Hands the app-wide cookie store to this client so the request carries the
				// session. If HttpManager returns anything but a DefaultHttpClient, the cast
				// throws, the catch below takes it and the result stays null.
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpclient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(entity);
				HttpResponse httpresponse = httpclient.execute(httpPost);
				// Any status other than 200 leaves result null, which onPostExecute ignores, so
				// memail keeps its current value.
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpentity = httpresponse.getEntity();
					outStream = new ByteArrayOutputStream();
					// 读取http数据流
					is = httpentity.getContent();
					// Bytes are gathered in 1024-byte reads and decoded once at the end, so a
					// UTF-8 character split across two reads still decodes whole. A 2500-byte
					// body, for example, is read as 1024, 1024 and 452.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					result = new String(outStream.toByteArray(), "UTF-8");
					System.out.println("==responseData===" + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed whatever happened above; a failure to close is only
				// printed.
				try {
					if (is != null) {
						is.close();
					}
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, which is why the views are updated here. A body containing
			// the cookie-expired text opens Contacts.showDialog and leaves memail as it was.
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(RegisteredActivity.this);
			} else {
				try {
					// A null result from a failed request, or an empty JSON object, changes
					// nothing. A body that is not JSON or lacks an int result throws, is caught,
					// and also changes nothing.
					if (result != null && !result.toString().equals("{}")) {
						JSONObject jsonObject = new JSONObject(result);
						int reultObject = jsonObject.getInt("result");
						// optString gives an empty string when msg is absent, so {"result":1}
						// counts as rejected and shows the fixed format message.
						String msg = jsonObject.optString("msg");
						if (reultObject == 1 && msg.equals("True")) {
							iv_registered_emial.setVisibility(View.VISIBLE);
							iv_registered_emial
									.setBackgroundResource(R.drawable.right);
							tv_email.setVisibility(View.INVISIBLE);
							memail = 1;
						} else {
							memail = -1;
							iv_registered_emial
									.setBackgroundResource(R.drawable.no);
							iv_registered_emial.setVisibility(View.VISIBLE);
							tv_email.setVisibility(View.VISIBLE);
							// Result 0 shows the server's own msg; any other rejected code, such
							// as 1 with a msg other than "True", shows the fixed format text.
							if (reultObject == 0) {
								tv_email.setText(msg);
							} else {
								tv_email.setText("邮箱格式输入有误");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same request flow as emialTask, but posts the ID text to Contacts.REG_ID, also under the key
	 * membername.
	 */
	class idTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String result = null;
			ByteArrayOutputStream outStream = null;
			String url = Contacts.REG_ID;
			try {
				HttpClient httpclient = HttpManager.getNewHttpClient();
				JSONObject json = new JSONObject();
				json.put("membername", et_registered_id.getText().toString()
						.trim());
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				entity.setContentType("text/json");
				HttpPost httpPost = new HttpPost(url);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpclient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(entity);
				HttpResponse httpresponse = httpclient.execute(httpPost);
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpentity = httpresponse.getEntity();
					outStream = new ByteArrayOutputStream();
					is = httpentity.getContent();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					result = new String(outStream.toByteArray(), "UTF-8");
					System.out.println("==responseData===" + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(RegisteredActivity.this);
			} else {
				try {
					if (result != null && !result.toString().equals("{}")) {
						JSONObject jsonObject = new JSONObject(result);
						int reultObject = jsonObject.getInt("result");
						// getString throws when msg is absent, so such a reply is caught and
						// leaves mid unchanged. The email check instead treats a missing msg as a
						// rejection.
						String msg = jsonObject.getString("msg");
						// The ID check accepts msg "1" rather than the "True" the other three
						// checks expect, so {"result":1,"msg":"True"} is rejected here.
						if (reultObject == 1 && msg.equals("1")) {
							iv_registered_id
									.setBackgroundResource(R.drawable.right);
							iv_registered_id.setVisibility(View.VISIBLE);
							tv_papers.setVisibility(View.INVISIBLE);
							mid = 1;
						} else {
							mid = -1;
							iv_registered_id
									.setBackgroundResource(R.drawable.no);
							iv_registered_id.setVisibility(View.VISIBLE);
							tv_papers.setVisibility(View.VISIBLE);
							tv_papers.setText("证件号有误");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same request flow, sending the phone text under the key phone to Contacts.REG_PHONE; every
	 * rejection shows the one fixed phone message.
	 */
	class phonenumTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String result = null;
			ByteArrayOutputStream outStream = null;
			String url = Contacts.REG_PHONE;
			try {
				HttpClient httpclient = HttpManager.getNewHttpClient();
				JSONObject json = new JSONObject();
				// 传入要参加json对象的参数和值
				json.put("phone", et_registered_phonenum.getText().toString()
						.trim());
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				// 设置POST提交的类型这里是json类型
				entity.setContentType("text/json");
				HttpPost httpPost = new HttpPost(url);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpclient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(entity);
				HttpResponse httpresponse = httpclient.execute(httpPost);
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpentity = httpresponse.getEntity();
					outStream = new ByteArrayOutputStream();
					// 读取http数据流
					is = httpentity.getContent();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					result = new String(outStream.toByteArray(), "UTF-8");
					System.out.println("==responseData===" + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(RegisteredActivity.this);
			} else {
				try {
					if (result != null && !result.toString().equals("{}")) {
						JSONObject jsonObject = new JSONObject(result);
						int reultObject = jsonObject.getInt("result");
						// As in idTask, a missing msg throws and is caught, leaving mnum
						// unchanged.
						String msg = jsonObject.getString("msg");
						if (reultObject == 1 && msg.equals("True")) {
							iv_registered_phonenum.setVisibility(View.VISIBLE);
							iv_registered_phonenum
									.setBackgroundResource(R.drawable.right);
							tv_phone.setVisibility(View.INVISIBLE);
							mnum = 1;
						} else {
							mnum = -1;
							iv_registered_phonenum
									.setBackgroundResource(R.drawable.no);
							iv_registered_phonenum.setVisibility(View.VISIBLE);
							tv_phone.setVisibility(View.VISIBLE);
							tv_phone.setText("手机号输入有误");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same request flow for the user name at Contacts.REG_USENAME; onFocusChange starts it only
	 * for trimmed names of six or more characters.
	 */
	class usernameTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			String result = null;
			ByteArrayOutputStream outStream = null;
			String url = Contacts.REG_USENAME;
			try {
				HttpClient httpclient = HttpManager.getNewHttpClient();
				JSONObject json = new JSONObject();
				json.put("membername", et_registered_username.getText()
						.toString().trim());
				json.put("isHaveToken", Contacts.ISHAVETOKEN);
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				// 设置POST提交的类型这里是json类型
				entity.setContentType("text/json");
				HttpPost httpPost = new HttpPost(url);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) httpclient)
							.setCookieStore(Contacts.cookieStore);
				}
				httpPost.setEntity(entity);
				HttpResponse httpresponse = httpclient.execute(httpPost);
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpentity = httpresponse.getEntity();
					outStream = new ByteArrayOutputStream();
					is = httpentity.getContent();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					result = new String(outStream.toByteArray(), "UTF-8");
					System.out.println("==responseData===" + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (outStream != null) {
						outStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.contains("HttpCookie失效")) {
				Contacts.showDialog(RegisteredActivity.this);
			} else {
				try {
					if (result != null && !result.toString().equals("{}")) {
						JSONObject jsonObject = new JSONObject(result);
						int reultObject = jsonObject.getInt("result");
						String msg = jsonObject.getString("msg");
						if (reultObject == 1 && msg.equals("True")) {
							iv_registered_username
									.setBackgroundResource(R.drawable.right);
							iv_registered_username.setVisibility(View.VISIBLE);
							tv_usename.setVisibility(View.INVISIBLE);
							muser = 1;
						} else if (reultObject == 2) {
							muser = -1;
							iv_registered_username
									.setBackgroundResource(R.drawable.no);
							iv_registered_username.setVisibility(View.VISIBLE);
							tv_usename.setVisibility(View.VISIBLE);
							tv_usename.setText(msg);
						} else {
							muser = -1;
							iv_registered_username
									.setBackgroundResource(R.drawable.no);
							iv_registered_username.setVisibility(View.VISIBLE);
							tv_usename.setVisibility(View.VISIBLE);
							tv_usename.setText("用户名已存在");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
