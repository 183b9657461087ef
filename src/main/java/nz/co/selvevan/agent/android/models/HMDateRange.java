/*
 * Holds a main date range and an optional comparison range and carries both through a Parcel. Each
 * range is written as two epoch-millisecond longs, start then end, and -1 stands for a missing
 * range or a missing endpoint. The Parcel constructor reads the four longs back in the same order
 * and rebuilds each pair.
 */
package nz.co.selvevan.agent.android.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.Date;

public class HMDateRange implements Parcelable {

    private Pair<Date, Date> range;
    /**
     * This stays null when the object is built with the single-range constructor.
     */
    private Pair<Date, Date> compareRange;

    public HMDateRange(Pair<Date, Date> range) {
        this.range = range;
    }

    public HMDateRange(Pair<Date, Date> range, Pair<Date, Date> compareRange) {
        this.range = range;
        this.compareRange = compareRange;
    }

    public HMDateRange(Parcel parcel) {
        long start = parcel.readLong();
        long end = parcel.readLong();
        // The value becomes null only when both longs are -1, which is how writeToParcel writes a
        // null range.
        if (start == -1 && end == -1) {
            this.range = null;
        } else {
            this.range = new Pair<>(new Date(start), new Date(end));
        }

        // The comparison range follows the main range in the parcel and is decoded by the same
        // rule.
        start = parcel.readLong();
        end = parcel.readLong();
        if (start == -1 && end == -1) {
            this.compareRange = null;
        } else {
            this.compareRange = new Pair<>(new Date(start), new Date(end));
        }
    }

    public Pair<Date, Date> getRange() {
        return range;
    }

    public Pair<Date, Date> getCompareRange() {
        return compareRange;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the Parcel constructor: range start, range end, comparison
        // start, comparison end.
        parcel.writeLong(range != null && range.first != null ? range.first.getTime() : -1);
        parcel.writeLong(range != null && range.second != null ? range.second.getTime() : -1);
        parcel.writeLong(compareRange != null && compareRange.first != null ? compareRange.first.getTime() : -1);
        parcel.writeLong(compareRange != null && compareRange.second != null ? compareRange.second.getTime() : -1);
    }

    public static final Creator<HMDateRange> CREATOR = new Creator<HMDateRange>() {
        @Override
        public HMDateRange createFromParcel(Parcel source) {
            return new HMDateRange(source);
        }

        @Override
        public HMDateRange[] newArray(int size) {
            return new HMDateRange[size];
        }
    };
}
