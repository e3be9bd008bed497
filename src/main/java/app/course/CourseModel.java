/*
 * Fetches timetable data for a calendar screen: the days that have lessons around a given month,
 * and the lessons of a single day. loadSchemes asks the server for the range from the first day of
 * the previous month to the last second of the next month. It adds every returned day to the
 * shared schemes map. getLessons answers from an in-memory cache keyed by yyyy-MM-dd strings and
 * calls loadLessons on a miss or when reload is set. Results arrive through SchemesCallback and
 * LessonsCallback once a request completes.
 */
package app.course;

import android.support.annotation.NonNull;
import android.util.LruCache;

import com.bratera.widget.calenderview.CalendarDate;
import com.bratera.widget.calenderview.CalendarUtils;
import com.google.gson.JsonObject;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.bean.Lesson;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CourseModel {
    public static final String TAG = "MyCourseModel";
    public static final String DAY_FORMAT = "yyyy-MM-dd";
    public static final String MONTH_FORMAT = "yyyy-MM";
    /**
     * Keyed by CalendarDate.toString(). Entries are only ever added, so the map grows over calls,
     * and the same map instance reaches every SchemesCallback.
     */
    private Map<String, CalendarDate> schemes = new HashMap<>();
    /**
     * Holds at most 100 day entries, since LruCache counts each entry as 1 by default; putting a
     * new day past that drops the least recently used one.
     */
    private LruCache<String, List<Lesson>> lessonCache = new LruCache<>(100);

    interface SchemesCallback {
        void onSchemes(Map<String, CalendarDate> schemes);
    }

    interface LessonsCallback {
        void onError(String message);

        void onLessons(List<Lesson> lessons);
    }

    /**
     * 向后台请求上月至下月所有有课的日期
     */
    public void loadSchemes(long beginTime, final SchemesCallback callback) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(beginTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int preYear = year;
        int preMonth = month;
        int nextYear = year;
        int nextMonth = month;
        // Calendar months are 0-based, so the range wraps at both ends. For a January time (month
        // 0) it starts in December (11) of the previous year, and for a December time (11) it ends
        // in January (0) of the next year.
        if (month == 0) {
            preYear = preYear - 1;
            preMonth = 11;
        } else {
            preMonth = preMonth - 1;
        }
        if (month == 11) {
            nextYear = nextYear + 1;
            nextMonth = 0;
        } else {
            nextMonth = nextMonth + 1;
        }
        // clear() resets every field, including hours and milliseconds, so begin is exactly
        // midnight on day 1 of the previous month.
        calendar.clear();
        calendar.set(preYear, preMonth, 1);
        long begin = calendar.getTimeInMillis();
        calendar.clear();
        // The day is the length of the next month, looked up with the 1-based month number
        // nextMonth + 1, and 23:59:59 closes that month; milliseconds stay 0 after clear().
        calendar.set(nextYear, nextMonth, CalendarUtils.getMonthDays(nextYear, nextMonth + 1), 23, 59, 59);
        long end = calendar.getTimeInMillis();

        Logger.info(TAG, "requestSchemes:" + year + '-' + month + " , " + preYear + '-' + preMonth + " -> " + nextYear + '-' + nextMonth);

        CommonApi.initRetrofit().getTimetable(begin, end, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(@NonNull JsonObject received) {
                // Only the keys are read, each expected as yyyy-MM-dd; the values are ignored. A
                // key that does not parse is skipped after its stack trace prints.
                Set<String> set = received.keySet();
                for (String key : set) {
                    SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT);
                    try {
                        Date date = format.parse(key);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        CalendarDate calendarDate = toCalendarDay(calendar);
                        CourseModel.this.schemes.put(calendarDate.toString(), calendarDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                callback.onSchemes(CourseModel.this.schemes);
            }

            @Override
            public void onFailure(String code, String message) {
                // On failure only a toast shows; the callback is never called.
                AppUtils.showToast(message);
            }
        });
    }

    private CalendarDate toCalendarDay(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        CalendarDate calendarDate = new CalendarDate();
        calendarDate.setYear(year);
        // Calendar months are 0-based, so 1 is added before storing: month 0 becomes 1.
        calendarDate.setMonth(month + 1);
        calendarDate.setDay(day);
        return calendarDate;
    }

    private String formatDay(long time) {
        return format(time, DAY_FORMAT);
    }

    private String formatMonth(long time) {
        return format(time, MONTH_FORMAT);
    }

    private String format(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the long is
        // boxed and formatted in the default time zone.
        return format.format(time);
    }

    /**
     * When data is cached and reload is false, the callback runs at once with the cached list.
     * Otherwise it runs later from loadLessons, with either lessons or onError.
     */
    public void getLessons(long time, boolean reload, LessonsCallback callback) {
        String dateStr = formatDay(time);
        List<Lesson> data = lessonCache.get(dateStr);
        if (reload || data == null) {
            loadLessons(time, callback, true);
        } else {
            callback.onLessons(data);
        }
    }

    private void loadLessons(long time, final LessonsCallback callback, final boolean eventPost) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        calendar.clear();
        // clear() plus explicit zeros pins begin to local midnight with 0 ms; end adds 86,400,000
        // ms minus 1, which is 23:59:59.999 of the same day.
        calendar.set(year, month, day, 0, 0, 0);
        long begin = calendar.getTimeInMillis();
        long end = begin + 86400L * 1000 - 1;
        CommonApi.initRetrofit().getLessonList(begin, end, new ResponseCallback<ListBack<Lesson>>() {
            @Override
            public void onSuccess(@NonNull ListBack<Lesson> received) {
                Logger.debug(TAG, "清空旧数据");
                String dateStr = formatDay(time);
                // The requested day's list is emptied in place, not replaced. Lessons the server
                // no longer returns disappear, and any caller still holding that list sees it
                // change.
                List<Lesson> data = lessonCache.get(dateStr);
                if (data != null) {
                    data.clear();
                }
                List<Lesson> list = received.list;
                if (list != null) {
                    // Each lesson is filed under the day of its own start time, so one response
                    // can create or fill several day entries. contains relies on Lesson equality
                    // to skip duplicates.
                    for (Lesson bean : list) {
                        long lessonStartTime = bean.lessonStartTime;
                        String day = formatDay(lessonStartTime);
                        List<Lesson> dayList = lessonCache.get(day);
                        if (dayList == null) {
                            dayList = new ArrayList<>();
                            lessonCache.put(day, dayList);
                        }
                        if (!dayList.contains(bean)) {
                            dayList.add(bean);
                        }
                    }
                }
                if (callback != null) {
                    String day = formatDay(time);
                    // Read back after filing: this is an empty list if the day was cached before
                    // and got no lessons, or null if it was never cached and no lesson started on
                    // it.
                    List<Lesson> lessons = lessonCache.get(day);
                    callback.onLessons(lessons);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                AppUtils.showToast(message);
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }
}
