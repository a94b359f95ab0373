/*
 * Lets a logged-in member change their password. The old password is MD5-hashed and posted to a
 * check endpoint, and if that check passed, the new password is posted to a change endpoint. Both
 * requests run in AsyncTasks that send a JSON body with the shared Contacts.cookieStore attached,
 * and return the UTF-8 body on HTTP 200 and null otherwise. The check outcome is kept in the old
 * field, which onClick reads to decide whether to send the change. Edits to the old-password field
 * schedule a check 500 ms later. On success a message shows for 2.5 s, then the login screen opens
 * and this activity finishes.
 */
package com.quarobex.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.messsage.MsgCenterActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.utils.Md5Util;
import com.quarobex.view.OverlayProgressFragment;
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
 * ChangePassWordActivity(修改密码)
 */
@SuppressWarnings("WeakerAccess")
public class ChangePassWordActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	public Button btn_my_title;
	public TextView tv_my_title;
	private TextView iv_my_title;
	/**
	 * Outcome of the most recently finished CheckTask: 1 when the server answered result "1" with
	 * msg "null", and -1 at start or when result was "1" with any other msg. Any other answer
	 * leaves it unchanged, so a value can outlive the text it was checked against.
	 */
	private int old = -1;
	/**
	 * Holds the popup opened by typewin so that the menu click handlers can dismiss it.
	 */
	private PopupWindow typewin;
	private MyApplication instance;
	private String packageName;
	private TextView tv_error_details;
	public EditText et_oldpwd, et_newpwd, et_newpwd_agin;
	private RelativeLayout rl_change_pwd;
	private Button btn_change_pwd_done;
	private OverlayProgressFragment mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_change_pass_word);
		mContext = this;
		instance = MyApplication.getInstance();
		instance.setmListActivity(this);
		packageName = getPackageName();
		// Both methods look up views in the layout set above, so they must run after
		// setContentView.
		initTitle();
		initView();
	}

	@Override
	public void initTitle() {
		super.initTitle();
		btn_my_title = (Button) findViewById(R.id.btn_my_title);
		btn_my_title.setOnClickListener(this);
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);
		tv_my_title.setText("修改密码");
		iv_my_title = (TextView) findViewById(R.id.iv_my_title);
		iv_my_title.setBackgroundResource(R.drawable.point_point);
		iv_my_title.setVisibility(View.GONE);
		iv_my_title.setOnClickListener(this);
	}

	@Override
	public void initView() {
		tv_error_details = (TextView) findViewById(R.id.tv_error_details);
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_newpwd_agin = (EditText) findViewById(R.id.et_newpwd_agin);
		rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		// Letting the container take focus on open keeps the first password field from grabbing
		// focus and raising the keyboard at once.
		rl_change_pwd.setFocusable(true);
		rl_change_pwd.setFocusableInTouchMode(true);
		rl_change_pwd.requestFocus();
		rl_change_pwd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_change_pwd.setFocusable(true);
				rl_change_pwd.setFocusableInTouchMode(true);
				rl_change_pwd.requestFocus();
				// Returning false leaves the touch unconsumed, so normal touch handling still runs
				// after focus moves.
				return false;
			}
		});
		btn_change_pwd_done = (Button) findViewById(R.id.btn_change_pwd_done);
		btn_change_pwd_done.setOnClickListener(this);
		btn_change_pwd_done.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Taking focus pulls it out of the password fields, and returning false still lets
				// the click listener fire.
				btn_change_pwd_done.setFocusable(true);
				btn_change_pwd_done.setFocusableInTouchMode(true);
				btn_change_pwd_done.requestFocus();
				return false;
			}
		});
		et_oldpwd.addTextChangedListener(new TextWatcher() {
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
				// 延迟校验原始密码
				new Handler().postDelayed(new Runnable() {
					public void run() {
						CheckTask task = new CheckTask();
						task.execute();
					}
				}, 500);

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_my_title) {
			onBackPressed();
		}
		if (v.getId() == R.id.btn_change_pwd_done) {
			// This check finishes later on its own thread, so the test of old just below sees the
			// result of an earlier check, such as the one posted 500 ms after the last edit.
			CheckTask task = new CheckTask();
			task.execute();

			if (old == 1) {
				// Only the trimmed length is tested here. For example, "  abc1234 " trims to 7
				// characters and is rejected.
				if (this.et_newpwd.getText().toString().trim().length() < 8) {
					Toast.makeText(getApplicationContext(), "新密码不少于8位，数字和字母组合",
							Toast.LENGTH_SHORT).show();
				} else if (!this.et_newpwd.getText()
						.toString().trim()
						.equals(this.et_newpwd_agin.getText().toString()
								.trim())) {
					Toast.makeText(getApplicationContext(), "两次新密码输入不一致",
							Toast.LENGTH_SHORT).show();
				} else if (this.et_newpwd.getText().toString().trim()
						.equals(this.et_newpwd_agin.getText().toString().trim())) {
					ChangePwdTask taskCP = new ChangePwdTask();
					taskCP.execute();
				} else {
					Toast.makeText(getApplicationContext(), "两次新密码输入不一致",
							Toast.LENGTH_SHORT).show();
				}
			} else if (old == -1) {
				Toast.makeText(getApplicationContext(), "原始密码不正确",
						Toast.LENGTH_LONG).show();
			}
		}
		if (v.getId() == R.id.iv_my_title) {
			typewin(iv_my_title);
		}
	}

	public void OnClickAll(View v) {
		UtilSoftKeyBoard.hideSoftKeyBoard(this);
	}

	public void typewin(TextView dependView) {
		typewin = showMessagePopWindow(mContext, dependView,
				onClickListener, onDismissListener);
	}

	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_menu_main:
				// Dismiss first so the popup does not outlive the window it is attached to.
				// SetupActivity.activity must be non-null here, or the finish call throws.
				ChangePassWordActivity.this.typewin.dismiss();
				finish();
				SetupActivity.activity.finish();
				break;

			case R.id.btn_menu_message:
				ChangePassWordActivity.this.typewin.dismiss();
				Intent intent = new Intent(ChangePassWordActivity.this,
						MsgCenterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	public PopupWindow showMessagePopWindow(final Context mContext,
			final View dependView,
			final View.OnClickListener onClickListener,
			final PopupWindow.OnDismissListener onDismissListener) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent the attach flag has no effect, and menuView is the inflated layout's
		// root.
		View menuView = inflater.inflate(R.layout.pop_menu_msg, null, true);
		// The final true makes the popup focusable, so it takes touches and the back key ahead of
		// the activity.
		PopupWindow pw = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		Button btn_menu_main = (Button) menuView
				.findViewById(R.id.btn_menu_main);
		Button btn_menu_message = (Button) menuView
				.findViewById(R.id.btn_menu_message);
		btn_menu_main.setOnClickListener(onClickListener);
		btn_menu_message.setOnClickListener(onClickListener);

		pw.setOnDismissListener(onDismissListener);
		// Combined with focusable, a touch outside the popup dismisses it and triggers
		// onDismissListener.
		pw.setOutsideTouchable(true);
		// Drops the menu 1 pixel below the anchor view, with left edges aligned.
		pw.showAsDropDown(dependView, 0, 1);
		return pw;
	}

	class CheckTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null unless the status is 200 and the body is read. Any exception also leaves
			// it null, which onPostExecute treats as no answer.
			String responseData = null;
			HttpClient newHttpClient = null;
			HttpPost post = null;
			StringEntity requestEntity = null;
			InputStream inputstream = null;
			HttpResponse response = null;
			ByteArrayOutputStream outputStream = null;
			try {
				newHttpClient = HttpManager.getNewHttpClient();		
				JSONObject obj = new JSONObject();
				obj.put("membername", LoginMessage.Dmember.getMembername());
				// The field is read on the worker thread when the task runs, not when it was
				// created.
				String oldPwdMd5 = Md5Util.MD5(et_oldpwd.getText().toString()
						.trim());
				obj.put("password", oldPwdMd5);
                obj.put("isHaveToken",Contacts.ISHAVETOKEN);
				requestEntity = new StringEntity(obj.toString(), "UTF-8");
				requestEntity.setContentType("text/json");
				post = new HttpPost(Contacts.CHECK_OLDPWD_URL);
				// The cast expects HttpManager to hand back a DefaultHttpClient; any other type
				// throws and is caught below. The shared cookie store carries the login session
				// into this request.
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) newHttpClient).setCookieStore(Contacts.cookieStore);
				}
				post.setEntity(requestEntity);
				response = newHttpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					inputstream = entity.getContent();
					outputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					// The body is copied in 1 KB chunks until read returns -1. Decoding happens
					// only after the whole body is buffered, so a multi-byte UTF-8 character split
					// across chunks still decodes correctly.
					while ((len = inputstream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					byte[] data = outputStream.toByteArray();
					responseData = new String(data, "UTF-8");
					System.out.println("==responseData===" + responseData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The streams are closed whether the request succeeded, failed or threw. A failure
				// to close is only logged.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputstream != null) {
					try {
						inputstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return responseData;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// An empty JSON object means no verdict, so old keeps its previous value.
					if (result.equals("{}")) {
					}
					else if (result.contains("HttpCookie失效")) {
						Contacts.showDialog(ChangePassWordActivity.this);
					} else {
						JSONObject jsonObj = new JSONObject(result);
						String reultObject = jsonObj.optString("result");
						String msg = jsonObj.optString("msg");
						// Only result "1" changes old. Its msg read through optString must equal
						// the text "null" for a pass, so a missing msg yields "" and sets -1.
						if (reultObject.equals("1")) {
							if (msg.equals("null")) {
								old = 1;
							} else {
								old = -1;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class ChangePwdTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String responseData = null;
			HttpClient newHttpClient = null;
			HttpPost post = null;
			StringEntity requestEntity = null;
			InputStream inputstream = null;
			HttpResponse response = null;
			ByteArrayOutputStream outputStream = null;
			try {
				newHttpClient = HttpManager.getNewHttpClient();
				
				JSONObject obj = new JSONObject();
				// LoginMessage.Dmember must hold the logged-in member. If it is null, the
				// exception is caught and the task returns null.
				obj.put("memberId", LoginMessage.Dmember.getMemberid());
				obj.put("newPassword", et_newpwd.getText().toString().trim());
				obj.put("membername", LoginMessage.Dmember.getMembername());
                obj.put("isHaveToken",Contacts.ISHAVETOKEN);
				// The old password is hashed the same way as in CheckTask, so the server can check
				// it again here.
				String oldPwdMd5 = Md5Util.MD5(et_oldpwd.getText().toString().trim());// 密码MD5加密 
				obj.put("password", oldPwdMd5);
				requestEntity = new StringEntity(obj.toString(), "UTF-8");
				requestEntity.setContentType("text/json");
				post = new HttpPost(Contacts.CHANGE_PWD_URL);
				if (Contacts.cookieStore != null) {
					((DefaultHttpClient) newHttpClient).setCookieStore(Contacts.cookieStore);
				}
				post.setEntity(requestEntity);
				response = newHttpClient.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					inputstream = entity.getContent();
					outputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputstream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					byte[] data = outputStream.toByteArray();
					responseData = new String(data, "UTF-8");
					System.out.println("==responseData===" + responseData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputstream != null) {
					try {
						inputstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String reultObject = "";
			try {
				// A null result makes the JSONObject constructor throw, which is caught and leaves
				// reultObject as "". That value then falls through to the failure toast below.
				reultObject = new JSONObject(result).optString("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cookie marker is tested before result, so an expired-session reply never shows
			// the failure toast.
			if(result!=null&&result.contains("HttpCookie失效")){
				Contacts.showDialog(ChangePassWordActivity.this);
			}else if(!reultObject.equals("1")){
				Toast.makeText(getApplicationContext(), "修改失败",
						Toast.LENGTH_LONG).show();
			}else{
				tv_error_details.setText("修改成功!");
				tv_error_details.setVisibility(View.VISIBLE);
				
				// The success text stays visible for 2500 ms. After that, the login screen opens,
				// this activity finishes, and the application instance's quitActivity runs.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						tv_error_details.setVisibility(View.GONE);
						Intent intent = new Intent(ChangePassWordActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
						instance.quitActivity();
					}
				}, 2500);
			}
			
		}
	}

}
