/*
 * Describes a timeline sale event: its id, price, sale type and list of sale agents, parsed from
 * JSON and passed as a Parcelable. isAsr and isAsrWithSingleAgent derive flags from the sale type
 * and the agent count. The agent list is written with writeList and read back with HMSaleAgent's
 * class loader, so its elements come back as HMSaleAgent.
 */
package nz.co.selvevan.agent.android.data.models.timeline;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HMEventData implements Parcelable {

    @SerializedName("id")
    public int eventId;

    @SerializedName("price")
    public double price;

    @SerializedName("sale_type")
    public String saleType;

    public boolean isAsr() {
        // The check ignores case, so "asr" or "Asr" also match. A null or empty sale type gives
        // false without reaching equalsIgnoreCase.
        return !TextUtils.isEmpty(saleType) && saleType.equalsIgnoreCase("ASR");
    }

    public boolean isAsrWithSingleAgent() {
        // saleAgents must be non-null whenever isAsr is true, because size() is only reached after
        // that check passes. For example, ASR with two agents gives false.
        return isAsr() && saleAgents.size() == 1;
    }

    @SerializedName("sale_agents")
    public List<HMSaleAgent> saleAgents;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, price, sale type, agents. The Parcel constructor must read them in this same
        // order.
        dest.writeInt(this.eventId);
        dest.writeDouble(this.price);
        dest.writeString(this.saleType);
        dest.writeList(this.saleAgents);
    }

    public HMEventData() {
    }

    protected HMEventData(Parcel in) {
        this.eventId = in.readInt();
        this.price = in.readDouble();
        this.saleType = in.readString();
        // readList appends into an existing list, so a fresh one is created first. An event
        // rebuilt from a Parcel therefore always has a non-null list.
        this.saleAgents = new ArrayList<>();
        in.readList(this.saleAgents, HMSaleAgent.class.getClassLoader());
    }

    public static final Parcelable.Creator<HMEventData> CREATOR = new Parcelable.Creator<HMEventData>() {
        public HMEventData buildEvent(Parcel source) {
            return new HMEventData(source);
        }

        @Override
        public HMEventData createFromParcel(Parcel source) {
            return buildEvent(source);
        }

        public HMEventData[] buildArray(int size) {
            return new HMEventData[size];
        }

        @Override
        public HMEventData[] newArray(int size) {
            return buildArray(size);
        }
    };
}
