/*
 * Turns the nine latest values of the view model's combineLatest into an AddressSearchState by
 * passing them on in the same order.
 */
package nz.co.selvevan.agent.android.addresssearch;

import io.reactivex.functions.Function9;

import java.util.List;

import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.SortOption;

/**
 * Maps the nine combined values to AddressSearchState purely by position.
 */
public final class AddressSearchStateCombiner implements Function9<Boolean, List<HMPropertyAddress>, Boolean, Boolean,
        List<HMPropertyAddress>, List<SortOption>, SortOption, List<HMPropertyAddress>, List<HMPropertyAddress>, AddressSearchState> {

    /**
     * A single shared instance; the private constructor below keeps callers from making others.
     */
    public static final AddressSearchStateCombiner INSTANCE = new AddressSearchStateCombiner();

    private AddressSearchStateCombiner() {
    }

    @Override
    public final AddressSearchState apply(Boolean queryIsEmpty, List<HMPropertyAddress> searchResults, Boolean surroundingSuburbs,
                                          Boolean currentLocation, List<HMPropertyAddress> addresses, List<SortOption> suburbs,
                                          SortOption selectedSuburb, List<HMPropertyAddress> suburbAddresses,
                                          List<HMPropertyAddress> favourites) {
        // The Boolean arguments are unboxed into the constructor's boolean parameters, so a null
        // Boolean here would throw NullPointerException.
        return new AddressSearchState(
                queryIsEmpty,
                searchResults,
                surroundingSuburbs,
                currentLocation,
                addresses,
                suburbs,
                selectedSuburb,
                suburbAddresses,
                favourites);
    }
}
