/*
 * After inflation, it searches its children depth-first for the first CalendarView and keeps it.
 * shrink and expand only switch that view between week and month; the view's new measured height
 * lets this LinearLayout move the views below. With no CalendarView inside, both calls do nothing.
 */
package com.bratera.widget.calenderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout holding a CalendarView above the content: shrink shows the calendar as one
 * week, expand as the whole month, and the content below moves with it.
 */
public class CalendarLayout extends LinearLayout {

    private CalendarView calendarView;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs once the XML children exist, so the search has to wait until here.
        calendarView = findCalendar(this);
    }

    /** To the week view; the switch is immediate, the duration (ms) is the caller's hint. */
    public void shrink(int duration) {
        if (calendarView != null) {
            calendarView.setMonthView(false);
        }
    }

    /** To the month view. */
    public void expand(int duration) {
        if (calendarView != null) {
            calendarView.setMonthView(true);
        }
    }

    private static CalendarView findCalendar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
            if (child instanceof ViewGroup) {
                CalendarView found = findCalendar((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
