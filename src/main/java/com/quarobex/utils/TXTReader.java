/*
 * Reads a raw resource fully into memory in 1024-byte blocks and decodes everything as UTF-8 only
 * at the end. A multi-byte character split across two blocks therefore still decodes correctly.
 */
package com.quarobex.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取raw目录下的文本文件
 */
public class TXTReader {

	/**
	 * 以UTF-8读出资源id对应的全部文本，读取失败返回""
	 */
	public static String ReadTxtResource(Context context, int resId) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// The stream is closed on every path, and a failure to close is only printed.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
