/*
 * Turns user input, pushed into five BehaviorSubjects by the setters, into one stream of
 * AddressSearchState. The debounced query drives the empty-query flag and the address search. The
 * results, paired with the surrounding-suburbs toggle, drive the suburb lookup. The location
 * drives nearby addresses, and the selected suburb drives that suburb's addresses. The
 * repository's saved addresses supply history, and all nine streams meet in one combineLatest.
 */
package nz.co.selvevan.agent.android.addresssearch;

import android.app.Application;
import android.location.Location;
import android.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nz.co.selvevan.agent.android.HMViewModel;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.SortOption;

public class AddressSearchViewModel extends HMViewModel {

    /**
     * The empty default makes queryIsEmpty true. Debounce still holds it for 500 ms, and
     * combineLatest waits for every source, so the first state comes no sooner than that after
     * subscription.
     */
    private final BehaviorSubject<String> query = BehaviorSubject.createDefault("");
    private final BehaviorSubject<Boolean> surroundingSuburbsEnabled = BehaviorSubject.createDefault(false);
    private final BehaviorSubject<Boolean> currentLocationEnabled = BehaviorSubject.createDefault(false);
    /**
     * A Location built with an empty provider has latitude and longitude 0, which searchByLocation
     * treats as no location.
     */
    private final BehaviorSubject<Location> location = BehaviorSubject.createDefault(new Location(""));
    /**
     * The empty option stands for no chosen suburb; searchBySuburb and AddressSearchState both
     * check for it with equals.
     */
    private final BehaviorSubject<SortOption> selectedSuburb = BehaviorSubject.createDefault(SortOption.createEmpty());

    private final Observable<AddressSearchState> state;

    /**
     * The nine streams passed to the final combine are mapped by position in
     * AddressSearchStateCombiner. Their order must match the AddressSearchState constructor's
     * parameter order.
     */
    public AddressSearchViewModel(Application application,
                                  final AgentRepository repository) {
        super(application, repository);

        // Text is passed on only after it has stayed unchanged for 500 ms. Typing "ab", then
        // "abc", then back to "ab" within that window yields a single "ab", and
        // distinctUntilChanged drops it if "ab" was the last text passed on.
        Observable<String> queryEmitter = query
                .debounce(500L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(Schedulers.io());

        // search address by query
        Observable<Boolean> queryIsEmpty = queryEmitter.map(String::isEmpty).distinctUntilChanged();
        // flatMap keeps every started search alive, so a slow earlier search can emit after a
        // newer one. The comparator treats two empty lists in a row as equal and drops the second,
        // while non-empty lists always pass. replay with autoConnect lets both subscribers, the
        // nearby pairing and the final combine, share one upstream search.
        Observable<List<HMPropertyAddress>> searchResultsEmitter = queryEmitter
                .flatMap(q -> searchAddresses(repository, q))
                .distinctUntilChanged((list, list2) -> bothEmptyForQuery(list, list2))
                .share().replay().autoConnect();

        // suburbs around the search results
        Observable<Boolean> surroundingSuburbsEnabledEmitter = surroundingSuburbsEnabled
                .distinctUntilChanged()
                .observeOn(Schedulers.io());
        // Pairs the surrounding-suburbs toggle with the latest query results, so the nearby search
        // can use the first result's coordinates.
        Observable<List<SortOption>> nearbySuburbsEmitter = Observable.combineLatest(
                surroundingSuburbsEnabledEmitter, searchResultsEmitter, Pair::new)
                .flatMap(pair -> searchNearby(repository, pair))
                .distinctUntilChanged((list, list2) -> bothEmptyForNearby(list, list2))
                .share().replay().autoConnect()
                .doOnNext(this::resetSuburb); // new suburb results clear the selected suburb

        // toggling clears the last location
        Observable<Boolean> currentLocationEnabledEmitter = currentLocationEnabled
                .distinctUntilChanged()
                .doOnNext(enabled -> this.resetLocation(enabled));

        // addresses around the given location
        Observable<Location> locationEmitter = location
                .observeOn(Schedulers.io());
        // switchMap drops a pending lookup when a new location arrives, so only the latest
        // location's addresses are shown. Toggling current location pushes a zero location through
        // resetLocation, which makes this list empty.
        Observable<List<HMPropertyAddress>> addressesEmitter = locationEmitter
                .switchMap(loc -> searchByLocation(repository, loc))
                .distinctUntilChanged((list, list2) -> bothEmptyForLocation(list, list2))
                .share().replay().autoConnect();

        // addresses in the selected suburb
        Observable<SortOption> suburbEmitter = selectedSuburb
                .distinctUntilChanged()
                .observeOn(Schedulers.io());
        // switchMap discards addresses still loading for a previous suburb. The empty option
        // pushed by resetSuburb therefore replaces any pending result with an empty list.
        Observable<List<HMPropertyAddress>> suburbAddressesEmitter = suburbEmitter
                .switchMap(suburb -> searchBySuburb(repository, suburb))
                .distinctUntilChanged((list, list2) -> bothEmptyForSuburb(list, list2))
                .share().replay().autoConnect();

        // history
        Observable<List<HMPropertyAddress>> favouritesEmitter = repository.getSavedAddresses();

        // combine
        state = Observable.combineLatest(queryIsEmpty,
                searchResultsEmitter,
                surroundingSuburbsEnabledEmitter,
                currentLocationEnabledEmitter,
                addressesEmitter,
                nearbySuburbsEmitter,
                suburbEmitter,
                suburbAddressesEmitter,
                favouritesEmitter,
                AddressSearchStateCombiner.INSTANCE);
    }

    /**
     * Nothing runs until this is subscribed, and the reset side effects only happen within that
     * subscription. No state is emitted until all nine sources, including the repository's saved
     * addresses, have emitted at least once.
     */
    public Observable<AddressSearchState> getState() {
        return state;
    }

    /**
     * The new text reaches the state only after the 500 ms debounce.
     */
    public void setQuery(String query) {
        this.query.onNext(query);
    }

    public void setLocation(Location location) {
        this.location.onNext(location);
    }

    public void setSurroundingSuburbs(boolean enabled) {
        surroundingSuburbsEnabled.onNext(enabled);
    }

    /**
     * While the state is subscribed, each distinct change clears the location through
     * resetLocation, so a stale fix never survives a toggle.
     */
    public void setCurrentLocation(boolean enabled) {
        currentLocationEnabled.onNext(enabled);
    }

    public void setSuburb(SortOption suburb) {
        selectedSuburb.onNext(suburb);
    }

    public Completable saveAddress(HMPropertyAddress address) {
        return repository.saveAddress(address);
    }

    public Completable clearHistory() {
        return repository.clearAddresses();
    }

    // query

    private static ObservableSource<List<HMPropertyAddress>> searchAddresses(AgentRepository repository, String query) throws Exception {
        // Queries of zero or one character skip the repository, so "a" gives an empty list and
        // "ab" searches. onExceptionResumeNext turns a failed search into an empty list, so the
        // stream keeps running.
        if (query.length() > 1) {
            return repository.searchAddresses(query).onExceptionResumeNext(Observable.just(new ArrayList<>()));
        } else {
            return Observable.just(new ArrayList<>());
        }
    }

    /**
     * This rule and the three like it below let consecutive empty results collapse into one
     * emission.
     */
    private static boolean bothEmptyForQuery(List<HMPropertyAddress> previous, List<HMPropertyAddress> current) throws Exception {
        return previous.size() == 0 && current.size() == 0;
    }

    // nearby

    private ObservableSource<List<SortOption>> searchNearby(AgentRepository repository, Pair<Boolean, List<HMPropertyAddress>> data) throws Exception {
        // The check reads the subject's current, undebounced text rather than the text that
        // produced data.second.
        if (data.first && query.getValue().length() > 1) {
            List<HMPropertyAddress> results = data.second;
            // A zero latitude or longitude counts as missing. In that case the suburb lookup falls
            // back to matching the query text.
            if (results.size() > 0 && results.get(0).getLatitude() != 0 && results.get(0).getLongitude() != 0) {
                // search around the first result's coordinates
                return repository.searchSuburbsNear(results.get(0).getLatitude(), results.get(0).getLongitude()).onExceptionResumeNext(Observable.just(new ArrayList<>()));
            } else {
                return repository.searchSuburbs(query.getValue()).onExceptionResumeNext(Observable.just(new ArrayList<>()));
            }
        } else {
            return Observable.just(new ArrayList<>());
        }
    }

    private static boolean bothEmptyForNearby(List<SortOption> previous, List<SortOption> current) throws Exception {
        return previous.size() == 0 && current.size() == 0;
    }

    // suburbs

    private void resetSuburb(List<SortOption> suburbs) throws Exception {
        // Runs for each new nearby-suburb list. Pushing the empty option makes suburbEmitter emit,
        // so the suburb addresses reset and AddressSearchState shows the suburb list again.
        selectedSuburb.onNext(SortOption.createEmpty());
    }

    // location

    private void resetLocation(Boolean enabled) throws Exception {
        location.onNext(new Location(""));
    }

    private static ObservableSource<List<HMPropertyAddress>> searchByLocation(AgentRepository repository, Location location) throws Exception {
        // Both coordinates must be non-zero; a location with either at 0, such as the default,
        // gives an empty list without a request.
        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
            return repository.searchAddressesNearby(location).onExceptionResumeNext(Observable.just(new ArrayList<>()));
        } else {
            return Observable.just(new ArrayList<>());
        }
    }

    private static boolean bothEmptyForLocation(List<HMPropertyAddress> previous, List<HMPropertyAddress> current) throws Exception {
        return previous.size() == 0 && current.size() == 0;
    }

    // suburb

    private static ObservableSource<List<HMPropertyAddress>> searchBySuburb(AgentRepository repository, SortOption suburb) throws Exception {
        // The empty option short-circuits to an empty list, so no request is made with its id.
        if (SortOption.createEmpty().equals(suburb)) {
            return Observable.just(new ArrayList<>());
        }
        return repository.searchAddressesByCode(suburb.getId()).onExceptionResumeNext(Observable.just(new ArrayList<>()));
    }

    private static boolean bothEmptyForSuburb(List<HMPropertyAddress> previous, List<HMPropertyAddress> current) throws Exception {
        return previous.size() == 0 && current.size() == 0;
    }
}
