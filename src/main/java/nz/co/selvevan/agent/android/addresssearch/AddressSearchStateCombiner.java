package nz.co.selvevan.agent.android.addresssearch;

import io.reactivex.functions.Function9;

import java.util.List;

import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.SortOption;

/**
 * Maps the nine combined values to AddressSearchState purely by position. Reordering the sources
 * or changing their types breaks these casts at runtime.
 */
public final class AddressSearchStateCombiner implements Function9 {

    /**
     * Holds no state, so one shared instance serves every view model.
     */
    public static final AddressSearchStateCombiner INSTANCE = new AddressSearchStateCombiner();

    private AddressSearchStateCombiner() {
    }

    @Override
    public final Object apply(Object o, Object o2, Object o3, Object o4, Object o5, Object o6, Object o7, Object o8, Object o9) {
        return new AddressSearchState(
                ((Boolean) o),
                ((List<HMPropertyAddress>) o2),
                ((Boolean) o3),
                ((Boolean) o4),
                ((List<HMPropertyAddress>) o5),
                ((List<SortOption>) o6),
                ((SortOption) o7),
                ((List<HMPropertyAddress>) o8),
                ((List<HMPropertyAddress>) o9));
    }
}
