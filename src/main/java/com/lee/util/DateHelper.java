/*
 * Caches the bounds of the current day and also gives day bounds for any date, ordinal suffixes,
 * rounded duration text and an all-day test. getStartOfToday and getEndOfToday refresh both cached
 * dates together through recalculateToday. That in turn uses getStartOfDay and getEndOfDay, which
 * share one static Calendar.
 */
package com.lee.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Aids in Date manipulations.
 *
 */
public class DateHelper {
	
	static public final long full_day_millis = 86400000;
	static public final long quarter_day_millis = 21600000;
	static private Date today_start;
	static private Date today_end;
	static private Calendar cal;
	
	private DateHelper() {}
	
	static public Date getStartOfToday() {
		// Refreshes on first use or once 86,400,000 ms (24 h) have passed since the cached start.
		if (today_start == null || System.currentTimeMillis() - today_start.getTime() >= full_day_millis)
			recalculateToday();
		
		return today_start;
	}
	
	static public Date getEndOfToday() {
		// Refreshes as soon as the clock reaches the cached end.
		if (today_end == null || System.currentTimeMillis() >= today_end.getTime())
			recalculateToday();
		
		return today_end;
	}
	
	static public Date getStartOfDay(Date date) {	
		getCal();
		cal.setTime(date);
	    // The minimums are 0, so any time maps to 00:00:00 of its day; the milliseconds are left
	    // as read from the input.
	    cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
	    cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
	    cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
	    
		return cal.getTime();
	}
	
	static public Date getEndOfDay(Date date) {	
		getCal();
		cal.setTime(date);
	    // The maximums give 23:59:59 of the same day.
	    cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
	    cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
	    cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
	    
		return cal.getTime();
	}
	
	/**
	 * The Calendar is created lazily with the default time zone and locale, then reused, so each
	 * call overwrites its time.
	 */
	static private void getCal() {
		if (cal == null) {
			cal = Calendar.getInstance();
		}
	}
	
	static private void recalculateToday() {
		Date currentTime = new Date();
		today_start = getStartOfDay(currentTime);
		today_end = getEndOfDay(currentTime);
	}
	
	public static String getDayOfMonthSuffix(int n) {
        // 11, 12 and 13 take "th" even though they end in 1 to 3; for other numbers the last digit
        // decides, e.g. 22 gives "nd".
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }
	
	public static String millisecondToSecondString(long milliseconds) {
		String formatted = "";
		
		if (milliseconds < 250) {
			formatted = "~.25s";
		}
		else if (milliseconds < 1000) {
			// Rounds down to quarter seconds: 700 ms gives 2 intervals, "0.5s".
			int intervals = (int) (milliseconds / 250);
			formatted = String.valueOf(intervals*0.25) + "s";
		}
		else if (milliseconds < 3000) {
			// Rounds down to half seconds: 1,700 ms gives 3 intervals, "1.5s".
			int intervals = (int) (milliseconds / 500);
			formatted = String.valueOf(intervals*0.5) + "s";
		}
		else {
			// Whole seconds: 4,500 ms gives "4s".
			int intervals = (int) (milliseconds / 1000);
			formatted = String.valueOf(intervals) + "s";
		}
		
		return formatted;
	}
	
	public static boolean isAllDay(long sTime, long eTime) {                                  
		// The inputs are in seconds and are scaled to milliseconds.
		Date startTime = new Date(sTime*1000);                                  
		Date endTime = new Date(eTime*1000);
	                                     
		Long timediff = endTime.getTime() - startTime.getTime() - full_day_millis;  
		
		// True when the span is one day give or take 2 s: 0 and 86,401 differ from a day by 1,000
		// ms, so the result is true.
		return (timediff >= -2000 && timediff <= 2000);
	}                                 
}
