/*
 * Converts between CalendarDate and java.util.Calendar and builds the day lists the views draw
 * from. It always clears the Calendar first, so only the date fields count. Every step returns new
 * CalendarDate objects and leaves its input unchanged.
 */
package com.bratera.widget.calenderview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date arithmetic of the calendar views. Months are 1 to 12, weeks start on Sunday.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // E.g. 2024, 2 gives 29, and 2023, 2 gives 28.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static CalendarDate today() {
        return toDate(Calendar.getInstance());
    }

    static CalendarDate toDate(Calendar calendar) {
        CalendarDate date = new CalendarDate();
        date.setYear(calendar.get(Calendar.YEAR));
        date.setMonth(calendar.get(Calendar.MONTH) + 1);
        date.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    static Calendar toCalendar(CalendarDate date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
        return calendar;
    }

    /** The date moved by a number of days. */
    static CalendarDate addDays(CalendarDate date, int days) {
        Calendar calendar = toCalendar(date);
        // Calendar rolls over month and year ends, e.g. 31 December plus 1 is 1 January of the
        // next year.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return toDate(calendar);
    }

    /** The same day in the month moved by months, clamped to the new month's length. */
    static CalendarDate addMonths(CalendarDate date, int months) {
        Calendar calendar = toCalendar(date);
        // Worked case: 31 January 2023 plus 1 month goes to 1 February, then the day becomes
        // min(31, 28) = 28 February.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, months);
        CalendarDate moved = toDate(calendar);
        moved.setDay(Math.min(date.getDay(), getMonthDays(moved.getYear(), moved.getMonth())));
        return moved;
    }

    /** The seven days, Sunday first, of the week holding the date. */
    static List<CalendarDate> weekDays(CalendarDate date) {
        // DAY_OF_WEEK counts Sunday as 1, so the offset is the number of days since Sunday, e.g. a
        // Wednesday gives 3 and its week starts three days earlier.
        int offset = toCalendar(date).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        return days(addDays(date, -offset), 7);
    }

    /** Six weeks, Sunday first, starting with the week of the month's first day. */
    static List<CalendarDate> monthDays(int year, int month) {
        CalendarDate first = new CalendarDate();
        first.setYear(year);
        first.setMonth(month);
        first.setDay(1);
        // 42 days cover any month, starting from the Sunday on or before the 1st; days of the next
        // month fill the remaining cells.
        return days(weekDays(first).get(0), 42);
    }

    private static List<CalendarDate> days(CalendarDate start, int count) {
        List<CalendarDate> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            days.add(addDays(start, i));
        }
        return days;
    }
}
