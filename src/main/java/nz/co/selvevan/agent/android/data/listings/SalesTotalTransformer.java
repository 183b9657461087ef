package nz.co.selvevan.agent.android.data.listings;

import java.util.List;

import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.models.ViewStat;

/**
 * Collapses view stats into one total. A null input gives null rather than a Resource.
 */
public class SalesTotalTransformer<I, O> implements android.arch.a.c.a_2<Resource<List<ViewStat>>, Resource<Integer>> {

    @Override
    public Resource<Integer> a(Resource<List<ViewStat>> resource) {
        if (resource == null) {
            return null;
        }

        if (Status.SUCCESS == resource.getStatus()) {
            int total = 0;

            // Null data totals 0. The int sum wraps if the counts exceed Integer.MAX_VALUE.
            if (resource.getData() != null) {
                for (ViewStat viewStat : resource.getData()) {
                    total += viewStat.count;
                }
            }

            return Resource.success(total);
        } else if (Status.ERROR == resource.getStatus()) {
            return Resource.error(resource.getError(), null);
        } else {
            return Resource.loading(null);
        }
    }
}
