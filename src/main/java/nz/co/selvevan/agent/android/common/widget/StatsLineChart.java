/*
 * A LineChart set up for read-only view statistics that draws up to two series, one for a date
 * range and one for its comparison range, each from a list of ViewStat counts. init fixes the look
 * once; showStats builds the data sets, picks an x-axis date format from how the two ranges
 * relate, and installs a formatter that maps each x index back to a stat's date. The x value of
 * each point is its position among the kept stats, not a date, so labels depend on the stat lists
 * captured by the most recent showStats call.
 */
package nz.co.selvevan.agent.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Pair;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.models.ViewStat;

public class StatsLineChart extends LineChart {

    public StatsLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        getXAxis().setTextColor(ContextCompat.getColor(getContext(), R.color.grey186));
        getXAxis().setTextSize(10);
        getXAxis().setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SFUI-Regular.otf"));
        getXAxis().setGridColor(Color.TRANSPARENT);

        getAxisLeft().setTextColor(ContextCompat.getColor(getContext(), R.color.grey186));
        getAxisLeft().setTextSize(10);
        getAxisLeft().setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SFUI-Regular.otf"));
        getAxisLeft().setGridColor(ContextCompat.getColor(getContext(), R.color.charcoal_grey_light));
        getAxisLeft().setAxisLineColor(Color.TRANSPARENT);

        // Only the left axis carries values, so both series share one y scale.
        getAxisRight().setEnabled(false);

        getDescription().setEnabled(false);

        // With touch, drag and zoom off, nothing the user does can change the view that showStats
        // sets.
        setTouchEnabled(false);
        setDragEnabled(false);
        setScaleEnabled(false);
        setPinchZoom(false);

        getLegend().setForm(Legend.LegendForm.LINE);
        getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        getLegend().setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/SFUI-Regular.otf"));
        getLegend().setTextColor(ContextCompat.getColor(getContext(), R.color.grey186));
        getLegend().setTextSize(9);
        getLegend().setWordWrapEnabled(true);
    }

    /**
     * Either argument may be null: a missing range or stat list omits that series, and with both
     * missing an empty LineData is set. Example: a range with stats and a null compare range draws
     * one white line labelled with that range.
     */
    public void showStats(HMDateRange dateRange, Pair<List<ViewStat>, List<ViewStat>> viewStats) {
        Pair<Date, Date> range1 = null;
        Pair<Date, Date> range2 = null;
        if (dateRange != null) {
            range1 = dateRange.getRange();
            range2 = dateRange.getCompareRange();
        }

        List<ViewStat> range1Stats = null;
        List<ViewStat> range2Stats = null;
        if (viewStats != null) {
            range1Stats = viewStats.first;
            range2Stats = viewStats.second;
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        ArrayList<Entry> values1 = new ArrayList<>();
        if (range1 != null && range1Stats != null) {
            for (ViewStat viewStat : range1Stats) {
                // Stats with no date or dated after the start of today are dropped; x is the
                // number of points kept so far, so positions stay 0, 1, 2 and so on even when
                // entries are skipped.
                if (viewStat.getDate() != null && !viewStat.getDate().after(DateUtils.startOfToday().getTime())) {
                    values1.add(new Entry(values1.size(), viewStat.count));
                }
            }

            // The legend label is the formatted range, a single date when start and end are equal.
            LineDataSet set1 = new LineDataSet(values1, formatDateRange(range1));
            set1.setLineWidth(2);
            set1.setColor(ContextCompat.getColor(getContext(), R.color.white));
            set1.setCircleColor(Color.TRANSPARENT);
            set1.setDrawValues(false);
            set1.setHighlightEnabled(false);
            set1.setDrawIcons(false);
            set1.setDrawCircleHole(false);

            dataSets.add(set1);
        }

        ArrayList<Entry> values2 = new ArrayList<>();
        if (range2 != null && range2Stats != null) {
            for (ViewStat viewStat : range2Stats) {
                if (viewStat.getDate() != null && !viewStat.getDate().after(DateUtils.startOfToday().getTime())) {
                    values2.add(new Entry(values2.size(), viewStat.count));
                }
            }

            LineDataSet set2 = new LineDataSet(values2, formatDateRange(range2));
            set2.setLineWidth(2);
            set2.setColor(ContextCompat.getColor(getContext(), R.color.watermelon));
            set2.setCircleColor(Color.TRANSPARENT);
            set2.setDrawValues(false);
            set2.setHighlightEnabled(false);
            set2.setDrawIcons(false);
            set2.setDrawCircleHole(false);

            dataSets.add(set2);
        }

        LineData data = new LineData(dataSets);

        setData(data);

        // The axis settings below still apply, since invalidate only schedules the redraw.
        invalidate();

        String dateFormat = "dd MMM";
        // A format is chosen only when there is a comparison range; the whole-month test runs
        // after the seven-day test, so it wins when both hold.
        if (range2 != null) {
            // If they are 7 days apart, only show day name
            if (DateUtils.daysBetween(range2.first, range1.first) == 7 && DateUtils.daysBetween(range2.second, range1.second) == 7) {
                dateFormat = "EEE";
            }

            // If they are all whole months, only show days
            if (range2.first.compareTo(DateUtils.thisMonthRange(range2.first).first) == 0 &&
                    range2.second.compareTo(DateUtils.thisMonthRange(range2.second).second) == 0 &&
                    range1.first.compareTo(DateUtils.thisMonthRange(range1.first).first) == 0 &&
                    range1.second.compareTo(DateUtils.thisMonthRange(range1.second).second) == 0) {
                dateFormat = "dd";
            }
        }

        // With seven or fewer points one label per point is forced at step 1; longer series keep
        // the chart's automatic labels. Example: 5 and 3 kept points give 5 labels at x 0 to 4.
        int totalPoints = Math.max(values1.size(), values2.size());
        if (totalPoints <= 7) {
            getXAxis().setGranularity(1f);
            getXAxis().setLabelCount(totalPoints);
        }

        // Copies that are effectively final, so the lambda can capture them.
        String finalDateFormat = dateFormat;
        List<ViewStat> finalRange1Stats = range1Stats;
        List<ViewStat> finalRange2Stats = range2Stats;
        getXAxis().setValueFormatter((value, axis) -> formatAxisLabel(finalRange1Stats, finalDateFormat, finalRange2Stats, value, axis));
    }

    /**
     * Rounds the axis value to an index and returns that stat's date from range1Stats, falling
     * back to range2Stats only when the index is past the end of the first list; negative or
     * out-of-range indexes give an empty label. Example: value 2.4 rounds to 2 and, with three
     * range1 stats, gives the third stat's date.
     */
    private static String formatAxisLabel(List<ViewStat> range1Stats, String dateFormat, List<ViewStat> range2Stats, float value, AxisBase axis) {
        int index = Math.round(value);

        if (index < 0) {
            return "";
        }

        if (range1Stats != null && index < range1Stats.size()) {
            return DateUtils.formatDate(range1Stats.get(index).date, dateFormat);
        } else if (range2Stats != null && index < range2Stats.size()) {
            return DateUtils.formatDate(range2Stats.get(index).date, dateFormat);
        }

        return "";
    }

    /**
     * Null for a missing range; equal start and end give one short date, otherwise the two short
     * dates joined by a dash.
     */
    private String formatDateRange(Pair<Date, Date> range) {
        if (range == null) {
            return null;
        }

        if (range.first.equals(range.second)) {
            return DateUtils.formatShortDate(range.first);
        }

        return DateUtils.formatShortDate(range.first) + " - " + DateUtils.formatShortDate(range.second);
    }
}
