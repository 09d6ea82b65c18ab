package com.telvolia.mcslibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {
	/**
	 * The date (yyyy-MM-dd) days before today; a negative count gives a later date.
	 */
	public static String getShortDateTimeBefore(int days) {
		Calendar calendar = Calendar.getInstance();
		// Calendar carries the day offset across month and year boundaries.
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		// Locale.US keeps the digits ASCII whatever the device locale is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}
}
