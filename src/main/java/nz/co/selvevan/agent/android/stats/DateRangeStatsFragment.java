/*
 * Shows the current and comparison date ranges above a stats screen and lets the user change them.
 * onActivityCreated picks a starting range from saved state, the launching intent or a default. It
 * then registers an observer that renders the range into the two date labels and passes the range
 * to StatsViewModel, which reloads the stats. openDateSettings launches DateSettingsActivity with
 * the current range and tab, and onActivityResult feeds the chosen range back through the same
 * updateDateRange call. viewModel, currentDateText and previousDateText are not assigned here and
 * must be set before onActivityCreated runs, because it dereferences all three.
 */
package nz.co.selvevan.agent.android.stats;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

import nz.co.selvevan.agent.android.BaseFragment;
import nz.co.selvevan.agent.android.datesettings.DateSettingsActivity;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.HMDateRange;

public class DateRangeStatsFragment extends BaseFragment {

    /**
     * Tab index sent to and read back from the date settings screen; it is also written to saved
     * state.
     */
    private int selectedTab;
    protected StatsViewModel viewModel;
    protected TextView currentDateText;
    protected TextView previousDateText;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stays null when there is neither saved state nor an intent, and that null is still
        // passed to updateDateRange below.
        HMDateRange dateRange = null;
        Pair<Date, Date> currentRange = null;
        Pair<Date, Date> previousRange = null;

        // Saved state takes priority over the intent, so a range picked before the fragment was
        // recreated is kept as it is.
        if (savedInstanceState != null) {
            dateRange = savedInstanceState.getParcelable("date_range");
        } else if (getActivity().getIntent() != null) {
            dateRange = getActivity().getIntent().getParcelableExtra("extra_key_date_range");
            if (dateRange != null) {
                currentRange = dateRange.getRange();
            }
            if (dateRange != null) {
                previousRange = dateRange.getCompareRange();
            }

            // A missing range, or one where daysBetween reports fewer than 8 days, goes to the
            // seven-day default below, even if the intent supplied a comparison range. A range of
            // 8 or more days that already has a comparison range is kept unchanged.
            if (currentRange != null && DateUtils.daysBetween(currentRange.first, currentRange.second) >= 8) {
                // longer than a week without a comparison range: this month against last month
                if (previousRange == null) {
                    currentRange = DateUtils.thisMonthRange(DateUtils.startOfDay(new Date()));
                    previousRange = DateUtils.thisMonthRange(DateUtils.minusMonths(new Date(), 1));
                    dateRange = new HMDateRange(currentRange, previousRange);
                }
            } else {
                // load stats for last seven days range by default
                currentRange = DateUtils.lastSevenDaysRange(DateUtils.startOfDay(new Date()));
                // Compares against the same seven days one week earlier, with both ends moved back
                // 7 days.
                previousRange = new Pair<>(
                        DateUtils.minusDays(currentRange.first, 7),
                        DateUtils.minusDays(currentRange.second, 7)
                );
                dateRange = new HMDateRange(currentRange, previousRange);
            }
        }

        // Bound to the view lifecycle, so the labels are only touched while the view exists.
        viewModel.getDateRange().observe(getViewLifecycleOwner(), new Observer<HMDateRange>() {
            @Override
            public void onChanged(@Nullable HMDateRange dateRange) {
                showDateRange(dateRange);
            }

            public void showDateRange(HMDateRange dateRange) {
                // Both labels start hidden so that a null or unformattable range leaves no stale
                // text on screen. The comparison label can only become visible when the current
                // one is.
                currentDateText.setVisibility(View.GONE);
                previousDateText.setVisibility(View.GONE);
                if (dateRange != null) {
                    String currentDateRange = formatDateRange(dateRange.getRange());
                    if (currentDateRange != null) {
                        currentDateText.setVisibility(View.VISIBLE);
                        currentDateText.setText(currentDateRange);
                        String previousDateRange = formatDateRange(dateRange.getCompareRange());
                        if (previousDateRange != null) {
                            previousDateText.setVisibility(View.VISIBLE);
                            previousDateText.setText(String.format(Locale.US, "vs. %s", previousDateRange));
                        }
                    }
                }
            }
        });

        // Setting the range fires the observer above and starts loadStats in the view model.
        viewModel.updateDateRange(dateRange);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab_index", selectedTab);
        outState.putParcelable("date_range", viewModel.getCurrentDateRange());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used in openDateSettings; a cancelled result leaves the current
        // range unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                selectedTab = extras.getInt("tab_index");
                viewModel.updateDateRange((HMDateRange) extras.getParcelable("date_range"));
            }
        }
    }

    protected void openDateSettings() {
        Intent intent = new Intent(getContext(), DateSettingsActivity.class);
        // Tells the settings screen which screen opened it, by simple class name.
        intent.putExtra("parent_component_name", getClass().getSimpleName());
        intent.putExtra("tab_index", selectedTab);
        intent.putExtra("date_range", viewModel.getCurrentDateRange());
        startActivityForResult(intent, 101);
    }

    /**
     * Returns one short date when both ends are equal and "start - end" when they differ. It
     * returns null when the range or its start is null, or when only the end is null.
     */
    private String formatDateRange(Pair<Date, Date> range) {
        String dateStr = null;
        if (range != null && range.first != null) {
            if (range.first.equals(range.second)) {
                dateStr = DateUtils.formatShortDate(range.first);
            } else if (range.second != null) {
                dateStr = String.format("%s - %s", DateUtils.formatShortDate(range.first), DateUtils.formatShortDate(range.second));
            }
        }
        return dateStr;
    }
}
