/*
 * Holds one typeahead suggestion: a display title and its coordinates, read from the keys Title,
 * Lat and Long.
 */
package nz.co.selvevan.agent.android.data.listings.address.model;

import com.google.gson.annotations.SerializedName;

public class AddressSuggestion {
    @SerializedName("Title")
    private String title;

    /**
     * Gson leaves this at 0.0 when Lat is absent.
     */
    @SerializedName("Lat")
    private double latitude;

    @SerializedName("Long")
    private double longitude;

    public String getTitle() {
        return title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
