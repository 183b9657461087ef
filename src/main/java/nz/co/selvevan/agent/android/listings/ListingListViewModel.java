/*
 * Holds the listing screen's sort option and exposes listings that reload whenever the sort
 * changes, plus the shared stats map. Listings come from switchMap, so each new sort value asks
 * the repository for a filtered LiveData and stops following the previous one. The sort starts as
 * RANDOM, and the fragment moves it to a real default once stats arrive.
 */
package nz.co.selvevan.agent.android.listings;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.models.ListingSort;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.models.ListingViewStat;

public class ListingListViewModel extends HMViewModel {
    // starts as RANDOM until the stats have been loaded
    private final MutableLiveData<ListingSort> sortOption = new MutableLiveData<>();
    /**
     * apply reads the inherited repository field only when a sort value reaches an active
     * observer, which is after the HMViewModel constructor has run.
     */
    private final LiveData<Resource<List<HMPropertyListing>>> listings = Transformations.switchMap(sortOption,
            new Function<ListingSort, LiveData<Resource<List<HMPropertyListing>>>>() {
        @Override
        public LiveData<Resource<List<HMPropertyListing>>> apply(ListingSort input) {
            return repository.getFilteredListings(input);
        }
    });
    private final LiveData<Resource<Map<String, ListingViewStat>>> stats;

    public ListingListViewModel(@NonNull Application application, AgentRepository repository) {
        super(application, repository);

        // Gives switchMap a first value, so listings start loading as soon as they are observed.
        sortOption.setValue(ListingSort.RANDOM);

        // stats is the repository's LiveData as returned, with no transformation.
        stats = repository.getStatsMap();
    }

    public LiveData<ListingSort> getSortOption() {
        return sortOption;
    }

    /**
     * setValue must run on the main thread; an equal value is still dispatched, so switchMap calls
     * apply again.
     */
    public void setSortOption(ListingSort sortOption) {
        this.sortOption.setValue(sortOption);
    }

    public LiveData<Resource<List<HMPropertyListing>>> getListings() {
        return listings;
    }

    public LiveData<Resource<Map<String, ListingViewStat>>> getStats() {
        return stats;
    }
}
