/*
 * Describes a property card from a JSON feed, identified by a listing id, a property id or both,
 * and derives a web link, an image link and a featured flag from those fields. A listing id takes
 * priority over a property id when building the link. The image comes from the nested property
 * details first, with a generated image service request as the fallback. Fields go through a
 * Parcel in one fixed order, with the nested details written as a Parcelable.
 */
package nz.co.selvevan.agent.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import nz.co.selvevan.agent.android.data.models.propertycard.HMPropertyDetails;
import nz.co.selvevan.agent.android.helpers.AppConfig;

public class HMPropertyCard implements Parcelable {

    @SerializedName("item_id")
    public String itemId;

    @SerializedName("property_id")
    public String propertyId;

    @SerializedName("listing_id")
    public String listingId;

    @SerializedName("state")
    public int state;

    @SerializedName("sales_count")
    public int salesCount;

    @SerializedName("property_details")
    public HMPropertyDetails propertyDetails;

    @SerializedName("display_price")
    public String displayPrice;

    @SerializedName("price")
    public double price;

    @SerializedName("date")
    private String date;

    @SerializedName("featured_at")
    private String featuredAt;

    /**
     * True exactly when getUrl returns a non-null link, since both test the same two ids.
     */
    public boolean hasIdentifier() {
        return !TextUtils.isEmpty(listingId) || !TextUtils.isEmpty(propertyId);
    }

    /**
     * With both ids set the listing wins: listingId "L1" and propertyId "P9" give websiteUrl +
     * "app/listings/L1". With neither id set the result is null.
     */
    public String getUrl() {
        String path = "app";
        if (!TextUtils.isEmpty(listingId)) {
            return AppConfig.websiteUrl + path + "/listings/" + listingId;
        } else if (!TextUtils.isEmpty(propertyId)) {
            return AppConfig.websiteUrl + path + "/properties/" + propertyId;
        } else {
            return null;
        }
    }

    public String getImageUrl() {
        // A non-empty cover image wins. Otherwise propertyId "P9" with state 2 gives
        // imageServiceUrl + "property?operation=fill&width=600&height=450&property_id=P9&state=2".
        if (propertyDetails != null && !TextUtils.isEmpty(propertyDetails.coverImageUrl)) {
            return propertyDetails.coverImageUrl;
        } else if (!TextUtils.isEmpty(propertyId)) {
            // No cover image: build an image service URL for the property instead.
            return AppConfig.imageServiceUrl + "property?" +
                    "operation=fill&" +
                    "width=600&" +
                    "height=450&" +
                    "property_id=" + propertyId + "&" +
                    "state=" + state;
        } else {
            return null;
        }
    }

    public boolean isFeatured() {
        // Any non-empty featured_at text marks the card as featured; the value itself is not
        // parsed.
        return !TextUtils.isEmpty(featuredAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemId);
        dest.writeString(this.propertyId);
        dest.writeString(this.listingId);
        dest.writeInt(this.state);
        dest.writeInt(this.salesCount);
        // A null propertyDetails is written as null, and readParcelable returns null for it on the
        // way back.
        dest.writeParcelable(this.propertyDetails, flags);
        dest.writeString(this.displayPrice);
        dest.writeDouble(this.price);
        dest.writeString(this.date);
        dest.writeString(this.featuredAt);
    }

    public HMPropertyCard() {
    }

    protected HMPropertyCard(Parcel in) {
        this.itemId = in.readString();
        this.propertyId = in.readString();
        this.listingId = in.readString();
        this.state = in.readInt();
        this.salesCount = in.readInt();
        this.propertyDetails = in.readParcelable(HMPropertyDetails.class.getClassLoader());
        this.displayPrice = in.readString();
        this.price = in.readDouble();
        this.date = in.readString();
        this.featuredAt = in.readString();
    }

    public static final Parcelable.Creator<HMPropertyCard> CREATOR = new Parcelable.Creator<HMPropertyCard>() {
        @Override
        public HMPropertyCard createFromParcel(Parcel source) {
            return new HMPropertyCard(source);
        }

        @Override
        public HMPropertyCard[] newArray(int size) {
            return new HMPropertyCard[size];
        }
    };
}
