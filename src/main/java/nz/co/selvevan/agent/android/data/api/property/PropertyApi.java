/*
 * Looks up a property by address, latitude and longitude through one Retrofit GET that sends all
 * three as query parameters and yields the reply as an RxJava Observable.
 */
package nz.co.selvevan.agent.android.data.api.property;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import nz.co.selvevan.agent.android.data.api.property.model.PropertyIdResponse;

public interface PropertyApi {

    /**
     * lng is sent under the key "long".
     */
    @GET("property")
    Observable<PropertyIdResponse> fetchProperty(@Query("address") String address,
                                          @Query("lat") double lat,
                                          @Query("long") double lng);
}
