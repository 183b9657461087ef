/*
 * Builds DateSettingsActivity on a chosen tab and asks its month and week preset fragments for
 * their top rows on given days. It then selects a row and reads the compare rows that selection
 * produces. presets resets TestBackend before building each screen, and text renders a range as
 * start..end in day form. compareRow reads the DateRangeRowView at twice the row index, because
 * rows sit at even child positions in the bottom group.
 */
package nz.co.selvevan.agent.android.datesettings.ranges;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.datesettings.DateSettingsActivity;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.NamedDateRange;
import nz.co.selvevan.agent.android.views.DateRangeRowView;

import static nz.co.selvevan.agent.android.datesettings.DateSettingsActivityTest.tab;
import static org.junit.Assert.assertEquals;

/** The presets' rows for a given day, and the compare rows they give. */
@RunWith(RobolectricTestRunner.class)
public class RangePresetsTest {

    private static <T extends Fragment> T presets(int tabIndex, Class<T> type) {
        TestBackend.freshStart();
        return tab(Robolectric.buildActivity(DateSettingsActivity.class, new Intent().putExtra("tab_index", tabIndex)).setup().get(), type);
    }

    private static String text(NamedDateRange range) {
        return DateUtils.formatDate(range.getStart(), "yyyy-MM-dd") + ".." + DateUtils.formatDate(range.getEnd(), "yyyy-MM-dd");
    }

    private static String compareRow(Fragment presets, int row) {
        LinearLayout rows = presets.getView().findViewById(R.id.linear_layout_bottom_group);
        return text(((DateRangeRowView) rows.getChildAt(row * 2)).getDateRangeOption());
    }

    @Test
    public void lastMonthOnThe31stAndOnTheFirstOfMarch() {
        MonthRangePresets month = presets(1, MonthRangePresets.class);
        NamedDateRange[] on31st = month.getTopOptionModels(DateUtils.parseDate("2025-03-31", "yyyy-MM-dd"));
        // On the last day of a 31-day month, index 0 is the 30 days ending that day, index 1 is
        // the whole current month, and index 2 is the whole previous month, here a 28-day
        // February.
        assertEquals("2025-03-02..2025-03-31", text(on31st[0]));
        assertEquals("2025-03-01..2025-03-31", text(on31st[1]));
        assertEquals("2025-02-01..2025-02-28", text(on31st[2]));

        NamedDateRange[] on1March = month.getTopOptionModels(DateUtils.parseDate("2025-03-01", "yyyy-MM-dd"));
        // On the 1st, index 0 still spans 30 days, so it reaches back into the month before last,
        // while index 2 is still the whole previous month.
        assertEquals("2025-01-31..2025-03-01", text(on1March[0]));
        assertEquals("2025-02-01..2025-02-28", text(on1March[2]));
        // Selecting the previous month gives two compare rows: the month before it, and the same
        // month one year earlier, whose February again ends on the 28th.
        month.onOptionSelected(2, on1March[2]);
        assertEquals("2025-01-01..2025-01-31", compareRow(month, 0));
        assertEquals("2024-02-01..2024-02-28", compareRow(month, 1));
    }

    @Test
    public void weeksRunSundayToSaturday() {
        WeekRangePresets week = presets(0, WeekRangePresets.class);
        NamedDateRange[] onSunday = week.getTopOptionModels(DateUtils.parseDate("2026-12-13", "yyyy-MM-dd"));
        // On a Sunday, index 0 is the seven days ending that day, index 1 is the
        // Sunday-to-Saturday week containing it, and index 2 is the week before. Asking on that
        // week's Saturday gives the same index 1, so Saturday closes the week.
        assertEquals("2026-12-07..2026-12-13", text(onSunday[0]));
        assertEquals("2026-12-13..2026-12-19", text(onSunday[1]));
        assertEquals("2026-12-06..2026-12-12", text(onSunday[2]));
        assertEquals("2026-12-13..2026-12-19", text(week.getTopOptionModels(DateUtils.parseDate("2026-12-19", "yyyy-MM-dd"))[1]));

        // Selecting this week gives, as row 0, the week just before it and, as row 1, the week
        // that starts 28 days earlier.
        week.onOptionSelected(1, onSunday[1]);
        assertEquals("2026-12-06..2026-12-12", compareRow(week, 0));
        assertEquals("2026-11-15..2026-11-21", compareRow(week, 1));
    }
}
