/*
 * Loads view statistics for one listing through AgentRepository for the currently selected date
 * range. It publishes the results to the chartData and loading values inherited from
 * StatsViewModel. setListing must be called before loading; without a listing, loadStats only sets
 * the loading flag.
 */
package nz.co.selvevan.agent.android.listingviewstats;

import android.app.Application;
import android.util.Pair;

import java.util.List;

import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.DataLoader;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.models.ViewStat;
import nz.co.selvevan.agent.android.stats.StatsViewModel;

public class ListingViewStatsViewModel extends StatsViewModel {

    private HMPropertyListing listing;

    public ListingViewStatsViewModel(Application application, AgentRepository repository) {
        super(application, repository);
    }

    @Override
    protected void loadStats() {

        loading.setValue(true);

        if (listing != null) {

            repository.fetchRangeForListing(listing.getId(), getCurrentDateRange(), new DataLoader.LoadCallback() {
                        @Override
                        public void onLoaded(Pair<List<ViewStat>, List<ViewStat>> data) {
                            // The repository delivers a pair of ViewStat lists, and it is passed
                            // on unchanged for the chart to draw.
                            chartData.setValue(data);
                            loading.setValue(false);
                        }

                        @Override
                        public void onError() {
                            // On failure, observers receive null chart data, and loading ends in
                            // either outcome.
                            chartData.setValue(null);
                            loading.setValue(false);
                        }
                    });
        }
    }

    /**
     * No load is started here; the new listing is used at the next loadStats call.
     */
    public void setListing(HMPropertyListing listing) {
        this.listing = listing;
    }
}
