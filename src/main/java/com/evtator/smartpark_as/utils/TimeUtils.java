package com.evtator.smartpark_as.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {
    /** the time parsed with the pattern; null when it does not parse */
    public static Calendar getFormatCalendar(String time, String pattern) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(time));
            return calendar;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static boolean isDateBeforeOrEqual(Calendar first, Calendar second) {
        return first != null && second != null && first.compareTo(second) <= 0;
    }
}
