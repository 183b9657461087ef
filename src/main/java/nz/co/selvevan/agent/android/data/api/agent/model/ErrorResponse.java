package nz.co.selvevan.agent.android.data.api.agent.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import nz.co.selvevan.agent.android.data.repository.ErrorType;

/**
 * error is public and can be set directly. A missing "error" key leaves it null.
 */
public class ErrorResponse {

    @SerializedName("error")
    public ErrorType error;

    // True when the response carries no error or the error has no message.
    public boolean hasNoErrorMessage() {
        return error == null || TextUtils.isEmpty(error.getMessage());
    }

    public ErrorType getError() {
        return error;
    }
}
