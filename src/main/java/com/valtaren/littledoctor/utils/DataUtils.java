package com.valtaren.littledoctor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date and time helpers: the entry lists of the time pickers and the text formats of timestamps.
 * All timestamps are epoch milliseconds in the device time zone.
 *
 * The appointment picker joins one entry of get15date(), get24hourp() and getminsp() into
 * "yyyy-MM-dd HH:mm" (e.g. "2024-05-10 " + "08:" + "05"), which getStringToDate and
 * getStringDate read.
 */
public class DataUtils {
    private static final String PICKED_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /** Days offered by the appointment picker, starting with today. */
    private static final int DAYS = 15;

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Order, diagnosis and message times: "yyyy-MM-dd HH:mm". */
    public static String getDateToString(long time) {
        return format("yyyy-MM-dd HH:mm", new Date(time));
    }

    /** Evaluation times: the date only, "yyyy-MM-dd". */
    public static String getDateToString01(long time) {
        return format("yyyy-MM-dd", new Date(time));
    }

    /**
     * Appointment time as "MM月dd日 HH:mm"; the argument is epoch milliseconds as text. Text that
     * is not a number is returned unchanged.
     */
    public static String getDateToStringTime(String time) {
        try {
            return format("MM月dd日 HH:mm", new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** Epoch milliseconds of a picked "yyyy-MM-dd HH:mm" text, 0 when it cannot be read. */
    public static long getStringToDate(String time) {
        Date date = parsePicked(time);
        return date == null ? 0 : date.getTime();
    }

    /** A picked "yyyy-MM-dd HH:mm" text as "yyyy-MM-dd HH:mm:ss", "" when it cannot be read. */
    public static String getStringDate(String time) {
        Date date = parsePicked(time);
        return date == null ? "" : format("yyyy-MM-dd HH:mm:ss", date);
    }

    /**
     * Lenient parse, so hour "24:" (the 25th entry of get24hourp) rolls to 00 of the next day.
     */
    private static Date parsePicked(String time) {
        try {
            return new SimpleDateFormat(PICKED_FORMAT, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Labels of the 15 picker days from today, e.g. "05月10日 周五". */
    public static List<String> get15dateLabels() {
        List<String> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < DAYS; i++) {
            String weekday = WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
            list.add(format("MM月dd日", c.getTime()) + " " + weekday);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** Values of the 15 picker days from today, "yyyy-MM-dd " with a trailing space. */
    public static List<String> get15date() {
        List<String> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < DAYS; i++) {
            list.add(format("yyyy-MM-dd", c.getTime()) + " ");
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** Hour labels "00时" … "23时". */
    public static List<String> get24hour() {
        return numbers(0, 23, 1, "%02d时");
    }

    /** Hour values "00:" … "23:", parallel to get24hour(), plus "24:", read as 00 of the next day. */
    public static List<String> get24hourp() {
        return numbers(0, 24, 1, "%02d:");
    }

    /** Minute labels "00分", "05分" … "55分". */
    public static List<String> getmins() {
        return numbers(0, 55, 5, "%02d分");
    }

    /** Minute values "00", "05" … "55", parallel to getmins(). */
    public static List<String> getminsp() {
        return numbers(0, 55, 5, "%02d");
    }

    /** Duration labels "1小时" … "23小时". */
    public static List<String> getDurationHours() {
        return numbers(1, 23, 1, "%d小时");
    }

    /** Duration hour values "1" … "23", parallel to getDurationHours(). */
    public static List<String> getDurationHoursp() {
        return numbers(1, 23, 1, "%d");
    }

    /** Duration minute values "0", "5" … "55", parallel to getmins(); the first is exactly "0". */
    public static List<String> getminsp1() {
        return numbers(0, 55, 5, "%d");
    }

    /** Birth years, ascending, from 150 years ago to this year (151 entries). */
    public static List<String> getYeardate() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return numbers(year - 150, year, 1, "%d");
    }

    /** Months "1" … "12". */
    public static List<String> getYuedate() {
        return numbers(1, 12, 1, "%d");
    }

    /** Days "1" … "31". */
    public static List<String> getRidate() {
        return numbers(1, 31, 1, "%d");
    }

    /** Number of days of a month; month is 1-based. */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Full years from birthday to today; 0 for null or a birthday in the future. */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** from, from + step, ... up to to, each written with format (e.g. "%02d时"). */
    private static List<String> numbers(int from, int to, int step, String format) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i += step) {
            list.add(String.format(Locale.CHINA, format, i));
        }
        return list;
    }
}
