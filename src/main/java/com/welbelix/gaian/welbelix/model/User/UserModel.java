/*
 * Maps a user response from JSON through Gson into an error code, a message, an access token, a
 * nested registration record with the user's contact and profile fields, and a nested permissions
 * record. Callers read each part only through getters, and nothing here sets or checks the values.
 */
package com.welbelix.gaian.welbelix.model.User;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserModel {

    @SerializedName("errCode")
    @Expose
    int errCode;
    @SerializedName("msg")
    @Expose
    String msg;

    regModel regModel;
    userPermissions userPermissions;

    public userPermissions getUserPermissions() {
        return userPermissions;
    }

    public class regModel {
        @SerializedName("isDeleted")
        boolean isDeleted;

        @SerializedName("id")
        String id;

        @SerializedName("email")
        String email;

        @SerializedName("number")
        String number;

        @SerializedName("userType")
        String userType;

        @SerializedName("profileImage")
        String profileImage;

        @SerializedName("name")
        String name;


        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        public String getUserType() {
            return userType;
        }

        public String getProfileImage() {
            return profileImage;
        }

        /**
         * Gson fills this from the isDeleted key, and it stays false when that key is absent.
         */
        public boolean isDeleted() {
            return isDeleted;
        }
    }

    public class userPermissions {
        @SerializedName("emergencyMessages")
        @Expose
        boolean emergencyMessages;

        /**
         * Stays false when the emergencyMessages key is absent.
         */
        public boolean isEmergencyMessages() {
            return emergencyMessages;
        }
    }

    @SerializedName("accessToken")
    @Expose
    String accessToken;

    public regModel getRegModel() {
        return regModel;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getAccessToken() {
        return accessToken;
    }

}
