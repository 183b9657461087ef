/*
 * Gson target that maps a response's id field to an integer identifier.
 */
package nz.co.selvevan.agent.android.data.models;

import com.google.gson.annotations.SerializedName;

public class IdResponse {

    @SerializedName("id")
    public int identifier;
}
