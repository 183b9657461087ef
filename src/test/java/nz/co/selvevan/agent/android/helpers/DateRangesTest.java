package nz.co.selvevan.agent.android.helpers;

import android.util.Pair;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateRangesTest {

    private static Date day(String text) {
        return DateUtils.parseDate(text, "yyyy-MM-dd");
    }

    private static String text(Date date) {
        return DateUtils.formatDate(date, "yyyy-MM-dd");
    }

    @Test
    public void periodNameFollowsRangeLength() {
        assertEquals("day", RangePeriod.periodName(new Pair<>(day("2026-01-01"), day("2026-01-31"))));
        assertEquals("week", RangePeriod.periodName(new Pair<>(day("2026-01-01"), day("2026-02-01"))));
        assertEquals("week", RangePeriod.periodName(new Pair<>(day("2026-01-01"), day("2026-04-02"))));
        assertEquals("month", RangePeriod.periodName(new Pair<>(day("2026-01-01"), day("2026-04-03"))));
    }

    @Test
    public void rangesAroundADate() {
        Pair<Date, Date> month = DateUtils.thisMonthRange(day("2024-02-15"));
        assertEquals("2024-02-01", text(month.first));
        assertEquals("2024-02-29", text(month.second));

        Pair<Date, Date> week = DateUtils.thisWeekRange(day("2026-12-16"));
        assertEquals("2026-12-13", text(week.first));
        assertEquals("2026-12-19", text(week.second));

        Pair<Date, Date> lastSeven = DateUtils.lastSevenDaysRange(day("2026-03-03"));
        assertEquals("2026-02-25", text(lastSeven.first));
        assertEquals("2026-03-03", text(lastSeven.second));
    }

    @Test
    public void unreadableDatesParseToNull() {
        assertNull(DateUtils.parseDate("", "yyyy-MM-dd"));
        assertNull(DateUtils.parseDate("null", "yyyy-MM-dd"));
        assertNull(DateUtils.parseDate("soon", "yyyy-MM-dd"));
    }
}
