/*
 * Gson model for a point lookup reply, reading the localities key into a list of SearchResultId
 * objects.
 */
package nz.co.selvevan.agent.android.data.listings.suburb.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocalitiesResponse {

    @SerializedName("localities")
    private List<SearchResultId> localities;

    public List<SearchResultId> getLocalities() {
        return localities;
    }
}
