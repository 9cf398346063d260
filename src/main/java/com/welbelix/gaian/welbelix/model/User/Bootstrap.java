/*
 * Gson fills errCode, msg and data from the JSON keys named in @SerializedName, parsing data into
 * the nested Data. There are no setters, so all values come from parsing.
 */
package com.welbelix.gaian.welbelix.model.User;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of ws/bootstrap/info: when the map data last changed and where the sector and boundary
 * KML files are.
 */
public class Bootstrap {

    /**
     * An int field, so it stays 0 when the response lacks the key.
     */
    @SerializedName("errCode")
    private int errCode;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private Data data;

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * updatedOn is kept as the server's text and is not parsed into a date here.
         */
        @SerializedName("updatedOn")
        private String updatedOn;

        @SerializedName("sectorKMLUrl")
        private String sectorKMLUrl;

        @SerializedName("boundaryKMLUrl")
        private String boundaryKMLUrl;

        public String getUpdatedOn() {
            return updatedOn;
        }

        public String getSectorKMLUrl() {
            return sectorKMLUrl;
        }

        public String getBoundaryKMLUrl() {
            return boundaryKMLUrl;
        }
    }
}
