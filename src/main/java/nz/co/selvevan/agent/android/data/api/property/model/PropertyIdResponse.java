/*
 * Gson target for the property lookup reply; getPropertyId is null when the key is absent.
 */
package nz.co.selvevan.agent.android.data.api.property.model;

import com.google.gson.annotations.SerializedName;

public class PropertyIdResponse {

    @SerializedName("property_id")
    private String propertyId;

    public String getPropertyId() {
        return propertyId;
    }
}
