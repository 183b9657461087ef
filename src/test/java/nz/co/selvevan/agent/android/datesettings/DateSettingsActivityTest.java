/*
 * Drives DateSettingsActivity the way a chart screen opens it and checks the range it hands back.
 * open clicks the chart's date row and captures the started intent into request[0], so the test
 * can later deliver a result for that same request. It then builds the settings screen from that
 * intent and selects a tab. tab finds the attached fragment of a given class. The tests cover
 * saving this month with compare off, the chart's response to that result and to a cancel, and the
 * earliest day the custom end picker allows.
 */
package nz.co.selvevan.agent.android.datesettings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.datesettings.ranges.CustomRangeSettings;
import nz.co.selvevan.agent.android.datesettings.ranges.MonthRangePresets;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.profileviewstats.ProfileViewStatsActivity;

import static nz.co.selvevan.agent.android.profileviewstats.ProfileViewStatsActivityTest.loaded;
import static nz.co.selvevan.agent.android.profileviewstats.ProfileViewStatsActivityTest.text;
import static nz.co.selvevan.agent.android.TestBackend.pumpUntil;
import static nz.co.selvevan.agent.android.stats.MyStatsFragmentTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateSettingsActivityTest {

    /** Date settings as the chart's date row opens them, on the given tab. */
    static DateSettingsActivity open(Activity chart, Intent[] request, int tab) {
        chart.findViewById(R.id.layout_date_settings).performClick();
        // The intent goes into the caller's array so the caller gets it back alongside the
        // returned activity and can answer that request later.
        request[0] = shadowOf(chart).getNextStartedActivity();
        DateSettingsActivity settings = Robolectric.buildActivity(DateSettingsActivity.class, request[0]).setup().get();
        ((TabLayout) settings.findViewById(R.id.date_setting_tabs)).getTabAt(tab).select();
        return settings;
    }

    public static <T extends Fragment> T tab(DateSettingsActivity settings, Class<T> type) {
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // When no attached fragment matches, this fails with the class name instead of returning
        // null and causing a later NullPointerException.
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void thisMonthWithoutCompareReloadsTheChartAndBackKeepsIt() throws Exception {
        Activity chart = loaded(ProfileViewStatsActivity.class, null);
        Intent[] request = new Intent[1];
        DateSettingsActivity settings = open(chart, request, 1);
        MonthRangePresets month = tab(settings, MonthRangePresets.class);
        // In the month tab, top option 1 is the preset that runs from the 1st of the current
        // month, the same range DateUtils.thisMonthRange gives below.
        month.topOptions.get(1).performClick();
        assertTrue(month.getView().findViewById(R.id.linear_layout_bottom_group).getHeight() > 0);
        month.getView().findViewById(R.id.switch_button_compare_to).performClick();
        // Switching compare off collapses the bottom group, but not within the same pass, so the
        // test pumps until its height reaches zero.
        pumpUntil(() -> month.getView().findViewById(R.id.linear_layout_bottom_group).getHeight() == 0);
        // Clicking save sets the result intent that is read next; compare is off, so the saved
        // range has no compare range.
        shadowOf(settings).clickMenuItem(R.id.save);

        Intent result = shadowOf(settings).getResultIntent();
        HMDateRange range = result.getParcelableExtra("date_range");
        Pair<Date, Date> thisMonth = DateUtils.thisMonthRange(new Date());
        assertEquals(thisMonth.first, range.getRange().first);
        assertEquals(thisMonth.second, range.getRange().second);
        assertNull(range.getCompareRange());

        shadowOf(chart).receiveResult(request[0], Activity.RESULT_OK, result);
        // Delivering RESULT_OK with the saved intent makes the chart reload. With no compare range
        // the change value is hidden, which is what the pump waits for.
        pumpUntil(() -> chart.findViewById(R.id.text_view_change_value).getVisibility() == View.GONE);
        String shown = DateUtils.formatShortDate(thisMonth.first) + " - " + DateUtils.formatShortDate(thisMonth.second);
        assertEquals(shown, text(chart, R.id.text_view_current_date));
        assertEquals(View.GONE, chart.findViewById(R.id.text_view_previous_date).getVisibility());
        int daysSoFar = DateUtils.toCalendar(new Date()).get(Calendar.DAY_OF_MONTH);
        // The expected total sums face_view counts for A100 over offsets 0 to daysSoFar - 1. On
        // the 10th of a month, for example, that is ten values, 0 to 9, one for each day so far.
        assertEquals(String.valueOf(views("face_view", "A100", 0, daysSoFar - 1)), text(chart, R.id.text_view_big_value));

        open(chart, request, 0).onBackPressed();
        // Back from the settings screen returns RESULT_CANCELED with no data, and the chart keeps
        // the this-month dates it already showed.
        shadowOf(chart).receiveResult(request[0], Activity.RESULT_CANCELED, null);
        assertEquals(shown, text(chart, R.id.text_view_current_date));
    }

    @Test
    public void theCustomEndCannotComeBeforeTheStart() throws Exception {
        Activity chart = loaded(ProfileViewStatsActivity.class, null);
        DateSettingsActivity settings = open(chart, new Intent[1], 2);
        CustomRangeSettings custom = tab(settings, CustomRangeSettings.class);
        // The start is read from the first top option before the second is clicked, which opens a
        // date picker for the end.
        Date start = custom.topOptions.get(0).getDateRangeOption().getStart();
        custom.topOptions.get(1).performClick();

        // The calendar offers no day before the minimum, so the end comes at least a day after the start.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's minimum, in milliseconds, is one day after the start, so the end can never
        // equal or precede the start.
        assertEquals(DateUtils.plusDays(start, 1).getTime(), picker.getDatePicker().getMinDate());
        Calendar end = DateUtils.toCalendar(DateUtils.plusDays(start, 2));
        picker.getDatePicker().updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second top option stores the picked end date in its start field.
        assertEquals(end.getTime(), custom.topOptions.get(1).getDateRangeOption().getStart());
        // An end two days after the start makes a three-day range, so the first compare row starts
        // three days earlier, at start minus 3.
        assertEquals(DateUtils.minusDays(start, 3), custom.bottomOptions.get(0).getDateRangeOption().getStart());
    }
}
