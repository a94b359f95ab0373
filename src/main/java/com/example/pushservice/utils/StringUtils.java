/*
 * Returns defaultValue when value is null, empty or only whitespace. Otherwise value comes back
 * untrimmed, so "  a " stays "  a ".
 */
package com.example.pushservice.utils;

public class StringUtils {

	/**
	 * value为空时取defaultValue
	 */
	public static String propString(String value, String defaultValue) {
		return value == null || "".equals(value.trim()) ? defaultValue : value;
	}
}
