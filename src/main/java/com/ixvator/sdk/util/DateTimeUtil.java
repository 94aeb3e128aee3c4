/*
 * Formats the current moment as yyyy-MM-dd HH:mm:ss in the default time zone; Locale.US keeps the
 * digits ASCII.
 */
package com.ixvator.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	/** 当前日期时间，如 2026-01-31 08:05:09 */
	public static String getCurrentDateAndTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
