/*
 * Thin view model for the intro screen; it passes session, login and stats calls straight to the
 * shared AgentRepository.
 */
package nz.co.selvevan.agent.android.intro;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.auth0.android.result.Credentials;

import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.UserSession;

public class IntroViewModel extends AndroidViewModel {
    private final AgentRepository userRepository;

    public IntroViewModel(@NonNull Application application, AgentRepository userRepository) {
        super(application);
        this.userRepository = userRepository;
    }

    public UserSession getCurrentUser() {
        // Reads the session LiveData's current value once without observing it, so the result is
        // null when no value or no data has been set yet.
        Resource<UserSession> resource = userRepository.getSession().getValue();

        return resource != null ? resource.getData() : null;
    }

    public LiveData<Resource<UserSession>> login(Credentials credentials) {
        // Returns the repository's LiveData unchanged; the caller observes it for the LOADING,
        // SUCCESS and ERROR states.
        return userRepository.login(credentials);
    }

    public void preloadStats() {
        // Starts the repository's stats fetch for all periods and discards the return value.
        userRepository.getStatsAllPeriods();
    }
}
