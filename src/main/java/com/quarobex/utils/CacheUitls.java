/*
 * Reads and writes boolean flags in the private "config" preferences file. It also keeps a
 * process-wide map of fragments by key, which lives until it is cleared or the process ends.
 */
package com.quarobex.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存：配置标记（SharedPreferences "config"）与订阅页的Fragment
 */
public class CacheUitls {
	private static final String CONFIG = "config";

	// 按订阅类型key缓存的SubscribeFragment
	public static Map<String, Fragment> cacheSubscriberFragment = new HashMap<String, Fragment>();

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		// commit writes synchronously, so the flag is stored when the call returns.
		context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static void cacheSubscriberFragment(String key, Fragment fragment) {
		// A second fragment under the same key replaces the first.
		cacheSubscriberFragment.put(key, fragment);
	}

	public static void cleanCacheFragment(Map<String, Fragment> cache) {
		cache.clear();
	}
}
