/*
 * Collapses a resource holding a list of view stats into a resource holding the sum of their
 * counts. Error and loading states are kept, but any data they carry is dropped.
 */
package nz.co.selvevan.agent.android.data.listings;

import android.arch.core.util.Function;

import java.util.List;

import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.data.repository.Status;
import nz.co.selvevan.agent.android.models.ViewStat;

public class SalesTotalTransformer<I extends ViewStat> implements Function<Resource<List<I>>, Resource<Integer>> {

    @Override
    public Resource<Integer> apply(Resource<List<I>> resource) {
        if (resource == null) {
            return null;
        }

        if (Status.SUCCESS == resource.getStatus()) {
            int total = 0;

            if (resource.getData() != null) {
                for (ViewStat viewStat : resource.getData()) {
                    total += viewStat.count;
                }
            }

            // Null data sums to zero, and counts 3 and 4 give success(7).
            return Resource.success(total);
        } else if (Status.ERROR == resource.getStatus()) {
            return Resource.error(resource.getError(), null);
        } else {
            // Any status other than success or error maps to loading.
            return Resource.loading(null);
        }
    }
}
