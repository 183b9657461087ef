/*
 * Lets the user pick any start and end date and derives two comparison ranges from them. The two
 * top rows hold the start and the end as each row's start date, seeded with today minus six days
 * and today. Tapping a top row opens a bounded picker; once a date is set, the row is updated and
 * onOptionSelected recomputes both bottom rows from the current top rows. Bottom row 0 is the
 * previous period of equal length, and row 1 is the same span a year earlier.
 */
package nz.co.selvevan.agent.android.datesettings.ranges;

import android.util.Pair;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.views.DateRangeRowView;
import nz.co.selvevan.agent.android.datesettings.AbstractDateSettingsFragment;
import nz.co.selvevan.agent.android.datesettings.DateChangeListener;
import nz.co.selvevan.agent.android.helpers.BoundDatePickerDialog;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.NamedDateRange;

public class CustomRangeSettings extends AbstractDateSettingsFragment {

    @Override
    protected NamedDateRange[] getTopOptionModels() {
        Calendar today = DateUtils.startOfToday();
        return new NamedDateRange[]{
                new NamedDateRange(getString(R.string.custom_start), DateUtils.minusDays(today.getTime(), 6), null),
                new NamedDateRange(getString(R.string.custom_end), today.getTime(), null)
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
    protected void onOptionSelected(final int pos, NamedDateRange range) {
        // The pos and range arguments are ignored, because both ends are read back from the top
        // rows; this is why the picker listener can pass null.
        final Date start = topOptions.get(0).getDateRangeOption().getStart();
        final Date end = topOptions.get(1).getDateRangeOption().getStart();
        // Shifting both ends back by the inclusive day count puts the previous period directly
        // before this one: if the count is 7 for the 10th to the 16th, the previous period is the
        // 3rd to the 9th.
        final int daysCount = DateUtils.countDaysInclusive(start, end);

        bottomOptions.get(0).setDateRange(
                DateUtils.minusDays(start, daysCount),
                DateUtils.minusDays(end, daysCount)
        );
        bottomOptions.get(1).setDateRange(
                DateUtils.minusYears(start, 1),
                DateUtils.minusYears(end, 1)
        );
    }

    @Override
    protected void onOptionClicked(final int pos, View v) {
        final DateRangeRowView dateRangeRow = (DateRangeRowView) v;
        final boolean isStart = (pos == 0);
        // The other end of the range bounds the picked date: for pos 0 it is the end row,
        // otherwise the start row.
        final Date oppositeDate = topOptions.get(pos == 0 ? 1 : 0).getDateRangeOption().getStart();

        // The picked date must stay within one year of the other end of the range
        Pair<Date, Date> limits;

        if (isStart) {
            // With the end on day D, the start may run from one year before D plus a day up to D
            // minus a day, so the start never equals or passes the end.
            limits = new Pair<>(
                DateUtils.plusDays(DateUtils.minusYears(oppositeDate, 1), 1),
                DateUtils.minusDays(oppositeDate, 1)
            );
            
        } else {
            // The end date may not lie in the future
            Date max = DateUtils.minusDays(DateUtils.plusYears(oppositeDate, 1), 1);
            // The latest allowed end is whichever is earlier: one year after the start minus a
            // day, or the current moment.
            if (max.before(new Date())) {
                limits = new Pair<>(DateUtils.plusDays(oppositeDate, 1), max);
            } else {
                limits = new Pair<>(DateUtils.plusDays(oppositeDate, 1), new Date());
            }
        }

        DateChangeListener listener = new DateChangeListener() {
            @Override
            public void onDateChanged(Date date) {
                // The row must be updated before onOptionSelected runs, because that method reads
                // the new date back from the top rows.
                dateRangeRow.setDate(date);
                onOptionSelected(pos, null);
            }
        };

        new BoundDatePickerDialog(
            getActivity(),
            getString(R.string.set),
            listener,
            DateUtils.toCalendar(dateRangeRow.getDateRangeOption().getStart()),
            limits,
            isStart
        ).show();
    }

    @Override
    protected Pair<Date, Date> getTopSelectedRange() {
        return new Pair<>(
                topOptions.get(0).getDateRangeOption().getStart(),
                topOptions.get(1).getDateRangeOption().getStart()
        );
    }

}
