/*
 * Wraps a display address with optional coordinates and passes it through a Parcel. It can be
 * built from free text, from an address suggestion or from address details, but only the
 * suggestion constructor carries real latitude and longitude; the other two leave them at 0.0.
 * Equality and hashing look at the address text alone.
 */
package nz.co.selvevan.agent.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.selvevan.agent.android.data.listings.address.model.AddressSuggestion;
import nz.co.selvevan.agent.android.data.listings.cards.model.AddressDetails;

public class HMPropertyAddress implements Parcelable {

    private final String address;
    private final double latitude;
    private final double longitude;

    /**
     * Coordinates default to 0.0 here, so a caller cannot tell a missing position from one at
     * latitude and longitude zero.
     */
    public HMPropertyAddress(String address) {
        this.address = address;
        this.latitude = 0.0;
        this.longitude = 0.0;
    }

    public HMPropertyAddress(AddressSuggestion addressSuggestion) {
        address = addressSuggestion.getTitle();
        latitude = addressSuggestion.getLatitude();
        longitude = addressSuggestion.getLongitude();
    }

    public HMPropertyAddress(AddressDetails addressDetails) {
        address = addressDetails.getDisplayAddress();
        latitude = 0.0;
        longitude = 0.0;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof HMPropertyAddress)) {
            return false;
        }
        HMPropertyAddress otherAddress = (HMPropertyAddress) other;
        if (address == null) {
            return otherAddress.address == null;
        } else {
            return address.equals(otherAddress.address);
        }
    }

    @Override
    public int hashCode() {
        // The 13/29 combination gives 377 for a null address, because the address part of the hash
        // is then 0.
        int hash = 13;
        hash = 29 * hash + (address == null ? 0 : address.hashCode());
        return hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Assigns the final fields in the order they were written: address, latitude, longitude.
     */
    protected HMPropertyAddress(Parcel in) {
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator<HMPropertyAddress> CREATOR = new Parcelable.Creator<HMPropertyAddress>() {
        @Override
        public HMPropertyAddress createFromParcel(Parcel source) {
            return new HMPropertyAddress(source);
        }

        @Override
        public HMPropertyAddress[] newArray(int size) {
            return new HMPropertyAddress[size];
        }
    };
}
