/*
 * Gson model for a cards reply read from the cards key.
 */
package nz.co.selvevan.agent.android.data.listings.cards.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.selvevan.agent.android.data.models.HMPropertyCard;

public class CardResponse {

    @SerializedName("cards")
    private List<HMPropertyCard> cards;

    /**
     * Returns the first card, or null when the cards list is empty.
     */
    public HMPropertyCard getFirstCard() {
        return cards.isEmpty() ? null : cards.get(0);
    }
}
