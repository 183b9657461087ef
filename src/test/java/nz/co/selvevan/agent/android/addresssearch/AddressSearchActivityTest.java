/*
 * Robolectric tests of the address search screen, opened from the agent dashboard as in the app.
 * The tests drive the toolbar's search view and the two toggle rows, then read the visible rows by
 * title. pump and waitFor wait until the rows match, because searches, history saves and location
 * lookups finish asynchronously.
 */
package nz.co.selvevan.agent.android.addresssearch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.agentdashboard.AgentDashboardActivity;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.propertydetails.PropertyDetailsActivity;
import nz.co.selvevan.agent.android.propertydetails.PropertyDetailsActivityTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Address search as Jane opens it from her dashboard, against the properties of backend-data.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AddressSearchActivityTest {

    /**
     * Addresses in the form the test data has them. Rows show the full string, while the details
     * screen's address line drops the part after the suburb, as the first test checks.
     */
    static final String P1001 = "12 Ponsonby Road, Ponsonby, Auckland 1011";
    static final String P1010 = "64 Ponsonby Road, Ponsonby, Auckland 1011";

    private Activity search;
    private RecyclerView list;
    /**
     * Section headers are compared upper-cased because the rows show them that way; noSearches is
     * the history section's empty message.
     */
    private String results, suburbs, history, noSearches;

    @Before
    public void setUp() throws Exception {
        TestBackend.signedInAsJane();
        // Cleared so that the history section starts with its empty message, which every test
        // expects.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_latest_searches", 0).edit().clear().commit();
        AgentDashboardActivity dashboard = Robolectric.buildActivity(AgentDashboardActivity.class).setup().get();
        // Opened through the dashboard so that the search intent carries the extras the dashboard
        // adds, such as the query hint checked in the first test.
        dashboard.openPropertySearch();
        search = Robolectric.buildActivity(AddressSearchActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        list = (RecyclerView) ((AddressSearchActivity) search).getSupportFragmentManager().findFragmentById(R.id.fragment_address_search).getView();
        results = search.getString(R.string.address_search_title_search_results).toUpperCase();
        suburbs = search.getString(R.string.address_search_title_header_surrounding_suburbs).toUpperCase();
        history = search.getString(R.string.address_search_title_header_history).toUpperCase();
        noSearches = search.getString(R.string.address_search_message_no_searches);
    }

    private SearchView searchView() {
        // The search view is an action view in the toolbar's menu, not part of the layout, so it
        // is fetched through the menu item.
        return (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search_menu).getActionView();
    }

    /** The shown rows' titles. */
    private List<String> rows() {
        // Only children that are laid out are read; the h1600dp config gives a screen tall enough
        // to fit every row these tests expect.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_title)).getText().toString());
        }
        return rows;
    }

    /** Runs the looper and its clock (the search pauses 500 ms) until done. */
    private static void pump(BooleanSupplier done) {
        TestBackend.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** Waits until the rows below the two toggles are expected. */
    private void waitFor(String... expected) {
        // The first two rows are always the surrounding-suburbs and current-location toggles, so
        // each expected list is prefixed with them.
        List<String> rows = new ArrayList<>(Arrays.asList(search.getString(R.string.address_search_title_surrounding_suburbs),
                search.getString(R.string.address_search_title_currrent_location)));
        rows.addAll(Arrays.asList(expected));
        try {
            pump(() -> rows().equals(rows));
        } catch (AssertionError timedOut) {
            // On timeout the lists are compared again, so the failure shows the expected and
            // actual rows instead of just "timed out".
            assertEquals(rows, rows());
        }
    }

    private View row(String title) {
        // Takes the first row with that title. A missing title gives index -1, and getChildAt then
        // returns null.
        return list.getChildAt(rows().indexOf(title));
    }

    /**
     * Position 0 is the surrounding-suburbs toggle and position 1 the current-location toggle;
     * clicking the switch inside the row flips it.
     */
    private void toggle(int position) {
        list.getChildAt(position).findViewById(R.id.switch_button).performClick();
    }

    @Test
    public void typingListsMatchesAndTappingOneOpensItAndSavesIt() {
        assertEquals(search.getString(R.string.search_property), searchView().getQueryHint().toString());
        waitFor(history, noSearches);

        searchView().setQuery("ponsonby road", false);
        waitFor(results, P1001, P1010, history, noSearches);
        row(P1010).performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(PropertyDetailsActivity.class.getName(), details.getComponent().getClassName());
        HMPropertyAddress address = details.getParcelableExtra("address");
        assertEquals(P1010, address.getAddress());
        assertTrue(address.getLatitude() != 0);
        // The tapped address is saved to history in the background, so its history row appears
        // only after the wait.
        waitFor(results, P1001, P1010, history, P1010);
        assertEquals("64 Ponsonby Road, Ponsonby", PropertyDetailsActivityTest.text(PropertyDetailsActivityTest.details(address), R.id.text_view_address));

        // With the one-letter query the results section is gone and only the history remains.
        searchView().setQuery("p", false);
        waitFor(history, P1010);
    }

    @Test
    public void surroundingSuburbsOfTheFirstResultOrTheTypedSuburbAndTheAddressesOfOne() {
        toggle(0);
        waitFor(suburbs, search.getString(R.string.address_search_message_no_entered_search), history, noSearches);

        searchView().setQuery("ponsonby road", false);
        // 11 rows: two toggles, the results header and two addresses, the suburbs header and three
        // suburbs, then the history header and its empty message.
        pump(() -> rows().size() == 11);
        assertEquals(Arrays.asList(results, P1001, P1010, suburbs), rows().subList(2, 6));
        // The three suburbs are compared as a set, because their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Grey Lynn", "Herne Bay", "Freemans Bay")), new HashSet<>(rows().subList(6, 9)));
        row("Grey Lynn").performClick();
        // Tapping a suburb replaces the suburb list with that suburb's upper-cased header and its
        // addresses.
        waitFor(results, P1001, P1010, "GREY LYNN", "88 Richmond Road, Grey Lynn", "3 Hakanoa Street, Grey Lynn", history, noSearches);
        row("GREY LYNN").findViewById(R.id.button_clear).performClick();
        pump(() -> rows().size() == 11 && rows().contains("Grey Lynn"));

        searchView().setQuery("westmere village", false); // no address: the suburbs around Westmere
        // 7 rows: two toggles, the suburbs header and two suburbs, the history header and its
        // empty message. There is no results section, because no address matches.
        pump(() -> rows().size() == 7 && rows().containsAll(Arrays.asList(suburbs, "Grey Lynn", "Herne Bay")));
    }

    @Test
    public void currentLocationAsksForThePermissionAndWithItListsNearbyAddresses() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-36.8565);
        here.setLongitude(174.7465);
        shadowOf((LocationManager) search.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        String current = search.getString(R.string.address_search_title_currrent_location).toUpperCase();
        String noneInRange = search.getString(R.string.address_search_message_none_in_range);

        toggle(1);
        // Without the permission, the section shows its none-in-range message while the permission
        // request is made.
        waitFor(current, noneInRange, history, noSearches);
        ShadowActivity.PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        // The denial is delivered by hand, because Robolectric shows no permission dialog; the
        // section stays as it was.
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        waitFor(current, noneInRange, history, noSearches);

        // granted in the system settings, then the toggle off and on again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        toggle(1);
        waitFor(history, noSearches);
        toggle(1);
        // Nearby rows show the address without its last part, and three addresses of the test data
        // lie within range of the set location.
        waitFor(current, "12 Ponsonby Road, Ponsonby", "45 Jervois Road, Ponsonby", "64 Ponsonby Road, Ponsonby", history, noSearches);
    }

    @Test
    public void historyKeepsTappedAddressesOnceNewestFirstFillsTheSearchAndClears() {
        String p1002 = "45 Jervois Road, Ponsonby, Auckland 1011", p1007 = "150 Jervois Road, Herne Bay, Auckland 1011";
        searchView().setQuery("jervois", false);
        waitFor(results, p1002, p1007, history, noSearches);
        row(p1002).performClick(); // each save runs on its own thread: one tap at a time
        waitFor(results, p1002, p1007, history, p1002);
        row(p1007).performClick();
        waitFor(results, p1002, p1007, history, p1007, p1002);
        row(p1002).performClick();
        // Tapping an address again keeps a single entry for it and moves it to the top, newest
        // first.
        waitFor(results, p1002, p1007, history, p1002, p1007);

        shadowOf(search).clearNextStartedActivities();
        // lastIndexOf picks the history row, because the same address also appears under results.
        list.getChildAt(rows().lastIndexOf(p1007)).performClick();
        assertEquals(p1007, searchView().getQuery().toString());
        assertEquals(p1007, ((HMPropertyAddress) shadowOf(search).getNextStartedActivity().getParcelableExtra("address")).getAddress());
        // Tapping a history entry fills the query, so the results narrow to that single address.
        waitFor(results, p1007, history, p1002, p1007);

        row(history).findViewById(R.id.button_clear).performClick();
        waitFor(results, p1007, history, noSearches);
    }
}
