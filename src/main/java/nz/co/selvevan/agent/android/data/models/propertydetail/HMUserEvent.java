/*
 * Pairs a key string with a value string, read from JSON by the Gson names and carried as a
 * Parcelable. writeToParcel writes the key before the value, and the Parcel constructor reads them
 * back in that same order.
 */
package nz.co.selvevan.agent.android.data.models.propertydetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HMUserEvent implements Parcelable {

    @SerializedName("key")
    public String key;

    @SerializedName("value")
    public String value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    /**
     * This is the only declared constructor, so Java adds no no-argument one. CREATOR uses it to
     * rebuild an event, reading the key before the value.
     */
    protected HMUserEvent(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<HMUserEvent> CREATOR = new Creator<HMUserEvent>() {
        public HMUserEvent buildEvent(Parcel source) {
            return new HMUserEvent(source);
        }

        @Override
        public HMUserEvent createFromParcel(Parcel source) {
            return buildEvent(source);
        }

        public HMUserEvent[] buildArray(int size) {
            return new HMUserEvent[size];
        }

        @Override
        public HMUserEvent[] newArray(int size) {
            return buildArray(size);
        }
    };
}
