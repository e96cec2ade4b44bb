/*
 * A weekly interval in minutes counted from Sunday 00:00, with on as its start and off as its end;
 * toString renders a minute count as a weekday plus HH:mm.
 */
package com.obreria.receiver.tools;

public class DutyTime {
    public static final int HOUR = 60;
    public static final int DAY = HOUR * 24;
    public static final int WEEK = DAY * 7;

    public int on = 0;
    public int off= 0;


    @Override
    public String toString() {
        return toString(on) + " - " + toString(off);
    }

    public static String toString(int min) {
        String[] DayOfWeek = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        // min must be below WEEK, or the index runs past SAT; for example, 1530 gives 1530 / 1440
        // = 1 (MON), and the remainder 90 gives 01:30.
        int week = min / DutyTime.DAY;
        int dayMinute = min % DutyTime.DAY;
        return String.format("%s %02d:%02d", DayOfWeek[week], dayMinute / 60, dayMinute % 60);
    }
}
