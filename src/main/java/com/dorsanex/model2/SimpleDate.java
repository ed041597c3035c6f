package com.dorsanex.model2;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar date held as year, a 0-based month index (0 = January, as Calendar.MONTH) and day of
 * month. Values are stored as given, without any range check.
 */
public class SimpleDate implements Serializable, Cloneable, Comparable
{

    /**
     * Built straight from fields, so its key is 1231. MAX_DATE's key 99991231 sorts after every
     * date with a month index of 0 to 11 up to year 9999.
     */
    public static final SimpleDate MIN_DATE = new SimpleDate(0,12,31);
    public static final SimpleDate MAX_DATE = new SimpleDate(9999,12,31);
    
    /**
     * Returns the Calendar constant for the locale's first weekday, e.g. Calendar.SUNDAY (1) or
     * Calendar.MONDAY (2).
     */
    public static int getFirstDayOfWeek(final Locale locale) {
    	Calendar cal = Calendar.getInstance(locale);
    	return cal.getFirstDayOfWeek();
    }
    
    /**
     * Today in the default time zone, with the 0-based month taken straight from Calendar.
     */
    private SimpleDate()
    {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);
    }
    
    public static SimpleDate now() {
        return new SimpleDate();
    }
    
    public static SimpleDate fromCalendar(Calendar cal) {
        return new SimpleDate(cal);
    }
    
    /**
     * The Date is split into fields in the default time zone, so the same instant can give
     * different days on different devices.
     */
    public static SimpleDate fromDate(Date date) {
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
        return new SimpleDate(cal);
    }
    
    public static SimpleDate parse(String s) {
        return new SimpleDate(s);
    }
    
    /**
     * The month is stored as given and read everywhere as a 0-based index; getMonthValue and
     * toString add 1.
     */
    public static SimpleDate of(int year, int monthOfYear, int dayOfMonth) {
        return new SimpleDate(year, monthOfYear, dayOfMonth);
    }
    
    /**
     * The inverse of toKey, not of toKeyOneBased; a one-based key would give a month one too high.
     */
    public static SimpleDate fromKey(int key) {
        return new SimpleDate(key);
    }
    
    /**
     * Checks if the year is a leap year, according to ISO proleptic
     * calendar system rules.
     * <p>
     * This method applies the current rules for leap years across the whole time-line.
     * In general, a year is a leap year if it is divisible by four without
     * remainder. However, years divisible by 100, are not leap years, with
     * the exception of years divisible by 400 which are.
     * <p>
     * For example, 1904 is a leap year it is divisible by 4.
     * 1900 was not a leap year as it is divisible by 100, however 2000 was a
     * leap year as it is divisible by 400.
     *
     * @param year  the year to check
     * @return true if the year is a leap year
     */
    public static boolean isLeapYear(int year) {
        // Masking with 3 tests divisibility by 4 without a division, for any int.
        return  (year & 3) == 0 && ((year % 100) != 0 || (year % 400) == 0);
    }

    
    /**
     * Positive when d2 is later and 0 for the same day; the result is d2 minus d1 in epoch days.
     */
    public static int daysBetween(SimpleDate d1, SimpleDate d2) {
    	return d2.getDayNumber() - d1.getDayNumber();
    }
    
    /**
     * Gets the month-of-year field from 1 to 12.
     *
     * @return the month-of-year, from 1 to 12
     * @see #getMonth()
     */
    public int getMonthValue() {
        return month+1;
    }
    
    /**
     * 0-based, matching Calendar.MONTH and the DAYS_IN_MONTH index.
     */
    public int getMonth() {
        return month;
    }
    
    // weekday starts on Sunday with 1
    public int getDayOfWeek() {
    	// Taken from the noon Calendar in the default time zone.
    	return toCalendar().get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * Gets the year field.
     *
     * @return the year
     */
    public int getYear() {
        return year;
    }
    
	/**
	 * Fast paths first: a single day goes to nextDay, and a result of day 1 to 28 is valid in
	 * every month. Larger forward steps under 365 days walk month by month. Negative steps and
	 * steps of a year or more use Calendar arithmetic.
	 */
	public SimpleDate plusDays(int days) {
    	
    	if (days == 1) {
    		return nextDay();
    	}
    	
    	int newday = day + days;
    	
    	if ((newday < 1) || (newday > 28)) {
    		// slow version
    		
    	    if ((days > 0) && (days < 365)) {
    	    	// walk month by month for less than a year
    	    int resultDay = day;
    	    int resultMonth = month;
    	    int resultYear = year;
    	    
    	    
    	    while (days > 0) {
    	    	  
    	    	// number of days remaining
    	    	int remo = monthLength(resultYear, resultMonth) - resultDay;
    	    	
    	    	if (days <= remo) {
    	    		resultDay += days;
    	    		days = 0;
    	    	} else {
    	    		
    	    		int newm = resultMonth + 1;
    	    		if (newm > 11) {
    	    			++resultYear;
    	    			newm = 0;
    	    		}
    	    		
    	    		// Reaching the 1st of the next month uses remo + 1 days. For example, day 30
    	    		// of a 31-day month plus 5: remo 1 leaves 3, giving day 1 of the next month,
    	    		// then day 4.
    	    		days -= remo;
    	    		--days; // skip past end of month to view first day of next
    	    		resultDay = 1; 
    	    		resultMonth = newm;
    	     	}
    	    	
    	    }
    	    
    	    
    	    return new SimpleDate(resultYear, resultMonth, resultDay);
    	    } else {
    			// Works at noon, so a one-hour offset change cannot move the date across midnight.
    			Calendar cal = toCalendar();    		
    			cal.add(Calendar.DAY_OF_MONTH, days);
    			return new SimpleDate(cal);
    	    }
    	} else {
    		return new SimpleDate(year, month, newday);
    	}
    }
    
    /**
     * Calendar.add pins to the last valid day: day 31 plus one month into a 30-day month gives day
     * 30.
     */
    public SimpleDate plusMonths(int months) {
    	Calendar cal = toCalendar();
    	cal.add( Calendar.MONTH, months );
    	return new SimpleDate(cal);
    }

    /**
     * Month lengths are only consulted past day 28. Month index 11 rolls over to index 0 of the
     * next year.
     */
    public SimpleDate nextDay() {

   		int nd = day+1;
    	
    	if (nd <= 28) {
    		return new SimpleDate(year, month, nd);
    	}
    	
    	if (nd <= monthLength(year, month)) {
    		return new SimpleDate(year, month, nd);
    	}
    	
    	// if we get here, move to the next month
    	int nm = month+1;
    	int ny = year;
    	if (nm > 11) {
    		nm = 0;
    		++ny;
    	}
    	return new SimpleDate(ny, nm, 1);
    	
    }
    
    /**
     * A leap day plus one non-leap year becomes the 28th, per Calendar.add.
     */
    public SimpleDate plusYears(int years) {
        Calendar cal = toCalendar();
        cal.add(Calendar.YEAR, years);
        return new SimpleDate(cal);
    }
    
    public boolean isBefore(SimpleDate d) {
        return compareTo(d) < 0;
    }
    
    public boolean isNotAfter(SimpleDate d) {
        return compareTo(d) <= 0;
    }
    
    public Calendar toCalendar() {
    	return toCalendarAt(12, 0);
    }
    
    /**
     * Every time field is set, so no part of the current time survives in the result.
     */
    public Calendar toCalendarAt(int hour, int min) {
    	
        Calendar c = Calendar.getInstance();
               
        c.set(Calendar.YEAR, getYear());
        c.set(Calendar.MONTH, getMonth());
        c.set(Calendar.DAY_OF_MONTH, getDay());
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        
        return c;
    }
    
    /**
     * The last millisecond of the day, for inclusive range ends.
     */
    public Calendar getEndOfDayCalendar() {
        Calendar c = Calendar.getInstance();
               
        c.set(Calendar.YEAR, getYear());
        c.set(Calendar.MONTH, getMonth());
        c.set(Calendar.DAY_OF_MONTH, getDay());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        
        return c;
    }
    
    /**
     * Only the date fields are set, so the hour, minute, second and millisecond keep the current
     * time of day.
     */
    public Calendar dateOnlyCalendar() {
    	
        Calendar c = Calendar.getInstance();
               
        c.set(Calendar.YEAR, getYear());
        c.set(Calendar.MONTH, getMonth());
        c.set(Calendar.DAY_OF_MONTH, getDay());
        
        return c;
    }
    
    public Date toDate() {
        return toCalendar().getTime();
    }
    
    public Date toDateAt(int hour, int min) {
        return toCalendarAt(hour, min).getTime();
    }
 
    /**
     * 0 means not computed yet. The default time zone at the first call is fixed into the cached
     * value.
     */
    private long cachedMillis = 0L;
    
    public long toMillis() {
         if (cachedMillis == 0L) {
            Calendar cal = toCalendar();
            cachedMillis = cal.getTime().getTime();
        }
        return cachedMillis;
    }
    
    
    private int cachedKey = 0;
    private int cachedKeyOneBased = 0;
    
    /**
     * year*10000 + month index*100 + day. Month and day are below 100, so numeric order equals
     * date order; year 2000, index 11, day 3 gives 20001103.
     */
    public int toKey() {
        if (cachedKey == 0) {
            cachedKey = year*10000 + month*100 + day;
        }
        return cachedKey;
    }
    
    public String toKeyString() {
        return String.valueOf(toKey());
    }
    
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Orders by key. Throws ClassCastException for anything that is not a SimpleDate.
     */
    public int compareTo(Object o)
    {
        SimpleDate oDate = (SimpleDate) o;
        int key1 = toKey();
        int key2 = oDate.toKey();
        if (key1 == key2)
        {
            return 0;
        }
        else if (key1 > key2)
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }
    
    // key with month index 1-12 instead of 0-11
    public int toKeyOneBased() {
        // Same layout as toKey with month + 1, so index 0 is written as 01.
        if (cachedKeyOneBased == 0) {
            cachedKeyOneBased = year*10000 + (month+1)*100 + day;
        }
        return cachedKeyOneBased;
    }

    /**
     * Compares fields, consistent with hashCode, which uses the key.
     */
    public boolean equals(Object o)
    {
        if (o instanceof SimpleDate)
        {
            SimpleDate oDate = (SimpleDate) o;
            if (day == oDate.getDay() && month == oDate.getMonth()
                    && year == oDate.getYear())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Gets the day-of-month field.
     * <p>
     * This method returns the primitive {@code int} value for the day-of-month.
     *
     * @return the day-of-month, from 1 to 31
     */
    public int getDay() {
        return day;
    }

    public int hashCode()
    {
	return toKey();
    }
    
    private int month;
    private int day;
    private int year;
    
    private static final int[] DAYS_IN_MONTH = new int[] {
        31, 
        28,
        31, 30, 31, 30,
        31, 31, 30, 31, 30, 31};
    
    /**
     * Month is 0-based, so index 1 is February.
     */
    private static int monthLength(int year, int month) {
        
        if (month == 1) { // february needs strange logic
            return isLeapYear(year) ? 29 : 28;
        } else {
            return DAYS_IN_MONTH[month];
        }
    }
    
    public int getDaysInMonth() {
        return monthLength(year, month);
    }
    
    /**
     * Days before each month in a non-leap year. The leap table is one higher from March on.
     */
    private static final int[] DAYS_BEFORE_MONTH = new int[] {
        0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334        
    };
    private static final int[] DAYS_BEFORE_MONTH_LEAP = new int[] {
        0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335        
    };
    // days from 1970-01-01 to January 1st of each year 1970..2050
    private static final int[] DAYS_BEFORE_YEAR = new int[] {
        0, 365, 730, 1096, 1461, 1826, 2191, 2557, 2922, 3287,
                3652, 4018, 4383, 4748, 5113, 5479, 5844, 6209,
                6574, 6940, 7305, 7670, 8035, 8401, 8766, 9131,
                9496, 9862, 10227, 10592, 10957, 11323, 11688, 12053,
                12418, 12784, 13149, 13514, 13879, 14245, 14610, 14975,
                15340, 15706, 16071, 16436, 16801, 17167, 17532, 17897,
                18262, 18628, 18993, 19358, 19723, 20089, 20454, 20819,
                21184, 21550, 21915, 22280, 22645, 23011, 23376, 23741,
                24106, 24472, 24837, 25202, 25567, 25933, 26298, 26663,
                27028, 27394, 27759, 28124, 28489, 28855, 29220};
    
    /**
     * 1-based: the 1st of January gives 1.
     */
    public int dayOfYear() {
        return isLeapYear(year) ? DAYS_BEFORE_MONTH_LEAP[month] + day : DAYS_BEFORE_MONTH[month] + day;
    }
    
    /**
     * Years 1970 to 2050 use the table, subtracting 1 because dayOfYear is 1-based. Other years
     * divide the millisecond gap between two noons by a day and round. A 23- or 25-hour day, or
     * the leftover milliseconds of c1, still gives a whole day.
     */
    public int getDayNumber() {
    	
    	// returns the days since January 1st 1970
    	
    	if ((year >= 1970) && (year <= 2050)) {
    		// use cached table for common years
    		return DAYS_BEFORE_YEAR[year - 1970] + dayOfYear() - 1;
    	} else {
    		// outside cache range, do complicated calculation
    		Calendar c1 = Calendar.getInstance();
    		// Month index 0 is January. This set call leaves the MILLISECOND field at its current
    		// value, which the rounding below absorbs.
    		c1.set(1970, 0, 1, 12, 0, 0);
    		Calendar c2 = toCalendar();
    		double diff = c2.getTime().getTime() - c1.getTime().getTime(); // milliseconds

    		return (int)Math.round(diff / (24d * 60 * 60 * 1000 )); 
    	}
    	

    }
    
    /**
     * yyyy-MM-dd with a 1-based month. The year is not padded, so parse only reads back four-digit
     * years.
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append(getYear());
    	sb.append("-");
    	
    	int m = getMonth() + 1;
    	if (m < 10) { sb.append("0"); }    	
    	sb.append(m);
    	sb.append("-");
    	
    	int d = getDay();
    	if (d < 10) { sb.append("0"); }   
    	sb.append(d);
    	    	
    	return sb.toString();
    }

    private SimpleDate(int key) {
        year = key/10000;
        int rest = key - year*10000;
        month = rest/100;
        rest = rest - month*100;
        day = rest;
    }
    
    /**
     * Calendar.MONTH is already 0-based, so no shift is needed.
     */
    private SimpleDate(Calendar cal) {
        this(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }
    
    private SimpleDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
    
    /**
     * Fixed positions of yyyy-MM-dd, with a 1-based month in the text. Characters 4 and 7 are
     * skipped unread. Shorter text throws StringIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    private SimpleDate(String s) {
        year = Integer.valueOf(s.substring(0, 4));
        month = Integer.valueOf(s.substring(5, 7)) - 1;
        day = Integer.valueOf(s.substring(8, 10));
    }
    
    
    public static SimpleDate today() {
        return now();
    }

    public SimpleDate addDays(int days) {
        return plusDays(days);
    }

    public boolean isOnOrAfter(SimpleDate d) {
        return compareTo(d) >= 0;
    }

    /**
     * year*100 + month index: equal for all days of one month, and ordered like the months.
     */
    public int getMonthKey() {
        return year * 100 + month;
    }

    /**
     * The key (see toKey) as text, which SimpleDate.fromKey reads back.
     */
    public String toIntString() {
        return toKeyString();
    }
}
