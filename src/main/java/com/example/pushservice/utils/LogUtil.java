/*
 * One shared instance writes error logs under a single tag, and only while LogUtils.debugEnabled
 * is true at the moment of the call.
 */
package com.example.pushservice.utils;

import android.util.Log;

/**
 * 日志输出，调试时打开
 */
public class LogUtil {

	private static final String TAG = "LogUtil";
	private static LogUtil instance = new LogUtil();

	public static LogUtil getInstance() {
		return instance;
	}

	public void e(String msg) {
		if (LogUtils.debugEnabled) {
			Log.e(TAG, msg);
		}
	}
}
