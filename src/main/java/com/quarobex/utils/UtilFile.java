/*
 * Prefers the app's external files folder and falls back to internal storage when that is
 * unavailable. mkdirs leaves an existing folder as it is.
 */
package com.quarobex.utils;

import android.content.Context;

import java.io.File;

/**
 * 文件路径
 */
public class UtilFile {

	/**
	 * 返回下载目录dirName（不以"/"结尾），没有外部存储时放在应用内部目录，目录不存在时创建
	 */
	public static String getDownloadPath(Context context, String dirName) {
		File dir = context.getExternalFilesDir(dirName);
		if (dir == null) {
			dir = new File(context.getFilesDir(), dirName);
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
