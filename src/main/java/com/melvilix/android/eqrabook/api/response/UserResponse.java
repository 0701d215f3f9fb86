package com.melvilix.android.eqrabook.api.response;

import com.google.gson.annotations.SerializedName;
import com.melvilix.android.eqrabook.model.UserBean_TMP;

/**
 * Server answer {"statusCode", "message", "user": {...}} of the user calls.
 */
public class UserResponse extends ErrorResponse {
    /**
     * The annotation maps the field to "user", so the Java name can change freely. The field is
     * null when the key is absent.
     */
    @SerializedName("user")
    private UserBean_TMP cUserBeanTMP;

    public UserBean_TMP getcUserBeanTMP() {
        return cUserBeanTMP;
    }
}
