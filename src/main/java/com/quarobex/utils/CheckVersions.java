/*
 * Runs the splash-screen start-up. checkUpdate finds the update views, and a background thread
 * fetches version data and posts FLAG_CHECK_UPDATE to mUIHandler, which compares the installed
 * version name with the fetched one. A mismatch shows an upgrade dialog that starts and binds
 * DownloadService. A match, a null fetch or either dialog button ends in setPageJump or the same
 * cached-flag check, which opens the guide page, opens the home page as a visitor, or logs in with
 * stored credentials through CheckTask and picks a page from the returned member data.
 * versionActivity, spUtils, user and mpwd are shared fields, so checkUpdate must run before any
 * handler or task reads them.
 */
package com.quarobex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pushservice.utils.LogUtil;
import com.example.pushservice.utils.ProxyCheck;
import com.quarobex.activity.BaseActivity;
import com.quarobex.activity.GuideActivity;
import com.quarobex.activity.IdentityChoiceActivity;
import com.quarobex.activity.LoginActivity;
import com.quarobex.activity.SplashActivity;
import com.quarobex.activity.home.MainActivity;
import com.quarobex.application.MyApplication;
import com.quarobex.bean.Login;
import com.quarobex.bean.LoginMessage;
import com.quarobex.config.Contacts;
import com.quarobex.request.GetVersionData;
import com.quarobex.service.DownloadService;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.view.OverlayProgressFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 检测版本更新,启动引导界面配置
 */
public class CheckVersions {

	private LinearLayout updatePanel;// 更新panel
	private Button cancelBtn;// 停止下载
	/**
	 * Created in the constructor, so it exists before checkUpdate's thread posts to it; a
	 * no-argument Handler binds to the looper of the constructing thread, so this object must be
	 * built on the main thread.
	 */
	public Handler mUIHandler;// 做界面更新
	/**
	 * Written by the checkUpdate worker thread and read on the UI thread after the message
	 * arrives; null when the fetch returned nothing, which mUIHandler treats like a matching
	 * version.
	 */
	private VersionData versionData;// 封装下载apk的数据
	private final int FLAG_CHECK_UPDATE = 1;
	private ProgressBar progressBar;
	/**
	 * Static, so it holds the view from whichever activity last called checkUpdate.
	 */
	private static TextView tv_error_details;
	private Activity versionActivity;// 当前activity
	private UpdateManager updateManager;// 设置更新
	private SPUtils spUtils;
	private CheckTask task;
	/**
	 * Filled from SPUtils just before CheckTask starts; CheckTask leaves either value out of the
	 * request when it is null.
	 */
	private String user = "";
	private String mpwd = "";
	private OverlayProgressFragment mDialog;
	private UpdateTokenTask updateTokenTask;
	private MyApplication myApp;
	private static DownloadService.DownloadBinder binder;
	private static boolean isBinded;

	/**
	 * Shared by every instance: binding DownloadService in the upgrade dialog delivers the binder
	 * here, and start() is called at once, so the download begins as soon as the bind completes.
	 */
	static ServiceConnection conn = new ServiceConnection() {// 绑定服务对象
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this only when the service's process is lost, not on unbindService, so
			// isBinded stays true after a normal unbind.
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName compName, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			System.out.println("服务启动!!!");
			isBinded = true;
			binder.start();// 开始下载
		}
	};

	/**
	 * 检测是否有新的软件版本，启动引导界面设置
	 * 
	 * @param activity 传值设置
	 */
	public void checkUpdate(Activity activity) {
		// The activity's layout must contain these ids; findViewById returns null for a missing
		// id, and a missing btn_cancel makes the setOnClickListener call below throw.
		tv_error_details = (TextView) activity.findViewById(R.id.tv_error_details);
		updatePanel = (LinearLayout) activity.findViewById(R.id.proarea);
		cancelBtn = (Button) activity.findViewById(R.id.btn_cancel);
		progressBar = (ProgressBar) activity.findViewById(R.id.progress);
		cancelBtn.setOnClickListener(new OnClickListenerCancelBtn());// 取消下载
		versionActivity = activity;
		// Taken from BaseActivity's static field; mUIHandler reads the installed version name from
		// it and the dialog reads the download path from it.
		myApp = BaseActivity.myApp;
		// 线程获取版本信息,对比版本
		new Thread(new Runnable() {
			public void run() {
				GetVersionData gvd = new GetVersionData();
				versionData = gvd.getDataFromUrl(Contacts.VERSIONURL);
				mUIHandler.sendEmptyMessage(FLAG_CHECK_UPDATE);
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent(versionActivity, MainActivity.class);
			Contacts.ISVisitors = true;
			versionActivity.startActivity(intent);
			versionActivity.finish();
		}
	};

	/**
	 * Only builds mUIHandler; all other state comes from checkUpdate, which must be called before
	 * the check message is handled.
	 */
	public CheckVersions() {
		mUIHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FLAG_CHECK_UPDATE:
					// Nothing happens unless SplashActivity.flag is set, so a check that finishes
					// while that flag is false opens no dialog and no page.
					if (SplashActivity.flag) {
						String versionName = myApp.getVersionName();
						versionName.split("\\.");
						if (versionData != null) {
							try {
								// Any difference in the name string, older or newer, counts as an
								// update; for example, installed "1.2" against fetched "1.2.0"
								// still shows the dialog.
								if (!versionName.equals(versionData.getVersionName())) {
									showNoticeDialog();
								} else {
									// 启动引导界面设置,不更新
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											boolean isOpenMain = CacheUitls
													.getBoolean(versionActivity, Contacts.IS_OPEN_MAIN_PAGE, false);
											if (isOpenMain) {
												spUtils = new SPUtils(versionActivity, Contacts.USER_INFO);
												user = spUtils.getObject(Contacts.USER, String.class);
												mpwd = spUtils.getObject(Contacts.PWD, String.class);
												task = new CheckTask();
												task.execute();
											} else {
												System.out.println("进入设置向导页面");
												versionActivity
														.startActivity(new Intent(versionActivity, GuideActivity.class));
												versionActivity.finish();
											}
										}
									}, 1000);
								}

							} catch (Exception e) {
								// Any exception during the comparison or the dialog setup falls
								// back to setPageJump at once, without the one-second pause.
								e.printStackTrace();
								setPageJump();
							}
						} else {
							// A failed version fetch is handled as "no update", after the same
							// one-second pause.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									setPageJump();
								}
							}, 1000);
						}
					}
				default:
					break;
				}
			}

		};
	}

	// 更新确认对话框
	private void showNoticeDialog() {
		// The dialog cannot be cancelled, so the user must press one of the two buttons;
		// getMessage() must be non-null because trim() is called on it.
		AlertDialog.Builder builder = new AlertDialog.Builder(versionActivity);
		builder.setTitle("升级提示");
		builder.setMessage(versionData.getMessage().trim());
		builder.setCancelable(false);
		builder.setPositiveButton("升级", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击启用后台服务下载
				dialog.dismiss();
				String fileName = "shop" + versionData.getVersionName() + ".apk";
				String apkUrl = versionData.getDownloadUrl();
				// The service intent carries no extras; the download URL is left in the static
				// Contacts.APK_URL instead.
				Contacts.APK_URL = apkUrl;
				String downLoadDir = myApp.getDownloadPath();
				myApp.setDownload(true);
				final Intent it = new Intent(versionActivity, DownloadService.class);// 启动下载服务
				// startService keeps the service running after this activity finishes, and
				// bindService with BIND_AUTO_CREATE makes conn receive the binder whose start()
				// begins the download.
				versionActivity.startService(it);
				versionActivity.bindService(it, conn, Context.BIND_AUTO_CREATE);

				tv_error_details.setText("下载进度可在通知栏查看！");
				tv_error_details.setTextSize(15);
				tv_error_details.setVisibility(View.VISIBLE);
				// The notice stays for three seconds, then navigation finishes this activity while
				// the started service keeps running.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tv_error_details.setVisibility(View.GONE);
						setPageJump();
					}
				}, 3000);
			}
		});
		builder.setNegativeButton("下次", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击取消下次后,更新时间状态，时间截数据存入缓存在SharedPreferences里面
				spUtils = new SPUtils(versionActivity, Contacts.USER_INFO);
				// Stores the current epoch time in milliseconds as a string, recording when the
				// user postponed the update.
				String times = System.currentTimeMillis() + "";
				spUtils.setObject(Contacts.LONG_TIMES, times);
				dialog.dismiss();
				setPageJump();
			}
		});
		builder.show();
	}

	/**
	 * Handles the in-panel cancel button: it records the same postpone timestamp as the "下次"
	 * button, hides the panel and moves on.
	 */
	class OnClickListenerCancelBtn implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 点击取消按钮,更新时间状态，时间截存入缓存在SharedPreferences里面
			spUtils = new SPUtils(versionActivity, Contacts.USER_INFO);
			String times = System.currentTimeMillis() + "";
			spUtils.setObject(Contacts.LONG_TIMES, times);
			updatePanel.setVisibility(View.GONE);
			if (updateManager != null) {
				updateManager.cancelUpdate();
			}
			setPageJump();
		}
	}

	/**
	 * 
	 * 跳转控制
	 */
	void setPageJump() {
		// IS_OPEN_MAIN_PAGE defaults to false, so a first launch with no cached flag always opens
		// GuideActivity.
		boolean isOpenMain = CacheUitls.getBoolean(versionActivity, Contacts.IS_OPEN_MAIN_PAGE, false);
		if (isOpenMain) {// 第一次加载已经进来过，直接到主页
			spUtils = new SPUtils(versionActivity, Contacts.USER_INFO);
			user = spUtils.getObject(Contacts.USER, String.class);
			mpwd = spUtils.getObject(Contacts.PWD, String.class);
			// Only the stored password decides whether an automatic login is tried; a null user
			// still runs CheckTask, which then sends no memberName.
			if (mpwd != null) {
				task = new CheckTask();
				task.execute();
				// UpdateTokenTask's result never affects navigation; only CheckTask decides the
				// next page.
				updateTokenTask = new UpdateTokenTask();
				updateTokenTask.execute();
			} else {// 去登录TAB或者打开前面
				Intent intent = new Intent(versionActivity, MainActivity.class);
				Contacts.ISVisitors = true;
				versionActivity.startActivity(intent);
				versionActivity.finish();
			}
		} else {// 第一次进来，进入引导界面
			System.out.println("进入设置向导页面");
			versionActivity.startActivity(new Intent(versionActivity, GuideActivity.class));
			versionActivity.finish();
		}
		// Called after startActivity and finish, so it sets a fade for the transition just
		// requested.
		versionActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Calls updateToken off the UI thread, passing the device id as both push token and device
	 * code along with the package name and stored user; it yields false when myApp is null.
	 */
	class UpdateTokenTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean whetherSucess = false;
			if (myApp != null) {
				Log.i("=======", "===========================>" + MyApplication.pakegeName);
				whetherSucess = updateToken(MyApplication.DEVICE_ID, MyApplication.DEVICE_ID, "0",
						MyApplication.pakegeName, "", "Android", user);
			} else {
				whetherSucess = false;
			}
			return whetherSucess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null) {
				result.booleanValue();
			}
			super.onPostExecute(result);
		}
	}

	// 只创建客户端，始终返回false
	public static boolean updateToken(String PushToken, String DeviceCode, String IsApp, String SCode,
			String IsProduction, String Equiptype, String UserName) {

		boolean isSucess = false;
		ProxyCheck.myHttpClient();
		return isSucess;
	}

	/**
	 * 
	 * 登陆十账号密码校验
	 */
	class CheckTask extends AsyncTask<String, android.R.integer, String> {

		/**
		 * Shows the overlay on the UI thread before the request starts; each branch of
		 * onPostExecute dismisses it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new OverlayProgressFragment(versionActivity);
			mDialog.show();

		}

		/**
		 * Posts a JSON body with the digested password and the member name to LOGIN_URL and
		 * returns the body as UTF-8 text, or null on a non-200 status.
		 */
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			String responseData = null;
			try {
				HttpClient httpClient = HttpManager.getNewHttpClient();
				JSONObject param = new JSONObject();// 新建json对象
				if (mpwd != null) {
					// The password is digested with itself as the second argument, and the digest
					// is also kept in the static Login.login_pwd.
					String pwd = LoginActivity.digest(mpwd, mpwd);
					param.put("passWord", pwd);
					Login.login_pwd = pwd;
				}
				if (user != null) {
					param.put("memberName", user);
				}
				StringEntity se = new StringEntity(param.toString(), "UTF-8");
				// Declared as "text/json" here, while setHttpParams uses "application/json".
				se.setContentType("text/json");
				HttpPost httpPost = new HttpPost(Contacts.LOGIN_URL);
				httpPost.setEntity(se);
				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 获取返回数据
					HttpEntity entity = httpResponse.getEntity();
					is = entity.getContent();
					baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int ch;
					// Reads up to 1024 bytes at a time; for example, a 2500-byte body could arrive
					// as reads of 1024, 1024 and 452, then -1.
					while ((ch = is.read(buf)) != -1) {
						baos.write(buf, 0, ch);
					}

					byte[] content = baos.toByteArray();
					responseData = new String(content, "UTF-8");
					System.out.println("==responseData===" + responseData);

				}

			} catch (Exception e) {
				// the null result takes onPostExecute to the home page, once
				e.printStackTrace();
			} finally {
				// Runs whether or not the request failed; both streams stay null when the status
				// was not 200.
				try {
					if (is != null) {
						is.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return responseData;
		}

		@Override
		protected void onPostExecute(String result) {

			// An empty JSON object "{}" is handled like a failed request: the home page opens in
			// visitor mode.
			if (result != null && !result.toString().equals("{}")) {
				try {
					mDialog.dismiss();
					LoginMessage lm = new LoginMessage();
					// A fresh static Dmember replaces the previous one before parsing, so no
					// fields carry over from an earlier login.
					LoginMessage.dmember = new LoginMessage.Dmember();
					JSONObject jsonObj = new JSONObject(result);
					String loginResult = jsonObj.optString("result");
					LoginMessage.msg = jsonObj.optString("msg");
					lm.setResult(loginResult);
					// Only the exact string "true" counts as success; a missing result gives ""
					// from optString and leads to visitor mode.
					if (loginResult.equals("true")) {
						// getString throws on any missing dmember field, which sends control to
						// the catch below; only isinternalstaff uses optString and may be absent.
						JSONObject dmemberJson = jsonObj.getJSONObject("dmember");
						String memberid = dmemberJson.getString("memberid");
						String companyid = dmemberJson.getString("companyid");
						String companyKind = dmemberJson.getString("companyKind");
						String memberType = dmemberJson.getString("memberType");
						String companyname = dmemberJson.getString("companyname");
						String membername = dmemberJson.getString("membername");
						String isinternalstaff = dmemberJson.optString("isinternalstaff");
						String realname = dmemberJson.getString("realname");
						String companyAbbr = dmemberJson.getString("companyAbbr");

						LoginMessage.dmember.setCompanyKind(companyKind);
						LoginMessage.dmember.setMemberType(memberType);
						LoginMessage.dmember.setMemberid(memberid);
						LoginMessage.dmember.setCompanyid(companyid);
						LoginMessage.dmember.setCompanyname(companyname);
						LoginMessage.dmember.setMembername(membername);
						LoginMessage.dmember.setIsinternalstaff(isinternalstaff);
						LoginMessage.dmember.setCompanyAbbr(companyAbbr);
						LoginMessage.dmember.setRealname(realname);
						String internalcode = dmemberJson.getString("internalcode");
						LoginMessage.dmember.setInternalcode(internalcode);
						// spUtils is the instance created just before this task was started, so
						// CheckTask depends on being launched from those paths.
						spUtils.setObject(Contacts.DMEMBER, LoginMessage.dmember);
						if (LoginMessage.dmember.getCompanyid().equals("11")) {// CompanyId为11时，大端子账号登录
							Contacts.IS_DOUBLE = true;
						} else {
							Contacts.IS_DOUBLE = false;
						}
						if (LoginMessage.dmember.getMemberType().equals("102")) {// 十的子账号
							String DMEBERS = spUtils.getObject(Contacts.DMEBERS, String.class);
							// A missing DMEBERS value is replaced with a string other than "true",
							// so the else branch runs.
							if (DMEBERS == null) {
								DMEBERS = "flase";
							}
							// When DMEBERS is "true", the company saved at the last identity
							// switch overrides the server's values; the stored CompanyKind must be
							// non-null, or the comparison throws into the catch.
							if (DMEBERS.equals("true")) {// 返回上次切换的身份
								String COMPANYABBR = spUtils.getObject(Contacts.COMPANYABBR, String.class);
								String CompanyKind = spUtils.getObject(Contacts.COMPANYKIND, String.class);
								String COMPANYID = spUtils.getObject(Contacts.COMPANYID, String.class);
								String COMPANYNAME = spUtils.getObject(Contacts.COMPANYNAME, String.class);
								LoginMessage.dmember.setCompanyAbbr(COMPANYABBR);
								LoginMessage.dmember.setCompanyid(COMPANYID);
								LoginMessage.dmember.setCompanyname(COMPANYNAME);
								// Kind "11" opens IdentityChoiceActivity, and "10" and "01" open
								// MainActivity; any other stored kind starts nothing and leaves
								// this activity open.
								if (CompanyKind.equals("11")) {
									Intent intent = new Intent(versionActivity, IdentityChoiceActivity.class);
									versionActivity.startActivity(intent);
									versionActivity.finish();
								} else if (CompanyKind.equals("10")) {
									LoginMessage.dmember.setCompanyKind(CompanyKind);
									Intent intent = new Intent(versionActivity, MainActivity.class);
									intent.putExtra("url", Contacts.HOMEPAGE_URL);
									versionActivity.startActivity(intent);
									versionActivity.finish();
								} else if (CompanyKind.equals("01")) {
									LoginMessage.dmember.setCompanyKind(CompanyKind);
									Intent intent = new Intent(versionActivity, MainActivity.class);
									intent.putExtra("url", Contacts.HOMEPAGE_URL);
									versionActivity.startActivity(intent);
									versionActivity.finish();
								}
							} else {// 切换身份窗口，防止有人用母账号登录
								// Splits three ways on the server's companyKind; only "11" and
								// "10" pass HOMEPAGE_URL, "01" opens MainActivity with no extra,
								// and any other kind starts nothing.
								if (LoginMessage.dmember.getCompanyKind().equals("11")) {
									Intent intent = new Intent(versionActivity, IdentityChoiceActivity.class);
									intent.putExtra("url", Contacts.HOMEPAGE_URL);
									versionActivity.startActivity(intent);
									versionActivity.finish();
								} else if (LoginMessage.dmember.getCompanyKind().equals("10")) {
									Intent intent = new Intent(versionActivity, MainActivity.class);
									intent.putExtra("url", Contacts.HOMEPAGE_URL);
									versionActivity.startActivity(intent);
									versionActivity.finish();
								} else if (LoginMessage.dmember.getCompanyKind().equals("01")) {
									Intent intent = new Intent(versionActivity, MainActivity.class);
									versionActivity.startActivity(intent);
									versionActivity.finish();
								}
							}
						} else if (LoginMessage.dmember.getMemberType().equals("101")) {// 十母账号
							mDialog.dismiss();
							Intent intent = new Intent(versionActivity, MainActivity.class);
							Contacts.ISVisitors = true;
							versionActivity.startActivity(intent);
							versionActivity.finish();
						} else {
							mDialog.dismiss();
							Toast.makeText(versionActivity, LoginMessage.msg, Toast.LENGTH_LONG).show();
							Intent intent = new Intent(versionActivity, MainActivity.class);
							Contacts.ISVisitors = true;
							versionActivity.startActivity(intent);
							versionActivity.finish();
						}
					} else {
						mDialog.dismiss();
						Intent intent = new Intent(versionActivity, MainActivity.class);
						Contacts.ISVisitors = true;
						versionActivity.startActivity(intent);
						versionActivity.finish();
					}
				} catch (Exception e) {
					// JSON errors, missing member fields and a null stored CompanyKind all end
					// here in visitor mode.
					mDialog.dismiss();
					Intent intent = new Intent(versionActivity, MainActivity.class);
					Contacts.ISVisitors = true;
					versionActivity.startActivity(intent);
					versionActivity.finish();
				}
				super.onPostExecute(result);
			} else {
				mDialog.dismiss();
				Intent intent = new Intent(versionActivity, MainActivity.class);
				Contacts.ISVisitors = true;
				versionActivity.startActivity(intent);
				versionActivity.finish();
			}

		}
	}

	/**
	 * Logs the body, attaches it to the given post as a UTF-8 JSON entity, and returns that same
	 * HttpPost object, not a copy.
	 */
	public static HttpPost setHttpParams(String param, HttpPost httpPost) {
		LogUtil.getInstance().e("========" + param.toString());
		try {
			StringEntity entity = new StringEntity(param.toString(), "UTF-8");
			httpPost.setEntity(entity);
			entity.setContentType("application/json");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			LogUtil.getInstance().e("==setHttpParams==error==");
			e.printStackTrace();
		}
		return httpPost;
	}
}
