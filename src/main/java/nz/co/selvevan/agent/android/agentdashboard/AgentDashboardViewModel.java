/*
 * Gives the agent dashboard the repository's profile, agent-clearing and logout LiveData, and
 * answers whether the current session belongs to an admin.
 */
package nz.co.selvevan.agent.android.agentdashboard;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.UserSession;

public class AgentDashboardViewModel extends HMViewModel {

    public AgentDashboardViewModel(@NonNull Application application, AgentRepository agentRepository) {
        super(application, agentRepository);
    }

    public boolean isAgentAdmin() {
        // The session LiveData, its current value and that value's data may each be null, for
        // example before a session has loaded, and any null gives false. Because the check reads
        // the current value rather than observing it, a later session change is not seen until the
        // next call.
        if (repository.getSession() != null && repository.getSession().getValue() != null && repository.getSession().getValue().getData() != null) {
            return repository.getSession().getValue().getData().isAdmin();
        }
        return false;
    }

    public LiveData<Resource<Agent>> getAgentProfile() {
        return repository.getAgentLiveData();
    }

    public LiveData<Resource<Agent>> clearAgent() {
        // The activity waits on this for a SUCCESS that carries no agent data before switching to
        // the admin dashboard.
        return repository.clearAgent();
    }

    public LiveData<Resource<UserSession>> signOut() {
        // The activity treats a SUCCESS with no session data as signed out.
        return repository.logout();
    }

}
