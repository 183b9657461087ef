/*
 * Gson model for a list of card entries, each wrapping property details, read from the cards key.
 */
package nz.co.selvevan.agent.android.data.listings.cards.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardsResponse {

    @SerializedName("cards")
    private List<PropertyDetailsWrapper> cards;

    public List<PropertyDetailsWrapper> getCards() {
        return cards;
    }
}
