/*
 * Drives the agent dashboard and the listing list screen against the stub backend, then reads the
 * listing rows by their address text to check row order, the featured mark and the sort dialog.
 * openSection and openListingList each build an activity and hand its listing view to listed,
 * which pumps until the list is shown with the expected number of rows. rows reads the addresses
 * of the laid-out children in screen order. sortBy works the sort dialog and waits again, so every
 * assertion reads a settled list. Other tests reuse openListingList and the address constants.
 */
package nz.co.selvevan.agent.android.listings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.agentdashboard.AgentDashboardActivity;
import nz.co.selvevan.agent.android.featureproperty.FeaturePropertyActivity;
import nz.co.selvevan.agent.android.models.HMPropertyListing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jane's listings in backend-data.json: L2001 (featured, 371 views), L2002 (137), L2003 (116). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ListingListFragmentTest {

    /**
     * These are the addresses exactly as the rows show them; every ordering check compares whole
     * rows against these strings.
     */
    public static final String L2001 = "12 Ponsonby Road, Ponsonby, Auckland 1011";
    public static final String L2002 = "88 Richmond Road, Grey Lynn, Auckland 1021";
    public static final String L2003 = "21 Sarsfield Street, Herne Bay, Auckland 1011";

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the backend answers for the same signed-in agent that these
        // three listings belong to.
        TestBackend.signedInAsJane();
    }

    /** The dashboard's drawer row at menuPosition opens a listing section; returns it once listed. */
    public static View openSection(int menuPosition, int rows) {
        // setup() takes the activity through create, start and resume, so the drawer's
        // RecyclerView has laid-out view holders; findViewHolderForAdapterPosition returns null
        // for a position that is not laid out, and the click would then throw.
        AgentDashboardActivity activity = Robolectric.buildActivity(AgentDashboardActivity.class).setup().get();
        RecyclerView menu = activity.findViewById(R.id.recycler_view_menu);
        menu.findViewHolderForAdapterPosition(menuPosition).itemView.performClick();
        // The chosen section's fragment sits in fragment_container, and its root view is what
        // listed searches.
        return listed(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView(), rows);
    }

    /** ListingListActivity (the listing-views tile's screen) once it lists the agent's listings. */
    public static View openListingList() {
        ListingListActivity activity = Robolectric.buildActivity(ListingListActivity.class).setup().get();
        // Waits for three rows, which is the agent's whole listing set.
        return listed(activity.findViewById(R.id.fragment_listing_list), 3);
    }

    private static View listed(View root, int rows) {
        RecyclerView list = root.findViewById(R.id.recycler_view_listings);
        // Both conditions are needed, because the layout can turn visible before the adapter has
        // its rows. getChildCount counts only attached rows, so the expected count must fit in the
        // height given by the class's h1200dp qualifier.
        TestBackend.idleUntil(() -> root.findViewById(R.id.listings_layout).getVisibility() == View.VISIBLE && list.getChildCount() == rows);
        return root;
    }

    static List<String> rows(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view_listings);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children are read in layout order, so the list is in top-to-bottom screen order, and
            // a row scrolled off screen would be missing.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text_view_address)).getText().toString());
        }
        return rows;
    }

    /** Picks option in the sort dialog, Set, and waits for the re-sorted list. */
    private static AlertDialog sortBy(View root, int option, int rows) {
        root.findViewById(R.id.layout_sort_by).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The option is a zero-based index into the dialog's choices and is passed as both
        // position and id; for example, 2 in the full-list dialog is the choice the test then
        // expects to be labelled "Least viewed".
        dialog.getListView().performItemClick(null, option, option);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the callbacks posted by the Set button run before polling
        // starts.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = root.findViewById(R.id.recycler_view_listings);
        // isLayoutRequested is checked here because a re-sort keeps the same child count, so only
        // a finished layout pass shows that the children carry the new order.
        TestBackend.idleUntil(() -> root.findViewById(R.id.listings_layout).getVisibility() == View.VISIBLE
                && list.getChildCount() == rows && !list.isLayoutRequested());
        // The dialog is returned so callers can check how many choices it offered.
        return dialog;
    }

    @Test
    public void myListingsSortByBackendViews() {
        // Drawer position 1 opens the section that lists all three listings.
        View root = openSection(1, 3);
        // featured first, then by views
        assertEquals(Arrays.asList(L2001, L2002, L2003), rows(root));
        View featuredRow = ((RecyclerView) root.findViewById(R.id.recycler_view_listings)).getChildAt(0);
        assertEquals(View.VISIBLE, featuredRow.findViewById(R.id.text_view_featured).getVisibility());
        assertEquals(View.GONE, featuredRow.findViewById(R.id.button_upgrade).getVisibility());

        // Choice 2 gives ascending views (116, 137, 371), which reverses the default order; choice
        // 1 then restores featured-first order.
        assertEquals(3, sortBy(root, 2, 3).getListView().getCount());
        assertEquals(Arrays.asList(L2003, L2002, L2001), rows(root));
        assertEquals("Least viewed", ((TextView) root.findViewById(R.id.text_view_sort_by_option)).getText().toString());
        sortBy(root, 1, 3);
        assertEquals(Arrays.asList(L2001, L2002, L2003), rows(root));
    }

    @Test
    public void featureAListingHidesTheFeaturedListing() {
        // Drawer position 2 lists only two rows, and the featured listing is not among them.
        View root = openSection(2, 2);
        assertEquals(Arrays.asList(L2002, L2003), rows(root));
        // In this two-choice dialog, choice 1 gives ascending views (116 before 137), so choice
        // indexes differ between the two sections.
        assertEquals(2, sortBy(root, 1, 2).getListView().getCount());
        assertEquals(Arrays.asList(L2003, L2002), rows(root));

        ((RecyclerView) root.findViewById(R.id.recycler_view_listings)).getChildAt(0).findViewById(R.id.button_upgrade).performClick();
        Intent intent = shadowOf((Activity) root.getContext()).getNextStartedActivity();
        assertEquals(FeaturePropertyActivity.class.getName(), intent.getComponent().getClassName());
        // L2003 is the first row after the ascending sort.
        assertEquals("L2003", ((HMPropertyListing) intent.getParcelableExtra("listing")).id);
    }
}
