/*
 * Profile-view variant of the stats tile view model. loadStats asks the repository once and keeps
 * the result in the inherited stats field, which later calls leave untouched.
 */
package nz.co.selvevan.agent.android.stats.tile.profileviewstats;

import android.app.Application;

import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.stats.tile.StatsTileViewModel;

public class ProfileViewStatsTileViewModel extends StatsTileViewModel {

	public ProfileViewStatsTileViewModel(Application application, AgentRepository agentRepository) {
		super(application, agentRepository);
	}

	@Override
	public void loadStats(HMDatePair datePair, String granularity) {
		// Do not refresh data if it's already loaded
		if (stats != null) {
			// Repeat calls, such as after the activity is recreated, keep the same data object for
			// existing observers.
			return;
		}

		// Only the first call's date pair and granularity take effect. Each tile fragment gets its
		// own instance through obtainViewModel.
		stats = repository.getProfileViewStats(datePair, granularity);
	}
}
