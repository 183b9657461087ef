/*
 * Builds day-based ranges and does calendar arithmetic through java.util.Calendar, and formats and
 * parses dates with SimpleDateFormat. Every range starts from startOf, which zeroes the time of
 * day. Every shift goes through add, so month and year steps follow calendar rules, not fixed
 * lengths. The Range methods give inclusive end days, while the Pair methods give exclusive ends
 * for the dashboard.
 */
package nz.co.selvevan.agent.android.helpers;

import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nz.co.selvevan.agent.android.data.models.HMDatePair;

/**
 * Date arithmetic, formatting and the app's standard ranges, all in the default time zone. Ranges
 * run from the start of their first day to the start of their last day, both days included.
 */
public class DateUtils {

    /**
     * Only daysBetween uses it, and it rounds the result to absorb 23- and 25-hour days.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * The dashboard tiles' pairs end at the start of the day after their last day, as the
     * analytics end date is exclusive. Pairs made on the same day are equal.
     */
    public static HMDatePair todayPair() {
        Date today = startOfToday().getTime();
        // For a today of 10 June the pair is 10 June to 11 June.
        return new HMDatePair(today, plusDays(today, 1));
    }

    public static HMDatePair lastSevenDaysPair() {
        Date today = startOfToday().getTime();
        // For 10 June: 4 June to 11 June, which covers seven days.
        return new HMDatePair(minusDays(today, 6), plusDays(today, 1));
    }

    public static HMDatePair thisMonthPair() {
        Date firstDay = thisMonthRange(new Date()).first;
        // In June: 1 June to 1 July.
        return new HMDatePair(firstDay, plusMonths(firstDay, 1));
    }

    /**
     * The week holding date, Sunday to Saturday.
     */
    public static Pair<Date, Date> thisWeekRange(Date date) {
        Calendar calendar = startOf(date);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7). A Wednesday (4) moves back 3 days to
        // Sunday, and a Sunday moves by 0.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        Date start = calendar.getTime();
        return new Pair<>(start, plusDays(start, 6));
    }

    /**
     * The calendar month holding date, its first day to its last.
     */
    public static Pair<Date, Date> thisMonthRange(Date date) {
        Calendar calendar = startOf(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date start = calendar.getTime();
        // Going to the next month's first day and back one day gives the last day whatever the
        // month length: 1 June gives 30 June, and 1 February 2020 gives 29 February 2020.
        return new Pair<>(start, minusDays(plusMonths(start, 1), 1));
    }

    /**
     * Seven days ending on date: the six days before it and date itself.
     */
    public static Pair<Date, Date> lastSevenDaysRange(Date date) {
        // date must not be null, since startOfDay returns null for null and minusDays needs a
        // date.
        Date end = startOfDay(date);
        return new Pair<>(minusDays(end, 6), end);
    }

    public static Date plusDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date minusDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, -days);
    }

    public static Date plusWeeks(Date date, int weeks) {
        // Each WEEK_OF_YEAR step moves the date by 7 days.
        return add(date, Calendar.WEEK_OF_YEAR, weeks);
    }

    public static Date minusWeeks(Date date, int weeks) {
        return add(date, Calendar.WEEK_OF_YEAR, -weeks);
    }

    public static Date minusMonths(Date date, int months) {
        return add(date, Calendar.MONTH, -months);
    }

    public static Date plusYears(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    public static Date minusYears(Date date, int years) {
        return add(date, Calendar.YEAR, -years);
    }

    /**
     * True when date lies before the start of this day one year ago.
     */
    public static boolean isOlderThanOneYear(Date date) {
        // Compared with the start of today, so any time on the day exactly a year ago still counts
        // as not older.
        return date.before(minusYears(startOfToday().getTime(), 1));
    }

    /**
     * One text per calendar day, e.g. "7 Jun 2019"; "" for a null date.
     */
    public static String formatShortDate(Date date) {
        return formatDate(date, "d MMM yyyy");
    }

    /**
     * "" for a null date.
     */
    public static String formatDate(Date date, String pattern) {
        // A new formatter is made each call, because SimpleDateFormat keeps parsing state and is
        // not thread-safe. The default locale sets the month names.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * e.g. "1st of June 2019", "12th of June 2019", "23rd of June 2019".
     */
    public static String formatOrdinalDate(Date date) {
        int day = toCalendar(date).get(Calendar.DAY_OF_MONTH);
        String suffix = "th";
        // 11, 12 and 13 keep th; otherwise the last digit decides, so 21 gives st, 22 nd, 23 rd
        // and 24 th.
        if (day < 11 || day > 13) {
            switch (day % 10) {
                case 1: suffix = "st"; break;
                case 2: suffix = "nd"; break;
                case 3: suffix = "rd"; break;
            }
        }
        return day + suffix + " of " + formatDate(date, "MMMM yyyy");
    }

    /**
     * Null for null, "", "null" or text that does not match pattern.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null || text.isEmpty() || text.equals("null")) {
            return null;
        }
        try {
            // The default format is lenient, and parse reads only as much of text as it needs, so
            // text with extra characters after a match still parses.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Midnight at the start of date's day; null for null.
     */
    public static Date startOfDay(Date date) {
        return date == null ? null : startOf(date).getTime();
    }

    public static Calendar startOfToday() {
        return startOf(new Date());
    }

    /**
     * Whole calendar days from start to end, negative when end comes first. The time of day is
     * ignored and a daylight saving shift still counts as one day.
     */
    public static int daysBetween(Date start, Date end) {
        // start and end must not be null: startOfDay gives null for null, and getTime needs a
        // date.
        return (int) Math.round((startOfDay(end).getTime() - startOfDay(start).getTime()) / (double) DAY_MILLIS);
    }

    /**
     * Days in the range counting both ends: 1 for start and end on the same day.
     */
    public static int countDaysInclusive(Date start, Date end) {
        // 1 June to 7 June gives 6 + 1 = 7.
        return daysBetween(start, end) + 1;
    }

    public static Calendar toCalendar(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so every helper here does
        // too.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date plusMonths(Date date, int months) {
        // Calendar.add clamps to the month's length: 31 January plus one month is 28 or 29
        // February.
        return add(date, Calendar.MONTH, months);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = toCalendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    private static Calendar startOf(Date date) {
        Calendar calendar = toCalendar(date);
        // HOUR_OF_DAY, not HOUR, so afternoon times also go back to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
