/*
 * Gson model holding a single string id read from the id key.
 */
package nz.co.selvevan.agent.android.data.listings.suburb.model;

import com.google.gson.annotations.SerializedName;

public class SearchResultId {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
