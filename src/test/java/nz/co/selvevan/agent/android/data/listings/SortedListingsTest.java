/*
 * Feeds SortedListings two MutableLiveData sources and checks the order it publishes for each
 * ListingSort. One source is the listing list and the other is a map of view counts keyed by
 * listing id. Every test goes through sorted, which wires both sources, subscribes to the result
 * and then posts the listings before the counts. A test may push further values into counts
 * afterwards to see how the result reacts. ids reduces the published Resource to its sequence of
 * ids, so orders compare as plain lists.
 */
package nz.co.selvevan.agent.android.data.listings;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.selvevan.agent.android.data.models.ListingSort;
import nz.co.selvevan.agent.android.data.repository.ErrorType;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.models.ListingViewStat;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SortedListingsTest {

    /**
     * JUnit builds a new test instance for each test method, so these sources start empty every
     * time and values set in one test never reach another.
     */
    private final MutableLiveData<Resource<List<HMPropertyListing>>> listings = new MutableLiveData<>();
    private final MutableLiveData<Resource<Map<String, ListingViewStat>>> counts = new MutableLiveData<>();

    /** Listings a (featured), b, c, d, with views a 5, b 9, c 2 and none for d. */
    private LiveData<Resource<List<HMPropertyListing>>> sorted(ListingSort sort) throws Exception {
        List<HMPropertyListing> list = new ArrayList<>();
        for (String id : new String[] {"a", "b", "c", "d"}) {
            list.add(new HMPropertyListing(new JSONObject().put("id", id).put("featured_at", id.equals("a") ? "2019-05-01" : "")));
        }
        Map<String, ListingViewStat> views = new HashMap<>();
        // Only the first three listings get a stat, so d has no map entry at all; that is the
        // unviewed case the view sorts must place.
        for (int i = 0; i < 3; i++) {
            ListingViewStat stat = new ListingViewStat(null, "listing_view", list.get(i).id);
            stat.count = new int[] {5, 9, 2}[i];
            views.put(stat.listingId, stat);
        }
        LiveData<Resource<List<HMPropertyListing>>> result = new SortedListings(listings, counts, sort).getResult();
        // observeForever makes the result active, so whatever source subscriptions it holds run
        // while the values below are pushed. The empty observer is never removed.
        result.observeForever(value -> { });
        // Listings go in before counts, so the value left in result has been computed with both
        // inputs present.
        listings.setValue(Resource.success(list));
        counts.setValue(Resource.success(views));
        return result;
    }

    private static List<String> ids(LiveData<Resource<List<HMPropertyListing>>> result) {
        List<String> ids = new ArrayList<>();
        for (HMPropertyListing listing : result.getValue().getData()) {
            ids.add(listing.id);
        }
        return ids;
    }

    @Test
    public void mostViewedIsDescendingWithUnviewedListingsLast() throws Exception {
        // With views b 9, a 5 and c 2, descending order gives b, a, c, and d, which has no stat,
        // falls after all of them.
        assertEquals(Arrays.asList("b", "a", "c", "d"), ids(sorted(ListingSort.MOST_VIEWED)));
    }

    @Test
    public void leastViewedIsAscendingWithUnviewedListingsFirst() throws Exception {
        assertEquals(Arrays.asList("d", "c", "a", "b"), ids(sorted(ListingSort.LEAST_VIEWED)));
    }

    @Test
    public void featuredPutsFeaturedListingsFirstThenMostViewed() throws Exception {
        // a is the only listing with a non-empty featured_at, so it leads; the rest follow
        // most-viewed order, b 9, c 2, then d with none.
        assertEquals(Arrays.asList("a", "b", "c", "d"), ids(sorted(ListingSort.FEATURED_PROPERTIES)));
    }

    @Test
    public void randomKeepsTheServersOrderWithoutWaitingForViews() throws Exception {
        LiveData<Resource<List<HMPropertyListing>>> result = sorted(ListingSort.RANDOM);
        // The error arrives after the successful counts, yet RANDOM still publishes the listings
        // in their input order a, b, c, d.
        counts.setValue(Resource.<Map<String, ListingViewStat>>error(ErrorType.API_ERROR, null));
        assertEquals(Arrays.asList("a", "b", "c", "d"), ids(result));
    }

    @Test
    public void aViewCountErrorEndsInThatError() throws Exception {
        LiveData<Resource<List<HMPropertyListing>>> result = sorted(ListingSort.MOST_VIEWED);
        // A later error on the counts replaces the already sorted success, so the result carries
        // status ERROR with the same ErrorType.
        counts.setValue(Resource.<Map<String, ListingViewStat>>error(ErrorType.API_ERROR, null));
        assertEquals(Status.ERROR, result.getValue().getStatus());
        assertEquals(ErrorType.API_ERROR, result.getValue().getError());
    }
}
