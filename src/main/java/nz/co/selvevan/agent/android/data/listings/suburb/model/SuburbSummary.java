/*
 * Gson model holding a suburb's id and name; the id is a boxed Integer, so it stays null when
 * missing.
 */
package nz.co.selvevan.agent.android.data.listings.suburb.model;

import com.google.gson.annotations.SerializedName;

public class SuburbSummary {

    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
