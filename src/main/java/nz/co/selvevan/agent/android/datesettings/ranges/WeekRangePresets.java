/*
 * Offers week-sized presets relative to today and derives two comparison ranges from the chosen
 * one. The top rows are the last seven days, the current week and the week before it. Bottom row 0
 * is the selected range moved back 7 days, and row 1 is the range moved back four weeks.
 */
package nz.co.selvevan.agent.android.datesettings.ranges;

import android.util.Pair;

import java.util.Date;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.datesettings.AbstractDateSettingsFragment;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.NamedDateRange;

public class WeekRangePresets extends AbstractDateSettingsFragment {

    @Override
    protected NamedDateRange[] getTopOptionModels() {
        return getTopOptionModels(DateUtils.startOfToday().getTime());
    }

    /*package*/ NamedDateRange[] getTopOptionModels(Date today) {
        Pair<Date, Date> lastSevenDays = DateUtils.lastSevenDaysRange(today);

        Pair<Date, Date> thisWeek = DateUtils.thisWeekRange(today);
        return new NamedDateRange[]{
                new NamedDateRange(getString(R.string.week_last_7_days), lastSevenDays.first, lastSevenDays.second),
                new NamedDateRange(getString(R.string.week_this_week), thisWeek.first, thisWeek.second),
                new NamedDateRange(getString(R.string.week_last_week),
                        DateUtils.minusDays(thisWeek.first, 7),
                        DateUtils.minusDays(thisWeek.second, 7)
                )
        };
    }

    @Override
    protected NamedDateRange[] getBottomOptionModels() {
        return new NamedDateRange[]{
                new NamedDateRange(getString(R.string.prev_period)),
                new NamedDateRange(getString(R.string.week_four_week_period))
        };
    }

    @Override
    protected void onOptionSelected(int pos, NamedDateRange selectedRange) {
        // Moving each end back 7 days gives the adjacent earlier period when the selected range is
        // seven days long.
        bottomOptions.get(0).setDateRange(
                DateUtils.minusDays(selectedRange.getStart(), 7),
                DateUtils.minusDays(selectedRange.getEnd(), 7)
        );
        bottomOptions.get(1).setDateRange(
                DateUtils.minusWeeks(selectedRange.getStart(), 4),
                DateUtils.minusWeeks(selectedRange.getEnd(), 4)
        );
    }
}
