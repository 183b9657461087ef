/*
 * Gson model for a suburb search reply, reading the search key into a list of SearchResultId
 * objects.
 */
package nz.co.selvevan.agent.android.data.listings.suburb.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SuburbSearchResponse {

    @SerializedName("search")
    private List<SearchResultId> search;

    public List<SearchResultId> getSearch() {
        return search;
    }
}
