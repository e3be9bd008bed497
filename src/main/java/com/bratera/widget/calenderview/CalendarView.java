/*
 * Keeps two dates, today and the selected day, and derives everything from the selected one: the
 * six-week grid or single week shown, the cell a tap hits and the date a fling moves to. Every
 * change of selection goes through select, which redraws, tells the month listener when the year
 * or month changed, then tells the select listener. The layout height depends only on the mode, so
 * switching mode requests a layout as well as a redraw.
 */
package com.bratera.widget.calenderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bratera.eiduo.dfkt.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A calendar of one month (six weeks) or, once its CalendarLayout shrinks it, of one week. A tap
 * selects a day; a horizontal swipe moves to the next or previous month or week, keeping the day.
 * Days in the scheme map get a dot below their number.
 */
public class CalendarView extends View {

    public interface OnCalendarSelectListener {
        void onCalendarSelect(CalendarDate calendar, boolean isClick);

        void onCalendarOutOfRange(CalendarDate calendar);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    /**
     * Seven header labels, Sunday first, matching CalendarUtils' Sunday-first weeks.
     */
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private CalendarDate current = CalendarUtils.today();
    /**
     * Starts as today, as the same object as current, until the first select.
     */
    private CalendarDate selected = current;
    private boolean monthView = true;
    /**
     * Keyed by CalendarDate.toString(); a day is marked when its key is present, whatever the
     * value.
     */
    private Map<String, CalendarDate> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthChangeListener;
    private OnViewChangeListener viewChangeListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final GestureDetector gestures;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector report the tap or fling that follows.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                CalendarDate day = dayAt(e.getX(), e.getY());
                if (day != null) {
                    select(day, true);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A leftward fling (negative x velocity) goes forward, e.g. from 31 March in
                    // month view to 30 April through addMonths, or in week view to the same
                    // weekday next week.
                    int step = velocityX < 0 ? 1 : -1;
                    select(monthView ? CalendarUtils.addMonths(selected, step) : CalendarUtils.addDays(selected, 7 * step), false);
                }
                return true;
            }
        });
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    public int getCurYear() {
        return current.getYear();
    }

    public int getCurMonth() {
        return current.getMonth();
    }

    public int getCurDay() {
        return current.getDay();
    }

    public CalendarDate getSelectedCalendar() {
        return selected;
    }

    public boolean isMonthView() {
        return monthView;
    }

    /** Re-reads today, e.g. after midnight passed while the app was open. */
    public void updateCurrentDate() {
        current = CalendarUtils.today();
        invalidate();
    }

    public void scrollToCurrent() {
        // Reported as a non-click selection of today.
        select(current, false);
    }

    public void scrollToCalendar(int year, int month, int day) {
        CalendarDate date = new CalendarDate();
        date.setYear(year);
        date.setMonth(month);
        date.setDay(day);
        select(date, false);
    }

    public void setSchemeDate(Map<String, CalendarDate> schemeDates) {
        // The given map is kept as is, not copied, and null becomes an empty map.
        schemes = schemeDates == null ? new HashMap<>() : schemeDates;
        invalidate();
    }

    /** Month or week view; CalendarLayout switches it on expand and shrink. */
    void setMonthView(boolean isMonthView) {
        if (monthView != isMonthView) {
            monthView = isMonthView;
            requestLayout();
            invalidate();
        }
        // The listener hears the requested mode even when it was already set.
        if (viewChangeListener != null) {
            viewChangeListener.onViewChange(isMonthView);
        }
    }

    private void select(CalendarDate date, boolean isClick) {
        // Compared with the previous selection, so a move within the same month never calls
        // onMonthChange.
        boolean monthChanged = date.getYear() != selected.getYear() || date.getMonth() != selected.getMonth();
        selected = date;
        invalidate();
        if (monthChanged && monthChangeListener != null) {
            monthChangeListener.onMonthChange(date.getYear(), date.getMonth());
        }
        if (selectListener != null) {
            selectListener.onCalendarSelect(date, isClick);
        }
    }

    private List<CalendarDate> shownDays() {
        return monthView ? CalendarUtils.monthDays(selected.getYear(), selected.getMonth()) : CalendarUtils.weekDays(selected);
    }

    private float headerHeight() {
        return 28 * density;
    }

    private float rowHeight() {
        return 44 * density;
    }

    private CalendarDate dayAt(float x, float y) {
        float cellWidth = getWidth() / 7f;
        // Rows are 44dp tall below a 28dp header, e.g. at density 2 a y of 150 falls in row (150 -
        // 56) / 88 = 1.
        int row = (int) ((y - headerHeight()) / rowHeight());
        int column = (int) (x / cellWidth);
        List<CalendarDate> days = shownDays();
        int index = row * 7 + column;
        // No day is returned above the header, right of the seventh column, or past the shown
        // days, such as any row below the first in week view.
        if (y < headerHeight() || column > 6 || index >= days.size()) {
            return null;
        }
        return days.get(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores the height spec: 28 + 6 * 44 = 292dp in month view, 72dp for a week.
        int rows = monthView ? 6 : 1;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (headerHeight() + rows * rowHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        int text = getResources().getColor(R.color.kk_333333);
        int grey = getResources().getColor(R.color.kk_96A3B6);
        int accent = getResources().getColor(R.color.kk_2FABFF);
        textPaint.setColor(grey);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cellWidth * (i + 0.5f), headerHeight() * 0.7f, textPaint);
        }
        List<CalendarDate> days = shownDays();
        for (int i = 0; i < days.size(); i++) {
            CalendarDate day = days.get(i);
            // Index i sits in column i % 7 and row i / 7, the layout that dayAt inverts.
            float cx = cellWidth * (i % 7 + 0.5f);
            float top = headerHeight() + rowHeight() * (i / 7);
            float cy = top + rowHeight() * 0.45f;
            if (day.equals(selected)) {
                markPaint.setColor(accent);
                canvas.drawCircle(cx, cy, 15 * density, markPaint);
                // For the selected day, white text on the accent circle takes precedence over the
                // today colour.
                textPaint.setColor(0xFFFFFFFF);
            } else if (day.equals(current)) {
                textPaint.setColor(accent);
            } else {
                // In month view, the leading and trailing days from other months are greyed.
                textPaint.setColor(monthView && day.getMonth() != selected.getMonth() ? grey : text);
            }
            canvas.drawText(String.valueOf(day.getDay()), cx, cy + 5 * density, textPaint);
            if (schemes.containsKey(day.toString())) {
                // The dot sits near the bottom of the row: in the text colour under the selected
                // day, and in the accent colour elsewhere.
                markPaint.setColor(day.equals(selected) ? text : accent);
                canvas.drawCircle(cx, top + rowHeight() * 0.88f, 2.5f * density, markPaint);
            }
        }
    }
}
