/*
 * Chooses day, week or month buckets from a range's length.
 */
package nz.co.selvevan.agent.android.helpers;

import android.util.Pair;

import java.util.Date;

/**
 * Picks the analytics granularity for a date range.
 */
public class RangePeriod {

    /**
     * "day" for ranges of up to 31 days counting both ends, so a week or a whole month is shown
     * day by day; "week" up to 92 days; "month" for anything longer.
     */
    public static String periodName(Pair<Date, Date> range) {
        // Both ends count: 1 to 31 March is 31 days, giving day; 1 January to 31 March 2019 is 90,
        // giving week; a 93-day range gives month.
        int days = DateUtils.countDaysInclusive(range.first, range.second);
        if (days <= 31) {
            return "day";
        } else if (days <= 92) {
            return "week";
        }
        return "month";
    }
}
