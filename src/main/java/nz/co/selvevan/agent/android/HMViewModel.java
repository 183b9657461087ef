/*
 * Common base holding the repository that every screen model works through.
 */
package nz.co.selvevan.agent.android;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import nz.co.selvevan.agent.android.data.repository.AgentRepository;

/**
 * Base of the screen models. Each is built by ViewModelFactory with the application and the
 * shared AgentRepository.
 */
public class HMViewModel extends AndroidViewModel {
    protected AgentRepository repository;

    /**
     * This exact parameter list is what ViewModelFactory looks up by reflection, so subclasses
     * must declare a public constructor with it.
     */
    public HMViewModel(@NonNull Application application, AgentRepository repository) {
        super(application);
        this.repository = repository;
    }
}
