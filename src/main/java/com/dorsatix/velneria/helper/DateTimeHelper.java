/*
 * Converts between the date strings the app receives, Date objects and the strings it displays or
 * sends. Parsing goes through getDate, which chooses the ISO pattern or the short dd.MM.yyyy
 * pattern by string length. The display methods then shift the time to local wall time before
 * formatting. Two pattern instances are shared statically, and their zone is reset to the device
 * default on every use.
 */
package com.dorsatix.velneria.helper;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeHelper {
	/** сдвиг времени на 4 часа вперёд */
	private final static long HOUR4 = 14400000L;
	private static final SimpleDateFormat simpleDateIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	private static final SimpleDateFormat simpleDateSmall = new SimpleDateFormat("dd.MM.yyyy");
	public static final String DATE_PLIST = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static final String DATE_ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	public static final String DATE_SMALL = "dd.MM.yyyy";
	public static final String DATE_FULL = "dd.MM.yyyy HH:mm";
	public static final String DATE_SEARCH = "yyyyMMdd";

	public static String getSearchString(Date date) {
		return new SimpleDateFormat(DATE_SEARCH).format(date);
	}

	private static SimpleDateFormat getSimpleISODataFormat() {
		simpleDateIso.setTimeZone(TimeZone.getDefault());
		return simpleDateIso;
	}

	private static SimpleDateFormat getSimpleSMALLDataFormat() {
		simpleDateSmall.setTimeZone(TimeZone.getDefault());
		return simpleDateSmall;
	}

	public static String getPlistDateFromISO(String isoFormatDate) {
		Date isodate;
		String result = "";
		try {
			isodate = getSimpleISODataFormat().parse(isoFormatDate);
			SimpleDateFormat plistDataFormat = new SimpleDateFormat(DATE_PLIST);
			// The trailing Z is literal text, so the time is written in the device's default zone
			// and not converted to UTC. On a parse error the result is an empty string.
			result = plistDataFormat.format(isodate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static Date getDate(String date) {
		Date returnDate;
		if (date == null) {
			// A null string yields the epoch rather than an exception.
			returnDate = new Date(0);
		} else {
			Log.d("DATETIMEPARSER", date);
			if (date.length() > 10) {
				try {
					returnDate = getSimpleISODataFormat().parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
					// Unparsable input falls back to the current time, so callers cannot tell it
					// apart from a real date.
					returnDate = new Date();
				}
			} else {
				// короткая дата без точек-разделителей: вставляем их перед разбором
				if (date.length() < 10 && date.length() > 6) {
					StringBuilder sb = new StringBuilder();
					if (date.charAt(2) != '.') {
						sb.append(date.substring(0, 2)).append(".").append(date.substring(2, date.length()));
						date = sb.toString();
					}
					if (date.charAt(5) != '.') {
						StringBuilder sb1 = new StringBuilder();
						sb1.append(date.substring(0, 5)).append(".").append(date.substring(5, date.length()));
						date = sb1.toString();
					}
				}
				try {
					returnDate = getSimpleSMALLDataFormat().parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
					returnDate = new Date();
				}
			}
		}

		return returnDate;
	}

	public static String getString(Date date) {
		// getTimezoneOffset is in minutes and negative east of UTC, so at UTC+3 it is -180 and the
		// time moves 10,800,000 ms forward. The caller's own Date is changed.
		long timezoneAlteredTime = date.getTimezoneOffset() * 60 * 1000;
		date.setTime(date.getTime() - timezoneAlteredTime);
		// A shifted time of exactly midnight is treated as a date without a time and gets the
		// short pattern.
		if ((date.getHours() == 0) && (date.getMinutes() == 0)) {
			return getSimpleSMALLDataFormat().format(date);
		} else {
			SimpleDateFormat simpleDate = new SimpleDateFormat(DATE_FULL);
			return simpleDate.format(date);
		}
	}

	public static String getISOString(Date date) {
		if (date != null) {
			return getSimpleISODataFormat().format(date);
		} else {
			return "";
		}
	}

	public static String getISOStringGallery(Date date) {
		String ret = getSimpleISODataFormat().format(date);
		return ret;
	}

	public static String getString(String date) {
		return getString(getDate(date));
	}

	public static String getStringDataDevice(String dateStr) {
		Date date = getDate(dateStr);
		long timezoneAlteredTime = date.getTimezoneOffset() * 60 * 1000;
		date.setTime(date.getTime() - timezoneAlteredTime);
		if ((date.getHours() == 0) && (date.getMinutes() == 0)) {
			return getSimpleSMALLDataFormat().format(date);
		} else {
			SimpleDateFormat simpleDate = new SimpleDateFormat(DATE_FULL);
			return simpleDate.format(date);
		}
	}
	
	public static String getStringSMALLDateFormat(String dateStr){
		SimpleDateFormat simpleDate = new SimpleDateFormat(DATE_SMALL);
		Date date = getDate(dateStr);
		// Adding four hours moves any time at or after 20:00 onto the next calendar day before
		// only the day is printed.
		date.setTime(date.getTime() + HOUR4);
		return simpleDate.format(date);
	}
}
