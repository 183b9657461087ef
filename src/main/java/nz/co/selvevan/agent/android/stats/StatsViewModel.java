/*
 * Shares the selected date range, the pair of chart lists and the loading flag between the stats
 * fragments as LiveData. updateDateRange stores a new range and then calls the subclass's
 * loadStats, which can read that range through getCurrentDateRange. The getters return the mutable
 * holders themselves, so fragments observe the same instances the subclass updates.
 */
package nz.co.selvevan.agent.android.stats;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.List;

import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.models.ViewStat;

public abstract class StatsViewModel extends AndroidViewModel {

    protected AgentRepository repository;
    protected MutableLiveData<HMDateRange> dateRange = new MutableLiveData<>();
    protected MutableLiveData<Pair<List<ViewStat>, List<ViewStat>>> chartData = new MutableLiveData<>();
    protected MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public StatsViewModel(@NonNull Application application, AgentRepository repository) {
        super(application);
        this.repository = repository;
    }

    public MutableLiveData<HMDateRange> getDateRange() {
        return dateRange;
    }

    public MutableLiveData<Pair<List<ViewStat>, List<ViewStat>>> getChartData() {
        return chartData;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    protected abstract void loadStats();

    public void updateDateRange(HMDateRange dateRange) {
        // The range is set before loadStats runs so the subclass sees the new value. LiveData
        // requires setValue to be called on the main thread.
        this.dateRange.setValue(dateRange);
        loadStats();
    }

    public HMDateRange getCurrentDateRange() {
        // Null until a range has been set.
        return this.dateRange.getValue();
    }
}
