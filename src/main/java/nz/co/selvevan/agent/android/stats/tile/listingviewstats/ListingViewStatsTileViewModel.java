/*
 * Supplies the listing view count for one tile from the repository, requesting it at most once per
 * view model instance.
 */
package nz.co.selvevan.agent.android.stats.tile.listingviewstats;

import android.app.Application;

import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.stats.tile.StatsTileViewModel;

public class ListingViewStatsTileViewModel extends StatsTileViewModel {

	public ListingViewStatsTileViewModel(Application application, AgentRepository agentRepository) {
		super(application, agentRepository);
	}

	@Override
	public void loadStats(HMDatePair datePair, String granularity) {
		// Do not refresh data if it's already loaded
		if (stats != null) {
			return;
		}

		// The first date pair and granularity decide this instance's data, because the guard above
		// skips any later calls.
		stats = repository.getListingStats(datePair, granularity);
	}
}
