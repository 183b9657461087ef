/*
 * Declares Retrofit calls for suburbs: neighbouring suburb ids, a search by term, one suburb's
 * detail, and the locality at a latitude and longitude.
 */
package nz.co.selvevan.agent.android.data.listings.suburb;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

import nz.co.selvevan.agent.android.data.listings.suburb.model.LocalitiesResponse;
import nz.co.selvevan.agent.android.data.listings.suburb.model.SuburbDetailResponse;
import nz.co.selvevan.agent.android.data.listings.suburb.model.SuburbSearchResponse;

/**
 * The Retrofit2 interface definition for hitting the suburb endpoints.
 */
public interface SuburbApi {

    /**
     * The reply is a bare JSON array of integers, so no wrapper model is used; the suburb id fills
     * the path as a string.
     */
    @GET("neighbouring_suburbs/{suburb_id}")
    Observable<List<Integer>> fetchNeighbouringSuburbIds(
            @Path("suburb_id") String suburbId
    );

    @GET("fs/suburbCitySearch")
    Observable<SuburbSearchResponse> searchSuburbs(
            @Query("term") String term
    );

    /**
     * The fixed hide_geometry=true query is sent with every detail request.
     */
    @GET("fs/suburbs/{suburb_id}?hide_geometry=true")
    Observable<SuburbDetailResponse> fetchSuburbDetail(
            @Path("suburb_id") String suburbId
    );

    /**
     * The point is sent as lat and lon query values; the reply lists locality ids.
     */
    @GET("fs/nzLocalities/point")
    Observable<LocalitiesResponse> fetchLocalityByPoint(
            @Query("lat") double latitude,
            @Query("lon") double longitude
    );
}
