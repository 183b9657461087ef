/*
 * Models a listing as decoded by Gson from JSON, covering its text, room counts, rental terms,
 * images and price, and moves it between Android components as a Parcelable. writeToParcel writes
 * every field in one order and the Parcel constructor reads them back in that same order, so the
 * two methods together define the serialized layout and must change together.
 */
package nz.co.selvevan.agent.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HMListingDetail implements Parcelable {
    @SerializedName("id")
    public String id;

    @SerializedName("agency_listing_identifier")
    public String agencyListingIdentifier;

    @SerializedName("listing_type")
    public String listingType;

    @SerializedName("headline")
    public String headline;

    @SerializedName("description")
    private String description;

    @SerializedName("num_bedrooms")
    public int numBedrooms;

    @SerializedName("num_bathrooms")
    public double numBathrooms;

    @SerializedName("num_car_spaces")
    public int numCarSpaces;

    @SerializedName("rental_bond")
    public double rentalBond;

    @SerializedName("pets")
    public boolean pets;

    @SerializedName("furnished")
    public boolean furnished;

    @SerializedName("smokers")
    public boolean smokers;

    @SerializedName("furnishings")
    public String furnishings;

    @SerializedName("cover_image_url")
    public String coverImageUrl;

    @SerializedName("image_urls")
    public List<String> imageUrls;

    @SerializedName("display_price")
    public String displayPrice;

    @SerializedName("price")
    public double price;

    /**
     * TextUtils.isEmpty treats both null and the empty string as no id.
     */
    public boolean hasId() {
        return !TextUtils.isEmpty(id);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.agencyListingIdentifier);
        dest.writeString(this.listingType);
        dest.writeString(this.headline);
        dest.writeString(this.description);
        // Primitives use matching typed calls: ints for the bedroom and car space counts, doubles
        // for bathrooms, bond and price. A mismatched read would shift every later field.
        dest.writeInt(this.numBedrooms);
        dest.writeDouble(this.numBathrooms);
        dest.writeInt(this.numCarSpaces);
        dest.writeDouble(this.rentalBond);
        // Each flag is stored as a byte of 1 or 0 and restored as true for any non-zero byte.
        dest.writeByte(this.pets ? (byte) 1 : (byte) 0);
        dest.writeByte(this.furnished ? (byte) 1 : (byte) 0);
        dest.writeByte(this.smokers ? (byte) 1 : (byte) 0);
        dest.writeString(this.furnishings);
        dest.writeString(this.coverImageUrl);
        // writeStringList also accepts a null list, which createStringArrayList reads back as
        // null; a non-null list comes back as an ArrayList of the same strings.
        dest.writeStringList(this.imageUrls);
        dest.writeString(this.displayPrice);
        dest.writeDouble(this.price);
    }

    public HMListingDetail() {
    }

    protected HMListingDetail(Parcel in) {
        this.id = in.readString();
        this.agencyListingIdentifier = in.readString();
        this.listingType = in.readString();
        this.headline = in.readString();
        this.description = in.readString();
        this.numBedrooms = in.readInt();
        this.numBathrooms = in.readDouble();
        this.numCarSpaces = in.readInt();
        this.rentalBond = in.readDouble();
        this.pets = in.readByte() != 0;
        this.furnished = in.readByte() != 0;
        this.smokers = in.readByte() != 0;
        this.furnishings = in.readString();
        this.coverImageUrl = in.readString();
        this.imageUrls = in.createStringArrayList();
        this.displayPrice = in.readString();
        this.price = in.readDouble();
    }

    public static final Parcelable.Creator<HMListingDetail> CREATOR = new Parcelable.Creator<HMListingDetail>() {
        @Override
        public HMListingDetail createFromParcel(Parcel source) {
            return new HMListingDetail(source);
        }

        @Override
        public HMListingDetail[] newArray(int size) {
            return new HMListingDetail[size];
        }
    };
}
