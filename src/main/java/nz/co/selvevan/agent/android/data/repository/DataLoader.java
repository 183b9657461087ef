package nz.co.selvevan.agent.android.data.repository;

import android.util.Pair;

import java.util.List;

import nz.co.selvevan.agent.android.models.ViewStat;

public interface DataLoader {

    /**
     * Exactly one method is called per load: onLoaded with data, or onError when it fails.
     */
    interface LoadCallback {

        void onLoaded(Pair<List<ViewStat>, List<ViewStat>> dataInPeriod);

        void onError();
    }
}
