/*
 * Gson target for the sales reply; getSales returns null when the JSON has no sales array.
 */
package nz.co.selvevan.agent.android.data.api.agent.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.selvevan.agent.android.data.models.IdResponse;

public class SalesResponse {

    @SerializedName("sales")
    private List<IdResponse> sales;

    public List<IdResponse> getSales() {return sales;}
}
