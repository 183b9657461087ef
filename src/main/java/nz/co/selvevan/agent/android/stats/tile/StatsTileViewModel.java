/*
 * Base view model for a stats tile that holds one LiveData of an integer resource, which
 * subclasses create in loadStats and fragments read through getStats.
 */
package nz.co.selvevan.agent.android.stats.tile;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.models.HMDatePair;

public abstract class StatsTileViewModel extends HMViewModel {

	/**
	 * Null until a subclass's loadStats assigns it; the shown subclasses use null to mean "not
	 * loaded yet".
	 */
	protected LiveData<Resource<Integer>> stats;

	public StatsTileViewModel(Application application, AgentRepository agentRepository) {
		super(application, agentRepository);
	}

	public LiveData<Resource<Integer>> getStats() {
		return stats;
	}

	public abstract void loadStats(HMDatePair datePair, String interval);
}
