/*
 * Represents one dated entry from a JSON event list, classifies it by its key and parses the date
 * text into a Date. The type and the event id both fall back to defaults when there is no data
 * payload. The three fields go through a Parcel, with the nested data written as its own
 * Parcelable.
 */
package nz.co.selvevan.agent.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import nz.co.selvevan.agent.android.data.models.timeline.HMEventData;
import nz.co.selvevan.agent.android.helpers.DateUtils;

public class HMEvent implements Parcelable {
    @SerializedName("key")
    public String key;

    @SerializedName("date")
    private String date;

    @SerializedName("data")
    public HMEventData data;

    public enum EventType {
        None,
        PropertySale,
        Valuation,
        Built
    }

    /**
     * Matching ignores case, so "Property_Sale" also maps to PropertySale. A missing data payload
     * yields None before the key is read, but when data is present key must be non-null.
     */
    public EventType getType() {
        if (data == null) {
            return EventType.None;
        }

        if (key.equalsIgnoreCase("property_sale")) {
            return EventType.PropertySale;
        } else if (key.equalsIgnoreCase("valuation")) {
            return EventType.Valuation;
        } else if (key.equalsIgnoreCase("built")) {
            return EventType.Built;
        } else {
            return EventType.None;
        }
    }

    public Date getDate() {
        // Ten is the length of the yyyy-MM-dd pattern (4 + 1 + 2 + 1 + 2), so any time part after
        // the date is cut off; the date text must therefore have at least ten characters.
        int dateStringLength = 10;
        String rawDate = date.substring(0, dateStringLength);
        String datePattern = "yyyy-MM-dd";
        Date dateObj = DateUtils.parseDate(rawDate, datePattern);
        return DateUtils.startOfDay(dateObj);
    }

    public int getEventId() {
        return data == null ? -1 : data.eventId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.date);
        dest.writeParcelable(this.data, flags);
    }

    public HMEvent() {
    }

    protected HMEvent(Parcel in) {
        this.key = in.readString();
        this.date = in.readString();
        this.data = in.readParcelable(HMEventData.class.getClassLoader());
    }

    public static final Parcelable.Creator<HMEvent> CREATOR = new Parcelable.Creator<HMEvent>() {
        @Override
        public HMEvent createFromParcel(Parcel source) {
            return new HMEvent(source);
        }

        @Override
        public HMEvent[] newArray(int size) {
            return new HMEvent[size];
        }
    };
}
