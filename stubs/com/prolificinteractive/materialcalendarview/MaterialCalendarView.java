/*
 * Stand-in for material-calendarview's MaterialCalendarView: the served 1.4.x lacks
 * OnDateChangedListener and setMinimumDate/setMaximumDate and needs the old support library. A
 * FrameLayout around the platform CalendarView; a picked day reaches the listener.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Date;

public class MaterialCalendarView extends FrameLayout {
    private final CalendarView calendar;
    private OnDateChangedListener listener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = new CalendarView(context);
        addView(calendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        calendar.setOnDateChangeListener((v, y, m, d) -> {
            if (listener != null) listener.onDateChanged(this, new CalendarDay(y, m, d));
        });
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    public void setSelectedDate(Date date) {
        calendar.setDate(date.getTime(), false, true);
    }

    /**
     * This stub always gives a day, the calendar's current date when none was picked or set;
     * MaterialCalendarView gives null when no day is selected.
     */
    public CalendarDay getSelectedDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(calendar.getDate());
        return new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    public void setMinimumDate(Date date) {
        calendar.setMinDate(date.getTime());
    }

    public void setMaximumDate(Date date) {
        calendar.setMaxDate(date.getTime());
    }
}
