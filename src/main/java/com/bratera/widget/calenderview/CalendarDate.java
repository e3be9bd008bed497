/*
 * A plain value of year, month and day. Equality, hash and text all ignore the scheme, so a date
 * built from a tap matches the same date in the scheme map or from today().
 */
package com.bratera.widget.calenderview;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One day of the calendar: year, month (1 to 12) and day, plus the scheme text that marks a day
 * with lessons. toString() is the key of the scheme map, e.g. "20240305".
 */
public class CalendarDate implements Serializable {
    private int year;
    private int month;
    private int day;
    private String scheme;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public boolean isCurrentDay() {
        return equals(CalendarUtils.today());
    }

    /** Midnight at the start of this day, local time. */
    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the time fields that getInstance fills with the current moment; without
        // it, the result would carry the current time of day.
        calendar.clear();
        // Calendar months start at 0, hence month - 1.
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDate)) {
            return false;
        }
        CalendarDate other = (CalendarDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Packs the date as decimal digits, e.g. 1999, 12, 31 gives (199900 + 12) * 100 + 31 =
        // 19991231. Months and days below 10 still take two digits.
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return String.valueOf(hashCode());
    }
}
