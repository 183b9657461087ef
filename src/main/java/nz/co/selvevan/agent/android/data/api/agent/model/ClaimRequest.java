/*
 * Holds the body of a sale-creation request. Gson writes each final field under its SerializedName
 * key, and every value except the fixed sale type comes from the single constructor.
 */
package nz.co.selvevan.agent.android.data.api.agent.model;

import com.google.gson.annotations.SerializedName;

public class ClaimRequest {

    @SerializedName("agent_id")
    private final String agentId;

    @SerializedName("property_id")
    private final String propertyId;

    @SerializedName("branch_id")
    private final String branchId;

    @SerializedName("price")
    private final int price;

    @SerializedName("sale_date")
    private final String saleDate;

    /**
     * This cannot be set, so every request carries the same fixed value.
     */
    @SerializedName("sale_type")
    private final String saleType = "ASR";

    /**
     * This is written as agent_role, while AgentApi.claimProperty sends its role under
     * agent_status.
     */
    @SerializedName("agent_role")
    private final int agentRole;

    @SerializedName("can_display_price")
    private final boolean canDisplayPrice;

    /**
     * saleDate comes before price in this argument list, unlike the field order.
     */
    public ClaimRequest(String agentId, String propertyId, String branchId, String saleDate, int price, boolean canDisplayPrice, int agentRole) {
        this.agentId = agentId;
        this.propertyId = propertyId;
        this.branchId = branchId;
        this.price = price;
        this.saleDate = saleDate;
        this.agentRole = agentRole;
        this.canDisplayPrice = canDisplayPrice;
    }
}
