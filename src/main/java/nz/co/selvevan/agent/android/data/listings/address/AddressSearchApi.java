package nz.co.selvevan.agent.android.data.listings.address;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import nz.co.selvevan.agent.android.data.listings.address.model.AddressSearchResponse;

/**
 * The Retrofit2 interface definition for hitting the typeahead search endpoint.
 */
public interface AddressSearchApi {

    /**
     * The query is sent under the capitalised "Address" parameter, matching the capitalised
     * response keys.
     */
    @GET("typeahead/search")
    Observable<AddressSearchResponse> searchAddress(@Query("Address") String query);
}
