/*
 * Thin pass-through to AgentRepository for the welcome screen. Nothing is cached here, so each
 * call reads the repository's current state.
 */
package nz.co.selvevan.agent.android.welcome;

import android.app.Application;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;

/**
 * Gives the welcome screen the current agent and the per-agent welcome-back flag.
 */
public class WelcomeViewModel extends HMViewModel {

    public WelcomeViewModel(Application application, AgentRepository repository) {
        super(application, repository);
    }

    /**
     * The agent signed in, or chosen by the admin. Null when the repository holds no agent.
     */
    public Agent getAgent() {
        // Reads the LiveData's current value without observing it, so an agent that is still
        // loading gives null instead of being waited for. The Resource's status is not checked:
        // its data is passed through as it is.
        Resource<Agent> resource = repository.getAgentLiveData().getValue();

        return resource != null ? resource.getData() : null;
    }

    public boolean isWelcomeBackShown(String agentId) {
        return repository.isWelcomeBackShown(agentId);
    }

    public void setWelcomeBackShown(String agentId) {
        repository.setWelcomeBackShown(agentId);
    }
}
