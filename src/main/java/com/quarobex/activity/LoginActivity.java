/*
 * Runs the login screen. It checks the typed name and password, posts them as JSON to the login
 * URL on a background task, and on success saves the remembered names, the password digest and the
 * member record before opening the next screen. onCreate loads the remembered names from SPUtils
 * before initView, which uses them both to prefill the name field and to fill the drop-down popup
 * built by showSquarePopWindowList and PopupWindowListAdapter. LoginTask makes the network call in
 * doInBackground and makes every screen change in onPostExecute, which also starts UpdateTokenTask
 * and GetStatisticsTask. Static fields in Contacts carry the cookie, the visitor flag and device
 * details between this screen and the rest of the app.
 */
package com.quarobex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pushservice.utils.ProxyCheck;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.activity.register.RegisteredActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.HttpManager;
import com.quarobex.utils.Md5Util;
import com.quarobex.utils.SPUtils;
import com.quarobex.utils.UtilApplication;
import com.zxe.lib.android.utils.UtilSoftKeyBoard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 是否是第一次启动
	 */
	private SharedPreferences sPreferences;

	/** 用户名 **/
	private EditText memberName;
	/** 密码 **/
	private EditText passWord;
	/**
	 * Login button; the failure paths in LoginTask make it visible again together with the field
	 * rows.
	 */
	private Button mLoginBtn;
	/** 注册按钮 **/
	private Button mRegisteredBtn;

	/**
	 * Toggle that opens the remembered-name popup; initView makes it visible only when userList
	 * holds at least one name.
	 */
	private CheckBox cb_down_icon;

	/**
	 * Clear button for both fields; the TextWatcher in initView keeps it visible only while the
	 * trimmed user name is non-empty.
	 */
	private CheckBox cb_login_cleare;
	/**
	 * These containers are made visible again by the failure paths of LoginTask, which also reset
	 * the background of ll_login.
	 */
	private RelativeLayout ll_login;
	private LinearLayout rl_user;
	private LinearLayout rl_password;
	private TextView tv_login_vserion;

	/**
	 * Latest popup from showSquarePopWindowList; each change of the toggle replaces it, and the
	 * item listener dismisses whichever popup is current.
	 */
	private PopupWindow typewin;
	/** 用户名选择 **/
	private ArrayList<String> userList;

	/**
	 * Store over the Contacts.USER_INFO preferences that holds the remembered name list, the last
	 * user, the password digest and the member record.
	 */
	private SPUtils spUtils;

	/**
	 * Screen width in pixels, read once in onCreate; the popup is sized to half of it.
	 */
	private int width;

	/**
	 * Checkbox that switches the password field between masked and plain text.
	 */
	private CheckBox iv_display_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The width is read before initView so that showSquarePopWindowList has a size to use; for
		// example, a 1080-pixel-wide screen gives a 540-pixel popup.
		WindowManager wm = this.getWindowManager();
		width =wm.getDefaultDisplay().getWidth();
		
		spUtils = new SPUtils(this, Contacts.USER_INFO);
		// userList must be loaded before initView, which reads it to show the toggle and prefill
		// the name; it is null when nothing has been saved yet.
		userList = spUtils.getObject(Contacts.USERNAME, ArrayList.class);

		ll_login = (RelativeLayout) findViewById(R.id.ll_login);
		rl_user = (LinearLayout) findViewById(R.id.rl_user);
		rl_password = (LinearLayout) findViewById(R.id.rl_password);
		initView();						
	
		// 获得SharedPreferences
		sPreferences = getSharedPreferences(Contacts.ISFIRST, MODE_PRIVATE);
		// 全局变量
		Contacts.DEVICEIDSTRING = MyApplication.DEVICE_ID;
		// These Contacts globals describe the device for other requests; they are set after
		// initView, so nothing in initView depends on them.
		Contacts.OPERATESYSTEM = "Android";
		Contacts.SYSTEMVERSION = Build.VERSION.RELEASE;			
	}

	/**
	 * Binds the widgets and their listeners, then prefills the fields: first the first remembered
	 * name, then, when Contacts.IS_PWD is set, the saved user and saved password value, which
	 * override it.
	 */
	@Override
	public void initView() {
		String versionName = UtilApplication.getApplicationVersionName(this);
		tv_login_vserion = (TextView) findViewById(R.id.tv_login_vserion);
		tv_login_vserion.setText("版本：" + versionName);

		cb_login_cleare = (CheckBox) findViewById(R.id.cb_login_cleare);
		cb_login_cleare.setOnClickListener(this);
		memberName = (EditText) findViewById(R.id.et_user);

		memberName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Only afterTextChanged acts: it shows the clear button while the name has non-blank
			// text and hides it otherwise.
			@Override
			public void afterTextChanged(Editable s) {
				if (memberName.getText().toString().trim() == null
						|| memberName.getText().toString().trim().equals("")) {
					cb_login_cleare.setVisibility(View.GONE);
				} else {
					cb_login_cleare.setVisibility(View.VISIBLE);
				}
			}
		});

		// Runs the same check once now, because the watcher fires only on later changes; the
		// setText calls further down do fire it.
		if (memberName.getText().toString().trim() == null
				|| memberName.getText().toString().trim().equals("")) {
			cb_login_cleare.setVisibility(View.GONE);
		} else {
			cb_login_cleare.setVisibility(View.VISIBLE);
		}

		cb_down_icon = (CheckBox) findViewById(R.id.cb_down_icon);

		// The toggle is made visible only when there is at least one remembered name; otherwise it
		// keeps its layout visibility.
		if (userList != null && userList.size() > 0) {
			cb_down_icon.setVisibility(View.VISIBLE);
		}

		// The checked and unchecked states both open a fresh popup with the same listeners, so
		// every tap on the toggle shows the list again, anchored under memberName.
		cb_down_icon
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							typewin = showSquarePopWindowList(
									LoginActivity.this, null, memberName,
									new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// position indexes userList directly, because
											// PopupWindowListAdapter shows userList in its stored
											// order.
											memberName.setText(userList
													.get(position));
											if (typewin != null
													&& typewin.isShowing()) {
												typewin.dismiss();
											}
										}
									}, new PopupWindow.OnDismissListener() {

										@Override
										public void onDismiss() {

										}
									}, 1);
						} else {
							typewin = showSquarePopWindowList(
									LoginActivity.this, null, memberName,
									new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											memberName.setText(userList
													.get(position));
											if (typewin != null
													&& typewin.isShowing()) {
												typewin.dismiss();
											}
										}
									}, new PopupWindow.OnDismissListener() {

										@Override
										public void onDismiss() {

										}
									}, 1);
						}
					}
				});

		passWord = (EditText) findViewById(R.id.et_password);

		// 用户名自动填充
		if (userList != null && userList.size() > 0) {
			// Fills in the first stored name and moves focus to the password field so the user can
			// type it at once.
			memberName.setText(userList.get(0));
			passWord.setFocusable(true);
			passWord.setFocusableInTouchMode(true);
			passWord.requestFocus();
		}

		// 用户登录按钮
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		// 用户注册按钮
		mRegisteredBtn = (Button) findViewById(R.id.registered_btn);
		mLoginBtn.setOnClickListener(this);
		mRegisteredBtn.setOnClickListener(this);

		iv_display_icon = (CheckBox) findViewById(R.id.iv_display_icon);

		iv_display_icon
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked shows the password as typed and unchecked masks it; the icon
						// background follows the state.
						if (isChecked) {
							passWord.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
							iv_display_icon.setBackgroundResource(R.drawable.keshi1);
						} else {
							passWord.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
							iv_display_icon.setBackgroundResource(R.drawable.keshi2);
						}
					}
				});

		// When Contacts.IS_PWD is set, this replaces the earlier prefill with the saved user and
		// saved password value; that value is a digest, which digest() later sends unchanged.
		if (Contacts.IS_PWD) {
			memberName.setText(spUtils.getObject(Contacts.USER, String.class));
			passWord.setText(spUtils.getObject(Contacts.PWD, String.class));
		}

	}

	/**
	 * Dispatches by view id to login, registration or clearing both fields; the three checks are
	 * independent if blocks.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// 登陆
		if (v.getId() == R.id.btn_login) {
			// 隐藏软键盘
			UtilSoftKeyBoard.hideSoftKeyBoard(this);
			// The login starts only if both trimmed fields are non-empty; isStoreCookie is set
			// first so that LoginTask captures the session cookie from this response.
			if (memberName.getText().toString().trim() == null
					|| memberName.getText().toString().trim().equals("")
					|| passWord.getText().toString().trim() == null
					|| passWord.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "用户名或密码为空",
						Toast.LENGTH_LONG).show();
			} else {
				final LoginTask task = new LoginTask();
				Contacts.isStoreCookie = true;
				task.execute();
			}

		}
		// 注册
		if (v.getId() == R.id.registered_btn) {
			Intent intent = new Intent(this, RegisteredActivity.class);
			startActivity(intent);

		}
		// Empties both fields and hides the clear button straight away.
		if (v.getId() == R.id.cb_login_cleare) {
			memberName.setText(null);
			passWord.setText(null);
			cb_login_cleare.setVisibility(View.GONE);
		}

	}

	/**
	 * 全局点击
	 * 
	 * @param v
	 */
	public void OnClickAll(View v) {
		// 隐藏软键盘
		UtilSoftKeyBoard.hideSoftKeyBoard(this);
	}

	
	/**
	 * Builds a focusable popup half the screen wide that lists userList through
	 * PopupWindowListAdapter and shows it just below dependView; the rows always come from
	 * userList.
	 */
	@SuppressLint("InflateParams")
	public PopupWindow showSquarePopWindowList(Context mContext,
			String[] datas, View dependView,
			AdapterView.OnItemClickListener onitemClickListener,
			PopupWindow.OnDismissListener onDismissListener, int pressedId) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(
				R.layout.layout_login_change_user, null, true);
		PopupWindow pw = new PopupWindow(menuView, width / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView lv_items = (ListView) menuView.findViewById(R.id.lv_items);

		PopupWindowListAdapter adapter = new PopupWindowListAdapter();
		lv_items.setAdapter(adapter);
		lv_items.setOnItemClickListener(onitemClickListener);
		// A background drawable is set so that setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		pw.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#FFFFFFFF")));
		pw.setOnDismissListener(onDismissListener);
		pw.setOutsideTouchable(true);
		// The popup is shown one pixel below the bottom edge of the anchor.
		pw.showAsDropDown(dependView, 0, 1);
		return pw;
	}

	/**
	 * 更新token
	 */
	public static boolean updateToken(String PushToken, String DeviceCode,
			String IsApp, String SCode, String IsProduction, String Equiptype,
			String UserName) {
		boolean isSucess = false;
		ProxyCheck.myHttpClient();
		return isSucess;
	}

	public static HttpPost setHttpParams(String param, HttpPost httpPost) {
		try {
			StringEntity stringEntity = new StringEntity(param.toString(),
					"UTF-8");
			httpPost.setEntity(stringEntity);
			stringEntity.setContentType("application/json");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		return httpPost;
	}

	/**
	 * The digest a login sends for pwd. The saved login holds the digest, so the saved value, filled
	 * in again (IS_PWD), goes out as it is; a password saved as typed (by earlier versions, or the
	 * start command) is still hashed.
	 */
	public static String digest(String pwd, String saved) {
		// Example: a saved value of 32 lowercase hex characters that equals the typed text passes
		// through unchanged, while any other typed text, or a null saved value, is hashed by
		// Md5Util.MD5.
		return pwd.equals(saved) && pwd.matches("[0-9a-f]{32}") ? pwd : Md5Util.MD5(pwd);
	}

	/**
	 * 登陆操作
	 * 
	 */
	class LoginTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns the response body as a UTF-8 string only for status 200; any other status or an
		 * exception yields null, which onPostExecute treats as a network failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			ByteArrayOutputStream outStream = null;
			InputStream inputStream = null;
			HttpClient client;
			JSONObject param = null;
			// 获取输入流
			try {
				client = HttpManager.getNewHttpClient();

				param = new JSONObject();

				// The widgets are read from the background thread here; the digest is compared
				// against the saved PWD so that a refilled saved digest is not hashed a second
				// time.
				String pwd = digest(passWord.getText().toString().trim(),
						spUtils.getObject(Contacts.PWD, String.class));
				param.put("passWord", pwd);
				param.put("memberName", memberName.getText().toString().trim());

				StringEntity entity = new StringEntity(param.toString(),
						"UTF-8");
				entity.setContentType("text/json");
				HttpPost post = new HttpPost(Contacts.LOGIN_URL);
				post.setEntity(entity);

				HttpResponse response = client.execute(post);
				int code = response.getStatusLine().getStatusCode();
				// Cookie capture runs once per attempt: it stores the client's cookie store in
				// Contacts, then looks up the session cookie by name, ignoring case, keeps its
				// value and clears isStoreCookie. If no such cookie is found, the flag stays true.
				if (code == 200) {
					// 获取cookie
					if (Contacts.isStoreCookie) {
						// If the client is not a DefaultHttpClient this cast throws; the catch
						// below logs the error and the method returns null.
						Contacts.cookieStore = ((DefaultHttpClient) client)
								.getCookieStore();

						List<Cookie> cookieServer = ((DefaultHttpClient) client)
								.getCookieStore().getCookies();
						if (cookieServer != null && cookieServer.size() > 0) {
							for (int i = 0; i < cookieServer.size(); i++) {
								if (cookieServer.get(i).getName()
										.equalsIgnoreCase("epecMobile")) {
									Contacts.cookie = cookieServer.get(i)
											.getValue();
									Contacts.isStoreCookie = false;
									break;
								}
							}
						}
					}
					HttpEntity entityResult = response.getEntity();
					outStream = new ByteArrayOutputStream();
					inputStream = entityResult.getContent();
					// Reads in 1024-byte chunks until read returns -1, then decodes the whole
					// buffer at once, so multi-byte UTF-8 characters split across chunk boundaries
					// stay intact.
					byte[] data = new byte[1024];
					int length = -1;
					while ((length = inputStream.read(data)) != -1) {
						outStream.write(data, 0, length);
					}
					result = new String(outStream.toByteArray(), "UTF-8");// 设置编码格式
					return result;

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed on every path, including the early return of the body.
				try {
					if (inputStream != null) {
						inputStream.close();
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

		/**
		 * 检查是否有相似数据
		 * 
		 * @param userList
		 * @param username
		 * @return
		 */
		private boolean isSame(ArrayList<String> userList, String username) {
			// Returns true if username equals any entry; an empty list returns false.
			if (userList.size() > 0) {
				for (String name : userList) {
					if (username.equals(name)) {
						return true;
					}
				}
			} else {
				return false;
			}
			return false;

		}

		/**
		 * Runs on the UI thread. A null body or the literal "{}" counts as a network failure;
		 * otherwise the JSON result field decides success, and any JSON error further down lands
		 * in the catch, which restores the same failure state.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result == null
					|| result.toString().equals("{}")) {
				// Failure state: shows the form rows again, marks the user as a visitor and
				// re-arms cookie capture for the next attempt.
				ll_login.setBackgroundResource(R.drawable.epec_home_bg);
				tv_login_vserion.setVisibility(View.VISIBLE);
				rl_user.setVisibility(View.VISIBLE);
				rl_password.setVisibility(View.VISIBLE);
				mLoginBtn.setVisibility(View.VISIBLE);
				Contacts.ISVisitors = true;
				Contacts.isStoreCookie = true;
				Toast.makeText(getApplicationContext(), "网络错误，登录失败",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					Contacts.ISVisitors = false;
					LoginMessage loginMessage = new LoginMessage();
					loginMessage.dmember = new LoginMessage.Dmember();
					JSONObject jsonObj = new JSONObject(result);
					// optString gives an empty string for a missing key, so a body without a
					// result field takes the failure branch instead of throwing.
					String reultObject = jsonObj.optString("result");
					loginMessage.msg = jsonObj.optString("msg");
					LoginMessage.setResult(reultObject);
					if (reultObject.equals("true")) {// 用户名和密码都对

						String username = memberName.getText().toString()
								.trim();
						// 查重操作

						if (userList == null) {
							userList = new ArrayList<String>();
						}

						// Keeps at most two remembered names. Example with [a, b]: logging in as b
						// gives [b, a]; logging in as c drops a and gives [b, c]. With fewer than
						// two names, a new name is appended and a known one leaves the order
						// unchanged.
						if (userList.size() == 2) {
							if (isSame(userList, username)) {
								userList.remove(username);
								userList.add(0, username);
							} else {
								userList.remove(0);
								userList.add(username);
							}

						} else if (userList.size() < 2) {
							if (isSame(userList, username)) {

							} else {
								userList.add(username);
							}

						}

						try {
							// The token task is started without waiting for its outcome; the names
							// and credentials are saved right after in either case.
							new UpdateTokenTask().execute();
						} catch (Exception e) {

						}

						spUtils.setObject(Contacts.USERNAME, userList);
						spUtils.setObject(Contacts.USER, username);
						// only the digest the login sent is kept, never the typed password
						String pwd = digest(passWord.getText().toString().trim(),
								spUtils.getObject(Contacts.PWD, String.class));
						spUtils.setObject(Contacts.PWD, pwd);
										
						// getString throws a JSONException for any missing required field; that
						// sends the whole success path to the catch and its failure toast, after
						// the name list and digest have already been saved.
						JSONObject dmemberJson = jsonObj.getJSONObject("dmember");

						String memberid = dmemberJson.getString("memberid");
						String companyid = dmemberJson.getString("companyid");
						String companyKind = dmemberJson.getString("companyKind");
						String memberType = dmemberJson.getString("memberType");
						String companyname = dmemberJson.getString("companyname");
						String membername = dmemberJson.getString("membername");
						String businessdirection = dmemberJson
								.getString("businessdirection");
						// isinternalstaff and internalcode are read with optString, so they may be
						// absent and become empty strings.
						String isinternalstaff = dmemberJson
								.optString("isinternalstaff");
						String realname = dmemberJson.getString("realname");
						String companyAbbr = dmemberJson.getString("companyAbbr");
						String internalcode = dmemberJson.optString("internalcode");

						loginMessage.dmember.setCompanyKind(companyKind);
						loginMessage.dmember.setMemberType(memberType);
						loginMessage.dmember.setMemberid(memberid);
						loginMessage.dmember.setCompanyid(companyid);
						loginMessage.dmember.setCompanyname(companyname);
						loginMessage.dmember.setMembername(membername);
						loginMessage.dmember.setIsinternalstaff(isinternalstaff);
						loginMessage.dmember.setCompanyAbbr(companyAbbr);
						loginMessage.dmember.setRealname(realname);
						loginMessage.dmember.setInternalcode(internalcode);
						loginMessage.dmember
								.setBusinessdirection(businessdirection);

						// The member record is saved before routing, with the server's values; the
						// DMEBERS branch below changes only the in-memory copy after this save.
						spUtils.setObject(Contacts.DMEMBER, loginMessage.dmember);
						// Routing depends on memberType: "102" goes on to the next screen, "101"
						// stays here as a visitor with a toast, and any other value shows the
						// server's msg.
						if (loginMessage.dmember.getMemberType().equals("102")) {
							
							String DMEBERS = spUtils.getObject(
									Contacts.DMEBERS, String.class);
							if (DMEBERS == null) {
								// A missing DMEBERS flag is treated as not "true", so the server's
								// company data is used.
								DMEBERS = "flase";
							}
																	
							// When the flag is "true", the saved company id, name and abbreviation
							// replace the server's values in the in-memory record, IS_DOUBLE
							// follows the saved company id, and the saved company kind picks the
							// screen. A kind other than "11", "10" or "01" starts nothing and
							// leaves this screen open.
							if (DMEBERS.equals("true")) {
								String COMPANYABBR = spUtils.getObject(Contacts.COMPANYABBR, String.class);	
								String CompanyKind = spUtils.getObject(Contacts.COMPANYKIND, String.class);		
								String COMPANYID = spUtils.getObject(Contacts.COMPANYID, String.class);	
								String COMPANYNAME = spUtils.getObject(Contacts.COMPANYNAME, String.class);		
								loginMessage.dmember.setCompanyAbbr(COMPANYABBR);
								loginMessage.dmember.setCompanyid(COMPANYID);
								loginMessage.dmember.setCompanyname(COMPANYNAME);
								if(loginMessage.dmember.getCompanyid().equals("11")){
									Contacts.IS_DOUBLE=true;
								}else{
									Contacts.IS_DOUBLE=false;
								}
								if (CompanyKind.equals("11")) {
									Intent intent = new Intent(
											LoginActivity.this,
											IdentityChoiceActivity.class);
									intent.putExtra("url",
											Contacts.HOMEPAGE_URL);
									startActivity(intent);
									finish();
								} else if (CompanyKind.equals("10")) {
									loginMessage.dmember
											.setCompanyKind(CompanyKind);
									Intent intent = new Intent(
											LoginActivity.this,
											MainActivity.class);
									intent.putExtra("url",
											Contacts.HOMEPAGE_URL);
									startActivity(intent);
									finish();
								} else if (CompanyKind.equals("01")) {
									loginMessage.dmember
											.setCompanyKind(CompanyKind);
									Intent intent = new Intent(
											LoginActivity.this,
											MainActivity.class);
									intent.putExtra("url",
											Contacts.HOMEPAGE_URL);
									startActivity(intent);
									finish();
								}
							} else {

								// Without the flag, the server's companyKind picks the screen. Any
								// existing MainActivity.instance is finished first so that only
								// the newly started one remains; "11" leads to
								// IdentityChoiceActivity, while "10" and "01" lead to MainActivity
								// with the home URL.
								if (loginMessage.dmember.getCompanyKind()
										.equals("11")) {
									if (MainActivity.instance != null) {
										MainActivity.instance.finish();
									}
									Intent intent = new Intent(
											LoginActivity.this,
											IdentityChoiceActivity.class);
									intent.putExtra("url",
											Contacts.HOMEPAGE_URL);
									startActivity(intent);
									finish();
								} else if (loginMessage.dmember.getCompanyKind()
										.equals("10")) {
									if (MainActivity.instance != null) {
										MainActivity.instance.finish();
									}

									boolean isFirst = sPreferences.getBoolean(
											"boolean", false);

									if (isFirst) {
										Intent intent = new Intent(
												LoginActivity.this,
												MainActivity.class);
										intent.putExtra("url",
												Contacts.HOMEPAGE_URL);
										startActivity(intent);
										finish();
									} else {
										Intent intent = new Intent(
												LoginActivity.this,
												MainActivity.class);
										intent.putExtra("url",
												Contacts.HOMEPAGE_URL);
										startActivity(intent);
										finish();
									}
								} else if (loginMessage.dmember.getCompanyKind()
										.equals("01")) {
									if (MainActivity.instance != null) {
										MainActivity.instance.finish();
									}

									boolean isFirst = sPreferences.getBoolean(
											"boolean", false);
									if (isFirst) {
										Intent intent = new Intent(
												LoginActivity.this,
												MainActivity.class);
										intent.putExtra("url",
												Contacts.HOMEPAGE_URL);
										startActivity(intent);
										finish();
									} else {
										Intent intent = new Intent(
												LoginActivity.this,
												MainActivity.class);
										intent.putExtra("url",
												Contacts.HOMEPAGE_URL);
										startActivity(intent);
										finish();
									}
								}
							}

						} else if (loginMessage.dmember.getMemberType().equals(
								"101")) {
							Contacts.ISVisitors = true;
							Toast.makeText(getApplicationContext(),
									"个人用户登录功能暂未开放，敬请期待!", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									loginMessage.msg, Toast.LENGTH_LONG)
									.show();
						}

					} else {
						// 页面停留在登录页面,登录错误的状态
						Contacts.ISVisitors = true;
						// Re-arms cookie capture so the next attempt stores a new session cookie.
						Contacts.isStoreCookie = true;
						// 给登录错误作出相应的提示
						if (loginMessage.msg.equals("登录名或者密码不对")) {
							Toast.makeText(getApplicationContext(),
									loginMessage.msg, Toast.LENGTH_SHORT)
									.show();
						} else if (loginMessage.msg.equals(
								"会员账号已被管理员锁定,请联系管理员")) {
							Toast.makeText(getApplicationContext(),
									loginMessage.msg, Toast.LENGTH_SHORT)
									.show();

						} else if (loginMessage.msg.equals("您输入密码已错误5次，请10分钟后再试")) {
							Toast.makeText(getApplicationContext(),
									loginMessage.msg, Toast.LENGTH_SHORT)
									.show();
						} else if (loginMessage.msg.equals("该用户正在审核中")) {
							Contacts.ISVisitors = true;
							Toast.makeText(getApplicationContext(),
									loginMessage.msg, Toast.LENGTH_SHORT)
									.show();

						} else {
							ll_login.setBackgroundResource(R.drawable.epec_home_bg);
							tv_login_vserion.setVisibility(View.VISIBLE);
							rl_user.setVisibility(View.VISIBLE);
							rl_password.setVisibility(View.VISIBLE);
							Contacts.ISVisitors = true;
							mLoginBtn.setVisibility(View.VISIBLE);
							
							Toast.makeText(getApplicationContext(),
									"网络错误，登录失败", Toast.LENGTH_SHORT).show();
						}
					}
					// The statistics request goes out after every parsed response, successful or
					// not, but not when the body was null or "{}", or when parsing threw.
					GetStatisticsTask gettask = new GetStatisticsTask();
					gettask.execute();
				} catch (Exception e) {
					ll_login.setBackgroundResource(R.drawable.epec_home_bg);
					tv_login_vserion.setVisibility(View.VISIBLE);
					rl_user.setVisibility(View.VISIBLE);
					rl_password.setVisibility(View.VISIBLE);
					Contacts.ISVisitors = true;
					Contacts.isStoreCookie = true;
					mLoginBtn.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(), "网络错误，登录失败",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Exposes userList to the popup; getCount reads the list directly, so it relies on userList
	 * being non-null whenever a popup opens. getItem and getItemId are not needed, because the
	 * item listener indexes userList by position.
	 */
	class PopupWindowListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh rather than reusing convertView, and shows the name at
			// that position.
			View view = View.inflate(LoginActivity.this,
					R.layout.layout_choose_type, null);
			TextView tv_choose = (TextView) view.findViewById(R.id.tv);
			tv_choose.setText(userList.get(position));
			return view;
		}
	}

	/**
	 * Calls updateToken off the UI thread, passing the device id as both push token and device
	 * code along with the trimmed user name; onPostExecute takes no action on either result.
	 */
	class UpdateTokenTask extends
			AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return updateToken(MyApplication.DEVICE_ID, MyApplication.DEVICE_ID, "0", getPackageName(), "",
					"Android", memberName.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {

			} else {
				
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Posts a login page-view record to the statistics URL; the response body is read and returned
	 * but not used afterwards.
	 */
	class GetStatisticsTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			ByteArrayOutputStream outStream = null;
			InputStream inputStream = null;
			JSONObject param = null;
			// 获取输入流
			try {
				// 请求服务器部分
				HttpClient client = HttpManager.getNewHttpClient();
				param = new JSONObject();
				// memberId and companyKind come from a newly constructed Dmember, not from the
				// record that LoginTask built and saved.
				LoginMessage.Dmember dmember = new LoginMessage.Dmember();
				param.put("memberId", dmember.getMemberid());
				param.put("companyKind", dmember.getCompanyKind());
				param.put("pageView", "login");
				param.put("device", MyApplication.DEVICE_ID);
				param.put("operateSystem", "Android");
				param.put("systemVersion", Build.VERSION.RELEASE);

				// The inner JSON is sent as a string value under parameterBody, so the server
				// receives it escaped inside the outer object.
				JSONObject jso = new JSONObject();
				jso.put("parameterBody", param.toString());
				StringEntity entity = new StringEntity(jso.toString(), "UTF-8");
				entity.setContentType("text/json");
				HttpPost post = new HttpPost(Contacts.GetStatistics_URL);
				post.setEntity(entity);

				HttpResponse response = client.execute(post);
				int code = response.getStatusLine().getStatusCode();
				if (code == 200) {
					HttpEntity entityResult = response.getEntity();
					outStream = new ByteArrayOutputStream();
					inputStream = entityResult.getContent();
					byte[] data = new byte[1024];
					int length = -1;
					while ((length = inputStream.read(data)) != -1) {
						outStream.write(data, 0, length);
					}
					result = new String(outStream.toByteArray(), "UTF-8");// 设置编码格式
					return result;

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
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
	}

	/**
	 * Back opens MainActivity and finishes this screen; the key event is still passed on to super
	 * afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	
}
