/*
 * Process-wide application object that, on creation, swaps in a bundled font as the serif
 * typeface, fills static fields with package, version, storage and device-id data, and starts the
 * push service. Other code reads those statics directly. Instance state (login data, download path
 * and flag, version fields, open activities) is reached through getInstance, which returns the
 * object that onCreate stored. Activities are registered with setmListActivity and finished
 * together by quitActivity.
 */
package com.quarobex.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.example.pushservice.Constant;
import com.example.pushservice.PushService;
import com.example.pushservice.utils.StringUtils;
import com.quarobex.bean.LoginMessage;
import com.quarobex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MyApplication extends Application {

	/**
	 * Both are filled by init: EXT_STORAGE first, then APP_STORAGE, which getAppStorage derives
	 * from EXT_STORAGE, so that order matters.
	 */
	public static File APP_STORAGE, EXT_STORAGE;
	public static Properties BUILD_PROPS;
	/**
	 * DEVICE_ID starts as an empty string. init then sets it to ANDROID_ID or, if that is null, to
	 * the Wi-Fi MAC address, so it can still end up null.
	 */
	public static String PHONE_NUMBER, DEVICE_ID = "", APP_NAME,
			APP_VERSION_NAME, APP_PACKAGE;
	public static String USERID;
	public static int APP_VERSION_CODE;
	public Typeface typeFace;
	public static Context appContext;
	public static String pakegeName = "";
	private static MyApplication application;
	private LoginMessage loginMessage;
	// 当前应用的版本标签
	private int versionCode;
	// 当前应用的版本名称
	private String versionName = "";
	// 当前附件下载路径
	private String downloadPath;
	private boolean isDownload;
	public int PHONE_SDK_INT;
	/**
	 * Activities are added by setmListActivity. quitActivity finishes each one but does not remove
	 * it, so entries stay in the list afterwards.
	 */
	private List<Activity> mListActivity = new ArrayList<Activity>();

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public List<Activity> getmListActivity() {
		return mListActivity;
	}

	public void setmListActivity(Activity activity) {
		mListActivity.add(activity);
	}

	// 获取MyApplication实例的方法
	public static MyApplication getInstance() {
		// onCreate stores the running instance, so after startup this returns it. A call made
		// before onCreate builds a fresh object that has no context attached.
		if (application == null) {
			application = new MyApplication();
		}
		return application;
	}

	// 获取用户对象的方法
	public LoginMessage getLoginMessage() {
		return this.loginMessage;
	}

	// 设置用户
	public void setLoginMessage(LoginMessage loginMessage) {
		this.loginMessage = loginMessage;
	}

	public void quitActivity() {
		for (int i = 0; i < mListActivity.size(); i++) {
			Activity activity = mListActivity.get(i);
			activity.finish();
		}
	}

	@Override
	public void onCreate() {
		// Assigned before anything else so that getInstance returns this object even to code
		// called during the rest of startup.
		application = this;
		super.onCreate();
		setTypeface();
		init();
		// 启动推送服务，推送开关由PushService自己判断
		startService(new Intent(this, PushService.class));
		PHONE_SDK_INT = Build.VERSION.SDK_INT;
		// For example, SDK 21 sets Utils.version to false, while SDK 18 or 23 sets it to true.
		if (PHONE_SDK_INT > 18 && PHONE_SDK_INT < 23) {
			Utils.version = false;
		} else {
			Utils.version = true;
		}
		isDownload = false;
	}
	
	public boolean isDownload(){
		return this.isDownload;
	}
	
	public void setDownload(boolean flag){
		this.isDownload = flag;
	}


	
	protected void init() {
		pakegeName = getPackageName();
		appContext = getApplicationContext();
		SharedPreferences sps = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Saved preferences override the defaults in Constant. When a key is absent, the current
		// Constant value is kept.
		Constant.URL_PUSH_CHANNEL = sps.getString("url_push_channel",
				Constant.URL_PUSH_CHANNEL);

		Constant.autoScanNet = sps.getBoolean("PREF_AUTOSCANNET",
				Constant.autoScanNet);

		BUILD_PROPS = new Properties();
		// If build.prop can't be read, the error is dropped and BUILD_PROPS stays empty.
		try {
			BUILD_PROPS.load(new FileInputStream("/system/build.prop"));
		} catch (Throwable t) {
		}

		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		DEVICE_ID = genarelAndroidId();
		Log.i(MyApplication.class.getSimpleName(),"DEVICE_ID:"+DEVICE_ID);
		// This is the fallback when ANDROID_ID is null; for example, a MAC address of
		// "01:23:45:67:89:ab" becomes "0123456789ab".
		if(DEVICE_ID == null){
			DEVICE_ID = wm.getConnectionInfo().getMacAddress();
			if(DEVICE_ID != null)
				DEVICE_ID = DEVICE_ID.replaceAll(":", "");
		}

		PackageManager pm = getPackageManager();
		// Any failure in this block, including the label lookup, is only printed, and the statics
		// assigned after the failing step stay unset (for instance APP_STORAGE).
		try {
			PackageInfo pi = pm.getPackageInfo(pakegeName, 0);
			APP_NAME = getString(pi.applicationInfo.labelRes);
			APP_VERSION_CODE = pi.versionCode;
			APP_VERSION_NAME = StringUtils.propString(pi.versionName, "TEST");
			APP_PACKAGE = pi.packageName;

			EXT_STORAGE = Environment.getExternalStorageDirectory();

			APP_STORAGE = getAppStorage(APP_PACKAGE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	protected File getAppStorage(String packageName) {
		File storage;
		// For example, package "com.quarobex" gives a hidden ".com.quarobex" folder under external
		// storage. If that folder can't be created, the external root itself is used.
		if (EXT_STORAGE != null) {
			storage = new File(EXT_STORAGE, "." + packageName);
			if (!storage.isDirectory())
				if (!storage.mkdir())
					storage = EXT_STORAGE;
		} else
			storage = appContext.getFilesDir();

		// This does nothing when the directory already exists; it ensures the internal files
		// directory exists in the fallback case.
		storage.mkdirs();

		return storage.getAbsoluteFile();
	}


	
	/**
	 * 用ANDROID_ID标识设备
	 */
	private String genarelAndroidId() {
		return Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 设置字体
	 */
	public void setTypeface() {
		// Replacing the static SERIF field through reflection means code that reads Typeface.SERIF
		// afterwards gets this bundled font. A missing field or an access failure is only printed.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/aaa.ttf");
		try {
			Field defaultField = Typeface.class.getDeclaredField("SERIF");
			defaultField.setAccessible(true);
			defaultField.set(null, typeFace);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
