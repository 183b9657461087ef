/*
 * Orders a listings resource by view counts and exposes the result as LiveData that starts as
 * loading. A MediatorLiveData watches the listings source until its first success or error. On
 * success, RANDOM passes the listings through unchanged. Every other sort observes the view-counts
 * source forever and rebuilds the ordered list on each view-count success. Loading and null
 * updates from either source are ignored, so the result keeps its last value until something
 * succeeds or fails.
 */
package nz.co.selvevan.agent.android.data.listings;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.selvevan.agent.android.data.models.ListingSort;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.models.ListingViewStat;

public class SortedListings {

    private final MediatorLiveData<Resource<List<HMPropertyListing>>> result = new MediatorLiveData<>();

    public SortedListings(final LiveData<Resource<List<HMPropertyListing>>> listingsSource,
                          final LiveData<Resource<Map<String, ListingViewStat>>> viewCountsSource,
                          final ListingSort sort) {
        result.setValue(Resource.<List<HMPropertyListing>>loading(null));
        result.addSource(listingsSource, new Observer<Resource<List<HMPropertyListing>>>() {
            @Override
            public void onChanged(Resource<List<HMPropertyListing>> resource) {
                handleListings(resource);
            }

            private void handleListings(final Resource<List<HMPropertyListing>> resource) {
                if (resource == null) {
                    return;
                }

                if (Status.SUCCESS == resource.getStatus()) {
                    // Detaching after the first success means later listing updates are not seen,
                    // and every view-count update sorts the listings captured in this resource.
                    result.removeSource(listingsSource);

                    if (sort == ListingSort.RANDOM) {
                        result.setValue(resource);
                    } else {
                        // This is registered with observeForever rather than as a mediator source,
                        // so it is removed only on a view-count error and keeps firing on each
                        // later success.
                        viewCountsSource.observeForever(new Observer<Resource<Map<String, ListingViewStat>>>() {
                            @Override
                            public void onChanged(Resource<Map<String, ListingViewStat>> viewCountsResource) {
                                handleViewCounts(viewCountsResource);
                            }

                            private void handleViewCounts(Resource<Map<String, ListingViewStat>> viewCountsResource) {
                                if (viewCountsResource == null) {
                                    return;
                                }

                                if (Status.SUCCESS == viewCountsResource.getStatus()) {
                                    List<HMPropertyListing> listings;
                                    // A null listing list becomes empty, and a null stat map puts
                                    // every listing in the no-stat group.
                                    if (resource.getData() == null) {
                                        listings = new ArrayList<>();
                                    } else {
                                        listings = resource.getData();
                                    }

                                    Map<String, ListingViewStat> viewStatMap;
                                    if (viewCountsResource.getData() == null) {
                                        viewStatMap = new HashMap<>();
                                    } else {
                                        viewStatMap = viewCountsResource.getData();
                                    }

                                    List<ListingViewStat> viewCounts = new ArrayList<>(viewStatMap.values());

                                    // LEAST_VIEWED sorts counts in ascending order, and every
                                    // other sort goes through the default branch and sorts them in
                                    // descending order.
                                    Collections.sort(viewCounts, new Comparator<ListingViewStat>() {
                                        @Override
                                        public int compare(ListingViewStat o1, ListingViewStat o2) {
                                            switch (sort) {
                                                case LEAST_VIEWED:
                                                    return (o1.count > o2.count ? 1 : (o1.count < o2.count ? -1 : 0));

                                                default:
                                                    return (o1.count < o2.count ? 1 : (o1.count > o2.count ? -1 : 0));
                                            }
                                        }
                                    });

                                    List<HMPropertyListing> noViews = new ArrayList<>();
                                    Map<String, HMPropertyListing> mappedListings = new HashMap<>();

                                    // Indexes listings by id so the stats can find them; a listing
                                    // counts as having no stat when the map has no entry under its
                                    // id.
                                    for (HMPropertyListing listing : listings) {
                                        mappedListings.put(listing.getId(), listing);

                                        if (viewStatMap.get(listing.getId()) == null) {
                                            noViews.add(listing);
                                        }
                                    }

                                    List<HMPropertyListing> sorted = new ArrayList<>();

                                    // Listings without a stat go first for LEAST_VIEWED and last
                                    // for the other sorts.
                                    if (sort == ListingSort.LEAST_VIEWED) {
                                        sorted.addAll(noViews);
                                    }

                                    // Walks the sorted stats and keeps only those whose listing id
                                    // matches a listing, so stats for unknown listings are
                                    // dropped. With A=5, B=9 and C without a stat, LEAST_VIEWED
                                    // gives C, A, B and the other sorts give B, A, C.
                                    for (ListingViewStat viewStat : viewCounts) {
                                        HMPropertyListing listing = mappedListings.get(viewStat.getListingId());
                                        if (listing != null) {
                                            sorted.add(listing);
                                        }
                                    }

                                    if (sort != ListingSort.LEAST_VIEWED) {
                                        sorted.addAll(noViews);
                                    }

                                    if (sort == ListingSort.FEATURED_PROPERTIES) {
                                        // Collections.sort is stable, so featured listings move to
                                        // the front and keep their view order within each group.
                                        // If only A is featured, B, A, C becomes A, B, C.
                                        Collections.sort(sorted, (l1, l2) -> compareFeatured(l1, l2));
                                    }

                                    result.setValue(Resource.success(sorted));
                                } else if (Status.ERROR == viewCountsResource.getStatus()) {
                                    // After a view-count error, observing stops and later
                                    // view-count updates no longer reach the result.
                                    viewCountsSource.removeObserver(this);
                                    result.setValue(Resource.<List<HMPropertyListing>>error(viewCountsResource.getError(), null));
                                }
                            }

                            // Featured listings go first.
                            private int compareFeatured(HMPropertyListing listing1, HMPropertyListing listing2) {
                                // Two featured or two non-featured listings compare as 0, which
                                // lets the stable sort keep their earlier order.
                                if (listing1.isFeatured() == listing2.isFeatured()) {
                                    return 0;
                                }
                                return listing1.isFeatured() ? -1 : 1;
                            }
                        });
                    }
                } else if (Status.ERROR == resource.getStatus()) {
                    // A listings error is passed on unchanged, data included, and view counts are
                    // never requested.
                    result.removeSource(listingsSource);
                    result.setValue(resource);
                }
            }

        });
    }

    /**
     * Returns the same LiveData for the object's lifetime, which carries the loading, sorted or
     * error states.
     */
    public final LiveData<Resource<List<HMPropertyListing>>> getResult() {
        return result;
    }
}
