/*
 * Holds the admin dashboard's session and agent-search LiveData. The session LiveData is fetched
 * once, in the constructor. Each query passed to search makes switchMap replace the agent results
 * with a new repository search. fetchAgent and signOut pass straight through to the repository.
 */
package nz.co.selvevan.agent.android.admindashboard;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;

import java.util.List;

import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.UserSession;
import nz.co.selvevan.agent.android.models.NamedReference;

public class AdminDashboardViewModel extends AndroidViewModel {
    private final AgentRepository repository;
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    /**
     * The anonymous function reads repository only when searchQuery changes, after the constructor
     * has set it. Nothing is emitted until search is first called, and switchMap stops forwarding
     * an older query's results once a new query arrives.
     */
    private final LiveData<Resource<List<NamedReference>>> agents = Transformations.switchMap(searchQuery,
            new android.arch.core.util.Function<String, LiveData<Resource<List<NamedReference>>>>() {
                @Override
                public LiveData<Resource<List<NamedReference>>> apply(String input) {
                    return repository.searchAgents(input);
                }
            });
    private final LiveData<Resource<UserSession>> state;

    public AdminDashboardViewModel(Application application, AgentRepository repository) {
        super(application);
        this.repository = repository;

        state = repository.getSession();
    }

    public LiveData<Resource<UserSession>> getState() {
        return state;
    }

    public LiveData<Resource<List<NamedReference>>> getAgents() {
        return agents;
    }

    public void search(String query) {
        // setValue must be called on the main thread, as the fragment does through runOnUiThread.
        searchQuery.setValue(query);
    }

    public LiveData<Resource<Agent>> fetchAgent(String agentId) {
        // Returns the repository's LiveData as is, without keeping it here, so each call is a
        // separate load.
        return repository.loadAgent(agentId);
    }

    public void signOut() {
        repository.logout();
    }
}
