package com.welbelix.gaian.welbelix.model;

import com.google.gson.annotations.SerializedName;

/**
 * Response envelope of the register, OTP, upload, event, comment, danger zone, message and
 * affiliate calls. errorCode and message come from the "errCode" and "msg" keys that every
 * response carries; for an upload, msg holds the URL of the stored file.
 */
public class Registration {

    @SerializedName("errCode")
    private int errorCode;

    @SerializedName("msg")
    private String message;

    @SerializedName("userId")
    private String userID;

    public int geterrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
