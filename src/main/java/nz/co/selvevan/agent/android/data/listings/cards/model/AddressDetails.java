/*
 * Gson model holding only the display_address string from a card's property details.
 */
package nz.co.selvevan.agent.android.data.listings.cards.model;

import com.google.gson.annotations.SerializedName;

public class AddressDetails {

    @SerializedName("display_address")
    private String displayAddress;

    public String getDisplayAddress() {
        return displayAddress;
    }
}
