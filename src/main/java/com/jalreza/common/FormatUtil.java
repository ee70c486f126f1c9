package com.jalreza.common;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util001.framework.init.StringConstantsNine;

public class FormatUtil {
	private static final Pattern pattern = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2}).(\\d{3})");

	public FormatUtil() {
    }

	/**
	 * キャッシュバスティング用の乱数文字列を返す。
	 * @return 乱数
	 */
	public static String getCachebustingString() {
		Locale locale = Locale.US;
		// Yields a whole number from 0 to 100,000,000, formatted in the US locale so digits stay
		// ASCII.
		long x = Math.round(Math.random() * 1E08);
		return String.format(locale, StringConstantsNine.CACHEBUSTING_FORMAT, x);
	}

	public static String millis2periods(long time) {
		//number of hours to remove from total number of millisecond
		long h = time / 3600000 % 24; // 60 * 60 * 1000;

		//number of minutes to remove from total number of millisecond
		long m = time / 60000 % 60;

		//number of seconds to remove from total number of millisecond
		long s = time / 1000 % 60;

		//number of milliseconds remaining
		long ms = time % 1000;

		String result = String.format(StringConstantsNine.PERIODS_FORMAT, h, m, s, ms);
		return result;
	}

	public static long periods2Millis(String periods) {
		Matcher matcher = pattern.matcher(periods);
		boolean matched = matcher.matches();
		if(!matched) {
			// The dot before the millisecond group matches any character and each field needs
			// exactly two or three digits, so "1:02:03.4" is rejected.
			throw new IllegalArgumentException("Invalid format " + periods);
		} else {
			long h = Long.parseLong(matcher.group(1));
			long m = Long.parseLong(matcher.group(2));
			long s = Long.parseLong(matcher.group(3));
			long ms = Long.parseLong(matcher.group(4));
			// Hours are not range-checked, so "99:00:00.000" gives 356,400,000.
			return h * 3600000 + m * 60000 + s * 1000 + ms;
		}
	}
}
