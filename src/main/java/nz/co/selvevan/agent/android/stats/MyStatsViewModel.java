/*
 * Holds the all-periods stats LiveData, which it fetches from AgentRepository on first request and
 * keeps for the view model's lifetime.
 */
package nz.co.selvevan.agent.android.stats;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;

public class MyStatsViewModel extends AndroidViewModel {

    private final AgentRepository repository;
    private LiveData<Resource> stats = null;

    public MyStatsViewModel(Application application, AgentRepository repository) {
        super(application);
        this.repository = repository;
    }

    public LiveData<Resource> getStats() {
        // Fetches only once; later calls, including those after a configuration change, reuse the
        // same LiveData.
        if (stats == null) {
            stats = repository.getStatsAllPeriods();
        }
        return stats;
    }
}
