/*
 * Carries taps from the dashboard's stats tiles to the dashboard. Each LiveData stands for one
 * stats screen, and the value set is the date range to open it with.
 */
package nz.co.selvevan.agent.android;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;

/**
 * Scoped to the agent dashboard. The stats tiles set a date pair here when tapped, and the
 * dashboard observes it and opens the matching stats screen.
 */
public class HMNavigationViewModel extends HMViewModel {
    private final MutableLiveData<HMDatePair> openProfileViews = new MutableLiveData<>();
    private final MutableLiveData<HMDatePair> openFullProfileViews = new MutableLiveData<>();
    private final MutableLiveData<HMDatePair> openListings = new MutableLiveData<>();

    public HMNavigationViewModel(Application application, AgentRepository repository) {
        super(application, repository);
    }

    /**
     * Returned as MutableLiveData so tiles can set a value; the same object is handed out every
     * time, so every observer sees each value.
     */
    public MutableLiveData<HMDatePair> getOpenProfileViews() {
        return openProfileViews;
    }

    public MutableLiveData<HMDatePair> getOpenFullProfileViews() {
        return openFullProfileViews;
    }

    public MutableLiveData<HMDatePair> getOpenListings() {
        return openListings;
    }
}
