/*
 * Declares Retrofit calls for property cards: by a map bounding box, by suburb, by a list of
 * property ids, and a property's event timeline.
 */
package nz.co.selvevan.agent.android.data.listings.cards;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import nz.co.selvevan.agent.android.data.listings.cards.model.CardResponse;
import nz.co.selvevan.agent.android.data.listings.cards.model.CardsResponse;
import nz.co.selvevan.agent.android.data.listings.cards.model.TimelineResponse;

/**
 * The Retrofit2 interface definition for hitting the property card endpoints.
 */
public interface CardsApi {

    /**
     * The box is given by its north-west and south-east corners, and the path also sends the fixed
     * query limit=5.
     */
    @GET("map/items?limit=5")
    Observable<CardsResponse> fetchCardsByMap(
            @Query("nw_lat") double nwLatitude,
            @Query("nw_long") double nwLongitude,
            @Query("se_lat") double seLatitude,
            @Query("se_long") double seLongitude
    );

    /**
     * Unlike the other calls here, the suburb id is an int; limit=5 is sent with it.
     */
    @GET("suburbs/{suburb_id}/cards?limit=5")
    Observable<CardsResponse> fetchSuburbCards(
            @Path("suburb_id") int suburbId
    );

    /**
     * propertyIds is sent as one query value, so several ids must already be joined into that
     * string; the reply is read through CardResponse.
     */
    @GET("cards")
    Observable<CardResponse> fetchCardsByPropertyIds(
            @Query("property_ids") String propertyIds
    );

    @GET("properties/{property_id}/timeline")
    Observable<TimelineResponse> fetchPropertyTimeline(
            @Path("property_id") String propertyId
    );
}
