package util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bounds of today, yesterday, this week and last week (weeks start on Monday), in the
 * yyyyMMddHHmmss form the track query takes.
 */
public class DateUtils {

    private static String format(Calendar calendar) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(calendar.getTime());
    }

    /* midnight of the day that lies days from today */
    private static Calendar day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    /* midnight of the Monday of the week that lies weeks from this one */
    private static Calendar monday(int weeks) {
        Calendar calendar = day(0);
        int sinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, 7 * weeks - sinceMonday);
        return calendar;
    }

    private static String end(Calendar begin, int days) {
        begin.add(Calendar.DAY_OF_MONTH, days);
        begin.add(Calendar.SECOND, -1);
        return format(begin);
    }

    public static String getDayBegin() {
        return format(day(0));
    }

    public static String getDayEnd() {
        return end(day(0), 1);
    }

    public static String getBeginDayOfYesterday() {
        return format(day(-1));
    }

    public static String getEndDayOfYesterDay() {
        return end(day(-1), 1);
    }

    public static String getWeekStartTime() {
        return format(monday(0));
    }

    public static String getWeekEndTime() {
        return end(monday(0), 7);
    }

    public static String getBeforeWeekStartTime() {
        return format(monday(-1));
    }

    public static String getBeforeWeekEndTime() {
        return end(monday(-1), 7);
    }
}
