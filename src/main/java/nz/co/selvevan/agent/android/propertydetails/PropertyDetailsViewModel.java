/*
 * Turns each address given to setAddress into a stream of combined PropertyDetails. An address
 * passes through addressSubject and raises detailsLoading. fetchPropertyId then reverse-geocodes
 * it to a property id, and loadDetails fetches the card, detail, events and agent sales for that
 * id. Each card that loadDetails emits makes combineDetails pick a listing-detail source and join
 * all five sources into buildDetails, after which hideLoading lowers detailsLoading. Nothing runs
 * until details is subscribed, and addressSubject is a PublishSubject, so addresses set before
 * that subscription are not replayed.
 */
package nz.co.selvevan.agent.android.propertydetails;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import nz.co.selvevan.agent.android.data.models.HMEvent;
import nz.co.selvevan.agent.android.data.models.HMListingDetail;
import nz.co.selvevan.agent.android.data.models.HMPropertyAddress;
import nz.co.selvevan.agent.android.data.models.HMPropertyCard;
import nz.co.selvevan.agent.android.data.models.HMPropertyDetail;
import nz.co.selvevan.agent.android.data.models.IdResponse;
import nz.co.selvevan.agent.android.data.repository.AgentRepository;
import nz.co.selvevan.agent.android.data.repository.Resource;
import nz.co.selvevan.agent.android.listingviewstats.ListingViewStatsViewModel;
import nz.co.selvevan.agent.android.models.HMPropertyListing;

/**
 * Exposes the PropertyDetails for the most recent addresses passed to setAddress, with detailsLoading
 * set around each lookup.
 */
public class PropertyDetailsViewModel extends ListingViewStatsViewModel {

    public final PublishSubject<Boolean> detailsLoading = PublishSubject.create();
    public final PublishSubject<Boolean> refreshing = PublishSubject.create();
    /**
     * Built once in the constructor. Each subscriber makes its own subscription to addressSubject,
     * so every address triggers one geocode-and-fetch pass per current subscriber.
     */
    public final Observable<PropertyDetails> details;

    private PublishSubject<HMPropertyAddress> addressSubject = PublishSubject.create();

    public PropertyDetailsViewModel(final Application application,
                                    final AgentRepository agentRepository) {
        super(application, agentRepository);

        // Loads the property details for every address that is set

        details = addressSubject
                .doOnNext(this::showLoading)
                .flatMap(address -> {
                    // flatMap keeps earlier lookups running, so when addresses overlap their
                    // results are merged in the order they arrive.
                    return fetchPropertyId(agentRepository, address);
                })
                .flatMap(propertyId -> {
                    // An error from either lookup reaches the retry at the end of the chain, which
                    // resubscribes to addressSubject. isRetryable returns true for every error, so
                    // subscribers never receive onError.
                    return loadDetails(agentRepository, propertyId);
                })
                .doOnNext(this::hideLoading)
                .retry(error -> isRetryable(error));
    }

    /**
     * Raises detailsLoading when an address enters the chain; hideLoading lowers it once a
     * PropertyDetails has been built.
     */
    private void showLoading(HMPropertyAddress address) throws Exception {
        detailsLoading.onNext(true);
    }

    //
    // Details
    //

    private static ObservableSource<String> fetchPropertyId(final AgentRepository agentRepository,
                                          final HMPropertyAddress address) throws Exception {
        // The string the geocoder returns is used as the property id. An empty one makes
        // loadDetails emit empty details.
        return agentRepository.reverseGeocode(address.getAddress(),
                address.getLatitude(),
                address.getLongitude());
    }

    private ObservableSource<PropertyDetails> loadDetails(final AgentRepository agentRepository,
                                           final String propertyId) throws Exception {

        // TextUtils.isEmpty also covers null. The result is built with the no-argument
        // PropertyDetails constructor, whose fields are empty objects rather than null.
        if (TextUtils.isEmpty(propertyId)) {
            return Observable.just(new PropertyDetails()); // Send empty details
        }

        // Load details

        final Observable<HMPropertyCard> propertyCard = agentRepository.getPropertyCard(propertyId);
        final Observable<HMPropertyDetail> propertyDetail = agentRepository.getPropertyDetail(propertyId);
        final Observable<List<HMEvent>> events = agentRepository.getEvents(propertyId);
        final Observable<List<IdResponse>> agentSales = agentRepository.getAgentSales();

        // Combine details into a single object

        return propertyCard.flatMap(card -> {
            // The outer subscription to propertyCard only supplies the card used to choose the
            // listing source. combineDetails subscribes to propertyCard again, and each card
            // emitted here starts another combined stream.
            return combineDetails(agentRepository,
                    propertyCard,
                    propertyDetail,
                    events,
                    agentSales,
                    card);
        });
    }

    private ObservableSource<PropertyDetails> combineDetails(final AgentRepository agentRepository,
                                              final Observable<HMPropertyCard> propertyCard,
                                              final Observable<HMPropertyDetail> propertyDetail,
                                              final Observable<List<HMEvent>> events,
                                              final Observable<List<IdResponse>> agentSales,
                                              final HMPropertyCard card) throws Exception {

        // A null card, or one with an empty listingId, gets an empty HMListingDetail so that
        // combineLatest still has a value for its listing slot.
        final Observable<HMListingDetail> listingDetail = card == null || TextUtils.isEmpty(card.listingId)
                ? Observable.just(new HMListingDetail())
                : agentRepository.getListingDetail(card.listingId);

        // combineLatest emits nothing until all five sources have emitted at least once. After
        // that it builds a fresh PropertyDetails whenever any one of them emits again.
        return Observable.combineLatest(propertyCard, propertyDetail, listingDetail, events, agentSales, this::buildDetails);
    }

    private PropertyDetails buildDetails(HMPropertyCard card,
                                         HMPropertyDetail detail,
                                         HMListingDetail listing,
                                         List<HMEvent> events,
                                         List<IdResponse> agentSales) throws Exception {
        return new PropertyDetails(card, detail, listing, events, agentSales);
    }

    public class PropertyDetails {
        public final HMPropertyCard propertyCard;
        public final HMPropertyDetail propertyDetail;
        public final HMListingDetail listingDetail;
        public final List<HMEvent> events;
        public final List<IdResponse> agentSales;

        public PropertyDetails(final HMPropertyCard propertyCard,
                               final HMPropertyDetail propertyDetail,
                               final HMListingDetail listingDetail,
                               final List<HMEvent> events,
                               final List<IdResponse> agentSales) {
            this.propertyCard = propertyCard;
            this.propertyDetail = propertyDetail;
            this.listingDetail = listingDetail;
            this.events = events;
            this.agentSales = agentSales;
        }

        /**
         * Used when there is no property id, so consumers get empty objects and lists instead of
         * null fields.
         */
        public PropertyDetails() {
            this.propertyCard = new HMPropertyCard();
            this.propertyDetail = new HMPropertyDetail();
            this.listingDetail = new HMListingDetail();
            this.events = new ArrayList<>();
            this.agentSales = new ArrayList<>();
        }
    }

    /**
     * Runs for every PropertyDetails passed down, including empty ones and each later
     * combineLatest emission.
     */
    private void hideLoading(PropertyDetails details) throws Exception {
        detailsLoading.onNext(false);
    }

    //
    // Setters
    //

    public void setAddress(final HMPropertyAddress address) {
        addressSubject.onNext(address);
    }

    //
    // Getters
    //

    public LiveData<Resource<List<HMPropertyListing>>> getListings() {
        // Delegates to the repository field inherited from ListingViewStatsViewModel and does not
        // depend on the address chain.
        return repository.getListings();
    }

    private static boolean isRetryable(final Throwable error) throws Exception {
        return true;
    }
}
