/*
 * Gson model for the address typeahead reply, exposing the list read from the JSON key Results.
 */
package nz.co.selvevan.agent.android.data.listings.address.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressSearchResponse {
    @SerializedName("Results")
    private List<AddressSuggestion> results;

    public List<AddressSuggestion> getResults() {
        return results;
    }
}
