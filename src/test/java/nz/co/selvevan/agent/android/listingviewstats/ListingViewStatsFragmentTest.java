/*
 * Opens a listing's views chart by tapping its row in the listing list, then checks the chart's
 * totals against sums computed directly from stubs/backend-data.json. openChart reuses
 * ListingListFragmentTest.openListingList, captures the intent the row starts and builds the chart
 * activity from it, waiting for the stats table to fill. backendViews is the independent source of
 * expected numbers: it clamps the window to the listing's age and sums the per-day counts. The
 * test then feeds a new range back through the date settings result and waits until the total
 * matches a second computed value.
 */
package nz.co.selvevan.agent.android.listingviewstats;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.util.Date;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.datesettings.DateSettingsActivity;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.listings.ListingListFragmentTest;
import nz.co.selvevan.agent.android.models.HMDateRange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ListingViewStatsFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Signs in before each test so the listing list and chart are loaded for the agent these
        // listings belong to.
        TestBackend.signedInAsJane();
    }

    /** Taps the row at position in ListingListActivity and opens the chart it starts. */
    public static ListingViewStatsActivity openChart(int position) {
        View root = ListingListFragmentTest.openListingList();
        RecyclerView list = root.findViewById(R.id.recycler_view_listings);
        // Positions follow the list's default sort order, so position 1 is the second row, which
        // the test expects to be L2002.
        list.getChildAt(position).performClick();
        Intent intent = shadowOf((Activity) root.getContext()).getNextStartedActivity();
        assertEquals(ListingViewStatsActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes on the extras the row click attached.
        ListingViewStatsActivity activity = Robolectric.buildActivity(ListingViewStatsActivity.class, intent).setup().get();
        // The item count must exceed 1 because the adapter holds a header row even before any day
        // rows arrive.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
                && ((RecyclerView) activity.findViewById(R.id.recycler_view_stats)).getAdapter().getItemCount() > 1);
        return activity;
    }

    /** The listing's views in backend-data.json from fromDaysAgo (at most its listing date) to today. */
    private static int backendViews(String listingId, int fromDaysAgo) throws Exception {
        // The path is relative, so FileReader resolves it against the process working directory
        // and the test must run from the module root.
        JsonObject data = new JsonParser().parse(new FileReader("stubs/backend-data.json")).getAsJsonObject();
        for (JsonElement listing : data.getAsJsonArray("listings")) {
            if (listing.getAsJsonObject().get("id").getAsString().equals(listingId)) {
                // Clamping to listedDaysAgo means a request for 99 days on a listing listed 30
                // days ago sums days 0 to 30 only. An id that is not found leaves fromDaysAgo as
                // passed.
                fromDaysAgo = Math.min(fromDaysAgo, listing.getAsJsonObject().get("listedDaysAgo").getAsInt());
            }
        }
        int total = 0;
        for (JsonElement series : data.getAsJsonArray("views")) {
            // A series without listing_id compares against null and is skipped, so agent-level
            // series never count here.
            if (listingId.equals(((JsonObject) series).has("listing_id") ? ((JsonObject) series).get("listing_id").getAsString() : null)) {
                JsonArray counts = ((JsonObject) series).getAsJsonArray("countsByDaysAgo");
                // The index is days ago, with 0 for today. Both ends are included and the loop
                // stops early at a short series, so fromDaysAgo 6 sums the seven entries 0 to 6.
                for (int daysAgo = 0; daysAgo <= fromDaysAgo && daysAgo < counts.size(); daysAgo++) {
                    total += counts.get(daysAgo).getAsInt();
                }
            }
        }
        return total;
    }

    @Test
    public void aListingRowShowsThatListingsBackendTotal() throws Exception {
        ListingViewStatsActivity activity = openChart(1);
        assertEquals(ListingListFragmentTest.L2002, ((TextView) activity.findViewById(R.id.text_view_address)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.text_view_featured).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_feature_listing).getVisibility());
        // Passing 99 is more than the listing's age, so this is its whole-life total; the
        // assertion expects the chart's default range to cover the whole listing.
        assertEquals(String.valueOf(backendViews("L2002", 99)), ((TextView) activity.findViewById(R.id.text_view_big_value)).getText().toString());
        // a header row and one row per day from the listing date (30 days ago) to today
        assertEquals(1 + 31, ((RecyclerView) activity.findViewById(R.id.recycler_view_stats)).getAdapter().getItemCount());

        // the date settings row, and the range it returns: the last seven days against the week before
        activity.findViewById(R.id.layout_date_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(DateSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The caller name is compared as an exact string.
        assertEquals("ListingViewStatsFragment", settings.getStringExtra("parent_component_name"));
        Pair<Date, Date> week = DateUtils.lastSevenDaysRange(new Date());
        // This is the result date settings would return: tab index 0 and a range pairing the last
        // seven days with the same seven days shifted back one week as the compare period.
        Intent result = new Intent().putExtra("tab_index", 0).putExtra("date_range", new HMDateRange(week,
                new Pair<>(DateUtils.minusDays(week.first, 7), DateUtils.minusDays(week.second, 7))));
        // receiveResult delivers the result to the activity as if the settings screen it started
        // had finished with RESULT_OK.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, result);
        TextView total = activity.findViewById(R.id.text_view_big_value);
        // A value of 6 covers days 0 to 6, which are the seven days lastSevenDaysRange spans.
        String weekTotal = String.valueOf(backendViews("L2002", 6));
        // The reload after the new range is asynchronous, so the test polls until the text matches
        // instead of asserting at once.
        TestBackend.idleUntil(() -> total.getText().toString().equals(weekTotal));
        // Once a compare range is set, the change figure is expected to be shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_change_value).getVisibility());
    }
}
