package nz.co.selvevan.agent.android.data.listings.property;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

import nz.co.selvevan.agent.android.data.listings.property.model.PropertyDetailResponse;

/**
 * The Retrofit2 interface definition for hitting the Property Detail endpoints.
 */
public interface PropertyDetailApi {

    /**
     * The path uses singular "property", unlike the plural "properties" in the valuation path.
     */
    @GET("property/{property_id}/detail")
    Observable<PropertyDetailResponse> fetchPropertyDetail(
            @Path("property_id") String propertyId
    );
}
