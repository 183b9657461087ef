/*
 * Supplies the full profile view count for one tile from the repository, requesting it at most
 * once per view model instance.
 */
package nz.co.selvevan.agent.android.stats.tile.fullprofileviewstats;

import android.app.Application;

import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.stats.tile.StatsTileViewModel;

public class FullProfileViewStatsTileViewModel extends StatsTileViewModel {

	public FullProfileViewStatsTileViewModel(Application application, AgentRepository agentRepository) {
		super(application, agentRepository);
	}

	@Override
	public void loadStats(HMDatePair datePair, String granularity) {
		// Do not refresh data if it's already loaded
		if (stats != null) {
			return;
		}

		// Since each tile fragment has its own instance, the first date pair and granularity fix
		// this data; later calls with other values are ignored.
		stats = repository.getFullProfileViewStats(datePair, granularity);
	}
}
