/*
 * A plain JUnit test with no Robolectric runner, covering two date helpers: RangePeriod.periodName
 * choosing a grouping from the length of a range, and DateUtils.parseDate returning null for text
 * it cannot read.
 */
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
        // The boundaries tested are these: a 30-day span stays daily, 31 days becomes weekly,
        // weekly holds up to 91 days, and a 92-day span becomes monthly.
        assertEquals("day", RangePeriod.periodName(new Pair<>(day("2026-01-01"), day("2026-01-31"))));
        assertEquals("week", RangePeriod.periodName(new Pair<>(day("2026-01-01"), day("2026-02-01"))));
        assertEquals("week", RangePeriod.periodName(new Pair<>(day("2026-01-01"), day("2026-04-02"))));
        assertEquals("month", RangePeriod.periodName(new Pair<>(day("2026-01-01"), day("2026-04-03"))));
    }

    @Test
    public void unreadableDatesParseToNull() {
        assertNull(DateUtils.parseDate("", "yyyy-MM-dd"));
        assertNull(DateUtils.parseDate("null", "yyyy-MM-dd"));
        assertNull(DateUtils.parseDate("soon", "yyyy-MM-dd"));
    }
}
