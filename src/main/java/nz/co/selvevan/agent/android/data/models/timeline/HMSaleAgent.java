/*
 * Links an HMAgent to an integer role within a sale, parsed from JSON and carried as a Parcelable.
 * The role is written before the nested agent and read back in the same order, and HMAgent's class
 * loader is used to rebuild the agent.
 */
package nz.co.selvevan.agent.android.data.models.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import nz.co.selvevan.agent.android.data.models.HMAgent;

public class HMSaleAgent implements Parcelable {

    @SerializedName("agent")
    public HMAgent agent;

    @SerializedName("role")
    private int role;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(role);
        // writeParcelable records the agent's class along with its contents, so a null agent is
        // written too and is read back as null.
        dest.writeParcelable(agent, flags);
    }

    public HMSaleAgent() {}

    protected HMSaleAgent(Parcel in) {
        role = in.readInt();
        agent = in.readParcelable(HMAgent.class.getClassLoader());
    }

    public static final Parcelable.Creator<HMSaleAgent> CREATOR = new Parcelable.Creator<HMSaleAgent>() {
        public HMSaleAgent buildSaleAgent(Parcel source) {
            return new HMSaleAgent(source);
        }

        @Override
        public HMSaleAgent createFromParcel(Parcel source) {
            return buildSaleAgent(source);
        }

        public HMSaleAgent[] buildArray(int size) {
            return new HMSaleAgent[size];
        }

        @Override
        public HMSaleAgent[] newArray(int size) {
            return buildArray(size);
        }
    };
}
