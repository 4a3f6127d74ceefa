/*
 * Converts between Date, Timestamp and text with SimpleDateFormat patterns, compares and shifts
 * dates by calendar day, and edits "yyyy-MM-dd" or "yyyy-M" strings by hand. Every method builds
 * its own formatter and Calendar in the default time zone and locale, so no state is shared
 * between calls. Day-level methods drop the time of day by formatting to "yyyy-MM-dd" and parsing
 * back, which yields local midnight. The parse helpers return null on bad text, and callers such
 * as previousDayString pass that result straight on.
 */
package nornezo.app.android.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具
 * */
public class TimeUtils{
	
	/**
	 * Uses the 24-hour pattern, so a quarter past three in the afternoon comes out as "15:15:00";
	 * a null date gives an empty string.
	 */
	public static String formatDateTime(Date date){
		if(date == null)
			return "";
		//将日期转为特定格式。
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
	
	public static Timestamp currentTimestamp(){
		return new Timestamp(System.currentTimeMillis());
	}
	
	/**
	 * No null guard here, unlike formatDefaultNullSafe and formatDefaultSafe, so a null date
	 * reaches the formatter.
	 */
	public static String formatDateDefault(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("");
		return format.format(date);
	}
	
	public static String formatDateFallback(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("");
		return format.format(date);
	}
	
	public static String formatDay(Date date){
		if(date == null)
			return "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
	
	public static String formatDaySlashes(Date date){
		if(date == null)
			return "";
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		return format.format(date);
	}
	
	public static String formatDefaultNullSafe(Date date) {
		if(date == null)
			return "";
		SimpleDateFormat format = new SimpleDateFormat("");
		return format.format(date);
	}
	
	public static String formatDefaultSafe(Date date) {
		if(date == null)
			return "";
		SimpleDateFormat format = new SimpleDateFormat("");
		return format.format(date);
	}
	
	/**
	 * Building the formatter sits outside the try, so an illegal pattern still throws. Only
	 * failures while parsing are swallowed and turned into a null result. The formatter is lenient
	 * by default and reads only from the start of the text, so a month of 13 rolls into the next
	 * year and trailing characters are ignored.
	 */
	public static Timestamp parseTimestamp(String date, String dateFormatStr){
		SimpleDateFormat format = new SimpleDateFormat(dateFormatStr);
        Timestamp t = null;
        try {
            t = new Timestamp(format.parse(date).getTime());
        } catch (Exception e) {
        }
        return t;
	}
	
	/**
	 * Same parsing and null-on-failure rule as parseTimestamp, but it returns a plain Date built
	 * from the parsed milliseconds.
	 */
	public static Date parseDate(String date, String dateFormatStr){
		SimpleDateFormat format = new SimpleDateFormat(dateFormatStr);
        Date t = null;
        try {
            t = new Date(format.parse(date).getTime());
        } catch (Exception e) {
        }
        return t;
	}
	
	/**
	 * Goes through getTime, so any sub-millisecond nanos are dropped; the pattern shows whole
	 * seconds only.
	 */
	public static String formatTimestamp(Timestamp ts){
		if(ts==null)
			return "";
		//将日期转为特定格式。
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(ts.getTime()));
	}
	
	//格式化到分钟
	public static String formatMinute(Date date) {
		if(date == null)
			return "";
		// Output is "yyyy-MM-dd HH:mm", with seconds cut off rather than rounded.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuffer s = new StringBuffer();
        // The FieldPosition only records where the year lands in the buffer and does not change
        // the text that is appended.
        format.format(date, s, new FieldPosition(DateFormat.YEAR_FIELD));
        return s.toString();
    }
	
	/**
	 * Formatting to whole seconds and parsing back clears the milliseconds, so 12:00:00.750
	 * becomes 12:00:00.000 on the same day.
	 */
	public static Date normalizeDateTime(Date date)throws Exception{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String msgDate = format.format(date);
        Date ndate = format.parse(msgDate);
        return ndate;
	}
	
	public static String formatWithRandomSuffix(Date date){
		SimpleDateFormat format = new SimpleDateFormat("");
		// The cast applies before the addition, so random() times 8000 truncates to 0..7999, and
		// the suffix is 1000..8999, always four digits.
		Integer iSuffix = (int) (Math.random() * 8000) + 1000;
        return format.format(date)+iSuffix.toString();
	}
	
	public static String formatDateSafe(Date date){
		if(date == null)
			return "";
		SimpleDateFormat format = new SimpleDateFormat("");
		return format.format(date);
	}
	
	/**
	 * Normalises a partial date to "yyyy-MM-dd": "2024" gives "2024-01-01", "2024-3" gives
	 * "2024-03-01" and "2024-3-7" gives "2024-03-07". Only one-digit month or day parts are
	 * zero-padded, the year is copied as given, and input with more than three parts is returned
	 * unchanged.
	 */
	public static String padDateString(String d){
		String r = "";
		if (d == null || d.equals("")) {
			return r;
		}
		
		String[] parts = d.split("-");
		if (parts.length == 2) {
			r = parts[0];
			if (parts[1].length() == 1) {
				r += "-0"+parts[1];
			} else {
				r += "-"+parts[1];
			}
			
			r += "-01";
		} else if (parts.length == 1) {
			r = d + "-01-01";
		} else if (parts.length == 3) {
			r = parts[0];
			if (parts[1].length() == 1) {
				r += "-0"+parts[1];
			} else {
				r += "-"+parts[1];
			}
			if (parts[2].length() == 1) {
				r += "-0"+parts[2];
			} else {
				r += "-"+parts[2];
			}
		} else {
			r = d;
		}
		
		return r;
	}
	
	/**
	 * day1 >= day2. ignore time point
	 * **/
	public static boolean isDayOnOrAfter(Date day1, Date day2){
		boolean result = false;
		// Both dates pass through the same formatter and are parsed back to midnight, so
		// Calendar.compareTo compares whole days. The ParseException branch cannot be reached from
		// text that this formatter produced, and it would leave the result false.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();  
		String d1Str = df.format(day1);
		String d2Str = df.format(day2);
		try {
			c1.setTime(df.parse(d1Str));
			c2.setTime(df.parse(d2Str));
			int difference = c1.compareTo(c2);       
			if(difference >=0){     
				result = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			System.err.println("");
		}  
		return result;
	}
	
	/**
	 * d1 > d2, ignore time point
	 * **/
	public static boolean isDayAfter(Date d1, Date d2){
	// Same day truncation as isDayOnOrAfter, but only a strictly positive comparison counts, so
	// two times on the same day give false.
	boolean a= false;
	DateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
	Calendar c1 = Calendar.getInstance();
	Calendar c2 = Calendar.getInstance();   
	String queryf=fm.format(d1);
	String queryt=fm.format(d2); 
	try {     
		c1.setTime(fm.parse(queryf));     
		c2.setTime(fm.parse(queryt));     
		int result = c1.compareTo(c2);     
		if(result >0){
			a= true;
		}
	} catch (ParseException e) {
		e.printStackTrace();
		System.err.println("");
	}   
	return a;
	}
	
	/**
	 * param day1==day2
	 *result is true ,ignore time point
	 **/
	public static boolean isSameDay(Date d1, Date d2) {
	// True only when both dates truncate to the same midnight, whatever their times of day.
	boolean result = false;
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	Calendar c1 = Calendar.getInstance();
	Calendar c2 = Calendar.getInstance();   
	String queryf=df.format(d1);
	String queryt=df.format(d2); 
	try {     
		c1.setTime(df.parse(queryf));     
		c2.setTime(df.parse(queryt));     
		int difference = c1.compareTo(c2);     
		if(difference ==0){     
			result = true;
		}
	} catch (ParseException e) {
		e.printStackTrace();
		System.err.println("");
	}  
	return result;
	}
	
	/**
	 * Both dates are truncated to midnight, and the millisecond gap d2 minus d1 is divided by
	 * 86,400,000 with integer division. The result is positive when d2 is the later day. The
	 * String round trip turns the long into an int and throws rather than wrap if the value is out
	 * of int range.
	 */
	public static int daysBetween(Date d1, Date d2) throws Exception {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");

		d1 = myFormatter.parse(myFormatter.format(d1));
		d2 = myFormatter.parse(myFormatter.format(d2));

		Calendar cal = Calendar.getInstance();
		cal.setTime(d1);
		long time1 = cal.getTimeInMillis();
		cal.setTime(d2);
		long time2 = cal.getTimeInMillis();
		long usedTime = (time2 - time1) / (1000 * 3600*24);
		String days = String.valueOf(usedTime);
		return Integer.parseInt(days);
	}
	
	/**
	 * Gives the same millisecond value as date.getTime(), read back through a Calendar.
	 */
	public static long toMillis(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.getTimeInMillis();
	}
	
	public static Date minusDays(Date day, int lessDay){
		Calendar cal = Calendar.getInstance();
		// Days are fixed 24-hour blocks, not calendar days. The long literals keep the product in
		// long arithmetic: 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE.
		cal.setTimeInMillis(toMillis(day)-lessDay*24l* 3600l * 1000l);
		return cal.getTime();
	}
	
	public static Date plusDays(Date day, int addDay){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(toMillis(day)+addDay*24l* 3600l * 1000l);
		return cal.getTime();
	}
	
	/**
	 * Calendar.add is calendar-aware: adding one year to February 29 lands on February 28, because
	 * add clamps the day of month.
	 */
	public static Date plusYears(Date day, int yearNum){
		Calendar cal = Calendar.getInstance();  
		cal.setTime(day);   
		cal.add(Calendar.YEAR, yearNum);   
		return cal.getTime();
	}
	
	public static String mondayOfWeek(){
		Calendar cal=Calendar.getInstance();
		SimpleDateFormat formatdate = new SimpleDateFormat("yyyy-MM-dd");
		// 2 is Calendar.MONDAY. Which Monday is chosen depends on the week of the current date, as
		// set by the default locale's first day of week.
		cal.set(Calendar.DAY_OF_WEEK, 2);
		return formatdate.format(cal.getTime());
	}
	
	public static String sundayOfNextWeek(){
		Calendar cal=Calendar.getInstance();
		SimpleDateFormat formatdate = new SimpleDateFormat("yyyy-MM-dd");
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		// Moves to this week's Sunday first, then one week ahead.
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		return formatdate.format(cal.getTime());
	}
	
	public static int weekOfYear(){
		Calendar today = Calendar.getInstance();
		// The first day of week is set before setTime so the week number is worked out with
		// Monday-start weeks. Minimal days in the first week still come from the locale.
		today.setFirstDayOfWeek(Calendar.MONDAY);
		today.setTime(new Date());
		return today.get(Calendar.WEEK_OF_YEAR);
	}
	
	public static String previousDayString(String dayStr){
		Date previousDay = null;
		// An unparseable dayStr gives null here, and that null is handed straight to setTime.
		Date date = parseDate(dayStr, "yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();   
		cal.setTime(date);  
		// Adding -1 to DATE rolls back across month and year bounds, so "2024-03-01" becomes
		// "2024-02-29".
		cal.add(Calendar.DATE, -1); 
		previousDay = cal.getTime();
		return formatDay(previousDay);
	}
	
	public static Date previousDayDate(Date date){
		Date previousDay = null;
		Calendar cal = Calendar.getInstance();   
		cal.setTime(date);  
		cal.add(Calendar.DATE, -1); 
		previousDay = cal.getTime();
		// The format-and-parse round trip drops the time of day, so the result is local midnight
		// of the previous day.
		return parseDate(formatDay(previousDay),"yyyy-MM-dd");
	}
	
	/**
	 * Needs exact "yyyy-MM-dd" positions, because the parts are cut at fixed offsets 0-4, 5-7 and
	 * 8-10. When the day falls to 0, the month is decremented and the day becomes that month's
	 * length, using the Gregorian leap rule for February. For example, "2024-03-01" gives
	 * "2024-02-29".
	 */
	public static String previousDayByArithmetic(String currentDay){  
		String sYear=currentDay.substring(0, 4);  
        String sMonth=currentDay.substring(5, 7);  
        String sDay=currentDay.substring(8, 10);  
        int nYear=Integer.parseInt(sYear);  
        int nMonth=Integer.parseInt(sMonth);  
        int nDay=Integer.parseInt(sDay);  
        nDay--;  
        if (nDay==0){  
            nMonth--;  
            // nMonth now names the earlier month, so 1, 3, 5, 7, 8 and 10 get 31 days; December is
            // handled below. Month 0 skips every branch and leaves nDay at 0.
            if (nMonth==1||nMonth==3||nMonth==5||nMonth==7||nMonth==8||nMonth==10)    
                nDay=31;  
            else   
                if (nMonth==2)   
                    if (nYear%4==0&&nYear%100!=0||nYear%400==0)   
                        nDay=29;   
                    else   
                        nDay=28;   
                else   
                    if (nMonth!=0)   
                        nDay=30;   
        } 
        // January 1 ends up here with month 0, so "2024-01-01" gives "2023-12-31".
        if (nMonth==0){  
            nYear--;  
            nMonth=12;  
            nDay=31;  
        }  
        sYear=String.valueOf(nYear);  
        if (nMonth<10)   
            sMonth="0"+String.valueOf(nMonth);   
        else   
            sMonth=String.valueOf(nMonth);   
        if  (nDay<10)   
            sDay="0"+String.valueOf(nDay);   
        else   
            sDay=String.valueOf(nDay);   
        String result=sYear+"-"+sMonth+"-"+sDay;  
		return result;  
	} 
	
	/**
	 * The month is parsed as an int, so "01" and "1" both wrap, as in "2024-1" giving "2023-12".
	 * The result month is never zero-padded: "2024-03" gives "2024-2".
	 */
	public static String previousMonth(String currentMonth){
		String result = "";
		String[] parts = currentMonth.split("-");
		String sYear = parts[0];
		String sMonth = parts[1];
		if (Integer.parseInt(sMonth) == 1) {
			sYear = (Integer.parseInt(sYear)-1) + "";
			sMonth = "12";
			result = sYear + "-" + sMonth;
		} else {
			sMonth = (Integer.parseInt(sMonth)-1) + "";
			result = sYear + "-" + sMonth;
		}
		
		return result;
	}
	
	public static String nextMonth(String currentMonth){
		String result = "";
		String[] parts = currentMonth.split("-");
		String sYear = parts[0]; 
		String sMonth = parts[1];
		
		// December is found by string equality, so only the exact text "12" wraps, as in "2024-12"
		// giving "2025-1". Other results are unpadded, so "2024-09" gives "2024-10" and "2024-03"
		// gives "2024-4".
		if (sMonth.equals("12")) {
			sYear = (Integer.parseInt(sYear)+1) + "";
			sMonth = "1";
			result = sYear + "-" + sMonth;
		} else {
			sMonth = (Integer.parseInt(sMonth)+1) + "";
			result = sYear + "-" + sMonth;
		}
		
		return result;
	}
	
	public static String lastDayOfMonth() {
		Calendar cale = null;   
	    // 获取当月的最后一天   
	    cale = Calendar.getInstance();   
	    // getActualMaximum gives the real length of the current month, such as 29 for February in
	    // a leap year.
	    cale.set(Calendar.DAY_OF_MONTH, cale.getActualMaximum(Calendar.DATE)); 
	    String lastDayMonth = new SimpleDateFormat("yyyy-MM-dd").format(cale.getTime());//当月末的时间
	    return lastDayMonth;
	}
	
	public static String firstDayOfMonth(){
		String first = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
		Calendar calendar = Calendar.getInstance();  
		calendar.add(Calendar.MONTH, 0);  
		// Adding zero months keeps the current month; setting day 1 keeps the current time of day,
		// which the date-only pattern hides.
		calendar.set(Calendar.DAY_OF_MONTH, 1); 
	    first = format.format(calendar.getTime());
	    return first;
	}
	
	public static Date minusTenDays(Date day){
			Date previousDay = null;
			Calendar cal = Calendar.getInstance();   
			cal.setTime(day);  
			// Ten calendar days back through Calendar.add, then truncated to local midnight by the
			// format and parse below.
			cal.add(Calendar.DATE, -10); 
			previousDay = (cal.getTime());
			return parseDate(formatDay(previousDay),"yyyy-MM-dd");
	}
	
	public static String weekdayName(Date date){
		String weekDay[]={"","","","",
		  "","",""};   
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the index is 0..6 into the
		// seven-entry array, Sunday first.
		int i = cal.get(Calendar.DAY_OF_WEEK)-1; 
		if(i<0){   
		  i=0;  
				 }
		return weekDay[i];
		}
	
	/**
	 * Prints a yesterday-to-today pair of day strings and two day comparisons to standard output.
	 */
	public static void printDemo(String[] args) {
		 Date day = new Date();
		 String start = formatDay(previousDayDate(new Date()));
		 String end = formatDay(new Date());
		 String weekDayName = weekdayName(day);
		 
		 if (!weekDayName.equals("") && !weekDayName.equals("")) {
			if (weekdayName(day).equals("")) {
				start = previousDayByArithmetic(previousDayByArithmetic(formatDay(previousDayDate(new Date()))));
			} else {
				start = formatDay(previousDayDate(new Date())) ;
			}
			end = formatDay(new Date());
		}
		 
		 System.out.println(start);
		 System.out.println(end);
		
		boolean isAfter1 = isDayAfter(new Date(), parseDate("","yyyy-MM-dd HH:mm:ss"));
		
		boolean isAfter2 = isDayAfter(new Date(), parseDate("", "yyyy-MM-dd HH:mm:ss"));
		System.out.println(isAfter1);
		System.out.println(isAfter2);
		 
		System.out.println(new Date().getHours());
	}
	
	public static String formatMillis(String dateString, String format){
		// dateString must hold epoch milliseconds in decimal, or Long.valueOf throws
		// NumberFormatException; "0" formats the epoch instant in the default zone.
		Date date = new Date(Long.valueOf(dateString));
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
}
