/*
 * Formats a message timestamp for the chat: the time alone for today, or month, day and time for
 * any other day.
 */
package com.kk.ronglib.rongyun;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time line over chat messages: "HH:mm" today, "MM-dd HH:mm" on other days.
 */
public class TimeFormatter {

    public static String formatChatTime(long time, Context context) {
        // A time from today shows as "14:05", and one from another day as "03-21 14:05". Years are
        // never shown.
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
