/*
 * Gson model for a valuation submission reply: a success flag and, from the error key, an
 * ErrorType deserialized by Gson.
 */
package nz.co.selvevan.agent.android.data.listings.branch.model;

import com.google.gson.annotations.SerializedName;

import nz.co.selvevan.agent.android.data.repository.ErrorType;

public class ValuationResponse {

    /**
     * Stays false when the key is missing.
     */
    @SerializedName("success")
    private boolean success;
    @SerializedName("error")
    public ErrorType error;

    public boolean isSuccess() {
        return success;
    }

    public ErrorType getError() {
        return error;
    }
}
