/*
 * Gson target for replies with a success flag, which reads false when absent.
 */
package nz.co.selvevan.agent.android.data.api.agent.model;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {

    @SerializedName("success")
    private boolean success;

    public boolean getSuccess() {return success; }

}
