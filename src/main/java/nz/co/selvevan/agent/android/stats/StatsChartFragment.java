/*
 * Displays stats for the selected date range as a total, a percent change against the comparison
 * range, a line chart and a per-day table. It builds on DateRangeStatsFragment: bindViews wires up
 * the views, including the date labels the parent renders. onActivityCreated adds observers for
 * chart data and loading state before the parent starts the first load. Each chart update is drawn
 * by updateViews with the view model's current range, and StatsAdapter lays the table out as a
 * header row followed by one row per entry, newest first.
 */
package nz.co.selvevan.agent.android.stats;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.common.widget.StatsLineChart;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.helpers.PercentageCalculator;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.models.ViewStat;
import nz.co.selvevan.agent.android.propertydetails.PropertyDetailsFragment;

public class StatsChartFragment extends DateRangeStatsFragment {

    protected TextView titleView;
    protected TextView bigValueView;
    protected TextView changeView;
    protected StatsLineChart lineChart;
    protected TextView noDataView;
    protected RecyclerView recyclerView;
    protected NestedScrollView scrollView;
    protected StatsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // bindViews has to run here, because the parent's observer writes to currentDateText and
        // previousDateText.
        View view = inflater.inflate(R.layout.fragment_stat_chart, container, false);
        bindViews(view);
        return view;
    }

    protected void bindViews(View view) {
        currentDateText = view.findViewById(R.id.text_view_current_date);
        previousDateText = view.findViewById(R.id.text_view_previous_date);
        titleView = view.findViewById(R.id.text_view_title);
        bigValueView = view.findViewById(R.id.text_view_big_value);
        changeView = view.findViewById(R.id.text_view_change_value);
        lineChart = view.findViewById(R.id.line_chart);
        recyclerView = view.findViewById(R.id.recycler_view_stats);
        noDataView = view.findViewById(R.id.text_view_no_data);
        scrollView = view.findViewById(R.id.scroll_view);

        // Tapping the date area opens the date settings screen, whose result comes back through
        // the parent's onActivityResult.
        View openDateSettingsView = view.findViewById(R.id.layout_date_settings);
        openDateSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateSettings();
            }
        });

        adapter = new StatsAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // With nested scrolling turned off, the list moves with the enclosing NestedScrollView
        // instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Registered before super.onActivityCreated, which calls updateDateRange and so starts
        // loadStats. The range is read back from the view model when data arrives rather than sent
        // along with it.
        viewModel.getChartData().observe(this, new Observer<Pair<List<ViewStat>, List<ViewStat>>>() {
            @Override
            public void onChanged(@Nullable Pair<List<ViewStat>, List<ViewStat>> data) {
                showChartData(data);
            }

            public void showChartData(Pair<List<ViewStat>, List<ViewStat>> data) {
                updateViews(viewModel.getCurrentDateRange(), data);
            }
        });

        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                setLoading(loading);
            }

            public void setLoading(Boolean loading) {
                if (loading) {
                    hideContent();
                } else {
                    showContent();
                }
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Draws one pair of lists, with the current list first and the comparison list second. Either
     * list, or the pair itself, may be null and then counts as empty.
     */
    protected void updateViews(HMDateRange dateRange, Pair<List<ViewStat>, List<ViewStat>> data) {
        lineChart.showStats(dateRange, data);

        adapter.setData(dateRange, data);

        Pair<Date, Date> previousRange = dateRange != null ? dateRange.getCompareRange() : null;
        List<ViewStat> currentValues = data != null ? data.first : null;
        List<ViewStat> previousValues = data != null ? data.second : null;

        // Totals are plain sums of count; for example, counts 3, 0 and 5 give 8 in the big value.
        int currentTotal = 0;
        if (currentValues != null) {
            for (ViewStat currentStats : currentValues) {
                currentTotal += currentStats.count;
            }
        }
        bigValueView.setText(String.valueOf(currentTotal));

        int previousTotal = 0;
        if (previousValues != null) {
            for (ViewStat previousStats : previousValues) {
                previousTotal += previousStats.count;
            }
        }

        // Calculated even without a comparison range, but displayed only when one exists.
        double change = PercentageCalculator.percentChange(previousTotal, currentTotal);

        if (previousRange == null) {
            changeView.setVisibility(View.GONE);
        } else {
            // Adds a plus sign for zero or positive changes, as in +12.5%. A negative value
            // carries its own minus sign and switches the colour to orange_red.
            changeView.setText(String.format("%s%.1f%%", change >= 0.0 ? "+" : "", change));
            changeView.setTextColor(ContextCompat.getColor(getContext(), change >= 0.0 ? R.color.light_green : R.color.orange_red));
            changeView.setVisibility(View.VISIBLE);
        }

        int currentSize = (currentValues != null ? currentValues.size() : 0);
        int previousSize = (previousValues != null ? previousValues.size() : 0);
        // Counts as no data only when both lists are empty or null.
        boolean noData = Math.max(currentSize, previousSize) == 0;

        // On PropertyDetailsFragment only the chart and table are toggled; other screens swap the
        // whole scroll view for the no-data text.
        if (this instanceof PropertyDetailsFragment) {
            lineChart.setVisibility(noData ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(noData ? View.GONE : View.VISIBLE);
        } else {
            scrollView.setVisibility(noData ? View.GONE : View.VISIBLE);
            noDataView.setVisibility(noData ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Table adapter whose row 0 is a header. Each row after it pairs a current entry with the
     * comparison entry at the same index.
     */
    public class StatsAdapter extends RecyclerView.Adapter<StatsAdapter.StatsViewHolder> {

        /**
         * The adapter's own lists, refilled by setData, so rows read only the elements given at
         * the last update.
         */
        private List<ViewStat> currentStats = new ArrayList<>();
        private List<ViewStat> previousStats = new ArrayList<>();
        private Pair<Date, Date> comparisonRange;

        public void setData(HMDateRange dateRange, Pair<List<ViewStat>, List<ViewStat>> data) {
            // A null comparison range switches the table to a single value column.
            comparisonRange = dateRange != null ? dateRange.getCompareRange() : null;
            currentStats.clear();
            previousStats.clear();

            if (data != null) {
                if (data.first != null) {
                    currentStats.addAll(data.first);
                }
                if (data.second != null) {
                    previousStats.addAll(data.second);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public StatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new StatsViewHolder(view);
        }

        @Override
        public int getItemCount() {
            int currentSize = (currentStats != null ? currentStats.size() : 0);
            int previousSize = (previousStats != null ? previousStats.size() : 0);
            // One extra row for the header; with 7 current and 5 previous entries, that makes 8
            // rows.
            return Math.max(currentSize, previousSize) + 1;
        }

        @Override
        public void onBindViewHolder(StatsViewHolder holder, int position) {
            // Without a comparison range the first value column is hidden but keeps its space, and
            // the second column shows the current values.
            holder.currentValueText.setVisibility(comparisonRange == null ? View.INVISIBLE : View.VISIBLE);

            if (position == 0) {
                holder.titleText.setText("Date");
                holder.currentValueText.setText("Current");
                holder.previousValueText.setText(comparisonRange == null ? "Current" : "Previous");
                holder.previousValueText.setTextColor(ContextCompat.getColor(getContext(), R.color.white222));
            } else {
                if (comparisonRange != null) {
                    holder.previousValueText.setTextColor(ContextCompat.getColor(getContext(), R.color.watermelon));
                } else {
                    holder.previousValueText.setTextColor(ContextCompat.getColor(getContext(), R.color.white222));
                }

                // rows after the header list the stats from the last entry backwards
                int index = Math.max(currentStats.size(), previousStats.size()) - position;
                // With 7 entries in the longer list, position 1 gives index 6 and position 7 gives
                // index 0. The shorter list yields null where the index is past its end.
                ViewStat currentStatsItem = index < currentStats.size() ? currentStats.get(index) : null;
                ViewStat previousStatsItem = index < previousStats.size() ? previousStats.get(index) : null;

                // The date label comes only from the current list, so rows past its end have a
                // blank title.
                holder.titleText.setText(currentStatsItem != null ? DateUtils.formatDate(currentStats.get(index).date, "EEE, dd MMM") : "");
                // Zero counts and missing entries both appear as a dash.
                String currentValue = (currentStatsItem == null || currentStatsItem.count == 0) ? "-" : String.valueOf(currentStatsItem.count);
                String previousValue = (previousStatsItem == null || previousStatsItem.count == 0) ? "-" : String.valueOf(previousStatsItem.count);
                if (comparisonRange == null) {
                    holder.previousValueText.setText(currentValue);
                } else {
                    holder.currentValueText.setText(currentValue);
                    holder.previousValueText.setText(previousValue);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every row, header included, uses this one layout, and onCreateViewHolder inflates
            // the returned id directly as a layout resource.
            return R.layout.item_recycler_view_stat;
        }

        public class StatsViewHolder extends RecyclerView.ViewHolder {
            protected TextView titleText;
            protected TextView currentValueText;
            protected TextView previousValueText;

            public StatsViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.text_view_title);
                currentValueText = itemView.findViewById(R.id.text_view_value1);
                previousValueText = itemView.findViewById(R.id.text_view_value2);
            }
        }
    }
}
