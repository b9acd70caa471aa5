/*
 * Parses plist date text of the form yyyy-MM-ddTHH:mm:ss plus one trailing character, which is
 * dropped, as GMT, and keeps both a Date and its GMT calendar fields.
 */
package com.dorsatix.velneria.plist;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PListDate{
	
	public Date Value;
	
	public int day, month, year,hours, minutes, seconds;
	
	/**
	 * Instantiates a new plist date.
	 *
	 * @param pDate the date
	 */
	public PListDate(String pDate){
		String dateText = pDate.substring(0, pDate.length() - 1).replace('T', ' ');
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// If parsing fails, the exception is dropped, leaving Value null and every int field 0.
		try
		{
			GregorianCalendar newDate = new GregorianCalendar();

			newDate.setTimeZone(TimeZone.getTimeZone("GMT"));
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			Date tempDate = sdf.parse(dateText);
			// getTimezoneOffset is the device zone's offset in minutes, so Value is shifted to
			// show the GMT clock time as local time; the fields below come from the unshifted
			// instant.
			long delta = tempDate.getTimezoneOffset() * 60 * 1000;
			tempDate.setTime(tempDate.getTime() + delta);
			Value = tempDate;
			newDate.setTime(new Date(tempDate.getTime() - delta));
			year = newDate.get(Calendar.YEAR);
			day = newDate.get(Calendar.DAY_OF_MONTH);
			// Calendar months start at 0, so January becomes 1.
			month = newDate.get(Calendar.MONTH) + 1;        
			hours = newDate.get(Calendar.HOUR_OF_DAY);
			minutes = newDate.get(Calendar.MINUTE);
			seconds = newDate.get(Calendar.SECOND);                    	
		} catch (Exception e) {
		}
	}
}
