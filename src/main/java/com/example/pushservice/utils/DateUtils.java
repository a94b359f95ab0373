/*
 * Builds a new formatter on every call and formats the current time in 24-hour form with Chinese
 * locale rules.
 */
package com.example.pushservice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 当前时间，如 2015-06-01 08:30:00
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
