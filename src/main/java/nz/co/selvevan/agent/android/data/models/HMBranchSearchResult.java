/*
 * Carries a branch search hit (id, name and legal name) decoded by Gson, builds a combined label
 * for display, and round-trips through a Parcel with the same three-string order on write and
 * read.
 */
package nz.co.selvevan.agent.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HMBranchSearchResult implements Parcelable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("legal_name")
    public String legalName;

    /**
     * Joins name and legal name with " - ", so "Harbour" and "Harbour Branch" give "Harbour -
     * Harbour Branch"; StringBuilder appends a null field as the text "null".
     */
    public String getDisplayName() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(" - ").append(legalName);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them back, so both sides must change
        // together.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.legalName);
    }

    public HMBranchSearchResult() {
    }

    protected HMBranchSearchResult(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.legalName = in.readString();
    }

    public static final Parcelable.Creator<HMBranchSearchResult> CREATOR = new Parcelable.Creator<HMBranchSearchResult>() {
        @Override
        public HMBranchSearchResult createFromParcel(Parcel source) {
            return new HMBranchSearchResult(source);
        }

        @Override
        public HMBranchSearchResult[] newArray(int size) {
            return new HMBranchSearchResult[size];
        }
    };
}
