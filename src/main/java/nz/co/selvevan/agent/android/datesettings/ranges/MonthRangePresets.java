/*
 * Offers three month-sized presets relative to today and computes comparison ranges for whichever
 * one is chosen. The package-private overload takes today as a parameter so callers can supply a
 * fixed date, while the override passes the start of the current day. Top row 0 spans the 30 days
 * ending today, row 1 is this calendar month and row 2 is the previous one. Bottom row 0 holds the
 * preceding period and row 1 the same range a year earlier.
 */
package nz.co.selvevan.agent.android.datesettings.ranges;

import android.util.Pair;

import java.util.Date;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.datesettings.AbstractDateSettingsFragment;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.NamedDateRange;

public class MonthRangePresets extends AbstractDateSettingsFragment {

    @Override
    protected NamedDateRange[] getTopOptionModels() {
        return getTopOptionModels(DateUtils.startOfToday().getTime());
    }

    /*package*/ NamedDateRange[] getTopOptionModels(Date today) {
        Pair<Date, Date> thisMonth = DateUtils.thisMonthRange(today);
        // Subtracting 29 rather than 30 makes the range 30 days long, counting today itself.
        Date fromThirtyDaysAgo = DateUtils.minusDays(today, 29);
        // Last month is the calendar month that contains the day before the first of this month.
        Pair<Date, Date> lastMonth = DateUtils.thisMonthRange(DateUtils.minusDays(thisMonth.first, 1));

        return new NamedDateRange[]{
                new NamedDateRange(getString(R.string.month_last_30_days),
                        fromThirtyDaysAgo,
                        today
                ),
                new NamedDateRange(getString(R.string.month_this_month),
                        thisMonth.first,
                        thisMonth.second
                ),
                new NamedDateRange(getString(R.string.month_last_month),
                        lastMonth.first,
                        lastMonth.second
                )
        };
    }

    @Override
    protected NamedDateRange[] getBottomOptionModels() {
        return new NamedDateRange[]{
                new NamedDateRange(getString(R.string.prev_period)),
                new NamedDateRange(getString(R.string.prev_year))
        };
    }

    @Override
    protected void onOptionSelected(int pos, NamedDateRange selectedRange) {
        Date targetStart;
        Date targetEnd;

        switch (pos) {
            case 0: {
                // Moving both ends back 30 days gives the 30 days just before the selected ones,
                // with no gap or overlap.
                targetStart = DateUtils.minusDays(selectedRange.getStart(), 30);
                targetEnd = DateUtils.minusDays(selectedRange.getEnd(), 30);
                break;
            }
            case 1:
            // For the last-month row this gives the month before last, because the step back
            // starts from the selected month's first day.
            case 2: {
                // Previous period of a calendar month is the whole month before it
                Pair<Date, Date> lastMonth = DateUtils.thisMonthRange(
                        DateUtils.minusMonths(selectedRange.getStart(), 1)
                );
                targetStart = lastMonth.first;
                targetEnd = lastMonth.second;
                break;
            }
            // Any other position leaves the previous-period row equal to the selected range.
            default:
                targetStart = selectedRange.getStart();
                targetEnd = selectedRange.getEnd();
                break;

        }

        bottomOptions.get(0).setDateRange(targetStart, targetEnd);
        // The year-ago row shifts the selected ends directly for every position, without
        // recomputing calendar month boundaries.
        bottomOptions.get(1).setDateRange(
                DateUtils.minusYears(selectedRange.getStart(), 1),
                DateUtils.minusYears(selectedRange.getEnd(), 1)
        );
    }

}
