/*
 * Error kinds carried by a Resource, each able to hold a message; withMessage stores the text on
 * the constant itself and returns that same constant.
 */
package nz.co.selvevan.agent.android.data.repository;

import com.google.gson.annotations.SerializedName;

public enum ErrorType {

    NON_PREMIUM_AGENT,
    WRONG_CREDENTIALS,
    INVALID_AGENT_SUBSCRIPTION,
    API_ERROR,
    UNABLE_TO_PARSE_USER_PROFILE,
    CANNOT_LOAD_STATS_FOR_EMPTY_DATES;

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public ErrorType withMessage(String message) {
        this.message = message;
        return this;
    }
}
