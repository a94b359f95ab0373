/*
 * Hashes text with the platform MD5 digest. Each of the 16 bytes becomes two hex digits, so a byte
 * of -1 becomes "ff" after & 0xff.
 */
package com.quarobex.utils;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class Md5Util {

	/**
	 * 返回字符串（UTF-8）的32位小写十六进制MD5值
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
