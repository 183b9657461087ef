/*
 * Holds a property's address text, room counts and image links, filled from JSON through the Gson
 * field names and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must use the same field order, and CREATOR calls that constructor whenever the
 * system rebuilds an instance from a Parcel.
 */
package nz.co.selvevan.agent.android.data.models.propertycard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HMPropertyDetails implements Parcelable {

    @SerializedName("address")
    public String address;

    @SerializedName("display_address")
    public String displayAddress;

    @SerializedName("num_bedrooms")
    public int bedroomCount;

    /**
     * Stored as a double, so a non-whole value such as 1.5 keeps its fraction through both JSON
     * parsing and parcelling.
     */
    @SerializedName("num_bathrooms")
    public double bathroomCount;

    @SerializedName("cover_image_url")
    public String coverImageUrl;

    @SerializedName("google_street_view_url")
    public String streetViewUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The four strings go first, then the bathroom double, then the bedroom int. This differs
        // from the declaration order, so the Parcel constructor mirrors it exactly, and a new
        // field must be added at the same position in both places.
        dest.writeString(address);
        dest.writeString(displayAddress);
        dest.writeString(coverImageUrl);
        dest.writeString(streetViewUrl);
        dest.writeDouble(bathroomCount);
        dest.writeInt(bedroomCount);
    }

    /**
     * Leaves every field at its default, null or zero, until it is assigned.
     */
    public HMPropertyDetails() {
    }

    protected HMPropertyDetails(Parcel in) {
        address = in.readString();
        displayAddress = in.readString();
        coverImageUrl = in.readString();
        streetViewUrl = in.readString();
        bathroomCount = in.readDouble();
        bedroomCount = in.readInt();
    }

    public static final Parcelable.Creator<HMPropertyDetails> CREATOR = new Parcelable.Creator<HMPropertyDetails>() {
        public HMPropertyDetails buildDetails(Parcel source) {
            return new HMPropertyDetails(source);
        }

        @Override
        public HMPropertyDetails createFromParcel(Parcel source) {
            return buildDetails(source);
        }

        public HMPropertyDetails[] buildArray(int size) {
            return new HMPropertyDetails[size];
        }

        @Override
        public HMPropertyDetails[] newArray(int size) {
            return buildArray(size);
        }
    };
}
