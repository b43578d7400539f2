/*
 * Converts date strings to epoch milliseconds and formats timestamps relative to now. Under an
 * hour gives a minutes-ago string, under a day gives an hours-ago string, and anything older uses
 * the given formatter. The resource strings carry a "_value_" placeholder that is replaced with
 * the number. Zero means "no date": a failed parse returns 0, and formatting 0 returns "".
 */
package com.zalnodex.utilities;

import android.content.Context;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	
	/***
	 * Parse date
	 * @param date
	 * @param formatter
	 * @return
	 */
	public static long parseDate(String date, SimpleDateFormat formatter) {
		// Stays 0 when parsing fails, which the formatting methods turn into "".
		long timeMs = 0;
		
		try {
			timeMs = formatter.parse(date).getTime();
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
		
		return timeMs;
	}
	
	/***
	 * Parse date to string
	 * @param context
	 * @param dateMs
	 * @param formatter
	 * @return
	 */
	public static String parseDate(Context context, long dateMs, SimpleDateFormat formatter){
		String result = "";
		
		if (dateMs == 0) {
			return "";
		}
		
		long currentTimeMs = new Date().getTime();
		// Whole minutes, truncated: 59 min 59 s gives 59. A future dateMs gives a negative value,
		// which takes the minutes branch.
		long timeDelta = (currentTimeMs - dateMs) / 60000L;
		// Example: 150 minutes gives 2 hours; 1440 minutes gives 24 and falls through to the
		// absolute date.
		long hourValue = timeDelta / 60L;
    	
    	if (timeDelta < 60L) {
    		result = context.getString(R.string.time_minutes_ago)
					.replace("_value_", String.valueOf(timeDelta));
		}else if (hourValue < 24L) {
			result = context.getString(R.string.time_hours_ago)
					.replace("_value_", String.valueOf(hourValue));
		} else {
			result = formatter.format(new Date(dateMs));
		}
		
		return result;
	}
	
	/***
	 * Parse date to string
	 * @param context
	 * @param dateMs
	 * @param dateFormatter
	 * @return
	 */
	public static String parseDate2(Context context, long dateMs, SimpleDateFormat dateFormatter){
		String result = "";
		if (dateMs == 0) {
			return "";
		}
		
		long currentTimeMs = new Date().getTime();
		long timeDelta = (currentTimeMs - dateMs) / 60000L;
		long hourValue = timeDelta / 60L;
    	
    	if (timeDelta < 60L) {
    		result = context.getString(R.string.time_minutes_ago)
					.replace("_value_", String.valueOf(timeDelta));
		}else if (hourValue < 24L) {
			result = context.getString(R.string.time_hours_ago)
					.replace("_value_", String.valueOf(hourValue));
		} else {
			Calendar createDate = Calendar.getInstance(); 
			createDate.setTime(new Date(dateMs));
			// Appends the time as H:MM with the hour unpadded and the minute zero-padded, for
			// example 9:05. It uses the default time zone, not the formatter's.
			result = dateFormatter.format(new Date(dateMs)) + " " + createDate.get(Calendar.HOUR_OF_DAY)
					+ ":" + (createDate.get(Calendar.MINUTE) < 10?"0" + createDate.get(Calendar.MINUTE):createDate.get(Calendar.MINUTE));
		}
		
		return result;
	}
	
	/***
	 * Convert milliseconds to whole seconds
	 * @param ms
	 * @return seconds
	 */
	public static String parseMs(long ms) {
		// Integer division truncates, so 1999 ms gives "1".
		return String.valueOf(ms/1000);
	}
	
}
