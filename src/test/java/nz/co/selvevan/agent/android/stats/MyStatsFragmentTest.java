/*
 * Checks the dashboard's performance section. Its listing and profile tiles show today's totals
 * from the stub data, paging a tile moves its indicator and changes its subtitle, and the
 * full-profile tile opens its screen with a range covering only today. views is the shared source
 * of expected numbers that other stats tests import statically. pager finds a tile's host fragment
 * inside MyStatsFragment, and tile finds one of its pages by the tag FragmentPagerAdapter gives
 * it.
 */
package nz.co.selvevan.agent.android.stats;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rd.PageIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.util.Date;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.agentdashboard.AgentDashboardActivity;
import nz.co.selvevan.agent.android.fullprofileviewstats.FullProfileViewStatsActivity;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.HMDateRange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static nz.co.selvevan.agent.android.TestBackend.pumpUntil;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyStatsFragmentTest {

    /** The views of an agent (or of its listings) from newest to oldest days ago, both included, per stubs/backend-data.json. */
    public static int views(String action, String agentId, int newestDaysAgo, int oldestDaysAgo) throws Exception {
        // The path is relative, so it resolves against the working directory.
        JsonObject data = new JsonParser().parse(new FileReader("stubs/backend-data.json")).getAsJsonObject();
        int total = 0;
        for (JsonElement element : data.getAsJsonArray("views")) {
            JsonObject series = element.getAsJsonObject();
            // A series starts out owned by its agent_id; a listing series is then credited to that
            // listing's agent, so an agent's total also includes views of its listings.
            String owner = series.has("agent_id") ? series.get("agent_id").getAsString() : null;
            for (JsonElement listing : data.getAsJsonArray("listings")) {
                // JsonElement equality compares JSON values, so a numeric listing_id would not
                // match a string id.
                if (series.has("listing_id") && listing.getAsJsonObject().get("id").equals(series.get("listing_id"))) {
                    owner = listing.getAsJsonObject().get("agent_id").getAsString();
                }
            }
            // The action and owner filters sit in the loop condition, so a series that does not
            // match runs no iterations. Both ends are included and a short series stops early;
            // newest 0 and oldest 6 sum indices 0 to 6.
            for (int day = newestDaysAgo; action.equals(series.get("action").getAsString()) && agentId.equals(owner)
                    && day <= oldestDaysAgo && day < series.getAsJsonArray("countsByDaysAgo").size(); day++) {
                total += series.getAsJsonArray("countsByDaysAgo").get(day).getAsInt();
            }
        }
        return total;
    }


    /**
     * Tile fragments are children of MyStatsFragment, so they are looked up in its child manager.
     * An AssertionError is thrown if the section is not among the activity's fragments.
     */
    private static Fragment pager(AgentDashboardActivity dashboard, int id) {
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyStatsFragment) {
                return fragment.getChildFragmentManager().findFragmentById(id);
            }
        }
        throw new AssertionError("no my stats section");
    }

    private static View tile(Fragment pager, int position) {
        // The tag format is "android:switcher:" followed by the pager id and the position, as
        // FragmentPagerAdapter tags its pages. An uncreated page gives null here and getView would
        // throw, so the test pumps until the tag exists first.
        return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    @Test
    public void tilesShowTheBackendsTotalsAndOpenTheirScreens() throws Exception {
        // Signs in before building the dashboard so the tiles load this agent's totals.
        TestBackend.signedInAsJane();
        AgentDashboardActivity dashboard = Robolectric.buildActivity(AgentDashboardActivity.class).setup().get();
        // Opens the performance section, which is where MyStatsFragment lives.
        dashboard.findViewById(R.id.button_performance).performClick();

        Fragment listings = pager(dashboard, R.id.fragment_listing_views_tile);
        pumpUntil(() -> listings.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0") != null);
        TextView todaysListingViews = tile(listings, 0).findViewById(R.id.text_view_value);
        // The value turns visible only once loaded, so its text is read after that.
        pumpUntil(() -> todaysListingViews.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(views("listing_view", "A100", 0, 0)), todaysListingViews.getText().toString());

        Fragment profileViews = pager(dashboard, R.id.fragment_profile_views_tile);
        pumpUntil(() -> profileViews.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0") != null);
        TextView todaysProfileViews = tile(profileViews, 0).findViewById(R.id.text_view_value);
        pumpUntil(() -> todaysProfileViews.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(views("face_view", "A100", 0, 0)), todaysProfileViews.getText().toString());

        ((ViewPager) listings.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals(1, ((PageIndicatorView) listings.getView().findViewById(R.id.indicator)).getSelection());
        assertEquals(dashboard.getString(R.string.my_stats_tile_subtitle_last_7_days),
                ((TextView) listings.getView().findViewById(R.id.text_view_date)).getText().toString());

        // Tapping page 0 of the full-profile tile starts its stats screen.
        tile(pager(dashboard, R.id.fragment_full_profile_views_tile), 0).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(FullProfileViewStatsActivity.class.getName(), started.getComponent().getClassName());
        HMDateRange range = started.getParcelableExtra("extra_key_date_range");
        Date today = DateUtils.startOfToday().getTime();
        assertEquals(today, range.getRange().first);
        // The range runs from the start of today to the start of tomorrow, which is one day, and
        // there is no compare range.
        assertEquals(DateUtils.plusDays(today, 1), range.getRange().second);
        assertNull(range.getCompareRange());
    }
}
