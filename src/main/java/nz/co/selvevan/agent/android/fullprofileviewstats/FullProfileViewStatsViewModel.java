/*
 * Fetches full profile view stats for the current date range from the repository. It publishes
 * them, together with a loading flag, through the LiveData fields it inherits from StatsViewModel.
 */
package nz.co.selvevan.agent.android.fullprofileviewstats;

import android.app.Application;
import android.util.Pair;

import java.util.List;

import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.DataLoader;
import nz.co.selvevan.agent.android.models.ViewStat;
import nz.co.selvevan.agent.android.stats.StatsViewModel;

public class FullProfileViewStatsViewModel extends StatsViewModel {

    public FullProfileViewStatsViewModel(Application application, AgentRepository repository) {
        super(application, repository);
    }

    @Override
    public void loadStats() {
        // Loading is set on the main thread before the request starts. Both callbacks clear it, so
        // the indicator never stays on.
        loading.setValue(true);
        // The callbacks call setValue, which LiveData allows only on the main thread, so the
        // repository must deliver them there.
        repository.fetchFullProfileViewRange(getCurrentDateRange(), new DataLoader.LoadCallback() {
            @Override
            public void onLoaded(Pair<List<ViewStat>, List<ViewStat>> stats) {
                // The pair is published exactly as the repository gives it.
                chartData.setValue(stats);
                loading.setValue(false);
            }

            @Override
            public void onError() {
                // A failure publishes null chart data, so observers must treat null as "no data"
                // and not as "still loading".
                chartData.setValue(null);
                loading.setValue(false);
            }
        });
    }
}
