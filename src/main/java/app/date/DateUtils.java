package app.date;

import android.annotation.SuppressLint;

import com.bratera.eiduo.dfkt.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * package which included all the functions related from date to do;
 */
public abstract class DateUtils {

	private static SimpleDateFormat formatter;

    /**
     * Days per month in a non-leap year, with January at index 0. February is corrected in
     * getDaysInMonth.
     */
    private static final int[] DAYS_IN_MONTH = { 31, 28, 31, 30, 31, 30, 31,
            31, 30, 31, 30, 31 };
    

	/**
	 * 友好的时间显示；
	 * eg:“16:22，昨天，02月06日，2013年02月06日”;
	 * @throws ParseException 
	 */
	public static String formatFriendlyDate(Date createTime) throws ParseException {
		// 获取当前时间;
		long currentTimeMillis = System.currentTimeMillis();
		// 判断是否属于今天;
		if(isSameDay(createTime, currentTimeMillis)) {
			// The checks run from the narrowest to the widest: today, then yesterday, then this
			// year. Reordering them would change which text a date gets.
			return formatHourMinute(createTime);
		//判断是否属于昨天;
		} else if (isYesterday(createTime)) {
			return "昨天";
		//判断是否属于今年;
		} else if (isThisYear(createTime)) {
			return formatMonthDayChineseDate(createTime);
		//不属于今年;
		}
		return formatChineseDate(createTime);
	}
	
	/**
	 * 判断 setTime 是否属于这周, 开始日期至指定日期;
	 * eg:今天是本周15号（二），指定时间是本周13号;则返回 true;
	 */
	public static boolean isSameWeek(long setTime) {
		// The week number of now is read before the calendar is moved to setTime. Week numbering
		// follows the default locale's first day of the week.
		Calendar current = Calendar.getInstance();
		int currentWeek = current.get(Calendar.WEEK_OF_YEAR);
		int currentWeekYear = weekYear(current);
		current.setTime(new Date(setTime));
		return current.get(Calendar.WEEK_OF_YEAR) == currentWeek && weekYear(current) == currentWeekYear;
	}

	private static int weekYear(Calendar c) {
		int week = c.get(Calendar.WEEK_OF_YEAR);
		int month = c.get(Calendar.MONTH);
		if (month == Calendar.DECEMBER && week == 1) {
			return c.get(Calendar.YEAR) + 1;
		}
		if (month == Calendar.JANUARY && week >= 52) {
			return c.get(Calendar.YEAR) - 1;
		}
		return c.get(Calendar.YEAR);
	}
	
	/**
	 * 判断两个时间是否为同一天;
	 * @throws ParseException 
	 */
	public static boolean isSameDay(Date date, long time) throws ParseException {
		Calendar current = Calendar.getInstance();
		current.setTime(new Date(time));
		Calendar setTime = Calendar.getInstance();
		setTime.setTime(date);
		// Same year and same day of year, both in the default time zone.
		return setTime.get(Calendar.YEAR) == current.get(Calendar.YEAR) ? setTime.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR) == 0 : false;
	}
	/**
	 * eg:将时间戳转化为 16:22 的格式
	 */
	public static String formatTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		return simpleDateFormat.format(date);
	}
	/**
	 * 判断是否是昨天;
	 * @throws ParseException 
	 */
	public static boolean isYesterday(Date date) throws ParseException {
		Calendar current = Calendar.getInstance();
		current.setTime(new Date(System.currentTimeMillis()));
		Calendar userDate = Calendar.getInstance();
		userDate.setTime(date);
		return userDate.get(Calendar.YEAR) == current.get(Calendar.YEAR) ? userDate.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR) == -1 : false;
	}
	/**
	 * 判断是否是今年;
	 * @throws ParseException 
	 */
	public static boolean isThisYear(Date date) throws ParseException {
		Calendar current = Calendar.getInstance();
		current.setTime(new Date(System.currentTimeMillis()));
		Calendar setTime = Calendar.getInstance();
		setTime.setTime(date);
		return setTime.get(Calendar.YEAR) == current.get(Calendar.YEAR);
	}
	/**
	 * 获取国际上正确的显示格式 2013年04月05日;
	 */
	public static String formatDateChinese(long date) {
		Date time =new Date(date);
		formatter = new SimpleDateFormat("yyyy年MM月dd日");
		return formatter.format(time);
	}
	
	public static String formatDate(long dateTime) {
		Date time = new Date(dateTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(time);
	}

	/**
	 * 获取 MM-dd HH:mm 的时间;
	 */
	public static String formatMonthDayTime(long dateTime) {
		Date time = new Date(dateTime);
		final String format = "MM-dd HH:mm";
		return new SimpleDateFormat(format).format(time);
	}
	
	/**
	 * 获取 yyyy-MM-dd HH:mm:ss 的时间;
	 */
	public static String formatDateTimeSeconds(long dateTime) {
		Date time = new Date(dateTime);
		final String format = "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(format).format(time);
	}
	public static String formatMinuteSecond(long dateTime) {
		Date time = new Date(dateTime);
		final String format = "mm:ss";
		return new SimpleDateFormat(format).format(time);
	}

	/**
	 * 获取 MM-dd HH:mm 的时间;
	 */
	public static String formatMonthDayTimeDash(long dateTime) {
		Date time = new Date(dateTime);
		final String format = "MM-dd HH:mm";
		return new SimpleDateFormat(format).format(time);
	}

	/**
	 * 格式化时间为 "yyyy-MM-dd HH:mm" 格式
	 */
	public static String formatDateTime(long dateTime) {
		Date time = new Date(dateTime);
		final String format = "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(format).format(time);
	}

	/**
	 * 格式化时间为 "yyyy-MM-dd-HH_mm_ss" 格式
	 */
	public static String formatFileTimestamp(long dateTime) {
		Date time = new Date(dateTime);
		final String format = "yyyy-MM-dd-HH_mm_ss";
		return new SimpleDateFormat(format).format(time);
	}

	/**
	 * 获取国际上正确的显示格式 04月05日 HH:mm;
	 */
	public static String formatMonthDayChineseTime(long date) {
		Date time =new Date(date);
		formatter = new SimpleDateFormat("MM月dd日 HH:mm");
		return formatter.format(time);
	}
	
	/**
	 * 获取国际上正确的显示格式 04-05;
	 */
	public static String formatMonthDay(long date) {
		Date time =new Date(date);
		formatter = new SimpleDateFormat("MM-dd ");
		return formatter.format(time);
	}
	
	
	/**
	 * 格式化时间，
	 *  如果距现在不到2小时（即现在+2小时晚于上课时间），则返回：
     *      上课时间：HH:mm
     *  否则返回：
     *      MM-DD 星期 HH:mm
	 */
	public static String formatClassTime(long classTime) {
		Date nowPlusTwoHours = addHours(new Date(System.currentTimeMillis()),2);
		Date classTimeDate = new Date(classTime);
		int result = DateUtils.compareDateTime(nowPlusTwoHours, classTimeDate);
		// result > 0 only when now + 2h is strictly later than the class time. With now 14:00, a
		// class at 15:30 gives "上课时间：15:30". A class at exactly 16:00 compares equal and gets the
		// long form.
		if(result > 0) {//不到2小时（现在+2小时晚于上课时间）
			return "上课时间："+new SimpleDateFormat("HH:mm").format(classTimeDate);
		}else {//两个小时及以上
			return new SimpleDateFormat("MM-dd").format(classTimeDate)+" "+getChineseWeekday(classTimeDate)+" "
					+new SimpleDateFormat("HH:mm").format(classTimeDate);
		}
	}
	
	/**
	 * 当前时间和未来指定时间是否超过两小时
	 */
	public static boolean isBeyondTwoHours(long start, long end) {
		// Returns true when start is earlier than end + 2h. With end 10:00, a start of 11:59 gives
		// true and a start of 12:00 gives false.
		Date nowPlusTwoHours = addHours(new Date(end), 2);
		Date classTimeDate = new Date(start);
		int result = DateUtils.compareDateTime(nowPlusTwoHours, classTimeDate);
		return result > 0;
	}
	
	/**
	 * 当前时间和未来指定时间是否超过5分钟 true 超过 false 不超过
	 */
	public static boolean isBeyondFiveMinutes(long start, long end) {
		// Returns true when start is earlier than end + 5 minutes.
		Date nowPlusTwoHours = addMinutes(new Date(end), 5);
		Date classTimeDate = new Date(start);
		int result = DateUtils.compareDateTime(nowPlusTwoHours, classTimeDate);
		return result > 0;
	}
	
	/**
	 * 当前时间和未来指定时间是否超过15分钟
	 */
	public static boolean isBeyondFifteenMinutes(long start, long end) {
		// Returns true when start is earlier than end + 15 minutes.
		Date nowPlusTwoHours = addMinutes(new Date(end), 15);
		Date classTimeDate = new Date(start);
		int result = DateUtils.compareDateTime(nowPlusTwoHours, classTimeDate);
		return result > 0;
	}
	/**
	 * 格式化时间为 "MM-dd HH:mm" 格式
	 */
	public static String formatMonthDayTimeFormatted(long time) {
		Date date = new Date(time);
		formatter = new SimpleDateFormat("MM-dd HH:mm");
		return formatter.format(date);
	}
	
	/**
	 * format time String for display to front.
	 */
	public static String formatHourMinute(long time) {
		Date date =new Date(time);
		formatter = new SimpleDateFormat("HH:mm");
		return formatter.format(date);
	}
	


    /**
     * Add year to the input date
     *
     * @param date
     *            date to be manipulated
     * @param y
     *            year count to be added
     * @return new Date object with newly added "y" years
     */
    public static Date addYears(Date date, int y) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, y);
        return cal.getTime();
    }

    /**
     * Add days to the input date
     *
     * @param date
     *            date to be manipulated
     * @param n
     *            day count to be added
     * @return new Date object with newly added "n" day
     */
    public static Date addDays(Date date, int n) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, n);
        return cal.getTime();
    }

    /**
     * The week here runs Monday to Sunday. DAY_OF_WEEK is 1 for Sunday, so Sunday steps back 6
     * days and any other day steps by 2 - d1. For example, Wednesday (4) moves -2 to Monday.
     */
    public static boolean isInSameWeek(Date date, long compareTime) {
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	int d1 = cal.get(Calendar.DAY_OF_WEEK);// 当前日期是周几
    	if (d1 == 1) {//如果是周日
    		cal.add(Calendar.DAY_OF_WEEK, -6);
		}else {
			cal.add(Calendar.DAY_OF_WEEK, 2-d1);// 获取当前日期所在周的第一天 周一
		}
    	// Both bounds go through makeDateTime, so seconds and milliseconds are zero. The window is
    	// Monday 00:01 to Sunday 23:59.
    	Date weekStart = makeDateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE), 0, 1);
    	cal.add(Calendar.DAY_OF_WEEK, 6);// 获取当前日期所在周的最后一天 周日
    	Date weekSunday = makeDateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DATE), 23, 59);
    	Date compareDate = new Date(compareTime);
    	int isAfter = compareDateTime(weekSunday, compareDate);
    	int isBefore = compareDateTime(weekStart, compareDate);
    	// compareDate must not be after the Sunday bound and must not be before the Monday bound.
    	// Both ends are inclusive.
    	return isAfter >= 0 && isBefore <= 0;
	}
    
    /**
     * Add hour to the input date
     *
     * @param date
     *            date to be manipulated
     * @param h
     *            hour count to be added
     * @return new Date object with newly added "h" hours
     */
    public static Date addHours(Date date, int h) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, h);
        return cal.getTime();
    }

    /**
     * Add minutes to the input date
     *
     * @param date
     *            date to be manipulated
     * @param m
     *            minute count to be added
     * @return new Date object with newly added "m" minutes
     */
    public static Date addMinutes(Date date, int m) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, m);
        return cal.getTime();
    }
    
    /**
     * 比较两个时间，只比较小时和分钟
     */
    public static int compareHourMinute(Date start, Date end) {
        // A null argument counts as now. Only the hour of day and the minute are compared. The
        // date and seconds are ignored. Returns 1, 0 or -1.
        if (start == null) {
            start = new Date();
        }
        if (end == null) {
            end = new Date();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        
        int startHour = cal.get(Calendar.HOUR_OF_DAY);
        int startMin = cal.get(Calendar.MINUTE);
        
        cal.setTime(end);
        int endHour = cal.get(Calendar.HOUR_OF_DAY);
        int endMin = cal.get(Calendar.MINUTE);
        
        if(startHour > endHour){
            return 1;
        }else if(startHour == endHour){
            if(startMin <= endMin){
                return startMin == endMin ? 0 : -1 ;
            }else{
                return 1;
            }
        }
        return -1;
    }
    
    /**
     * 比较两个时间大小
     * @return 1 original后
     * */
    public static int compareDateTime(Date original, Date comparing) {
		// A null argument counts as now. Returns 1 if original is later, -1 if it is earlier, and
		// 0 if the two are equal to the millisecond.
		if (original == null) {
			original = new Date();
		}
		if (comparing == null) {
			comparing = new Date();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
		long diff;
		try {
			if (original.getTime() > comparing.getTime())
				return 1;// 原时间晚

			diff = original.getTime() - comparing.getTime();
			if (diff < 0)
				return -1;
			return 0;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return 0;
	}
    
    /**
     * Retrieve the corresponding string of today
     *
     * @return string of today with format(yyyy-MM-dd HH:mm:ss.SSS)
     */
    public static String today() {
        return DateUtils.formatWithMillis(new Date());
    }

    public static String nowMonthDayTime() {
		return DateUtils.formatDateOnly(new Date());
	}
    
    /**
     * Retrieve end of today
     *
     * @return Date object with end of today
     */
    public static Date endOfToday() {
        return endOfDay(new Date());
    }
    
    /**
     * Retrieve the beginng of today
     *
     * @return Date object with the beginning of today
     */
    public static Date startOfToday() {
        return startOfDay(new Date());
    }
    
    /**
     * Format the date with format yyyy-MM-dd HH:mm:ss.SSS
     *
     * @return string of date
     */
    public static String formatWithMillis(Date date) {
        return format(date, "yyyy-MM-dd HH:mm:ss.SSS");
    }
    /**
     * Format the date with given format
     */
    public static String format(Date date, String format) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
    /**
     * Format the date with format yyyy-MM-dd
     * HH:mm:ss.SSS
     *
     * @return string of date
     */
    public static String formatMillisLineBreak(Date date) {
    	return format(date, "yyyy-MM-dd\nHH:mm:ss.SSS");
    }


    /**
     * Format the date with format yyyy.MM.dd\nHH:mm:ss.SSS
     *
     * @return string of date
     */
    public static String formatDotLineBreak(Date date) {
        return format(date, "yyyy.MM.dd\nHH:mm:ss.SSS");
    }
    
    /**
     * Format the hour,minute and second with format HH:mm:ss
     *
     * @return string of date with the format HH:mm:ss
     */
    public static String formatTimeSeconds(Date date) {
		return format(date, "HH:mm:ss");
	}
    
    /**
     * Format the hour,minute with format HH:mm
     *
     * @return string of date with the format HH:mm
     */
    public static String formatHourMinuteDate(Date date) {
		return format(date, "HH:mm");
	}
    
    /**
     * Format the date with format MM月dd日
     *
     * @return string of date with format MM月dd日
     */
    public static String formatMonthDayChinese(Date date) {
    	return format(date, "MM月dd日");
    }
    /**
     * Format the date with format yyyy年MM月dd日
     */
    public static String formatYearMonthDayChinese(Date date) {
        return format(date, "yyyy年MM月dd日");
    }
    /**
     * Format the date with format yyyy-MM-dd
     *
     * @return string of date with the format yyyy-MM-dd
     */
    public static String formatDateOnly(Date date) {
		return format(date, "yyyy-MM-dd");
	}

    /**
     * Format the date with format yyyy年MM月dd日
     *
     * @return string of date with the format yyyy年MM月dd日
     */
    public static String formatChineseDate(Date date) {
        return format(date, "yyyy年MM月dd日");
    }

    /**
     * Format the date with format MM-dd
     *
     * @return string of date with format
     */
    public static String formatMonthDayDate(Date date) {
		return format(date, "MM-dd");
	}

    /**
     * Format date with format MM月dd日
     *
     * @return string of date with format MM月dd日
     */
    public static String formatMonthDayChineseDate(Date date) {
        return format(date, "MM月dd日");
    }
    /**
     * Format date with format yyyy/MM/dd
     *
     * @return string of date with format yyyy/MM/dd
     */
    public static String formatSlashDate(Date date) {
    	return format(date, "yyyy/MM/dd");
    }

    /**
     * Format date with format yyyy-MM-dd HH:mm
     *
     * @return string of date with format yyyy-MM-dd HH:mm
     */
    public static String formatDateMinute(Date date) {
    	return format(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * Format the date with format MM月dd日 HH:mm
     *
     * @return string of date with format MM月dd日 HH:mm
     */
    public static String formatMonthDayTimeChinese(Date date) {
    	return format(date, "MM月dd日 HH:mm");
    }
    
    
    public static String formatDateTimeMinute(Date date){
    	return format(date,"yyyy-MM-dd HH:mm");
    }
    /**
     * Format the weekDay word to Chinese word
     *
     * @return Chinese word of given weekday
     */
    public static String toChineseWeekdayNumber(String weekday) {
        if ("monday".equalsIgnoreCase(weekday))
            return "一";
        if ("tuesday".equalsIgnoreCase(weekday))
            return "二";
        if ("wednesday".equalsIgnoreCase(weekday))
            return "三";
        if ("thursday".equalsIgnoreCase(weekday))
            return "四";
        if ("friday".equalsIgnoreCase(weekday))
            return "五";
        if ("saturday".equalsIgnoreCase(weekday))
            return "六";
        if ("sunday".equalsIgnoreCase(weekday))
            return "日";

        return null;
    }

    /**
     * Make new Date with given parameters
     * Note:the month begin with 1 rather than 0
     *
     * @return new Date with given parameters
     */
    public static Date makeDate(int year, int month, int date) {
        return makeDateTime(year, month, date, 0, 0);
    }

    /**
     * Make new Date with given parameters
     * Note:the month begin with 1 rather than 0
     *
     * @return new Date with given parameters
     */
    public static Date makeDateTime(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        return makeDateTimeFull(year, month, dayOfMonth, hourOfDay, minute, 0);
    }

    /**
     * Make new Date with given parameters
     * Note:the month begin with 1 rather than 0
     *
     * @return new Date with given parameters
     */
    public static Date makeDateTimeFull(int year,
                                        int month,
                                        int dayOfMonth,
                                        int hourOfDay,
                                        int minute,
                                        int second) {
        Calendar calendar = Calendar.getInstance();
        // The month argument is 1-based, while Calendar is 0-based. The calendar is lenient, so
        // fields out of range roll over: month 13 becomes January of the next year.
        calendar.set(year, month - 1, dayOfMonth, hourOfDay, minute, second);
        // set() leaves milliseconds alone, so without this line the milliseconds of the current
        // instant would stay in the result.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Find the last day of the month before the given month
     * Note:the month begin with 1 rather than 0
     *
     * @return the last day of the previous month
     */
    public static Date monthEndDate(int year, int month, int day) {
        return previousMonthEnd(year, month, day);
    }


    /**
     * Find the last day of the month before the given month
     * Note:the month begin with 1 rather than 0
     *
     * @return the last day of the previous month
     */
    public static Date previousMonthEnd(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        // Day 0 of a month resolves, on a lenient calendar, to the last day of the previous month.
        // For example, (2024, 3, 15) gives 2024-02-29. The time of day is kept from now.
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        return calendar.getTime();
    }
    
    /**
     * Get the day of week
     * Note:the 1st day of the week begin with 1 rather than 0 which means Sunday
     *
     * @return the integer represent the day of week
     */
    public static int dayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * Find the end of the given date
     *
     * @return Date object of date with the time "23:59:59.999"
     */
    public static Date endOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

    /**
     * Get days of given month
     * Note:the month begin with 0 (January)
     *
     * @return days of the given month
     */
    public static int getDaysInMonth(int year, int month) {
        // Unlike makeDate, month here is 0-based, so February is 1. An index outside 0-11 throws
        // ArrayIndexOutOfBoundsException.
        if (month == 1 && isLeapYear(year))
            return 29;

        return DAYS_IN_MONTH[month];
    }

    /**
     * Find the day after the given date
     *
     * @return the given date plus one day
     */
    public static Date nextDay(Date date) {
        return addDays(date, 1);
    }

    /**
     * Find the beginng of the given date
     *
     * @return the Date object with time HH:mm:ss of 00:00:00(e.g. 2014-11-02 00:00:00)
     */
    public static Date startOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Format the hour,minute and second
     *
     * @return string of date with format HH:mm:ss
     */
    public static String formatClockTime(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(date);
    }
    
    /**
     * Format the hour,minute
     *
     * @return string of date with the format HH:mm
     */
    public static String formatHourMinute(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(date);
    }
    /**
     * Check whether the given year is a leap year
     *
     * @return true if the year is a leap year
     */
    public static boolean isLeapYear(int year) {
        GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
        return gc.isLeapYear(year);
    }


    /**
     * Parse String to date according to the given format yyyy-MM-dd
     *
     * @return Date object of "yyyy-MM-dd" format, return null if encounter ParseException during the parse.
     */
    public static Date parseDate(String date) {
        return parseDateWithPattern(date, "yyyy-MM-dd");
    }

    /**
     * Parse String to date according to the given format
     *
     * @return Date object of "pattern" format, return null if encounter ParseException during the parse.
     */
    public static Date parseDateWithPattern(String date, String pattern) {
        // Null or empty text returns null without parsing, and a parse failure also returns null.
        // parse(String) may stop before the end of the text, so "2016-11-15 10:00" still parses
        // with "yyyy-MM-dd".
        if (date == null || "".equals(date))
            return null;

        Date result;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            result = sdf.parse(date);
        } catch (ParseException e) {
            result = null;
        }
        return result;
    }
    /**
     * Parse String to date according to the given format yyyy-MM-dd HH:mm:ss
     *
     * @return Date object of "yyyy-MM-dd HH:mm:ss" format, return null if encounter ParseException during the parse.
     */
    public static Date parseDateTime(String date) {
        return parseDateWithPattern(date, "yyyy-MM-dd HH:mm:ss");
    }
    /**
     * Parse String to date according to the given format yyyy-MM-dd HH:mm
     *
     * @return Date object of "yyyy-MM-dd HH:mm" format, return null if encounter ParseException during the parse.
     */
    public static Date parseDateMinute(String date) {
        return parseDateWithPattern(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * Get the week of year
     *
     * @return week of year
     */
    public static int getWeekOfYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.WEEK_OF_YEAR);
    }
    
    /**
     * Get the date of the given weekday in last week
     * @param week(1-7) Sunday-Saturday
     */
    public static Date getDateOfLastWeek(int week) {
        // 1-7 match the Calendar constants SUNDAY through SATURDAY.
        if (week > 7 || week < 1) {
            throw new IllegalArgumentException("参数必须是1-7之间的数字");
        }
        return shiftWeekday(week, -7);
    }

    /**
     * Get the date of the given weekday in this week
     * @param week [1-7]
     */
    public static Date getDateOfThisWeek(int week) {
        if (week > 7 || week < 1) {
            throw new IllegalArgumentException("参数必须是1-7之间的数字");
        }
        return shiftWeekday(week, 0);
    }

    /**
     * Get the date of given weekday next week from now(so can't be today)
     * @param week 1-7 (Sunday - Saturday)
     */
    public static Date getDateOfNextWeek(int week) {
        if (week > 7 || week < 1) {
            throw new IllegalArgumentException("参数必须是1-7之间的数字");
        }
        return shiftWeekday(week, 7);
    }
    
    private static Date shiftWeekday(int week, int shift) {
    	Calendar c = Calendar.getInstance(); 
    	// The weekday is set inside the current week, and which week that is depends on the
    	// default locale's first day of the week. The result is moved by shift days and then set
    	// to midnight.
    	c.set(Calendar.DAY_OF_WEEK, week);
    	// Adding past the end of a month rolls into the next month because the calendar is
    	// lenient.
    	c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + shift);
    	c.set(Calendar.HOUR_OF_DAY, 0);
    	c.set(Calendar.MINUTE, 0);
    	c.set(Calendar.SECOND, 0);
    	c.set(Calendar.MILLISECOND, 0);
    	
    	return c.getTime();
    }
    
    /**
     * Get the chinese weekday given date
     */
    public static String getChineseWeekday(Date date){
    	String weekDays[] = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};  

        Calendar cal = Calendar.getInstance();  
        cal.setTime(date);  

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives the index into
        // weekDays.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;  //指示一个星期中的某天。  

        if (w < 0)  
            w = 0;  
        
        return weekDays[w];
    }
    
    @SuppressLint("SimpleDateFormat")
	public static String formatRelativeTime(long timestamp) {
    	
		Date currentTime = new Date();
		long timeDiff = currentTime.getTime() - timestamp;
		// Integer division truncates. A gap of a full day or more gives "N天前", 13 to 23 whole
		// hours give "N小时前", and anything shorter, including future timestamps, gives the HH:mm of
		// the timestamp. For example, 12h59m shows the time.
		long days = timeDiff / (1000 * 60 * 60 * 24);
		long hours = (timeDiff / (1000 * 60 * 60));
		if (days > 0) {
			return days + "天前";
		}
		if (hours > 12) {
			return hours + "小时前";
		}
		return new SimpleDateFormat("HH:mm").format(timestamp);
	}
    
    public static String formatDuration(long duration) {
    	// For example, 90061000 ms gives "1天1时1分1秒". The day length of 86400000 still fits in an
    	// int.
    	long days = duration / (1000 * 60 * 60 * 24);
		long hours = (duration / (1000 * 60 * 60)) % 24;
		long minutes = (duration / (1000 * 60)) % 60;
		long seconds = (duration / 1000) % 60;
		return days + "天"  + hours + "时" + minutes + "分" + seconds + "秒";
    }
    
    public static int currentYear() {
    	return Calendar.getInstance().get(Calendar.YEAR);
    }
    
    public static int currentMonth() {
    	return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
    
    public static int currentDay() {
    	return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * 获取日期的“日”，比如2016-11-15获取的是 15
     */
    public static String getDayPart(Date date) {
    	// Characters from index 8 of "yyyy-MM-dd" give the two-digit day, e.g. "05".
    	return formatDateOnly(date).substring(8);
    }
    
    public static String currentDateCompact() {
    	// Parts are not zero-padded, so 2016-11-5 gives "2016115".
    	return "" + currentYear() + currentMonth() + currentDay();
    }
    
    /**
     * 根据时间动态显示分割线上面的时间; 
     */
	public static String formatSmartDisplay(Date date) {
		StringBuilder builder = new StringBuilder();
		Date currentTime = new Date();
		Calendar userCalendar = Calendar.getInstance();
		userCalendar.setTime(date);
		int previous = userCalendar.get(Calendar.DAY_OF_YEAR);
		int previousYear = userCalendar.get(Calendar.YEAR);
		userCalendar.setTime(currentTime);
		int current = userCalendar.get(Calendar.DAY_OF_YEAR);
		// Day-of-year numbers are subtracted within the same year. Across years, only the day
		// right before today counts as yesterday.
		int dayDifference = current - previous;
		if (userCalendar.get(Calendar.YEAR) != previousYear) {
			userCalendar.add(Calendar.DATE, -1);
			dayDifference = (userCalendar.get(Calendar.YEAR) == previousYear
					&& userCalendar.get(Calendar.DAY_OF_YEAR) == previous) ? 1 : -1;
		}
		
		if (dayDifference == 0) {//今天内
			builder.append(formatHourMinute(date));
		}else if (dayDifference == 1) {//昨天
			// Yesterday's form is "昨天" followed by three spaces and then HH:mm, e.g. "昨天   16:22".
			builder.append("昨天   ");
			builder.append(formatHourMinute(date));
		}else if (date.getYear() == currentTime.getYear()) {//是"今天"和"昨天"以外的,而且在今年的
			builder.append(formatMonthDayTimeChinese(date));
		}else {//今年以外的
			builder.append(formatDateMinute(date));
		}
		return builder.toString();
	}
	
	
	public static String getYearString(Date date) {
		// Fixed positions in "yyyy-MM-dd": "2016-11-15" gives "2016", "11" and "15".
		return formatDateOnly(date).substring(0, 4);
	}
	
	public static String getMonthString(Date date) {
		return formatDateOnly(date).substring(5, 7);
	}
	
	public static String getDayText(Date date) {
		return formatDateOnly(date).substring(8, 10);
	}
	
	public static Long toMillis(Date date) {
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar =Calendar.getInstance();
		calendar.setTime(date);
		return calendar.getTimeInMillis();
	}
	
	public static String formatDotDate(Date date) {
		return format(date, "yyyy.MM.dd");
	}
	public static String formatElapsedSinceNow(Long targetStartDateTime){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1=new Date(targetStartDateTime);
		Date date2=new Date(System.currentTimeMillis());//当前系统时间
		long diff = date2.getTime()-date1.getTime();
		long days = diff / (1000 * 60 * 60 * 24);
		// Hours and minutes are what remains after whole days, and days are never shown. For
		// example, 1h05m elapsed gives "1小时5分钟", and under an hour gives only the minutes.
		long hours = (diff/(1000*60*60)-days*24);
		long minutes = (diff/(1000*60)-days*24*60-hours*60);
		long second = diff/1000;
		if(hours==0){
			return (minutes+"分钟");
		}else{
			return (hours+"小时"+minutes+"分钟");
		}
	}
	
	public static String formatTimeUntil(Long targetStartDateTime){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1=new Date(targetStartDateTime);
		Date date2=new Date(System.currentTimeMillis());//当前系统时间
		// diff runs from now to the target, so a target in the past gives negative parts.
		long diff = date1.getTime()-date2.getTime();
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = (diff/(1000*60*60)-days*24);
		long minutes = (diff/(1000*60)-days*24*60-hours*60);
		long second = diff/1000;
		if(hours==0){
			return (minutes+"分钟");
		}else{
			return (hours+"小时"+minutes+"分钟");
		}
	}
	
	/**
	 * 当前时间和未来指定时间是否超过十二小时
	 */
	public static boolean isWithinTwelveHours(long end) {
		// Returns true when end is at least 12 hours after now.
		Date nowPlusTwelveHours = addHours(new Date(System.currentTimeMillis()), 12);
		Date classTimeDate = new Date(end);
		int result = DateUtils.compareDateTime(nowPlusTwelveHours, classTimeDate);
		return result <= 0;
	}
	
	/**
	 * 当前时间是否未超过指定时间之后30天
	 */
	public static boolean isWithinThirtyDays(long end) {
		// Returns true while now is not later than end + 30 days.
		Date nowPlusThirtyDays = addDays(new Date(end), 30);
		Date now = new Date(System.currentTimeMillis());
		int result = DateUtils.compareDateTime(now, nowPlusThirtyDays);
		return result <= 0;
	}
	
	public static boolean isSameYear(long dateTimeA, long dateTimeB) {
		Date dateA = new Date(dateTimeA);
		Date dateB = new Date(dateTimeB);
		// getYear is offset from 1900, but equal years still compare equal.
		return dateA.getYear() == dateB.getYear();
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isSameDayOfLong(long dateTimeA, long dateTimeB) {
		Date dateA = new Date(dateTimeA);
		Date dateB = new Date(dateTimeB);
		// Year, month and day of month are compared in the default time zone.
		return (dateA.getYear() == dateB.getYear() && dateA.getMonth() == dateB.getMonth() && dateA.getDate() == dateB.getDate());
	}
	
	public static String formatHomeworkCommitTime(long start, long end) {
		return formatTimeRange(ResourceUtil.getString(R.string.kk_my_homework_commit_time),start,end);
	}

	/**
	 * The template takes two %s: the full start and a shortened end. A same-day end shows only
	 * HH:mm, a same-year end shows MM-dd HH:mm, and any other end shows the full form. For
	 * example, 2016-11-15 09:00 to 11:00 fills in "2016-11-15 09:00" and "11:00".
	 */
	public static String formatTimeRange(String template, long start, long end) {
		String startText = DateUtils.formatDateTime(start);
		String endText;
		if(DateUtils.isSameYear(start, end)) {
			if (DateUtils.isSameDayOfLong(start, end)) {
				endText = DateUtils.formatHourMinute(end);
			}else {
				endText = DateUtils.formatMonthDayTimeDash(end);
			}
		}else {
			endText = DateUtils.formatDateTime(end);
		}
		return String.format(template,startText,endText);
	}


}
