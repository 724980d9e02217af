/*
 * Checks DataUtils' picker lists against the device clock, and each displayed list must match its
 * plain-value twin entry by entry. A date, an hour and a minute value taken from those lists are
 * joined into one string. That string must convert to the expected epoch millis and formatted
 * text. The helper day gives local calendars with seconds and milliseconds cleared, so expected
 * and actual times agree to the millisecond.
 */
package com.valtaren.littledoctor.utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The entry lists and text-to-time conversions the three Timer screens join. */
public class DataUtilsTest {

    /**
     * Days are added before the time is set, so day(1, 0, 0) is midnight at the start of tomorrow,
     * with month ends rolled over by Calendar.
     */
    private static Calendar day(int fromToday, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Uses the default locale and time zone, the same ones Calendar.getInstance uses in day.
     */
    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void labelsAndValuesOfEachWheelAgree() {
        List<String> labels = DataUtils.get15dateLabels(), days = DataUtils.get15date();
        assertEquals(15, labels.size());
        assertEquals(15, days.size());
        for (int i = 0; i < 15; i++) {
            // Each date value ends with a space. Joined with an hour such as "10:" and a minute,
            // it forms "yyyy-MM-dd 10:30".
            assertEquals(format("yyyy-MM-dd ", day(i, 0, 0)), days.get(i));
            assertTrue(labels.get(i), labels.get(i).matches(format("MM月dd日", day(i, 0, 0)) + " 周[日一二三四五六]"));
        }
        List<String> hours = DataUtils.get24hour(), hoursp = DataUtils.get24hourp();
        assertEquals(24, hours.size());
        // The 25th hour value, "24:", lets a slot at midnight at the end of a chosen date be
        // built.
        assertEquals(25, hoursp.size());
        for (int i = 0; i < 24; i++) {
            assertEquals(hours.get(i).replace("时", ":"), hoursp.get(i));
        }
        assertEquals("24:", hoursp.get(24));
        List<String> mins = DataUtils.getmins(), minsp = DataUtils.getminsp(), minsp1 = DataUtils.getminsp1();
        assertEquals(12, minsp.size());
        assertEquals(12, minsp1.size());
        for (int i = 0; i < 12; i++) {
            assertEquals(mins.get(i).replace("分", ""), minsp.get(i));
            // minsp1 holds the same minutes as plain integer text, so any leading zero is dropped.
            assertEquals(Integer.parseInt(minsp.get(i)) + "", minsp1.get(i));
        }
        assertEquals("0", minsp1.get(0));
        List<String> spans = DataUtils.getDurationHours(), spansp = DataUtils.getDurationHoursp();
        assertEquals(23, spansp.size());
        for (int i = 0; i < 23; i++) {
            // Each duration label is its bare value plus the hour suffix. Index 0 is 1 hour.
            assertEquals(spans.get(i), spansp.get(i) + "小时");
        }
        assertEquals("1", spansp.get(0));
    }

    @Test
    public void pickedSlotBecomesItsEpochTime() {
        // Trace: date index 1 is tomorrow, hour index 10 is "10:", and minute index 6 is 30,
        // giving 10:30 tomorrow.
        String slot = DataUtils.get15date().get(1) + DataUtils.get24hourp().get(10) + DataUtils.getminsp().get(6);
        assertEquals(day(1, 10, 30).getTimeInMillis(), DataUtils.getStringToDate(slot));
        assertEquals(format("yyyy-MM-dd 10:30:00", day(1, 0, 0)), DataUtils.getStringDate(slot));

        // Today plus "24:" and minute index 1 must roll over to 00:05 tomorrow rather than fail.
        String lateSlot = DataUtils.get15date().get(0) + DataUtils.get24hourp().get(24) + DataUtils.getminsp().get(1);
        assertEquals(day(1, 0, 5).getTimeInMillis(), DataUtils.getStringToDate(lateSlot));
        assertEquals(format("yyyy-MM-dd 00:05:00", day(1, 0, 0)), DataUtils.getStringDate(lateSlot));

        // Empty input gives 0 millis, and a word that is not a date gives "" rather than an
        // exception.
        assertEquals(0, DataUtils.getStringToDate(""));
        assertEquals("", DataUtils.getStringDate("明天"));
        // getDateToStringTime takes epoch millis as decimal text and gives the month, the day and
        // the time of day.
        assertEquals(format("MM月dd日 10:30", day(1, 0, 0)), DataUtils.getDateToStringTime(day(1, 10, 30).getTimeInMillis() + ""));
        assertEquals("", DataUtils.getDateToStringTime(""));
    }
}
