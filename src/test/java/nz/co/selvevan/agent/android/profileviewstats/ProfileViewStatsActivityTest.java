/*
 * Checks the profile-views chart screen against sums that MyStatsFragmentTest.views computes from
 * the stub data: its total, percent change and colour, chart series and table rows. loaded signs
 * in, builds the given activity with an optional intent and pumps until the big value has text.
 * The two text helpers read a TextView from the activity's content root or from a single row. Date
 * ranges arrive through the extra_key_date_range extra; with no intent, the screen's default is
 * expected to be the last seven days against the seven before.
 */
package nz.co.selvevan.agent.android.profileviewstats;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Locale;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.common.widget.StatsLineChart;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.HMDateRange;

import static nz.co.selvevan.agent.android.TestBackend.pumpUntil;
import static nz.co.selvevan.agent.android.stats.MyStatsFragmentTest.views;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileViewStatsActivityTest {

    public static String text(Activity screen, int id) {
        // android.R.id.content is the frame that holds the activity's own layout.
        return text(screen.findViewById(android.R.id.content), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The chart screen after its first load, opened with the given intent. */
    public static Activity loaded(Class<? extends Activity> type, Intent intent) throws Exception {
        // Signing in happens here rather than in a @Before because loaded is public and other test
        // classes call it.
        TestBackend.signedInAsJane();
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Non-empty big-value text is the readiness signal; every other field is read only after
        // it.
        pumpUntil(() -> text(screen, R.id.text_view_big_value).length() > 0);
        return screen;
    }

    @Test
    public void lastSevenDaysAgainstTheSevenBefore() throws Exception {
        // A null intent leaves the screen on its default range.
        Activity screen = loaded(ProfileViewStatsActivity.class, null);
        // views counts days ago with both ends included, so 0 to 6 is the last seven days and 7 to
        // 13 is the week before.
        int current = views("face_view", "A100", 0, 6);
        int previous = views("face_view", "A100", 7, 13);
        assertEquals(String.valueOf(current), text(screen, R.id.text_view_big_value));
        TextView change = screen.findViewById(R.id.text_view_change_value);
        // For example, current 120 and previous 100 gives 20.0, shown as "+20.0%". This
        // expectation needs a non-zero previous total.
        double percent = (current - previous) * 100.0 / previous;
        // The "+" is added only for non-negative values because %.1f already prints the minus
        // sign. The default locale is used so the decimal separator matches the screen's.
        assertEquals(String.format(Locale.getDefault(), "%s%.1f%%", percent >= 0 ? "+" : "", percent), change.getText().toString());
        assertEquals(ContextCompat.getColor(screen, percent >= 0 ? R.color.light_green : R.color.orange_red), change.getCurrentTextColor());
        assertEquals(2, ((StatsLineChart) screen.findViewById(R.id.line_chart)).getData().getDataSets().size());

        RecyclerView table = screen.findViewById(R.id.recycler_view_stats);
        // Adapter position 0 is the header, so position 1 is the newest data row, which is today.
        pumpUntil(() -> table.findViewHolderForAdapterPosition(1) != null);
        View newest = table.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(DateUtils.formatDate(new Date(), "EEE, dd MMM"), text(newest, R.id.text_view_title));
        assertEquals(String.valueOf(views("face_view", "A100", 0, 0)), text(newest, R.id.text_view_value1));
        // Value 2 is day 7, the same weekday in the compare week.
        assertEquals(String.valueOf(views("face_view", "A100", 7, 7)), text(newest, R.id.text_view_value2));
    }

    @Test
    public void growthFromAnEmptyComparePeriodIsAHundredPercent() throws Exception {
        Date today = DateUtils.startOfToday().getTime();
        // The current range covers the ten days ending today. The compare range is ten days
        // starting 409 days ago, and the test expects it to hold no views.
        Intent intent = new Intent().putExtra("extra_key_date_range", new HMDateRange(
                new Pair<>(DateUtils.minusDays(today, 9), today),
                new Pair<>(DateUtils.minusDays(today, 409), DateUtils.minusDays(today, 400))));
        Activity screen = loaded(ProfileViewStatsActivity.class, intent);
        // Days ago 0 to 9 are the same ten days as the range from today minus 9 to today.
        assertEquals(String.valueOf(views("face_view", "A100", 0, 9)), text(screen, R.id.text_view_big_value));
        assertEquals("+100.0%", text(screen, R.id.text_view_change_value));
    }

    @Test
    public void rangesOverNinetyTwoDaysChartOnePointPerMonth() throws Exception {
        // The range spans 100 days, which is over the 92-day limit in the test's name. The compare
        // range is 101 days ending the day before start.
        Date today = DateUtils.startOfToday().getTime();
        Date start = DateUtils.minusDays(today, 100);
        Intent intent = new Intent().putExtra("extra_key_date_range", new HMDateRange(new Pair<>(start, today),
                new Pair<>(DateUtils.minusDays(start, 101), DateUtils.minusDays(start, 1))));
        Activity screen = loaded(ProfileViewStatsActivity.class, intent);
        ILineDataSet line = ((StatsLineChart) screen.findViewById(R.id.line_chart)).getData().getDataSets().get(0);
        int points = 0;
        // One point is expected for each calendar month, from the month containing start through
        // the month containing today.
        for (Date month = DateUtils.thisMonthRange(start).first; !month.after(today); month = DateUtils.plusMonths(month, 1)) {
            // The month's end lies in the future for the current month, which gives a negative day
            // count, so it is clamped to 0 (today).
            int newest = Math.max(0, DateUtils.daysBetween(DateUtils.thisMonthRange(month).second, today));
            // The first month usually begins before start, so its oldest day is clamped to 100 and
            // only days inside the range are counted.
            int oldest = Math.min(100, DateUtils.daysBetween(month, today));
            assertEquals(views("face_view", "A100", newest, oldest), (int) line.getEntryForIndex(points++).getY());
        }
        // This also rules out extra points after the last month checked.
        assertEquals(points, line.getEntryCount());
    }
}
