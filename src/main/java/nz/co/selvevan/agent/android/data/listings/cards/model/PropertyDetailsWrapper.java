/*
 * Gson model for one card entry, whose property_details object is read into an AddressDetails
 * holding its display address.
 */
package nz.co.selvevan.agent.android.data.listings.cards.model;

import com.google.gson.annotations.SerializedName;

public class PropertyDetailsWrapper {

    @SerializedName("property_details")
    private AddressDetails propertyDetails;

    public AddressDetails getPropertyDetails() {
        return propertyDetails;
    }
}
