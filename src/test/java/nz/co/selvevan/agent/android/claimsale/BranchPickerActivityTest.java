/*
 * Drives the branch picker against the signed-in test backend. Each test types a query into the
 * search view and waits until the result list's first row shows the expected text. It then taps
 * that row or the cancel menu item and checks the result the activity finishes with. The search
 * helper lays the list out on every poll, because rows only get view holders once the RecyclerView
 * has been measured and laid out.
 */
package nz.co.selvevan.agent.android.claimsale;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nz.co.selvevan.agent.android.R;
import nz.co.selvevan.agent.android.TestBackend;
import nz.co.selvevan.agent.android.data.models.HMBranchSearchResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BranchPickerActivityTest {

    private BranchPickerActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestBackend.signedInAsJane();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the list is looked up.
        activity = Robolectric.buildActivity(BranchPickerActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
    }

    /** Types the query and waits until the list shows the given first row. */
    private TextView search(String query, String firstRow) {
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery(query, false);
        // The polling callback measures and lays out the list each time. Without that,
        // findViewHolderForAdapterPosition keeps returning null even after the adapter holds
        // results. The 1000 by 2000 box only has to be big enough for the first row.
        TestBackend.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && ((TextView) row.itemView).getText().toString().equals(firstRow);
        });
        // The row's own view is returned so the caller can tap it, or hold it across a refresh as
        // the first test does.
        return (TextView) list.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void choosingASearchedBranchReturnsIt() {
        TextView row = search("lynn", "Grey Lynn - Lynn & Co Real Estate Ltd");
        // A tap while the list refreshes, before the row has a position again, returns nothing.
        list.getAdapter().notifyDataSetChanged();
        // This tap goes to the view captured before notifyDataSetChanged, so it lands while the
        // adapter has no bound position for it.
        row.performClick();
        assertFalse(activity.isFinishing());

        // Searching again waits until the row is bound once more, so this tap resolves to the Grey
        // Lynn branch.
        search("lynn", "Grey Lynn - Lynn & Co Real Estate Ltd").performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picker returns the chosen HMBranchSearchResult under the "branch" extra, and the
        // test backend gives the Grey Lynn branch the id B20.
        assertEquals("B20", ((HMBranchSearchResult) shadowOf(activity).getResultIntent().getParcelableExtra("branch")).id);
    }

    @Test
    public void noMatchShowsNoResultAndCancelReturnsNothing() {
        search("zzz", "No result").performClick();
        // The "No result" placeholder is the list's only item, and tapping it leaves the picker
        // open.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.menu_cancel);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel finishes with RESULT_CANCELED and sets no result intent at all, so callers get no
        // branch extra.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
