/*
 * A view model for the dashboard that exposes the agent profile straight from the shared
 * repository, with no transformation or caching of its own.
 */
package nz.co.selvevan.agent.android.mydashboard;

import android.app.Application;
import android.arch.lifecycle.LiveData;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;

public class MyDashboardViewModel extends HMViewModel {
    public MyDashboardViewModel(Application application, AgentRepository repository) {
        super(application, repository);
    }

    public LiveData<Resource<Agent>> getProfile() {
        return repository.getAgentLiveData();
    }
}
