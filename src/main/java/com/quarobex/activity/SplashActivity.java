/*
 * Runs the launch screen. onCreate puts version info into myApp and fills device and OS fields on
 * Contacts. Each onResume checks connectivity and a stored last-check time. If a day or more has
 * passed, initDate's background login runs at once. Otherwise the splash fades in, and when the
 * fade ends either initDate runs (if IS_OPEN_MAIN_PAGE is cached true) or GuideActivity opens.
 * Both paths also call checkVersions. With no connection, or if reading the time fails, a
 * network-state dialog is shown instead.
 */
package com.quarobex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.quarobex.application.MyApplication;
import com.quarobex.config.Contacts;
import com.quarobex.quarobex_easy_packer.R;
import com.quarobex.utils.CacheUitls;
import com.quarobex.utils.CheckVersions;
import com.quarobex.utils.HttpManager;
import com.quarobex.utils.SPUtils;
import com.quarobex.utils.UtilApplication;
import com.quarobex.utils.UtilFile;
import com.zxe.lib.android.utils.UtilView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 启动时的欢迎界面
 * 
 * 
 */
public class SplashActivity extends BaseActivity {
	private View view;
	public TimerTask timerTask;
	public static boolean flag = true;
	private SPUtils spUtils;
	private String user;
	private String mpwd;
	/**
	 * Holds the last-check time as text. It is replaced from LONG_TIMES on every onResume before
	 * it is parsed.
	 */
	private String oldtime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.splash, null);
		setContentView(view);
		spUtils = new SPUtils(SplashActivity.this, Contacts.USER_INFO);
		loadSystemInfo();
		Contacts.DEVICEIDSTRING = MyApplication.DEVICE_ID;
		Contacts.OPERATESYSTEM = "Android";
		Contacts.SYSTEMVERSION = Build.VERSION.RELEASE;
	}

	/**
	 * 计算当前应用版本号及APK下载路径
	 * 
	 */
	private void loadSystemInfo() {
		int versionCode = UtilApplication.getApplicationVersionCode(this);
		String versionName = UtilApplication.getApplicationVersionName(this);
		// The APK download path is a directory named "epec", as resolved by
		// UtilFile.getDownloadPath, and is stored on myApp with the version code and name.
		String downloadPath = UtilFile.getDownloadPath(this,
				"epec");

		myApp.setVersionCode(versionCode);
		myApp.setVersionName(versionName);
		myApp.setDownloadPath(downloadPath);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 联网校验
		if (UtilApplication.isConnect(this)) {

			try {
				// 获取此前的上次检测时间oldytime
				oldtime = spUtils.getObject(Contacts.LONG_TIMES, String.class);
				// No stored time becomes "0". On a first launch, for example, time - 0 is far
				// above 86400000 ms (24 h), so the initDate branch runs.
				if (oldtime == null) {
					oldtime = "0";
				}
				long oldtimes = Long.parseLong(oldtime);
				long time = System.currentTimeMillis();
				// get the current timeStamp

				// 距上次检测已满一天
				if (time - oldtimes >= 86400000L) {
					initDate();
					checkVersions();
				} else {
					initView();
					checkVersions();
				}
			} catch (Exception e) {
				UtilView.showNetStateDialog(SplashActivity.this);
				return;
			}
		} else {
			UtilView.showNetStateDialog(SplashActivity.this);
		}
	}

	@Override
	public void initDate() {
		user = spUtils.getObject(Contacts.USER, String.class);
		mpwd = spUtils.getObject(Contacts.PWD, String.class);
		// While Contacts.IS_SWITCH is true, no login request is sent, though the stored
		// credentials are still loaded.
		if (!Contacts.IS_SWITCH) {
			SplashTask task = new SplashTask();
			task.execute();
		}
	}

	/**
	 * 检测app新版本
	 * 
	 */
	private void checkVersions() {

		CheckVersions cv = new CheckVersions();
		cv.checkUpdate(this);

		timerTask = new TimerTask() {
			@Override
			public void run() {
				flag = false;
				initView();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out); // 淡入淡出效果
			}
		};
	}

	@Override
	public void initView() {
		// 渐变展示启动屏
		AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
		// The alpha goes from 0.3 to 1.0 over 2000 ms, and MyAnimationListener picks the next
		// screen when the fade ends.
		fadeIn.setDuration(2000);
		view.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new MyAnimationListener());
	}

	class MyAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// IS_OPEN_MAIN_PAGE false, which is also the default when unset, sends the user to
			// GuideActivity and closes the splash. True runs initDate's login.
			boolean isOpenMain = CacheUitls.getBoolean(SplashActivity.this,
					Contacts.IS_OPEN_MAIN_PAGE, false);
			if (isOpenMain) {
				initDate();
			} else {
				startActivity(new Intent(SplashActivity.this,
						GuideActivity.class));
				finish();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class SplashTask extends AsyncTask<String, android.R.integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ByteArrayOutputStream outStream = null;
			InputStream inputStream = null;
			String responseData = null;
			try {
				HttpClient client = HttpManager.getNewHttpClient();
				JSONObject json = new JSONObject();
				// The password is sent as LoginActivity.digest(mpwd, mpwd). With no stored
				// password, JSONObject.put with null removes the key, so no passWord field is
				// sent; the same holds for memberName when user is null.
				if (mpwd != null) {
					String pwd = LoginActivity.digest(mpwd, mpwd);
					json.put("passWord", pwd);
				} else {
					json.put("passWord", mpwd);

				}
				json.put("memberName", user);
				StringEntity se = new StringEntity(json.toString(), "UTF-8");
				se.setContentType("text/json");
				HttpPost post = new HttpPost(Contacts.LOGIN_URL);
				post.setEntity(se);
				HttpResponse response = client.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					// ================保存并设置cookie
					if (Contacts.isStoreCookie) {
						Contacts.cookieStore = ((DefaultHttpClient) client)
								.getCookieStore();
						List<Cookie> cookies = ((DefaultHttpClient) client)
								.getCookieStore().getCookies();
						for (int i = 0; null != cookies && i < cookies.size(); i++) {
							if (cookies.get(i).getName()
									.equalsIgnoreCase("epecMobile")) {
								Contacts.cookie = cookies.get(i).getValue();
								break;
							}
						}
					}
					HttpEntity entity = response.getEntity();
					outStream = new ByteArrayOutputStream();
					inputStream = entity.getContent();
					// The body is read in 1024-byte chunks into memory and decoded as UTF-8.
					byte[] b = new byte[1024];
					int len;
					while ((len = inputStream.read(b)) != -1) {
						outStream.write(b, 0, len);
					}
					responseData = new String(outStream.toByteArray(), "UTF-8");

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (outStream != null)
						outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (inputStream != null)
						inputStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A non-200 status or any exception leaves this null. The streams are closed in
			// finally on every path.
			return responseData;

		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

}
