/*
 * A ViewStat that also records which listing it belongs to. The listing id is read from the
 * "ListingID" JSON field or passed in directly together with the date and action.
 */
package nz.co.selvevan.agent.android.models;

import java.util.Date;

import org.json.JSONObject;

public class ListingViewStat extends ViewStat {

    public boolean isListingView() {
        return action.equalsIgnoreCase("listing_view");
    }

    public String listingId;

    public ListingViewStat(Date date, String action, String listingId) {
        super(date);
        this.action = action;
        this.listingId = listingId;
    }

    public ListingViewStat(JSONObject json) {
        super(json);

        this.listingId = json.optString("ListingID");
    }


    public String getListingId() {
        return listingId;
    }
}
