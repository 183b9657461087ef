/*
 * Holds an agent record mapped from JSON by Gson through the @SerializedName keys, and lets it
 * travel between Android components as a Parcelable. writeToParcel and the Parcel constructor move
 * the five string fields in one fixed order, and CREATOR rebuilds instances through that
 * constructor.
 */
package nz.co.selvevan.agent.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HMAgent implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("role")
    public String role;

    @SerializedName("profile_image_url")
    private String profileImageUrl;

    @SerializedName("branch_id")
    public String branchId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the serialized layout: the Parcel constructor reads the
        // same five strings back in this exact sequence, so adding or moving a field means
        // changing both.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.role);
        dest.writeString(this.profileImageUrl);
        dest.writeString(this.branchId);
    }

    public HMAgent() {
    }

    protected HMAgent(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.role = in.readString();
        this.profileImageUrl = in.readString();
        this.branchId = in.readString();
    }

    public static final Parcelable.Creator<HMAgent> CREATOR = new Parcelable.Creator<HMAgent>() {
        @Override
        public HMAgent createFromParcel(Parcel source) {
            return new HMAgent(source);
        }

        @Override
        public HMAgent[] newArray(int size) {
            return new HMAgent[size];
        }
    };
}
