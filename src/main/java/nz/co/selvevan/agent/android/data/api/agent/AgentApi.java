package nz.co.selvevan.agent.android.data.api.agent;

import b.b.j_2;

import d.c.f;
import d.c.i;
import d.c.k;
import d.c.o;
import d.c.s;
import d.c.t;

import nz.co.selvevan.agent.android.data.api.agent.model.ClaimRequest;
import nz.co.selvevan.agent.android.data.api.agent.model.ErrorResponse;
import nz.co.selvevan.agent.android.data.api.agent.model.SalesResponse;
import nz.co.selvevan.agent.android.data.api.agent.model.SuccessResponse;

public interface AgentApi {

    @f(a = "agents/{agent_id}/sales")
    j_2<SalesResponse> fetchSales(@s(a = "agent_id") String agentId);

    /**
     * agentId is sent as "agent_id" alongside the path id, not inside the path.
     */
    @o(a = "property_sales/{property_sale_id}/unclaim")
    j_2<SuccessResponse> unclaimProperty(@i(a = "Authorization") String apiKey,
                                        @s(a = "property_sale_id") int propertySaleId,
                                        @t(a = "agent_id") String agentId);

    /**
     * The role goes out as "agent_status" here. createSale sends the same kind of value as
     * "agent_role".
     */
    @o(a = "property_sales/{property_sale_id}/claim")
    j_2<SuccessResponse> claimProperty(@i(a = "Authorization") String apiKey,
                                      @s(a = "property_sale_id") int propertySaleId,
                                      @t(a = "agent_id") String agentId,
                                      @t(a = "branch_id") String branchId,
                                      @t(a = "agent_status") int agentRole);

    /**
     * The body is built from ClaimRequest, and the reply is read as ErrorResponse, whose error
     * stays null when the server sends none.
     */
    @k(a = {"Content-Type: application/json",
            "Accept: application/json"})
    @o(a = "properties/sales")
    j_2<ErrorResponse> createSale(@i(a = "Authorization") String apiKey,
                                 @d.c.a_2 ClaimRequest claimRequest);

}
