/*
 * Asks PackageManager for the app's ApplicationInfo. NameNotFoundException means it is not
 * installed, and a null or empty name returns false without a lookup.
 */
package com.example.pushservice.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

	/**
	 * 是否已安装包名为packageName的应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
