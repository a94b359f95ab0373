/*
 * Reads this app's version code and name from its own package info, and asks ConnectivityManager
 * whether the active network is connected. Looking up the app's own package is not expected to
 * fail, so NameNotFoundException is rethrown unchecked.
 */
package com.quarobex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 应用版本与网络状态
 */
public class UtilApplication {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static int getApplicationVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getApplicationVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
