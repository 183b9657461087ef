/*
 * Declares two Retrofit calls that return RxJava Observables: a branch search by term, and a POST
 * of a valuation body for one property.
 */
package nz.co.selvevan.agent.android.data.listings.branch;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import nz.co.selvevan.agent.android.data.listings.branch.model.BranchSearchResponse;
import nz.co.selvevan.agent.android.data.listings.branch.model.ValuationResponse;

/**
 * The Retrofit2 interface definition for hitting the branch search and user valuation endpoints.
 */
public interface BranchApi {

    /**
     * The fixed limit=25 query in the path is sent with every search, alongside the search_term
     * value.
     */
    @GET("v1/branches/search?limit=25")
    Observable<BranchSearchResponse> searchBranches(
            @Query("search_term") String query
    );

    /**
     * The accessToken string is sent unchanged as the Authorization header, the property id fills
     * the path segment, and the body is posted as given.
     */
    @POST("v1/properties/{property_id}/user_valuations/")
    Observable<ValuationResponse> submitValuation(
            @Header("Authorization") String accessToken,
            @Path("property_id") String propertyId,
            @Body okhttp3.RequestBody valuation
    );
}
