/*
 * Declares the agent HTTP endpoints as a Retrofit interface, and each call returns an RxJava
 * Observable of a Gson-mapped model. Sales are read by agent id. A property sale is claimed or
 * unclaimed by its numeric id. A sale is created by posting a ClaimRequest as JSON. The three POST
 * calls take the Authorization header value from the caller.
 */
package nz.co.selvevan.agent.android.data.api.agent;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import nz.co.selvevan.agent.android.data.api.agent.model.ClaimRequest;
import nz.co.selvevan.agent.android.data.api.agent.model.ErrorResponse;
import nz.co.selvevan.agent.android.data.api.agent.model.SalesResponse;
import nz.co.selvevan.agent.android.data.api.agent.model.SuccessResponse;

public interface AgentApi {

    /**
     * Unlike the POST calls, this sends no Authorization header.
     */
    @GET("agents/{agent_id}/sales")
    Observable<SalesResponse> fetchSales(@Path("agent_id") String agentId);

    @POST("property_sales/{property_sale_id}/unclaim")
    Observable<SuccessResponse> unclaimProperty(@Header("Authorization") String authorization,
                                        @Path("property_sale_id") int propertySaleId,
                                        @Query("agent_id") String agentId);

    /**
     * agentRole goes out under the query key agent_status.
     */
    @POST("property_sales/{property_sale_id}/claim")
    Observable<SuccessResponse> claimProperty(@Header("Authorization") String authorization,
                                      @Path("property_sale_id") int propertySaleId,
                                      @Query("agent_id") String agentId,
                                      @Query("branch_id") String branchId,
                                      @Query("agent_status") int agentRole);

    /**
     * The reply is read as an ErrorResponse, whose hasNoErrorMessage is true when the body carries
     * no error message.
     */
    @Headers({"Content-Type: application/json",
            "Accept: application/json"})
    @POST("properties/sales")
    Observable<ErrorResponse> createSale(@Header("Authorization") String authorization,
                                 @Body ClaimRequest claimRequest);

}
