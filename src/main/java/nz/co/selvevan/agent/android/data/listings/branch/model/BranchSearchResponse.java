/*
 * Gson model wrapping branch search results under the JSON key branches; the list stays null if
 * that key is absent.
 */
package nz.co.selvevan.agent.android.data.listings.branch.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.selvevan.agent.android.data.models.HMBranchSearchResult;

public class BranchSearchResponse {

    @SerializedName("branches")
    private List<HMBranchSearchResult> branches;

    public List<HMBranchSearchResult> getBranches() {
        return branches;
    }
}
