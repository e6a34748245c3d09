/* Stand-in for material-calendarview's OnDateChangedListener (absent from the served 1.4.x). */
package com.prolificinteractive.materialcalendarview;

public interface OnDateChangedListener {
    void onDateChanged(MaterialCalendarView widget, CalendarDay date);
}
