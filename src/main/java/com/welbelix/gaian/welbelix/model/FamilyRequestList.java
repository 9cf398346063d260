package com.welbelix.gaian.welbelix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Pending family requests for the signed-in user. Accepting or rejecting one removes it from
 * the data list, which the list screen shows as is.
 */
public class FamilyRequestList {

    @SerializedName("errCode")
    private int errCode;

    @SerializedName("data")
    private List<Data> data;

    public int getErrCode() {
        return errCode;
    }

    public List<Data> getData() {
        return data;
    }

    public class Data {
        @SerializedName("name")
        private String name;

        @SerializedName("mobileNumber")
        private String mobileNumber;

        /**
         * The number of the member the request was sent to.
         */
        @SerializedName("refNumber")
        private String refNumber;

        public String getName() {
            return name;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getRefNumber() {
            return refNumber;
        }
    }
}
