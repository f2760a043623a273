package com.galtanex.app.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user: the login answer, with the "user_phone" the app adds, as saved by
 * LoginHelper.saveUserInfo.
 */
public class UserInfo {

    /**
     * RequestParams.getCommonParams sends these as "userId" and "sessionId".
     */
    private String id;
    private String sessionId;
    /**
     * Not sent by the server; UserLoginActivity adds it to the login answer before saving.
     */
    @SerializedName("user_phone")
    private String phone;

    /**
     * There are no setters. Gson fills the private fields directly.
     */
    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getSessionId() {
        return sessionId;
    }
}
