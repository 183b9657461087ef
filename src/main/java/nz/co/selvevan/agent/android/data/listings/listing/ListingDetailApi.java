package nz.co.selvevan.agent.android.data.listings.listing;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

import nz.co.selvevan.agent.android.data.listings.listing.model.ListingDetailResponse;

/**
 * The Retrofit2 interface definition for hitting the Listing Detail endpoints.
 */
public interface ListingDetailApi {

    /**
     * Takes a listing id, not a property id; the path is otherwise laid out like the property
     * detail one.
     */
    @GET("listing/{listing_id}/detail")
    Observable<ListingDetailResponse> fetchListingDetail(
            @Path("listing_id") String listingId
    );
}
