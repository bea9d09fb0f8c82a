// Stand-in for the Easemob IM SDK 2.x helper com.easemob.util.DateUtils (the chat list's time stamps).
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** "HH:mm" for today, "昨天 HH:mm" for yesterday, "M月d日 HH:mm" this year, otherwise "yyyy年M月d日". */
	public static String getTimestampString(Date messageDate) {
		Calendar msg = Calendar.getInstance();
		msg.setTime(messageDate);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long start = today.getTimeInMillis();
		long t = messageDate.getTime();
		String pattern;
		if (t >= start && t < start + 24L * 3600 * 1000) {
			pattern = "HH:mm";
		} else if (t >= start - 24L * 3600 * 1000 && t < start) {
			pattern = "昨天 HH:mm";
		} else if (msg.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			pattern = "M月d日 HH:mm";
		} else {
			pattern = "yyyy年M月d日";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(messageDate);
	}
}
