/*
 * Gson model for the listing detail reply, unwrapping the listing key into one HMListingDetail;
 * getListing returns null if absent.
 */
package nz.co.selvevan.agent.android.data.listings.listing.model;

import com.google.gson.annotations.SerializedName;

import nz.co.selvevan.agent.android.data.models.HMListingDetail;

public class ListingDetailResponse {

    @SerializedName("listing")
    private HMListingDetail listing;

    public HMListingDetail getListing() {
        return listing;
    }
}
