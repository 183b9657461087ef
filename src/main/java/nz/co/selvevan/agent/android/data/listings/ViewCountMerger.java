/*
 * Joins a listings resource with a list of view stats into a list holding one stat for each
 * listing that has one, in listing order. Both sources feed one MediatorLiveData. Each handler
 * stores its data in a field and detaches on its first success, and mergeIfReady emits once both
 * fields are set, whichever arrives first. An error from either source detaches both and emits an
 * error with no data, after which the result stops changing.
 */
package nz.co.selvevan.agent.android.data.listings;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.models.ListingViewStat;

public class ViewCountMerger {

    private final MediatorLiveData<Resource<List<ListingViewStat>>> result = new MediatorLiveData<>();
    /**
     * Null until the listings source succeeds, then a copy of its data, which is empty when that
     * data is null.
     */
    private List<HMPropertyListing> listings;
    /**
     * Null until the view counts succeed, then a map from each listing id to one stat that carries
     * the summed count.
     */
    private Map<String, ListingViewStat> viewCounts;

    public ViewCountMerger(LiveData<Resource<List<HMPropertyListing>>> listingsSource,
                           LiveData<Resource<List<ListingViewStat>>> viewCountsSource
    ) {
        // The result stays loading through loading updates, because both handlers ignore them.
        result.setValue(Resource.<List<ListingViewStat>>loading(null));

        result.addSource(listingsSource, new Observer<Resource<List<HMPropertyListing>>>() {
            @Override
            public void onChanged(Resource<List<HMPropertyListing>> resource) {
                handleListings(resource);
            }

            private void handleListings(Resource<List<HMPropertyListing>> resource) {
                if (resource == null) {
                    return;
                }

                if (Status.SUCCESS == resource.getStatus()) {
                    result.removeSource(listingsSource);
                    listings = new ArrayList<>();

                    if (resource.getData() != null) {
                        listings.addAll(resource.getData());
                    }

                    mergeIfReady();
                } else if (Status.ERROR == resource.getStatus()) {
                    // Removing the other source here keeps a late success from calling
                    // mergeIfReady after the error.
                    result.removeSource(viewCountsSource);
                    result.removeSource(listingsSource);
                    result.setValue(Resource.<List<ListingViewStat>>error(resource.getError(), null));
                }
            }

        });

        result.addSource(viewCountsSource, new Observer<Resource<List<ListingViewStat>>>() {
            @Override
            public void onChanged(Resource<List<ListingViewStat>> resource) {
                handleViewCounts(resource);
            }

            private void handleViewCounts(Resource<List<ListingViewStat>> resource) {
                if (resource == null) {
                    return;
                }

                if (Status.SUCCESS == resource.getStatus()) {
                    result.removeSource(viewCountsSource);
                    viewCounts = new HashMap<>();

                    if (resource.getData() != null) {
                        for (ListingViewStat viewStat : resource.getData()) {
                            // Repeated listing ids are summed into the first stat object for that
                            // id, which changes that object's count in place: stats a=2, b=1, a=3
                            // give a=5 and b=1.
                            ListingViewStat stat = viewCounts.get(viewStat.listingId);
                            if (stat == null) {
                                viewCounts.put(viewStat.listingId, viewStat);
                            } else {
                                stat.count += viewStat.count;
                            }
                        }
                    }

                    mergeIfReady();
                } else if (Status.ERROR == resource.getStatus()) {
                    result.removeSource(viewCountsSource);
                    result.removeSource(listingsSource);
                    result.setValue(Resource.<List<ListingViewStat>>error(resource.getError(), null));
                }
            }

        });
    }

    private void mergeIfReady() {
        // This runs on each success but emits only when both sides are set; with listings b, c, a
        // and the map above, it emits b=1 then a=5 and skips c.
        if (listings != null && viewCounts != null) {
            List<ListingViewStat> filteredCounts = new ArrayList<>();

            for (HMPropertyListing listing : listings) {
                ListingViewStat count = viewCounts.get(listing.id);
                if (count != null) {
                    filteredCounts.add(count);
                }
            }

            result.setValue(Resource.success(filteredCounts));
        }
    }

    public final LiveData<Resource<List<ListingViewStat>>> getResult() {
        return result;
    }
}
