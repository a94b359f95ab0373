/*
 * debugEnabled starts as BuildConfig.DEBUG and, as a public non-final static, can be switched at
 * run time.
 */
package com.example.pushservice.utils;

import com.quarobex.quarobex_easy_packer.BuildConfig;

/**
 * 调试开关
 */
public class LogUtils {

	public static boolean debugEnabled = BuildConfig.DEBUG;
}
