/*
 * Holds a start and an end Date, either of which may be null, compares pairs by value and passes
 * them through a Parcel. Each date is flattened to its millisecond time, with -1 written for a
 * null date. The Parcel constructor reverses that mapping in the same start-then-end order.
 */
package nz.co.selvevan.agent.android.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class HMDatePair implements Parcelable {

    private Date startDate;
    private Date endDate;

    public HMDatePair(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof HMDatePair)) {
            return false;
        }
        HMDatePair otherPair = (HMDatePair) other;
        if (startDate == null) {
            if (otherPair.startDate != null) {
                return false;
            }
        } else if (!startDate.equals(otherPair.startDate)) {
            return false;
        }
        if (endDate == null) {
            return otherPair.endDate == null;
        } else {
            return endDate.equals(otherPair.endDate);
        }
    }

    @Override
    public int hashCode() {
        // Combines both dates with the 17/31 scheme, with null counting as 0, so equal pairs hash
        // alike; with both dates null the result is 31 * (31 * 17) = 16337.
        int hash = 17;
        hash = 31 * hash + (startDate == null ? 0 : startDate.hashCode());
        hash = 31 * hash + (endDate == null ? 0 : endDate.hashCode());
        return hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startDate == null ? -1 : this.startDate.getTime());
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
    }

    public HMDatePair(Parcel in) {
        long tmpStartDate = in.readLong();
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
    }

    public static final Parcelable.Creator<HMDatePair> CREATOR = new Parcelable.Creator<HMDatePair>() {
        @Override
        public HMDatePair createFromParcel(Parcel source) {
            return new HMDatePair(source);
        }

        @Override
        public HMDatePair[] newArray(int size) {
            return new HMDatePair[size];
        }
    };
}
