/*
 * Builds a map from listing id to a summed view stat for the listings a source delivers, and
 * leaves the fetch itself to subclasses through fetchViewCounts. On the first successful listings
 * update it detaches from that source and derives a date range from the listings' dates. It then
 * requests view counts for that range and observes the returned LiveData until it succeeds or
 * fails. Counts for ids that are not among the listings are dropped.
 */
package nz.co.selvevan.agent.android.data.listings;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.models.ListingViewStat;

public abstract class ViewCountSource {

    private final MediatorLiveData<Resource<Map<String, ListingViewStat>>> result = new MediatorLiveData<>();

    public ViewCountSource(LiveData<Resource<List<HMPropertyListing>>> listingsSource) {

        result.setValue(Resource.<Map<String, ListingViewStat>>loading(null));
        result.addSource(listingsSource, new Observer<Resource<List<HMPropertyListing>>>() {
            @Override
            public void onChanged(Resource<List<HMPropertyListing>> resource) {
                handleListings(resource);
            }

            private void handleListings(final Resource<List<HMPropertyListing>> resource) {
                if (resource == null) {
                    // A null update detaches the listings source without emitting, so the result
                    // stays loading.
                    result.removeSource(listingsSource);
                    return;
                }

                if (Status.SUCCESS == resource.getStatus()) {
                    result.removeSource(listingsSource);

                    // With no listing data, an empty map is emitted and no view counts are
                    // fetched.
                    if (resource.getData() == null) {
                        Map<String, ListingViewStat> viewStats = new HashMap<>();
                        result.setValue(Resource.success(viewStats));
                    } else {
                        final Map<String, HMPropertyListing> listingsById = new HashMap<>();

                        // The range starts at the earlier of the pair's start date and the
                        // earliest non-null listing date, and it ends at the pair's end date.
                        final HMDatePair defaultPair = DateUtils.todayPair();
                        Date minDate = defaultPair.getStartDate();
                        Date endDate = defaultPair.getEndDate();

                        for (HMPropertyListing listing : resource.getData()) {
                            if (listing.getDate() != null && listing.getDate().before(minDate)) {
                                minDate = listing.getDate();
                            }

                            listingsById.put(listing.getId(), listing);
                        }

                        // When DateUtils.isOlderThanOneYear reports the start date, it is clamped
                        // to one day after the date one year before endDate, so a listing from two
                        // years back still gets a range that begins there.
                        if (DateUtils.isOlderThanOneYear(minDate)) {
                            minDate = DateUtils.plusDays(DateUtils.minusYears(endDate, 1), 1);
                        }

                        final HMDatePair datePair = new HMDatePair(minDate, endDate);
                        // fetchViewCounts is called once per instance, on the first listings
                        // success.
                        final LiveData<Resource<List<ListingViewStat>>> viewCountsSource = fetchViewCounts(datePair);
                        viewCountsSource.observeForever(new Observer<Resource<List<ListingViewStat>>>() {
                            @Override
                            public void onChanged(Resource<List<ListingViewStat>> viewCountsResource) {
                                handleViewCounts(viewCountsResource);
                            }

                            private void handleViewCounts(Resource<List<ListingViewStat>> viewCountsResource) {
                                if (viewCountsResource == null) {
                                    // A null update stops observing and leaves the result at
                                    // loading.
                                    viewCountsSource.removeObserver(this);
                                    return;
                                }

                                if (Status.SUCCESS == viewCountsResource.getStatus()) {
                                    // Removing the observer on the first success keeps the
                                    // observeForever registration from outliving this one result.
                                    viewCountsSource.removeObserver(this);

                                    List<ListingViewStat> viewCounts = viewCountsResource.getData();
                                    Map<String, ListingViewStat> filteredCounts = new HashMap<>();

                                    if (viewCounts != null) {
                                        for (ListingViewStat viewCount : viewCounts) {
                                            // Only stats whose listing id is among the listings
                                            // are counted. Repeats are summed into a new stat that
                                            // copies date, action and id from the first, so the
                                            // fetched objects are left unchanged: a=2, x=4, a=3
                                            // with listings a and b give a=5.
                                            HMPropertyListing listing = listingsById.get(viewCount.getListingId());
                                            if (listing != null) {
                                                ListingViewStat listingViewStat = filteredCounts.get(viewCount.getListingId());

                                                if (listingViewStat == null) {
                                                    listingViewStat = new ListingViewStat(viewCount.getDate(), viewCount.getAction(), viewCount.getListingId());
                                                    listingViewStat.count = viewCount.count;
                                                } else {
                                                    listingViewStat.count += viewCount.count;
                                                }

                                                // A stat without a listing id is never stored.
                                                if (listingViewStat.getListingId() != null) {
                                                    filteredCounts.put(listingViewStat.getListingId(), listingViewStat);
                                                }

                                            }
                                        }
                                    }

                                    result.setValue(Resource.success(filteredCounts));
                                } else if (Status.ERROR == viewCountsResource.getStatus()) {
                                    viewCountsSource.removeObserver(this);
                                    // A view-count error is emitted with no data, and loading
                                    // updates from either source are ignored.
                                    result.setValue(Resource.<Map<String, ListingViewStat>>error(viewCountsResource.getError(), null));
                                }
                            }

                        });
                    }
                } else if (Status.ERROR == resource.getStatus()) {
                    result.removeSource(listingsSource);
                    // A listings error is forwarded with no data, and no fetch is made.
                    result.setValue(Resource.<Map<String, ListingViewStat>>error(resource.getError(), null));
                }
            }

        });
    }

    /**
     * Subclasses return view stats for the given range as LiveData, and only the first success,
     * error or null it emits is used.
     */
    protected abstract LiveData<Resource<List<ListingViewStat>>> fetchViewCounts(HMDatePair datePair);

    public final LiveData<Resource<Map<String, ListingViewStat>>> getResult() {
        return result;
    }
}
