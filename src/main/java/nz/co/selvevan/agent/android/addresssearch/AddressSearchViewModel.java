package nz.co.selvevan.agent.android.addresssearch;

import android.app.Application;
import android.location.Location;
import android.util.Pair;

import b.b.j_2;
import b.b.k;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.SortOption;

public class AddressSearchViewModel extends HMViewModel {

    private final b.b.j.a_2<String> query = b.b.j.a_2.b("");
    private final b.b.j.a_2<Boolean> currentLocationEnabled = b.b.j.a_2.b(false);
    private final b.b.j.a_2<Boolean> surroundingSuburbsEnabled = b.b.j.a_2.b(false);
    /**
     * A fresh Location has latitude and longitude 0. searchByLocation treats that as no position,
     * so the starting state searches no addresses.
     */
    private final b.b.j.a_2<Location> location = b.b.j.a_2.b(new Location(""));
    /**
     * createEmpty() stands for no suburb chosen. searchBySuburb and AddressSearchState both
     * compare against it with equals.
     */
    private final b.b.j.a_2<SortOption> selectedSuburb = b.b.j.a_2.b(SortOption.createEmpty());

    private final j_2<AddressSearchState> state;

    /**
     * The nine streams passed to the final combine are cast by position in
     * AddressSearchStateCombiner. Their order must match the AddressSearchState constructor's
     * parameter order, or the casts fail at runtime.
     */
    public AddressSearchViewModel(Application application,
                                  final AgentRepository repository) {
        super(application, repository);

        j_2<String> queryEmitter = query
                .a(500L, TimeUnit.MILLISECONDS)
                .c()
                .a(b.b.i.a_2.b());

        // search address by query
        j_2 queryIsEmpty = queryEmitter.c(String::isEmpty).c();
        j_2 queryEmitter2 = queryEmitter
                .b(q -> searchAddresses(repository, q))
                .a((list, list2) -> bothEmptyForQuery(list, list2))
                .g().f().l();

        // suburbs around the search results
        j_2<Boolean> currentLocationEnabledEmitter = currentLocationEnabled
                .c()
                .a(b.b.i.a_2.b());
        // Pairs the current-location toggle with the latest query results, so the nearby search
        // can use the first result's coordinates.
        j_2 currentLocationEmitter = j_2.a(
                currentLocationEnabledEmitter, queryEmitter2, Pair::new)
                .b(pair -> searchNearby(repository, pair))
                .a((list, list2) -> bothEmptyForNearby(list, list2))
                .g().f().l()
                .a((b.b.d.d_2<List>) this::resetSuburb); // new suburb results clear the selected suburb

        // toggling clears the last location
        j_2<Boolean> surroundingSuburbsEnabledEmitter = surroundingSuburbsEnabled
                .c()
                .a((b.b.d.d_2<Boolean>) enabled -> this.resetLocation(enabled));

        // addresses around the given location
        j_2<Location> locationEmitter = location
                .a(b.b.i.a_2.b());
        j_2 addressesEmitter = locationEmitter
                .f(loc -> searchByLocation(repository, loc))
                .a((list, list2) -> bothEmptyForLocation(list, list2))
                .g().f().l();

        // addresses in the selected suburb
        j_2<SortOption> suburbEmitter = selectedSuburb
                .c()
                .a(b.b.i.a_2.b());
        j_2 addressesEmitter2 = suburbEmitter
                .f(suburb -> searchBySuburb(repository, suburb))
                .a((list, list2) -> bothEmptyForSuburb(list, list2))
                .g().f().l();

        // history
        j_2 favouritesEmitter = repository.getAddressHistory();

        // combine
        state = j_2.a(queryIsEmpty,
                queryEmitter2,
                currentLocationEnabledEmitter,
                surroundingSuburbsEnabledEmitter,
                addressesEmitter,
                currentLocationEmitter,
                suburbEmitter,
                addressesEmitter2,
                favouritesEmitter,
                AddressSearchStateCombiner.INSTANCE);
    }

    public j_2<AddressSearchState> getState() {
        return state;
    }

    public void setQuery(String query) {
        this.query.a_(query);
    }

    public void setLocation(Location location) {
        this.location.a_(location);
    }

    public void setCurrentLocation(boolean enabled) {
        currentLocationEnabled.a_(enabled);
    }

    public void setSurroundingSuburbs(boolean enabled) {
        surroundingSuburbsEnabled.a_(enabled);
    }

    public void setSuburb(SortOption suburb) {
        selectedSuburb.a_(suburb);
    }

    public b.b.b_2 saveAddress(HMPropertyAddress address) {
        return repository.saveAddress(address);
    }

    public b.b.b_2 getHistory() {
        return repository.loadHistory();
    }

    // query

    private static k searchAddresses(AgentRepository repository, String query) throws Exception {
        // At least two characters are needed. "a" returns an empty list without calling the
        // repository; "ab" searches.
        if (query.length() > 1) {
            return repository.searchAddresses(query).b(j_2.a((Object) new ArrayList<>()));
        } else {
            return j_2.a((Object) new ArrayList<>());
        }
    }

    /**
     * True only when both lists are empty, so two nonempty lists are never treated as the same,
     * even with equal contents.
     */
    private static boolean bothEmptyForQuery(List<HMPropertyAddress> good, List<HMPropertyAddress> bad) throws Exception {
        return good.size() == 0 && bad.size() == 0;
    }

    // nearby

    private k searchNearby(AgentRepository repository, Pair data) throws Exception {
        // Needs the toggle on and more than one character of text. The text is read from the query
        // field itself, not from the pair.
        if ((Boolean) data.first && query.l().length() > 1) {
            List<HMPropertyAddress> results = (List<HMPropertyAddress>) data.second;
            // A first result at latitude or longitude 0 counts as having no position and falls
            // back to a text search on suburbs.
            if (results.size() > 0 && results.get(0).getLatitude() != 0 && results.get(0).getLongitude() != 0) {
                // search around the first result's coordinates
                return repository.findSuburbsNear(results.get(0).getLatitude(), results.get(0).getLongitude()).b(j_2.a((Object) new ArrayList<>()));
            } else {
                return repository.searchSuburbs(query.l()).b(j_2.a((Object) new ArrayList<>()));
            }
        } else {
            return j_2.a((Object) new ArrayList<>());
        }
    }

    private static boolean bothEmptyForNearby(List<SortOption> good, List<SortOption> bad) throws Exception {
        return good.size() == 0 && bad.size() == 0;
    }

    // suburbs

    private void resetSuburb(List<SortOption> suburbs) throws Exception {
        // The argument is ignored. Any new suburb list replaces the choice with the empty option,
        // so searchBySuburb then returns an empty list.
        selectedSuburb.a_(SortOption.createEmpty());
    }

    // location

    private void resetLocation(Boolean enabled) throws Exception {
        // Runs whether the toggle went on or off. The zeroed coordinates make searchByLocation
        // return an empty list.
        location.a_(new Location(""));
    }

    private static k searchByLocation(AgentRepository repository, Location location) throws Exception {
        // Either coordinate exactly 0 counts as no position and returns an empty list without a
        // repository call.
        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
            return repository.findAddressesNear(location).b(j_2.a((Object) new ArrayList<>()));
        } else {
            return j_2.a((Object) new ArrayList<>());
        }
    }

    private static boolean bothEmptyForLocation(List<HMPropertyAddress> good, List<HMPropertyAddress> bad) throws Exception {
        return good.size() == 0 && bad.size() == 0;
    }

    // suburb

    private static k searchBySuburb(AgentRepository repository, SortOption suburb) throws Exception {
        // A new empty instance is built for each check, so this relies on SortOption.equals rather
        // than identity.
        if (SortOption.createEmpty().equals(suburb)) {
            return j_2.a((Object) new ArrayList<>());
        }
        return repository.findAddressesInSuburb(suburb.getSortId()).b(j_2.a((Object) new ArrayList<>()));
    }

    private static boolean bothEmptyForSuburb(List<HMPropertyAddress> good, List<HMPropertyAddress> bad) throws Exception {
        return good.size() == 0 && bad.size() == 0;
    }
}
