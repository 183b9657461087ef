/*
 * Gson model for a property timeline reply, reading the events key into a list of HMEvent objects;
 * null if absent.
 */
package nz.co.selvevan.agent.android.data.listings.cards.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.selvevan.agent.android.data.models.HMEvent;

public class TimelineResponse {

    @SerializedName("events")
    private List<HMEvent> events;

    public List<HMEvent> getEvents() {
        return events;
    }
}
