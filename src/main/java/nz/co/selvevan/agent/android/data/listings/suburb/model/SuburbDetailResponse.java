/*
 * Gson model unwrapping the suburb key of a detail reply into a SuburbSummary.
 */
package nz.co.selvevan.agent.android.data.listings.suburb.model;

import com.google.gson.annotations.SerializedName;

public class SuburbDetailResponse {

    @SerializedName("suburb")
    private SuburbSummary suburb;

    public SuburbSummary getSuburb() {
        return suburb;
    }
}
