/*
 * Gson model for the property detail reply, unwrapping the property key into one HMPropertyDetail;
 * getProperty returns null if absent.
 */
package nz.co.selvevan.agent.android.data.listings.property.model;

import com.google.gson.annotations.SerializedName;

import nz.co.selvevan.agent.android.data.models.HMPropertyDetail;

public class PropertyDetailResponse {

    @SerializedName("property")
    private HMPropertyDetail property;

    public HMPropertyDetail getProperty() {
        return property;
    }
}
