/*
 * Acts as a single process-wide facade over stored preferences, a listing cache, three
 * agent-facing remote sources and several HTTP APIs. Two LiveData values hold the shared state:
 * the user session and the current agent. Observers registered in the constructor push credentials
 * and the agent id into the sources whenever a non-loading value arrives, and a new agent value
 * also clears the cache. login moves both values through loading to a success or error result, and
 * later calls read the agent id back from the agent value. Dashboard and listing reads reuse
 * cached LiveData and refetch only when it is missing or holds an error, searches and detail
 * lookups run as RxJava chains, and range stats are padded with empty entries for dates that have
 * no data.
 */
package nz.co.selvevan.agent.android.data.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.location.Location;
import android.text.TextUtils;
import android.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.auth0.android.result.Credentials;

import retrofit2.HttpException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.selvevan.agent.android.data.models.Agent;
import nz.co.selvevan.agent.android.data.models.HMBranchSearchResult;
import nz.co.selvevan.agent.android.data.models.HMDatePair;
import nz.co.selvevan.agent.android.data.models.HMEvent;
import nz.co.selvevan.agent.android.data.models.HMListingDetail;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.HMPropertyCard;
import nz.co.selvevan.agent.android.data.models.HMPropertyDetail;
import nz.co.selvevan.agent.android.data.models.IdResponse;
import nz.co.selvevan.agent.android.data.models.ListingSort;
import nz.co.selvevan.agent.android.data.models.SortOption;
import nz.co.selvevan.agent.android.data.cache.ListingCache;
import nz.co.selvevan.agent.android.data.listings.BoundingBoxMapper;
import nz.co.selvevan.agent.android.data.listings.SalesTotalTransformer;
import nz.co.selvevan.agent.android.data.listings.SortedListings;
import nz.co.selvevan.agent.android.data.listings.ViewCountMerger;
import nz.co.selvevan.agent.android.data.listings.ViewCountSource;
import nz.co.selvevan.agent.android.data.preferences.AppPreferences;
import nz.co.selvevan.agent.android.data.agent.AgentListingsRepository;
import nz.co.selvevan.agent.android.data.agent.AgentProfileRepository;
import nz.co.selvevan.agent.android.data.agent.AgentStatsRepository;
import nz.co.selvevan.agent.android.data.listings.address.AddressSearchApi;
import nz.co.selvevan.agent.android.data.listings.address.model.AddressSearchResponse;
import nz.co.selvevan.agent.android.data.api.agent.AgentApi;
import nz.co.selvevan.agent.android.data.api.agent.model.ClaimRequest;
import nz.co.selvevan.agent.android.data.api.agent.model.ErrorResponse;
import nz.co.selvevan.agent.android.data.api.agent.model.SalesResponse;
import nz.co.selvevan.agent.android.data.api.agent.model.SuccessResponse;
import nz.co.selvevan.agent.android.data.listings.branch.BranchApi;
import nz.co.selvevan.agent.android.data.listings.branch.model.BranchSearchResponse;
import nz.co.selvevan.agent.android.data.listings.branch.model.ValuationResponse;
import nz.co.selvevan.agent.android.data.listings.cards.CardsApi;
import nz.co.selvevan.agent.android.data.listings.cards.model.CardResponse;
import nz.co.selvevan.agent.android.data.listings.cards.model.CardsResponse;
import nz.co.selvevan.agent.android.data.listings.cards.model.PropertyDetailsWrapper;
import nz.co.selvevan.agent.android.data.listings.cards.model.TimelineResponse;
import nz.co.selvevan.agent.android.data.listings.property.PropertyDetailApi;
import nz.co.selvevan.agent.android.data.listings.property.model.PropertyDetailResponse;
import nz.co.selvevan.agent.android.data.listings.listing.ListingDetailApi;
import nz.co.selvevan.agent.android.data.listings.listing.model.ListingDetailResponse;
import nz.co.selvevan.agent.android.data.api.property.PropertyApi;
import nz.co.selvevan.agent.android.data.api.property.model.PropertyIdResponse;
import nz.co.selvevan.agent.android.data.listings.suburb.SuburbApi;
import nz.co.selvevan.agent.android.data.listings.suburb.model.LocalitiesResponse;
import nz.co.selvevan.agent.android.data.listings.suburb.model.SuburbDetailResponse;
import nz.co.selvevan.agent.android.data.listings.suburb.model.SuburbSearchResponse;
import nz.co.selvevan.agent.android.helpers.DateUtils;
import nz.co.selvevan.agent.android.helpers.RangePeriod;
import nz.co.selvevan.agent.android.models.HMDateRange;
import nz.co.selvevan.agent.android.models.HMPropertyListing;
import nz.co.selvevan.agent.android.models.ListingViewStat;
import nz.co.selvevan.agent.android.models.NamedReference;
import nz.co.selvevan.agent.android.models.ViewStat;

import okhttp3.MultipartBody;

import org.json.JSONObject;

/**
 * After construction the only state that changes is held in sessionLiveData and agentLiveData;
 * every other field is final and set once.
 */
public class AgentRepository implements DataLoader {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance, so
     * another thread never sees a half-constructed one.
     */
    private static volatile AgentRepository instance;

    /**
     * Holds LiveData for listings and for each stat kind, looked up by HMDatePair. applyAgent
     * clears it on every non-loading agent value, so results fetched for one agent are not served
     * to the next.
     */
    private final ListingCache cache;
    /**
     * Persists credentials and the agent profile, which the two constructor observers write back.
     * It also keeps recent searches and welcome-back flags, and supplies the access token for the
     * Bearer headers below.
     */
    private final AppPreferences localSource;
    private final AgentProfileRepository agentRemoteSource;
    private final AgentStatsRepository statsSource;
    private final AgentListingsRepository listingsSource;

    private final AddressSearchApi addressApi;
    private final SuburbApi suburbApi;
    private final CardsApi cardsApi;
    private final ListingDetailApi listingDetailApi;
    private final PropertyApi geocodeApi;
    private final BranchApi branchApi;
    private final AgentApi activityApi;
    private final PropertyDetailApi propertyDetailApi;

    /**
     * Seeded in the constructor from stored credentials. Only this class sets it, and callers get
     * it back typed as plain LiveData.
     */
    private final MutableLiveData<Resource<UserSession>> sessionLiveData = new MutableLiveData<>();
    /**
     * A MediatorLiveData so that loadAgent can attach a remote fetch as a source and forward its
     * values into the shared agent value.
     */
    private final MediatorLiveData<Resource<Agent>> agentLiveData = new MediatorLiveData<>();

    /**
     * The arguments are used only by the call that creates the instance; every later call ignores
     * them and returns the existing one. The first call must run on the main thread, because the
     * constructor calls setValue and observeForever, which LiveData allows only there.
     */
    public static AgentRepository getInstance(AppPreferences localSource, ListingCache cache,
            AgentProfileRepository agentRemoteSource, AgentStatsRepository statsSource,
            AgentListingsRepository listingsSource, AddressSearchApi addressApi,
            SuburbApi suburbApi, CardsApi cardsApi, ListingDetailApi listingDetailApi,
            PropertyApi geocodeApi, BranchApi branchApi, AgentApi activityApi, PropertyDetailApi propertyDetailApi) {

        // This unlocked check skips synchronization once the instance exists.
        if (instance == null) {

            synchronized (AgentRepository.class) {

                // This second check, made under the lock, stops two threads that both passed the
                // first check from each building an instance.
                if (instance == null) {
                    instance = new AgentRepository(localSource, cache,
                            agentRemoteSource, statsSource, listingsSource, addressApi, suburbApi,
                            cardsApi, listingDetailApi, geocodeApi, branchApi, activityApi, propertyDetailApi);
                }
            }
        }

        return instance;
    }

    /**
     * Stores the collaborators, then seeds both LiveData values from preferences before
     * registering their forever-observers, which are never removed.
     */
    private AgentRepository(AppPreferences localSource, ListingCache cache, AgentProfileRepository agentRemoteSource, AgentStatsRepository statsSource,
            AgentListingsRepository listingsSource, AddressSearchApi addressApi, SuburbApi suburbApi, CardsApi cardsApi, ListingDetailApi listingDetailApi,
            PropertyApi geocodeApi, BranchApi branchApi, AgentApi activityApi, PropertyDetailApi propertyDetailApi) {

        this.localSource = localSource;
        this.cache = cache;
        this.agentRemoteSource = agentRemoteSource;
        this.statsSource = statsSource;
        this.listingsSource = listingsSource;
        this.addressApi = addressApi;
        this.suburbApi = suburbApi;
        this.cardsApi = cardsApi;
        this.listingDetailApi = listingDetailApi;
        this.geocodeApi = geocodeApi;
        this.branchApi = branchApi;
        this.activityApi = activityApi;
        this.propertyDetailApi = propertyDetailApi;

        // initialize user session
        sessionLiveData.setValue(Resource.success(UserSession
                .fromCredentials(localSource.getCredentials())));

        // LiveData hands its current value to a newly registered observer, so this registration at
        // once runs applySession with the stored credentials and copies them into every remote
        // source.
        sessionLiveData.observeForever(new Observer<Resource<UserSession>>() {

            @Override
            public void onChanged(Resource<UserSession> session) {

                applySession(session);
            }

            void applySession(Resource<UserSession> session) {

                // Loading values are ignored, so the interim loading state set by login leaves the
                // current credentials in the sources. Error values do pass through.
                if (session == null || session.getStatus() == Status.LOADING) {
                    return;
                }

                // Every error value set by login carries null data, so null credentials then reach
                // all four sources.
                final Credentials credentials = session.getData() != null ?
                        session.getData().getCredentials() : null;

                // update sources
                AgentRepository.this.localSource.setCredentials(credentials);
                AgentRepository.this.agentRemoteSource.setCredentials(credentials);
                AgentRepository.this.statsSource.setCredentials(credentials);
                AgentRepository.this.listingsSource.setAuthCredentials(credentials);
            }
        });

        // initialize agent
        agentLiveData.setValue(Resource.success(localSource.getAgentProfile()));

        // As with the session, registering delivers the seeded profile at once, so the sources get
        // the stored agent id and the cache is cleared at startup.
        agentLiveData.observeForever(new Observer<Resource<Agent>>() {

            @Override
            public void onChanged(Resource<Agent> agent) {

                applyAgent(agent);
            }

            void applyAgent(Resource<Agent> agent) {

                // Loading is skipped, so the cache survives login's loading step. An error value
                // still passes and clears the profile, the ids and the cache.
                if (agent == null || agent.getStatus() == Status.LOADING) {
                    return;
                }

                // This is null after logout, clearAgent, an admin login and every error value. The
                // stored profile and both agent ids then become null.
                final Agent currentAgent = agent.getData();

                // update sources
                AgentRepository.this.localSource.setAgentProfile(currentAgent);
                AgentRepository.this.statsSource.setAgentId(currentAgent != null ? currentAgent.getId() : null);
                AgentRepository.this.listingsSource.setAgentId(currentAgent != null ? currentAgent.getId() : null);

                // clear cache
                cache.clear();
            }
        });
    }

    // ----------------------------------------------------------------------------------------- //
    // AUTHENTICATION
    // ----------------------------------------------------------------------------------------- //

    public LiveData<Resource<UserSession>> getSession() {

        // Callers observe this to see the result of login and logout. Both of those methods return
        // the same LiveData.
        return this.sessionLiveData;
    }

    /**
     * Results arrive asynchronously: the returned LiveData first holds loading and later holds
     * success or an error. Both values are set to loading first, and the observers skip that
     * state. A null session gives WRONG_CREDENTIALS, an admin session skips the agent lookup, and
     * any other session fetches the agent.
     */
    public LiveData<Resource<UserSession>> login(final Credentials credentials) {

        this.sessionLiveData.setValue(Resource.<UserSession>loading(null));
        this.agentLiveData.setValue(Resource.<Agent>loading(null));

        final UserSession session = UserSession.fromCredentials(credentials);

        // UserSession.fromCredentials gives null for credentials it cannot turn into a session,
        // and both values then get the same error.
        if (session == null) {

            this.sessionLiveData.setValue(Resource.<UserSession>error(
                    ErrorType.WRONG_CREDENTIALS, null));

            this.agentLiveData.setValue(Resource.<Agent>error(
                    ErrorType.WRONG_CREDENTIALS, null));

        } else if (session.isAdmin()) {

            // skip agent
            this.sessionLiveData.setValue(Resource.success(session));

            // A successful null agent makes applyAgent clear the stored profile, null out the
            // agent ids and clear the cache.
            this.agentLiveData.setValue(Resource.<Agent>success(null));

        } else {

            // fetch agent
            final LiveData<Resource<Agent>> agentSource =
                    agentRemoteSource.fetchCurrentAgent(credentials);

            // The observer detaches itself on any final result, so it acts once. A loading value
            // matches no branch and is ignored until a later value arrives.
            Observer<Resource<Agent>> agentObserver = new Observer<Resource<Agent>>() {

                @Override
                public void onChanged(Resource<Agent> resource) {

                    onAgentResult(resource);
                }

                void onAgentResult(Resource<Agent> agentResource) {

                    // A null result is treated as an invalid subscription rather than as loading.
                    if (agentResource == null) {

                        agentSource.removeObserver(this);

                        AgentRepository.this.sessionLiveData.setValue(
                                Resource.<UserSession>error(ErrorType.INVALID_AGENT_SUBSCRIPTION, null));

                        AgentRepository.this.agentLiveData.setValue(
                                Resource.<Agent>error(ErrorType.INVALID_AGENT_SUBSCRIPTION, null));

                    } else if (agentResource.getStatus() == Status.ERROR) {

                        // The fetch's own error type is copied onto both the session and the
                        // agent.
                        agentSource.removeObserver(this);

                        AgentRepository.this.sessionLiveData.setValue(Resource.<UserSession>error(
                                agentResource.getError(), null));

                        AgentRepository.this.agentLiveData.setValue(Resource.<Agent>error(
                                agentResource.getError(), null));

                    } else if (agentResource.getStatus() == Status.SUCCESS) {

                        agentSource.removeObserver(this);

                        // Only a premium agent completes the login. A success with null data, or
                        // with a non-premium agent, gives NON_PREMIUM_AGENT on both values.
                        if (agentResource.getData() != null && agentResource.getData().isPremiumAgent()) {

                            AgentRepository.this.sessionLiveData.setValue(Resource.success(session));

                            AgentRepository.this.agentLiveData.setValue(Resource
                                    .success(agentResource.getData()));

                        } else {

                            AgentRepository.this.sessionLiveData.setValue(
                                    Resource.<UserSession>error(ErrorType.NON_PREMIUM_AGENT, null));

                            AgentRepository.this.agentLiveData.setValue(
                                    Resource.<Agent>error(ErrorType.NON_PREMIUM_AGENT, null));
                        }
                    }
                }
            };

            // observeForever is used because there is no lifecycle owner here. The removeObserver
            // calls in the three final branches are what detach it.
            agentSource.observeForever(agentObserver);
        }

        return this.sessionLiveData;
    }

    /**
     * The agent is set first, so the profile, ids and cache are cleared before the session
     * changes. applySession then pushes whatever credentials the new session carries.
     */
    public LiveData<Resource<UserSession>> logout() {

        this.agentLiveData.setValue(Resource.<Agent>success(null));

        this.sessionLiveData.setValue(Resource.success(
                UserSession.fromCredentials(null)));

        return this.sessionLiveData;
    }

    // ----------------------------------------------------------------------------------------- //
    // AGENT
    // ----------------------------------------------------------------------------------------- //

    public LiveData<Resource<List<NamedReference>>> searchAgents(String query) {

        // Goes straight to the remote source with no caching.
        return this.agentRemoteSource.searchAgents(query);
    }

    /**
     * Each emission of the fetch, loading included, is forwarded to agentLiveData. The source is
     * removed at its first non-loading value. For example, loading is forwarded and the source is
     * kept; a later success removes the source, then applyAgent stores the profile and clears the
     * cache.
     */
    public LiveData<Resource<Agent>> loadAgent(String agentId) {

        final LiveData<Resource<Agent>> source = this.agentRemoteSource.fetchAgentById(agentId);

        this.agentLiveData.addSource(source, new Observer<Resource<Agent>>() {

            @Override
            public void onChanged(Resource<Agent> agentWrapper) {

                onAgentLoaded(agentWrapper);
            }

            void onAgentLoaded(Resource<Agent> agentWrapper) {

                // A null value is forwarded but leaves the source attached, so a later emission
                // can still arrive.
                if (agentWrapper != null && agentWrapper.getStatus() != Status.LOADING) {

                    AgentRepository.this.agentLiveData.removeSource(source);
                }

                AgentRepository.this.agentLiveData.setValue(agentWrapper);
            }
        });

        return this.agentLiveData;
    }

    /**
     * Setting a successful null agent runs the same clearing path as logout, but leaves the
     * session as it is.
     */
    public LiveData<Resource<Agent>> clearAgent() {

        this.agentLiveData.setValue(Resource.<Agent>success(null));

        return this.agentLiveData;
    }

    public LiveData<Resource<Agent>> getAgentLiveData() {

        return agentLiveData;
    }

    public LiveData<Boolean> getFirstLaunch() {
        // Read straight from preferences.
        return localSource.getFirstLaunch();
    }

    // ----------------------------------------------------------------------------------------- //
    // DASHBOARD
    // ----------------------------------------------------------------------------------------- //

    public LiveData<Resource> getStatsAllPeriods() {
        // The three date pairs are computed once and used by all three stat kinds, so each request
        // reuses the cache entry for the same pair.
        final HMDatePair todayPair = DateUtils.todayPair();
        final HMDatePair lastSevenDaysPair = DateUtils.lastSevenDaysPair();
        final HMDatePair currentMonthPair = DateUtils.thisMonthPair();

        // The result emits only errors: each source that reports ERROR overwrites it with a new
        // error carrying that source's error type, and successes never reach it. Adding the nine
        // sources keeps them active while the result is observed, which is what starts their
        // fetches.
        final MediatorLiveData<Resource> result = new MediatorLiveData<>();
        Observer<Resource<Integer>> observer = new Observer<Resource<Integer>>() {
            @Override
            public void onChanged(Resource<Integer> wrapper) {
                onStatError(wrapper);
            }
            private void onStatError(Resource<Integer> wrapper) {
                if (wrapper != null && Status.ERROR == wrapper.getStatus()) {
                    result.setValue(Resource.error(wrapper.getError(), null));
                }
            }
        };
        result.addSource(getProfileViewStats(todayPair, "day"), observer);
        result.addSource(getProfileViewStats(lastSevenDaysPair, "week"), observer);
        result.addSource(getProfileViewStats(currentMonthPair, "month"), observer);
        result.addSource(getFullProfileViewStats(todayPair, "day"), observer);
        result.addSource(getFullProfileViewStats(lastSevenDaysPair, "week"), observer);
        result.addSource(getFullProfileViewStats(currentMonthPair, "month"), observer);
        result.addSource(getListingStats(todayPair, "day"), observer);
        result.addSource(getListingStats(lastSevenDaysPair, "week"), observer);
        result.addSource(getListingStats(currentMonthPair, "month"), observer);

        return result;
    }

    /**
     * Reuses the cached LiveData unless it is missing or its current value is an ERROR. A cached
     * source that is still loading, or has no value yet, is shared, so repeated callers share one
     * request. The lookup is by pair alone, so period affects only a fresh fetch.
     */
    public LiveData<Resource<Integer>> getProfileViewStats(HMDatePair pair, String period) {

        LiveData<Resource<Integer>> source = cache.getProfileViewCounts(pair);

        if (source == null || (source.getValue() != null &&
                source.getValue().getStatus() == Status.ERROR)) {

            // Transformations.map applies SalesTotalTransformer to each value from the fetch. The
            // mapping only runs while the returned LiveData is observed.
            source = Transformations.map(
                    statsSource.fetchAgentStats(pair, period),
                    new SalesTotalTransformer<>()
            );

            cache.setProfileViewCounts(pair, source);
        }

        return source;
    }

    public LiveData<Resource<Integer>> getFullProfileViewStats(HMDatePair pair, String period) {

        // Same cache rule as getProfileViewStats, held under the full profile view counts and keyed on the pair
        // alone.
        LiveData<Resource<Integer>> source = cache.getFullProfileViewCounts(pair);

        if (source == null || (source.getValue() != null &&
                source.getValue().getStatus() == Status.ERROR)) {

            source = Transformations.map(
                    statsSource.fetchAgentStatsFiltered(pair, period),
                    new SalesTotalTransformer<>()
                    );

            cache.setFullProfileViewCounts(pair, source);
        }

        return source;
    }

    public LiveData<Resource<Integer>> getListingStats(HMDatePair pair, String period) {

        // Same cache rule as getProfileViewStats, held under the listing counts.
        LiveData<Resource<Integer>> source = cache.getListingCounts(pair);

        if (source == null || (source.getValue() != null &&
                source.getValue().getStatus() == Status.ERROR)) {

            // Uses getListings, so it shares the cached listings LiveData with the listing screens
            // instead of starting its own fetch.
            source = Transformations.map(
                    new ViewCountMerger(getListings(), statsSource.fetchListingStats(pair, period)).getResult(),
                    new SalesTotalTransformer<>()
            );

            cache.setListingCounts(pair, source);
        }

        return source;
    }

    // ----------------------------------------------------------------------------------------- //
    // LISTING SEARCH
    // ----------------------------------------------------------------------------------------- //

    public Observable<List<HMPropertyAddress>> searchAddresses(String address) {

        // Flattens the results, maps each to an HMPropertyAddress and emits them as one list once
        // the API call completes. Errors pass through, and no schedulers are set, so the caller
        // picks the threads.
        return addressApi.searchAddress(address)
                .map(AddressSearchResponse::getResults)
                .flatMap(Observable::fromIterable)
                .map(HMPropertyAddress::new)
                .toList()
                .toObservable();
    }

    public Observable<List<HMPropertyAddress>> searchAddressesNearby(Location location) {

        // The location becomes a pair of corner Locations, which drives one cards-by-map request.
        // The cards are flattened and only the first five are kept.
        return Observable.just(location)

                .map(new BoundingBoxMapper())

                // map to cards api
                .switchMap(this::fetchCardsInBounds)

                // get properties
                .map(CardsResponse::getCards)

                // flatten properties
                .switchMap(Observable::fromIterable)

                .take(5L)

                // map propertyDetails
                .map(PropertyDetailsWrapper::getPropertyDetails)

                .map(HMPropertyAddress::new)

                .toList()
                .toObservable();
    }

    /**
     * The pair's first element supplies the first latitude and longitude, and its second supplies
     * the other two, in that order.
     */
    private ObservableSource<CardsResponse> fetchCardsInBounds(Pair<Location, Location> bounds) throws Exception {

        return cardsApi.fetchCardsByMap(
                bounds.first.getLatitude(), bounds.first.getLongitude(),
                bounds.second.getLatitude(), bounds.second.getLongitude()
        );
    }

    public Observable<List<HMPropertyAddress>> searchAddressesByCode(int suburbId) {

        // The same shape as searchAddressesNearby, driven by a suburb id and with no cap on the
        // number of cards.
        return cardsApi.fetchSuburbCards(suburbId)
                .map(CardsResponse::getCards)

                // flatten properties
                .switchMap(Observable::fromIterable)

                // map to propertyDetails
                .map(PropertyDetailsWrapper::getPropertyDetails)

                .map(HMPropertyAddress::new)

                .toList()
                .toObservable();
    }

    public Observable<List<SortOption>> searchSuburbs(String query) {

        // Takes the first matching suburb, loads its neighbouring suburb ids, fetches each
        // suburb's detail and emits them all as one list of SortOption.
        return suburbApi.searchSuburbs(query)

                // fetch first suburb
                .map(AgentRepository::firstSuburbId)

                // search neighborhood
                .switchMap(suburbApi::fetchNeighbouringSuburbIds)

                // fetch suburb details
                .switchMap(this::toSuburbRequests)

                .map(SuburbDetailResponse::getSuburb)
                .map(SortOption::new)
                .toList()
                .toObservable();
    }

    private static String firstSuburbId(SuburbSearchResponse response) throws Exception {

        // When the search has no matches, the empty string goes on to fetchNeighbouringSuburbIds
        // unchanged.
        return response.getSearch().size() > 0 ? response.getSearch().get(0).getId() : "";
    }

    /**
     * Builds one detail request per id.
     */
    private ObservableSource<SuburbDetailResponse> toSuburbRequests(List<Integer> list) throws Exception {

        final List<Observable<SuburbDetailResponse>> calls = new ArrayList<>();

        for (Integer i : list) {

            calls.add(suburbApi.fetchSuburbDetail(i.toString()));
        }

        // merge subscribes to at most two requests at a time, and results come out in completion
        // order, not id order. An empty id list completes at once, so the caller gets an empty
        // list.
        return Observable.merge(calls, 2);
    }

    public Observable<List<SortOption>> searchSuburbsNear(double lat, double lng) {

        // The same chain as searchSuburbs, but it starts from the locality found at the given
        // point.
        return suburbApi.fetchLocalityByPoint(lat, lng)

                // fetch first locality
                .map(AgentRepository::firstLocalityId)

                // search neighborhood
                .switchMap(suburbApi::fetchNeighbouringSuburbIds)

                // fetch suburb details
                .switchMap(this::toSuburbRequestsNear)

                .map(SuburbDetailResponse::getSuburb)
                .map(SortOption::new)
                .toList()
                .toObservable();
    }

    private static String firstLocalityId(LocalitiesResponse response) throws Exception {

        // With no locality found, the empty string is passed on as the id.
        return response.getLocalities().size() > 0 ? response.getLocalities().get(0).getId() : "";
    }

    /**
     * Identical to toSuburbRequests: one detail request per id, at most two running at once.
     */
    private ObservableSource<SuburbDetailResponse> toSuburbRequestsNear(List<Integer> list) throws Exception {

        final List<Observable<SuburbDetailResponse>> calls = new ArrayList<>();

        for (Integer i : list) {

            calls.add(suburbApi.fetchSuburbDetail(i.toString()));
        }

        return Observable.merge(calls, 2);
    }

    public Completable saveAddress(HMPropertyAddress address) {

        // Recent searches are kept in preferences, not sent to any remote service.
        return localSource.addRecentSearch(address);
    }

    public Completable clearAddresses() {

        return localSource.clearRecentSearches();
    }

    public Observable<List<HMPropertyAddress>> getSavedAddresses() {

        return localSource.getRecentSearches();
    }

    /**
     * Welcome-back flags are stored per agent id, so each agent signing in on the device has its
     * own flag.
     */
    public boolean isWelcomeBackShown(String agentId) {

        return localSource.isWelcomeBackShown(agentId);
    }

    public void setWelcomeBackShown(String agentId) {

        localSource.setWelcomeBackShown(agentId);
    }

    // ----------------------------------------------------------------------------------------- //
    // LISTINGS
    // ----------------------------------------------------------------------------------------- //

    public LiveData<Resource<List<HMPropertyListing>>> getListings() {

        // Same cache rule as the stat getters: a missing or errored entry triggers a new fetch,
        // and a loading one is reused. getStatsMap, getFilteredListings and getListingStats all
        // call this, so they share one listings fetch.
        LiveData<Resource<List<HMPropertyListing>>> source = cache.getListings();

        if (source == null || (source.getValue() != null &&
                source.getValue().getStatus() == Status.ERROR)) {

            source = listingsSource.fetchListings();

            cache.setListings(source);
        }

        return source;
    }

    public LiveData<Resource<Map<String, ListingViewStat>>> getStatsMap() {

        // An anonymous ViewCountSource over the listings. It supplies fetchViewCounts for whatever
        // date pair ViewCountSource asks for, and the combined map comes from getResult.
        return new ViewCountSource(getListings()) {

            @Override
            protected LiveData<Resource<List<ListingViewStat>>> fetchViewCounts(HMDatePair pair) {

                LiveData<Resource<List<ListingViewStat>>> source =
                        cache.getListingViewStats(pair);

                if (source == null || (source.getValue() != null &&
                        source.getValue().getStatus() == Status.ERROR)) {

                    // The period is always "month" here. The cache entry is found by pair alone.
                    source = statsSource.fetchListingStats(pair, "month");

                    cache.setListingViewStats(pair, source);
                }

                return source;
            }
        }.getResult();
    }

    public LiveData<Resource<List<HMPropertyListing>>> getFilteredListings(ListingSort sort) {

        // getListings is reached both here and inside getStatsMap, and once a value is cached both
        // calls return the same LiveData, so sorting works on the listings the stats were computed
        // against.
        return new SortedListings(getListings(), getStatsMap(), sort).getResult();
    }

    // ----------------------------------------------------------------------------------------- //
    // STATS
    // ----------------------------------------------------------------------------------------- //

    public void fetchProfileViewRange(final HMDateRange range, final LoadCallback callback) {

        // Runs the stats source's range load, pads both series through mergeRangeData, then hands
        // the result on. Errors are passed on unchanged, and the callback runs on whichever thread
        // the stats source calls back on.
        statsSource.loadAgentStatsForRange(range, new LoadCallback() {

            @Override
            public void onLoaded(Pair<List<ViewStat>, List<ViewStat>> data) {

                final Pair<List<ViewStat>, List<ViewStat>> filledData =
                        mergeRangeData(range, data);

                callback.onLoaded(filledData);
            }

            @Override
            public void onError() {

                callback.onError();
            }
        });
    }

    /**
     * The same as fetchProfileViewRange, but it uses the filtered range load.
     */
    public void fetchFullProfileViewRange(final HMDateRange range, final LoadCallback callback) {

        statsSource.loadAgentStatsForRangeFiltered(range, new LoadCallback() {

            @Override
            public void onLoaded(Pair<List<ViewStat>, List<ViewStat>> data) {

                final Pair<List<ViewStat>, List<ViewStat>> filledData =
                        mergeRangeData(range, data);

                callback.onLoaded(filledData);
            }

            @Override
            public void onError() {

                callback.onError();
            }
        });
    }

    /**
     * The same padding as the other range loaders, applied to stats for one listing.
     */
    public void fetchRangeForListing(String listingId, final HMDateRange range, final LoadCallback callback) {

        statsSource.loadListingStatsForRange(listingId, range, new LoadCallback() {

            @Override
            public void onLoaded(Pair<List<ViewStat>, List<ViewStat>> data) {

                final Pair<List<ViewStat>, List<ViewStat>> filledData =
                        mergeRangeData(range, data);

                callback.onLoaded(filledData);
            }

            @Override
            public void onError() {

                callback.onError();
            }
        });
    }

    /**
     * The period name comes from the main range only and is used for both series, so the current
     * and comparison lists step by the same unit. data.first is padded over the main range and
     * data.second over the comparison range; a null comparison range gives a null second list.
     */
    private Pair<List<ViewStat>, List<ViewStat>> mergeRangeData(HMDateRange range,
            Pair<List<ViewStat>, List<ViewStat>> data) {

        Pair<Date, Date> newRange = range.getRange();
        Pair<Date, Date> oldRange = range.getCompareRange();

        String period = RangePeriod.periodName(newRange);

        List<ViewStat> newData = fillPeriodGaps(newRange, period, data.first);
        List<ViewStat> oldData = fillPeriodGaps(oldRange, period, data.second);

        return new Pair<>(newData, oldData);
    }

    /**
     * Returns null if the range, the period or the items are null. Otherwise it returns a new list
     * sorted by date, with one entry for each step between the widened ends plus every item passed
     * in.
     */
    private List<ViewStat> fillPeriodGaps(Pair<Date, Date> range, String period,
            List<ViewStat> items) {

        if (range == null || period == null || items == null) {
            return null;
        }

        Date from = range.first;
        Date to = range.second;

        // For weeks, the start moves to the first element of thisWeekRange for range.first, plus
        // one day. The end moves to the second element for range.second, and the walk then steps a
        // week at a time from that start.
        if ("week".equals(period)) {

            from = DateUtils.thisWeekRange(range.first).first;
            to = DateUtils.thisWeekRange(range.second).second;

            from = DateUtils.plusDays(from, 1);

        } else if ("month".equals(period)) {

            // For months, both ends are widened to the bounds thisMonthRange gives for them.
            from = DateUtils.thisMonthRange(range.first).first;
            to = DateUtils.thisMonthRange(range.second).second;
        }

        // Items are keyed by their short date string, so two items with the same short date
        // collapse to the one put last. Items whose dates fall outside the walked range are kept,
        // not trimmed.
        final HashMap<String, ViewStat> statsMap = new HashMap<>();

        // Index existing stats by date
        for (ViewStat stat : items) {

            statsMap.put(DateUtils.formatShortDate(stat.getDate()), stat);
        }

        // Complete date list
        final Calendar calendar = Calendar.getInstance();

        // Walks from from to to, both ends included, and adds an empty ViewStat for every step
        // that has no stat. "day" steps one day at a time, "month" one month, and any other period
        // one week. Each next value is reset to midnight, so only the first step can keep
        // the time of day it came in with. For a "day" range from the 1st to the 3rd with a stat
        // only for the 2nd, entries are added for the 1st and the 3rd, giving three in all.
        while (from.before(to) || from.equals(to)) {

            final String dateString = DateUtils.formatShortDate(from);

            // An existing stat for the date is kept. Only dates with no stat get a fresh ViewStat
            // for that date.
            if (statsMap.get(dateString) == null) {

                statsMap.put(dateString, new ViewStat(from));
            }

            calendar.setTime("day".equals(period) ? DateUtils.plusDays(from, 1) :
                    "month".equals(period) ? DateUtils.plusMonths(from, 1) :
                    DateUtils.plusWeeks(from, 1));

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            from = calendar.getTime();
        }

        // sort dates
        final List<ViewStat> list = new ArrayList<>(statsMap.values());
        // Entries with a null date sort after all dated entries; the rest sort in ascending date
        // order.
        Collections.sort(list, new Comparator<ViewStat>() {

            @Override
            public int compare(ViewStat o1, ViewStat o2) {

                return compareByDate(o1, o2);
            }

            int compareByDate(ViewStat o1, ViewStat o2) {

                if (o1.date == null) {

                    return 1;
                } else if (o2.date == null) {

                    return -1;
                }

                return o1.date.compareTo(o2.date);
            }
        });

        return list;
    }

    // ----------------------------------------------------------------------------------------- //
    // PROPERTIES
    // ----------------------------------------------------------------------------------------- //

    public Observable<String> reverseGeocode(String reference, double lat, double lon) {

        // Any request error becomes an empty Observable, so the subscriber sees completion with no
        // id instead of an error. The request runs on the io scheduler, and the final map runs on
        // the main thread.
        return geocodeApi.fetchProperty(reference, lat, lon)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PropertyIdResponse::getPropertyId);
    }

    // ----------------------------------------------------------------------------------------- //
    // DETAIL
    // ----------------------------------------------------------------------------------------- //

    public Observable<List<IdResponse>> getAgentSales() {

        // Reads the agent held in agentLiveData at call time. With no agent value, a null agent or
        // an empty id, it makes no request and emits one empty list. Errors from fetchSales reach
        // the subscriber, since none are caught here.
        final Resource<Agent> agentWrapper = getAgentLiveData().getValue();

        if (agentWrapper != null) {

            final Agent agent = agentWrapper.getData();

            if (agent != null) {

                final String agentId = agent.getId();

                if (!TextUtils.isEmpty(agentId)) {

                    return activityApi.fetchSales(agentId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(SalesResponse::getSales);
                }
            }
        }

        // emit a single empty list
        return Observable.<List<IdResponse>>just(new ArrayList<IdResponse>());
    }

    public Observable<HMPropertyCard> getPropertyCard(String propertyId) {

        // Emits the first card of the response. A failure completes empty, as in reverseGeocode.
        return cardsApi.fetchCardsByPropertyIds(propertyId)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(CardResponse::getFirstCard);
    }

    public Observable<HMPropertyDetail> getPropertyDetail(String propertyId) {

        // A failed detail request completes with no item rather than an error.
        return propertyDetailApi.fetchPropertyDetail(propertyId)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PropertyDetailResponse::getProperty);
    }

    public Observable<List<HMEvent>> getEvents(String propertyId) {

        // Emits the property's event list, or completes empty on any error.
        return cardsApi.fetchPropertyTimeline(propertyId)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(TimelineResponse::getEvents);
    }

    public Observable<HMListingDetail> getListingDetail(String listingId) {

        // Errors are swallowed the same way, so a missing listing shows up as completion with no
        // item.
        return listingDetailApi.fetchListingDetail(listingId)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ListingDetailResponse::getListing);
    }

    /**
     * Sends the two values, the type and the date as multipart form fields, with show_on_timeline
     * always "false". The Bearer token is read from stored credentials when the method is called,
     * not when it is subscribed.
     */
    public Observable<ValuationResponse> submitValuation(String propertyId, int valueLow, int valueHigh, String type, String date) {

        final Credentials credentials = localSource.getCredentials();

        final MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("low_value", String.valueOf(valueLow))
                .addFormDataPart("high_value", String.valueOf(valueHigh))
                .addFormDataPart("type", type)
                .addFormDataPart("show_on_timeline", "false")
                .addFormDataPart("date", date);

        // onErrorReturn turns a failed request into a ValuationResponse item built by
        // parseApiError, so the subscriber gets onNext with an error field instead of onError.
        return branchApi.submitValuation("Bearer " + credentials.getAccessToken(), propertyId, body.build())
                .onErrorReturn(AgentRepository::parseApiError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a ValuationResponse instead of rethrowing. Its error is API_ERROR carrying the
     * "message" of the "error" object parsed from responseBody, or a null message when there is no
     * response, no JSON body or no "error" object.
     */
    private static ValuationResponse parseApiError(Throwable throwable) throws Exception {

        String responseBody = throwable instanceof HttpException ? ((HttpException) throwable)
                .response()
                .errorBody()
                .string() : "";

        // Only the first non-blank character is checked, so a body such as "{bad" reaches the
        // JSONObject constructor, which throws. Because parseApiError may throw, onErrorReturn
        // then emits that exception downstream instead of an item.
        JSONObject errorObject = responseBody.trim().startsWith("{") ? new JSONObject(responseBody)
                .optJSONObject("error") : null;

        // optString gives an empty string, not null, when the error object has no "message" key,
        // so only a missing error object gives a null message.
        String detailMessage = errorObject != null ? errorObject.optString("message") : null;

        ValuationResponse result = new ValuationResponse();
        result.error = ErrorType.API_ERROR.withMessage(detailMessage);

        return result;
    }

    // ----------------------------------------------------------------------------------------- //
    // BRANCH
    // ----------------------------------------------------------------------------------------- //

    public Observable<List<HMBranchSearchResult>> getBranches(String account) {

        // A failed branch search completes with no item, so callers get no list rather than an
        // error.
        return branchApi.searchBranches(account)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(BranchSearchResponse::getBranches);
    }

    // ----------------------------------------------------------------------------------------- //
    // ACTIVITY
    // ----------------------------------------------------------------------------------------- //

    public Observable<SuccessResponse> claimSale(int propertyId, String accountIdUpper, int activityTypeId) {

        // Needs a current agent with a non-empty id. Without one it sends nothing and emits a
        // fresh SuccessResponse, just as a sent request would. Errors from claimProperty reach the
        // subscriber.
        final Credentials credentials = localSource.getCredentials();

        final Resource<Agent> agentWrapper = getAgentLiveData().getValue();

        if (agentWrapper != null) {

            final Agent agent = agentWrapper.getData();

            if (agent != null) {

                final String agentId = agent.getId();

                if (!TextUtils.isEmpty(agentId)) {

                    return activityApi.claimProperty("Bearer " + credentials.getAccessToken(), propertyId, agentId, accountIdUpper, activityTypeId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                }
            }
        }

        return Observable.just(new SuccessResponse());
    }

    public Observable<SuccessResponse> unclaimSale(int propertyId) {

        // Uses the same agent-id guard and fallback as claimSale, but sends only the property and
        // agent ids.
        final Credentials credentials = localSource.getCredentials();

        final Resource<Agent> agentWrapper = getAgentLiveData().getValue();

        if (agentWrapper != null) {

            final Agent agent = agentWrapper.getData();

            if (agent != null) {

                final String agentId = agent.getId();

                if (!TextUtils.isEmpty(agentId)) {

                    return activityApi.unclaimProperty("Bearer " + credentials.getAccessToken(), propertyId, agentId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                }
            }
        }

        return Observable.just(new SuccessResponse());
    }

    // ----------------------------------------------------------------------------------------- //
    // SALE
    // ----------------------------------------------------------------------------------------- //

    public Observable<ErrorResponse> claimSale(ClaimRequest request) {

        // This overload takes a prepared request and needs no current agent. Errors complete the
        // Observable empty, so the subscriber gets no ErrorResponse item on a failed request.
        final Credentials credentials = localSource.getCredentials();

        return activityApi.createSale("Bearer " + credentials.getAccessToken(), request)
                .onErrorResumeNext(Observable.empty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
