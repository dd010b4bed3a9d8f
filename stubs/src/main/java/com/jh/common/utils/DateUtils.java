// Stand-in for the platform SDK's DateUtils: a date as text ("" for none).
package com.jh.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String getDateToString(String pattern, Date date) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
