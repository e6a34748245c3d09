/* Stand-in for material-calendarview's CalendarDay (served 1.4.x can't serve the app's calls). Month is 0-based. */
package com.prolificinteractive.materialcalendarview;

public final class CalendarDay {
    private final int year, month, day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
