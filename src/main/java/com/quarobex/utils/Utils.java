package com.quarobex.utils;

import android.widget.Toast;

import com.quarobex.application.MyApplication;

public class Utils {
	// 系统版本标记：SDK 19至22为false，其余为true（MyApplication启动时设置）
	public static boolean version;

	/**
	 * 用应用的Context显示短Toast
	 */
	public static void showToast(String msg) {
		Toast.makeText(MyApplication.appContext, msg, Toast.LENGTH_SHORT).show();
	}
}
